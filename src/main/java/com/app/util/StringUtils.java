/*
 * String checks: emptiness and an 11-digit mobile pattern.
 */
package com.app.util;

import java.util.regex.Pattern;

public class StringUtils {
	/** 手机号：1 开头，第二位 3-9，共 11 位 */
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isMobileNO(String mobile) {
		// A null value gives false; a 12-digit string fails the anchors.
		return mobile != null && MOBILE.matcher(mobile).matches();
	}
}
