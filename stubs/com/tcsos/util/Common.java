// Stand-in for the maker's helper library (com.tcsos): null-safe conversions the app calls.
package com.tcsos.util;

public class Common {

	public static Integer objectToInteger(Object obj) {
		return objectToInteger(obj, 0);
	}

	/** Numbers give their int value, text is trimmed and parsed ("12", "12.5" -> 12); null or unreadable gives def. */
	public static Integer objectToInteger(Object obj, int def) {
		if (obj == null) {
			return def;
		}
		if (obj instanceof Number) {
			return ((Number) obj).intValue();
		}
		String str = obj.toString().trim();
		try {
			return Integer.valueOf(str);
		} catch (NumberFormatException e) {
			try {
				return (int) Double.parseDouble(str);
			} catch (NumberFormatException e2) {
				return def;
			}
		}
	}

	/** null gives "". */
	public static String objectToString(Object obj) {
		return obj == null ? "" : obj.toString();
	}

	/** null stays null. */
	public static String strTrim(String str) {
		return str == null ? null : str.trim();
	}
}
