/*
 * Returns a class's simple name for use as a log tag.
 */
package com.elmevia.hxzts.logic;

public class TagUtil {
	public static String getTag(Object obj) {
		return obj.getClass().getSimpleName();
	}

	public static String getTag(Class<?> cls) {
		return cls.getSimpleName();
	}
}
