package fr.ralrilix.alertescitoyens.network;

import android.text.TextUtils;

import com.ralrilix.framework.data.PzBaseJSONResponse;
import com.ralrilix.framework.utils.PzLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * PzJSONResponseAddressDeletion Class
 * <p>
 * Parse json answer of server
 */
public class PzJSONResponseAddressDeletion extends PzBaseJSONResponse {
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
	

	public static final int UNDEFINED  			= -1;
	
	public static final int STATUS_OK			= 0;
	public static final int STATUS_KO			= 1;
	public static final int STATUS_NETWORK_ERROR= 2;

	/**
	 * Stays UNDEFINED until a string response is parsed. STATUS_NETWORK_ERROR is never set in this
	 * class.
	 */
	private int status						= UNDEFINED;
	private String message					= null;

	/**
	 * Public constructor of PzJSONResponseAddressDeletion
	 */
	public PzJSONResponseAddressDeletion() {

	}

	/**
	 * This overload does nothing, so status and message keep their defaults when it is used.
	 */
	@Override
	public void populateFromJSONRespone(JSONObject jsonObjectResponse) {

	}

	@Override
	public void populateFromJSONRespone(String jsonResponse) {
		JSONObject jsonObject = null;

		// A body that is not JSON gives STATUS_KO. A valid body without a status key keeps
		// UNDEFINED.
		try {
			jsonObject = new JSONObject(jsonResponse);
			getStatusFromJSON(jsonObject);
			getMessageFromJSON(jsonObject);


		} catch (JSONException e) {
			PzLog.e("Error while parsing JSON response: " + e.getMessage());
			e.printStackTrace();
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
			// Only an exact "OK" counts as success; any other value, such as "ok", gives
			// STATUS_KO.
			if (!TextUtils.isEmpty(s) && s.equals("OK"))
				status = STATUS_OK;
			else
				status = STATUS_KO;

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
			// An empty message is stored as null, so callers only have to test for null.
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
	 * @return the message
	 */
	public String getMessage() {
		return message;
	}
}
