/*
 * Reduces a JSON reply, given either as text or as an already parsed object, to a status code and
 * an optional message. Both entry points share the two helpers, and a null input to either one
 * sets STATUS_KO without reading anything. The helpers use optString, so a missing key never
 * throws: it reads as an empty string, which gives STATUS_KO or a null message.
 */
package fr.ralrilix.alertescitoyens.network;

import com.ralrilix.framework.data.PzBaseJSONResponse;
import com.ralrilix.framework.utils.PzLog;
import com.ralrilix.framework.utils.PzString;

import org.json.JSONException;
import org.json.JSONObject;

public class PzJSONResponsePush extends PzBaseJSONResponse {

    public static final String KEY_STATUS = "status";

    public static final String KEY_ID = "id";

    public static final String KEY_MESSAGE = "message";

    public static final int STATUS_OK = 0;

    public static final int STATUS_KO = 1;

    public static final int STATUS_NETWORK_ERROR = 2;

    public static final int UNDEFINED = -1;

    private int status = UNDEFINED;

    private int id = UNDEFINED;

    private String message = null;

    @Override
    public void populateFromJSONRespone(String jsonResponse) {

        // Returns before parsing, so null text is reported as STATUS_KO instead of being handed to
        // the JSONObject constructor.
        if (jsonResponse == null) {
            status = STATUS_KO;
            return;
        }

        try {

            JSONObject json = new JSONObject(jsonResponse);

            getStatusFromJSON(json);
            getMessageFromJSON(json);

        } catch (JSONException e) {

            PzLog.e("Error while parsing JSON response: " + e.getMessage());

            e.printStackTrace();

            // Reached only when the text is not a JSON object, because the helpers cannot throw;
            // message keeps its previous value.
            status = STATUS_KO;

        }

    }

    private void getStatusFromJSON(JSONObject json) {

        String statusText = json.optString(KEY_STATUS);

        // Only the exact text "OK" gives STATUS_OK; optString returns "" for a missing key, so an
        // absent status becomes STATUS_KO.
        if (!PzString.isEmptyOrNullOrStringNull(statusText) && statusText.equals("OK")) {

            status = STATUS_OK;

        }
        else {

            status = STATUS_KO;

        }

    }

    private void getMessageFromJSON(JSONObject json) {

        String messageText = json.optString(KEY_MESSAGE);

        // Whatever PzString.isEmptyOrNullOrStringNull accepts is stored as null, so callers test a
        // single value.
        if (PzString.isEmptyOrNullOrStringNull(messageText)) {

            message = null;

        }
        else {

            message = messageText;

        }

    }

    public int getStatus() {

        return status;

    }

    public int getID() {

        return id;

    }

    public String getMessage() {

        return message;

    }

    @Override
    public void populateFromJSONRespone(JSONObject jsonObjectResponse) {

        // Same null rule as the text overload, with the else keeping the helpers away from a null
        // object.
        if (jsonObjectResponse == null) {
            status = STATUS_KO;
        }
        else {

            getStatusFromJSON(jsonObjectResponse);
            getMessageFromJSON(jsonObjectResponse);

        }

    }
}
