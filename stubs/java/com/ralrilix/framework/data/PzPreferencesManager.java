// Stand-in for the maker's framework class PzPreferencesManager: a small working replacement written from the app's callers.
package com.ralrilix.framework.data;

import android.content.Context;
import android.content.SharedPreferences;

/** Typed access to the SharedPreferences file MY_PREFS; before initialize() reads give the default and writes do nothing. */
public class PzPreferencesManager {

	public static String MY_PREFS = "MY_PREFS";

	private static final PzPreferencesManager sInstance = new PzPreferencesManager();

	private SharedPreferences mPrefs;

	public static PzPreferencesManager getInstance() {
		return sInstance;
	}

	public void initialize(Context context) {
		mPrefs = context.getSharedPreferences(MY_PREFS, Context.MODE_PRIVATE);
	}

	public void addPreference(String key, Class<?> type, Object value) {
		if (mPrefs == null) {
			return;
		}
		SharedPreferences.Editor editor = mPrefs.edit();
		if (value == null) {
			editor.remove(key);
		} else if (type == Boolean.class) {
			editor.putBoolean(key, (Boolean) value);
		} else if (type == Integer.class) {
			editor.putInt(key, ((Number) value).intValue());
		} else if (type == Long.class) {
			editor.putLong(key, ((Number) value).longValue());
		} else if (type == Float.class) {
			editor.putFloat(key, ((Number) value).floatValue());
		} else {
			editor.putString(key, value.toString());
		}
		editor.commit();
	}

	/** The stored value when it has the asked type, else defaultValue. */
	public Object getPreference(String key, Class<?> type, Object defaultValue) {
		if (mPrefs == null) {
			return defaultValue;
		}
		Object value = mPrefs.getAll().get(key);
		return type.isInstance(value) ? value : defaultValue;
	}
}
