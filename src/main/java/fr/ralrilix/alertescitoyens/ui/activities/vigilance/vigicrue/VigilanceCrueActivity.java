/*
 * Lists flood-watch data in three lists: the national bulletin, the zone last opened from this
 * screen, and all zones. Data comes from DataManager. When the data is absent or has at most one
 * zone and the device is online, a download is started through VigilanceService with a progress
 * dialog, and onResponseReceived reloads the lists once a reply comes in. Picking a zone stores
 * its id in this activity's private preferences, which retrieveData reads back to fill the
 * last-visited list. Every redraw runs retrieveData and then refreshList, in that order.
 */
package fr.ralrilix.alertescitoyens.ui.activities.vigilance.vigicrue;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrilix.framework.network.PzNetwork;
import com.ralrilix.framework.utils.PzUI;
import com.ralrilix.framework.view.PzDialog;

import fr.ralrilix.alertescitoyens.R;
import fr.ralrilix.alertescitoyens.data.DataManager;
import fr.ralrilix.alertescitoyens.data.VigiCrueBulletin;
import fr.ralrilix.alertescitoyens.data.VigiCrueData;
import fr.ralrilix.alertescitoyens.data.VigiCrueZone;
import fr.ralrilix.alertescitoyens.data.VigilanceService;
import fr.ralrilix.alertescitoyens.ui.activities.BaseActivity;
import fr.ralrilix.alertescitoyens.ui.activities.vigilance.VigilanceLegendActivity;
import fr.ralrilix.alertescitoyens.ui.adapters.VigiCrueBaseAdapter;
import fr.ralrilix.alertescitoyens.ui.adapters.VigiCrueBulletinBaseAdapter;

public class VigilanceCrueActivity extends BaseActivity {
    private ProgressDialog progressDialog;
    private SharedPreferences userPreferences;

    /**
     * Preference key holding the id of the zone last opened; -1 is read back when nothing was
     * stored.
     */
    private static final String LAST_MAP_ID = "lastMapID";

    /**
     * Null means there is nothing to show: refreshList then leaves the lists as they are, and
     * onResume starts a download.
     */
    private VigiCrueData mData = null;
    private VigiCrueZone mLastVisited = null;
    private VigiCrueBulletin mBulletin = null;

    private ListView mListNational;
    private ListView mListLastVisited;
    private ListView mListZones;

    private VigiCrueBulletinBaseAdapter mListNationalAdapter;
    private VigiCrueBaseAdapter mListLastVisitedAdapter;
    private VigiCrueBaseAdapter mListZonesAdapter;

    private TextView mListNationalTitle;
    private TextView mListLastVisitedTitle;
    private TextView mListZonesTitle;
    private TextView mNoData;

    /**
     * One listener is shared by all three lists; the kind of the clicked item, not the list it
     * sits in, decides which screen opens.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        public void onItemClick(AdapterView<?> _parent, View _v, int _position, long _id) {
            Object clickedObject = _parent.getAdapter().getItem(_position);
            if (clickedObject instanceof VigiCrueBulletin) {
                // The national screen gets no extras, because it reads the bulletin from
                // DataManager itself.
                startActivity(new Intent(getBaseContext(), VigilanceCrueNationalBulettinActivity.class));
            } else if (clickedObject instanceof VigiCrueZone) {
                // The id is committed before the map screen opens, so the next retrieveData shows
                // this zone in the last-visited list.
                SharedPreferences.Editor editor = userPreferences.edit();
                editor.putInt(LAST_MAP_ID, ((VigiCrueZone) clickedObject).getId());
                editor.commit();
                Intent i = new Intent(getBaseContext(), VigilanceCrueMapBulletinActivity.class);
                // The map screen reads the zone id as a string extra
                i.putExtra(VigilanceCrueMapBulletinActivity.EXTRAS_ZONE_ID, String.valueOf(((VigiCrueZone) clickedObject).getId()));
                startActivity(i);
            }
        }
    };

    public void onResponseReceived(Context _context, Intent _intent) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // RESPONSE_CODE_ERROR is treated as failure and is also the default when the extra is
        // missing. Data is read again even after a failure, so anything already held is still shown.
        int response = _intent.getIntExtra("oRes", VigilanceService.RESPONSE_CODE_ERROR);
        if (response == VigilanceService.RESPONSE_CODE_ERROR) {
            PzDialog.showInformationDialog(this, R.string.dialog_error_data_communication, 0);
        }
        retrieveData();
        refreshList();
    }

    /**
     * Reloads the shared data, then works out the last-visited zone and the national bulletin.
     * mLastVisited and mBulletin are set before mData may be cleared, so they keep values even
     * when mData ends up null.
     */
    private void retrieveData() {
        mData = DataManager.getInstance().getVigiCrue();
        int lastVisitedID = userPreferences.getInt(LAST_MAP_ID, -1);
        if (mData != null) {

            if (lastVisitedID == -1) {
                mLastVisited = null;
            } else {
                // The stored id is used as the key into the zone collection.
                mLastVisited = DataManager.getInstance().getVigiCrue().getZones().get(lastVisitedID);
            }
            mBulletin = mData.getNationalBulletin();
            // At most one zone is handled as missing data
            if (mData.getZones().size() <= 1)
                mData = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vigicrue_list);
        // getPreferences gives a preference file private to this activity, so the last-visited id
        // is not seen by other screens.
        userPreferences = getPreferences(MODE_PRIVATE);
        initViews();
        initLists();

        toggleHeadRightButton(true, false, R.string.vigilance_legend_title);

    }

    @Override
    public void onResume() {

        super.onResume();
        // When online, held data is shown first and a download starts only if nothing usable is
        // held. When offline, the user is warned and held data is shown without downloading.
        if (PzNetwork.isOnline(this)) {
            retrieveData();
            refreshList();
            if (mData == null) {
                startDownloading();
            }
        } else {
            PzDialog.showInformationDialog(this, R.string.dialog_no_internet_connection, 0);
            retrieveData();
            refreshList();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // A paused screen gets no reply, so the download dialog goes too; onResume shows it again
        // while the data is still missing.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    public void onHeadRightClick(View v) {

        Intent i = new Intent(this, VigilanceLegendActivity.class);
        i.putExtra("LEGEND_TYPE", VigilanceLegendActivity.TYPE_VIGICRUE);
        startActivity(i);
    }

    /**
     * Checks again so a second call does not start another download. The progress dialog is
     * dismissed in onResponseReceived, or in onPause.
     */
    private void startDownloading() {
        retrieveData();
        if (mData == null) {
            // The dialog is kept in a field so that onResponseReceived or onPause can dismiss it.
            progressDialog = ProgressDialog.show(this, null, getText(R.string.global_updating_data));
            Intent _vigicrueService = new Intent(this, VigilanceService.class);
            // The service is told the data type and the source URL. onResponseReceived reads the
            // result code from the oRes extra of the reply.
            _vigicrueService.putExtra("TYPE", VigilanceService.TYPE_VIGICRUE);
            _vigicrueService.putExtra("URL", "https://www.warning-portal.example/ws/fr/android/service/vigilance-crues.json?noenc=1");
            startService(_vigicrueService);
        }
    }

    private void initViews() {
        mListNational = (ListView) findViewById(R.id.national_forecast_item);
        mListLastVisited = (ListView) findViewById(R.id.last_visited_item);
        mListZones = (ListView) findViewById(R.id.zone_list);
        mListNationalTitle = (TextView) findViewById(R.id.national_forecast_title);
        mListLastVisitedTitle = (TextView) findViewById(R.id.last_visited_title);
        mListZonesTitle = (TextView) findViewById(R.id.zone_title);
        mNoData = (TextView) findViewById(R.id.no_data);
    }

    /**
     * Listeners are set once here, because refreshList replaces the adapters but not the
     * listeners.
     */
    private void initLists() {
        mListNational.setOnItemClickListener(onItemClickListener);
        mListLastVisited.setOnItemClickListener(onItemClickListener);
        mListZones.setOnItemClickListener(onItemClickListener);
    }

    /**
     * Rebuilds all three adapters from the current fields. It hides each list and its title when
     * there is nothing to show: no zones, no last-visited zone, or no national bulletin. List
     * heights are set by PzUI from their items, each call with the argument 40. When mData is null
     * nothing changes, so earlier content stays on screen.
     */
    private void refreshList() {
        if (mData != null) {
            mListNationalAdapter = new VigiCrueBulletinBaseAdapter(this, mBulletin);
            mListNational.setAdapter(mListNationalAdapter);

            mListLastVisitedAdapter = new VigiCrueBaseAdapter(this, mLastVisited);
            mListLastVisited.setAdapter(mListLastVisitedAdapter);

            mListZonesAdapter = new VigiCrueBaseAdapter(this, mData.getZones());
            mListZones.setAdapter(mListZonesAdapter);

            mListZones.setVisibility(mData.getZones().isEmpty() ? View.GONE : View.VISIBLE);
            mListZonesTitle.setVisibility(mData.getZones().isEmpty() ? View.GONE : View.VISIBLE);
            mListLastVisited.setVisibility(mLastVisited == null ? View.GONE : View.VISIBLE);
            mListLastVisitedTitle.setVisibility(mLastVisited == null ? View.GONE : View.VISIBLE);
            mListNational.setVisibility(mData.getNationalBulletin() == null ? View.GONE : View.VISIBLE);
            mListNationalTitle.setVisibility(mData.getNationalBulletin() == null ? View.GONE : View.VISIBLE);
            PzUI.setListViewHeightBasedOnChildren(mListZones, 40);
            if (mLastVisited != null)
                PzUI.setListViewHeightBasedOnChildren(mListLastVisited, 40);
            if (mBulletin != null)
                PzUI.setListViewHeightBasedOnChildren(mListNational, 40);

            if (mListZonesAdapter.isEmpty())
                mNoData.setVisibility(View.VISIBLE);
            else
                mNoData.setVisibility(View.GONE);

        }

    }

}
