/*
 * Orders strings by pinyin through pinyin4j. A string whose first character is neither an ASCII
 * letter nor a character with a pinyin reading (or an empty string) sorts after every other
 * string. Otherwise both are compared by a key where each such character becomes its first reading
 * and any other character is lowercased.
 */
package com.ixvarex.remoteyun.widget.sortview;

import net.sourceforge.pinyin4j.PinyinHelper;

import java.util.Comparator;

/**
 * 按拼音比较字符串:汉字取拼音,字母不分大小写;首字既非字母也非汉字的(归入"#")排在最后。
 */
public class LanguageComparator_CN implements Comparator<String> {

	public int compare(String ostr1, String ostr2) {
		boolean other1 = isOther(ostr1);
		boolean other2 = isOther(ostr2);
		if (other1 != other2) {
			// Only one side is "other", and that side goes last.
			return other1 ? 1 : -1;
		}
		return toPinyin(ostr1).compareTo(toPinyin(ostr2));
	}

	private static boolean isOther(String str) {
		if (str.length() == 0) {
			return true;
		}
		char c = str.charAt(0);
		if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
			return false;
		}
		return PinyinHelper.toHanyuPinyinStringArray(c) == null;
	}

	private static String toPinyin(String str) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(c);
			if (pinyin != null && pinyin.length > 0) {
				// Characters with several readings use only the first one.
				sb.append(pinyin[0]);
			} else {
				sb.append(Character.toLowerCase(c));
			}
		}
		return sb.toString();
	}
}
