/*
 * Robolectric tests that drive the profile, places and travels screens through the shared Device
 * helper, then check three things: what the screens show, the rows in the local user and Address
 * tables, and what the backend still holds. Most user-facing tests begin with Flows.newUser, so a
 * home place "Mon domicile" in Lyon exists before the test's own steps. The later tests call
 * QueryManager directly after database() has initialised and opened it. The helpers below read
 * list rows by their R.id.name text, find the latest AlertDialog and its wheels, and post places
 * or travels to DataService the way the screens do.
 */
package fr.ralrilix.alertescitoyens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.WheelView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import fr.ralrilix.alertescitoyens.data.DataService;
import fr.ralrilix.alertescitoyens.data.QueryManager;
import fr.ralrilix.alertescitoyens.ui.activities.alert.AlertsListActivity;
import fr.ralrilix.alertescitoyens.ui.activities.profile.MyProfilMapDisplayActivity;
import fr.ralrilix.alertescitoyens.ui.activities.profile.MyProfileActivity;
import fr.ralrilix.alertescitoyens.ui.activities.profile.ProfileAddressMapActivity;
import fr.ralrilix.alertescitoyens.ui.activities.travel.TravelActivity;
import fr.ralrilix.alertescitoyens.ui.activities.travel.TravelModificationActivity;

/** J21-J30: my profile, my places and my travels, from the alert list, against the backend. */
@RunWith(RobolectricTestRunner.class)
public class PlacesTest {
    /**
     * JUnit builds a new instance for each test method, so each test gets its own Device.
     */
    private final Device device = new Device();
    /**
     * Taken once when the instance is built; the birth-year and date-wheel checks compare against
     * it.
     */
    private final int year = LocalDate.now().getYear();

    @Test
    public void profileShowsUserAndPlacesButNotTravels() throws Exception {
        Flows.newUser(device, "Un homme", "Lyon");
        // Country ES makes this a travel, so the single entry expected in the places list shows
        // that travels stay out of it.
        save("Vacances", "ES", 5, 10);
        device.click("Profil");

        assertTrue(device.top(MyProfileActivity.class).findViewById(R.id.gender_man).isShown());
        assertFalse(device.top().findViewById(R.id.gender_woman).isShown());
        // Flows.newUser never sets a birth year, so the screen shows the current year for a new
        // user.
        assertEquals(String.valueOf(year), text(R.id.answerBirthDateTV));
        assertEquals(List.of("Mon domicile"), names(R.id.addresses_list));
    }

    @Test
    public void updateProfileReplacesUserRow() {
        Flows.newUser(device, "Un homme", "Lyon");
        device.click("Profil");
        device.click("Modifier");
        device.click("Une femme");
        device.click(R.id.answerBirthDateTV);
        // Together with the second change below, this shows that wheel item i reads year − 80 + i:
        // item 50 gives year − 30 and item 40 gives year − 40.
        wheels().get(0).setCurrentItem(50);
        confirm();
        assertEquals(String.valueOf(year - 30), text(R.id.answerBirthDateTV));
        device.click("Valider");

        assertEquals("Votre profil a été mis à jour.", ShadowToast.getTextOfLatestToast());
        Cursor user = QueryManager.getInstance().getUser();
        // Updating must replace the single user row, not add a second one.
        assertEquals(1, user.getCount());
        user.moveToFirst();
        // Column 2 holds the gender, which is 0 after choosing "Une femme"; column 3 holds the
        // birth year.
        assertEquals(0, user.getInt(2));
        assertEquals(year - 30, user.getInt(3));
        // The header button reads "Modifier" again, so saving left edit mode; only the chosen
        // gender stays visible.
        assertEquals("Modifier", text(R.id.headRightBT));
        assertFalse(device.top().findViewById(R.id.gender_man).isShown());

        // A second change on the same visit is the one shown and saved.
        device.click("Modifier");
        device.click(R.id.answerBirthDateTV);
        wheels().get(0).setCurrentItem(40);
        confirm();
        assertEquals(String.valueOf(year - 40), text(R.id.answerBirthDateTV));
        device.click("Valider");
        user = QueryManager.getInstance().getUser();
        user.moveToFirst();
        assertEquals(year - 40, user.getInt(3));
    }

    @Test
    public void addPlaceJoinsListAndServer() throws Exception {
        Flows.newUser(device, "Un homme", "Lyon");
        device.click("Profil");
        device.click("Ajouter un lieu");
        type(R.id.address_name_et, "Travail");
        device.click("Saisir l'adresse");
        Flows.pickCity(device, "Paris");
        type(R.id.addressET, "5 rue de Rivoli");
        device.click("Valider");
        // The first Valider opens the map screen for the new place, and the second one saves it.
        assertEquals("Travail", text(R.id.address_name));
        device.top(ProfileAddressMapActivity.class);
        device.click("Valider");

        assertEquals(List.of("Mon domicile", "Travail"), names(R.id.addresses_list));
        Cursor place = address("Travail");
        // By position in the Address table, column 1 is the street, column 2 the default flag,
        // column 3 the latitude and column 8 the city label, which starts with the city name
        // followed by " (".
        assertEquals(0, place.getInt(2));
        assertEquals("5 rue de Rivoli", place.getString(1));
        assertTrue(place.getString(8).startsWith("Paris ("));
        assertEquals(48.8566, place.getDouble(3), 1e-5);
        // serverKnows sends a DELETE, so this check also removes the place from the backend.
        assertTrue(serverKnows(place.getInt(0)));
        device.back();
        device.top(AlertsListActivity.class);
    }

    @Test
    public void editPlaceReplacesItsRow() {
        Flows.newUser(device, "Un homme", "Lyon");
        // Read before editing, so the test can show that the edit keeps the same row id.
        int id = address("Mon domicile").getInt(0);
        device.click("Profil");
        open(R.id.addresses_list, "Mon domicile");
        device.click("Modifier");
        device.click("Saisir l'adresse");
        assertTrue(text(R.id.cityET).startsWith("Lyon ("));
        Flows.pickCity(device, "Marseille");
        type(R.id.addressET, "2 quai du Port");
        device.click("Valider");
        device.click("Valider");

        device.top(MyProfileActivity.class);
        // One row in total with the same id means the edit replaced the home place rather than
        // adding a copy; it also stays the default, with column 2 at 1.
        assertEquals(1, QueryManager.getInstance().getAllAddress().getCount());
        Cursor place = address("Mon domicile");
        assertEquals(id, place.getInt(0));
        assertEquals(1, place.getInt(2));
        assertEquals("2 quai du Port", place.getString(1));
        assertTrue(place.getString(8).startsWith("Marseille ("));
        assertEquals(43.2965, place.getDouble(3), 1e-5);
    }

    @Test
    public void deletePlaceOnServerAndDevice() throws Exception {
        Flows.newUser(device, "Un homme", "Lyon");
        int id = save("Travail", "FR", 0, 0);
        device.click("Profil");
        device.click("Modifier");
        // In edit mode the default place has no visible delete button, so only the other places
        // can be removed.
        assertFalse(row(R.id.addresses_list, "Mon domicile").findViewById(R.id.delete).isShown());
        row(R.id.addresses_list, "Travail").findViewById(R.id.delete).performClick();
        confirm();

        assertEquals(List.of("Mon domicile"), names(R.id.addresses_list));
        assertEquals(0, QueryManager.getInstance().getAddress(id).getCount());
        // The row is gone locally, and the DELETE probe finds nothing on the backend either.
        assertFalse(serverKnows(id));
    }

    @Test
    public void placeDetailShowsItOnMap() {
        Flows.newUser(device, "Un homme", "Lyon");
        device.click("Profil");
        open(R.id.addresses_list, "Mon domicile");
        // These value fields start with a space before the city and the street.
        assertTrue(text(R.id.cp_value).startsWith(" Lyon ("));
        assertEquals(" 1 place de la Mairie", text(R.id.address_value));
        device.click("Voir sur la carte");

        MapView map = (MapView) device.top(MyProfilMapDisplayActivity.class).findViewById(R.id.mapview);
        assertEquals("Mon domicile", text(R.id.address_name));
        ItemizedOverlay<?> marker = (ItemizedOverlay<?>) map.getOverlays().get(0);
        assertEquals(1, marker.size());
        GeoPoint point = marker.getItem(0).getPoint();
        // GeoPoint keeps microdegrees, so dividing by 1E6 gives 45.764 and 4.8357, the Lyon
        // coordinates set by Flows.newUser.
        assertEquals(45.764, point.getLatitudeE6() / 1E6, 1e-5);
        assertEquals(4.8357, point.getLongitudeE6() / 1E6, 1e-5);
        // The map opens centred on the single marker at zoom level 16.
        assertEquals(point, map.getMapCenter());
        assertEquals(16, map.getZoomLevel());
    }

    @Test
    public void travelsListedByTheirDates() throws Exception {
        Flows.newUser(device, "Un homme", "Lyon");
        device.click("Voyages");
        assertTrue(device.top(TravelActivity.class).findViewById(R.id.no_data).isShown());
        // With no travels, the "no data" view shows and the header edit button is hidden.
        assertFalse(device.top().findViewById(R.id.headRightBT).isShown());
        device.back();
        // The offsets are in days from today. Rome ended 5 days ago, so it is past. Madrid runs
        // from 3 days ago to 3 days ahead, so it is current. Berlin starts in 5 days, so it is
        // coming.
        save("Rome", "IT", -10, -5);
        save("Madrid", "ES", -3, 3);
        save("Berlin", "DE", 5, 10);
        device.click("Voyages");

        assertFalse(device.top().findViewById(R.id.no_data).isShown());
        assertEquals(List.of("Rome"), names(R.id.past_travel_list));
        assertEquals(List.of("Madrid"), names(R.id.current_travel_list));
        assertEquals(List.of("Berlin"), names(R.id.coming_travel_list));
    }

    @Test
    public void addTravelToFrance() throws Exception {
        Flows.newUser(device, "Un homme", "Lyon");
        device.click("Voyages");
        device.click("Ajouter un déplacement");
        type(R.id.deplacement_name, "Vacances");
        device.click(R.id.deplacement_country);
        // The country wheel opens on France, so confirming at once keeps France, which asks for a
        // city.
        confirm();
        assertEquals("France", text(R.id.deplacement_country));
        device.click(R.id.deplacement_city);
        Flows.pickCity(device, "Nantes");
        device.click(R.id.deplacement_from);
        // The start wheel opens on today, so confirming sets today.
        confirm();
        device.click(R.id.deplacement_to);
        // Year wheel item 0 is the current year, so item 1 puts the end date on the same day next
        // year.
        wheels().get(2).setCurrentItem(1);
        confirm();
        device.click("Valider");

        assertTrue(Device.describe(device.top(TravelActivity.class)).contains("Vacances"));
        Cursor travel = address("Vacances");
        // Column 12 is 1 for a travel and column 11 holds the country code. Columns 9 and 10 hold
        // the start and end as ISO dates.
        assertEquals(1, travel.getInt(12));
        assertEquals("FR", travel.getString(11));
        assertTrue(travel.getString(8).startsWith("Nantes ("));
        String today = LocalDate.now().toString();
        assertEquals(today, travel.getString(9));
        // The end date is the year after today followed by today's "-MM-DD" part, taken from index
        // 4 of the ISO string.
        assertEquals((year + 1) + today.substring(4), travel.getString(10));
        assertTrue(serverKnows(travel.getInt(0)));
    }

    @Test
    public void viewAndEditTravel() throws Exception {
        Flows.newUser(device, "Un homme", "Lyon");
        int id = save("Séjour", "ES", 5, 10);
        device.click("Voyages");
        open(R.id.coming_travel_list, "Séjour");
        assertEquals("Espagne", text(R.id.deplacement_country));
        assertEquals(date(5), text(R.id.deplacement_from));
        assertEquals(date(10), text(R.id.deplacement_to));
        // Outside France the travel has no city, so the city row is hidden.
        assertFalse(device.top().findViewById(R.id.deplacement_city_layout).isShown());
        device.click("Modifier");
        type(R.id.deplacement_name, "Séjour à Madrid");
        device.click("Valider");

        // After saving, the name view is no longer an EditText, which shows the screen went back
        // to read mode.
        assertFalse(device.top(TravelModificationActivity.class).findViewById(R.id.deplacement_name) instanceof EditText);
        assertEquals("Séjour à Madrid", text(R.id.deplacement_name));
        Cursor coming = QueryManager.getInstance().getComingTravels();
        assertEquals(1, coming.getCount());
        coming.moveToFirst();
        // The coming-travels cursor has the id in column 0 and the name in column 5, and the count
        // of 1 shows the row was updated in place.
        assertEquals(id, coming.getInt(0));
        assertEquals("Séjour à Madrid", coming.getString(5));
        device.back();
        assertEquals(List.of("Séjour à Madrid"), names(R.id.coming_travel_list));
    }

    @Test
    public void deleteTravelOnServerAndDevice() throws Exception {
        Flows.newUser(device, "Un homme", "Lyon");
        int id = save("Séjour", "ES", 5, 10);
        device.click("Voyages");
        device.click("Modifier");
        // Delete buttons are reached through the list's edit mode, opened by "Modifier" just
        // above.
        row(R.id.coming_travel_list, "Séjour").findViewById(R.id.delete).performClick();
        confirm();

        assertTrue(device.top(TravelActivity.class).findViewById(R.id.no_data).isShown());
        assertEquals(0, QueryManager.getInstance().getAddress(id).getCount());
        assertFalse(serverKnows(id));
    }

    // ---- the rules the jobs rest on ----

    @Test
    public void travelQueriesSplitAroundToday() throws Exception {
        QueryManager q = database();
        LocalDate today = LocalDate.now(ZoneOffset.UTC); // SQLite's date('now')
        // Travel 1 ends before today, so it is past. Travels 2 and 3 touch today at one end, so
        // both count as current. Travel 4 starts after today, so it is coming. Entry 5 has no
        // dates and is stored as a place.
        insert(1, today.minusDays(3), today.minusDays(1));
        insert(2, today.minusDays(1), today);
        insert(3, today, today.plusDays(2));
        insert(4, today.plusDays(1), today.plusDays(3));
        insert(5, null, null);

        assertEquals(List.of(1), ids(q.getPastTravels()));
        assertEquals(List.of(2, 3), ids(q.getCurrentTravels()));
        assertEquals(List.of(4), ids(q.getComingTravels()));
        assertEquals(List.of(5), ids(q.getAllAddressesWithoutTravels()));
    }

    /** Every field is asked for (a city for France); a travel the backend refuses stays on screen. */
    @Test
    public void travelNeedsItsFieldsAndStaysWhenRefused() throws Exception {
        // The user row is inserted directly because this test opens the travel form without going
        // through Flows.newUser.
        database().insertNewUser(new JSONObject("{id:999999,udid:u,gender:1,birthyear:1980,type:android,lang:fr}"));
        // extra_mode 1 is the mode the tests use to open the form empty, for adding a travel.
        device.start(new Intent(device.app, TravelModificationActivity.class).putExtra("extra_mode", 1));
        // With every field empty, validating shows the mandatory-fields dialog.
        device.click("Valider");
        assertMandatory();
        type(R.id.deplacement_name, "Vacances");
        device.click(R.id.deplacement_country);
        confirm();
        device.click(R.id.deplacement_from);
        confirm();
        // Name, country (France, the default) and start date are set, but without an end date the
        // form is still refused.
        device.click("Valider");
        assertMandatory();
        device.click(R.id.deplacement_to);
        confirm();
        device.click("Valider");
        // Both dates are set, but France also needs a city, so the mandatory dialog shows again.
        assertMandatory();
        device.click(R.id.deplacement_city);
        Flows.pickCity(device, "Nantes");
        device.click("Valider");
        // With every field filled, the request reaches the backend, and its answer here is an
        // error.
        assertError();

        assertFalse(device.top(TravelModificationActivity.class).isFinishing());
        // A refused travel leaves the form open and writes no Address row.
        assertEquals(0, QueryManager.getInstance().getAllAddress().getCount());
    }

    @Test
    public void countryWheelOpensOnLastChoiceAndShowsCityForFrance() {
        // Only the database is needed here; the form opens without any user row.
        database();
        device.start(new Intent(device.app, TravelModificationActivity.class).putExtra("extra_mode", 1));
        device.click(R.id.deplacement_country);
        WheelView wheel = wheels().get(0);
        // A new form's country wheel opens on France.
        assertEquals("France", item(wheel, wheel.getCurrentItem()));
        int spain = select(wheel, "Espagne");
        confirm();
        assertEquals("Espagne", text(R.id.deplacement_country));
        assertEquals("ES", device.top(TravelModificationActivity.class).getCountryCode());
        assertFalse(device.top().findViewById(R.id.deplacement_city_layout).isShown());

        device.click(R.id.deplacement_country);
        // Reopening the wheel starts on the last confirmed choice, not on France.
        assertEquals(spain, wheels().get(0).getCurrentItem());
        select(wheels().get(0), "France");
        confirm();
        assertTrue(device.top().findViewById(R.id.deplacement_city_layout).isShown());
        assertEquals("FR", device.top(TravelModificationActivity.class).getCountryCode());
    }

    @Test
    public void dateWheelsGiveIsoDatesFromThisYearOn() {
        database();
        LocalDate today = LocalDate.now();
        device.start(new Intent(device.app, TravelModificationActivity.class).putExtra("extra_mode", 1));
        device.click(R.id.deplacement_from);
        List<WheelView> wheels = wheels(); // day, month, year
        // The day and month wheels are 0-based, so today's day and month sit at index day − 1 and
        // month − 1.
        assertEquals(today.getDayOfMonth() - 1, wheels.get(0).getCurrentItem());
        assertEquals(today.getMonthValue() - 1, wheels.get(1).getCurrentItem());
        assertEquals(0, wheels.get(2).getCurrentItem());
        assertEquals(String.valueOf(year), item(wheels.get(2), 0));
        assertEquals(String.valueOf(year + 20), item(wheels.get(2), 20));
        // The year wheel covers 21 years, from the current year to year + 20.
        assertEquals(21, wheels.get(2).getViewAdapter().getItemsCount());
        wheels.get(0).setCurrentItem(4);
        wheels.get(1).setCurrentItem(0);
        wheels.get(2).setCurrentItem(2);
        confirm();
        // Item indexes 4, 0 and 2 mean day 5, January and the year two ahead, written as an ISO
        // date.
        assertEquals((year + 2) + "-01-05", text(R.id.deplacement_from));

        device.click(R.id.deplacement_from);
        assertEquals(List.of(4, 0, 2), List.of(wheels.get(0).getCurrentItem(), wheels.get(1).getCurrentItem(), wheels.get(2).getCurrentItem()));
        tap(wheels.get(1), 1);
        // A tap one item below the centre moves the month wheel from January to February.
        assertEquals(1, wheels.get(1).getCurrentItem());
        // The day wheel then shrinks to that February's length, 28 or 29 depending on the year.
        assertEquals(LocalDate.of(year + 2, 2, 1).lengthOfMonth(), wheels.get(0).getViewAdapter().getItemsCount());
        // Cancelling leaves the start date unchanged; the end-date wheels then open on today, not
        // on the start date.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        device.click(R.id.deplacement_to);
        assertEquals(today.getDayOfMonth() - 1, wheels.get(0).getCurrentItem());
        assertEquals(0, wheels.get(2).getCurrentItem());
    }

    @Test
    public void refusalsFromServerShowErrorAndKeepRows() throws Exception {
        QueryManager q = database();
        // The rows go straight into the tables with ids the test picks; the backend answers both
        // changes below with an error.
        q.insertNewUser(new JSONObject("{id:999999,udid:u,gender:1,birthyear:1980,type:android,lang:fr}"));
        q.insertNewAddress(new JSONObject("{id:999998,device_id:999999,name:Maison,is_default:1,country:FR}"), false);
        q.insertNewAddress(new JSONObject("{id:999999,device_id:999999,name:Travail,is_default:0,country:FR}"), false);
        device.start(MyProfileActivity.class);
        device.click("Modifier");
        device.click("Une femme");
        device.click("Valider");
        assertError();
        // After the refused update the header still reads "Valider", so the screen stays in edit
        // mode.
        assertEquals("Valider", text(R.id.headRightBT));
        Cursor user = q.getUser();
        assertEquals(1, user.getCount());
        user.moveToFirst();
        // The gender column keeps the inserted 1, because a refused change is not written.
        assertEquals(1, user.getInt(2));

        row(R.id.addresses_list, "Travail").findViewById(R.id.delete).performClick();
        confirm();
        assertError();
        // The refused delete keeps both rows in the list.
        assertEquals(List.of("Maison", "Travail"), names(R.id.addresses_list));
    }

    // ---- helpers ----

    /** Saves a place (country FR, in Lyon) or a travel (other countries, dated from today) as the screens do. */
    private int save(String name, String country, int fromDays, int toDays) throws Exception {
        // Only FR counts as a place, so any other country code makes a travel.
        boolean travel = !country.equals("FR");
        JSONObject data = new JSONObject().put("device_id", QueryManager.getInstance().getUserId()).put("name", name)
                .put("is_default", "0").put("country", country).put("type", "android");
        if (travel) {
            // For example, fromDays −10 and toDays −5 give a start 10 days ago and an end 5 days
            // ago, both as ISO dates.
            data.put("start_trip", date(fromDays)).put("end_trip", date(toDays));
        } else {
            data.put("address", "3 rue Neuve").put("city_id", "69123").put("city_name", "Lyon").put("latitude", 45.764).put("longitude", 4.8357);
        }
        // iType and is_travel choose the request DataService sends. The code uses 40 for travels
        // and 10 for places.
        device.app.startService(new Intent(device.app, DataService.class).putExtra("iType", travel ? 40 : 10)
                .putExtra("is_travel", travel).putExtra("data", data.toString()));
        // The service works after startService returns, so the test waits before reading back the
        // row by name; names must therefore be unique within a test.
        device.settle();
        return address(name).getInt(0);
    }

    /**
     * Tests that use QueryManager before any screen has run call this first, to init it with the
     * app and open it.
     */
    private QueryManager database() {
        QueryManager q = QueryManager.getInstance();
        q.init(device.app);
        q.open();
        return q;
    }

    /**
     * A non-null start date makes the row a travel, and then the end date must be non-null too, or
     * toString throws.
     */
    private static void insert(int id, LocalDate from, LocalDate to) throws Exception {
        JSONObject row = new JSONObject().put("id", id).put("device_id", 1).put("name", "n" + id).put("is_default", "0").put("country", "ES");
        if (from != null) {
            row.put("start_trip", from.toString()).put("end_trip", to.toString());
        }
        QueryManager.getInstance().insertNewAddress(row, from != null);
    }

    /**
     * Reads column 0 from the cursor's current position onward, so a fresh cursor yields every id
     * in query order.
     */
    private static List<Integer> ids(Cursor c) {
        List<Integer> ids = new ArrayList<Integer>();
        while (c.moveToNext()) {
            ids.add(c.getInt(0));
        }
        return ids;
    }

    /**
     * select * keeps the table's column order, which the numeric indexes in the tests rely on.
     * When names repeat, the first matching row is returned, and the cursor is left on it.
     */
    private static Cursor address(String name) {
        Cursor c = QueryManager.getInstance().getDB().rawQuery("select * from Address where name = ?", new String[] { name });
        assertTrue("no place " + name, c.moveToFirst());
        return c;
    }

    /** The backend deletes only an address it holds, answering OK. */
    private static boolean serverKnows(int id) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("https://www.notice-board.example/ws/fr/android/deviceaddress/" + id + ".json?noenc").openConnection();
        c.setRequestMethod("DELETE");
        // Only a body containing the quoted word OK counts as known; any other answer gives false.
        return new String(c.getInputStream().readAllBytes(), "UTF-8").contains("\"OK\"");
    }

    private static String date(int days) {
        // Uses the local zone, not UTC, and negative days give past dates.
        return LocalDate.now().plusDays(days).toString();
    }

    private String text(int id) {
        // Works for any TextView, EditText included, and throws ClassCastException for other
        // views.
        return ((TextView) device.top().findViewById(id)).getText().toString();
    }

    private void type(int id, String text) {
        ((EditText) device.top().findViewById(id)).setText(text);
    }

    /** The names the list shows. */
    private List<String> names(int listId) {
        ListView list = (ListView) device.top().findViewById(listId);
        List<String> names = new ArrayList<String>();
        // Reads only the rows the list has laid out as children, and a hidden list gives an empty
        // result. Each row must hold a TextView with id R.id.name.
        for (int i = 0; list.isShown() && i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.name)).getText().toString());
        }
        return names;
    }

    private View row(int listId, String name) {
        ListView list = (ListView) device.top().findViewById(listId);
        for (int i = 0; i < list.getChildCount(); i++) {
            // contentEquals compares the displayed CharSequence without converting it first; the
            // first matching row wins.
            if (name.contentEquals(((TextView) list.getChildAt(i).findViewById(R.id.name)).getText())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name + " in " + names(listId));
    }

    private void open(int listId, String name) {
        ListView list = (ListView) device.top().findViewById(listId);
        View row = row(listId, name);
        // Runs the list's item click listener with the row's real position, then waits for the
        // screen it opens.
        list.performItemClick(row, list.getPositionForView(row), 0);
        device.settle();
    }

    private void confirm() {
        // Settling first lets the dialog appear before its positive button is clicked; settling
        // after lets the click's work finish.
        device.settle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        device.settle();
    }

    private void assertMandatory() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A dismissed earlier dialog would fail this check, so each call needs a newly shown one.
        // Dismissing afterwards lets the next check tell the two apart.
        assertTrue(dialog.isShowing());
        assertEquals("Tous les champs sont obligatoires.", shadowOf(dialog).getMessage().toString());
        dialog.dismiss();
    }

    private void assertError() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The expected text comes from the app's string resource, so it matches whatever the
        // current locale resolves.
        assertEquals(device.app.getString(R.string.dialog_error_data_communication), shadowOf(dialog).getMessage().toString());
        dialog.dismiss();
    }

    /** The wheels of the dialog on screen, in their order on it. */
    private static List<WheelView> wheels() {
        List<WheelView> found = new ArrayList<WheelView>();
        // Walks the dialog's view tree depth-first from the decor view, so for the date dialog the
        // order is day, month, year.
        collect(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), found);
        return found;
    }

    private static void collect(View view, List<WheelView> found) {
        if (view instanceof WheelView) {
            found.add((WheelView) view);
        }
        // The ViewGroup test sits in the loop condition, so leaf views end the recursion.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), found);
        }
    }

    private static String item(WheelView wheel, int index) {
        // Asks the adapter to build a fresh view for the index and reads its text; the adapter
        // must return a TextView.
        return ((TextView) wheel.getViewAdapter().getItem(index, null, null)).getText().toString();
    }

    /** A tap on the wheel, the given number of items below its centre. */
    private static void tap(WheelView wheel, int items) {
        // Treats the wheel as five items tall. For a height of 500 and items 1, y = 250 + 100 =
        // 350.
        float y = wheel.getHeight() / 2f + items * wheel.getHeight() / 5f;
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, y, 0));
    }

    /** Turns the wheel to the item that reads the text, as the user does. */
    private static int select(WheelView wheel, String text) {
        // A linear scan from item 0; the first item with the matching text is chosen and its index
        // returned.
        for (int i = 0; i < wheel.getViewAdapter().getItemsCount(); i++) {
            if (text.equals(item(wheel, i))) {
                wheel.setCurrentItem(i);
                return i;
            }
        }
        throw new AssertionError("no " + text + " on the wheel");
    }
}
