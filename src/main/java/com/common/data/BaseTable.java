/*
 * Abstract base for table helpers over a shared SQLiteDatabase: subclasses supply the table name,
 * and the base offers an existence check and deletes by the _id column. Each method catches any
 * exception, prints it and reports false.
 */
package com.common.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public abstract class BaseTable {
	
	protected SQLiteDatabase mDB;
	
	protected static final String ID = "_id";
	
	protected abstract String getTableName();
	
	public BaseTable(SQLiteDatabase db) {
		this.mDB = db;
	}
	
	/**
	 * 是否存在记录
	 * @param selection
	 * @param selectionArgs
	 * @return
	 */
	public boolean IsExistsRecord(String selection, String[] selectionArgs) {
		int result = 0;
		Cursor cursor = null;
		try {
			String[] columns = new String[] {ID};
			cursor = mDB.query(getTableName(), columns, selection, selectionArgs, 
					null, null, null);
			if (cursor != null) {
				result = cursor.getCount();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		// Matching rows are counted from the _id column; a failed query leaves result at 0, so an
		// error reads as no record.
		return result > 0;
	}
	
	public boolean Delete(int id){
		long result = 0;
		try {
			// Returns true only when at least one row was removed.
			result = mDB.delete(getTableName(), ID + " = " + id, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result > 0;
	}
	
	public boolean DeleteAll() {
		long result = 0;
		try {
			result = mDB.delete(getTableName(), null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result > 0;
	}


}
