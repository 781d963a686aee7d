/*
 * Logs at info level, tagged with the class name of the given object.
 */
package com.app.util;

public class Log {

	public static void logi(Object name,Object log){
		android.util.Log.i(name.getClass().getName(), log.toString());
	}
}
