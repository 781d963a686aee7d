/*
 * Turns a timestamp in seconds or milliseconds into a display string, relative for recent past
 * times and otherwise a full date.
 */
package com.app.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

	/**
	 * 显示时间：刚刚、n分钟前、n小时前、昨天 HH:mm，更早为 yyyy-MM-dd HH:mm
	 *
	 * @param time 时间
	 * @param isSecond time 以秒为单位(否则为毫秒)
	 * @param isRelative 近两天内显示相对时间
	 */
	public static String getDisplayTime(long time, boolean isSecond, boolean isRelative) {
		long millis = isSecond ? time * 1000 : time;
		long now = System.currentTimeMillis();
		if (isRelative) {
			long diff = now - millis;
			// The diff >= 0 tests send any future time past all relative cases to the full date.
			if (diff >= 0 && diff < 60 * 1000) {
				return "刚刚";
			}
			if (diff >= 0 && diff < 60 * 60 * 1000) {
				// A diff of 150000 ms gives "2分钟前".
				return diff / (60 * 1000) + "分钟前";
			}
			Calendar today = Calendar.getInstance();
			today.setTimeInMillis(now);
			today.set(Calendar.HOUR_OF_DAY, 0);
			today.set(Calendar.MINUTE, 0);
			today.set(Calendar.SECOND, 0);
			today.set(Calendar.MILLISECOND, 0);
			if (diff >= 0 && millis >= today.getTimeInMillis()) {
				// Whole hours, for times since midnight today that are at least an hour ago; 3h30m
				// ago gives "3小时前".
				return diff / (60 * 60 * 1000) + "小时前";
			}
			// Moves the boundary back to midnight yesterday.
			today.add(Calendar.DAY_OF_MONTH, -1);
			if (diff >= 0 && millis >= today.getTimeInMillis()) {
				return "昨天 " + new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(millis));
			}
		}
		return new SimpleDateFormat(ConstantValues.yyyyMMddHHmm, Locale.getDefault()).format(new Date(millis));
	}
}
