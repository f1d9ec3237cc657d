/*
 * Background IntentService that refreshes stored alerts from the web service and broadcasts the
 * outcome. onHandleIntent reads a request type and an alert id from the intent, opens three
 * cursors from QueryManager (stored alerts, addresses in France, addresses outside France), runs
 * downloadAlerts or downloadSingleAlert, closes the cursors and broadcasts the result code with
 * the type. downloadAlerts fetches alerts per city for addresses in France and per country code
 * for the others, stores them through Alert.bulkInsert, then deletes stored alerts that no
 * download returned. Every request carries version, locale and device-id headers.
 */
package fr.ralrilix.alertescitoyens.data;

import android.app.IntentService;
import android.content.Intent;
import android.database.Cursor;

import com.ralrilix.framework.data.PzHTTPGetRequest;
import com.ralrilix.framework.data.PzWebServiceResponse;
import com.ralrilix.framework.network.PzNetwork;
import com.ralrilix.framework.utils.PzAndroidSystem;
import com.ralrilix.framework.utils.PzLog;

import fr.ralrilix.alertescitoyens.network.PzJSONResponseAlert;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.methods.HttpGet;
import org.json.JSONArray;

public class AlertsService extends IntentService {
	/**
	 * PARAM_IN_OUT_TYPE is read from the incoming intent and copied into the broadcast;
	 * PARAM_IN_OUT_ID is only read, PARAM_OUT_RES is only written.
	 */
	public static final String PARAM_IN_OUT_TYPE = "iType";
	public static final String PARAM_IN_OUT_ID = "alertID";
	public static final String PARAM_OUT_RES = "oRes";

	public static final String PARAM_CITY_IDS = "city_ids";
	public static final String PARAM_COUNTRY_IDS = "country_ids";

	/**
	 * Each template takes one argument at %1$s: the lower-cased country code, the city id, or the
	 * alert id.
	 */
	public static final String COUNTRY_ALERT_URL = "https://www.service.example/ws/fr/android/country/%1$s/alert.json?noenc=1";
	public static final String CITY_ALERT_URL = "https://www.service.example/ws/fr/android/city/%1$s/alert.json?noenc=1";
	public static final String SINGLE_ALERT_URL = "https://www.service.example/ws/fr/android/alert/%1$s.json?noenc=1";

	/**
	 * Sent under PARAM_OUT_RES; every failure path, including an unknown type, reports
	 * RESPONSE_CODE_ERROR.
	 */
	public static final int RESPONSE_CODE_OK = 1;
	public static final int RESPONSE_CODE_ERROR = 2;

	public static final int TYPE_DOWNLOAD_ALERTS = 100;
	public static final int TYPE_DOWNLOAD_SINGLE_ALERT = 200;

	public AlertsService() {
		super("AlertsService");
	}
	@Override
	protected void onHandleIntent(Intent intent) {
		// All three cursors are opened whatever the type, so the single-alert path also opens and
		// later closes them.
		Cursor alertCursor = QueryManager.getInstance().getAlerts();
		Cursor addressCursor = QueryManager.getInstance().getAllAddressInFrance();
		Cursor addressOutsideCursor = QueryManager.getInstance().getAllAddressOutsideFrance();

		// A missing extra reads as -1; a type of -1 or any other unknown value takes the default
		// branch, so the broadcast carries RESPONSE_CODE_ERROR.
		int type = intent.getIntExtra(PARAM_IN_OUT_TYPE, -1);
		int id = intent.getIntExtra(PARAM_IN_OUT_ID, -1);
		int result = RESPONSE_CODE_ERROR;

		switch (type) {

		case TYPE_DOWNLOAD_ALERTS:
			result = downloadAlerts(alertCursor, addressCursor, addressOutsideCursor);
			break;

		case TYPE_DOWNLOAD_SINGLE_ALERT:
			result = downloadSingleAlert(id);
			break;

		default:
			break;
		}
		
		// Both download methods catch their own exceptions, so these closes are reached after a
		// failed download as well.
		alertCursor.close();
		addressCursor.close();
		addressOutsideCursor.close();

		// Ajout des paramètres dans l'intent a retourner en broadcast
		Intent broadcastIntent = new Intent();
		// Receivers filter on this action; the echoed type tells them which kind of request has
		// finished.
		broadcastIntent.setAction("fr.ralrilix.alertescitoyens.intent.action.MESSAGE_PROCESSED");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(PARAM_OUT_RES, result);
		broadcastIntent.putExtra(PARAM_IN_OUT_TYPE, type);

		sendBroadcast(broadcastIntent);

	}

	private int downloadAlerts(Cursor alertCursor, Cursor addressCursor, Cursor addressOutsideCursor) {
		int resultCode = RESPONSE_CODE_OK;
		try {

			//The idea is to create list of ids.
			//Download alerts by addresses and remove the current alerts from list
			//Then delete all current alerts only present in the list
			List<String> idsList = new ArrayList<String>();
			// Example: stored alerts 1, 2 and 3; one city returns 1 and 2, so only 3 is left and
			// is deleted at the end. With no stored alerts the list is empty and nothing is
			// deleted.
			if (alertCursor != null && alertCursor.moveToFirst()) {
				do {
					idsList.add(alertCursor.getString(alertCursor.getColumnIndex("_id")));
				} while (alertCursor.moveToNext());
			}



			// When offline, nothing is downloaded and nothing is deleted, and the result is
			// RESPONSE_CODE_ERROR.
			if (PzNetwork.isOnline(getApplicationContext())) {
				//Download alert by city
				if (addressCursor != null && addressCursor.moveToFirst()) {
					do {
						
						String url = String.format(CITY_ALERT_URL, addressCursor.getString(Address.NUM_CITY_ID));
						PzLog.e("Downloading alerts for " + addressCursor.getString(Address.NUM_NAME) + ": "+ url);

						// An anonymous subclass overrides addPzHeaders so that each request sends
						// the pz-version, pz-lang and pz-uid headers.
						PzHTTPGetRequest getRequest = new PzHTTPGetRequest(this, Alert.getInstance(), url) {
							@Override
							protected void addPzHeaders(HttpGet httpget) {
								httpget.addHeader("pz-version", PzAndroidSystem.getApplicationVersion(AlertsService.this));
								httpget.addHeader("pz-lang", PzAndroidSystem.getLocale().toString());
								httpget.addHeader("pz-uid", PzAndroidSystem.getAndroidUdidGenerated(AlertsService.this));
							}
						};
						PzJSONResponseAlert response = (PzJSONResponseAlert)getRequest.downloadData(new PzJSONResponseAlert());
						// A total of -1 marks a failed request. continue in a do/while still
						// evaluates moveToNext. The alerts already linked to this address are taken
						// out of idsList, so a failed download keeps them.
						if (response.getTotalNumberResults() == -1) {
							idsList.removeAll(QueryManager.getInstance().getAlertIDsWithAddressID(addressCursor.getString(Address.NUM_ID)));
							continue;
						}

						JSONArray data = response.getDataArray();
						PzLog.e("Result: " + data.length() + " alerts donwloaded");
						PzLog.e("Response: " + data.toString(2));

						// The address id must parse as an int; a NumberFormatException jumps to
						// the catch, which skips the final delete. removeAll compares Strings with
						// equals, so the returned ids must match the text read from the _id
						// column.
						List<String> nids = Alert.getInstance().bulkInsert(data, Integer.parseInt(addressCursor.getString(Address.NUM_ID)));

						idsList.removeAll(nids);

					} while (addressCursor.moveToNext());
				}

				//Download alert by country ISO code
				if (addressOutsideCursor != null && addressOutsideCursor.moveToFirst()) {
					do {
						
						// Downloading alert for a country with country id lower case
						String url = String.format(COUNTRY_ALERT_URL, addressOutsideCursor.getString(Address.NUM_COUNTRY).toLowerCase());
						PzLog.e("Downloading alerts for " + addressOutsideCursor.getString(Address.NUM_NAME) + ": "+ url);

						PzHTTPGetRequest getRequest = new PzHTTPGetRequest(this, Alert.getInstance(), url) {
							@Override
							protected void addPzHeaders(HttpGet httpget) {
								httpget.addHeader("pz-version", PzAndroidSystem.getApplicationVersion(AlertsService.this));
								httpget.addHeader("pz-lang", PzAndroidSystem.getLocale().toString());
								httpget.addHeader("pz-uid", PzAndroidSystem.getAndroidUdidGenerated(AlertsService.this));
							}
						};
						PzJSONResponseAlert response = (PzJSONResponseAlert)getRequest.downloadData(new PzJSONResponseAlert());
						// A failed country request keeps that address's stored alerts, as in the
						// city loop.
						if (response.getTotalNumberResults() == -1) {
							idsList.removeAll(QueryManager.getInstance().getAlertIDsWithAddressID(addressOutsideCursor.getString(Address.NUM_ID)));
							continue;
						}

						JSONArray data = response.getDataArray();
						PzLog.e("Result: " + data.length() + " alerts donwloaded");
						PzLog.e("Response: " + data.toString(2));

						List<String> nids = Alert.getInstance().bulkInsert(data, Integer.parseInt(addressOutsideCursor.getString(Address.NUM_ID)));

						idsList.removeAll(nids);

					} while (addressOutsideCursor.moveToNext());
				}
				
				// Runs only when both loops end without an exception, so an error partway keeps
				// every stored alert.
				Alert.getInstance().bulkDelete(idsList);
				
				// The count is the number of ids passed to bulkDelete, not a count confirmed by
				// the database.
				PzLog.e("Alert: removed " + idsList.size() + " alerts");
				resultCode = RESPONSE_CODE_OK;
			} else {
				resultCode = RESPONSE_CODE_ERROR;
			}
		} catch (Exception e) {
			resultCode = RESPONSE_CODE_ERROR;
			PzLog.e("Error while downloading alerts: " + e.getMessage());
		}

		return resultCode;
	}

	/**
	 * Inserts the one alert through bulkInsertFirstAsNational and never deletes anything.
	 */
	private int downloadSingleAlert(int id) {
		int resultCode = RESPONSE_CODE_OK;
		try {

			if (PzNetwork.isOnline(getApplicationContext())) {

				// When the intent has no id, -1 is formatted into the URL.
				String url = String.format(SINGLE_ALERT_URL, id);
				PzLog.e("Url: " + url);

				PzHTTPGetRequest getRequest = new PzHTTPGetRequest(this, Alert.getInstance(), url) {
					@Override
					protected void addPzHeaders(HttpGet httpget) {
						httpget.addHeader("pz-version", PzAndroidSystem.getApplicationVersion(AlertsService.this));
						httpget.addHeader("pz-lang", PzAndroidSystem.getLocale().toString());
						httpget.addHeader("pz-uid", PzAndroidSystem.getAndroidUdidGenerated(AlertsService.this));
					}
				};
				PzWebServiceResponse response = (PzWebServiceResponse)getRequest.downloadData(new PzWebServiceResponse());
				// A total of -1 marks a failed request and gives RESPONSE_CODE_ERROR; any other
				// total counts as success, even with an empty data array.
				if (response.getTotalNumberResults() == -1) {
					resultCode = RESPONSE_CODE_ERROR;
				} else {
					JSONArray data = response.getDataArray();
					PzLog.e("Response: " + data.toString(2));

					Alert.getInstance().bulkInsertFirstAsNational(data);
				}
			} else {
				resultCode = RESPONSE_CODE_ERROR;
			}
		} catch (Exception e) {
			resultCode = RESPONSE_CODE_ERROR;
			PzLog.e("Error while downloading alert " + id + ": " + e.getMessage());
		}

		return resultCode;
	}

}
