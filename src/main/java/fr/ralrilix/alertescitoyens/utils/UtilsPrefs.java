package fr.ralrilix.alertescitoyens.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.ralrilix.framework.data.PzPreferencesManager;
import com.ralrilix.framework.utils.PzLog;

import java.text.SimpleDateFormat;

/**
 * Preference keys and checks for profile state, CGU date and version changes.
 */
public class UtilsPrefs {
	/*
	 * SharePreferencies
	 */
	public static final String	KEY_PREF_PROFILE_CREATED		= "profileCreated";
	public static final String	KEY_PREF_CGU_DATE				= "cguDate";
	public static final String	KEY_PREF_DEFAULT_ADDRESS_CREATED				= "defaultAddressCreated";

	/*
	 * Application Version check
	 */
	private static final String	KEY_PREF_APK_VERSION	= "apkVersion";
	private static final String	KEY_PREF_SDK_VERSION	= "sdkVersion";
	private static final String KEY_PREF_FIRST_RUN ="firstRun";

	/**
	 * Get SharedPreferencies data
	 * @return boolean
	 */
	public static boolean isProfileCreated() {
		// Defaults to false, so with no stored flag getStartIntent opens the profile screen.
		final boolean applicationConfigured = (Boolean)PzPreferencesManager.getInstance().getPreference(KEY_PREF_PROFILE_CREATED, Boolean.class, false);
		return applicationConfigured;
	}
	public static boolean isFirstRun(){
		// Stays true until setApplicationUpdated writes false.
		final boolean applicationIsFirstRun = (Boolean)PzPreferencesManager.getInstance().getPreference(KEY_PREF_FIRST_RUN, Boolean.class, true);
		return applicationIsFirstRun;
	}

	/**
	 * Check if the cgu have been updated
	 * @param date the cgu date to compare with the stored one
	 * @return the new date, or null if it is not updated
	 */
	public static Long isCguUpdated(String date) {
		// A null date, or one that does not match this pattern, returns null just like an
		// unchanged CGU.
		final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long newDate;
		try {
			newDate = simpleDateFormat.parse(date).getTime();
		} catch (final Exception e) {
			PzLog.e(e.getMessage());
			return null;
		}
		// With the default of 0, the first check returns any date later than the epoch.
		final Long storedCguDate = (Long)PzPreferencesManager.getInstance().getPreference(KEY_PREF_CGU_DATE, Long.class, 0l);
		// If there is not any configuration
		if (storedCguDate == null){
			return newDate;
		}
		// Only a strictly later date counts. An equal date returns null.
		if (newDate > storedCguDate) {
			return newDate;
		}
		return null;
	}


	/**
	 * Check if the apk version is updated
	 * @param context
	 * @return
	 */
	public static boolean isApplicationUpdated(Context context) {

		// Check if the apk is the same version that the last time in sharedPreferences
		PackageInfo packageInfo = null;
		try {
			packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
		} catch (final PackageManager.NameNotFoundException e) {

		}
		// If the application version is not stored OR the application version is different from the current verson
		// OR the SDK version is different (user upgrade deivce)

		if ((Boolean)PzPreferencesManager.getInstance().getPreference(KEY_PREF_FIRST_RUN, Boolean.class, true) ||
				(!("" + packageInfo.versionCode).equals(PzPreferencesManager.getInstance().getPreference(KEY_PREF_APK_VERSION, String.class, null))) ||
				(((Integer) PzPreferencesManager.getInstance().getPreference(KEY_PREF_SDK_VERSION, Integer.class, 0)) != Build.VERSION.SDK_INT)) {
			// Reached on first run, when the stored versionCode text differs from the current one
			// (it is null before the first store), or when the API level differs from the stored
			// one (0 by default).
			return true;
		}
		return false;
	}

	/**
	 * Store that the apk version has been updated
	 * @param context
	 */
	public static void setApplicationUpdated(Context context) {
		PackageInfo packageInfo = null;
		try {
			packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
		} catch (final PackageManager.NameNotFoundException e) {

		}
		// Writes the three values isApplicationUpdated compares. versionCode is stored as a String
		// to match its equals check, and the SDK level as an Integer.
		PzPreferencesManager.getInstance().addPreference(KEY_PREF_FIRST_RUN, Boolean.class, false);
		PzPreferencesManager.getInstance().addPreference(KEY_PREF_APK_VERSION, String.class, "" + packageInfo.versionCode);
		PzPreferencesManager.getInstance().addPreference(KEY_PREF_SDK_VERSION, Integer.class, Build.VERSION.SDK_INT);
	}
}
