/*
 * Converts a TimePicker's hour and minute into a date-time on today's date, returned as a Date or
 * as an HH:mm string.
 */
package com.zalrorix.workshop.utils;

import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimePickerUtils {
	public static Date getDateTimeFromTimePicker_Dt(TimePicker tp) {
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, tp.getHour());
		cal.set(Calendar.MINUTE, tp.getMinute());
		// Seconds and milliseconds keep the current clock's values; only the hour and minute come
		// from the picker.
		return cal.getTime();
	}

	public static String getDateTimeFromTimePicker_Str(TimePicker tp) {
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, tp.getHour());
		cal.set(Calendar.MINUTE, tp.getMinute());
		cal.clear(Calendar.SECOND);
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
		return formatter.format(cal.getTime());
	}

}
