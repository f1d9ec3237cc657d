package fr.ralrilix.alertescitoyens.network;

import android.text.TextUtils;

import com.ralrilix.framework.data.PzBaseJSONResponse;
import com.ralrilix.framework.utils.PzLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * PzJSONResponseAlertTestimony Class
 * <p>
 * Parse json answer of server
 */
public class PzJSONResponseAlertTestimony extends PzBaseJSONResponse {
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
	 * Each field keeps its default until a string response supplies it.
	 */
	private int status						= UNDEFINED;
	private int id							= UNDEFINED;
	private String message					= null;

	/**
	 * Public constructor of PzJSONResponseAlertTestimony
	 */
	public PzJSONResponseAlertTestimony() {

	}

	/**
	 * This overload does nothing, so the status, id and message keep their defaults when it is
	 * used.
	 */
	@Override
	public void populateFromJSONRespone(JSONObject jsonObjectResponse) {

	}

	@Override
	public void populateFromJSONRespone(String jsonResponse) {
		JSONObject jsonObject = null;

		// The status, id and message are read one by one, each catching its own error. A missing
		// id keeps UNDEFINED while the status and message are still read.
		try {
			jsonObject = new JSONObject(jsonResponse);
			getStatusFromJSON(jsonObject);
			getIDFromJSON(jsonObject);
			getMessageFromJSON(jsonObject);


		} catch (JSONException e) {
			PzLog.e("Error while parsing JSON response: " + e.getMessage());
			e.printStackTrace();
			// Only a body that is not JSON reaches here. A valid body without a status key keeps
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
			// Success needs the exact string "OK"; any other text gives STATUS_KO.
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
			// getInt also accepts a numeric string such as "42".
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
			// An empty message is turned into null, so callers check only for null.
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
