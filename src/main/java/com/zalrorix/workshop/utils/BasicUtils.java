/*
 * Static helpers for date arithmetic and validation, string joining and null-or-empty checks,
 * dp-to-pixel conversion through the application context, and Base64 encoding of byte arrays.
 */
package com.zalrorix.workshop.utils;

import android.content.res.Resources;
import android.util.Base64;
import android.util.TypedValue;

import com.zalrorix.workshop.PdaApp;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class BasicUtils {
	public static final long MILLISECS_PER_DAY = 24 * 60 * 60 * 1000;
	public static String FORMATE_DDMMYY_HHMM = "dd/MM/yy HH:mm";

	/**
	 * Truncates the millisecond gap to whole days, then adds one: a same-instant pair gives 1.0,
	 * 36 hours later gives 2.0, and 36 hours earlier gives 0.0.
	 */
	public static double getSignedDiffInDays(Date beginDate, Date endDate) {
		long beginMS = beginDate.getTime();
		long endMS = endDate.getTime();
		long diff = (endMS - beginMS) / (MILLISECS_PER_DAY);
		return (diff + 1.0);

	}

	public static String joinListWithDelimiter(List<String> listString, String delimiter) {

		String joinedListStr = "";
		for (String item : listString) {
			if (joinedListStr != "")
				joinedListStr += delimiter;
			joinedListStr += item;
		}
		return joinedListStr;
	}

	/**
	 * Parses, formats back and demands an exact match, so unpadded or rolled-over input fails:
	 * under dd/MM/yy, "1/02/24" reformats as "01/02/24" and is rejected. Any exception, such as
	 * null input or a bad pattern, gives false.
	 */
	public static boolean isValidDateTime(String inputDateTime, String pattern) {
		boolean valid;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(pattern);
			Date dt = sdf.parse(inputDateTime);
			String outputDateTime = sdf.format(dt);

			valid = inputDateTime.equals(outputDateTime);
		} catch (Exception e) {
			valid = false;
		}
		return valid;
	}

	/**
	 * Same check with a fixed four-digit-year pattern, which differs from FORMATE_DDMMYY_HHMM.
	 */
	public static boolean isValidDateTime(String inputDateTime) {
		boolean valid;
		try {
			String _formate = "dd/MM/yyyy HH:mm";
			SimpleDateFormat sdf = new SimpleDateFormat(_formate);
			Date dt = sdf.parse(inputDateTime);
			String outputDateTime = sdf.format(dt);

			valid = inputDateTime.equals(outputDateTime);
		} catch (Exception e) {
			valid = false;
		}
		return valid;
	}

	/**
	 * Any parse or pattern failure returns null, so callers must check.
	 */
	public static Date getDateFromString(String strDateTime, String dateFormate) {

		Date date = null;
		try {
			SimpleDateFormat dateFormat = new SimpleDateFormat(dateFormate);
			date = dateFormat.parse(strDateTime);

		} catch (Exception e) {
			return null;
		}
		return date;
	}

	public static boolean isNullOrEmpty(String str) {
		return (str == null || str.equals("") || str == "");
	}

	public static int getPixelFromDP(int dp_value) {

		Resources resources = PdaApp.context.getResources();

		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp_value,
				resources.getDisplayMetrics());

	}

	/*
	 * Base64 string
	 */
	public static String formatByteArray(byte[] arr) {
		if (arr == null || arr.length == 0)
			return "";

		// DEFAULT wraps long output into lines and ends with a newline.
		return Base64.encodeToString(arr, Base64.DEFAULT);
	}
}
