/*
 * Blank checks in which the text "null" counts as empty, plus a mobile-number format check.
 */
package com.zendabex.utils;

/**
 * 字符串判断
 */
public class StringUtil {

	// null、空串、纯空格或 "null" 都算空
	public static boolean isNullString(String str) {
		// "null" is compared after trimming and case-sensitively, so " null " is empty but "NULL"
		// is not.
		return str == null || str.trim().length() == 0 || "null".equals(str.trim());
	}

	public static boolean isNotNullString(String str) {
		return !isNullString(str);
	}

	// 手机号: 1 开头的 11 位数字
	public static boolean isPhoneLegal(String phone) {
		// matches needs the whole string to fit, so spaces or a leading + fail.
		return phone != null && phone.matches("^1\\d{10}$");
	}
}
