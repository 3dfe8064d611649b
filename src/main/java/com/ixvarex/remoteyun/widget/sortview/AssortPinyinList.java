/*
 * Groups strings by an uppercase initial: getFirstChar maps a leading Chinese character to the
 * first letter of its pinyin, a Latin letter to its uppercase form, and anything else to "#". Both
 * HashList fields are built with getFirstChar as their KeySort, so each value is keyed by its
 * initial.
 */
package com.ixvarex.remoteyun.widget.sortview;

import net.sourceforge.pinyin4j.PinyinHelper;

public class AssortPinyinList {
	private HashList<String, String> hashList = new HashList<String, String>(new KeySort<String, String>() {
		@Override
		public String getKey(String value) {
			return getFirstChar(value);
		}
	});
	private HashList<String, String> imageList = new HashList<String, String>(new KeySort<String, String>() {
		@Override
		public String getKey(String value) {
			return getFirstChar(value);
		}
	});

	public String getLogoUri(String str) {
		return str;
	}

	/**
	 * 获取字符串首字母(大写),若是中文则返回拼音首字母,其他字符返回#
	 */
	public String getFirstChar(String str) {
		// str must be non-empty, because chs[0] is read unconditionally. Examples: for "中",
		// pinyin4j gives "zhong1", and 'z' minus 32 is 'Z'; "bee" gives "B"; "3x" gives "#".
		char[] chs = str.toCharArray();
		String firstChar;
		String[] print = PinyinHelper.toHanyuPinyinStringArray(chs[0]);
		if (print != null) {// 中文
			firstChar = String.valueOf((char) (print[0].charAt(0) - 32));
		} else {// 非中文
			if (chs[0] >= 'a' && chs[0] <= 'z') {
				chs[0] -= 32;
			}
			if (chs[0] >= 'A' && chs[0] <= 'Z') {
				firstChar = String.valueOf(chs[0]);
			} else {
				firstChar = "#";
			}
		}
		if (firstChar == null) {
			firstChar = "?";
		}
		return firstChar;
	}

	/**
	 * 获取string对应的数组map;如:A:[apple,azz],B:[base,bee]
	 */
	public HashList<String, String> getHashList() {
		return hashList;
	}

	/**
	 * 获取对应的图片的uri;[ stringImage ]
	 */
	public HashList<String, String> getLogoHash() {
		return imageList;
	}
}
