/*
 * Receives C2DM push events and turns them into application-server calls and a single status-bar
 * notification. On registration, a background task builds both the registration and unregistration
 * URLs from the device identifier and token, calls the server synchronously, and marks the id as
 * sent when the reply status is OK. On unregistration, a second task calls the unregistration URL
 * last written into PzWebService and clears that mark. Incoming messages cancel the previous
 * notification, read title, badge and alert id from the intent extras, and post a new notification
 * that opens SplashActivity.
 */
package fr.ralrilix.alertescitoyens.c2dm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.google.android.c2dm.C2DMBaseReceiver;
import com.google.android.c2dm.C2DMessaging;
import com.ralrilix.framework.data.PzWebService;
import com.ralrilix.framework.network.PzJSON;
import com.ralrilix.framework.utils.PzAndroidSystem;
import com.ralrilix.framework.utils.PzLog;

import fr.ralrilix.alertescitoyens.AlertesCitoyensApplication;
import fr.ralrilix.alertescitoyens.R;
import fr.ralrilix.alertescitoyens.network.PzJSONResponsePush;
import fr.ralrilix.alertescitoyens.ui.activities.SplashActivity;

import java.io.IOException;

import org.json.JSONObject;

public class C2DMReceiver extends C2DMBaseReceiver {

	/**
	 * Set by the constructor, so getInstance returns the most recently built receiver, or null
	 * before any has been created.
	 */
	private static C2DMReceiver instance;

	/**
	 * Default Notification ID
	 */
	public static int NOTIFICATION_ID = 578097749;

	private static final String STATUS_OK = "OK";
	private static final String ALERT_NAME = "alert";
	private static final String ALERT_BADGE = "badge";
	/**
	 * Extras key holding the alert id, which sendNotification forwards to SplashActivity as
	 * push_alert_id.
	 */
	private static final String ALERT_ID = "pz-params.id";
	private static int icon = R.drawable.ic_launcher;
	public static String PUSH_REGISTRATION_URL;

	public static C2DMReceiver getInstance() {
		return instance;
	}

	/**
	 * Constructor
	 */
	public C2DMReceiver() {
		// The base receiver is given the application's PUSH_SENDER_ID constant as its sender.
		super(AlertesCitoyensApplication.PUSH_SENDER_ID);
		instance = this;
	}

	public void clearNotifications() {
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(NOTIFICATION_ID);

	}

	@Override
	public void onRegistered(Context context, String registrationID)
			throws IOException {
		// The registration id goes to an AsyncTask because sending it involves a blocking network
		// call.
		SendRegistrationKeyToServerTask task = new SendRegistrationKeyToServerTask();
		task.execute(registrationID);

	}

	@Override
	public void onUnregistered(Context context) {
		// Unregister the device from the server
		UnregisterFromApplicationServerTask task = new UnregisterFromApplicationServerTask();
		task.execute();

	}

	/**
	 * Task to register the device to the application server
	 */
	private class SendRegistrationKeyToServerTask extends
			AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... registrationID) {
			PzLog.e("RegistrationID: " + registrationID);
			// This call also stores both URLs in PzWebService, so the unregistration task later
			// uses the same device identifier and token.
			String url = setPushRegistrationUrl(C2DMReceiver.this,
					registrationID[0]);
			PzLog.e(url);
			AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
			cb.url(url).type(JSONObject.class);
			// sync blocks this background thread until the response arrives, which is why the
			// result can be read right after.
			new AQuery(getApplicationContext()).sync(cb);
			JSONObject res = cb.getResult();
			cb.getStatus();
			PzLog.d("Application server registration response: " + res);
			PzJSONResponsePush response = new PzJSONResponsePush();
			response.populateFromJSONRespone(res);
			// Only a parsed status equal to STATUS_OK flags the registration id as sent through
			// C2DMessaging; any other status is just logged.
			if (response.getStatus() == PzJSONResponsePush.STATUS_OK) {
				C2DMessaging.setRegistrationIdSentStatus(C2DMReceiver.this);
				PzLog.d("CD2M - Register to application server -> OK");
			} else {
				PzLog.e("CD2M - Register to application server -> Status KO");
			}

			// Returns the raw JSON text, or null when no JSON came back; onPostExecute does
			// nothing with it.
			return res == null ? null : res.toString();
		}

		@Override
		protected void onPostExecute(String jsonFile) {
		}
	}

	/**
	 * Task to unregister the device to the application server
	 * 
	 */
	private class UnregisterFromApplicationServerTask extends
			AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... arg) {

			String res = PzJSON.getDistantJSON(
					PzWebService.UNREGISTRATION_URL,
					C2DMReceiver.this);
			try {
				// The reply is expected to be an object whose "json" member holds a "status"
				// string. A null reply, invalid JSON or missing key all end in the catch and are
				// only logged.
				JSONObject file = new JSONObject(res);
				PzLog.d("Application server registration response: "
						+ file.toString(3));
				String status = file.getJSONObject("json").getString(
						"status");
				if (status.equals(STATUS_OK)) {
					C2DMessaging
							.removeRegistrationIdSentStatus(C2DMReceiver.this);
					PzLog.d("CD2M - Unregister from application server -> OK");
				} else {
					PzLog.e("CD2M - Unregister from application server -> Status error: "
							+ status);
				}
			} catch (Exception e) {
				PzLog.e("CD2M - Unregister from application server -> Error: "
						+ e.getMessage());
			}
			return res;
		}

		@Override
		protected void onPostExecute(String jsonFile) {
		}
	}

	@Override
	protected void onMessage(Context context, Intent intent) {

		/**
		 * Clear notifications
		 */
		clearNotifications();

		// Logs every extra, reading each value with getString.
		Bundle extras = intent.getExtras();
		for (String key : extras.keySet()) {
			PzLog.e(key + ":" + extras.getString(key));
		}

		if (extras != null) {
			String title = extras.getString(ALERT_NAME);
			String badge = extras.getString(ALERT_BADGE);
			String id = extras.getString(ALERT_ID);

			PzLog.d("C2DM - Message: " + title + "/Badge: " + badge
					+ "/alertID:" + id);

			// -1 stands for "no badge". It stays -1 when the badge extra is missing or not an
			// integer: "3" gives 3, but null or "abc" keeps -1, and then setNumber is skipped.
			int badgeNbr = -1;

			try {
				badgeNbr = Integer.parseInt(badge);
			} catch (NumberFormatException e) {
			}
			// The alert title serves as both ticker and expanded text; the notification title
			// comes from a string resource.
			sendNotification(title, title, badgeNbr, id);
		}
	}

	/**
	 * Create a notification to inform the user that server has sent a message.
	 * @param tickerMessage 
	 * @param expandedMessage 
	 * @param badge 
	 * @param alertID 
	 */
	@SuppressWarnings("deprecation")
	private void sendNotification(String tickerMessage, String expandedMessage,
			int badge, String alertID) {
		String expandedTitle = getString(R.string.notification_title);

		Intent resultIntent = new Intent(this, SplashActivity.class);

		// SplashActivity receives a flag to reset the notification counter, plus the alert id.
		// NEW_TASK is set because the intent is started from outside an activity.
		resultIntent.putExtra("reset_notification_counter", 1);
		resultIntent.putExtra("push_alert_id", alertID);
		resultIntent
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Request code 0 with FLAG_CANCEL_CURRENT cancels any earlier pending intent for the same
		// target, so a tap always carries the latest alert id.
		PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0,
				resultIntent,
				PendingIntent.FLAG_CANCEL_CURRENT);

		sendNotificationWithOpeningOnClick(getApplicationContext(),
				expandedTitle, expandedMessage, badge, resultPendingIntent);
	}

	/**
	 * Static and given its own Context, so it can be called without a receiver instance. It posts
	 * under NOTIFICATION_ID, replacing any earlier notification.
	 */
	public static void sendNotificationWithOpeningOnClick(Context context,
			String title, String message, int badge,
			PendingIntent intentToFire) {
		long when = System.currentTimeMillis();
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		BitmapFactory.decodeResource(context.getResources(),
				icon);

		// Auto-cancel is off, so the notification stays after a tap until it is cancelled.
		// BigTextStyle shows the whole message when expanded.
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				context).setWhen(when).setContentText(message)
				.setContentTitle(title).setAutoCancel(false).setTicker(message)
				.setSmallIcon(R.drawable.ic_notif)
				.setColor(context.getResources().getColor(R.color.notifcation_background))
				.setDefaults(Notification.DEFAULT_SOUND)
				.setContentIntent(intentToFire)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(message));

		// The count is shown only for a real badge value; -1 leaves the notification without a
		// number.
		if (badge != -1) {
			mBuilder.setNumber(badge);
		}

		Notification notif = mBuilder.build();

		notificationManager.notify(NOTIFICATION_ID, notif);

	}

	@Override
	public void onError(Context context, String errorId) {
		PzLog.e("C2DM - Error occured: " + errorId);
	}

	/**
	 * Set URLs to send to the server on register/unregister request
	 * @param context
	 * @param registrationID 
	 * @return registration url
	 */
	public static String setPushRegistrationUrl(Context context,
			String registrationID) {

		// The device identifier from PzAndroidSystem and the push token appear in both URLs.
		String mAndroidUDID = PzAndroidSystem.getAndroidUdidGenerated(context);

		// Overwrites the shared PzWebService.REGISTRATION_URL and UNREGISTRATION_URL. The push
		// list is URI-encoded, so each pipe separator becomes %7C.
		PzWebService.REGISTRATION_URL = PzWebService.DOMAIN_WS
				+ "android/notify.json?noenc&udid=" + mAndroidUDID + "&token="
				+ registrationID + "&push="
				+ Uri.encode("vigimeteo|vigicrues|buldair|bison_fute");
		PzWebService.UNREGISTRATION_URL = PzWebService.DOMAIN_WS
				+ "android/unnotify.json?noenc&udid=" + mAndroidUDID
				+ "&token=" + registrationID;
		return PzWebService.REGISTRATION_URL;
	}

}
