// Stand-in for the maker's framework class PzAndroidSystem: a small working replacement written from the app's callers.
package com.ralrilix.framework.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;

import java.util.Locale;
import java.util.UUID;

/** Device and application facts: platform version, locale, app version and a stable device id. */
public class PzAndroidSystem {

	private static final String PREFS = "pz_android_system";
	private static final String KEY_UDID = "udid";
	/** The ANDROID_ID that many early devices shared, useless as an identity. */
	private static final String SHARED_ANDROID_ID = "9774d56d682e549c";

	public static int getAndroidVersion() {
		return Build.VERSION.SDK_INT;
	}

	public static Locale getLocale() {
		return Locale.getDefault();
	}

	public static String getApplicationVersion(Context context) {
		try {
			String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			return name == null ? "" : name;
		} catch (Exception e) {
			return "";
		}
	}

	/** The platform ANDROID_ID, or the generated id when the platform gives none. */
	public static String getAndroidUdid(Context context) {
		String id = readAndroidId(context);
		return id != null ? id : getAndroidUdidGenerated(context);
	}

	/**
	 * The device id, made once and kept in the shared preferences: the ANDROID_ID when it is
	 * usable, otherwise a random id.
	 */
	public static synchronized String getAndroidUdidGenerated(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String udid = prefs.getString(KEY_UDID, null);
		if (udid == null || udid.length() == 0) {
			udid = readAndroidId(context);
			if (udid == null) {
				udid = UUID.randomUUID().toString().replace("-", "");
			}
			prefs.edit().putString(KEY_UDID, udid).commit();
		}
		return udid;
	}

	private static String readAndroidId(Context context) {
		try {
			String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			if (id == null || id.trim().length() == 0 || SHARED_ANDROID_ID.equals(id)) {
				return null;
			}
			return id.trim();
		} catch (Exception e) {
			return null;
		}
	}
}
