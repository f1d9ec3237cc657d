/*
 * Main screen: it shows the number of stored alerts in the header subtitle and in a badge, and it
 * links to the other sections. Each resume normally recounts from QueryManager and asks
 * AlertsService to download alerts for every stored city and country id. When the service's
 * processed-message broadcast arrives, onResponseReceived recounts. A launch with EXTRA_FROM_PUSH
 * opens AlertDetailActivity for the given alert id straight away.
 */
package fr.ralrilix.alertescitoyens.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ralrilix.framework.utils.PzLog;

import fr.ralrilix.alertescitoyens.R;
import fr.ralrilix.alertescitoyens.data.AlertsService;
import fr.ralrilix.alertescitoyens.data.QueryManager;
import fr.ralrilix.alertescitoyens.ui.activities.alert.AlertsListActivity;
import fr.ralrilix.alertescitoyens.ui.activities.alert.details.AlertDetailActivity;
import fr.ralrilix.alertescitoyens.ui.activities.profile.MyProfileActivity;
import fr.ralrilix.alertescitoyens.ui.activities.travel.TravelActivity;
import fr.ralrilix.alertescitoyens.ui.activities.vigilance.VigilanceActivity;

import java.text.MessageFormat;

public class HomeActivity extends BaseActivity {

    public static final String EXTRA_FROM_PUSH = "extra_from_push";
    public static final String EXTRA_FROM_PUSH_ALERT_ID = "extra_from_push_alert_id";

    private boolean comeFromPush = false;
    private long pushAlertID = -1;

    /**
     * Static, so it counts resumes of every HomeActivity in the process, not just of this
     * instance.
     */
    private static int displayCount = 0;

    private TextView alertTV;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        alertTV = (TextView) findViewById(R.id.alert_bubble);

        // Makes the base onHomeIconClick a no-op on this screen.
        desactivateHomeIconClick();

        // Shows the right-hand header button at once, without animation and labelled info_title;
        // onHeadRightClick handles taps on it.
        toggleHeadRightButton(true, false, R.string.info_title);

        initTopLayouts();

        comeFromPush = getIntent().getBooleanExtra(EXTRA_FROM_PUSH, false);
        // -1 when the push intent carried no alert id; the value is passed on unchanged.
        pushAlertID = getIntent().getLongExtra(EXTRA_FROM_PUSH_ALERT_ID, -1);

        if (comeFromPush) {

            // The detail screen opens on top of this one, so Back returns here.
            Intent i = new Intent(HomeActivity.this, AlertDetailActivity.class);
            i.putExtra(EXTRA_FROM_PUSH, true);
            i.putExtra("alert_id", pushAlertID);
            startActivity(i);

        }

    }

    @Override
    public void onResume() {
        super.onResume();

        displayCount++;

        // Only the first resume in the process after a push launch skips refresh and fetch.
        // Because displayCount is static, a later push launch refreshes right away.
        if (!comeFromPush || displayCount > 1) {

            refreshAlerts();
            getAlerts();

        }

    }

    private void getAlerts() {

        Intent msgIntent = new Intent(HomeActivity.this, AlertsService.class);
        msgIntent.putExtra("iType", AlertsService.TYPE_DOWNLOAD_ALERTS);
        // Every download request lists all city and country ids stored at that moment.
        msgIntent.putExtra("city_ids", QueryManager.getInstance().getAllCityIDs());
        msgIntent.putExtra("country_ids", QueryManager.getInstance().getAllCountryIDs());

        startService(msgIntent);

    }

    @Override
    public void onResponseReceived(Context context, Intent intent) {

        // Runs for each processed-message broadcast while resumed, and recounts from the database
        // rather than reading the intent.
        int nbAlerts = refreshAlerts();

        PzLog.d("Alerts received: " + nbAlerts + " alert(s)");

    }

    private int refreshAlerts() {

        Cursor cursor = QueryManager.getInstance().getAlerts();

        int nbAlerts = 0;

        // moveToFirst fails on an empty cursor, so 0 covers both a null cursor and no rows.
        if (cursor != null && cursor.moveToFirst()) {
            nbAlerts = cursor.getCount();
        }

        String fmt = getResources().getString(R.string.alert_subtitle_nb);
        // MessageFormat fills the count into the string resource's placeholder, and then the whole
        // subtitle is upper-cased.
        setHeaderSubtitle(MessageFormat.format(fmt, nbAlerts).toUpperCase());
        // A count below 10 uses the single badge and 10 or more the wider one; for example, 12
        // alerts shows "12" on badge_tab_red_double.
        alertTV.setBackgroundResource(nbAlerts < 10 ? R.drawable.badge_tab_red : R.drawable.badge_tab_red_double);
        // INVISIBLE rather than GONE keeps the badge's space in the layout when there are no
        // alerts.
        alertTV.setVisibility(nbAlerts == 0 ? View.INVISIBLE : View.VISIBLE);
        alertTV.setText(nbAlerts + "");

        if (cursor != null) {
            cursor.close();
        }

        return nbAlerts;

    }

    private void initTopLayouts() {

        // Fills the header once in onCreate, so the count is shown even when the first resume
        // after a push skips its refresh.
        refreshAlerts();

        setHeaderClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the header opens the full alert list, the same target as onAlertClick.
                startActivity(new Intent(HomeActivity.this, AlertsListActivity.class));
            }
        });
    }

    public void onVigilanceClick(View view) {

        startActivity(new Intent(HomeActivity.this, VigilanceActivity.class));

    }

    public void onProfileClick(View view) {

        startActivity(new Intent(HomeActivity.this, MyProfileActivity.class));

    }

    public void onDeplacementClick(View view) {

        startActivity(new Intent(HomeActivity.this, TravelActivity.class));

    }

    public void onHeadRightClick(View view) {

        startActivity(new Intent(HomeActivity.this, InfoMenuActivity.class));

    }

    public void onAlertClick(View view) {

        startActivity(new Intent(HomeActivity.this, AlertsListActivity.class));

    }

}
