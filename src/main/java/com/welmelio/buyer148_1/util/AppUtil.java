/*
 * Null-tolerant string checks; isNumeric needs one or more digits, so "" and "-1" fail.
 */
package com.welmelio.buyer148_1.util;

public class AppUtil {

	public static boolean isNumeric(String str) {
		return str != null && str.matches("\\d+");
	}

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}
}
