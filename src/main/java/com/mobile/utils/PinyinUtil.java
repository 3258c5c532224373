/*
 * Maps one character to its lowercase pinyin. ASCII letters become their lowercase form, code
 * point 0x3007 has a fixed answer, and other characters outside 0x4E00 to 0x9FA5 give null.
 * Characters inside that range are read from a fixed-width table in the file that PinyinSource
 * supplies.
 */
package com.mobile.utils;

import com.mobile.log.LogUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 解析拼音数据文件获取汉字拼音
 * 
 */
 abstract class PinyinUtil {
	private static final String TAG = PinyinUtil.class.getSimpleName();
	

	/**
	 * 获取汉字的拼音
	 * 
	 * @param c 汉字
	 * @return 汉字的拼音
	 */
	static String toPinyin(final char c) {
		if (c >= 'A' && c <= 'Z') {
			return String.valueOf((char) (c + 32));
		} else if (c >= 'a' && c <= 'z') {
			return String.valueOf(c);
		} else if (c == 0x3007) {
			return "ling";
		} else if (c < 0x4E00 || c > 0x9FA5) {
			return null;
		}
		RandomAccessFile is = null;
		try {
			is = new RandomAccessFile(PinyinSource.getFile(), "r"); //$NON-NLS-1$
			// 每个汉字的拼音占6个字节
			long sp = (c - 0x4E00) * 6;
			// Records are six bytes each, indexed from 0x4E00, so character 0x4E01 starts at
			// offset 6; trim strips whitespace around the stored syllable.
			is.seek(sp);
			final byte[] bs = new byte[6];
			is.read(bs);
			return new String(bs).trim();
		} catch (final FileNotFoundException e) {
			LogUtil.w(TAG, e.toString());
		} catch (final IOException e) {
			LogUtil.w(TAG, e.toString());
		} catch (NullPointerException e) {
			LogUtil.w(TAG, e.toString());
		} finally {
			try {
				if (null != is) {
					// The file is reopened for every character and always closed here; any I/O or
					// null-pointer error is logged, and the method returns null.
					is.close();
				}
			} catch (final IOException e) {
			}
		}
		return null;
	}
}
