/*
 * Turns server time text into a Date and then into relative Chinese labels. toDate tries the full
 * form, then the date-only form. The label methods compare calendar days through daysBefore, which
 * zeroes the time of day in the default time zone before subtracting.
 */
package com.ixvarex.remoteyun.widget.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 时间工具。Server times are "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd".
 */
public class DateUtils {

	/**
	 * Parses "yyyy-MM-dd HH:mm:ss", else "yyyy-MM-dd". Returns null for text in neither form.
	 */
	public static Date toDate(String sdate) {
		if (StringHelper.isNullOrEmpty(sdate)) {
			return null;
		}
		try {
			// The full form goes first because parse ignores trailing text, so trying the
			// date-only form first would drop the time.
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(sdate);
		} catch (ParseException e) {
			try {
				return new SimpleDateFormat("yyyy-MM-dd").parse(sdate);
			} catch (ParseException e1) {
				return null;
			}
		}
	}

	/**
	 * 友好时间：刚刚、x分钟前、x小时前（今天）、昨天、前天、x天前（10天内），更早的显示日期。
	 * Text that is not a date is returned as it is.
	 */
	public static String friendly_time(String sdate) {
		Date time = toDate(sdate);
		if (time == null) {
			return sdate;
		}
		// Whole minutes, truncated; a future time today gives minutes below 1 and shows "刚刚".
		long minutes = (System.currentTimeMillis() - time.getTime()) / 60000;
		int days = daysBefore(time);
		if (days == 0) {
			if (minutes < 1) {
				return "刚刚";
			} else if (minutes < 60) {
				return minutes + "分钟前";
			}
			// 135 minutes gives "2小时前".
			return (minutes / 60) + "小时前";
		} else if (days == 1) {
			return "昨天";
		} else if (days == 2) {
			return "前天";
		} else if (days > 2 && days <= 10) {
			return days + "天前";
		}
		return new SimpleDateFormat("yyyy-MM-dd").format(time);
	}

	/**
	 * 动态分组标题：今天、昨天，其余为"更早"（调用方自行显示日月）。
	 */
	public static String circle_time(String sdate) {
		Date time = toDate(sdate);
		if (time != null) {
			int days = daysBefore(time);
			if (days == 0) {
				return "今天";
			} else if (days == 1) {
				return "昨天";
			}
		}
		// Text that isn't a date also gets "更早".
		return "更早";
	}

	public static boolean isToday(String sdate) {
		Date time = toDate(sdate);
		return time != null && daysBefore(time) == 0;
	}

	// 与今天相差的自然日数（今天为0，昨天为1）
	private static int daysBefore(Date time) {
		Calendar day = Calendar.getInstance();
		day.setTime(time);
		clearTime(day);
		Calendar today = Calendar.getInstance();
		clearTime(today);
		// Rounding absorbs 23- or 25-hour days when daylight saving changes: 23/24 = 0.96 rounds
		// to 1.
		return (int) Math.round((today.getTimeInMillis() - day.getTimeInMillis()) / 86400000d);
	}

	private static void clearTime(Calendar c) {
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
	}
}
