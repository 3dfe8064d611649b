/*
 * Static helpers of three kinds: regex checks on strings (digits only, email shape, mobile number,
 * presence of a CJK character), size formatting that divides by 1024 steps and rounds to two
 * decimals, and Android lookups for free external storage and a contact name by phone number. The
 * methods share no state.
 */
package com.ixvarex.remoteyun.widget.utils;

import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.os.StatFs;
import android.provider.ContactsContract;
import android.text.format.Formatter;
import android.util.Log;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {
    /**
     * 检验字符串是否是全部数字
     * 
     * @param cs
     * @return
     */
    public static boolean digitalFormat(CharSequence cs) {
	// The * allows zero digits, so an empty string also passes.
	Pattern pattern = Pattern.compile("^[0-9]*$");
	Matcher mc = pattern.matcher(cs);
	return mc.matches();
    }

    /**
     * 检验字符串是不是邮箱
     * 
     * @param email
     * @return
     */
    public static boolean EmailFormat(String email) {
	Pattern pattern = Pattern
		.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");
	// matches() requires the whole string to fit, so an address followed by a trailing space
	// fails.
	Matcher mc = pattern.matcher(email);
	return mc.matches();
    }

    /**
     * 检验是不是手机号
     * 
     * @param mobiles
     * @return
     */
    public static boolean isMobileNO(String mobiles) {
	// The input must be exactly 11 digits starting with 1: "13800001111" passes, "1380000111"
	// fails.
	Pattern p = Pattern
		.compile("^((1[0-9][0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$");

	Matcher m = p.matcher(mobiles);

	return m.matches();
    }

    /**
     * KB转化为MB
     * 
     * @param sizeStr
     * @return
     */
    public static String KbToMb(String sizeStr) {
	if (!StringHelper.isNullOrEmpty(sizeStr)) {
	    // Divides by 1048576: "2097152" gives "2.0MB", "1572864" gives "1.5MB"; non-numeric text
	    // throws NumberFormatException.
	    Double n = Double.parseDouble(sizeStr) / (1024 * 1024);
	    // Locale.US forces "." as the decimal separator, so the formatted text parses back with
	    // Double.parseDouble under any device locale.
	    DecimalFormat df = new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.US));
	    Double get_double = Double.parseDouble(df.format(n));
	    return get_double + "MB";
	} else {
	    return "0MB";
	}
    }

    /**
     * 匹配汉字
     */
    public static boolean isHanZi(String str) {
	Pattern pa = Pattern.compile("[\u4e00-\u9fa5]");
	Matcher matcher = pa.matcher(str);
	// find() succeeds on the first character in the range, so a mixed string with one such
	// character returns true.
	return matcher.find();
    }

    /**
     * B转化为MB
     * 
     * @param str
     * @return
     */

    public static String toMb(String str) {
	Float get_double = 0F;
	DecimalFormat df = new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.US));
	float m = Float.parseFloat(str);
	// For example, 512 gives "512.0B", 1536 gives "1.5KB" and 2621440 gives "2.5MB"; non-numeric
	// input throws NumberFormatException.
	if (m < 1024) {
	    get_double = Float.parseFloat(df.format(m));
	    return get_double + "B";
	} else if (m < (1024 * 1024) && m >= (1024)) {
	    get_double = Float.parseFloat(df.format(m / (1024)));
	    return get_double + "KB";
	} else if (m >= (1024 * 1024)) {
	    get_double = Float.parseFloat(df.format(m / (1024 * 1024)));
	    return get_double + "MB";
	} else {
	    return get_double + "MB";
	}
    }

    /**
     * 格式化时间
     * 
     * @param date
     * @param pattern
     * @return
     */
    public static String formatDate(Date date, String pattern) {
	// A new SimpleDateFormat is built on each call with the default locale and time zone, so calls
	// share no formatter state.
	SimpleDateFormat format = new SimpleDateFormat(pattern);
	return format.format(date);
    }

    /**
     * 根据存储路径获取 内存大小
     * 
     * @return
     */
    public static String getSDAvailableSize(Context context) {
	File path = Environment.getExternalStorageDirectory();
	StatFs stat = new StatFs(path.getPath());
	// Free space is available blocks times block size, turned by Formatter.formatFileSize into a
	// readable size string.
	long blockSize = stat.getBlockSize();
	long availableBlocks = stat.getAvailableBlocks();
	return Formatter.formatFileSize(context, blockSize * availableBlocks);
    }

    /**
     * 根据手机号获取通讯录中的联系人姓名
     * 
     * @param phoneNo
     * @return
     */
    public static String getContactNameByPhoneNumber(Context context,
	    String phoneNo) {
	String name = null;
	String[] projection = { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
		ContactsContract.CommonDataKinds.Phone.NUMBER };
	// The number is compared with "=" against the stored NUMBER text, so only an identical string
	// matches.
	Cursor cursor = context.getContentResolver().query(
		ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
		projection,
		ContactsContract.CommonDataKinds.Phone.NUMBER + " = ?",
		new String[] { String.valueOf(phoneNo) }, null);
	if (cursor == null) {
	    Log.d("", "getPeople null");
	} else {
	    // 只取第一条记录
	    if (cursor.getCount() > 0) {
		cursor.moveToPosition(0);
		int nameFieldColum = cursor
			.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
		name = cursor.getString(nameFieldColum);
	    }
	    cursor.close();
	}
	// Returns null when the cursor is null or has no rows.
	return name;
    }
}
