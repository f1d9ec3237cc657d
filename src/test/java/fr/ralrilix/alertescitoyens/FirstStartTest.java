/*
 * Walks a new user's first start through the app with a Device: each test launches the splash
 * screen, accepts the terms, then goes through the profile's pages, the city completion, auto
 * location, the address map and the demo, checking the screen on top and what QueryManager stored.
 * The helpers chain, so acceptTerms must run before toAddressStep's "Valider", and restart
 * relaunches the splash screen and waits until it has routed elsewhere. step reads the profile's
 * ViewFlipper page: 0 after the terms, 1 the address choice, 2 the address form. locate sets the
 * static ShadowDeviceGeocoder.fromLocation answer, and touch shares the clock field across
 * gestures.
 */
package fr.ralrilix.alertescitoyens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.ralrilix.framework.data.PzPreferencesManager;
import com.ralrilix.framework.view.PzPageIndicator;
import com.ralrilix.framework.view.PzPagedView;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;

import fr.ralrilix.alertescitoyens.data.QueryManager;
import fr.ralrilix.alertescitoyens.network.PzJSONResponseCityCompletion;
import fr.ralrilix.alertescitoyens.ui.activities.CguActivity;
import fr.ralrilix.alertescitoyens.ui.activities.DemoActivity;
import fr.ralrilix.alertescitoyens.ui.activities.SplashActivity;
import fr.ralrilix.alertescitoyens.ui.activities.alert.AlertsListActivity;
import fr.ralrilix.alertescitoyens.ui.activities.profile.City;
import fr.ralrilix.alertescitoyens.ui.activities.profile.ProfileActivity;
import fr.ralrilix.alertescitoyens.ui.activities.profile.ProfileAddressMapActivity;
import fr.ralrilix.alertescitoyens.ui.activities.profile.ProfileCityCompletionActivity;
import fr.ralrilix.alertescitoyens.utils.UtilsAlertesCitoyens;
import fr.ralrilix.alertescitoyens.utils.UtilsPrefs;

/** J1 launch, J2 terms, J7 profile, J8-J11 the main address, J39 demo: a new user's first start. */
@RunWith(RobolectricTestRunner.class)
public class FirstStartTest {
    /**
     * The completion's caption for Lyon with all nine zip codes; choosing "lyon" in the completion
     * puts this exact text in the city field.
     */
    private static final String LYON = "Lyon (69001,69002,69003,69004,69005,69006,69007,69008,69009)";
    /**
     * JUnit builds a new test instance per test method, so each test gets its own Device with an
     * empty screen stack.
     */
    private final Device device = new Device();
    /**
     * Event time for touch; it starts at 0 and each event adds 20 ms, so events in one gesture
     * arrive in order.
     */
    private long clock;

    /** J1 routes on each start: terms when newer, then the profile, its address step, (J11) the alert list. */
    @Test
    public void startRoutesThroughTermsAndProfile() {
        acceptTerms();
        assertNotNull(PzPreferencesManager.getInstance().getPreference(UtilsPrefs.KEY_PREF_CGU_DATE, Long.class, null));
        // Accepting stores the date preference and opens the profile on page 0.
        assertEquals(0, step(device.top(ProfileActivity.class)));

        // The profile is not created yet, so a relaunch lands on page 0 again; step casts, so any
        // other top screen fails with a ClassCastException.
        assertEquals(0, step(restart()));
        device.click("Une femme");
        device.click("Valider");
        // Choosing a gender and validating moves to page 1 and writes a user row whose third
        // column reads "0".
        assertEquals(1, step(device.top(ProfileActivity.class)));
        Cursor user = QueryManager.getInstance().getUser();
        assertTrue(user.moveToFirst());
        assertEquals("0", user.getString(2));
        // Once the profile exists, a relaunch opens the address page directly.
        assertEquals(1, step(restart()));
    }

    /** J8: the completion lists the server's matches; the chosen city fills the field and is stored. */
    @Test
    public void cityPickedIsStored() {
        toAddressStep();
        device.click("Saisir l'adresse");
        Flows.pickCity(device, "lyon");
        assertEquals(LYON, text(R.id.cityET));
        Cursor city = QueryManager.getInstance().getCity("69123");
        assertTrue(city.moveToFirst());
        assertEquals("Lyon", city.getString(1));
        assertTrue(device.top().findViewById(R.id.headRightBT).isShown());

        // Tapping the filled field reopens the completion; Done with no choice returns with the
        // city cleared and the header's right button hidden again.
        device.click(R.id.cityET);
        ((EditText) device.top().findViewById(R.id.cityET)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        device.settle();
        assertEquals("", text(R.id.cityET));
        assertFalse(device.top(ProfileActivity.class).findViewById(R.id.headRightBT).isShown());
    }

    /** J8: answers change the list on the screen's thread; the completion thread ends with its screen. */
    @Test
    public void completionListChangesOnScreenThreadAndEndsWithScreen() throws Exception {
        toAddressStep();
        device.click("Saisir l'adresse");
        device.click(R.id.cityET);
        ProfileCityCompletionActivity completion = device.top(ProfileCityCompletionActivity.class);
        ListView list = (ListView) completion.findViewById(android.R.id.list);
        EditText typed = (EditText) completion.findViewById(R.id.cityET);
        // Waits for the first answer to fill the list, so there is a count to compare against.
        device.until(() -> list.getCount() > 1, 10000);
        int shown = list.getAdapter().getCount();
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        typed.setText("lyon");
        // One idle runs what is already queued; after that the loop only ends when the answer
        // posts to the main thread (the looper is no longer idle) or when the count changes.
        main.idle();
        // The screen's thread stands still until the answer is handed to it.
        long end = System.currentTimeMillis() + 10000;
        while (main.isIdle() && list.getAdapter().getCount() == shown && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        // An unchanged count proves the answer did not touch the adapter from the completion
        // thread; settle then runs the posted message, and "lyon" leaves one entry.
        assertEquals(shown, list.getAdapter().getCount());
        device.settle();
        assertEquals(1, list.getCount());

        Field field = ProfileCityCompletionActivity.class.getDeclaredField("mCompletionThread");
        field.setAccessible(true);
        // Reads the private worker thread before leaving, since the screen may drop its reference
        // when it closes.
        Thread worker = (Thread) field.get(completion);
        // Typing first keeps the worker busy, so the join checks that closing the screen stops a
        // running worker, not an idle one.
        typed.setText("lyo");
        device.back();
        worker.join(5000);
        assertFalse(worker.isAlive());
    }

    @Test
    public void completionGivesOneCityPerZip() {
        PzJSONResponseCityCompletion response = new PzJSONResponseCityCompletion();
        response.populateFromJSONRespone("[{\"value\":\"69123\",\"caption\":\"Lyon (69001,69002)\",\"latitude\":45.76,\"longitude\":4.83}]");
        // One entry with two zips becomes two cities, e.g. "Lyon (69001,69002)" gives "Lyon
        // (69001)" and "Lyon (69002)", each with the entry's id and coordinates.
        assertEquals(2, response.getCityList().size());
        City second = response.getCityList().get(1);
        assertEquals("Lyon (69002)", second.getName());
        assertEquals("69123", second.getId());
        assertEquals(4.83, second.getLongitude(), 0);
    }

    /** J9: a fix and the geocoder's answer fill the address and city, then the map opens there. */
    @Test
    public void autoLocationFillsAddressAndOpensMap() {
        toAddressStep();
        locate("20 rue de la République", "Lyon", 45.7601, 4.8361);
        // The geocoder answer arrives asynchronously, so the test waits for the city field before
        // checking it.
        device.until(() -> text(R.id.cityET).length() > 0, 10000);
        assertEquals("Lyon (69001)", text(R.id.cityET));
        assertEquals("20 rue de la République", text(R.id.addressET));
        assertTrue(QueryManager.getInstance().getCity("69123").moveToFirst());
        device.click("Valider");
        // Validating opens the map centred on the fix, passed as latitude and longitude extras.
        Intent map = device.top(ProfileAddressMapActivity.class).getIntent();
        assertEquals(45.7601, map.getDoubleExtra("extra_address_latitude", 0), 0);
        assertEquals(4.8361, map.getDoubleExtra("extra_address_longitude", 0), 0);
    }

    /** J9 with no position (Back ends the wait), then at a place with no locality: the city is picked by hand. */
    @Test
    public void autoLocationWaitEndsAndCityWithoutLocalityIsPicked() {
        toAddressStep();
        ShadowLocationManager gps = shadowOf((LocationManager) device.app.getSystemService(Context.LOCATION_SERVICE));
        device.click("Me localiser automatiquement");
        Dialog waiting = ShadowDialog.getLatestDialog();
        // Back on the waiting dialog ends the search: the dialog closes and no location listener
        // remains.
        waiting.onBackPressed();
        device.settle();
        assertFalse(waiting.isShowing());
        assertTrue(gps.getLocationUpdateListeners().isEmpty());

        // The geocoder gives an address line but a null locality, so the form keeps the line and
        // the city stays empty.
        locate("Lieu-dit les Granges", null, 45.9, 4.7);
        device.settle();
        assertEquals(2, step(device.top(ProfileActivity.class)));
        assertEquals("", text(R.id.cityET));
        assertEquals("Lieu-dit les Granges", text(R.id.addressET));
        // The header button stays hidden until a city is set, and appears once one is picked by
        // hand.
        assertFalse(device.top().findViewById(R.id.headRightBT).isShown());
        Flows.pickCity(device, "Lyon");
        assertTrue(device.top(ProfileActivity.class).findViewById(R.id.headRightBT).isShown());
    }

    /** J11 left (another screen comes up) while the address is saved: the reply still moves on. */
    @Test
    public void addressSavedWhileMapScreenLeft() {
        toAddressStep();
        device.click("Saisir l'adresse");
        Flows.pickCity(device, "Lyon");
        ((EditText) device.top().findViewById(R.id.addressET)).setText("1 place de la Mairie");
        device.click("Valider");
        ProfileAddressMapActivity map = device.top(ProfileAddressMapActivity.class);
        // The save starts from the map's header button, and the demo is then started on top before
        // the reply is handled.
        map.findViewById(R.id.headRightBT).performClick();
        device.start(DemoActivity.class);
        // Device.start settles, so by now the reply has arrived; it still finishes the map and
        // opens the alert list with the default address stored.
        assertTrue(map.isFinishing());
        device.top(AlertsListActivity.class);
        assertTrue(QueryManager.getInstance().getDefaultAddress().moveToFirst());
    }

    /** J10 by hand (Back from the summary returns to the address step), J11 drag the marker and save. */
    @Test
    public void manualAddressMarkerDraggedAndSaved() {
        toAddressStep();
        ProfileActivity profile = device.top(ProfileActivity.class);
        device.click("Saisir l'adresse");
        assertEquals(2, step(profile));
        // Back from the form changes pages inside the same ProfileActivity instead of closing it.
        device.back();
        assertEquals(1, step(profile));
        device.click("Saisir l'adresse");
        Flows.pickCity(device, "Lyon");
        ((EditText) profile.findViewById(R.id.addressET)).setText("1 place de la Mairie");
        device.click("Valider");
        MapView map = (MapView) device.top(ProfileAddressMapActivity.class).findViewById(R.id.mapview);
        // The screen draws the map, which anchors the marker at its bottom centre.
        map.draw(new Canvas(Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888)));
        // Pixel of the anchor of the first overlay's only marker, the point where the address lies
        // on the map.
        Point at = map.getProjection().toPixels(((ItemizedOverlay<?>) map.getOverlays().get(0)).getItem(0).getPoint(), null);
        // The press lands 10 px above the anchor, on the marker's body. The release is 100 px
        // right and 70 px down from the anchor, so the anchor, kept 10 px below the finger, ends
        // at (at.x + 100, at.y + 80).
        touch(map, MotionEvent.ACTION_DOWN, at.x, at.y - 10);
        touch(map, MotionEvent.ACTION_MOVE, at.x + 50, at.y + 30);
        touch(map, MotionEvent.ACTION_UP, at.x + 100, at.y + 70);
        device.settle();
        GeoPoint dropped = map.getProjection().fromPixels(at.x + 100, at.y + 80);
        device.click("Valider");
        device.top(AlertsListActivity.class);
        Cursor address = QueryManager.getInstance().getDefaultAddress();
        assertTrue(address.moveToFirst());
        // The drop point is in microdegrees; dividing by 1E6 gives degrees to compare with the
        // saved row's columns 3 and 4.
        assertEquals(dropped.getLatitudeE6() / 1E6, address.getDouble(3), 1e-6);
        assertEquals(dropped.getLongitudeE6() / 1E6, address.getDouble(4), 1e-6);
        assertEquals("Lyon", QueryManager.getInstance().getCityObject(address.getInt(0)).getName());
        // With a default address saved, a relaunch goes straight to the alert list.
        assertTrue(restart() instanceof AlertsListActivity);
    }

    /** J39: the demo's pages turn on a swipe and the indicator follows. */
    @Test
    public void demoPagesTurnWithIndicator() {
        acceptTerms();
        device.click("Démo");
        DemoActivity demo = device.top(DemoActivity.class);
        PzPagedView pages = (PzPagedView) demo.findViewById(R.id.paged_view);
        PzPageIndicator dots = (PzPageIndicator) demo.findViewById(R.id.page_indicator_other);
        // Three pages, one dot each; two left swipes reach page 2 and one right swipe returns the
        // active dot to 1.
        assertEquals(3, dots.getDotCount());
        swipe(pages, -1);
        swipe(pages, -1);
        assertEquals(2, pages.getCurrentPage());
        assertEquals(2, dots.getActiveDot());
        swipe(pages, 1);
        assertEquals(1, dots.getActiveDot());
    }

    /** UtilsPrefs.isCguUpdated and UtilsAlertesCitoyens.getStartIntent, the rules J1 routes on. */
    @Test
    public void cguDateAndStartRules() throws Exception {
        // The singletons are set up by hand because no activity runs in this test.
        PzPreferencesManager.getInstance().initialize(device.app);
        QueryManager.getInstance().init(device.app);
        // With no date given there is nothing to accept; once a date is stored, the same or an
        // earlier date gives null, and a date two hours later gives the stored millis plus
        // 7,200,000.
        assertNull(UtilsPrefs.isCguUpdated(null));
        Long accepted = UtilsPrefs.isCguUpdated("2014-03-01 10:00:00");
        PzPreferencesManager.getInstance().addPreference(UtilsPrefs.KEY_PREF_CGU_DATE, Long.class, accepted);
        assertNull(UtilsPrefs.isCguUpdated("2014-03-01 10:00:00"));
        assertNull(UtilsPrefs.isCguUpdated("2014-02-28 23:00:00"));
        assertEquals(accepted + 2 * 3600000, (long) UtilsPrefs.isCguUpdated("2014-03-01 12:00:00"));

        // Routing follows the stored state: the profile with no address flag, then the address
        // page once the profile is created, then the alert list once a default address exists.
        Intent start = UtilsAlertesCitoyens.getStartIntent(device.app);
        assertEquals(ProfileActivity.class.getName(), start.getComponent().getClassName());
        assertFalse(start.hasExtra("startOnAddress"));
        PzPreferencesManager.getInstance().addPreference(UtilsPrefs.KEY_PREF_PROFILE_CREATED, Boolean.class, true);
        assertTrue(UtilsAlertesCitoyens.getStartIntent(device.app).getBooleanExtra("startOnAddress", false));
        QueryManager.getInstance().insertNewAddress(new JSONObject("{id:1,device_id:1,name:'Mon domicile',is_default:1,country:'FR'}"), false);
        assertEquals(AlertsListActivity.class.getName(), UtilsAlertesCitoyens.getStartIntent(device.app).getComponent().getClassName());
    }

    /** Taps auto location; a fix comes where the geocoder finds this address. */
    private void locate(String line, String locality, double latitude, double longitude) {
        Address found = new Address(Locale.FRANCE);
        found.setAddressLine(0, line);
        found.setLocality(locality);
        found.setLatitude(latitude);
        found.setLongitude(longitude);
        // The answer is set before the tap so the lookup the fix triggers finds it.
        ShadowDeviceGeocoder.fromLocation = Arrays.asList(found);
        device.click("Me localiser automatiquement");
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        // The fix is simulated after the tap so it reaches the listener that the tap registered.
        shadowOf((LocationManager) device.app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    private void acceptTerms() {
        device.start(SplashActivity.class);
        // The splash screen leaves on its own, so the test polls until the terms screen is on top.
        device.until(() -> device.top() instanceof CguActivity, 20000);
        device.click("J'accepte");
    }

    private void toAddressStep() {
        acceptTerms();
        device.click("Valider");
    }

    private Activity restart() {
        device.start(SplashActivity.class);
        // Waits until the splash screen has handed over and returns the screen it chose.
        device.until(() -> !(device.top() instanceof SplashActivity), 20000);
        return device.top();
    }

    private int step(Activity profile) {
        // The displayed child index is the profile page that the tests compare: 0, 1 or 2.
        return ((ViewFlipper) ((ProfileActivity) profile).findViewById(R.id.viewFlipper)).getDisplayedChild();
    }

    private String text(int id) {
        return ((EditText) device.top().findViewById(id)).getText().toString();
    }

    private void touch(View view, int action, float x, float y) {
        clock += 20;
        // Down time and event time are both the current clock, so each event stands alone in time.
        view.dispatchTouchEvent(MotionEvent.obtain(clock, clock, action, x, y, 0));
    }

    private void swipe(View view, int direction) {
        // The swipe starts at the view's centre.
        float from = view.getWidth() / 2f, y = view.getHeight() / 2f;
        touch(view, MotionEvent.ACTION_DOWN, from, y);
        for (int i = 1; i <= 6; i++) {
            // Six moves of an eighth of the width each; on a 480 px view with direction -1 the
            // finger goes from 240 to -120, three quarters of the width.
            touch(view, MotionEvent.ACTION_MOVE, from + direction * i * view.getWidth() / 8f, y);
        }
        // The release is at the last move's point, so the gesture ends with no further travel.
        touch(view, MotionEvent.ACTION_UP, from + direction * 6 * view.getWidth() / 8f, y);
        device.settle();
    }
}
