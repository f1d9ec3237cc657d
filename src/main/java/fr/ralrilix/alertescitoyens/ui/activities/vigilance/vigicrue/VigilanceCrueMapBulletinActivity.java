/*
 * Shows one flood-watch zone on two faces that PzFlipManager swaps inside a container. The map
 * face holds a web view of the zone's map plus its dates; the list face holds the zone's rivers, a
 * header with the bulletin dates and a footer with the bulletin text. The zone id arrives as a
 * string extra and is looked up in DataManager's data, and the screen closes at once if no zone is
 * found. Views are bound first, then filled from the zone, and then the adapter and flip manager
 * are built; the two button handlers need that flip manager.
 */
package fr.ralrilix.alertescitoyens.ui.activities.vigilance.vigicrue;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrilix.framework.graphics.anim.PzFlipManager;
import com.ralrilix.framework.utils.PzDate;

import fr.ralrilix.alertescitoyens.R;
import fr.ralrilix.alertescitoyens.data.DataManager;
import fr.ralrilix.alertescitoyens.data.VigiCrueBulletin;
import fr.ralrilix.alertescitoyens.data.VigiCrueData;
import fr.ralrilix.alertescitoyens.data.VigiCrueZone;
import fr.ralrilix.alertescitoyens.ui.activities.BaseActivity;
import fr.ralrilix.alertescitoyens.ui.activities.vigilance.VigilanceLegendActivity;
import fr.ralrilix.alertescitoyens.ui.adapters.VigiCrueZoneRiverAdapter;
import fr.ralrilix.alertescitoyens.ui.widgets.HeaderTitleLayout;

public class VigilanceCrueMapBulletinActivity extends BaseActivity {
    public static final String EXTRAS_ZONE_ID = "ZONE_ID";

    private int mIdZone;

    private VigiCrueZone mZone;

    private FrameLayout mContainerFL;
    private LinearLayout mMapLayout;
    private LinearLayout mListLayout;

    private WebView mWebView;

    private ListView mRiversLV;

    private TextView mUpdateListDateTV;
    private TextView mNextListUpdateDateTV;
    private TextView mBulettinTV;
    private TextView mMapZoneTitleTV;
    private TextView mUpdateMapDateTV;
    private TextView mNextMapUpdateDateTV;

    private LayoutInflater mInflater;

    private PzFlipManager mFlipManager;
    
    private HeaderTitleLayout mHeaderTitleLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vigicrue_bulletin_flip);

        initLayouts();

        toggleHeadRightButton(true, false, R.string.vigilance_legend_title);

        // Parsed from a string because the list screen sends the id as a string extra.
        mIdZone = Integer.parseInt(getIntent().getStringExtra(EXTRAS_ZONE_ID));
        VigiCrueData data = DataManager.getInstance().getVigiCrue();
        mZone = data == null || data.getZones() == null ? null : data.getZones().get(mIdZone);
        // No data is held after the process was ended, and new data may lack the zone: there is
        // then nothing to show.
        if (mZone == null) {
            finish();
            return;
        }

        setLayoutsData();

        VigiCrueZoneRiverAdapter adapter = new VigiCrueZoneRiverAdapter(getBaseContext(), mZone.getRivers());
        mRiversLV.setAdapter(adapter);

        // Built last, after both faces are filled; the bulletin and map button handlers call it.
        mFlipManager = new PzFlipManager(mContainerFL, mMapLayout, mListLayout);
    }

    @Override
    public void onResponseReceived(Context _context, Intent _intent) {

    }

    /**
     * Header and footer are inflated without a parent and added to the river list here, before
     * onCreate sets the list's adapter. Their text views are found inside them, while the header
     * title layout is found in the activity layout.
     */
    private void initLayouts() {
        mInflater = LayoutInflater.from(this);

        mContainerFL = (FrameLayout) findViewById(R.id.container);
        mMapLayout = (LinearLayout) findViewById(R.id.flip_view_map);
        mListLayout = (LinearLayout) findViewById(R.id.flip_view_list);

        mRiversLV = (ListView) findViewById(R.id.river_list);
        View header = mInflater.inflate(R.layout.vigicrue_bulletin_list_header, null);
        mHeaderTitleLayout = (HeaderTitleLayout) findViewById(R.id.layout_header_title);
        View footer = mInflater.inflate(R.layout.vigicrue_bulletin_list_footer, null);
        mBulettinTV = (TextView)footer.findViewById(R.id.footer_list_bulletin);
        mUpdateListDateTV = (TextView) header.findViewById(R.id.list_update_date_text);
        mNextListUpdateDateTV = (TextView) header.findViewById(R.id.list_next_update_date_text);
        mRiversLV.addHeaderView(header);
        mRiversLV.addFooterView(footer);

        mWebView = (WebView) findViewById(R.id.web_cell);
        mMapZoneTitleTV = (TextView) findViewById(R.id.map_zone_title);
        mUpdateMapDateTV = (TextView) findViewById(R.id.map_update_date_text);
        mNextMapUpdateDateTV = (TextView) findViewById(R.id.map_next_update_date_text);
    }

    /**
     * Fills both faces from mZone, which must be non-null by this point.
     */
    private void setLayoutsData() {
        Button b = (Button)findViewById(R.id.bulletinButton);
        // The button's background drawable level is set to the highest status among the zone's
        // rivers, so the drawable can vary with it.
        b.getBackground().setLevel(mZone.getHigherStatusFromRivers());

        VigiCrueBulletin bulletin = mZone.getBulletin();
        if (bulletin != null) {
            String updateDate = bulletin.getDate();
            if (!TextUtils.isEmpty(updateDate)) {
                // A non-empty date is reformatted with the pattern " EE d MMM"; an empty or null
                // one keeps its raw value.
                updateDate = PzDate.getFormattedDateFromString(updateDate, " EE d MMM");
                mUpdateListDateTV.setText(updateDate);
            }
            String updateNextDate = bulletin.getNextDate();
            if (!TextUtils.isEmpty(updateNextDate)) {
                updateNextDate = PzDate.getFormattedDateFromString(updateNextDate, " EE d MMM");
                mNextListUpdateDateTV.setText(updateNextDate);
            }
            if(!TextUtils.isEmpty(bulletin.getOrigin())) {
                mHeaderTitleLayout.setSubtitle(bulletin.getOrigin());
            }
            // The map face reuses the list-face values, so it receives either the formatted date
            // or the raw empty or null value unchanged.
            mUpdateMapDateTV.setText(updateDate);
            mNextMapUpdateDateTV.setText(updateNextDate);
        }
        mBulettinTV.setText(mZone.getBulletinText());
        // JavaScript is enabled and mixed content is allowed in compatibility mode before the map
        // is loaded. The URL is the site root followed by the zone's map path.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        mWebView.loadUrl("https://www.warning-portal.example" + mZone.getMap());
        mMapZoneTitleTV.setText(mZone.getName());

    }

    /**
     * Handler for the layout's bulletin button; it flips right to the other face, and
     * onMapButtonClick flips back left.
     */
    public void onBulletinButtonClick(View v) {
        mFlipManager.flipRight();
    }

    public void onMapButtonClick(View v) {
        mFlipManager.flipLeft();
    }

    public void onHeadRightClick(View v) {
        Intent i = new Intent(this, VigilanceLegendActivity.class);
        i.putExtra("LEGEND_TYPE", VigilanceLegendActivity.TYPE_VIGICRUE);
        startActivity(i);

    }

}
