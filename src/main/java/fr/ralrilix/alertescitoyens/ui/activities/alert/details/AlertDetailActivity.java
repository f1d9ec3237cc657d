/*
 * Shows one alert's details and routes the actions of its buttons. Alert fields come from a cursor
 * over the local store. That cursor is read at once in onCreate, or after the alert service
 * answers through onResponseReceived. initViewComponents fills the views, and
 * configureFooterRightButton sets the flags that onCallAuthoritiesClick reads, so both must run on
 * the same cursor before the footer button is tapped. For automatic alerts the footer fetches a
 * JSON bulletin with AQuery, and the matching callback stores or reads that data and opens its
 * viewer. Sharing, the zone map and the not-concerned request branch off through dialogs and
 * services.
 */
package fr.ralrilix.alertescitoyens.ui.activities.alert.details;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ralrilix.framework.adapter.PzCoverflowImageAdapter;
import com.ralrilix.framework.data.PzWebService;
import com.ralrilix.framework.network.PzNetwork;
import com.ralrilix.framework.utils.PzLog;
import com.ralrilix.framework.utils.PzMail;
import com.ralrilix.framework.view.PzCoverFlow;
import com.ralrilix.framework.view.PzDialog;

import fr.ralrilix.alertescitoyens.R;
import fr.ralrilix.alertescitoyens.data.Alert;
import fr.ralrilix.alertescitoyens.data.AlertsService;
import fr.ralrilix.alertescitoyens.data.BuldairData;
import fr.ralrilix.alertescitoyens.data.DataManager;
import fr.ralrilix.alertescitoyens.data.DataService;
import fr.ralrilix.alertescitoyens.data.QueryManager;
import fr.ralrilix.alertescitoyens.data.VigiCrueData;
import fr.ralrilix.alertescitoyens.ui.activities.BaseActivity;
import fr.ralrilix.alertescitoyens.ui.activities.alert.AlertContactActivity;
import fr.ralrilix.alertescitoyens.ui.activities.alert.AlertMapZoneActivity;
import fr.ralrilix.alertescitoyens.ui.activities.vigilance.bisonfute.VigilanceBisonFuteDetailActivity;
import fr.ralrilix.alertescitoyens.ui.activities.vigilance.buldair.VigilanceBulletinBuldairActivity;
import fr.ralrilix.alertescitoyens.ui.activities.vigilance.vigicrue.VigilanceCrueMapBulletinActivity;
import fr.ralrilix.alertescitoyens.ui.activities.vigilance.vigimeteo.VigilanceVigimeteoReportActivity;
import fr.ralrilix.alertescitoyens.utils.UtilFacebook;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for one alert. The alert is read from the local store by id, or, when opened from a push,
 * only after AlertsService has fetched it and onResponseReceived gets its reply.
 */
public class AlertDetailActivity extends BaseActivity {

	/**
	 * Constants for extras
	 */
	public static final String EXTRA_ALERT_ID = "alert_id";
	/**
	 * When true, the alert is fetched from the server by id before it is shown, instead of being
	 * read straight from the store.
	 */
	public static final String EXTRA_FROM_PUSH = "extra_from_push";

	/**
	 * Runs the bulletin and mail-content requests. With the form of ajax that takes a method name,
	 * AQuery calls that public method of this activity by reflection, so the strings passed must
	 * match the callback names exactly.
	 */
	private AQuery aq;

	private Button zoneButton;
	private Button rightFooterButton;

	private AlertInformationView alertInformationView;
	private AlertDescriptionView alertDescriptionView;

	/**
	 * Taken from the alert's name column and reused as the header subtitle, the zone-map title and
	 * the tweet text.
	 */
	private String title;
	private String zoneImage;
	private PzCoverflowImageAdapter imageAdapter;
	private PzCoverFlow coverFlow;
	/**
	 * Absolute image URLs for the cover flow, rebuilt from scratch on each call to
	 * initViewComponents.
	 */
	List<String> images;

	/**
	 * The same cursor that filled the views, kept so the Facebook share can receive it.
	 */
	private Cursor cursor;

	/**
	 * Stays -1 when the id extra is absent. The extra is a long narrowed to int.
	 */
	private int mId;
	/**
	 * These four fields are set only by configureFooterRightButton. Until then both flags are
	 * false, so a tap on the footer does nothing.
	 */
	private boolean isTestimonyEnabled;
	private boolean isAutomatic;
	private String service;
	private String serviceID;

	private boolean comeFromPush = false;

	/**
	 * Id given to showDialog and handled in onCreateDialog.
	 */
	private static final int DATA_SERVICE_ERROR_DIALOG = 0;
	
	/**
	 * Path fragments placed between DOMAIN_WS + "android/" and serviceID + ".json?noenc".
	 */
	private static final String vigicrueURL = "service/vigilance-crues/zone/";
	private static final String buldairURL = "service/air-quality/";
	private static final String vigimetoURL = "service/weather/";
	/**
	 * Shown by each bulletin loader and dismissed in its callback, apart from mProgressDialog,
	 * which covers the service requests.
	 */
	private ProgressDialog progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		PzLog.e("onCreate");
		setContentView(R.layout.activity_alert_detail);

		aq = new AQuery(this);

		// The push flag is checked before the id, so with the flag set even a missing id (-1) is
		// sent to the service.
		comeFromPush = getIntent().getBooleanExtra(EXTRA_FROM_PUSH, false);
		mId = (int) getIntent().getLongExtra(EXTRA_ALERT_ID, -1);

		// A pushed alert is loaded only in onResponseReceived, once the service answers.
		if (comeFromPush) {
			// Invoke Service (fetch the alert by id)
			mProgressDialog = ProgressDialog.show(this, null,
					getText(R.string.global_updating_data));
			// The service picks its work from iType, and onResponseReceived reads iType on the
			// reply to tell this fetch apart from a blacklist request.
			Intent msgIntent = new Intent(this, AlertsService.class);
			msgIntent.putExtra("iType", AlertsService.TYPE_DOWNLOAD_SINGLE_ALERT);
			msgIntent.putExtra("alertID", mId);
			this.startService(msgIntent);
		} else if (mId != -1) {
			// The alert is already in the store on this path, so it is read here and not fetched.
			cursor = QueryManager.getInstance().getAlertInfo(mId);

			startManagingCursor(cursor);

			initViewComponents(cursor);
			configureFooterRightButton(cursor);
		}
	
	}

	/**
	 * Binds the views, then fills them from the cursor's first row: header, zone button, images,
	 * description and information blocks. If the cursor is null or empty, nothing is filled and
	 * the cover flow gets no adapter. It runs again after a push fetch, which rebuilds the image
	 * list.
	 */
	public void initViewComponents(Cursor cursor) {
		alertDescriptionView = (AlertDescriptionView) findViewById(R.id.alert_description_view);
		alertInformationView = (AlertInformationView) findViewById(R.id.alert_information_view);

		zoneButton = (Button) findViewById(R.id.zoneBT);
		rightFooterButton = (Button) findViewById(R.id.rightFooterBT);
		
		coverFlow = (PzCoverFlow)findViewById(R.id.coverFlow);
		images = new ArrayList<String>();
		
		if (cursor != null && cursor.moveToFirst()) {
			title = cursor.getString(Alert.NUM_NAME);
			setHeaderSubtitle(title);

			String zone = cursor.getString(Alert.NUM_ZONE);

			// Si la zone n'existe pas, ne pas affichier le bouton "Zone"
			if (zone == null || zone.length() == 0) {
				zoneButton.setVisibility(View.GONE);
			}
			zoneImage = cursor.getString(Alert.NUM_ZONE_IMAGE);
			String imagesString = cursor.getString(Alert.NUM_IMAGES);
			
			// Images are stored as one string split on ';'. An entry that already starts with the
			// site root is kept as it is, and any other entry is taken as a path and prefixed, so
			// "/a.jpg;/b.jpg" gives two absolute URLs.
			if (imagesString != null && imagesString.length() > 0){
				String[] imagesArray = imagesString.split(";");
				for (int i = 0; i < imagesArray.length; i++) {
					if (imagesArray[i].startsWith("https://www.civic-notices.example")){
						images.add(imagesArray[i]);
					} else {
						images.add("https://www.civic-notices.example".concat(imagesArray[i]));
					}
				}
			} else {
				// With no images the cover flow is hidden, but the adapter below is still set with
				// the empty list.
				coverFlow.setVisibility(View.GONE);
			}
			
			
			alertDescriptionView.configure(cursor);
			alertInformationView.configure(cursor);
			
			imageAdapter = new PzCoverflowImageAdapter(this,images, 0);
	        coverFlow.setAdapter(imageAdapter);
	        // Negative spacing makes neighbouring images overlap, and the animation lasts 1000 ms.
	        coverFlow.setSpacing(-55);
	        coverFlow.setAnimationDuration(1000);
		}
	}

	/**
	 * Reads the footer flags by column name from the cursor's current row, so the cursor must
	 * already be on a row, as initViewComponents leaves it. An automatic alert turns the button
	 * into a link to its publisher's service. A manual alert without testimony gets a disabled
	 * button, and in every other case the button keeps its inflated look.
	 */
	private void configureFooterRightButton(Cursor c) {
		// Integer columns are flags: any non-zero value counts as true.
		isTestimonyEnabled = c.getInt(c
				.getColumnIndex("is_testimony_enabled")) != 0;
		isAutomatic = c.getInt(c.getColumnIndex("is_automatic")) != 0;
		service = c
				.getString(c.getColumnIndex("service"));
		serviceID = c.getString(c
				.getColumnIndex("service_id"));

		// send testimony or call authority
		if (isAutomatic) {
			rightFooterButton.setBackgroundResource(R.drawable.btn_detail_alert_vigicrue);
			rightFooterButton.setText("Consulter " + c.getString(c.getColumnIndex("publisher_name")));

		} else if (!isTestimonyEnabled) {
			// disable call authorities button
			rightFooterButton.setEnabled(false);
		}
	}
	
	/**
	 * Loading VigiMeteo data in background
	 */
	private void bgVigiMeteoData() {
		progressDialog = ProgressDialog.show(this, null, getString(R.string.global_updating_data));
		// For example, a serviceID of 75 gives DOMAIN_WS +
		// "android/service/weather/75.json?noenc".
		String url = PzWebService.DOMAIN_WS + "android/" + vigimetoURL + serviceID
				+ ".json?noenc";

		// AQuery calls vigiMeteoAjaxCallBack by name when the reply arrives.
		aq.ajax(url, JSONObject.class, this, "vigiMeteoAjaxCallBack");
	}

	/**
	 * Loading VigilanceCrue data in background
	 */
	private void bgVigiCrueData() {
		progressDialog = ProgressDialog.show(this, null, getString(R.string.global_updating_data));
		String url = PzWebService.DOMAIN_WS + "android/" + vigicrueURL + serviceID
				+ ".json?noenc";

		// The reply goes to vigiCrueAjaxCallBack by name.
		aq.ajax(url, JSONObject.class, this, "vigiCrueAjaxCallBack");
	}

	/**
	 * Loading BulDair data in background
	 */
	private void bgBulDairData() {
		progressDialog = ProgressDialog.show(this, null, getString(R.string.global_updating_data));
		String url = PzWebService.DOMAIN_WS + "android/" + buldairURL + serviceID
				+ ".json?noenc";

		// The reply goes to buldairAjaxCallBack by name.
		aq.ajax(url, JSONObject.class, this, "buldairAjaxCallBack");
	}
	
	
	
	/**
	 * Ajax callback for vigiMeteo
	 * 
	 * @param url
	 * @param json
	 * @param status
	 */
	public void vigiMeteoAjaxCallBack(String url, JSONObject json,
			AjaxStatus status) {
		// The dialog is dismissed before anything else, so every exit below, errors included,
		// clears it.
		if (progressDialog != null)
			progressDialog.dismiss();
		// A failed request gives no JSON.
		if (json == null) {
			PzDialog.showInformationDialog(this, R.string.dialog_error_data_communication, 0);
			return;
		}
		try {
			JSONObject alert = json.getJSONObject("weather");
			JSONArray departementsJsonArray = alert.getJSONArray("departements");
			// Only the first departement's bulletin is opened. A missing key or an empty array
			// throws JSONException, which leads to the not-available dialog.
			JSONObject departement = departementsJsonArray.getJSONObject(0);
			
			// optString gives "" when the key is absent, so the report screen then gets an empty
			// URL and no error is raised.
			String webViewURL = departement.optString("bulletin_url");
			
			Intent i = new Intent(this, VigilanceVigimeteoReportActivity.class);
			i.putExtra("extra_report_url", webViewURL);
			startActivity(i);
		} 
			
		catch (JSONException e) {
			PzLog.e("Error while reading the weather bulletin: " + e.getMessage());
			PzDialog.showInformationDialog(this, R.string.vigilance_bulletin_not_available, 0);
		}
	}

	/**
	 * Ajax callback for vigiCrue
	 * 
	 * @param url
	 * @param json
	 * @param status
	 */
	public void vigiCrueAjaxCallBack(String url, JSONObject json,
			AjaxStatus status) {
		// A failed request gives no JSON, and then the data held is kept.
		if (json == null) {
			if (progressDialog != null)
				progressDialog.dismiss();
			PzDialog.showInformationDialog(this, R.string.dialog_error_data_communication, 0);
			return;
		}
		// Store in the DataManager
		DataManager.getInstance().setVigiCrue(VigiCrueData.fromJSON(json));
		
		if (progressDialog != null)
			progressDialog.dismiss();
		
		// The intent carries only the zone id; the parsed bulletin was put in DataManager just
		// above.
		Intent i = new Intent(this, VigilanceCrueMapBulletinActivity.class);
		i.putExtra("ZONE_ID", serviceID);
		startActivity(i); // display the map

	}

	/**
	 * Ajax callback for BulDair
	 * 
	 * @param url
	 * @param json
	 * @param status
	 */
	public void buldairAjaxCallBack(String url, JSONObject json,
			AjaxStatus status) {
		// build the list of BulDair
		HashMap<Integer, BuldairData> buldairs = new HashMap<Integer, BuldairData>();
		
		
		// The opt calls return null for a missing key or a value of the wrong type. So a null
		// reply, a reply without air_quality and one without a data array all reach the check
		// below.
		JSONObject airQuality = json == null ? null : json.optJSONObject("air_quality");
		JSONArray buldairsJSONArray = airQuality == null ? null : airQuality.optJSONArray("data");
		// A failed request gives no JSON, and a reply with no city has no bulletin to open.
		if (buldairsJSONArray == null || buldairsJSONArray.length() == 0) {
			if (progressDialog != null)
				progressDialog.dismiss();
			PzDialog.showInformationDialog(this, json == null ? R.string.dialog_error_data_communication
					: R.string.vigilance_bulletin_not_available, 0);
			return;
		}
		String date = airQuality.optString("date");
		// Only the first city is used. Its id keys the map and is passed to the bulletin screen,
		// so data [{"id":12,...}] stores one entry under 12 and opens bulletin 12. An entry
		// without id gives 0.
		int buldairID = ((JSONObject)buldairsJSONArray.opt(0)).optInt("id");
		if (buldairsJSONArray.length() > 0) {
			buldairs.put(buldairID, new BuldairData((JSONObject)buldairsJSONArray.opt(0)));
		}
				
		// Store in the DataManager
		DataManager.getInstance().setBuldair(buldairs);
		// The date is stored as given, or as "" when absent.
		DataManager.getInstance().setBuldairUpdateDate(date);

		if (progressDialog != null)
			progressDialog.dismiss();
		Intent i = new Intent(this, VigilanceBulletinBuldairActivity.class);
		i.putExtra("BULDAIR_ID", buldairID);
		startActivity(i);
	}
	
	public void onShareClick(View view) {
		// The position of each item in this list selects a case in onClick below, so reordering
		// the items means reordering the cases.
		final CharSequence[] items = {"Facebook", "Twitter", "Email"};

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Partager");
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				switch(item){
				case 0:
					// Receives the same cursor the views were filled from.
					UtilFacebook.getInstance().showShareDialog(AlertDetailActivity.this, UtilFacebook.ShareTypes.ALERT, uiHelper, cursor);
					break;
				case 1:
					// share_twitter is a format string whose placeholder is filled with the alert
					// title.
					shareTwitter(String.format(getString(R.string.share_twitter), title));
					break;
				case 2:
					String url = "https://www.civic-notices.example/ws/fr/" + 
							"android/email/sharer/content.json?noenc=1&id=" + mId;
					// The server builds the subject and body for alert mId, and mailAjaxCallBack
					// sends them on.
					aq.ajax(url, JSONObject.class, mailAjaxCallBack);
					break;
				}
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/*
	 * Send testimony or call authorities
	 */
	public void onCallAuthoritiesClick(View view) {

		// Testimony is checked before the automatic flag, so an alert with both opens the contact
		// screen. An automatic alert needs a network and picks a loader by service name, and any
		// other name opens the BisonFute detail screen with serviceID. With neither flag, the tap
		// does nothing.
		if (isTestimonyEnabled) {
			Intent i = new Intent(this, AlertContactActivity.class);
			i.putExtra("_id", mId);
			startActivity(i);

		} else if (isAutomatic) {

			if (PzNetwork.isOnline(this)) {

				if(service.equals("vigimeteo"))
					bgVigiMeteoData();
				else if(service.equals("vigicrues"))
					bgVigiCrueData();
				else if (service.equals("buldair"))
					bgBulDairData(); 
				else {
					Intent bisonFuteIntent = new Intent(this,
							VigilanceBisonFuteDetailActivity.class);
					bisonFuteIntent.putExtra("id", serviceID);
					startActivity(bisonFuteIntent);
				}
			}

			else {
				PzDialog.showInformationDialog(this,
						R.string.dialog_no_internet_connection,
						0);
			}

		}
	}

	/**
	 * Open the zone map
	 * 
	 * @param view
	 */
	public void onZoneClick(View view) {
		// The zone button is hidden when the alert has no zone, so this runs only for alerts that
		// have one.
		Intent i = new Intent(this, AlertMapZoneActivity.class);
		i.putExtra("extra_alert_title", title);
		i.putExtra("extra_alert_zone_image", zoneImage);
		startActivity(i);
	}

	@Override
	public void onResponseReceived(Context context, Intent intent) {
		int typeRequest = intent.getIntExtra("iType", -1);
		// A reply without oRes defaults to 2, which is treated as an error below.
		int statusCode = intent.getIntExtra("oRes", 2);
		// Dismissed on every reply, since both the push fetch and the blacklist request show this
		// dialog.
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}

		// status 2 is the error result of the service
		if (statusCode == 2) {
				// The dialog's OK button finishes the activity, so a failed fetch leaves the
				// screen.
				showDialog(DATA_SERVICE_ERROR_DIALOG);
		} else {
			// blacklist request, or alert fetched by id
			if(typeRequest == DataService.TYPE_ALERT_NOT_CONCERNED)
				finish();
			// Same loading steps as the non-push path of onCreate, now that the service has
			// reported success.
			if(typeRequest == AlertsService.TYPE_DOWNLOAD_SINGLE_ALERT){
				// Récupérer les données de l'alertes
				cursor = QueryManager.getInstance().getAlertInfo(mId);

				startManagingCursor(cursor);

				initViewComponents(cursor);
				configureFooterRightButton(cursor);
			}
		}
	}

	public void onIsNotConcernedClick(View v) {
		// Only "Yes" reaches onBlacklistConfirm. "No", back or a tap outside just closes the
		// dialog.
		AlertDialog.Builder tmpBuilder = new AlertDialog.Builder(this);
		tmpBuilder.setTitle(getString(R.string.info_title));
		tmpBuilder.setMessage(R.string.alert_is_not_concerned_alert_message);
		tmpBuilder.setCancelable(true);
		tmpBuilder.setNegativeButton(getString(R.string.global_no),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		tmpBuilder.setPositiveButton(getString(R.string.global_yes),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						onBlacklistConfirm();
						dialog.cancel();
					}
				});
		AlertDialog alert = tmpBuilder.create();
		alert.show();
	}

	/**
	 * Save the data in json format, then make a call to server to update data
	 */
	public void onBlacklistConfirm() {
		
		int deviceID = QueryManager.getInstance().getUserId();

		// When the user id is -1, nothing is sent and no message is shown.
		if (deviceID != -1) {
			try {
				JSONObject data = new JSONObject();
				data.put("alert_id", mId);
				data.put("device_id", deviceID);

				Intent msgIntent = new Intent(this, DataService.class);
				msgIntent.putExtra("iType", DataService.TYPE_ALERT_NOT_CONCERNED);
				// The JSON payload and the alert id travel as separate extras, and the reply comes
				// back to onResponseReceived tagged TYPE_ALERT_NOT_CONCERNED.
				msgIntent.putExtra("data", data.toString());
				msgIntent.putExtra("id", mId);
				this.startService(msgIntent);

				// Shown after the service starts and dismissed in onResponseReceived.
				mProgressDialog = ProgressDialog.show(
						this,
						getString(R.string.dialog_profile_creation_title),
						getString(R.string.dialog_alert_user_not_concerned_message));
			} catch (JSONException e) {
				PzLog.e("Error while creating 'user not concerned' data: "
						+ e.getMessage());
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Only DATA_SERVICE_ERROR_DIALOG is built, and any other id returns null. Dialogs shown
		// through showDialog are created once per id and reused by the activity.
		AlertDialog dialog = null;

		switch (id) {
		case DATA_SERVICE_ERROR_DIALOG:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.dialog_error_data_communication)
					.setPositiveButton(R.string.global_ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.dismiss();
									AlertDetailActivity.this.finish();
								}
							});
			dialog = builder.create();
			break;

		default:
			dialog = null;
			break;
		}

		return dialog;
	}

	

	/**
	 * Functionality to share alert to another android app
	 * 
	 */
	public void shareTwitter(String message) {
		// Tries the Twitter app's post screen by explicit class name. If starting it throws, for
		// example when the app is not installed, the catch opens the mobile site with ACTION_VIEW
		// instead.
		try {
			Intent sharingIntent = new Intent("android.intent.action.SEND");
			sharingIntent.setClassName("com.twitter.android",
					"com.twitter.android.PostActivity");
			sharingIntent.putExtra(Intent.EXTRA_TEXT, message);
			this.startActivity(sharingIntent);
		} catch (Exception e) {
			PzLog.e("Error Comes here");
			Intent i = new Intent();
			i.putExtra(Intent.EXTRA_TEXT, message);
			i.setAction(Intent.ACTION_VIEW);
			i.setData(Uri.parse("https://mobile.twitter.com/"));
			startActivity(i);
		}
	}
	
	/**
	 * A callback object held in a field, so AQuery invokes it directly and not by method name. A
	 * missing subject or body becomes "", and a null reply shows a toast with the AjaxStatus code.
	 */
	private AjaxCallback<JSONObject> mailAjaxCallBack = new AjaxCallback<JSONObject>() {
		@Override
        public void callback(String url, JSONObject json, AjaxStatus status) {
			if (json != null) {
				String subject = json.optString("subject");
				String body = json.optString("body");
				
				PzMail.sendHTMLMail(AlertDetailActivity.this, null, subject, body, R.string.alert_mail_chooser);
			} else {
				Toast.makeText(aq.getContext(), "Error:" + status.getCode(), Toast.LENGTH_LONG).show();
			}
		}
	};


}
