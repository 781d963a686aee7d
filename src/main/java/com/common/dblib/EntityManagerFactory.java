/*
 * Hands out one factory per userId and, through it, cached EntityManagers whose tables are created
 * and versioned on first request. getInstance opens the database file, and its helper passes
 * whole-database version changes straight to the listener. getEntityManager compares the @Table
 * version with the row in the version table, calls the listener on a change, runs the manager's
 * create statement and records the new version.
 */
package com.common.dblib;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.common.dblib.annotation.Table;

import java.util.HashMap;
import java.util.Map;

/**
 * One database per userId ("" is the public one). Tables are made from the entity classes; the
 * version of each table is kept in the table "table_version", and when an entity's @Table version
 * differs from it the listener is told (onTableUpgrade/onTableDowngrade) before the table is made
 * again.
 */
public class EntityManagerFactory
{
	private static final String VERSION_TABLE = "table_version";

	/**
	 * Keyed by the userId as passed, so null and "" get separate instances even though both open
	 * public.db.
	 */
	private static final Map<String, EntityManagerFactory> mInstances = new HashMap<String, EntityManagerFactory>();

	private EntityManager.UpdateListener mListener;

	private SQLiteOpenHelper mHelper;

	private Map<String, EntityManager<?>> mEntityManagers = new HashMap<String, EntityManager<?>>();

	private EntityManagerFactory(Context context, int dbVersion, String userId, EntityManager.UpdateListener listener)
	{
		mListener = listener;
		// Example: userId "42" opens user_42.db, while null or "" opens public.db.
		String name = (userId == null || userId.length() == 0 ? "public" : "user_" + userId) + ".db";
		mHelper = new SQLiteOpenHelper(context, name, null, dbVersion)
		{
			// Nothing is created here; each table is made when it is first requested in
			// getEntityManager.
			@Override
			public void onCreate(SQLiteDatabase db)
			{
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
			{
				// Version changes of the whole database are left entirely to the listener.
				mListener.onDatabaseUpgrade(db, oldVersion, newVersion);
			}

			@Override
			public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion)
			{
				mListener.onDatabaseDowngrade(db, oldVersion, newVersion);
			}
		};
	}

	/**
	 * The first call for a userId fixes its context, version and listener; later calls with other
	 * values get the existing instance unchanged.
	 */
	public static synchronized EntityManagerFactory getInstance(Context context, int dbVersion, String userId,
			EntityManager.UpdateListener listener)
	{
		EntityManagerFactory factory = mInstances.get(userId);
		if (factory == null)
		{
			factory = new EntityManagerFactory(context, dbVersion, userId, listener);
			mInstances.put(userId, factory);
		}
		return factory;
	}

	/**
	 * @param tableSuffix appended to the @Table name ("" for the table itself)
	 */
	@SuppressWarnings("unchecked")
	public synchronized <T> EntityManager<T> getEntityManager(Class<T> clazz, String tableSuffix)
	{
		Table table = clazz.getAnnotation(Table.class);
		// Example: a @Table name "msg" with suffix "_7" gives the table "msg_7", which is
		// versioned and cached separately from "msg".
		String name = table.name() + tableSuffix;
		EntityManager<T> em = (EntityManager<T>) mEntityManagers.get(name);
		if (em == null)
		{
			em = new EntityManager<T>(mHelper, clazz, name);
			SQLiteDatabase db = mHelper.getWritableDatabase();
			db.execSQL("create table if not exists " + VERSION_TABLE + " (name TEXT PRIMARY KEY, version INTEGER)");
			Cursor cursor = db.rawQuery("select version from " + VERSION_TABLE + " where name = ?", new String[] { name });
			// -1 marks a table never recorded, so neither callback fires for a new table.
			int oldVersion = cursor.moveToFirst() ? cursor.getInt(0) : -1;
			cursor.close();
			// Equal versions fall through; the create below then leaves an existing table as it
			// is.
			if (oldVersion >= 0 && oldVersion < table.version())
			{
				mListener.onTableUpgrade(db, name, oldVersion, table.version());
			}
			else if (oldVersion > table.version())
			{
				mListener.onTableDowngrade(db, name, oldVersion, table.version());
			}
			// Runs after the listener, so a table it dropped is made again with the current
			// columns; "if not exists" leaves a kept table untouched.
			db.execSQL(em.getCreateTableSQL());
			ContentValues values = new ContentValues();
			values.put("name", name);
			values.put("version", table.version());
			// Records the current version, replacing any old row, so the next run compares against
			// it.
			db.insertWithOnConflict(VERSION_TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
			mEntityManagers.put(name, em);
		}
		return em;
	}
}
