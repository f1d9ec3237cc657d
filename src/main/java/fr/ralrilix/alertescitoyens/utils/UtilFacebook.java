/*
 * Shares either one alert or the application link on Facebook, and can log app activation for
 * Facebook app events. showShareDialog first checks the network and shows a blocking error dialog
 * when offline. When online, it uses the native share dialog if the device can present one.
 * Otherwise it falls back to the web feed dialog, which reports its outcome in toasts. Alert
 * content is read from the first row of the cursor the caller supplies. The builder overload and
 * the Bundle overload fill the same four fields, so changes to one must be mirrored in the other.
 */
package fr.ralrilix.alertescitoyens.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.Toast;

import com.facebook.AppEventsLogger;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.WebDialog;
import com.ralrilix.framework.data.PzWebService;
import com.ralrilix.framework.network.PzNetwork;
import com.ralrilix.framework.utils.PzDate;
import com.ralrilix.framework.utils.PzLog;
import com.ralrilix.framework.utils.PzString;

import fr.ralrilix.alertescitoyens.R;

public class UtilFacebook {

	/**
	 * Created eagerly and holds no other state, so one instance serves every activity.
	 */
	private static UtilFacebook instance = new UtilFacebook();

	public static UtilFacebook getInstance() {
		return instance;
	}

	private UtilFacebook() {
		super();
	}

	/**
	 * The dialog is not cancelable, so only the OK button dismisses it; the title comes from a
	 * resource and the message is the text passed in.
	 */
	private void showErrorDialog(Context ctx, String errorMessage) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle(fr.ralrilix.alertescitoyens.R.string.fb_dialog_title_error);
		builder.setMessage(errorMessage);
		builder.setCancelable(false);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * ALERT makes the share read the cursor; APPLICATION shares only the site link and ignores the
	 * cursor.
	 */
	public static enum ShareTypes {
		ALERT,
		APPLICATION;
	}

	/**
	 * Connectivity is checked before any Facebook call; when offline, nothing is shared and only
	 * the fb_connec_error message is shown.
	 */
	public void showShareDialog(Activity parent, ShareTypes shareType, UiLifecycleHelper uiHelper, Cursor data) {

		if (PzNetwork.isOnline(parent)) {
			shareWithFacebookDialog(parent, shareType, uiHelper, data);
		} else {
			showErrorDialog(parent, parent.getString(R.string.fb_connec_error));
		}
	}

	/**
	 * Moves the cursor to its first row and reads only that row; an empty cursor leaves the
	 * builder with no field set. An absolute http/https icon URL is used as is, while a relative
	 * one gets PzWebService.DOMAIN prepended, e.g. "/img/a.png" becomes DOMAIN + "/img/a.png". A
	 * null icon or the literal text "null" sets no picture.
	 */
	private void configureWithAlert(FacebookDialog.ShareDialogBuilder builder, Cursor data) {
		if (data.moveToFirst()) {
			String imageURL = data.getString(data.getColumnIndex(UtilsKeys.KEY_ALERT_ICON));
			String title = data.getString(data.getColumnIndex(UtilsKeys.KEY_GLOBAL_NAME));
			String description = data.getString(data.getColumnIndex(UtilsKeys.KEY_ALERT_DESCRIPTION));
			String endDate = data.getString(data.getColumnIndex(UtilsKeys.KEY_ALERT_END_TIME));
			if (imageURL != null && (!imageURL.equals("null"))) {
				if (imageURL.startsWith("http://") || imageURL.startsWith("https://")) {
					builder.setPicture(imageURL);
				} else {
					builder.setPicture(PzWebService.DOMAIN + imageURL);
				}
			}
			// When PzString.isEmptyOrNullOrStringNull reports the end date as missing, the
			// description is shared without the validity sentence.
			if (PzString.isEmptyOrNullOrStringNull(endDate)) {
				builder.setDescription(description);
			} else {
				// A null description becomes the text "null". The end date is re-formatted as
				// dd/MM/yyyy HH:mm.
				builder.setDescription(description + "\nCette alerte est valable jusqu'au " + PzDate.getFormattedDateFromString(endDate,"dd/MM/yyyy HH:mm"));
			}
			builder.setName(title);
			// The link is always the site root, not a page for the alert.
			builder.setLink(UtilsAlertesCitoyens.DOMAIN_URL + "/");
		}
	}

	/**
	 * Fills the feed dialog parameters "picture", "description", "name" and "link" with the same
	 * rules as the builder overload. An empty cursor yields an empty Bundle.
	 */
	private Bundle configureWithAlert(Cursor data) {
		Bundle b = new Bundle();
		if (data.moveToFirst()) {
			String imageURL = data.getString(data.getColumnIndex(UtilsKeys.KEY_ALERT_ICON));
			String title = data.getString(data.getColumnIndex(UtilsKeys.KEY_GLOBAL_NAME));
			String description = data.getString(data.getColumnIndex(UtilsKeys.KEY_ALERT_DESCRIPTION));
			String endDate = data.getString(data.getColumnIndex(UtilsKeys.KEY_ALERT_END_TIME));
			if (imageURL != null && (!imageURL.equals("null"))) {
				if (imageURL.startsWith("http://") || imageURL.startsWith("https://")) {
					b.putString("picture", imageURL);
				} else {
					b.putString("picture", PzWebService.DOMAIN + imageURL);
				}
			}
			if (PzString.isEmptyOrNullOrStringNull(endDate)) {
				b.putString("description", description);
			} else {
				b.putString("description", description + "\nCette alerte est valable jusqu'au " + PzDate.getFormattedDateFromString(endDate,"dd/MM/yyyy HH:mm"));
			}
			b.putString("name", title);
			b.putString("link", UtilsAlertesCitoyens.DOMAIN_URL + "/");
		}
		return b;
	}

	/**
	 * An application share carries only the site root link.
	 */
	private void configureWithApplication(FacebookDialog.ShareDialogBuilder builder) {
		builder.setLink(UtilsAlertesCitoyens.DOMAIN_URL + "/");
	}

	private Bundle configureWithApplication() {
		Bundle b = new Bundle();
		b.putString("link", UtilsAlertesCitoyens.DOMAIN_URL + "/");
		return b;
	}

	/**
	 * Activates Facebook app-event logging with the app id read from the facebook_app_id string
	 * resource.
	 */
	public void trackInstall(Context context) {
		AppEventsLogger.activateApp(context, context.getString(R.string.facebook_app_id));
	}

	private void shareWithFacebookDialog(final Activity context, ShareTypes shareType, UiLifecycleHelper uiHelper, Cursor data) {
		// If the Facebook app is installed and we can present the share dialog
		if (FacebookDialog.canPresentShareDialog(context.getApplicationContext(),
				FacebookDialog.ShareDialogFeature.SHARE_DIALOG)) {
			// The native dialog is tried first; the feed dialog is used only when
			// canPresentShareDialog returns false.
			FacebookDialog.ShareDialogBuilder builder = new FacebookDialog.ShareDialogBuilder(context);
			if (shareType == ShareTypes.ALERT) {
				configureWithAlert(builder, data);
			} else {
				configureWithApplication(builder);
			}
			FacebookDialog shareDialog = builder.build();
			// The pending call is handed to the caller's UiLifecycleHelper so that helper can
			// receive the dialog's result when the activity resumes.
			uiHelper.trackPendingDialogCall(shareDialog.present());
		} else {
			// Fallback: publish the post using the Feed Dialog
			publishFeedDialog(context, shareType, uiHelper, data);
		}
	}

	// Publishes the post through the web Feed Dialog
	private void publishFeedDialog(final Activity context, ShareTypes shareType, UiLifecycleHelper uiHelper, Cursor data) {
		// Any exception while building or showing the feed dialog is only logged, so the user gets
		// no message in that case.
		try {
			Bundle bundle = (shareType == ShareTypes.ALERT) ? configureWithAlert(data)
					: configureWithApplication();
			// Posts through the currently active Facebook Session with the Bundle built above.
			WebDialog feedDialog = (new WebDialog.FeedDialogBuilder(context,
					Session.getActiveSession(),
					bundle))
							.setOnCompleteListener(new WebDialog.OnCompleteListener() {

								@Override
								public void onComplete(Bundle values, FacebookException error) {
									// Outcomes map to toasts: no error with a post_id shows the
									// id; no error without a post_id, or a
									// FacebookOperationCanceledException, shows "Publish
									// cancelled"; any other error shows "Error posting story".
									if (error == null) {
										// When the story is posted, echo the success
										// and the post Id.
										final String postId = values.getString("post_id");
										if (postId != null) {
											Toast.makeText(context,
													"Posted story, id: " + postId,
													Toast.LENGTH_SHORT).show();
										} else {
											// User clicked the Cancel button
											Toast.makeText(context.getApplicationContext(),
													"Publish cancelled",
													Toast.LENGTH_SHORT).show();
										}
									} else if (error instanceof FacebookOperationCanceledException) {
										// User clicked the "x" button
										Toast.makeText(context.getApplicationContext(),
												"Publish cancelled",
												Toast.LENGTH_SHORT).show();
									} else {
										// Generic, ex: network error
										Toast.makeText(context.getApplicationContext(),
												"Error posting story",
												Toast.LENGTH_SHORT).show();
									}
								}

							})
							.build();

			feedDialog.show();
		} catch (Exception e) {
			PzLog.e("Error while falling back to Feed dialog during sharing with Facebook");
		}

	}
}
