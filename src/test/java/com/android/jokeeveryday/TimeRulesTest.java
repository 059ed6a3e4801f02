package com.android.jokeeveryday;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.util.TimeUtil;

import java.util.Calendar;

import org.junit.Test;

public class TimeRulesTest {

	private static long at(int year, int month, int day, int hour, int minute) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month, day, hour, minute);
		return c.getTimeInMillis();
	}

	@Test
	public void sameDayMeansTheSameLocalCalendarDay() {
		assertTrue(TimeUtil.isSameDayOfMillis(at(2026, 11, 15, 0, 1), at(2026, 11, 15, 23, 59)));
		assertFalse(TimeUtil.isSameDayOfMillis(at(2026, 11, 15, 23, 59), at(2026, 11, 16, 0, 1)));
		assertFalse(TimeUtil.isSameDayOfMillis(at(2025, 11, 15, 12, 0), at(2026, 11, 15, 12, 0)));
	}
}
