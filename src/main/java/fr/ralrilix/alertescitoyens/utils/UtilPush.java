/*
 * Sends the user's choice of four push categories to the web service and stores that choice
 * locally only after the server answers with JSON. The device id and C2DM registration id from the
 * given context are sent in the URL. getConfig reads the stored flags back and treats any flag
 * never saved as enabled. The request is asynchronous, so getConfig returns the previous values
 * until the callback has committed the new ones.
 */
package fr.ralrilix.alertescitoyens.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.android.c2dm.C2DMessaging;
import com.ralrilix.framework.data.PzWebService;
import com.ralrilix.framework.utils.PzAndroidSystem;
import com.ralrilix.framework.utils.PzLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Warning this file needs a context to be used
 * 
 */
public class UtilPush {

	// Constants
	public final static String	VIGIMETEO		= "vigimeteo";
	public final static String	VIGICRUE		= "vigicrues";
	public final static String	BULDAIR			= "buldair";
	public final static String	BISON_FUTE		= "bison_fute";
	/**
	 * Joins the four names with a raw "|", whereas the request URL uses the encoded SEPARATOR.
	 */
	public final static String	ALL_VIGILANCE	= VIGIMETEO + "|" + VIGICRUE + "|" + BULDAIR + "|" + BISON_FUTE;

	/**
	 * With no saved preferences, every category reads as enabled.
	 */
	private static final boolean DEFAULT_VALUE	= true;
	private static final String	PUSH_PREF_FILE	= "push_preferences";
	/**
	 * "%7C" is the percent-encoded form of "|", ready for direct use in the query string.
	 */
	private static final String	SEPARATOR		= "%7C";

	public static void saveConfig(final Context ctx, Map<String, Boolean> config) {
		// The map must hold all four keys: a missing key makes get return null, and booleanValue
		// then throws a NullPointerException.
		saveConfig(ctx, config.get(VIGIMETEO).booleanValue(), config.get(VIGICRUE).booleanValue(), config.get(BULDAIR).booleanValue(), config.get(BISON_FUTE).booleanValue());
	}

	public static void saveConfig(final Context ctx, final boolean vigiMeteo, final boolean vigiCrue, final boolean buldair, final boolean bisonFute) {
		AQuery aq = new AQuery(ctx);

		String mAndroidUDID = PzAndroidSystem.getAndroidUdidGenerated(ctx);
		String registrationID = C2DMessaging.getRegistrationId(ctx);

		// Placeholders 1 and 2 take the device id and the registration token; placeholders 3 to 6
		// each hold either "name%7C" or an empty string.
		String baseUrl = PzWebService.DOMAIN_WS + "android/notify.json?noenc&udid=%1$s&token=%2$s&push=%3$s%4$s%5$s%6$s";
		String url = String.format(baseUrl, mAndroidUDID, registrationID,(vigiMeteo?VIGIMETEO + SEPARATOR : ""), (vigiCrue?VIGICRUE + SEPARATOR : ""), (buldair?BULDAIR + SEPARATOR : ""), (bisonFute?BISON_FUTE + SEPARATOR : ""));

		// Strips the trailing separator, e.g. with vigiMeteo and buldair enabled,
		// push=vigimeteo%7Cbuldair%7C becomes push=vigimeteo%7Cbuldair; with none enabled, push
		// stays empty.
		if (url.endsWith(SEPARATOR)) {
			url = url.substring(0, (url.length() - SEPARATOR.length()));
		}

		PzLog.w(url);
		Map<String, Object> params = new HashMap<String, Object>();
		// The flags are committed only when the response parsed as JSON; on failure the stored
		// choice keeps its old values and only the error is logged.
		aq.ajax(url, params, JSONObject.class, new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {
				if (json != null)
				{
					SharedPreferences settings = ctx.getSharedPreferences(PUSH_PREF_FILE, Context.MODE_PRIVATE);
					
					SharedPreferences.Editor editor = settings.edit();
					editor.putBoolean(VIGIMETEO, vigiMeteo);
					editor.putBoolean(VIGICRUE, vigiCrue);
					editor.putBoolean(BULDAIR, buldair);
					editor.putBoolean(BISON_FUTE, bisonFute);
					editor.commit();

					PzLog.d("Push preferences successfully sent to server");
				} else {
					PzLog.e("Error while saving push preferences:" + status.getError());
				}
			}
		});
	}

	/**
	 * Get the push configuration default values are true
	 * 
	 * @return Map<String,Boolean>
	 */
	public static Map<String, Boolean> getConfig(Context ctx) {
		// Returns a new map with all four keys, so it can be passed straight back to
		// saveConfig(Context, Map).
		Map<String, Boolean> config = new HashMap<String, Boolean>();
		SharedPreferences settings = ctx.getSharedPreferences(PUSH_PREF_FILE, Context.MODE_PRIVATE);

		config.put(VIGIMETEO, settings.getBoolean(VIGIMETEO, DEFAULT_VALUE));
		config.put(VIGICRUE, settings.getBoolean(VIGICRUE, DEFAULT_VALUE));
		config.put(BULDAIR, settings.getBoolean(BULDAIR, DEFAULT_VALUE));
		config.put(BISON_FUTE, settings.getBoolean(BISON_FUTE, DEFAULT_VALUE));
		return config;
	}

}
