/*
 * Shifts, counts down to and reformats server times, which arrive either as epoch milliseconds or
 * as "yyyy-MM-dd HH:mm:ss" text. addDate parses with the caller's pattern, while the other two
 * methods go through millis. Each method turns a ParseException into a fallback value.
 */
package com.zendabex.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期工具, 服务器的时间为毫秒数或 yyyy-MM-dd HH:mm:ss
 */
public class DateUtil {

	// 日期加上年、月、日后按同一格式返回
	public static String addDate(String pattern, String date, int year,
			int month, int day) {
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		try {
			Calendar c = Calendar.getInstance();
			c.setTime(sdf.parse(date));
			// Calendar clamps the day to the end of a shorter month, so when a month-end date is
			// shifted, adding year, then month, then day decides the result.
			c.add(Calendar.YEAR, year);
			c.add(Calendar.MONTH, month);
			c.add(Calendar.DAY_OF_MONTH, day);
			return sdf.format(c.getTime());
		} catch (ParseException e) {
			// An unparsable input comes back unchanged.
			return date;
		}
	}

	// 距离该时间还剩的毫秒数
	public static long getLeftTime(String date) {
		try {
			// The result is negative once the time has passed, and 0 on a parse failure, which is
			// the same as "exactly now".
			return millis(date) - System.currentTimeMillis();
		} catch (ParseException e) {
			return 0;
		}
	}

	// 时间转为指定格式
	public static String getWantDate(String date, String pattern) {
		try {
			return new SimpleDateFormat(pattern).format(new Date(millis(date)));
		} catch (ParseException e) {
			return "";
		}
	}

	private static long millis(String date) throws ParseException {
		// A null date throws NullPointerException here. A digits-only string is read as epoch
		// milliseconds, and one too long for a long throws an uncaught NumberFormatException.
		// Anything else, including a leading minus, must match the server text format, read in the
		// default time zone.
		date = date.trim();
		return date.matches("\\d+") ? Long.parseLong(date)
				: new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date).getTime();
	}
}
