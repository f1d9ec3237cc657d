package fr.ralrilix.alertescitoyens.ui.activities.vigilance.buldair;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.OverlayItem;
import com.ralrilix.framework.map.BalloonItemizedOverlay;
import com.ralrilix.framework.network.PzNetwork;
import com.ralrilix.framework.utils.PzDate;
import com.ralrilix.framework.view.PzDialog;

import fr.ralrilix.alertescitoyens.R;
import fr.ralrilix.alertescitoyens.data.BuldairData;
import fr.ralrilix.alertescitoyens.data.DataManager;
import fr.ralrilix.alertescitoyens.data.VigilanceService;
import fr.ralrilix.alertescitoyens.ui.activities.vigilance.VigilanceBaseMapActivity;
import fr.ralrilix.alertescitoyens.ui.activities.vigilance.VigilanceLegendActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Activity displaying a Map of buldairs
 */
public class VigilanceBuldairMapActivity extends VigilanceBaseMapActivity implements VigilanceBaseMapActivity.IResponseReceive {

    // Attributes
    // *************************************************************************************************
    // view attributes
    private MapView mMap;                                   // the map
    private TextView mUpdateDateTV;                         // update date text view

    // overlay attributes
    private MyLocationOverlay mPos = null;                     // overlay indicating current position
    private MyItemizedOverlay mItemizeOverlayBleu;          // overlay with blue buldairs
    private MyItemizedOverlay mItemizeOverlayJaune;         // overlay with yellow buldairs
    private MyItemizedOverlay mItemizeOverlayVert;          // overlay with green buldairs
    private MyItemizedOverlay mItemizeOverlayRouge;         // overlay with red buldairs    

    // made public for the MyItemizedOverlay use
    public static final int BULDAIR_MAX_BLUE = 0;		// max value of "bleu" buldair
    /**
     * Colour bands on getI1(): 0 or below is blue, 1 to 4 green, 5 to 7 yellow. Anything above
     * BULDAIR_MAX_YELLOW goes red, so the colour chain in fillInColoredItemizedOverlay does not
     * read BULDAIR_MAX_RED.
     */
    public static final int BULDAIR_MAX_GREEN = 4;		// max value of "vert" buldair
    public static final int BULDAIR_MAX_YELLOW = 7;		// max value of "jaune" buldair
    public static final int BULDAIR_MAX_RED = 8;		// buldair equal or above this value are "rouge" buldairs
    /**
     * At this zoom level or below, only important cities stay visible. Above it, every city is
     * shown.
     */
    public static final int ZOOM_LEVEL_TOOGLE = 8;      // used to toogle non important cities display according to zoom level

    // buldair lists
    private HashMap<Integer, BuldairData> mBuldairs = null;            // buldair list
    private String mUpdateDate = null;

    // intent attributes
    private Intent mIntent;

    // overlay item attributes
    Drawable mMarkerVert;   // pin
    Drawable mMarkerJaune;     // "jaune" pin
    Drawable mMarkerBleu;     // "bleu" pin
    Drawable mMarkerRouge;     // "rouge" pin
    private CustomOverlayItem mCustomOverlay;		// item including geopoint, buldair id, and buldair value
    private BuldairData mCurrentBuldair;		// Buldair to display

    /**
     * GeoPoint takes microdegrees, so 45783088 is 45.783088 degrees and 3082352 is 3.082352
     * degrees.
     */
    public static final int MAP_BASE_LATITUDE = 45783088;          // base latitude when loading the map : default seems to be Clermont
    public static final int MAP_BASE_LONGITUDE = 3082352;          // base longitude when loading the map
    public static final int MAP_BASE_ZOOM_LEVEL = 6;               // base zoom level when loading the map
    public static final int MAP_LOCATION_ZOOM_LEVEL = 12;          // zoom level when map is set the current position
    private ProgressDialog progressDialog;

    /** Methods
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vigilance_map_buldair);
        initViews();
    }

    /**
     * Initializing views
     * sets listeners on buttons
     * initializes the map with corresponding overlays
     */
    private void initViews() {
        toggleHeadRightButton(true, true, R.string.vigilance_legend_title);

        // map initialization
        mMap = (MapView) findViewById(R.id.map_buldair);
        mUpdateDateTV = (TextView) findViewById(R.id.update_date);

        // buldairs depending on levels
        mMarkerBleu = getResources().getDrawable(R.drawable.pictos_bulldair_bleu);
        mMarkerBleu.setBounds(0, mMarkerBleu.getIntrinsicHeight(), mMarkerBleu.getIntrinsicWidth(), 0);
        mMarkerRouge = getResources().getDrawable(R.drawable.pictos_bulldair_rouge);
        mMarkerRouge.setBounds(0, mMarkerRouge.getIntrinsicHeight(), mMarkerRouge.getIntrinsicWidth(), 0);
        mMarkerVert = getResources().getDrawable(R.drawable.pictos_bulldair_vert);
        mMarkerVert.setBounds(0, mMarkerVert.getIntrinsicHeight(), mMarkerVert.getIntrinsicWidth(), 0);
        mMarkerJaune = getResources().getDrawable(R.drawable.pictos_bulldair_jaune);
        mMarkerJaune.setBounds(0, mMarkerJaune.getIntrinsicHeight(), mMarkerJaune.getIntrinsicWidth(), 0);
        mItemizeOverlayBleu = new MyItemizedOverlay(mMarkerBleu, mMap);
        mItemizeOverlayJaune = new MyItemizedOverlay(mMarkerJaune, mMap);
        mItemizeOverlayVert = new MyItemizedOverlay(mMarkerVert, mMap);
        mItemizeOverlayRouge = new MyItemizedOverlay(mMarkerRouge, mMap);  
    }

    /**
     * Called if activity is on resume
     * registers a receiver for Map intent
     * starts location listener
     */
    @Override
    public void onResume() {
        super.onResume();
        registerBroadcastReceiver(this);
        // Enabled before any download, so the position overlay exists when fillInItemizeOverlay
        // adds it back.
        enableCurrentPosition();
        mMap.postInvalidate();

        if (PzNetwork.isOnline(this)) {
            startDownloading();
        } else {
            PzDialog.showInformationDialog(this, R.string.dialog_no_internet_connection, 0);
            // Offline, the map still shows whatever data is cached, and the update date is hidden.
            onError();
        }
    }

    // *****************************************************
    // ***** EVENTS METHODS
    // *****************************************************

    /**
     * Called if mapActivity is paused
     * unregisters Receiver. Stops Location Listeners
     */
    @Override
    public void onPause() {
        super.onPause();
        // Pairs with registerBroadcastReceiver in onResume. Location updates also stop while the
        // screen is paused.
        unregisterReceiver(mReceiver);
        mPos.disableMyLocation();
        // A paused screen gets no reply, so the download dialog goes too; onResume shows it again
        // while the data is still missing.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Fill in corresponding buldair list
     */
    private void retrieveData() {
        mBuldairs = DataManager.getInstance().getBuldairs();
        mUpdateDate = DataManager.getInstance().getBuldairUpdateDate();
        // A result with one entry or none counts as no data, which makes startDownloading fetch
        // again.
        if (mBuldairs != null && mBuldairs.size() <= 1) {
            mBuldairs = null;
        }
    }

    /**
     * Download servers data
     */
    private void startDownloading() {
        retrieveData();
        if (mBuldairs == null) {
            progressDialog = ProgressDialog.show(this, null, getText(R.string.global_updating_data));
            Intent tmpIntent = new Intent(this, VigilanceService.class);
            tmpIntent.putExtra("TYPE", VigilanceService.TYPE_BULDAIR);
            tmpIntent.putExtra("URL", "https://www.vigilance-service.example/ws/fr/android/service/air-quality.json?noenc=1");
            startService(tmpIntent);
        } else {
            populateMap();
        }
    }

    // *****************************************************
    // ***** ACTION BAR LISTENER METHODS
    // *****************************************************

    public void onHeadRightClick(final View v) {
        mIntent = new Intent(VigilanceBuldairMapActivity.this, VigilanceLegendActivity.class);
        mIntent.putExtra("LEGEND_TYPE", VigilanceLegendActivity.TYPE_BULDAIR);
        startActivity(mIntent);
    }

    /**
     * When map button is pushed, map is centered on our position
     */
    public void onLocalisationClick(View view) {
        if (mMap != null && mPos != null) {
            if (mPos.getMyLocation() != null) {
                mMap.getController().animateTo(mPos.getMyLocation());
                mMap.getController().setZoom(MAP_LOCATION_ZOOM_LEVEL);
            } else {
                // With no fix yet, centring and zooming wait for the first location fix.
                mPos.runOnFirstFix(new Runnable() {
                    @Override
                    public void run() {
                        mMap.getController().animateTo(mPos.getMyLocation());
                        mMap.getController().setZoom(MAP_LOCATION_ZOOM_LEVEL);
                    }
                });
            }
        }
    }

    /**
     * Method called when the network task is finished
     * Called when a servers responds
     *
     * @param context Application's context
     * @param intent  Action's intent
     */
    @Override
    public void onResponseReceived(Context context, Intent intent) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // The map is re-centred on the default location on every server response, success or
        // failure.
        setMapDefaultLocation();
        retrieveData();
        final int tmpCode = intent.getIntExtra("oRes", VigilanceService.RESPONSE_CODE_ERROR);
        // Failure is a missing result extra (default RESPONSE_CODE_ERROR), an explicit
        // RESPONSE_CODE_ERROR, or a download that left too little data for retrieveData.
        if (tmpCode == VigilanceService.RESPONSE_CODE_ERROR || mBuldairs == null) {
            PzDialog.showInformationDialog(this, R.string.dialog_error_data_communication, 0);
            onError();
        } else {
            populateMap();
        }
    }

    /**
     * Populates the map with datas
     */
    private void populateMap() {
        fillInItemizeOverlay();
        final String tmpDate = PzDate.getFormattedDateFromString(mUpdateDate, " EE d MMM");
        mUpdateDateTV.setText(getString(R.string.vigilance_map_header_update_title) + " " + tmpDate);
        mUpdateDateTV.setVisibility(View.VISIBLE);
    }

    /**
     * Overlays are rebuilt from whatever DataManager holds, so cached markers stay visible after a
     * failure. With no data, only the position overlay remains.
     */
    private void onError() {
        retrieveData();
        fillInItemizeOverlay();
        mUpdateDateTV.setVisibility(View.INVISIBLE);
    }

    /**
     * Method centering the map on the default location
     */
    public void setMapDefaultLocation() {
        if (mMap != null) {
            mMap.getController().animateTo(new GeoPoint(MAP_BASE_LATITUDE, MAP_BASE_LONGITUDE));
            mMap.getController().setZoom(MAP_BASE_ZOOM_LEVEL);
        }
    }

    /**
     * Method initializing current position overlay and starts location listener
     */
    private void enableCurrentPosition() {
        if (mPos == null && mMap != null) {
            mPos = new MyLocationOverlay(this, mMap);
        }
        mPos.enableMyLocation();
        mMap.getOverlays().add(mPos);
    }

    /**
     * Fill in the overlays with the retrieved buldairs
     */
    private void fillInItemizeOverlay() {
        if (mMap != null) {
            // Clearing removes the position overlay too. It is added back first, so it stays
            // beneath the markers, which are drawn in list order.
            mMap.getOverlays().clear();
            if (mPos != null) {
                mMap.getOverlays().add(mPos);
            }
            if (mBuldairs != null && !mBuldairs.isEmpty()) {
                // Fresh overlays are built each time, so items from an earlier fill are not added
                // twice.
                mItemizeOverlayBleu = new MyItemizedOverlay(mMarkerBleu, mMap);
                mItemizeOverlayJaune = new MyItemizedOverlay(mMarkerJaune, mMap);
                mItemizeOverlayVert = new MyItemizedOverlay(mMarkerVert, mMap);
                mItemizeOverlayRouge = new MyItemizedOverlay(mMarkerRouge, mMap);

                fillInColoredItemizedOverlay();
                mMap.getOverlays().add(mItemizeOverlayBleu);
                mMap.getOverlays().add(mItemizeOverlayJaune);
                mMap.getOverlays().add(mItemizeOverlayVert);
                mMap.getOverlays().add(mItemizeOverlayRouge);
            }
        }
    }

    /**
     * Initialize the colored itemize overlay using markers depending on levels
     */
    private void fillInColoredItemizedOverlay() {
        // Keys are copied to an array first. HashMap order is arbitrary, so item order inside each
        // colour overlay is not fixed.
        Object[] tmpKeys = mBuldairs.keySet().toArray();
        for (int i = 0; i < tmpKeys.length; i++) {
            mCurrentBuldair = mBuldairs.get(tmpKeys[i]);
            // getI1() becomes both the balloon snippet and mValue, which draw prints on the pin.
            // mID is what a balloon tap sends as BULDAIR_ID.
            mCustomOverlay = new CustomOverlayItem(
                    new GeoPoint(mCurrentBuldair.getLatitude(), mBuldairs.get(tmpKeys[i]).getLongitude()),
                    mCurrentBuldair.getCityName(),
                    String.valueOf(mCurrentBuldair.getI1()),
                    mCurrentBuldair.getId(),
                    mCurrentBuldair.getI1(),
                    mCurrentBuldair.isImportantCity());
            mCurrentBuldair = mBuldairs.get(tmpKeys[i]);
            if (mCurrentBuldair != null) {
                if (mCurrentBuldair.getI1() <= BULDAIR_MAX_BLUE) {
                    mItemizeOverlayBleu.addItem(mCustomOverlay);
                } else if (mCurrentBuldair.getI1() <= BULDAIR_MAX_GREEN) {
                    mItemizeOverlayVert.addItem(mCustomOverlay);
                } else if (mCurrentBuldair.getI1() <= BULDAIR_MAX_YELLOW) {
                    mItemizeOverlayJaune.addItem(mCustomOverlay);
                } else {
                    mItemizeOverlayRouge.addItem(mCustomOverlay);
                }
            }
        }

        // Each overlay is populated only after all its items are added. myPopulate also hides
        // non-important cities when zoomed out.
        mItemizeOverlayBleu.myPopulate();
        mItemizeOverlayVert.myPopulate();
        mItemizeOverlayJaune.myPopulate();
        mItemizeOverlayRouge.myPopulate();
    }

    /**
     * Class CustomOverlayItem
     * Used to include buldair id and value in OverlayItem
     */
    public class CustomOverlayItem extends OverlayItem {
        public int mID;
        public int mValue;
        public boolean mImportantCity;

        public CustomOverlayItem(GeoPoint point, String title, String snippet) {
            super(point, title, snippet);
        }

        /**
         * CustomOverlayItem constructor
         *
         * @param overlayId    buldair ID
         * @param overlayValue buldair Value
         */
        public CustomOverlayItem(GeoPoint point, String title, String snippet, final int overlayId, final int overlayValue, boolean important) {
            super(point, title, snippet);
            mID = overlayId;
            mValue = overlayValue;
            mImportantCity = important;
        }
    }

    /**
     * Description: Class MyItemizedOverlay
     */
    class MyItemizedOverlay extends BalloonItemizedOverlay<OverlayItem> {
        private static final int OVERLAY_TEXT_SIZE = 24;            // text displayed on markers size
        private int mZoomLevel = 1;
        private int mLastZoomLevel = 1;
        private Intent mIntent;
        private int tmpInt;
        private boolean isImportantCity = true;

        private List<CustomOverlayItem> mOverlayItemList = new ArrayList<CustomOverlayItem>();
        private List<CustomOverlayItem> mOverlayHideItemList = new ArrayList<CustomOverlayItem>();
        private Paint mPaint = new Paint();

        public MyItemizedOverlay(Drawable defaultMarker, MapView mapView) {
            // boundCenterBottom anchors each marker's bottom centre on its point, so the pin tip
            // marks the city.
            super(boundCenterBottom(defaultMarker), mapView);
            mPaint.setTextSize(OVERLAY_TEXT_SIZE);
            mPaint.setColor(Color.WHITE);
            mPaint.setAntiAlias(true);
            setBalloonBottomOffset(53);


        }

        @Override
        protected OverlayItem createItem(int i) {
            return mOverlayItemList.get(i);
        }

        public void addItem(CustomOverlayItem overlay) {
            mOverlayItemList.add(overlay);
        }

        @Override
        public int size() {
            return mOverlayItemList.size();
        }

        public void myPopulate() {
            checkOutOverlayDisplay();
            // Clearing the focused index before populate keeps it from pointing at an item the
            // rebuilt list no longer holds.
            setLastFocusedIndex(-1);
            populate();
        }

        /**
         * Move overlay from visible list to hidden list
         */
        public void hideOverlayItem(CustomOverlayItem overlay) {
            // Items move between the two lists rather than being deleted, so zooming back in
            // restores them.
            mOverlayHideItemList.add(overlay);
            mOverlayItemList.remove(overlay);
        }

        /**
         * Move overlay from hidden list to visible list
         */
        public void showOverlayItem(CustomOverlayItem overlay) {
            mOverlayItemList.add(overlay);
            mOverlayHideItemList.remove(overlay);
        }

        /**
         * Clear lists
         */
        public void clear() {
            mOverlayHideItemList.clear();
            mOverlayItemList.clear();
        }

        /**
         * Toggles the non important cities when the zoom level crosses ZOOM_LEVEL_TOOGLE,
         * hiding the balloon of a non important city when zooming out,
         * then draws the value of each visible marker
         */
        @Override
        public void draw(Canvas canvas, MapView mapView, boolean shadow) {
            mZoomLevel = mMap.getZoomLevel();

            // The overlay is rebuilt only when the zoom crosses ZOOM_LEVEL_TOOGLE, not on every
            // frame. mLastZoomLevel starts at 1, so a first draw above the threshold also runs
            // myPopulate.
            if (mZoomLevel > ZOOM_LEVEL_TOOGLE && mLastZoomLevel <= ZOOM_LEVEL_TOOGLE) {
                // display all cities
                myPopulate();
            } else if (mZoomLevel <= ZOOM_LEVEL_TOOGLE && mLastZoomLevel > ZOOM_LEVEL_TOOGLE) {
                // hide the unimportant cities overlays
                if (!isImportantCity)
                    hideBalloon();
                // isImportantCity comes from the last tapped marker. Its balloon is closed when
                // that city is about to be hidden.
                myPopulate();
            }
            mLastZoomLevel = mZoomLevel;

            super.draw(canvas, mapView, shadow);
            int i = 0;
            while (i < mOverlayItemList.size()) {
                final GeoPoint geoPoint = mOverlayItemList.get(i).getPoint();
                final Point ptDuScreen = new Point();
                mapView.getProjection().toPixels(geoPoint, ptDuScreen);
                // Labels are drawn after super.draw, so they sit on top of the markers. Text is
                // shifted left 7 px for a single digit and 15 px otherwise, and 25 px up: a value
                // of 5 at x=100 starts at x=93, and a value of 12 starts at x=85.
                tmpInt = mOverlayItemList.get(i).mValue;

                // shifting pin legend
                canvas.drawText(String.valueOf(tmpInt),
                        (tmpInt < 10) ? ptDuScreen.x - 7 : ptDuScreen.x - 15,
                        ptDuScreen.y - 25, mPaint);
                i++;
            }
        }

        @Override
        public boolean onBalloonTap(int index, OverlayItem item) {
            boolean retour = false;
            if (item != null) {

                mIntent = new Intent(mMap.getContext(), VigilanceBulletinBuldairActivity.class);
                // The cast holds because addItem accepts only CustomOverlayItem, so every item in
                // the list is one.
                mIntent.putExtra("BULDAIR_ID", ((CustomOverlayItem) item).mID);

                startActivity(mIntent);
                retour = true;
            }
            return retour;
        }

        @Override
        public boolean onTap(int index) {
            // Remembered for draw, which closes the balloon of a non-important city when zooming
            // out past the threshold.
            isImportantCity = mOverlayItemList.get(index).mImportantCity;
            return super.onTap(index);
        }


        public void checkOutOverlayDisplay() {
            mZoomLevel = mMap.getZoomLevel();
            if (mZoomLevel <= ZOOM_LEVEL_TOOGLE) {
                for (int i = 0; i < mOverlayItemList.size(); i++) {
                    if (!mOverlayItemList.get(i).mImportantCity) {
                        hideOverlayItem(mOverlayItemList.get(i));
                        // Removing an item shifts the next one into index i, so i steps back to
                        // check that slot again.
                        i--;
                    }
                }
            } else {
                int i = 0;
                while (mOverlayHideItemList.size() > 0) {
                    showOverlayItem(mOverlayHideItemList.get(i));
                    // The decrement and increment cancel out, so index 0 is always taken until the
                    // hidden list is empty.
                    i--;
                    i++;
                }
            }
        }
    }
}
