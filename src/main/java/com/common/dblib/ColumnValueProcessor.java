package com.common.dblib;

/**
 * Read and write hooks for a column. Each hook returns the value to use in place of the one it was
 * given.
 */
public interface ColumnValueProcessor {
	/**
	 * 在获取到数据库字段时进行操作
	 * @param value 获取的字段值
	 * @param fieldType 字段类型
	 * @param fieldName 字段名
	 * @return
	 */
	public <T> T processGet(T value, Class<?> fieldType, String fieldName);
	
	/**
	 * 当写入数据库时进行操作
	 * @param value 要写入的字段值
	 * @param fieldType 字段类型
	 * @param fieldName 字段名
	 * @return
	 */
	public <T> T processSet(T value, Class<?> fieldType, String fieldName);
}
