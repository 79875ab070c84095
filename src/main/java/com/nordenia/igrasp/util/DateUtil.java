package com.nordenia.igrasp.util;

import java.util.Calendar;
import java.util.Date;

/**
 * 日期计算。月份偏移 month 都相对于本月：0 是本月，-1 是上月，1 是下月，
 * 与 SQLite 的 DATE('now','start of month','N month') 一致。
 * 除特别说明外，返回的日期保留原来的时分秒。
 */
public class DateUtil {

	/**
	 * 86,400,000 ms in a day.
	 */
	private static final long MILLIS_OF_DAY = 24L * 60 * 60 * 1000;

	private static Calendar calendarOf(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		return cal;
	}

	/**
	 * 当天零点的毫秒数
	 */
	private static long startOfDay(Date date) {
		// Midnight in the default time zone, so two times on the same local day give the same
		// value.
		Calendar cal = calendarOf(date);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTimeInMillis();
	}

	/**
	 * 从 from 到 to 相隔的天数，只按日历日计算、不看时分秒：
	 * 今天到明天是 1，到昨天是 -1，同一天是 0
	 */
	public static long dayCount(Date from, Date to) {
		// 夏令时会让两个零点相差 23 或 25 小时，四舍五入后仍是整天
		return Math.round((startOfDay(to) - startOfDay(from)) / (double) MILLIS_OF_DAY);
	}

	/**
	 * 某月参与统计的天数。month 为 0 时是本月 1 号到今天（含今天），其他是那个月的整月天数；
	 * startDate 不为空时，早于 startDate 的日子不算（例如首次使用日）。
	 * startDate 晚于那个月的结束日时返回 0
	 */
	public static int dayCountOfMonth(int month, Date startDate) {
		// getDateByMonth keeps the day, and getFirstDateOfMonth then moves to the 1st. For
		// example, from 31 March, month -1 gives 28 February and then 1 February.
		Date first = getFirstDateOfMonth(getDateByMonth(month));
		Date last;
		if (month == 0) {
			last = new Date();
		} else {
			last = getLastDateOfMonth(first);
		}
		// startDate can only move the start later; an earlier startDate leaves the 1st in place.
		if (startDate != null && dayCount(first, startDate) > 0) {
			first = startDate;
		}
		// The count is inclusive: 1 to 10 March gives 9 + 1 = 10. A startDate after the end gives
		// a negative count, which is clamped to 0.
		long count = dayCount(first, last) + 1;
		return count > 0 ? (int) count : 0;
	}

	/**
	 * 同 dayCountOfMonth(month, null)：本月是 1 号到今天的天数，其他月是整月天数
	 */
	public static int dayCountOfMonth(int month) {
		return dayCountOfMonth(month, null);
	}

	/**
	 * 本月的整月天数
	 */
	public static int dayCountofCurrentMont() {
		return Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/**
	 * 今天到本月最后一天还差的天数，最后一天当天为 0
	 */
	public static int getOffSetMonthEnd() {
		Calendar cal = Calendar.getInstance();
		// For example, 30 April gives 30 - 30 = 0, and 28 February in a 29-day February gives 1.
		return cal.getActualMaximum(Calendar.DAY_OF_MONTH) - cal.get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * 今天加 day 天，day 为负时往前
	 */
	public static Date getDateByDayDistance(int day) {
		return getDateByDayDistanceWithDate(new Date(), day);
	}

	/**
	 * date 加 day 天，day 为负时往前
	 */
	public static Date getDateByDayDistanceWithDate(Date date, int day) {
		Calendar cal = calendarOf(date);
		cal.add(Calendar.DAY_OF_MONTH, day);
		return cal.getTime();
	}

	/**
	 * 今天加 month 个月
	 */
	public static Date getDateByMonth(int month) {
		return getDateByMonthWithDate(month, new Date());
	}

	/**
	 * date 加 month 个月；目标月没有那一天时取该月最后一天（1月31日加一个月是2月28日或29日）
	 */
	public static Date getDateByMonthWithDate(int month, Date date) {
		Calendar cal = calendarOf(date);
		cal.add(Calendar.MONTH, month);
		return cal.getTime();
	}

	/**
	 * date 所在月的 1 号
	 */
	public static Date getFirstDateOfMonth(Date date) {
		Calendar cal = calendarOf(date);
		cal.set(Calendar.DAY_OF_MONTH, 1);
		return cal.getTime();
	}

	/**
	 * date 所在月的最后一天
	 */
	public static Date getLastDateOfMonth(Date date) {
		Calendar cal = calendarOf(date);
		// getActualMaximum follows the month and leap year: 29 for February 2016, 28 for February
		// 2015.
		cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
		return cal.getTime();
	}

	/**
	 * date 是几号（1 起）
	 */
	public static int getDayOfMonth(Date date) {
		return calendarOf(date).get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * date 所在月的第 day 号
	 */
	public static Date setDayOfMonth(Date date, int day) {
		Calendar cal = calendarOf(date);
		// Calendar is lenient by default, so a day past the month's end rolls into the next month;
		// e.g. day 31 in April gives 1 May.
		cal.set(Calendar.DAY_OF_MONTH, day);
		return cal.getTime();
	}

	/**
	 * 当前是几月，1 到 12
	 */
	public static int getMonethOfYear() {
		// Calendar.MONTH is 0-based, hence the +1.
		return Calendar.getInstance().get(Calendar.MONTH) + 1;
	}

	/**
	 * date 所在月相对本月的偏移：本月 0，上月 -1，去年同月 -12
	 */
	public static int getMonthDistance(Date date) {
		Calendar cal = calendarOf(date);
		Calendar now = Calendar.getInstance();
		// MONTH is 0-based on both sides. For example, March 2015 seen from January 2016 is
		// (2015-2016)*12 + 2 - 0 = -10.
		return (cal.get(Calendar.YEAR) - now.get(Calendar.YEAR)) * 12
				+ cal.get(Calendar.MONTH) - now.get(Calendar.MONTH);
	}

	/**
	 * 年月合成一个数，例如 2015年3月 得 201503，同一个月的日期得到相同的值
	 */
	public static Long getYearAndMonthValue(Date date) {
		Calendar cal = calendarOf(date);
		// Values grow with time, so they sort and compare like the months they stand for.
		return Long.valueOf(cal.get(Calendar.YEAR) * 100L + cal.get(Calendar.MONTH) + 1);
	}
}
