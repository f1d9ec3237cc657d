// Stand-in for the sharing SDK's FacebookDialog: the native share dialog, which needs the Facebook
// app. It can be presented only when an activity answers the platform intent; present() starts
// it for a result, which UiLifecycleHelper.onActivityResult hands to the Callback.
package com.facebook.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.FacebookException;

import java.util.UUID;

public class FacebookDialog {
	public static final String EXTRA_CALL_ID = "com.facebook.platform.protocol.CALL_ID";
	public static final String EXTRA_ERROR = "com.facebook.platform.status.ERROR_DESCRIPTION";
	private static final String ACTION_PLATFORM = "com.facebook.platform.PLATFORM_ACTIVITY";
	private static final String FACEBOOK_PACKAGE = "com.facebook.katana";
	private static final int REQUEST_CODE = 0xface;

	private final Activity activity;
	private final Intent intent;
	private final PendingCall call;

	private FacebookDialog(Activity activity, Intent intent, PendingCall call) {
		this.activity = activity;
		this.intent = intent;
		this.call = call;
	}

	public enum ShareDialogFeature {
		SHARE_DIALOG
	}

	public interface Callback {
		void onComplete(PendingCall pendingCall, Bundle data);

		void onError(PendingCall pendingCall, Exception error, Bundle data);
	}

	public static class PendingCall {
		private final String callId;
		private final int requestCode;

		public PendingCall(String callId, int requestCode) {
			this.callId = callId;
			this.requestCode = requestCode;
		}

		public String getCallId() {
			return callId;
		}

		public int getRequestCode() {
			return requestCode;
		}
	}

	private static Intent platformIntent(Context context) {
		Intent i = new Intent(ACTION_PLATFORM).setPackage(FACEBOOK_PACKAGE).addCategory(Intent.CATEGORY_DEFAULT);
		return context.getPackageManager().resolveActivity(i, 0) == null ? null : i;
	}

	/**
	 * The features argument is ignored here, so only the app being installed is checked; the SDK
	 * also checks that the installed app's protocol version supports each requested feature.
	 */
	public static boolean canPresentShareDialog(Context context, ShareDialogFeature... features) {
		return platformIntent(context) != null;
	}

	public PendingCall present() {
		activity.startActivityForResult(intent, call.getRequestCode());
		return call;
	}

	public static class ShareDialogBuilder {
		private final Activity activity;
		private final Bundle params = new Bundle();

		public ShareDialogBuilder(Activity activity) {
			this.activity = activity;
		}

		public ShareDialogBuilder setName(String name) {
			params.putString("name", name);
			return this;
		}

		public ShareDialogBuilder setLink(String link) {
			params.putString("link", link);
			return this;
		}

		public ShareDialogBuilder setPicture(String picture) {
			params.putString("picture", picture);
			return this;
		}

		public ShareDialogBuilder setDescription(String description) {
			params.putString("description", description);
			return this;
		}

		public FacebookDialog build() {
			Intent intent = platformIntent(activity);
			if (intent == null) {
				throw new FacebookException("Unable to create Intent; this likely means the Facebook app is not installed.");
			}
			PendingCall call = new PendingCall(UUID.randomUUID().toString(), REQUEST_CODE);
			intent.putExtras(params).putExtra(EXTRA_CALL_ID, call.getCallId());
			return new FacebookDialog(activity, intent, call);
		}
	}
}
