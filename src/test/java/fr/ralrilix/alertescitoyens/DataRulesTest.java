/*
 * Tests the database, the alert filters and the services straight through the app's classes,
 * without screens. setUp initialises the preferences, opens the database through QueryManager and
 * registers a receiver that appends the oRes value of each MESSAGE_PROCESSED broadcast to answers.
 * Most tests seed one female user born in 1980, the city of Lyon and a default home address with
 * id 1, then pass Alert.bulkInsert one built alert at a time for an address id and read whether it
 * was kept. The service tests start DataService, AlertsService or VigilanceService with an intent,
 * let the device settle and read the collected answers, which send and syncAlerts clear first.
 */
package fr.ralrilix.alertescitoyens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;

import com.ralrilix.framework.data.PzPreferencesManager;
import com.ralrilix.framework.utils.PzAndroidSystem;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import fr.ralrilix.alertescitoyens.data.Alert;
import fr.ralrilix.alertescitoyens.data.AlertsService;
import fr.ralrilix.alertescitoyens.data.BuldairData;
import fr.ralrilix.alertescitoyens.data.DataManager;
import fr.ralrilix.alertescitoyens.data.DataService;
import fr.ralrilix.alertescitoyens.data.QueryManager;
import fr.ralrilix.alertescitoyens.data.VigiMeteoData;
import fr.ralrilix.alertescitoyens.data.VigilanceService;
import fr.ralrilix.alertescitoyens.network.PzJSONResponseCityCompletion;
import fr.ralrilix.alertescitoyens.ui.activities.profile.City;
import fr.ralrilix.alertescitoyens.utils.UtilsPrefs;

/** The database, the alert filters and the HTTP clients the jobs rest on, through the app's classes and the backend. */
@RunWith(RobolectricTestRunner.class)
public class DataRulesTest {
    /**
     * org.json accepts these unquoted keys and single quotes; department 69 and region 84 are what
     * the Department and Region filters compare.
     */
    private static final String LYON = "{id:'69123',name:'Lyon',article:'',department_id:'69',region_id:'84',is_cheflieu:'1',"
            + "population:'522250',density:'10888',area:'48',altitude:'173',zip:'69001',latitude:'45.7640',longitude:'4.8357'}";
    /**
     * The address id 1 that most filter tests pass, marked default and placed inside LYON_ZONE.
     */
    private static final String HOME = "{id:1,device_id:7,name:'Maison',address:'1 quai',city_id:'69123',city_name:'Lyon (69001)',"
            + "country:'FR',is_default:'1',type:'android',latitude:45.7641,longitude:4.8357}";
    /**
     * HOME at latitude 45.7641, longitude 4.8357 lies inside the Lyon rectangle, 45.75 to 45.78 by
     * 4.82 to 4.85, and outside the Paris one.
     */
    private static final String LYON_ZONE = zone(45.75, 4.82, 45.78, 4.85), PARIS_ZONE = zone(48.84, 2.32, 48.87, 2.37);
    /**
     * The age of a user born in 1980 this year, the value the age bounds are tested against.
     */
    private static final int AGE = Calendar.getInstance().get(Calendar.YEAR) - 1980;

    private final Device device = new Device();
    private final QueryManager db = QueryManager.getInstance();
    private final Alert alerts = Alert.getInstance();
    /**
     * Filled by the broadcast receiver in arrival order; a missing oRes extra adds 0.
     */
    private final List<Integer> answers = new ArrayList<Integer>();

    @Before
    public void setUp() {
        // Preferences are initialised before the database, and both before any test call.
        PzPreferencesManager.getInstance().initialize(device.app);
        db.init(device.app);
        db.open();
        IntentFilter filter = new IntentFilter("fr.ralrilix.alertescitoyens.intent.action.MESSAGE_PROCESSED");
        // An intent filter matches only if it lists every category the intent carries, so DEFAULT
        // is added for broadcasts sent with it.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        device.app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                answers.add(intent.getIntExtra("oRes", 0));
            }
        }, filter);
    }

    @Test
    public void modelRowsReadBackAndReInsertReplaces() throws Exception {
        seed("0");
        // Inserting user 7 again replaces the row: the count stays 1 and the new gender and birth
        // year are read back.
        db.insertNewUser(user("1", "1990"));
        Cursor user = db.getUser();
        assertEquals(1, user.getCount());
        user.moveToFirst();
        // Columns 0 to 3 hold the device id, udid, gender and birth year.
        assertEquals(Arrays.asList("7", "u1", "1", "1990"), Arrays.asList(user.getString(0), user.getString(1), user.getString(2), user.getString(3)));
        assertEquals(7, db.getUserId());

        City city = db.getCityObject(1);
        assertEquals(Arrays.asList("69123", "Lyon"), Arrays.asList(city.getId(), city.getName()));
        // The stored latitude 45.7640 reads back as the double 45.764.
        assertEquals(45.764, city.getLatitude(), 1e-9);
        Cursor c = db.getCity("69123");
        c.moveToFirst();
        // Columns 4 and 5 hold the department and region ids from LYON.
        assertEquals(Arrays.asList("69", "84"), Arrays.asList(c.getString(4), c.getString(5)));

        // Day offsets build a current trip, -1 to 5, a past one, -30 to -20, and a coming one, 20
        // to 30.
        travel(2, "ES", -1, 5);
        travel(3, "IT", -30, -20);
        travel(4, "DE", 20, 30);
        // Reusing id 1 replaces the seeded home: the ids stay 1 to 4 and no default address is
        // left.
        db.insertNewAddress(new JSONObject(HOME).put("name", "Bureau").put("is_default", "0"), false);
        assertEquals(Arrays.asList(1, 2, 3, 4), ids(db.getAllAddress()));
        Cursor home = db.getAddress(1);
        home.moveToFirst();
        // Column 5 holds the address name and column 2 its default flag.
        assertEquals(Arrays.asList("Bureau", "0"), Arrays.asList(home.getString(5), home.getString(2)));
        assertEquals(0, db.getDefaultAddress().getCount());
        // Inserting the original HOME makes address 1 the default again.
        db.insertNewAddress(new JSONObject(HOME), false);
        assertEquals(Arrays.asList(1), ids(db.getDefaultAddress()));
        assertEquals(Arrays.asList(1), ids(db.getAllAddressInFrance()));
        assertEquals(Arrays.asList(1), ids(db.getAllAddressesWithoutTravels()));
        // Country ids come back lower-cased, in insertion order.
        assertEquals(Arrays.asList("es", "it", "de"), db.getAllCountryIDs());
        assertEquals(Arrays.asList(2), ids(db.getCurrentTravels()));
        assertEquals(Arrays.asList(3), ids(db.getPastTravels()));
        assertEquals(Arrays.asList(4), ids(db.getComingTravels()));
        assertTrue(db.removeAddress(2));
        // A second removal of the same id finds nothing and returns false.
        assertFalse(db.removeAddress(2));
    }

    @Test
    public void alertSyncLinksAddressKeepsBlacklistAndDeletesStale() throws Exception {
        seed("0");
        // With address -1 a national alert is kept, and bulkInsert returns the ids it kept.
        assertEquals(Arrays.asList("999"), alerts.bulkInsert(new JSONArray().put(alert("id:999,is_national:true")), -1));
        // Alert 999 is not in the server answer, so the sync deletes it.
        syncAlerts();
        assertEquals(0, db.getAlertInfo(999).getCount());
        assertTrue(ids(db.getAlerts()).containsAll(Arrays.asList(1001, 1002, 1006, 1017, 1018)));
        // The synced alert 1001 is linked to the home address, id 1.
        assertEquals(Arrays.asList(1), ids(db.getAddressWithAlertID(1001)));

        assertTrue(alerts.blackListAlert(1001));
        // The server still sends 1001; the resync must keep its row and its flag.
        syncAlerts();
        Cursor row = db.getAlertInfo(1001);
        assertEquals(1, row.getCount());
        row.moveToFirst();
        assertEquals(1, row.getInt(Alert.NUM_IS_BLACKLISTED));
        // A blacklisted row stays in the table but getAlerts leaves it out.
        assertFalse(ids(db.getAlerts()).contains(1001));
        assertTrue(ids(db.getAlerts()).contains(1002));
    }

    @Test
    public void placeFiltersKeepOnlyAlertsForTheUsersAddresses() throws Exception {
        seed("0");
        assertTrue(kept("City:['69123']", 1));
        assertFalse(kept("City:['75056']", 1));
        // City and zone must both match: the Lyon city with the Paris zone is dropped at 714.
        assertTrue(kept("City:['69123'],zone:" + LYON_ZONE, 1));
        assertFalse(kept("City:['69123'],zone:" + PARIS_ZONE, 1));
        assertTrue(kept("zone:" + LYON_ZONE, 1));
        assertFalse(kept("zone:" + PARIS_ZONE, 1));
        assertTrue(kept("Department:['69']", 1));
        assertFalse(kept("Department:['13']", 1));
        assertTrue(kept("Region:['84']", 1));
        assertFalse(kept("Region:['93']", 1));
        assertTrue(kept("is_national:true", 1));
        // An ended alert is dropped even when it is national.
        assertFalse(kept("is_national:true,end_time:'" + at(-1) + "'", 1));
        // With every default in place the alert names no place at all, so it is dropped.
        assertFalse(kept("", 1));
    }

    @Test
    public void userFiltersFollowGenderAndAge() throws Exception {
        seed("0");
        // The seeded gender "0" keeps alerts closed to men and drops those closed to women.
        assertTrue(kept("is_national:true,male:false", 1));
        assertFalse(kept("is_national:true,female:false", 1));
        // Both age bounds are inclusive: AGE to AGE is kept, AGE+1 as start or AGE-1 as end is
        // dropped.
        assertTrue(kept("is_national:true,start_age:" + AGE + ",end_age:" + AGE, 1));
        assertFalse(kept("is_national:true,start_age:" + (AGE + 1), 1));
        assertFalse(kept("is_national:true,end_age:" + (AGE - 1), 1));
        db.insertNewUser(user("1", "1980"));
        assertTrue(kept("is_national:true,female:false", 1));
        // After re-inserting the user with gender "1" the gender rules swap.
        assertFalse(kept("is_national:true,male:false", 1));
    }

    @Test
    public void foreignAlertsNeedConsistencyAndTheTripDates() throws Exception {
        seed("0");
        // Address 2 is a trip to Spain from day 10 to day 20.
        travel(2, "ES", 10, 20);
        String es = "country:'ES',zone:[]";
        // Days 9 to 11 overlap the trip start, so the alert is kept; days 21 to 25 fall after the
        // trip.
        assertTrue(kept(es + ",start_time:'" + at(9 * 24) + "',end_time:'" + at(11 * 24) + "'", 2));
        assertFalse(kept(es + ",start_time:'" + at(21 * 24) + "',end_time:'" + at(25 * 24) + "'", 2));
        // Foreign alerts still follow the user filters: this one is closed to women.
        assertFalse(kept(es + ",female:false,start_time:'" + at(9 * 24) + "',end_time:'" + at(11 * 24) + "'", 2));
        // The default times, two hours ago to 30 hours ahead, end before the trip starts.
        assertFalse(kept(es, 2));
        // With address -1 no trip dates are checked; an unknown address, 99, drops the alert.
        assertTrue(kept(es, -1));
        assertFalse(kept(es, 99));
        // A foreign alert that also names a French city is dropped.
        assertFalse(kept(es + ",City:['69123']", -1));
    }

    @Test
    public void alertFiltersReadMissingFieldsAndTheWholeZone() throws Exception {
        seed("0");
        // At HOME's latitude the triangle spans about 4.827 to 4.843 in longitude, so HOME at
        // 4.8357 is inside it.
        String triangle = "[{lat:'45.75',lng:'4.82'},{lat:'45.75',lng:'4.85'},{lat:'45.78',lng:'4.835'}]";
        assertTrue(kept("City:['69123'],zone:" + triangle, 1));
        // An empty zone array is not tested, so the city alone decides.
        assertTrue(kept("City:['69123'],zone:[]", 1));
        assertTrue(kept("country:'ES'", -1));
        JSONObject noCountry = alert("is_national:true"), noEnd = alert("is_national:true"), foreignNoEnd = alert("country:'ES',zone:[]");
        noCountry.remove("country");
        noEnd.remove("end_time");
        foreignNoEnd.remove("end_time");
        assertEquals(1, alerts.bulkInsert(new JSONArray().put(noCountry), -1).size());
        // Address 1 is replaced with one carrying trip dates, from a day ago to two days ahead.
        db.insertNewAddress(new JSONObject(HOME).put("start_trip", at(-24).substring(0, 10)).put("end_trip", at(48).substring(0, 10)), true);
        travel(2, "ES", -1, 5);
        // An alert without end_time is still read and kept for the address and for the Spanish
        // trip.
        assertEquals(1, alerts.bulkInsert(new JSONArray().put(noEnd), 1).size());
        assertEquals(1, alerts.bulkInsert(new JSONArray().put(foreignNoEnd), 2).size());
    }

    @Test
    public void frenchAlertWithoutAPlaceToTestIsLeftOutAndEndsItsTransaction() throws Exception {
        assertTrue(db.insertNewUser(user("0", "1980")));
        // With no address stored, even a national alert has no place to test and is dropped.
        assertFalse(kept("is_national:true", -1));
        // The address points to a city that was never inserted.
        db.insertNewAddress(new JSONObject(HOME), false);
        // bulkInsert without an address id returns false when nothing is kept.
        assertFalse(alerts.bulkInsert(new JSONArray().put(alert("is_national:true"))));
        // No transaction may stay open after the failed insert.
        assertFalse(db.getDB().inTransaction());
    }

    @Test
    public void parsersReadAnswersMissingParts() throws Exception {
        // A weather answer with no update date gives "" instead of throwing.
        assertEquals("", VigiMeteoData.fromJSON(new JSONObject("{weather:{departements:[]}}")).getLastUpdateDate());
        PzJSONResponseCityCompletion completion = new PzJSONResponseCityCompletion();
        completion.populateFromJSONRespone("[{value:'1',caption:'Lyon',latitude:45.76,longitude:4.83},"
                + "{value:'69123',caption:'Lyon (69001,69002)',latitude:45.76,longitude:4.83}]");
        // The caption with two zip codes gives the first two cities, one per zip.
        assertEquals(Arrays.asList("Lyon (69001)", "Lyon (69002)"), Arrays.asList(completion.getCityList().get(0).getName(), completion.getCityList().get(1).getName()));
    }

    @Test
    public void dataServiceRequestReachesBackendWithHeadersAndContent() throws Exception {
        String udid = PzAndroidSystem.getAndroidUdidGenerated(device.app);
        JSONObject profile = new JSONObject().put("udid", udid).put("token", "").put("type", "android").put("lang", "fr")
                .put("gender", "0").put("birthyear", "1980").put("version", "1.0");
        // Type 0 creates the device profile; 1 is the success answer.
        assertEquals(1, send(new Intent().putExtra("iType", 0).putExtra("data", profile.toString())));
        Cursor user = db.getUser();
        user.moveToFirst();
        int deviceId = user.getInt(0);
        assertEquals(udid, user.getString(1));
        assertTrue(UtilsPrefs.isProfileCreated());
        // The backend's request log is read to check what the service actually sent.
        JSONArray log = new JSONArray(new String(new URL("http://localhost/requests.json").openStream().readAllBytes(), StandardCharsets.UTF_8));
        JSONObject request = null;
        for (int i = 0; i < log.length(); i++) {
            // Keeps the last request to the device endpoint.
            if (log.getJSONObject(i).getString("path").endsWith("/android/device.json")) {
                request = log.getJSONObject(i);
            }
        }
        // The headers carry the app version, the default locale and the udid.
        assertEquals(Arrays.asList("POST", "1.0", Locale.getDefault().toString(), udid), Arrays.asList(request.getString("method"),
                request.getString("pz-version"), request.getString("pz-lang"), request.getString("pz-uid")));

        JSONObject home = new JSONObject(HOME).put("device_id", deviceId);
        home.remove("id");
        // Type 10 stores an address for the known device id as the default address.
        assertEquals(1, send(new Intent().putExtra("iType", 10).putExtra("is_default", true).putExtra("data", home.toString())));
        assertEquals(1, db.getDefaultAddress().getCount());
        // An unknown device id gets answer 2, and so does a profile update for user 9999 below.
        assertEquals(2, send(new Intent().putExtra("iType", 10).putExtra("data", home.put("device_id", 9999).toString())));
        assertEquals(2, send(new Intent().putExtra("iType", 5).putExtra("user_id", "9999").putExtra("data", profile.toString())));
        // The failed update adds no user row.
        assertEquals(1, db.getUser().getCount());
    }

    @Test
    public void vigilanceAirQualityIsFetchedThroughAndroidQuery() {
        // The cache is cleared so the list shown must come from this fetch.
        DataManager.getInstance().setBuldair(null);
        String url = "https://www.vigilance-service.example/ws/fr/android/service/air-quality.json?noenc=1";
        device.app.startService(new Intent(device.app, VigilanceService.class).putExtra("TYPE", 0).putExtra("URL", url));
        device.settle();
        // Lyon is the third entry of the fetched list.
        BuldairData lyon = DataManager.getInstance().getBuldairs().get(2);
        assertEquals(Arrays.asList("Lyon", "69123"), Arrays.asList(lyon.getCityName(), lyon.getCityId()));
        assertEquals(8, lyon.getI1());
        assertTrue(DataManager.getInstance().getBuldairUpdateDate().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        // The same request to an unknown path fails and answers 2.
        device.app.startService(new Intent(device.app, VigilanceService.class).putExtra("TYPE", 0).putExtra("URL", url.replace("air-quality", "none")));
        device.settle();
        // Answers are never cleared here, so both requests show up in order: 1, then 2.
        assertEquals(Arrays.asList(1, 2), answers);
    }

    private void seed(String gender) throws Exception {
        assertTrue(db.insertNewUser(user(gender, "1980")));
        assertTrue(db.insertNewCity(new JSONObject(LYON)));
        db.insertNewAddress(new JSONObject(HOME), false);
    }

    private static JSONObject user(String gender, String birthyear) throws Exception {
        return new JSONObject().put("id", 7).put("udid", "u1").put("gender", gender).put("birthyear", birthyear).put("type", "android").put("lang", "fr");
    }

    private void travel(int id, String country, int fromDays, int toDays) throws Exception {
        // Days become hours for at, and substring(0, 10) keeps only the date part: fromDays 10
        // gives at(240).
        db.insertNewAddress(new JSONObject().put("id", id).put("device_id", 7).put("name", "Voyage").put("is_default", "0")
                .put("start_trip", at(fromDays * 24).substring(0, 10)).put("end_trip", at(toDays * 24).substring(0, 10)).put("country", country), true);
    }

    /** An alert as the server answers it (E9), with the given fields over its defaults. */
    private static JSONObject alert(String fields) throws Exception {
        // Defaults: started two hours ago, ends in 30 hours, all ages, both genders, France, not
        // national, no city, department, region or zone.
        JSONObject alert = new JSONObject("{id:1,name:'Alerte',start_time:'" + at(-2) + "',end_time:'" + at(30)
                + "',start_age:0,end_age:99,male:true,female:true,country:'FR',is_national:false,City:[],Department:[],Region:[],zone:null}");
        JSONObject over = new JSONObject("{" + fields + "}");
        // Each key in fields replaces the default of the same name; other keys are added.
        for (Iterator<String> keys = over.keys(); keys.hasNext();) {
            String key = keys.next();
            alert.put(key, over.get(key));
        }
        return alert;
    }

    private boolean kept(String fields, int addressId) throws Exception {
        // Kept means bulkInsert returned a non-empty list of ids for this one alert.
        return !alerts.bulkInsert(new JSONArray().put(alert(fields)), addressId).isEmpty();
    }

    private static String at(int hours) {
        // The long literal keeps the product from overflowing: 25 days are 600 hours, and 600 *
        // 3600000 = 2,160,000,000 is above the int maximum.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + hours * 3600000L));
    }

    private static String zone(double lat1, double lng1, double lat2, double lng2) {
        // Builds a closed ring of five points: (lat1, lng1), (lat1, lng2), (lat2, lng2), (lat2,
        // lng1), then the first point again.
        return String.format(Locale.ROOT, "[{lat:'%1$s',lng:'%2$s'},{lat:'%1$s',lng:'%4$s'},{lat:'%3$s',lng:'%4$s'},{lat:'%3$s',lng:'%2$s'},{lat:'%1$s',lng:'%2$s'}]",
                lat1, lng1, lat2, lng2);
    }

    private static List<Integer> ids(Cursor cursor) {
        List<Integer> ids = new ArrayList<Integer>();
        // A null cursor gives an empty list; only column 0, the row id, is read.
        while (cursor != null && cursor.moveToNext()) {
            ids.add(cursor.getInt(0));
        }
        return ids;
    }

    private int send(Intent request) {
        // Cleared first so that index 0 is the answer to this request.
        answers.clear();
        device.app.startService(request.setClass(device.app, DataService.class));
        device.settle();
        return answers.get(0);
    }

    private void syncAlerts() {
        answers.clear();
        // Type 100 runs the alert sync, which must answer exactly once, with 1.
        device.app.startService(new Intent(device.app, AlertsService.class).putExtra("iType", 100));
        device.settle();
        assertEquals(Arrays.asList(1), answers);
    }
}
