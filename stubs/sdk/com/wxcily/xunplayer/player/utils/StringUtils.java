// Stand-in for the xunplayer StringUtils: play times and dates as text.
package com.wxcily.xunplayer.player.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class StringUtils {

	/** ms as "m:ss", or "h:mm:ss" from an hour on. */
	public static String generateTime(long time) {
		long seconds = time / 1000;
		long hours = seconds / 3600;
		if (hours > 0) {
			return String.format(Locale.US, "%d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60);
		}
		return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
	}

	/** ms as "m:ss" counting every minute, hours included. */
	public static String generateMinutesTime(long time) {
		long seconds = time / 1000;
		return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
	}

	/** seconds as "x小时y分z秒", leaving out leading zero parts. */
	public static String gennerTime2(int time) {
		int hours = time / 3600;
		int minutes = time / 60 % 60;
		int seconds = time % 60;
		if (hours > 0) {
			return hours + "小时" + minutes + "分" + seconds + "秒";
		}
		if (minutes > 0) {
			return minutes + "分" + seconds + "秒";
		}
		return seconds + "秒";
	}

	public static String formatDate(Date date, String pattern) {
		return new SimpleDateFormat(pattern, Locale.US).format(date);
	}

	/** The time of day, "HH:mm". */
	public static String currentTimeString() {
		return formatDate(new Date(), "HH:mm");
	}
}
