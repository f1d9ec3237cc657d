// Stand-in for the maker's framework class PzString: a small working replacement written from the app's callers.
package com.ralrilix.framework.utils;

/** String helpers. */
public class PzString {

	/** True for null, blank text or the text "null" (as JSON gives for a missing value). */
	public static boolean isEmptyOrNullOrStringNull(String s) {
		if (s == null) {
			return true;
		}
		String text = s.trim();
		return text.length() == 0 || text.equalsIgnoreCase("null");
	}

	public static String capitalizeFirstLetter(String s) {
		if (s == null || s.length() == 0) {
			return s;
		}
		return s.substring(0, 1).toUpperCase() + s.substring(1);
	}
}
