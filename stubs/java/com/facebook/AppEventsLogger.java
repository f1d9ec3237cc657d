// Stand-in for the sharing SDK's AppEventsLogger: nothing is sent; each activation is recorded
// (count, last context and app id) so that it can be checked.
package com.facebook;

import android.content.Context;

public class AppEventsLogger {
	private static int activationCount;
	private static Context lastContext;
	private static String lastApplicationId;

	public static synchronized void activateApp(Context context, String applicationId) {
		activationCount++;
		lastContext = context;
		lastApplicationId = applicationId;
	}

	public static synchronized int getActivationCount() {
		return activationCount;
	}

	public static synchronized Context getLastContext() {
		return lastContext;
	}

	public static synchronized String getLastApplicationId() {
		return lastApplicationId;
	}
}
