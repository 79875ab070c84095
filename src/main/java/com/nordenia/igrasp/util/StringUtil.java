/*
 * Formats and parses dates and numbers with the patterns in the constants. A new SimpleDateFormat
 * or DecimalFormat is built on every call, so calls from different threads share no formatter. The
 * patterns stored in the database use Locale.US, so digits stay ASCII whatever the device locale,
 * while the month label uses the device locale.
 */
package com.nordenia.igrasp.util;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 字符串与日期、金额之间的转换。
 * 数据库里的日期列存成 yyyy-MM-dd（与 SQLite 的 DATE('now') 直接比较），
 * 时间戳列存成 yyyy-MM-dd HH:mm:ss.SSS（即 strftime('%Y-%m-%d %H:%M:%f') 的形式）。
 */
public class StringUtil {

	private static final String DATE_FORMAT = "yyyy-MM-dd";
	private static final String DATETIME_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";
	private static final String DATETIME_SHOW_FORMAT = "yyyy-MM-dd HH:mm";
	private static final String MONTH_SHOW_FORMAT = "yyyy年MM月";

	public static boolean isEmpty(String str) {
		// " " is not empty; only null and "" are.
		return str == null || str.length() == 0;
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}

	/**
	 * 日期转成 yyyy-MM-dd，例如 2015-03-08
	 */
	public static String ConverDatetoStr(Date date) {
		// Example: on a device whose locale uses other digits, Locale.US still writes
		// "2015-03-08", which SQLite can compare as text.
		return new SimpleDateFormat(DATE_FORMAT, Locale.US).format(date);
	}

	/**
	 * 日期转成 yyyy-MM-dd HH:mm:ss.SSS，例如 2015-03-08 09:05:01.250
	 */
	public static String ConverDatetimetoStr(Date date) {
		return new SimpleDateFormat(DATETIME_FORMAT, Locale.US).format(date);
	}

	/**
	 * 显示用的日期时间 yyyy-MM-dd HH:mm，例如 2015-03-08 09:05
	 */
	public static String ConverDateTimetoStr(Date date) {
		return new SimpleDateFormat(DATETIME_SHOW_FORMAT, Locale.US).format(date);
	}

	/**
	 * 显示用的年月，例如 2015年03月
	 */
	public static String ConverDatetoStrMonth(Date date) {
		return new SimpleDateFormat(MONTH_SHOW_FORMAT, Locale.getDefault()).format(date);
	}

	/**
	 * yyyy-MM-dd HH:mm:ss.SSS 转成日期；空串或格式不对时返回 null
	 */
	public static Date ConverDatetimeStrToDate(String str) {
		if (isEmpty(str)) {
			return null;
		}
		try {
			// Example: "2015-03-08 09:05" stops at the missing seconds and gives null.
			return new SimpleDateFormat(DATETIME_FORMAT, Locale.US).parse(str);
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * 数据库读出的日期串转成日期。日期列是 yyyy-MM-dd，时间戳列（opStamp）也经这里读出，
	 * 所以先按 yyyy-MM-dd HH:mm:ss.SSS 解析，不符再按 yyyy-MM-dd 解析；
	 * 空串或两种都不符时返回 null
	 */
	public static Date ConverStrToDate(String str) {
		if (isEmpty(str)) {
			return null;
		}
		Date date = ConverDatetimeStrToDate(str);
		if (date != null) {
			return date;
		}
		try {
			// Example: "2015-03-08" fails the first pattern and parses here as midnight in the
			// default time zone.
			return new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(str);
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * 金额格式：千分位，两位小数，例如 12,345.60
	 */
	public static DecimalFormat getMoneyFormat() {
		// Uses the default locale's separators: 12345.6 gives "12,345.60" under US and "12.345,60"
		// under German.
		return new DecimalFormat("#,##0.00");
	}

	/**
	 * 比例转成百分数，最多两位小数，例如 0.75 得 75%，0.3333 得 33.33%
	 */
	public static String ConvertFloatToStringPercent(float value) {
		// The % sign multiplies by 100. Rounding is half-even, so 0.33335 gives 33.34%.
		return new DecimalFormat("0.##%").format(value);
	}
}
