// Stand-in for the maker's framework class PzDate: a small working replacement written from the app's callers.
package com.ralrilix.framework.utils;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

/** Date helpers for the server's "yyyy-MM-dd HH:mm:ss" dates and the screens' patterns. */
public class PzDate {

	/** Server date forms, longest first; a form must match the whole text. */
	private static final String[] INPUT_PATTERNS = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd'T'HH:mm:ss",
			"yyyy-MM-dd HH:mm", "yyyy-MM-dd" };

	private static Date parse(String date) {
		if (date == null) {
			return null;
		}
		String text = date.trim();
		for (String pattern : INPUT_PATTERNS) {
			SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
			format.setLenient(false);
			ParsePosition position = new ParsePosition(0);
			Date parsed = format.parse(text, position);
			if (parsed != null && position.getIndex() == text.length()) {
				return parsed;
			}
		}
		return null;
	}

	/** The server date in outputPattern (default locale); "" for no date, the text itself if unreadable. */
	public static String getFormattedDateFromString(String date, String outputPattern) {
		if (date == null || date.trim().length() == 0) {
			return "";
		}
		Date parsed = parse(date);
		return parsed == null ? date : convertDate(parsed, outputPattern);
	}

	/** True when the date has passed; a day without a time lasts until its end. */
	public static boolean isInThePast(String date) {
		Date parsed = parse(date);
		if (parsed == null) {
			return false;
		}
		if (date.trim().length() == 10) {
			parsed = getNextDay(parsed);
			return !parsed.after(new Date());
		}
		return parsed.before(new Date());
	}

	public static String addZeroIfNeeded(int value) {
		return (value >= 0 && value < 10) ? "0" + value : String.valueOf(value);
	}

	/** Days in the month, month counted from 0 (January). */
	public static int getNumberOfDay(int month, int year) {
		return new GregorianCalendar(year, month, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	public static String convertDate(Date date, String pattern) {
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
	}

	public static Date getNextDay(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.add(Calendar.DAY_OF_MONTH, 1);
		return calendar.getTime();
	}
}
