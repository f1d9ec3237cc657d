/*
 * Android Application subclass that holds app-wide constants for logging, the push sender,
 * developer mode and a base URL. It also holds one static, process-wide list of PzNetworkJSON
 * objects, created eagerly.
 */
package fr.ralrilix.alertescitoyens;

import android.app.Application;

import com.ralrilix.framework.network.PzNetworkJSON;

import java.util.LinkedList;

public class AlertesCitoyensApplication extends Application {

	// Logs
	public static final String LOG_TAG = "AlertesCitoyens";
	public static final boolean DEBUG = false;

	// Push
	public static final String PUSH_SENDER_ID = "push.sender@mail.example";

	public static final String RALRILIX_URL = "http://www.vendor.example";

	// AlertesCitoyens application
	public static final boolean DEVELOPER_MODE = BuildConfig.DEBUG;

	public static LinkedList<PzNetworkJSON> mNetworkJsonObjects = new LinkedList<PzNetworkJSON>();

	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * Returns the shared list, first replacing the field with a new empty list if it has been set
	 * to null.
	 */
	public static LinkedList<PzNetworkJSON> getNetworkJsonObjects() {
		if (mNetworkJsonObjects == null) {
			mNetworkJsonObjects = new LinkedList<PzNetworkJSON>();
		}
		return mNetworkJsonObjects;
	}

}
