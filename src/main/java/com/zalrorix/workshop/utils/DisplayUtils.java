/*
 * Turns Dates into display strings with fixed patterns, and adds dip conversion, line-separator
 * builders and a whole-years difference between two dates. Each fixed-pattern formatter creates
 * its own SimpleDateFormat per call and returns "N/A" for a null date. formatDateByPattern instead
 * returns null.
 */
package com.zalrorix.workshop.utils;

import android.content.Context;
import android.util.DisplayMetrics;

import com.zalrorix.workshop.PdaApp;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DisplayUtils {
	public static String COMMON_DISPLAY_DATE_FORMATE = "dd/MM/yy";
	public static String COMMON_DISPLAY_DATE_TIME_FORMATE = "dd/MM/yy HH:mm:ss";

	public static int dipToPixels(Context context, int dip) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// Truncates rather than rounds: 5 dip at density 1.5 gives 7.
		return (int) (dip * metrics.density);
	}

	public static String formatDateAsHHMM(Date d) {
		String formattedDate = "N/A";
		if (d != null) {
			SimpleDateFormat df = new SimpleDateFormat("HH:mm");
			formattedDate = df.format(d);
		}
		return formattedDate;
	}

	public static String formatDateAsDDMMYYHHMM(Date d) {
		String formattedDate = "N/A";
		if (d != null) {
			SimpleDateFormat df = new SimpleDateFormat("dd/MM/yy HH:mm");
			formattedDate = df.format(d);
		}
		return formattedDate;
	}

	/**
	 * Adds milliseconds after the seconds, separated by a colon.
	 */
	public static String formatDateAsDDMMYYHHMMSS(Date d) {
		String formattedDate = "N/A";
		if (d != null) {
			SimpleDateFormat df = new SimpleDateFormat("dd/MM/yy HH:mm:ss:SSS");
			formattedDate = df.format(d);
		}
		return formattedDate;
	}

	public static String formatDateAsYYYYMMDD(Date d) {
		String formattedDate = "N/A";
		if (d != null) {
			SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
			formattedDate = df.format(d);
		}
		return formattedDate;
	}

	/**
	 * Produces a two-digit year, the same output as COMMON_DISPLAY_DATE_FORMATE.
	 */
	public static String formatDateAsDDMMYYYY(Date d) {
		String formattedDate = "N/A";
		if (d != null) {
			SimpleDateFormat df = new SimpleDateFormat("dd/MM/yy");
			formattedDate = df.format(d);
		}
		return formattedDate;
	}

	/**
	 * Returns null when either argument is null or the pattern is rejected; the exception from an
	 * invalid pattern is logged rather than thrown.
	 */
	public static String formatDateByPattern(Date d, String formate) {
		String formattedDate = null;
		if (d != null && formate != null) {
			try {
				SimpleDateFormat df = new SimpleDateFormat(formate);
				formattedDate = df.format(d);
			} catch (Exception e) {
				PdaApp.logToLogFile("Exception[formatDateByPattern] --> " + e.getMessage(), false);
			}
		}
		return formattedDate;
	}

	public static String newLine() {
		return System.getProperty("line.separator");
	}

	/**
	 * A zero or negative count yields the empty string.
	 */
	public static String newLine(int howMany) {
		String newLine_ = "";
		for (int i = 0; i < howMany; i++) {
			newLine_ += System.getProperty("line.separator");
		}
		return newLine_;
	}

	/**
	 * Counts completed years: the plain year difference drops by one when the later date's month
	 * and day fall before the earlier date's. For 15 June to 10 June four years on, 4 becomes 3.
	 */
	public static int getDiffYears(Date first, Date last) {
		Calendar a = getCalendar(first);
		Calendar b = getCalendar(last);
		int diff = b.get(Calendar.YEAR) - a.get(Calendar.YEAR);
		if (a.get(Calendar.MONTH) > b.get(Calendar.MONTH)
				|| (a.get(Calendar.MONTH) == b.get(Calendar.MONTH) && a.get(
						Calendar.DATE) > b.get(Calendar.DATE))) {
			diff--;
		}
		return diff;
	}

	public static Calendar getCalendar(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		return cal;
	}

}
