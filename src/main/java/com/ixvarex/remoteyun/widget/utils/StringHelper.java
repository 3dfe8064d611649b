package com.ixvarex.remoteyun.widget.utils;

import java.util.regex.Pattern;

/**
 * 字符串工具
 */
public class StringHelper {

	// 11位手机号：1开头，第二位3-9
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	/**
	 * True for null or "". A "null" text is not empty here.
	 */
	public static boolean isNullOrEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * True only for an 11-digit mobile number, so callers may mask characters 3 to 10.
	 */
	public static boolean isPhoneCDMAValid(String phone) {
		return phone != null && MOBILE.matcher(phone).matches();
	}
}
