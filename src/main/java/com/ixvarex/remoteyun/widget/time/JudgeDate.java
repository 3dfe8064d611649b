/*
 * Checks that a whole string parses under a SimpleDateFormat pattern, with lenient parsing turned
 * off.
 */
package com.ixvarex.remoteyun.widget.time;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;

/**
 * 判断字符串是否为给定格式的日期。
 */
public class JudgeDate {

	public static boolean isDate(String date, String pattern) {
		if (date == null || date.length() == 0) {
			return false;
		}
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		format.setLenient(false);
		ParsePosition position = new ParsePosition(0);
		// This parse returns null instead of throwing, and the index check rejects a valid date
		// followed by extra characters.
		return format.parse(date, position) != null && position.getIndex() == date.length();
	}
}
