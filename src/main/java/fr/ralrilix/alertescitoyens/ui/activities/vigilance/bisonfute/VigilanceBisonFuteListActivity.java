/*
 * Lists the BisonFuteData entries held by DataManager in sorted order, under a header row that
 * repeats the last entry the user opened. onResume checks connectivity, then either starts
 * VigilanceService to fill the map or builds the list at once, and onResponseReceived builds it
 * after a successful download. configListViewAdapter adds the header and footer on its first run
 * only, then sorts the map's values into a new adapter and refreshes the header. An item click
 * stores the entry's id in this activity's preferences before opening the detail screen, and
 * configureHeader and onLastMapClicked read that id back.
 */
package fr.ralrilix.alertescitoyens.ui.activities.vigilance.bisonfute;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrilix.framework.network.PzNetwork;
import com.ralrilix.framework.view.PzDialog;

import fr.ralrilix.alertescitoyens.R;
import fr.ralrilix.alertescitoyens.data.BisonFuteData;
import fr.ralrilix.alertescitoyens.data.DataManager;
import fr.ralrilix.alertescitoyens.data.VigilanceService;
import fr.ralrilix.alertescitoyens.ui.activities.BaseActivity;
import fr.ralrilix.alertescitoyens.ui.activities.vigilance.VigilanceLegendActivity;
import fr.ralrilix.alertescitoyens.ui.adapters.BisonFuteBaseAdapter;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Description: Activity used to display bison fute list
 */
public class VigilanceBisonFuteListActivity extends BaseActivity {

    /**
     * Preference key holding the id of the entry most recently opened from the list.
     */
    private static final String LAST_MAP_ID = "lastMapID";
    /**
     * Package-private so the detail screen can request the same download when it is opened without
     * loaded data.
     */
    static final String BISON_FUTE_URL = "https://www.vigilance-service.example/ws/fr/android/bisonfute.json?noenc";

    private BisonFuteBaseAdapter dataAdapter;
    private ListView listView;
    private SharedPreferences userPreferences;
    /**
     * Stays null until createHeader runs, and configListViewAdapter tests it to add the header and
     * footer only once.
     */
    private Button lastMapButton = null;
    private TextView lastMapHeader = null;


    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        // getPreferences returns a preferences file private to this activity, so the saved id is
        // not shared with other screens.
        userPreferences = getPreferences(Activity.MODE_PRIVATE);
        setContentView(R.layout.vigilance_list_bison_fute);
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // When offline, the screen only shows a dialog and builds no list, even if the map is
        // already loaded.
        if (PzNetwork.isOnline(this)) {
            if (DataManager.getInstance().getBisonFuteHashMap() == null) {
                startDownloading();
            } else {
                configListViewAdapter();
            }
        } else {
            PzDialog.showInformationDialog(this, R.string.dialog_no_internet_connection, 0);
        }
    }


    private void configureHeader() {
        if (DataManager.getInstance().getBisonFuteHashMap() != null) {
            // The last map row is shown only when an earlier item click saved an id that the
            // current map still holds. Otherwise both header views are hidden.
            String bisonFuteID = userPreferences.getString(LAST_MAP_ID, null);
            if (bisonFuteID != null && DataManager.getInstance().getBisonFuteHashMap().containsKey(bisonFuteID)) {
                BisonFuteData bisonFuteData = DataManager.getInstance().getBisonFuteHashMap().get(bisonFuteID);
                lastMapButton.setText(bisonFuteData.getName());
                lastMapButton.setVisibility(View.VISIBLE);
                lastMapHeader.setVisibility(View.VISIBLE);
            } else {
                lastMapButton.setVisibility(View.GONE);
                lastMapHeader.setVisibility(View.GONE);
            }
            // Refreshes the adapter and redraws the list so the changed header visibility shows at
            // once.
            dataAdapter.notifyDataSetChanged();
            listView.invalidate();
        }
    }

    public void initViews() {
        listView = (ListView) findViewById(R.id.bisonFuteListView);
        toggleHeadRightButton(true, false, R.string.vigilance_legend_title);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(VigilanceBisonFuteListActivity.this, VigilanceBisonFuteDetailActivity.class);
                // Subtracts one because the header view takes ListView position 0: tapping the
                // first data row gives position 1, which maps to index 0.
                BisonFuteData bisonFuteData = dataAdapter.getBisonFuteDatas().get(position - 1);
                SharedPreferences.Editor editor = userPreferences.edit();
                editor.putString(LAST_MAP_ID, bisonFuteData.getId());
                // commit writes the id synchronously, so it is already stored when the user comes
                // back from the detail screen.
                editor.commit();
                intent.putExtra("id", bisonFuteData.getId());
                startActivity(intent);

            }
        });
    }

    private void createHeader() {
        View header = getLayoutInflater().inflate(R.layout.vigilance_list_header, null);
        // A header added as not selectable does not trigger item clicks, so the position offset
        // above only has to account for data rows.
        listView.addHeaderView(header, null, false);

        View footer = getLayoutInflater().inflate(R.layout.footer_list_placeholder, null);
        listView.addFooterView(footer, null, false);

        lastMapHeader = (TextView) header.findViewById(R.id.firstHeader);
        lastMapButton = (Button) header.findViewById(R.id.lastMapButton);
    }

    /**
     * Method used to configure ListView's adapter
     */
    public void configListViewAdapter() {
        // Without this guard, every rebuild after a download or a resume would stack another
        // header and footer. It also adds them before setAdapter is called below.
        if (lastMapButton == null) {
            createHeader();
        }

        // Starts from an empty list, so a missing map produces an empty adapter instead of a
        // failure.
        ArrayList<BisonFuteData> bisonFuteDataArrayList = new ArrayList<BisonFuteData>();
        if (DataManager.getInstance().getBisonFuteHashMap() != null) {
            bisonFuteDataArrayList.addAll(DataManager.getInstance().getBisonFuteHashMap().values());
        }
        // Sorts with BisonFuteData's natural ordering, because HashMap values have no stable
        // order.
        Collections.sort(bisonFuteDataArrayList);
        // Creates a new adapter on every call, so the list always reflects the map's current
        // contents.
        dataAdapter = new BisonFuteBaseAdapter(getApplicationContext(), bisonFuteDataArrayList);
        listView.setAdapter(dataAdapter);
        configureHeader();
    }


    /**
     * Called when last map button is pushed
     *
     * @param view
     */
    public void onLastMapClicked(final View view) {

        final Intent intent = new Intent(this, VigilanceBisonFuteDetailActivity.class);
        if (DataManager.getInstance().getBisonFuteHashMap() != null) {
            // The button is visible only when configureHeader found the saved id in the map, and
            // this looks the entry up again by that id.
            intent.putExtra("id", DataManager.getInstance().getBisonFuteHashMap().get(userPreferences.getString(LAST_MAP_ID, null)).getId());
            startActivity(intent);
        }
    }


    public void onHeadRightClick(final View v) {
        Intent tmpIntent = new Intent(VigilanceBisonFuteListActivity.this, VigilanceLegendActivity.class);
        tmpIntent.putExtra("LEGEND_TYPE", VigilanceLegendActivity.TYPE_BISON);
        startActivity(tmpIntent);
    }

    /**
     * Methode used to start the data downloading
     */
    public void startDownloading() {
        // Repeats onResume's check so a call made when the data is already loaded starts no second
        // download.
        if (DataManager.getInstance().getBisonFuteHashMap() == null) {
            mProgressDialog = ProgressDialog.show(this, null, getText(R.string.global_updating_data));
            Intent tmpIntent = new Intent(this,
                    VigilanceService.class);
            tmpIntent.putExtra("TYPE", VigilanceService.TYPE_BISONFUTE);
            tmpIntent.putExtra("URL", BISON_FUTE_URL);
            startService(tmpIntent);
        }
    }

    /**
     * Method called when the network task is finished
     *
     * @param context Application's context
     * @param intent  Action's intent
     */
    @Override
    public void onResponseReceived(Context context, Intent intent) {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        // A missing result extra defaults to RESPONSE_CODE_ERROR and is treated as a failure, the
        // same as an explicit RESPONSE_CODE_ERROR.
        final int tmpCode = intent.getIntExtra("oRes", VigilanceService.RESPONSE_CODE_ERROR);
        if (tmpCode == VigilanceService.RESPONSE_CODE_ERROR) {
            PzDialog.showInformationDialog(this, R.string.dialog_error_data_communication, 0);
        } else {
            // On success, rebuilds the list and header from the map that the service has just
            // filled.
            configListViewAdapter();
        }
    }

}
