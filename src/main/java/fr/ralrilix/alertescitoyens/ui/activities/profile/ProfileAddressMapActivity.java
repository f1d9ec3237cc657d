/*
 * Lets the user place or drag a single marker on a map for an address, then sends that address to
 * a background service to be created or updated. onCreate reads the address text, name, edit id,
 * coordinates and city from the starting intent; initMap puts one marker at the given coordinates,
 * or at the city's coordinates when either is -1.0, and zooms to it. AddressOverlay.onTouchEvent
 * lets the user drag the marker: it removes the item while a floating image follows the finger,
 * then re-adds it where it is dropped. onHeadRightClick reads the marker position, builds a JSON
 * body and starts DataService behind a progress dialog. ResponseReceiver closes that dialog when a
 * reply broadcast arrives and opens the next screen.
 */
package fr.ralrilix.alertescitoyens.ui.activities.profile;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.ralrilix.framework.map.PzLocation;
import com.ralrilix.framework.utils.PzLog;

import fr.ralrilix.alertescitoyens.R;
import fr.ralrilix.alertescitoyens.data.DataService;
import fr.ralrilix.alertescitoyens.data.QueryManager;
import fr.ralrilix.alertescitoyens.ui.activities.alert.AlertsListActivity;
import fr.ralrilix.alertescitoyens.utils.UtilFacebook;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Attach address to the device profile. Shows a map with the address.
 */
public class ProfileAddressMapActivity extends MapActivity {
    /**
     * Extra and JSON key names shared with the screens that start this one and with the code that
     * handles the service reply.
     */
    public final static String KEY_ID = "id";
    public final static String KEY_STATUS = "status";
    public final static String EXTRA_EDIT_ADDRESS_ID = "edit_address_id";
    public final static String EXTRA_ADDRESS_NAME = "extra_address_name";
    public final static String EXTRA_ADDRESS = "extra_address";
    public final static String EXTRA_MAIN_ADDRESS = "main_address";
    public final static String EXTRA_ADDRESS_LATITUDE = "extra_address_latitude";
    public final static String EXTRA_ADDRESS_LONGITUDE = "extra_address_longitude";

    /**
     * JSON field names of the address body built in onHeadRightClick.
     */
    private final static String KEY_PROFILE_DEVICE_ID = "device_id";
    private final static String KEY_PROFILE_NAME = "name";
    private final static String KEY_PROFILE_ADDRESS = "address";
    private final static String KEY_PROFILE_IS_DEFAULT = "is_default";
    private final static String KEY_PROFILE_CITY_ID = "city_id";
    private final static String KEY_PROFILE_CITY_NAME = "city_name";
    private final static String KEY_PROFILE_LATITUDE = "latitude";
    private final static String KEY_PROFILE_LONGITUDE = "longitude";

    /**
     * onHeadRightClick reads the overlay at this index, which is the address overlay only while it
     * is the first overlay on the map.
     */
    private static final int OVERLAY_MY_ADDRESS = 0;

    private City mCitySelected;
    /**
     * -1.0 marks "no coordinate given"; a real coordinate of exactly -1.0 is also taken as absent.
     */
    private double mAddressLatitude = -1.0;
    private double mAddressLongitude = -1.0;
    private String mAddressName;
    private String mAddress;
    /**
     * -1 means a new address; any other value is the id of the address being edited and selects a
     * modification request.
     */
    private int mEditAddressId;
    /**
     * Defaults to true when the extra is absent. It sets is_default in the request and chooses the
     * screen opened after a creation.
     */
    private boolean isMainAddress;

    // Map
    private MapView mMapView;
    private MapController mMapController;
    private List<Overlay> mapOverlays; // Overlays

    private ProgressDialog mProgressDialog;
    protected ResponseReceiver mReceiver;

    private TextView addressNameTV;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_map);

        // The selected city is needed whenever either coordinate is missing, because initMap then
        // centres on it.
        mCitySelected = getIntent().getParcelableExtra(ProfileCityCompletionActivity.KEY_CITY);
        mAddress = getIntent().getStringExtra(EXTRA_ADDRESS);
        mAddressName = getIntent().getStringExtra(EXTRA_ADDRESS_NAME);
        mEditAddressId = getIntent().getIntExtra(EXTRA_EDIT_ADDRESS_ID, -1);

        mAddressLatitude = getIntent().getDoubleExtra(EXTRA_ADDRESS_LATITUDE, -1.0);
        mAddressLongitude = getIntent().getDoubleExtra(EXTRA_ADDRESS_LONGITUDE, -1.0);
        isMainAddress = getIntent().getBooleanExtra(EXTRA_MAIN_ADDRESS, true);

        addressNameTV = (TextView) findViewById(R.id.address_name);
        addressNameTV.setText(mAddressName);

        initMap();
        // Registered for the screen's whole life, so that a reply arriving while the screen is
        // paused (locked, left) still closes the progress dialog and moves on.
        registerBroadcastReceiver();
    }

    private void initMap() {
        mMapView = (MapView) findViewById(R.id.mapview);
        mMapView.setBuiltInZoomControls(true);

        mMapController = mMapView.getController(); // Used to zoom and center

        mapOverlays = mMapView.getOverlays();

        Drawable marker = getResources().getDrawable(R.drawable.picto_address_movable);
        marker.setBounds(0, 0, marker.getIntrinsicWidth(), marker.getIntrinsicHeight());
        // The AddressOverlay constructor looks up the drag image in the layout, so setContentView
        // must run before initMap.
        AddressOverlay address = new AddressOverlay(marker);

        // On centre la carte sur les coordonnées du point
        if (mAddressLatitude != -1.0 && mAddressLongitude != -1.0) {
            // Both coordinates must be set; latitude 48.85 with longitude -1.0 falls back to the
            // city's position.
            address.addOverlay(new OverlayItem(PzLocation.getGeoPointFromLatitudeLongitude(mAddressLatitude, mAddressLongitude), "", ""));
            // GeoPoint takes microdegrees: 48.8566 * 1E6 gives 48856600, and the int cast
            // truncates any remaining fraction.
            centerMapOnPoint(new GeoPoint((int) (mAddressLatitude * 1E6), (int) (mAddressLongitude * 1E6)), true);
            PzLog.d("Position from address");
        } else {
            address.addOverlay(new OverlayItem(PzLocation.getGeoPointFromLatitudeLongitude(mCitySelected.getLatitude(), mCitySelected.getLongitude()), "", ""));
            centerMapOnPoint(new GeoPoint((int) (mCitySelected.getLatitude() * 1E6), (int) (mCitySelected.getLongitude() * 1E6)), true);
            PzLog.d("Position from city coordinates");
        }

        mMapView.getOverlays().add(address);
    }

    /**
     * Centre la map sur un point, et met à jour la valeur du zoom.
     * 
     * @param centerGeoPoint
     * @param reInitZoom
     *            si on doit réinitialiser le zoom
     */
    protected void centerMapOnPoint(GeoPoint centerGeoPoint, boolean reInitZoom) {
        // A null point is ignored: the map neither moves nor changes zoom.
        if ( centerGeoPoint != null ) {
            mMapController.animateTo(centerGeoPoint);
            if (reInitZoom) {
                mMapController.setZoom(16);
            }
        }
    }

    /**
     * MapActivity requires this; false reports that no route is displayed.
     */
    protected boolean isRouteDisplayed() {
        return false;
    }


    @Override
    public void onResume() {

        super.onResume();
        UtilFacebook.getInstance().trackInstall(this);
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration made in onCreate.
        unregisterReceiver(mReceiver);
    }


    /**
     * Sends the marker's current position as the address. The text fields come from the starting
     * intent; only the coordinates come from the map.
     */
    public void onHeadRightClick(View pView) {
        ItemizedOverlay<OverlayItem> addAddressOverlay = (ItemizedOverlay<OverlayItem>) mapOverlays.get(OVERLAY_MY_ADDRESS);

        // During a drag the item is removed from the overlay, so a click made then sends nothing.
        if ( addAddressOverlay.size() != 0 ) {
            // Converts back from microdegrees, e.g. 48856600 / 1E6 = 48.8566.
            double latitude = addAddressOverlay.getItem(0).getPoint().getLatitudeE6() / 1E6;
            double longitude = addAddressOverlay.getItem(0).getPoint().getLongitudeE6() / 1E6;

            try {
                int deviceId = QueryManager.getInstance().getUserId();
                // With no user id (-1), nothing is sent and no dialog appears.
                if ( deviceId != -1 ) {
                    JSONObject jsonAddress = new JSONObject();

                    jsonAddress.put(KEY_PROFILE_DEVICE_ID, deviceId);
                    jsonAddress.put(KEY_PROFILE_NAME, mAddressName);
                    jsonAddress.put(KEY_PROFILE_ADDRESS, mAddress);
                    jsonAddress.put(KEY_PROFILE_CITY_ID, mCitySelected.getId());
                    jsonAddress.put(KEY_PROFILE_CITY_NAME, mCitySelected.getName());
                    jsonAddress.put("country", "FR");
                    // Sent as the string "1" or "0" in the JSON, while the intent extra below
                    // carries the same choice as a boolean.
                    jsonAddress.put(KEY_PROFILE_IS_DEFAULT, (isMainAddress ? "1" : "0"));
                    jsonAddress.put("type", "android");

                    jsonAddress.put(KEY_PROFILE_LATITUDE, latitude);
                    jsonAddress.put(KEY_PROFILE_LONGITUDE, longitude);

                    String strAddress = jsonAddress.toString();

                    Intent msgIntent = new Intent(this, DataService.class);
                    // The edit id picks the request type and the dialog message; only a
                    // modification also carries the address id under KEY_ID.
                    if ( mEditAddressId == -1 ) { 
                        msgIntent.putExtra("iType", DataService.TYPE_ADDRESS_CREATION);
                        PzLog.d("Address creation: " + strAddress);
                        mProgressDialog = ProgressDialog.show( this, null, getString(R.string.dialog_profile_adding_address_message) );
                    } else {
                        msgIntent.putExtra("iType", DataService.TYPE_ADDRESS_MODIFICATION);
                        msgIntent.putExtra(KEY_ID, mEditAddressId);
                        PzLog.d("Address modification: " + strAddress);
                        mProgressDialog = ProgressDialog.show( this, null, getString(R.string.dialog_profile_update_address_message) );
                    }

                    msgIntent.putExtra("is_default", isMainAddress);
                    msgIntent.putExtra("is_travel", false);
                    msgIntent.putExtra("data", strAddress);

                    // The progress dialog stays open until ResponseReceiver dismisses it.
                    startService(msgIntent);
                }
            } catch (JSONException e) {
                PzLog.e("Error while creating address: " + e.getMessage());
            }
        }
    }


    /**
     * Called after the response from the web request.
     */
    private class ResponseReceiver extends BroadcastReceiver {
        /**
         * registerBroadcastReceiver filters on this action.
         */
        public static final String ACTION_RESP = "fr.ralrilix.alertescitoyens.intent.action.MESSAGE_PROCESSED";

        @Override
        public void onReceive(Context context, Intent intent) {
            // A reply without a type yields -1: the dialog is dismissed, but the screen does not
            // change.
            int type = intent.getIntExtra("iType", -1);

            if ( mProgressDialog != null ) {
                mProgressDialog.dismiss();
            }
            if ( type == DataService.TYPE_ADDRESS_CREATION ) {
                Intent newIntent;
                // A secondary address returns to MyProfileActivity, clearing the activities above
                // an existing instance. A main address continues to the alerts list.
                if ( !isMainAddress ) {
                    newIntent = new Intent(ProfileAddressMapActivity.this, MyProfileActivity.class);
                    newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                } else {
                    newIntent = new Intent(ProfileAddressMapActivity.this, AlertsListActivity.class);
                }
                // Finishing first takes this screen off the back stack, so the next screen does
                // not return to it.
                ProfileAddressMapActivity.this.finish();
                ProfileAddressMapActivity.this.startActivity(newIntent);
            } else if ( type == DataService.TYPE_ADDRESS_MODIFICATION ) {
                Intent newIntent = new Intent(ProfileAddressMapActivity.this, MyProfileActivity.class);
                newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                ProfileAddressMapActivity.this.finish();
                ProfileAddressMapActivity.this.startActivity(newIntent);
            }
        }

    }

    /**
     * To filter only intent from web services
     */
    private void registerBroadcastReceiver() {
        IntentFilter filter = new IntentFilter(ResponseReceiver.ACTION_RESP);
        // A filter that lists the default category also matches reply intents that carry that
        // category.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        mReceiver = new ResponseReceiver();
        registerReceiver(mReceiver, filter);
    }


    /**
     * Holds the marker items in its own list. Each change to that list is followed by populate so
     * ItemizedOverlay reads it again through size and createItem.
     */
    public class AddressOverlay extends ItemizedOverlay<OverlayItem> {
        private List<OverlayItem> items = new ArrayList<OverlayItem>();
        private Drawable marker = null;
        /**
         * Non-null only between a touch-down that hits an item and the matching touch-up.
         */
        private OverlayItem inDrag = null;
        private ImageView dragImage = null;
        /**
         * The image offsets put the drag image's bottom centre on the target point. The touch
         * offsets keep the grabbed spot under the finger.
         */
        private int xDragImageOffset = 0;
        private int yDragImageOffset = 0;
        private int xDragTouchOffset = 0;
        private int yDragTouchOffset = 0;

        public AddressOverlay(Drawable marker) {
            super(marker);
            this.marker = marker;

            // The layout must contain an ImageView with id drag that has a drawable; its size sets
            // the image offsets.
            dragImage = (ImageView) findViewById(R.id.drag);
            xDragImageOffset = dragImage.getDrawable().getIntrinsicWidth() / 2;
            yDragImageOffset = dragImage.getDrawable().getIntrinsicHeight();

            populate(); // Populate is critical : without it, no Overlay Item is shown on the map.
        }

        protected void addOverlay(OverlayItem overlay) {
            items.add(overlay);
            populate();
        }

        @Override
        protected OverlayItem createItem(int i) {
            return (items.get(i));
        }

        @Override
        public void draw(Canvas canvas, MapView mapView, boolean shadow) {
            super.draw(canvas, mapView, shadow);

            // Sets the marker bounds so its bottom centre sits on the item's point; those bounds
            // are also used by the hit test in onTouchEvent.
            boundCenterBottom(marker);
        }

        @Override
        public int size() {
            return (items.size());
        }

        public boolean onTouchEvent(MotionEvent event, MapView mapView) {
            final int action = event.getAction();
            final int x = (int) event.getX();
            final int y = (int) event.getY();
            boolean result = false;

            // Each item's point is projected to screen pixels, and the touch is tested against the
            // marker relative to that pixel.
            if ( action == MotionEvent.ACTION_DOWN ) {
                for (OverlayItem item : items) {
                    Point p = new Point(0, 0);

                    mMapView.getProjection().toPixels(item.getPoint(), p);

                    if ( hitTest(item, marker, x - p.x, y - p.y) ) {
                        result = true;
                        inDrag = item;
                        // The item leaves the overlay so the map stops drawing it; the drag image
                        // stands in for it until release.
                        items.remove(inDrag);
                        populate();

                        // Offsets are zeroed so the image first lands exactly on the item's pixel.
                        // Then they take the grab offset: a touch at (110, 195) on an item at
                        // (100, 200) gives (10, -5).
                        xDragTouchOffset = 0;
                        yDragTouchOffset = 0;

                        setDragImagePosition(p.x, p.y);
                        dragImage.setVisibility(View.VISIBLE);

                        xDragTouchOffset = x - p.x;
                        yDragTouchOffset = y - p.y;

                        break;
                    }
                }
            } else if ( action == MotionEvent.ACTION_MOVE && inDrag != null ) {
                // Only an active drag is handled; other moves fall through to super, so the map
                // can still pan.
                setDragImagePosition(x, y);
                result = true;
            } else if ( action == MotionEvent.ACTION_UP && inDrag != null ) {
                dragImage.setVisibility(View.GONE);

                // Removing the grab offset gives the marker's anchor: a release at (210, 295) with
                // offset (10, -5) drops the point at (200, 300).
                GeoPoint pt = mMapView.getProjection().fromPixels(x - xDragTouchOffset, y - yDragTouchOffset);
                PzLog.e("New position: " + pt.getLatitudeE6() / 1E6 + "/" + pt.getLongitudeE6() / 1E6);
                // A new item keeps the title and snippet. With one marker it is again item 0, the
                // one onHeadRightClick reads.
                OverlayItem toDrop = new OverlayItem(pt, inDrag.getTitle(), inDrag.getSnippet());
                items.add(toDrop);
                populate();

                inDrag = null;
                result = true;
            }

            // Returning true consumes the event; otherwise the default overlay handling runs.
            return (result || super.onTouchEvent(event, mapView));
        }

        private void setDragImagePosition(int x, int y) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) dragImage.getLayoutParams();

            // Left margin = x minus half the image width minus the grab offset; the top margin
            // uses the full image height, so the image bottom meets the point.
            lp.setMargins(x - xDragImageOffset - xDragTouchOffset, y - yDragImageOffset - yDragTouchOffset, 0, 0);
            dragImage.setLayoutParams(lp);
        }

    }

}
