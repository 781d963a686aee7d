/*
 * Maps the annotated public fields of an entity class onto the columns of one SQLite table and
 * copies values between them by reflection. The constructor collects the fields once.
 * getCreateTableSQL turns them into the table's DDL, which the factory runs before handing the
 * manager out. saveOrUpdate flattens an entity into ContentValues and inserts with
 * replace-on-conflict. query walks a cursor ordered by rowid and fills fresh instances. Every read
 * and write goes through the shared SQLiteOpenHelper.
 */
package com.common.dblib;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.common.dblib.annotation.Column;
import com.common.dblib.annotation.Id;
import com.common.dblib.exception.DBFieldException;
import com.common.dblib.sqlite.Selector;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Stores entities of one class in one table: each @Id/@Column field is a column of the field's
 * name (long, int and boolean as INTEGER, String as TEXT).
 */
public class EntityManager<T>
{
	/**
	 * 数据库和表的版本变化监听
	 */
	public interface UpdateListener
	{
		public void onDatabaseUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

		public void onDatabaseDowngrade(SQLiteDatabase db, int oldVersion, int newVersion);

		public void onTableUpgrade(SQLiteDatabase db, String table, int oldVersion, int newVersion);

		public void onTableDowngrade(SQLiteDatabase db, String table, int oldVersion, int newVersion);
	}

	private SQLiteOpenHelper mHelper;

	private Class<T> mClass;

	private String mTable;

	private List<Field> mFields = new ArrayList<Field>();

	private Field mIdField = null;

	EntityManager(SQLiteOpenHelper helper, Class<T> clazz, String table)
	{
		mHelper = helper;
		mClass = clazz;
		mTable = table;
		// getFields returns public fields only, inherited ones included, so private or protected
		// fields are never stored even when annotated.
		for (Field field : clazz.getFields())
		{
			if (Modifier.isStatic(field.getModifiers()))
			{
				continue;
			}
			if (field.isAnnotationPresent(Id.class))
			{
				// If several fields carry @Id, the last one seen becomes the id field, but all of
				// them stay columns.
				mIdField = field;
				mFields.add(field);
			}
			else if (field.isAnnotationPresent(Column.class))
			{
				mFields.add(field);
			}
		}
	}

	/**
	 * An id of strategy 1 is given by the app and kept; any other is assigned by the database.
	 */
	private boolean isAppId()
	{
		return mIdField != null && mIdField.getAnnotation(Id.class).strategy() == 1;
	}

	String getCreateTableSQL()
	{
		StringBuilder sql = new StringBuilder("create table if not exists " + mTable + " (");
		for (int i = 0; i < mFields.size(); i++)
		{
			Field field = mFields.get(i);
			sql.append(i > 0 ? ", " : "").append(field.getName());
			// Any field type other than String falls into INTEGER here.
			sql.append(field.getType() == String.class ? " TEXT" : " INTEGER");
			if (field == mIdField)
			{
				// an app id is a unique column beside the rowid, so rows keep the order they were saved in
				sql.append(isAppId() ? " UNIQUE NOT NULL" : " PRIMARY KEY AUTOINCREMENT");
			}
		}
		return sql.append(")").toString();
	}

	public T findFirst(Selector selector) throws DBFieldException
	{
		// Limit "1" makes SQLite return at most one row, the one with the lowest rowid, because
		// query orders by rowid.
		List<T> list = query(selector.getWhere(), selector.getArgs(), "1");
		return list.size() > 0 ? list.get(0) : null;
	}

	/**
	 * Every row, in the order the rows were saved.
	 */
	public List<T> findAll()
	{
		try
		{
			return query(null, null, null);
		}
		catch (DBFieldException e)
		{
			// query fails only when the entity can't be instantiated or a field can't be set;
			// findAll turns that into an unchecked exception.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Inserts the entity, or replaces the row with its id.
	 */
	public void saveOrUpdate(T entity)
	{
		ContentValues values = new ContentValues();
		try
		{
			for (Field field : mFields)
			{
				// Booleans go in as 1/0 and every Number as a long; anything else is cast to
				// String, so a field of another type throws ClassCastException here.
				Object value = field.get(entity);
				if (value instanceof Boolean)
				{
					values.put(field.getName(), (Boolean) value ? 1 : 0);
				}
				else if (value instanceof Number)
				{
					values.put(field.getName(), ((Number) value).longValue());
				}
				else
				{
					values.put(field.getName(), (String) value);
				}
			}
			// A database-assigned id of 0 means the entity is not saved yet. Dropping the column
			// lets AUTOINCREMENT pick the next id instead of storing a row with id 0.
			if (mIdField != null && !isAppId() && ((Number) mIdField.get(entity)).longValue() == 0)
			{
				values.remove(mIdField.getName());
			}
			// CONFLICT_REPLACE deletes any row that clashes on the id and inserts the new one. For
			// an app id the new row gets a fresh rowid, so it moves to the end of findAll's order.
			long rowId = mHelper.getWritableDatabase().insertWithOnConflict(mTable, null, values,
					SQLiteDatabase.CONFLICT_REPLACE);
			if (mIdField != null && !isAppId())
			{
				// The returned rowid is the AUTOINCREMENT id, written back so the entity now
				// carries it.
				setNumber(mIdField, entity, rowId);
			}
		}
		catch (IllegalAccessException e)
		{
			throw new IllegalStateException(e);
		}
	}

	public void execSQL(String sql)
	{
		mHelper.getWritableDatabase().execSQL(sql);
	}

	public void deleteAll()
	{
		mHelper.getWritableDatabase().delete(mTable, null, null);
	}

	private List<T> query(String where, String[] args, String limit) throws DBFieldException
	{
		List<T> list = new ArrayList<T>();
		// Null columns reads every column; the where clause and the limit may each be null for no
		// restriction.
		Cursor cursor = mHelper.getReadableDatabase().query(mTable, null, where, args, null, null, "rowid", limit);
		try
		{
			while (cursor.moveToNext())
			{
				// newInstance needs an accessible no-arg constructor; a failure here or in any
				// field set becomes a DBFieldException.
				T entity = mClass.newInstance();
				for (Field field : mFields)
				{
					int index = cursor.getColumnIndex(field.getName());
					// A column absent from the table, or a NULL value, leaves the field at its
					// default.
					if (index < 0 || cursor.isNull(index))
					{
						continue;
					}
					if (field.getType() == String.class)
					{
						field.set(entity, cursor.getString(index));
					}
					else if (field.getType() == boolean.class)
					{
						field.setBoolean(entity, cursor.getInt(index) != 0);
					}
					else
					{
						// Any other field type is set through setNumber, as int or long.
						setNumber(field, entity, cursor.getLong(index));
					}
				}
				list.add(entity);
			}
		}
		catch (ReflectiveOperationException e)
		{
			throw new DBFieldException(mClass.getName() + ": " + e);
		}
		finally
		{
			cursor.close();
		}
		return list;
	}

	private void setNumber(Field field, T entity, long value) throws IllegalAccessException
	{
		// Narrowing to int keeps only the low 32 bits of a larger value.
		if (field.getType() == int.class)
		{
			field.setInt(entity, (int) value);
		}
		else
		{
			field.setLong(entity, value);
		}
	}
}
