/*
 * Stores chat messages as JSON text rows keyed by user name and cKey in one table, whose CREATE
 * statement getTable builds. writeData upserts a row by checking for an existing (userName, cKey)
 * pair before updating or inserting. queryDataByUser parses each stored value of a user into a
 * JSON array and returns it reversed, and deleteData removes one pair. SQL errors are caught and
 * printed rather than thrown.
 */
package com.common.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UsersChatTable extends BaseTable{
    
    public static final String TABLE_NAME = "USERSCHATTABLE";//表名
    
    public UsersChatTable(SQLiteDatabase db) {
        super(db);
    }

    @Override
    protected String getTableName() {
        return TABLE_NAME;
    }
    
    /**
     * 建表
     * @return
     */
    public static String getTable() {
        StringBuffer sbBuffer = new StringBuffer();
        // The "if not exists" clause makes running this statement against an existing table
        // harmless.
        sbBuffer.append("CREATE TABLE " + "if not exists " + TABLE_NAME + " (\n");
        sbBuffer.append(" " + ID + " INTEGER PRIMARY KEY,\n");
        sbBuffer.append(" " + "userName" + " VARCHAR,\n");
        sbBuffer.append(" " + "cKey" + " VARCHAR,\n");
        sbBuffer.append(" " + "cValue" + " VARCHAR );\n");
        return sbBuffer.toString();
    }

    /**
     * 写入消息
     * @param userName 用户名
     * @param cKey 唯一key
     * @param cValue 消息内容
     */
    public void writeData(String userName, String cKey, String cValue) {
        try {
            ContentValues cv = new ContentValues();
            cv.put("userName", userName);
            cv.put("cKey", cKey);
            cv.put("cValue", cValue);
            Cursor cursor = mDB.query(TABLE_NAME, null, " userName =? and cKey" +
                    " =?", new String[]{userName, cKey}, null, null, null);
            // The table has no unique constraint on userName and cKey, so existence is checked
            // first; the cursor is closed before the write.
            boolean exists = cursor.moveToNext();
            cursor.close();
            if(exists){
                mDB.update(TABLE_NAME, cv, " userName=? and cKey" +
                        " =?", new String[]{userName,cKey});
            }else{
                mDB.insert(TABLE_NAME, null, cv);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 通过用户名查找消息
     * @param userName 用户名
     * @return
     */
    public String queryDataByUser(String userName){
        JSONArray ja = new JSONArray();
        try {
            Cursor cursor = mDB.query(
                    TABLE_NAME, null, " userName =? ", new String[]{userName},
                    null, null, null);
            while(cursor.moveToNext()){
                try {
                    // A value that is not valid JSON object text is skipped, so the array may hold
                    // fewer items than rows.
                    ja.put(new JSONObject(cursor.getString(cursor.getColumnIndex("cValue"))));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            cursor.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        JSONArray resultarray = new JSONArray();
        // Copies from last to first, so rows the cursor returned as A, B, C come back as [C, B,
        // A].
        for(int i = ja.length() - 1;i > -1; i--){
            try {
                resultarray.put(ja.getJSONObject(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return resultarray.toString();
    }
    
    
    
    /**
     * 删除聊天消息
     * @param userName 用户名
     * @param ckey 唯一key
     * @return
     */
    public int deleteData(String userName, String ckey){
        // Returns the number of deleted rows, or -1 if the delete threw.
        int ret = -1;
        try {
            ret = mDB.delete(TABLE_NAME, " userName=? and cKey=? ", new String[]{userName, ckey});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }
}
