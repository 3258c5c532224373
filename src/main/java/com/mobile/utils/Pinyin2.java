/*
 * Builds uppercase initials from text one character at a time, using PinyinUtil for letters and
 * Chinese characters and "#" for anything without a pinyin. For example, "ab1" gives "AB#", and a
 * space inside the text also gives "#".
 */
package com.mobile.utils;

import android.text.TextUtils;

public class Pinyin2 {
	/**
	 * 获得字串中每个字首字母的拼音
	 * 
	 * @param str
	 * @return
	 */
	public static String getPinYinHeadLetters(String str) {
		StringBuilder letters = new StringBuilder();
		if (!TextUtils.isEmpty(str)) {
			String strRealText = str.trim();
			if (TextUtils.isEmpty(strRealText)) {
                return "#";
            }

			for (int i = 0; i < strRealText.length(); i++) {
				letters.append(getPinYinHeadChar(strRealText.substring(i, i + 1)));
			}
		}
		
		// Null, empty or all-whitespace input ends up here and returns "#" rather than an empty
		// string.
		if(letters.length() < 1) {
			return "#";
		}

		return letters.toString();
	}

	/**
	 * 获得字串首个字符的首字母(汉字、大写字母、小写字母、其它都适用)
	 * 
	 * @param str
	 * @return
	 */
	public static String getPinYinHeadChar(String str) {
		if (TextUtils.isEmpty(str)) {
			return "#";
		}

		String strRealText = str.trim();
		if (TextUtils.isEmpty(strRealText)) {
			return "#";
		}

		// Only the first character is examined, and digits map to "#" before any pinyin lookup.
		char word = strRealText.charAt(0);
		if (word >= '0' && word <= '9') {
			return "#";
		}

		String convert = "";
		String pinyin = PinyinUtil.toPinyin(word);
		if (!TextUtils.isEmpty(pinyin)) {
			pinyin = pinyin.trim();
			convert += pinyin.charAt(0);
		} else {
			convert += "#";
		}

		return convert.toUpperCase();
	}
}
