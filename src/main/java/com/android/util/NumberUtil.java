/*
 * Converts strings to numbers and booleans, parsing only when StringUtil accepts the text and
 * otherwise returning a default (0, 0L, 0.0 or false unless given). Also picks random integers in
 * an inclusive range and tests inclusive bounds.
 */
package com.android.util;

import java.util.Random;

public class NumberUtil {
	
	private NumberUtil() {
		
	}
	
	public static final int parseInt(String input) {
		return parseInt(input, 0);
	}
	
	public static final long parseLong(String input) {
		return parseLong(input, 0L);
	}
	
	public static final int parseInt(String input, int defaultValue) {
		int result = defaultValue;
		if (StringUtil.isInt(input)) {
			result = Integer.parseInt(input);
		} 
		return result;
	}
	
	public static final long parseLong(String input, long defaultValue) {
		long result = defaultValue;
		if (StringUtil.isLong(input)) {
			result = Long.parseLong(input);
		} 
		return result;
	}
	
	public static final double parseDouble(String input) {
		return parseDouble(input, 0.0);
	}
	
	public static final double parseDouble(String input, double defaultValue) {
		double result = defaultValue;
		if (StringUtil.isDouble(input)) {
			result = Double.parseDouble(input);
		}
		return result;
	}
	
	public static final boolean parseBoolean(String input) {
		return parseBoolean(input, false);
	}
	
	/**
	 * Empty input keeps the default. Otherwise the result is true only for "1" or, ignoring case,
	 * "true" or "on", and false for any other text such as "yes".
	 */
	public static final boolean parseBoolean(String input, boolean defaultValue) {
		boolean result = defaultValue;
		if (!StringUtil.isEmpty(input)) {
			if (StringUtil.isSame(input, "1")
					|| StringUtil.isSame(input.toLowerCase(), "true")
					|| StringUtil.isSame(input.toLowerCase(), "on")) {
				result = true;
			} else {
				result = false;
			}
		}
		return result;
	}
	
	
	public static final int getRandomNumber(int max) {
		return getRandomNumber(0, max);
	}
	
	/**
	 * Both bounds are inclusive: for min 3 and max 5, nextInt(3) yields 0 to 2, shifted to 3 to 5.
	 * A max below min makes the bound zero or negative, which nextInt rejects with
	 * IllegalArgumentException.
	 */
	public static final int getRandomNumber(int min, int max) {
		Random random = new Random();
		return random.nextInt(max + 1 - min) + min;
	}
	
	public static final boolean isValueBetween(int value, int begin, int end) {
		return value >= begin && value <= end;
	}
}
