/*
 * Shows one alert's title and contact phone number, and lets the user send a written testimony
 * about that alert. onCreate reads the alert id from the "_id" extra, queries a cursor for it and
 * fills the views through initViewComponents and configCallButton. onConfirmClick packs the
 * testimony as JSON, starts DataService with it and shows a progress dialog. onResponseReceived
 * later dismisses that dialog, which is shared through the inherited mProgressDialog field, and
 * either shows the error dialog or confirms with a toast and closes the screen.
 */
package fr.ralrilix.alertescitoyens.ui.activities.alert;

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
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrilix.framework.utils.PzLog;
import com.ralrilix.framework.utils.PzString;

import fr.ralrilix.alertescitoyens.R;
import fr.ralrilix.alertescitoyens.data.Alert;
import fr.ralrilix.alertescitoyens.data.DataService;
import fr.ralrilix.alertescitoyens.data.QueryManager;
import fr.ralrilix.alertescitoyens.ui.activities.BaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class AlertContactActivity extends BaseActivity {

	private static final String TEL_URL = "tel:";
	/**
	 * Id passed to showDialog and matched in onCreateDialog; the same dialog serves both a JSON
	 * build failure and an error reply from the service.
	 */
	private static final int DATA_SERVICE_ERROR_DIALOG = 0;

	private TextView titleTextView;
	private EditText descriptionEditText;
	private Button callButton;
	
	private Cursor alertCursor;
	private int alertID;
	/**
	 * Set only by configCallButton when the number passes the check; onCallClick reads it, and the
	 * button is hidden whenever it stays unset.
	 */
	private String phoneNumberString;

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alert_contact);

		// With no "_id" extra the default -1 skips both the query and initViewComponents, so the
		// cursor and view fields stay unset.
		alertID = getIntent().getIntExtra("_id", -1);
		if (alertID != -1) {
			alertCursor = QueryManager.getInstance().getAlertInfo(alertID);
			// Ties the cursor to the activity lifecycle, so the activity deactivates and closes it
			// rather than this class.
			startManagingCursor(alertCursor);
			initViewComponents();
		}
	}

	public void initViewComponents() {
		titleTextView = (TextView) findViewById(R.id.titleTextView);
		callButton = (Button) findViewById(R.id.callBT);
		descriptionEditText = (EditText) findViewById(R.id.contactFormET);

		// moveToFirst places the cursor on its first row; configCallButton reads from that row
		// without moving the cursor again.
		if (alertCursor != null && alertCursor.moveToFirst()) {
			// column 4: alert title
			titleTextView.setText(alertCursor.getString(Alert.NUM_NAME));
			configCallButton();
		}		
	}

	public void configCallButton() {
		// column 19: contact phone number
		String phoneNumber = alertCursor.getString(Alert.NUM_PHONE);
		if (!PzString.isEmptyOrNullOrStringNull(phoneNumber)) {			
			callButton.setVisibility(View.VISIBLE);
			callButton.setText(phoneNumber);
			phoneNumberString = phoneNumber;
		} else {
			// GONE also removes the button's space from the layout, so onCallClick cannot be
			// reached without a number.
			callButton.setVisibility(View.GONE);
		}
	}

	public void onCallClick(View view) {
		// For a stored number "0123" the URI becomes "tel:0123"; ACTION_DIAL opens the dialer with
		// it filled in but does not place the call.
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(TEL_URL.concat(phoneNumberString)));
		startActivity(intent);
	}

	public void onConfirmClick(View view) {
		String description = descriptionEditText.getText().toString();
		int deviceID = QueryManager.getInstance().getUserId();
		// A user id of -1 sends nothing and gives the user no feedback.
		if (deviceID != -1) {

			try {
				JSONObject data = new JSONObject();
				data.put("alert_id", alertID);
				data.put("device_id", deviceID);
				data.put("description", description);

				Intent msgIntent = new Intent(this, DataService.class);
				// This request type must match the case in onResponseReceived, or the success reply
				// is ignored.
				msgIntent.putExtra("iType", DataService.TYPE_ALERT_TESTIMONY);
				msgIntent.putExtra("data", data.toString());		
				startService(msgIntent);
				// The dialog stays up until onResponseReceived dismisses it on either the error
				// reply or the testimony reply.
				mProgressDialog = ProgressDialog.show(this, null, getString(R.string.dialog_alert_testimony_message));
			} catch (JSONException e) {
				PzLog.e("Error while creating testimony data: " + e.getMessage());
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				showDialog(DATA_SERVICE_ERROR_DIALOG);
			}
		}
	}

	@Override
	public void onResponseReceived(Context context, Intent intent) {
		// A reply without "iType" gets -1, which falls to the default branch when the status is
		// not an error.
		int typeRequest = intent.getIntExtra("iType", -1);
		// A reply with no "oRes" extra defaults to RESPONSE_CODE_ERROR, so it is treated as an error.
		int statusCode = intent.getIntExtra("oRes", DataService.RESPONSE_CODE_ERROR);
		if (statusCode == DataService.RESPONSE_CODE_ERROR) {
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}
			showDialog(DATA_SERVICE_ERROR_DIALOG);
		} else {
			switch (typeRequest) {
			// Only testimony replies are acted on; any other request type with a success status is
			// ignored.
			case DataService.TYPE_ALERT_TESTIMONY :
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				Toast.makeText(getApplicationContext(), R.string.alert_testimony_sent, Toast.LENGTH_SHORT).show();
				// Closing the screen after the toast returns the user to the previous activity.
				finish();
				break;
			default :
				break;
			}
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		// Stays null for any id other than DATA_SERVICE_ERROR_DIALOG, so no dialog is created for
		// those ids.
		AlertDialog dialog = null;
        if (id == DATA_SERVICE_ERROR_DIALOG) {
 	        AlertDialog.Builder builder = new AlertDialog.Builder(this);
 	        builder.setMessage(R.string.dialog_error_data_communication)
 	               .setPositiveButton(R.string.global_ok, new DialogInterface.OnClickListener() {
 	                   @Override
					public void onClick(DialogInterface dialog, int id) {
	                       dialog.dismiss();
	                   }
 	               });
 	        dialog = builder.create();
        }
        return dialog;
    }

}
