package com.zalrorix.workshop.utils;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Input filters for the inspection's number fields. Each filter checks the text as it would be
 * after the edit and refuses the edit (returns "") when that text breaks the rule.
 */
public class InputFilters {

	private static String resultOf(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		return dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length());
	}

	/** Whole numbers from min to max. */
	public class InputFilterMinMax implements InputFilter {
		private final int min;
		private final int max;

		public InputFilterMinMax(int min, int max) {
			this.min = min;
			this.max = max;
		}

		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			String result = resultOf(source, start, end, dest, dstart, dend);
			if (result.isEmpty())
				return null;
			try {
				int value = Integer.parseInt(result);
				if (value >= min && value <= max)
					return null;
			} catch (NumberFormatException e) {
			}
			return "";
		}
	}

	/** Decimal numbers with at most digitsBefore digits before the point and digitsAfter after it. */
	public class PercentInputFilter implements InputFilter {
		private final int digitsBefore;
		private final int digitsAfter;

		public PercentInputFilter(int digitsBefore, int digitsAfter) {
			this.digitsBefore = digitsBefore;
			this.digitsAfter = digitsAfter;
		}

		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			String result = resultOf(source, start, end, dest, dstart, dend);
			String pattern = "\\d{0," + digitsBefore + "}(\\.\\d{0," + digitsAfter + "})?";
			return result.matches(pattern) ? null : "";
		}
	}
}
