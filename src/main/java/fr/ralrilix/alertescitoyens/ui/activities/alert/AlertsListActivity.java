/*
 * Main list of alerts, read from the local database through QueryManager and refreshed whenever
 * AlertsService replies. Each onResume redraws the list from stored data and then asks
 * AlertsService to download alerts for the user's cities and countries. The first resume after a
 * push launch skips that download. A launch from a push notification opens AlertDetailActivity for
 * the pushed alert right away. Tapping a row opens the same detail screen for that row's id.
 * Pressing back broadcasts a kill action before leaving.
 */
package fr.ralrilix.alertescitoyens.ui.activities.alert;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ralrilix.framework.utils.PzLog;

import fr.ralrilix.alertescitoyens.R;
import fr.ralrilix.alertescitoyens.data.AlertsService;
import fr.ralrilix.alertescitoyens.data.QueryManager;
import fr.ralrilix.alertescitoyens.ui.activities.BaseActivity;
import fr.ralrilix.alertescitoyens.ui.activities.InfoMenuActivity;
import fr.ralrilix.alertescitoyens.ui.activities.alert.details.AlertDetailActivity;
import fr.ralrilix.alertescitoyens.ui.activities.profile.MyProfileActivity;
import fr.ralrilix.alertescitoyens.ui.activities.travel.TravelActivity;
import fr.ralrilix.alertescitoyens.ui.activities.vigilance.VigilanceActivity;
import fr.ralrilix.alertescitoyens.ui.adapters.AlertsCursorAdapter;
import fr.ralrilix.alertescitoyens.ui.widgets.HeaderTitleLayout;

import java.text.MessageFormat;

public class AlertsListActivity extends BaseActivity {

	public static final String EXTRA_FROM_PUSH = "extra_from_push";
	public static final String EXTRA_FROM_PUSH_ALERT_ID = "extra_from_push_alert_id";

	private LinearLayout noAlertsLayout;
	private ListView listView;
	private HeaderTitleLayout headerLayout;
	/**
	 * Replaced on every refreshAlerts call; the previous cursor is unmanaged and closed first.
	 */
	public Cursor mCursor;
	/**
	 * Cleared on the first onResume, so only the resume right after a push launch skips the
	 * download.
	 */
	private boolean comeFromPush = false;
	private long pushAlertID = -1;

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		comeFromPush = getIntent().getBooleanExtra(EXTRA_FROM_PUSH, false);
		// Defaults to -1 when the extra is absent and is forwarded to the detail screen unchanged.
		pushAlertID = getIntent().getLongExtra(EXTRA_FROM_PUSH_ALERT_ID, -1);

		if (comeFromPush) {
			// Started before this screen's layout is set, so the detail opens on top with this
			// list beneath it.
			Intent i = new Intent(AlertsListActivity.this, AlertDetailActivity.class);
			i.putExtra(EXTRA_FROM_PUSH, true);
			i.putExtra("alert_id", pushAlertID);
			startActivity(i);
		}


		setContentView(R.layout.activity_alerts);
		initViews();
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		// Redraws from stored data first so cached alerts show at once; downloaded alerts arrive
		// later through onResponseReceived.
		refreshAlerts();
		if (comeFromPush) {
			// reset so request is done next time
			comeFromPush = false;
		} else {
			getAlerts();
		}
		
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		// send broadcast to kill all activities
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("fr.ralrilix.alertescitoyens.ACTION_KILL");
		// Sent before super.onBackPressed, while this activity is still running.
		sendBroadcast(broadcastIntent);

		super.onBackPressed();
	}
	
	
	/***********************************************/
	/* INITS                                       */
	/***********************************************/

	private void initViews () {
		listView = (ListView) findViewById(R.id.listView);
		noAlertsLayout = (LinearLayout) findViewById(R.id.noAlertsLayout);
		headerLayout = (HeaderTitleLayout) findViewById(R.id.layout_header_title);
		
		createHeader();
		// onResume calls refreshAlerts again right after onCreate, so the first display queries
		// the alerts twice.
		refreshAlerts();

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> l, View v, int position, long id) {
				Intent intent = new Intent(AlertsListActivity.this, AlertDetailActivity.class);
				// The id is the adapter's row id for the tapped row; the header added in
				// createHeader shifts positions by one but does not change the id.
				intent.putExtra("alert_id", id);
				startActivity(intent);
			}
		});

		desactivateHomeIconClick();
	}

	private void createHeader() {
		View header = getLayoutInflater().inflate(R.layout.list_spacer, null);
		// Passing false for isSelectable keeps the spacer header from firing item clicks.
		listView.addHeaderView(header, null, false);
	}
	
	/***********************************************/
	/* SERVICE                                     */
	/***********************************************/

	@Override
	public void onResponseReceived(Context context, Intent intent) {
		// Any reply, whatever its type or status, re-reads the stored alerts.
		int nbAlerts = refreshAlerts();
		PzLog.d("Alerts received: "+nbAlerts+" alert(s)");
	}

	private void getAlerts() {
		Intent msgIntent = new Intent(this, AlertsService.class);
		msgIntent.putExtra("iType", AlertsService.TYPE_DOWNLOAD_ALERTS);
		// The service gets every stored city and country id, so the download covers all of the
		// user's places.
		msgIntent.putExtra("city_ids", QueryManager.getInstance().getAllCityIDs());
		msgIntent.putExtra("country_ids", QueryManager.getInstance().getAllCountryIDs());
		startService(msgIntent);
	}
	
	/**
	 * Each call queries a new managed cursor, closing the one it replaces, and builds a new
	 * adapter. It returns 0 when the cursor is null or empty.
	 */
	private int refreshAlerts() {
		if (mCursor != null) {
			stopManagingCursor(mCursor);
			mCursor.close();
		}
		mCursor = QueryManager.getInstance().getAlerts();
		startManagingCursor(mCursor);
		int nbAlerts = 0;
		// moveToFirst returns false for an empty cursor, so an empty result takes the same path as
		// a null one.
		if (mCursor != null && mCursor.moveToFirst()) {
			nbAlerts = mCursor.getCount();
			if (nbAlerts > 0) {
				noAlertsLayout.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				headerLayout.setVisibility(View.VISIBLE);
			} else {
				listView.setVisibility(View.GONE);
				noAlertsLayout.setVisibility(View.VISIBLE);
				headerLayout.setVisibility(View.GONE);
			}
		} else {
			listView.setVisibility(View.GONE);
			noAlertsLayout.setVisibility(View.VISIBLE);
			headerLayout.setVisibility(View.GONE);
		}
		
		// A new adapter is set even for a null or empty cursor, so the list always matches the
		// latest query.
		AlertsCursorAdapter adapter = new AlertsCursorAdapter(this, mCursor);
		listView.setAdapter(adapter);
		String fmt = getResources().getString(R.string.alert_subtitle_nb);
		// MessageFormat fills the resource's placeholders with the count, e.g. 3 gives "3", and
		// 1000 gives "1,000" in an English locale; the result is then upper-cased.
		setHeaderSubtitle(MessageFormat.format(fmt, nbAlerts).toUpperCase());

		// The count is used only for the log line in onResponseReceived.
		return nbAlerts;
	}
	
	/***********************************************/
	/* USER EVENTS                                 */
	/***********************************************/

	public void onVigilanceClick(View view) {
		startActivity(new Intent(this, VigilanceActivity.class));
	}

	public void onProfileClick(View view) {
		startActivity(new Intent(this, MyProfileActivity.class));
	}

	public void onDeplacementClick(View view) {
		startActivity(new Intent(this, TravelActivity.class));
	}
	
	public void onInfoClick(View view) {
		startActivity(new Intent(this, InfoMenuActivity.class));
	}
}
