/*
 * Null-tolerant checks on strings and lists, and parse tests for numbers.
 */
package com.android.util;

import java.util.List;

public class StringUtil {

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean isEmpty(List<?> list) {
		return list == null || list.isEmpty();
	}

	/**
	 * Two nulls are the same; a null and a string are not.
	 */
	public static boolean isSame(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	public static boolean isInt(String s) {
		try {
			// A null or out-of-range string such as 2147483648 throws NumberFormatException, so it
			// gives false.
			Integer.parseInt(s);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	public static boolean isLong(String s) {
		try {
			Long.parseLong(s);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	public static boolean isDouble(String s) {
		try {
			Double.parseDouble(s);
			return true;
		} catch (NumberFormatException | NullPointerException e) {
			return false;
		}
	}
}
