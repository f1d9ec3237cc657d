// Stand-in for the maker's framework class PzNewLanguageManager: a small working replacement written from the app's callers.
package com.ralrilix.framework.data;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/** Applies the language stored under "language" (e.g. "french", "english") to the app's resources and dates. */
public class PzNewLanguageManager {

	public static final String KEY_LANGUAGE = "language";

	public static void changeLanguageFromPrefs(Context context, PzPreferencesManager prefs, String defaultLanguage) {
		String language = (String) prefs.getPreference(KEY_LANGUAGE, String.class, defaultLanguage);
		Locale locale = toLocale(language);
		if (locale == null) {
			locale = toLocale(defaultLanguage);
		}
		if (locale == null) {
			return;
		}
		Locale.setDefault(locale);
		Resources res = context.getResources();
		Configuration config = new Configuration(res.getConfiguration());
		config.locale = locale;
		res.updateConfiguration(config, res.getDisplayMetrics());
	}

	private static Locale toLocale(String language) {
		if ("french".equalsIgnoreCase(language)) {
			return Locale.FRENCH;
		} else if ("english".equalsIgnoreCase(language)) {
			return Locale.ENGLISH;
		}
		return null;
	}
}
