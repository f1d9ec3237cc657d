/*
 * Runs one remote web-service operation per received intent on the IntentService worker thread,
 * where intents are handled one at a time. It stores successful results locally through
 * QueryManager or model singletons, then broadcasts the outcome. onHandleIntent reads every extra
 * up front and picks a private handler from the integer type extra. Each handler builds an
 * anonymous request subclass that adds version, locale and device-id headers, parses the JSON
 * reply, and returns RESPONSE_CODE_OK or RESPONSE_CODE_ERROR. The broadcast echoes the request
 * type, so receivers can tell which operation finished.
 */
package fr.ralrilix.alertescitoyens.data;

import android.app.IntentService;
import android.content.Intent;
import android.database.Cursor;

import com.ralrilix.framework.data.PzHTTPDeleteRequest;
import com.ralrilix.framework.data.PzHTTPGetRequest;
import com.ralrilix.framework.data.PzHTTPPostRequest;
import com.ralrilix.framework.data.PzHTTPPutRequest;
import com.ralrilix.framework.data.PzPreferencesManager;
import com.ralrilix.framework.data.PzWebServiceResponse;
import com.ralrilix.framework.utils.PzAndroidSystem;
import com.ralrilix.framework.utils.PzLog;

import fr.ralrilix.alertescitoyens.network.PzJSONResponseAddressDeletion;
import fr.ralrilix.alertescitoyens.network.PzJSONResponseAlertTestimony;
import fr.ralrilix.alertescitoyens.network.PzJSONResponseAlertUserNotConcerned;
import fr.ralrilix.alertescitoyens.network.PzJSONResponseProfileCreation;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class DataService extends IntentService {

	public static final String PARAM_OUT_RES = "oRes";

	/**
	 * Used in both directions: callers set it to choose the operation, and the result broadcast
	 * carries the same value back.
	 */
	public static final String PARAM_IN_OUT_TYPE = "iType";
	public static final String PARAM_IN_USER_ID = "user_id";
    public static final String PARAM_IN_IS_DEFAULT = "is_default";
    public static final String PARAM_IN_IS_TRAVEL = "is_travel";
    public static final String PARAM_IN_DATA = "data";
	public static final String PARAM_IN_ID = "id";
	public static final String PARAM_IN_ID_STRING = "id_string";

	// Result Codes
	public static final int RESPONSE_CODE_OK = 1;
	/**
	 * Also the default outcome, so any path that does not explicitly succeed reports this code.
	 */
	public static final int RESPONSE_CODE_ERROR = 2;

    // Types of operations
	public static final int TYPE_USER_CREATION = 0;
	/**
	 * The values are not contiguous, and handling matches them exactly. TYPE_ALERT_CREATION has no
	 * case in onHandleIntent, so it ends in RESPONSE_CODE_ERROR.
	 */
	public static final int TYPE_USER_UPDATE = 5;
	public static final int TYPE_ADDRESS_CREATION = 10;
	public static final int TYPE_ADDRESS_MODIFICATION = 20;
	public static final int TYPE_ADDRESS_DELETION = 30;
	public static final int TYPE_TRAVEL_CREATION = 40;
	public static final int TYPE_CITY_CREATION = 50;
	public static final int TYPE_ALERT_CREATION = 60;
	public static final int TYPE_ALERT_TESTIMONY = 70;
	public static final int TYPE_ALERT_NOT_CONCERNED = 80;

	public DataService() {
		// The string passed to the IntentService constructor names its worker thread.
		super("DownloadService");

	}

	@Override
	protected void onHandleIntent(Intent intent) {

		// A missing type yields -1, which matches no case. It cannot be confused with
		// TYPE_USER_CREATION, which is 0.
		int iType = intent.getIntExtra(PARAM_IN_OUT_TYPE, -1);
		// Extras a handler does not use still get read. Missing booleans become false, a missing
		// id becomes -1, and missing strings become null.
		boolean iIsDefault = intent.getBooleanExtra(PARAM_IN_IS_DEFAULT, false);
		boolean iIsTravel = intent.getBooleanExtra(PARAM_IN_IS_TRAVEL, false);
		int iID = intent.getIntExtra(PARAM_IN_ID, -1);
		String iIDString = intent.getStringExtra(PARAM_IN_ID_STRING);
		String iData = intent.getStringExtra(PARAM_IN_DATA);
		String iUserID = intent.getStringExtra(PARAM_IN_USER_ID);

		int responseCode = RESPONSE_CODE_ERROR;
		switch (iType) {

		// Travel creation falls through to the same handler as address creation. For example, type
		// 40 reaches createAddress, and only the is_travel extra tells the two apart when the
		// address is stored.
		case TYPE_TRAVEL_CREATION:
		case TYPE_ADDRESS_CREATION:
			responseCode = createAddress(intent, iIsDefault, iIsTravel, iData);

			break;
		case TYPE_ADDRESS_DELETION:
			responseCode = deleteAddress(intent, iID);

			break;
		case TYPE_ADDRESS_MODIFICATION:
			responseCode = updateAddress(intent, iIsTravel, iID, iData);
			break;
		case TYPE_USER_CREATION:
			responseCode = createUser(intent, iData);
			break;
		case TYPE_USER_UPDATE:
			responseCode = updateUser(intent, iUserID, iData);
			break;
		case TYPE_CITY_CREATION:
			responseCode = createCity(intent, iIDString);
			break;
		case TYPE_ALERT_TESTIMONY:
			responseCode = sendTestimony(intent, iID, iData);
			break;
		case TYPE_ALERT_NOT_CONCERNED:
			responseCode = sendAlertNotConcernedMe(intent, iID, iData);
			break;

		}

		// The broadcast is sent for every intent, including unknown types and failures, so
		// listeners always receive an answer.
		Intent resIntent = new Intent();
		resIntent.setAction("fr.ralrilix.alertescitoyens.intent.action.MESSAGE_PROCESSED");
		resIntent.addCategory(Intent.CATEGORY_DEFAULT);
		resIntent.putExtra(PARAM_OUT_RES, responseCode);
		resIntent.putExtra(PARAM_IN_OUT_TYPE, iType);
		sendBroadcast(resIntent);
	}

	/**
	 * POSTs the profile JSON as the "content" form field. When the server reports STATUS_OK, it
	 * re-parses the same JSON, adds the server-assigned "id", and stores the user locally. Success
	 * also needs the local insert to succeed, after which the "profileCreated" preference is set.
	 */
	private int createUser(Intent intent, String iData) {
		int responseCode = RESPONSE_CODE_ERROR;

		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("content", iData));
		PzHTTPPostRequest request = new PzHTTPPostRequest(
				DataService.this,
				"https://www.notice-board.example/ws/fr/android/device.json?noenc=1&debug&android",
				null, nameValuePairs) {

			@Override
			protected void addPzHeaders(HttpPost httppost) {

				httppost.addHeader("pz-version",
						PzAndroidSystem.getApplicationVersion(DataService.this));
				httppost.addHeader("pz-lang", PzAndroidSystem.getLocale()
						.toString());
				httppost.addHeader("pz-uid",
						PzAndroidSystem.getAndroidUdidGenerated(DataService.this));
			};

		};
		PzJSONResponseProfileCreation jsonResponse = (PzJSONResponseProfileCreation) request
				.downloadData(new PzJSONResponseProfileCreation());

		// A null parsed response is logged as a failure. A non-null response whose status is not
		// STATUS_OK leaves the code at ERROR without logging.
		if (jsonResponse != null) {
			int profileID = jsonResponse.getID();
			if (jsonResponse.getStatus() == PzJSONResponseProfileCreation.STATUS_OK) {
				try {
					// If the JSON cannot be parsed here, the profile already exists on the server
					// but is not stored locally, and the result is ERROR.
					JSONObject user = new JSONObject(iData);
					user.put("id", profileID);
					if (QueryManager.getInstance().insertNewUser(user)) {
                        PzPreferencesManager.getInstance().addPreference("profileCreated", Boolean.class, true);
						responseCode = RESPONSE_CODE_OK;
					}
				} catch (JSONException e) {
					PzLog.e("Error while creating profile: not valid JSON: ");

				}

			}
		} else {
			PzLog.e("Error while creating profile");
		}
		return responseCode;
	}

	/**
	 * Sends the profile JSON with PUT to a URL built from the user id extra. On STATUS_OK it
	 * stores the returned id with the data through insertNewUser and sets the same
	 * "profileCreated" preference as createUser.
	 */
	private int updateUser(Intent intent, String userID, String iData) {
		int responseCode = RESPONSE_CODE_ERROR;
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("content", iData));
		String iURL = String.format("https://www.notice-board.example/ws/fr/android/device/%1$s.json?noenc=1", userID);

		PzHTTPPutRequest request = new PzHTTPPutRequest(
				DataService.this,
				iURL,
				null, nameValuePairs) {

			@Override
			protected void addPzHeaders(HttpPut httpput) {
				httpput.addHeader("pz-version",
						PzAndroidSystem.getApplicationVersion(DataService.this));
				httpput.addHeader("pz-lang", PzAndroidSystem.getLocale()
						.toString());
				httpput.addHeader("pz-uid",
						PzAndroidSystem.getAndroidUdid(DataService.this));
			}
		};
		PzJSONResponseProfileCreation jsonResponse = (PzJSONResponseProfileCreation) request
				.downloadData(new PzJSONResponseProfileCreation());

		if (jsonResponse != null) {
			int profileID = jsonResponse.getID();
			if (jsonResponse.getStatus() == PzJSONResponseProfileCreation.STATUS_OK) {
				try {
					JSONObject user = new JSONObject(iData);
					user.put("id", profileID);
					if (QueryManager.getInstance().insertNewUser(user)) {
                        PzPreferencesManager.getInstance().addPreference("profileCreated", Boolean.class, true);
						responseCode = RESPONSE_CODE_OK;
					}
				} catch (JSONException e) {
					PzLog.e("Error while creating profile: not valid JSON: ");

				}

			}
		} else {
			PzLog.e("Error while creating profile");
		}
		return responseCode;
	}

	/**
	 * Fetches a city by the id_string extra with a GET request and copies it into the local
	 * database.
	 */
	private int createCity(Intent intent, String iCity) {
		int responseCode = RESPONSE_CODE_ERROR;
		try {
			String iURL = String.format(
					"https://www.notice-board.example/ws/fr/android/city.json?noenc&id=%1$s", iCity);
			PzHTTPGetRequest request = new PzHTTPGetRequest(DataService.this,
					City.getInstance(), iURL) {
				@Override
				protected void addPzHeaders(HttpGet httpget) {
					httpget.addHeader("pz-version", PzAndroidSystem.getApplicationVersion(DataService.this));

					httpget.addHeader("pz-lang",
							PzAndroidSystem.getLocale().toString());
					httpget.addHeader("pz-uid", PzAndroidSystem.getAndroidUdidGenerated(DataService.this));
				}

			};

			PzWebServiceResponse response = (PzWebServiceResponse) request.downloadData(new PzWebServiceResponse());
			// Only a reply with exactly one result is accepted. Zero or several matches leave the
			// code at ERROR, and so does a null response.
			if (response != null && response.getNumberResults() == 1) {
				JSONObject city = null;
				// A single result may come back either as a one-element array or as a bare object,
				// so both shapes are read.
				if (response.hasMultipleData()) {
					city = response.getDataArray().getJSONObject(0);
				} else {
					city = response.getDataObject();
				}

				// create the city in our database
				if (QueryManager.getInstance().insertNewCity(city)) {
					responseCode = RESPONSE_CODE_OK;
				}
			}
		} catch (JSONException e) {
			PzLog.e("Error while creating city: " + e.getMessage());
		}
		return responseCode;
	}

	/**
	 * Serves both address and travel creation. It POSTs the address JSON, and on STATUS_OK it
	 * stores it locally under the server-assigned id, with iIsTravel passed through to the insert.
	 */
	private int createAddress(Intent intent, boolean iIsDefault,
			boolean iIsTravel, String iData) {
		int responseCode = RESPONSE_CODE_ERROR;
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("content", iData));
		PzHTTPPostRequest request = new PzHTTPPostRequest(
				DataService.this,
				"https://www.notice-board.example/ws/fr/android/deviceaddress.json?noenc",
				null, nameValuePairs) {

			@Override
			protected void addPzHeaders(HttpPost httppost) {

				httppost.addHeader("pz-version",
						PzAndroidSystem.getApplicationVersion(DataService.this));
				httppost.addHeader("pz-lang", PzAndroidSystem.getLocale()
						.toString());
				httppost.addHeader("pz-uid",
						PzAndroidSystem.getAndroidUdidGenerated(DataService.this));
			}

			;

		};
		PzJSONResponseProfileCreation jsonResponse = (PzJSONResponseProfileCreation) request
				.downloadData(new PzJSONResponseProfileCreation());
		if (jsonResponse != null) {
			int addressID = jsonResponse.getID();
			if (jsonResponse.getStatus() == PzJSONResponseProfileCreation.STATUS_OK) {
				try {
					JSONObject address = new JSONObject(iData);
					address.put("id", addressID);
					// The boolean returned by this insert is not used. Success is decided by the
					// default-address check that follows.
					QueryManager.getInstance().insertNewAddress(address,
							iIsTravel);

					// The result is OK only if getDefaultAddress returns at least one row after
					// the insert. When that holds, the "defaultAddressCreated" preference is also
					// set.
					Cursor c = QueryManager.getInstance().getDefaultAddress();
					if (c != null && c.getCount() > 0) {
						PzLog.e("RESPONSE_CODE_OK");
						PzPreferencesManager.getInstance().addPreference("defaultAddressCreated", Boolean.class, true);
						responseCode = RESPONSE_CODE_OK;
					}
					// The cursor is closed whether or not it had rows, so it is not left open.
					if (c != null) {
						c.close();
					}
				} catch (JSONException e) {
					PzLog.e("Error while creating address: not valid JSON: "
							+ e.getMessage());

				}
			}
		} else {
			PzLog.e("Error while creating address");
		}
		return responseCode;
	}

	/**
	 * Asks the server to delete the address whose id is in the URL path. Only when the server
	 * returns STATUS_OK is the local row removed, and success requires that removal to succeed.
	 */
	private int deleteAddress(Intent intent, int addressID) {
		int responseCode = RESPONSE_CODE_ERROR;

		String iURL = String.format(
				"https://www.notice-board.example/ws/fr/android/deviceaddress/%1$s.json?noenc", addressID);
		PzHTTPDeleteRequest request = new PzHTTPDeleteRequest(
				DataService.this, Address.getInstance(), iURL) {

			@Override
			protected void addPzHeaders(HttpDelete httpdelete) {
				httpdelete.addHeader("pz-version",
						PzAndroidSystem.getApplicationVersion(DataService.this));
				httpdelete.addHeader("pz-lang", PzAndroidSystem.getLocale()
						.toString());
				httpdelete.addHeader("pz-uid",
						PzAndroidSystem.getAndroidUdidGenerated(DataService.this));
			}

			;

		};
		PzJSONResponseAddressDeletion jsonResponse = (PzJSONResponseAddressDeletion) request
				.downloadData(new PzJSONResponseAddressDeletion());
		if (jsonResponse != null) {
			if (jsonResponse.getStatus() == PzJSONResponseAddressDeletion.STATUS_OK) {

				// delete address
				if (QueryManager.getInstance().removeAddress(addressID)) {
					responseCode = RESPONSE_CODE_OK;
					PzLog.d("Address " + addressID
							+ " removed successfully from database");
				} else {
					PzLog.e("Error while removing address " + addressID
							+ " from database");
				}
			} else {
				PzLog.e("Error while removing address " + addressID
						+ " from database");
			}
		} else {
			PzLog.e("Error while removing address");
		}

		return responseCode;
	}

	/**
	 * Sends the edited address JSON with PUT to the address's URL. It then stores the reply's id
	 * with the data through insertNewAddress and uses the same default-address check as
	 * createAddress to decide the result.
	 */
	private int updateAddress(Intent intent, boolean iIsTravel, int addressID,
			String iData) {
		int responseCode = RESPONSE_CODE_ERROR;
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("content", iData));
		String iURL = String.format(
				"https://www.notice-board.example/ws/fr/android/deviceaddress/%1$s.json?noenc", addressID);

		PzHTTPPutRequest request = new PzHTTPPutRequest(
				DataService.this,
				iURL,
				null, nameValuePairs) {

			@Override
			protected void addPzHeaders(HttpPut httpput) {
				httpput.addHeader("pz-version",
						PzAndroidSystem.getApplicationVersion(DataService.this));
				httpput.addHeader("pz-lang", PzAndroidSystem.getLocale()
						.toString());
				httpput.addHeader("pz-uid",
						PzAndroidSystem.getAndroidUdidGenerated(DataService.this));
			}

			;

		};
		PzJSONResponseProfileCreation jsonResponse = (PzJSONResponseProfileCreation) request
				.downloadData(new PzJSONResponseProfileCreation());
		if (jsonResponse != null) {
			// The id stored locally comes from the server reply, not from the addressID extra.
			int newAddressID = jsonResponse.getID();
			if (jsonResponse.getStatus() == PzJSONResponseProfileCreation.STATUS_OK) {
				try {
					JSONObject address = new JSONObject(iData);
					address.put("id", newAddressID);
					QueryManager.getInstance().insertNewAddress(address,
							iIsTravel);

					Cursor c = QueryManager.getInstance().getDefaultAddress();
					if (c != null && c.getCount() > 0) {
						PzLog.e("RESPONSE_CODE_OK");
						PzPreferencesManager.getInstance().addPreference("defaultAddressCreated", Boolean.class, true);
						responseCode = RESPONSE_CODE_OK;
					}
					if (c != null) {
						c.close();
					}
				} catch (JSONException e) {
					PzLog.e("Error while creating address: not valid JSON: "
							+ e.getMessage());

				}

			}
		} else {
			PzLog.e("Error while creating address");
		}
		return responseCode;
	}

	/**
	 * POSTs a testimony as the "content" field to a fixed URL. The alert id is not put into the
	 * request.
	 */
	private int sendTestimony(Intent intent, int iAlertID, String iData) {
		int responseCode = RESPONSE_CODE_ERROR;

		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("content", iData));
		PzHTTPPostRequest request = new PzHTTPPostRequest(
				DataService.this, 
				"https://www.notice-board.example/ws/fr/android/alert/testimony.json?noenc=1",
				null, nameValuePairs) {
			
			@Override
			protected void addPzHeaders(HttpPost httppost) {

				httppost.addHeader("pz-version",
						PzAndroidSystem.getApplicationVersion(DataService.this));
				httppost.addHeader("pz-lang", PzAndroidSystem.getLocale()
						.toString());
				httppost.addHeader("pz-uid",
						PzAndroidSystem.getAndroidUdidGenerated(DataService.this));
			}

			;

		};
		PzJSONResponseAlertTestimony jsonResponse = (PzJSONResponseAlertTestimony) request
				.downloadData(new PzJSONResponseAlertTestimony());
		// Any non-null parsed reply counts as OK; its status is not inspected.
		if (jsonResponse != null) {
			responseCode = RESPONSE_CODE_OK;
		} else {
			PzLog.e("Error while sending testimony");
		}
		return responseCode;
	}

	/**
	 * POSTs the "not concerned" payload. On STATUS_OK it blacklists the alert locally by the id
	 * extra, which is used only for that local step.
	 */
	private int sendAlertNotConcernedMe(Intent intent, int iAlertID, String iData) {
		int responseCode = RESPONSE_CODE_ERROR;
	
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("content", iData));
		PzHTTPPostRequest request = new PzHTTPPostRequest(
			DataService.this,
			"https://www.notice-board.example/ws/fr/android/alert/usernotconcerned.json?noenc=1",
			null, nameValuePairs) {
			
	
			@Override
			protected void addPzHeaders(HttpPost httppost) {

				httppost.addHeader("pz-version",
						PzAndroidSystem.getApplicationVersion(DataService.this));
				httppost.addHeader("pz-lang", PzAndroidSystem.getLocale()
						.toString());
				httppost.addHeader("pz-uid",
						PzAndroidSystem.getAndroidUdidGenerated(DataService.this));
			}

			;

		};
		PzJSONResponseAlertUserNotConcerned jsonResponse = (PzJSONResponseAlertUserNotConcerned) request
				.downloadData(new PzJSONResponseAlertUserNotConcerned());
		if (jsonResponse != null) {
			// A non-OK status gives ERROR without any log entry, unlike a null reply.
			if (jsonResponse.getStatus() == PzJSONResponseAlertUserNotConcerned.STATUS_OK) {
				// alert is not concerned anymore by this user so add it to the blacklist
		 		if (Alert.getInstance().blackListAlert(iAlertID)) {
		 			responseCode = RESPONSE_CODE_OK;
		 			PzLog.d("Alert blacklisted successfully: " + iAlertID);
		 		} else {
		 			PzLog.e("Error while blacklisting the alert in DB: " +  iAlertID);
		 		}
			}
		} else {
			PzLog.e("Error while sending user not concerned by alert: " +  iAlertID);
		}
		return responseCode;
	}
}
