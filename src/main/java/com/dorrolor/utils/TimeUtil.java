/*
 * Formats epoch milliseconds with a pattern in the default locale and time zone.
 */
package com.dorrolor.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtil {

	// 毫秒数按格式转为日期字符串
	public static String getDateFormatStr(long time, String pattern) {
		return new SimpleDateFormat(pattern).format(new Date(time));
	}
}
