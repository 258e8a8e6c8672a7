// Stand-in for the maker's helper library (com.tcsos): sets a field by reflection from its stored text.
package com.tcsos.util;

import java.lang.reflect.Field;
import java.nio.charset.Charset;

public class FieldUtil {

	/** Converts value to the field's type (String, Charset, int, boolean, long, float and their boxes) and sets it on obj. */
	public static void setValueToField(Field field, Object obj, String value) throws InstantiationException, IllegalAccessException {
		field.setAccessible(true);
		Class<?> type = field.getType();
		Object v;
		if (type == String.class) {
			v = value;
		} else if (type == Charset.class) {
			v = Charset.forName(value);
		} else if (type == int.class || type == Integer.class) {
			v = Integer.valueOf(value);
		} else if (type == boolean.class || type == Boolean.class) {
			v = Boolean.valueOf(value);
		} else if (type == long.class || type == Long.class) {
			v = Long.valueOf(value);
		} else if (type == float.class || type == Float.class) {
			v = Float.valueOf(value);
		} else {
			return;
		}
		field.set(obj, v);
	}
}
