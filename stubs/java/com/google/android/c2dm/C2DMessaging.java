// Stand-in for the push service's client class C2DMessaging. There is no push server: register
// plays the service's part, keeps a registration id in SharedPreferences and delivers it to the
// app's C2DMReceiver service as a REGISTRATION intent, as the device would.
package com.google.android.c2dm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class C2DMessaging {
	private static final String PREFS = "com.google.android.c2dm";
	private static final String KEY_REGISTRATION_ID = "dm_registration";
	private static final String KEY_SENT = "dm_registration_sent";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/**
	 * The senderId is ignored and an id saved by an earlier call is reused; the library instead
	 * sends a REGISTER intent with the sender to the Google service, and the id arrives later.
	 */
	public static void register(Context context, String senderId) {
		String id = getRegistrationId(context);
		if (id.length() == 0) {
			id = "APA91b" + UUID.randomUUID().toString().replace("-", "");
			setRegistrationId(context, id);
		}
		deliver(context, new Intent(C2DMBaseReceiver.REGISTRATION_CALLBACK_INTENT).putExtra(C2DMBaseReceiver.EXTRA_REGISTRATION_ID, id));
	}

	public static void unregister(Context context) {
		setRegistrationId(context, "");
		deliver(context, new Intent(C2DMBaseReceiver.REGISTRATION_CALLBACK_INTENT).putExtra(C2DMBaseReceiver.EXTRA_UNREGISTERED, context.getPackageName()));
	}

	private static void deliver(Context context, Intent intent) {
		String pkg = context.getPackageName();
		intent.setComponent(new ComponentName(pkg, pkg + ".c2dm.C2DMReceiver"));
		context.startService(intent);
	}

	public static String getRegistrationId(Context context) {
		return prefs(context).getString(KEY_REGISTRATION_ID, "");
	}

	static void setRegistrationId(Context context, String registrationId) {
		prefs(context).edit().putString(KEY_REGISTRATION_ID, registrationId).commit();
	}

	public static boolean isGoogleRegistered(Context context) {
		return getRegistrationId(context).length() > 0;
	}

	public static boolean getRegistrationIdSentStatus(Context context) {
		return prefs(context).getBoolean(KEY_SENT, false);
	}

	public static void setRegistrationIdSentStatus(Context context) {
		prefs(context).edit().putBoolean(KEY_SENT, true).commit();
	}

	public static void removeRegistrationIdSentStatus(Context context) {
		prefs(context).edit().putBoolean(KEY_SENT, false).commit();
	}
}
