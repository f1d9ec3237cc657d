// Stand-in for the push service's client class C2DMBaseReceiver: an IntentService that hands
// REGISTRATION intents to onRegistered / onUnregistered / onError and RECEIVE intents (a pushed
// message, its data in the extras) to onMessage.
package com.google.android.c2dm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.IOException;

public abstract class C2DMBaseReceiver extends IntentService {
	public static final String REGISTRATION_CALLBACK_INTENT = "com.google.android.c2dm.intent.REGISTRATION";
	public static final String C2DM_INTENT = "com.google.android.c2dm.intent.RECEIVE";
	public static final String EXTRA_REGISTRATION_ID = "registration_id";
	public static final String EXTRA_UNREGISTERED = "unregistered";
	public static final String EXTRA_ERROR = "error";

	public C2DMBaseReceiver(String senderId) {
		super(senderId);
	}

	protected abstract void onMessage(Context context, Intent intent);

	public abstract void onError(Context context, String errorId);

	public void onRegistered(Context context, String registrationId) throws IOException {
	}

	public void onUnregistered(Context context) {
	}

	@Override
	public final void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		if (REGISTRATION_CALLBACK_INTENT.equals(intent.getAction())) {
			String error = intent.getStringExtra(EXTRA_ERROR);
			String id = intent.getStringExtra(EXTRA_REGISTRATION_ID);
			// Any error goes straight to onError here; the library's receiver also schedules a
			// retry with backoff when the error is SERVICE_NOT_AVAILABLE.
			if (error != null) {
				onError(this, error);
			} else if (intent.getStringExtra(EXTRA_UNREGISTERED) != null) {
				C2DMessaging.setRegistrationId(this, "");
				onUnregistered(this);
			} else if (id != null) {
				C2DMessaging.setRegistrationId(this, id);
				try {
					onRegistered(this, id);
				} catch (IOException e) {
					Log.e("C2DM", "Registration error: " + e.getMessage());
				}
			}
		} else if (C2DM_INTENT.equals(intent.getAction())) {
			onMessage(this, intent);
		}
	}
}
