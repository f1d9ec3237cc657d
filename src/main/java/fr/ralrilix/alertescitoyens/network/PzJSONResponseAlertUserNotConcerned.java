package fr.ralrilix.alertescitoyens.network;

import android.text.TextUtils;

import com.ralrilix.framework.data.PzBaseJSONResponse;
import com.ralrilix.framework.utils.PzLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * PzJSONResponseAlertUserNotConcerned Class
 */
public class PzJSONResponseAlertUserNotConcerned extends PzBaseJSONResponse {
	/**
	 * Status of search.
	 * 
	 * @param <pre>
	 *            {
	 * @param status
	 *            : "OK"
	 * @param }
	 * @param </pre>
	 */
	public static final String	KEY_STATUS	= "status";

	/**
	 * Message.
	 * 
	 * @param "message":""
	 */
	public static final String	KEY_MESSAGE	= "message";
	
	/**
	 * Id.
	 * 
	 * @param "id": ""
	 */
	public static final String	KEY_ID	= "id";
	

	public static final int UNDEFINED  			= -1;
	
	public static final int STATUS_OK			= 0;
	public static final int STATUS_KO			= 1;
	public static final int STATUS_NETWORK_ERROR= 2;

	/**
	 * These stay at their defaults until populateFromJSONRespone(String) fills them.
	 */
	private int status						= UNDEFINED;
	private int id					= UNDEFINED;
	private String message					= null;

	/**
	 * Public constructor of PzJSONResponseAlertUserNotConcerned
	 */
	public PzJSONResponseAlertUserNotConcerned() {

	}

	/**
	 * This is a no-op; the status, id and message are only set from the String overload.
	 */
	@Override
	public void populateFromJSONRespone(JSONObject jsonObjectResponse) {

	}

	@Override
	public void populateFromJSONRespone(String jsonResponse) {
		JSONObject jsonObject = null;

		// Each reader handles its own missing key, so a missing id or message does not affect the
		// status.
		try {
			jsonObject = new JSONObject(jsonResponse);
			getStatusFromJSON(jsonObject);
			getIDFromJSON(jsonObject);
			getMessageFromJSON(jsonObject);


		} catch (JSONException e) {
			PzLog.e("Error while parsing JSON response: " + e.getMessage());
			e.printStackTrace();
			// Reached only when the body is not JSON. A valid body without a status key leaves
			// UNDEFINED.
			status = STATUS_KO;
		}
	}

	/**
	 * Method which get the status of response.
	 * 
	 * @param json
	 */
	private void getStatusFromJSON(JSONObject json) {
		try {
			String s = json.getString(KEY_STATUS);
			// Any status other than the exact "OK" becomes STATUS_KO.
			if (!TextUtils.isEmpty(s) && s.equals("OK"))
				status = STATUS_OK;
			else
				status = STATUS_KO;

		} catch (JSONException e) {
			PzLog.e("Error while parsing JSON response: " + e.getMessage());
		}
	}

	/**
	 * Method which get the id of response.
	 * 
	 * @param json
	 */
	private void getIDFromJSON(JSONObject json) {
		try {
			// The id stays UNDEFINED if the key is absent or not numeric.
			id = json.getInt(KEY_ID);

		} catch (JSONException e) {
			PzLog.e("Error while parsing JSON response: " + e.getMessage());
		}
	}

	/**
	 * Method which get the message of response
	 * @param json
	 */
	private void getMessageFromJSON(JSONObject json) {
		try {
			String s = json.getString(KEY_MESSAGE);
			// An empty message is normalised to null.
			if (TextUtils.isEmpty(s) )
				message = null;
			else
				message = s;

		} catch (JSONException e) {
			PzLog.e("Error while parsing JSON response: " + e.getMessage());
		}
		
	}


	/**
	 * @return the status
	 */
	public int getStatus() {
		return status;
	}

	/**
	 * @return the id
	 */
	public int getID() {
		return id;
	}
	
	/**
	 * @return the message
	 */
	public String getMessage() {
		return message;
	}
}
