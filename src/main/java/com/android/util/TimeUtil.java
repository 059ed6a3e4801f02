/*
 * Compares two millisecond instants by local calendar day.
 */
package com.android.util;

import java.util.Calendar;

public class TimeUtil {

	/**
	 * True when both instants fall on the same calendar day in the local time zone.
	 */
	public static boolean isSameDayOfMillis(long millis1, long millis2) {
		Calendar c1 = Calendar.getInstance();
		c1.setTimeInMillis(millis1);
		Calendar c2 = Calendar.getInstance();
		c2.setTimeInMillis(millis2);
		// YEAR is checked too, since day 1 of one year and day 1 of the next share DAY_OF_YEAR.
		return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
				&& c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
	}
}
