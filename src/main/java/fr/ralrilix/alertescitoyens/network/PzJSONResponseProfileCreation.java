/*
 * Turns the server's JSON text reply into a status code, a numeric id and an optional message,
 * which callers read through the getters. The text is parsed once, then three helpers each read
 * one key and catch their own JSONException. So a missing or badly typed key leaves only that
 * field at its previous value: UNDEFINED or null on a fresh object.
 */
package fr.ralrilix.alertescitoyens.network;

import android.text.TextUtils;

import com.ralrilix.framework.data.PzBaseJSONResponse;
import com.ralrilix.framework.utils.PzLog;

import org.json.JSONException;
import org.json.JSONObject;

public class PzJSONResponseProfileCreation extends PzBaseJSONResponse {

    public static final String KEY_STATUS = "status";

    public static final String KEY_ID = "id";

    public static final String KEY_MESSAGE = "message";

    public static final int STATUS_OK = 0;

    public static final int STATUS_KO = 1;

    public static final int STATUS_NETWORK_ERROR = 2;

    /**
     * Sentinel held by status and id until a parse sets them; a reply without a readable id keeps
     * id at -1.
     */
    public static final int UNDEFINED = -1;

    private int status = UNDEFINED;

    private int id = UNDEFINED;

    private String message = null;

    @Override
    public void populateFromJSONRespone(String jsonResponse) {

        try {

            JSONObject json = new JSONObject(jsonResponse);

            getStatusFromJSON(json);
            getIDFromJSON(json);
            getMessageFromJSON(json);

        } catch (JSONException e) {

            PzLog.e("Error while parsing JSON response: " + e.getMessage());

            e.printStackTrace();

            // Only the JSONObject constructor can reach this catch, since each helper handles its
            // own errors; text that is not a JSON object becomes STATUS_KO while id and message
            // stay unchanged.
            status = STATUS_KO;

        }

    }

    private void getStatusFromJSON(JSONObject json) {

        try {

            String statusText = json.getString(KEY_STATUS);

            // Exact, case-sensitive match: "OK" gives STATUS_OK, and any other text such as "ok"
            // or "" gives STATUS_KO; a missing key jumps to the catch and leaves status as it was.
            if (!TextUtils.isEmpty(statusText) && statusText.equals("OK")) {

                status = STATUS_OK;

            } else {

                status = STATUS_KO;

            }

        } catch (JSONException e) {

            PzLog.e("Error while parsing JSON response: " + e.getMessage());

        }

    }

    private void getIDFromJSON(JSONObject json) {

        try {

            // getInt throws when the key is absent or its value cannot be read as an int, and id
            // then keeps its previous value.
            id = json.getInt(KEY_ID);

        } catch (JSONException e) {

            PzLog.e("Error while parsing JSON response: " + e.getMessage());

        }

    }

    private void getMessageFromJSON(JSONObject json) {

        try {

            String messageText = json.getString(KEY_MESSAGE);

            // An empty message is stored as null, so callers only need a null check for "no
            // message".
            if (TextUtils.isEmpty(messageText)) {

                message = null;

            } else {

                message = messageText;

            }

        } catch (JSONException e) {

            PzLog.e("Error while parsing JSON response: " + e.getMessage());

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

    }

}
