/*
 * Turns the day chosen on a DatePicker into a Date at local midnight.
 */
package com.zalrorix.workshop.utils;

import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Date;

public class DateTimePickerUtils {
	/** The picked day at 00:00:00. */
	public static Date getDateFromDatePicker(DatePicker dp) {
		Calendar cal = Calendar.getInstance();
		// Without clear() the result would carry the current time of day.
		cal.clear();
		cal.set(dp.getYear(), dp.getMonth(), dp.getDayOfMonth());
		return cal.getTime();
	}
}
