package com.common.data;

import android.database.sqlite.SQLiteDatabase;

import com.app.ApplicationContext;
import com.common.dblib.EntityManager;
import com.common.dblib.EntityManagerFactory;

/**
 * Both factories pass version 1 and the same listener, so a version change in either database is
 * handled the same way.
 */
public class DbManagerFactory {
    
    /**
     * 升级监听器
     */
    private static EntityManager.UpdateListener updateListener = new EntityManager.UpdateListener() {
        
        /**
         * 数据库升级触发
         * @param db 数据库实例
         * @param oldVersion 原数据库版本
         * @param newVersion 新数据库版本
         */
        public void onDatabaseUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
 
        /**
         * 数据库降级触发
         * @param db 数据库实例
         * @param oldVersion 原数据库版本
         * @param newVersion 新数据库版本
         */
        public void onDatabaseDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
 
        }
 
        /**
         * 表升级触发
         * @param db 数据库实例
         * @param table 表名
         * @param oldVersion 原表版本
         * @param newVersion 新表版本
         */
        public void onTableUpgrade(SQLiteDatabase db, String table, int oldVersion, int newVersion) {
        	// Any table version increase drops the table, so its stored rows are lost rather than
        	// migrated.
        	db.execSQL("drop table " + table);
        }
 
        /**
         * 表降级触发
         * @param db 数据库实例
         * @param table 表名
         * @param oldVersion 原表版本
         * @param newVersion 新表版本
         */
        public void onTableDowngrade(SQLiteDatabase db, String table, int oldVersion, int newVersion) {
        	// Downgrades are handled like upgrades: the table and its rows are dropped.
        	db.execSQL("drop table " + table);
        }
 
    };


    /**
     * 公共数据库工厂
     * @return
     */
    public static EntityManagerFactory getPubDbEntityManager(){
        return EntityManagerFactory.getInstance(ApplicationContext.getInstance(), 1, "", updateListener);
    }
    
    /**
     * 用户数据库工厂
     * @return
     */
    public static EntityManagerFactory getUserDbEntityManager(String userId){
        // Differs from the public factory only in the userId argument.
        return EntityManagerFactory.getInstance(ApplicationContext.getInstance(), 1, userId, updateListener);
    }
}
