// Stand-in for the sharing SDK's UiLifecycleHelper: keeps the share dialog call in progress across
// the activity's life and answers its FacebookDialog.Callback when the activity result comes back.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.widget.FacebookDialog;

public class UiLifecycleHelper {
	private static final String KEY_CALL_ID = "com.facebook.UiLifecycleHelper.pendingCallId";
	private static final String KEY_REQUEST_CODE = "com.facebook.UiLifecycleHelper.pendingRequestCode";

	private FacebookDialog.PendingCall pendingCall;

	// No session is ever opened here, so the status callback has nothing to report.
	public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
	}

	public void onCreate(Bundle savedInstanceState) {
		if (savedInstanceState != null && savedInstanceState.getString(KEY_CALL_ID) != null) {
			pendingCall = new FacebookDialog.PendingCall(savedInstanceState.getString(KEY_CALL_ID), savedInstanceState.getInt(KEY_REQUEST_CODE));
		}
	}

	/**
	 * Empty here, as are onPause, onStop and onDestroy; the SDK's helper uses these to track the
	 * active session and its status callback.
	 */
	public void onResume() {
	}

	public void onPause() {
	}

	public void onStop() {
	}

	public void onDestroy() {
	}

	public void onSaveInstanceState(Bundle outState) {
		if (pendingCall != null) {
			outState.putString(KEY_CALL_ID, pendingCall.getCallId());
			outState.putInt(KEY_REQUEST_CODE, pendingCall.getRequestCode());
		}
	}

	public void trackPendingDialogCall(FacebookDialog.PendingCall call) {
		pendingCall = call;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data, FacebookDialog.Callback cb) {
		FacebookDialog.PendingCall call = pendingCall;
		if (call == null || requestCode != call.getRequestCode()) {
			return;
		}
		String callId = data == null ? null : data.getStringExtra(FacebookDialog.EXTRA_CALL_ID);
		if (callId != null && !callId.equals(call.getCallId())) {
			return;
		}
		pendingCall = null;
		if (cb == null) {
			return;
		}
		Bundle extras = data == null || data.getExtras() == null ? new Bundle() : data.getExtras();
		String error = extras.getString(FacebookDialog.EXTRA_ERROR);
		if (resultCode == Activity.RESULT_OK && error == null) {
			cb.onComplete(call, extras);
		} else if (resultCode == Activity.RESULT_CANCELED) {
			cb.onError(call, new FacebookOperationCanceledException(error), extras);
		} else {
			cb.onError(call, new FacebookException(error), extras);
		}
	}
}
