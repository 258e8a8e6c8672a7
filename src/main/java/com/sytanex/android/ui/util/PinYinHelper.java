/*
 * Sorts contacts by name initials and divides them into letter groups, changing the list in place.
 * Each contact gets NameChar, the initials of all its letters and GB2312 characters, and
 * CharIndex, its first initial or "#". The list is sorted by CharIndex, then NameChar, and a
 * header entry is inserted before each group.
 */
package com.sytanex.android.ui.util;

import com.sytanex.android.data.object.PhoneObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * 通讯录按姓名拼音首字母排序，并插入字母分组
 */
public class PinYinHelper {
	// GB2312一级汉字按拼音排列，各首字母的起始区位码（最后一个为结束）
	private final static int[] mCodes = { 45217, 45253, 45761, 46318, 46826, 47010, 47297, 47614, 48119, 49062, 49324,
			49896, 50371, 50614, 50622, 50906, 51387, 51446, 52218, 52698, 52980, 53689, 54481, 55290 };
	private final static String mLetters = "ABCDEFGHJKLMNOPQRSTWXYZ";

	public static void sortData(ArrayList<PhoneObject> list) {
		for (PhoneObject item : list) {
			StringBuilder sb = new StringBuilder();
			String name = item.mName == null ? "" : item.mName;
			for (int i = 0; i < name.length(); i++) {
				char c = getInitial(name.charAt(i));
				if (c != 0) {
					sb.append(c);
				}
			}
			item.NameChar = sb.toString();
			// An empty name, or one whose first character yields no initial, goes into "#", which
			// sorts before the letters.
			char first = name.length() > 0 ? getInitial(name.charAt(0)) : 0;
			item.CharIndex = first != 0 ? String.valueOf(first) : "#";
		}
		Collections.sort(list, new Comparator<PhoneObject>() {
			@Override
			public int compare(PhoneObject o1, PhoneObject o2) {
				int r = o1.CharIndex.compareTo(o2.CharIndex);
				return r != 0 ? r : o1.NameChar.compareTo(o2.NameChar);
			}
		});
		// 每组首字母前插入一个分组标题
		String letter = null;
		for (int i = 0; i < list.size(); i++) {
			if (!list.get(i).CharIndex.equals(letter)) {
				letter = list.get(i).CharIndex;
				PhoneObject tag = new PhoneObject();
				tag.CharIndex = letter;
				tag.isTagBar = true;
				// Incrementing i after the insert moves past the new header to the contact it
				// precedes. For example, sorted [A1, A2, B1] becomes [A, A1, A2, B, B1], where A
				// and B are header entries.
				list.add(i++, tag);
			}
		}
	}

	/** 英文字母取大写，汉字取拼音首字母，其它返回0 */
	private static char getInitial(char c) {
		if (c < 128) {
			// For example, 'l' gives 'L', while '3' and a space give 0 and are skipped.
			return Character.isLetter(c) ? Character.toUpperCase(c) : 0;
		}
		try {
			byte[] b = String.valueOf(c).getBytes("GB2312");
			if (b.length == 2) {
				// Masking with 0xff stops the signed bytes from sign-extending. The two bytes form
				// one code, and the code maps to mLetters[i] when it falls in the range from
				// mCodes[i] up to, but not including, mCodes[i+1].
				int code = ((b[0] & 0xff) << 8) | (b[1] & 0xff);
				for (int i = 0; i < mLetters.length(); i++) {
					if (code >= mCodes[i] && code < mCodes[i + 1]) {
						return mLetters.charAt(i);
					}
				}
			}
		} catch (Exception e) {
		}
		return 0;
	}
}
