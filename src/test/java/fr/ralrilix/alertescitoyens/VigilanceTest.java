/*
 * Walks the vigilance screens as a user would: the hub, then the weather, flood, air-quality and
 * traffic screens and their legends, then the info menu and resume tracking. Along the way it
 * asserts texts, the URLs that web views load, map overlays and dialogs. The later tests check the
 * rules underneath directly, parsing JSON into the data classes and building adapter rows. A
 * @Before step clears the vigilance data held in the DataManager singleton, so no test sees what
 * an earlier one loaded. Most scenarios begin with hub(), and the helpers find rows by their texts
 * and read shadows for dialogs, loaded URLs and drawable resource ids.
 */
package fr.ralrilix.alertescitoyens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.AppEventsLogger;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import fr.ralrilix.alertescitoyens.data.BuldairData;
import fr.ralrilix.alertescitoyens.data.DataManager;
import fr.ralrilix.alertescitoyens.data.VigiCrueBulletin;
import fr.ralrilix.alertescitoyens.data.VigiCrueData;
import fr.ralrilix.alertescitoyens.data.VigiCrueZone;
import fr.ralrilix.alertescitoyens.data.VigiMeteoData;
import fr.ralrilix.alertescitoyens.ui.activities.DemoActivity;
import fr.ralrilix.alertescitoyens.ui.activities.InfoMenuActivity;
import fr.ralrilix.alertescitoyens.ui.activities.vigilance.VigilanceActivity;
import fr.ralrilix.alertescitoyens.ui.activities.vigilance.bisonfute.VigilanceBisonFuteDetailActivity;
import fr.ralrilix.alertescitoyens.ui.activities.vigilance.bisonfute.VigilanceBisonFuteListActivity;
import fr.ralrilix.alertescitoyens.ui.activities.vigilance.buldair.VigilanceBuldairMapActivity;
import fr.ralrilix.alertescitoyens.ui.activities.vigilance.buldair.VigilanceBulletinBuldairActivity;
import fr.ralrilix.alertescitoyens.ui.activities.vigilance.vigicrue.VigilanceCrueActivity;
import fr.ralrilix.alertescitoyens.ui.activities.vigilance.vigicrue.VigilanceCrueMapBulletinActivity;
import fr.ralrilix.alertescitoyens.ui.activities.vigilance.vigicrue.VigilanceCrueNationalBulettinActivity;
import fr.ralrilix.alertescitoyens.ui.activities.vigilance.vigimeteo.VigilanceVigimeteoMapActivity;
import fr.ralrilix.alertescitoyens.ui.activities.vigilance.vigimeteo.VigilanceVigimeteoNationalReportActivity;
import fr.ralrilix.alertescitoyens.ui.activities.vigilance.vigimeteo.VigilanceVigimeteoReportActivity;
import fr.ralrilix.alertescitoyens.ui.adapters.VigiCrueBulletinBaseAdapter;
import fr.ralrilix.alertescitoyens.ui.widgets.IndoorMapView;

/**
 * J31-J36 the vigilance hub, weather, floods, air quality, road traffic and legends; J38 the info
 * menu; J40 activation tracking; then the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class VigilanceTest {
    /**
     * Base addresses that the expected URLs are built from.
     */
    private static final String PORTAL = "https://www.warning-portal.example", TRAFFIC = "https://www.vigilance-service.example";
    /**
     * One Device per test method, since JUnit builds a new instance for each.
     */
    private final Device device = new Device();

    @Before
    public void forgetVigilanceData() {
        // DataManager is a singleton that outlives each test's screens, so data it holds would
        // otherwise carry over; aFloodZoneScreenClosesWhenNoDataHoldsItsZone needs no flood data
        // at the start.
        DataManager data = DataManager.getInstance();
        data.setVigiMeteo(null);
        data.setVigiCrue(null);
        data.setBuldair(null);
        data.setBisonFuteHashMap(null);
    }

    @Test
    public void hubShowsItsTwoMapsAndOpensEachVigilance() {
        VigilanceActivity hub = hub();
        ImageView meteo = (ImageView) hub.findViewById(R.id.vigimeteoImageView), crue = (ImageView) hub.findViewById(R.id.vigicrueImageView);
        // Both map images are waited on before their bitmaps are read.
        device.until(() -> meteo.getDrawable() != null && crue.getDrawable() != null, 10000);
        assertEquals(100, ((BitmapDrawable) meteo.getDrawable()).getBitmap().getWidth());
        assertEquals(100, ((BitmapDrawable) crue.getDrawable()).getBitmap().getWidth());
        String[] entries = { "Vigilance météo", "Vigilance crues", "Qualité de l'air", "Circulation routière" };
        Class<?>[] screens = { VigilanceVigimeteoMapActivity.class, VigilanceCrueActivity.class, VigilanceBuldairMapActivity.class,
                VigilanceBisonFuteListActivity.class };
        // After each back, the same hub instance must be on top, so opening a vigilance must not
        // finish the hub.
        for (int i = 0; i < entries.length; i++) {
            device.click(entries[i]);
            assertSame(screens[i], device.top().getClass());
            device.back();
            assertSame(hub, device.top());
        }
    }

    @Test
    public void weatherMapShowsItsDateNationalBulletinAndADepartementBulletin() {
        hub();
        device.click("Vigilance météo");
        IndoorMapView map = (IndoorMapView) device.top(VigilanceVigimeteoMapActivity.class).findViewById(R.id.vigimeteo_mapview);
        device.until(map::hasMapLoaded, 10000);
        // The expected date is the current hour minus five hours. At 14:37, integer division cuts
        // the time to 14:00, which gives 09:00, and only its day is formatted, in the default
        // locale.
        Date latest = new Date(System.currentTimeMillis() / 3600000 * 3600000 - 5 * 3600000);
        assertEquals("Mise à jour :  " + new SimpleDateFormat("EE d MMM").format(latest), text(R.id.map_header_update));

        device.click("Bulletin national");
        device.top(VigilanceVigimeteoNationalReportActivity.class);
        assertTrue(text(R.id.commentTextView).startsWith("Vent violent sur la Provence"));
        assertTrue(text(R.id.adviceTextView).startsWith("Limitez vos déplacements"));
        device.back();

        // Paris (75) is drawn at (252, 117) on the map, centred in the view at the map's scale.
        float s = map.getMapScale();
        // Map coordinates become view coordinates around the view's centre. With a 480-wide view,
        // a 500-wide map and scale 0.8, x is 240 + (252 − 250) × 0.8 = 241.6.
        tap(map, map.getWidth() / 2f + (252 - map.mMapWidth / 2f) * s, map.getHeight() / 2f + (117 - map.mMapHeight / 2f) * s);
        // A tap on a single departement opens its report directly.
        assertReport(PORTAL + "/ws/fr/android/service/weather/75/bulletin.html");
    }

    @Test
    public void floodsListNationalBulletinZonesAndTheLastZoneSeen() {
        hub();
        device.click("Vigilance crues");
        VigilanceCrueActivity list = device.top(VigilanceCrueActivity.class);
        // Three zones are listed, and the last-visited row stays hidden until a zone has been
        // opened.
        assertEquals(3, ((ListView) list.findViewById(R.id.zone_list)).getCount());
        assertEquals(View.GONE, list.findViewById(R.id.last_visited_item).getVisibility());
        clickRow(R.id.national_forecast_item, "Bulletin national");
        device.top(VigilanceCrueNationalBulettinActivity.class);
        assertEquals("Vigilance jaune sur la Seine moyenne et la Saône, vert ailleurs.", text(R.id.bulletin_text));
        device.back();

        clickRow(R.id.zone_list, "Seine moyenne - Yonne - Loing");
        VigilanceCrueMapBulletinActivity zone = device.top(VigilanceCrueMapBulletinActivity.class);
        assertEquals("Seine moyenne - Yonne - Loing", text(R.id.map_zone_title));
        // shadowOf gives the URL that the zone's web view was last told to load.
        assertEquals(PORTAL + "/ws/fr/android/service/vigilance-crues/zone/12/map.html",
                shadowOf((WebView) zone.findViewById(R.id.web_cell)).getLastLoadedUrl());
        assertEquals(2, zone.findViewById(R.id.bulletinButton).getBackground().getLevel());
        View mapSide = zone.findViewById(R.id.flip_view_map), riverSide = zone.findViewById(R.id.flip_view_list);
        device.click("Bulletin et cours d'eau");
        // isShown also requires every parent to be visible, so it tells which side of the flip
        // view is in front.
        assertTrue(riverSide.isShown() && !mapSide.isShown());
        ListView rivers = (ListView) zone.findViewById(R.id.river_list);
        // getView with a null convertView builds the last row fresh, so it can be read even when
        // it is not on screen.
        assertTrue(rowTexts(rivers.getAdapter().getView(rivers.getCount() - 1, null, rivers))
                .contains("Seine :\nMontée des eaux, débordements localisés possibles."));
        device.click("Retour à la carte");
        assertTrue(mapSide.isShown() && !riverSide.isShown());

        // Back from the zone screen must return to the same list instance, which now shows the
        // zone just visited as its last-visited row.
        device.back();
        assertSame(list, device.top());
        assertTrue(list.findViewById(R.id.last_visited_item).isShown());
        clickRow(R.id.last_visited_item, "Seine moyenne - Yonne - Loing");
        // The last-visited row reopens that same zone.
        assertEquals("Seine moyenne - Yonne - Loing", text(R.id.map_zone_title));
    }

    @Test
    public void airQualityMapColoursCitiesOpensABulletinAndCentresOnTheFix() {
        // The simulated GPS location is set before the map opens, for the Me localiser step below.
        gpsFix(45.75, 4.85);
        hub();
        device.click("Qualité de l'air");
        VigilanceBuldairMapActivity air = device.top(VigilanceBuldairMapActivity.class);
        MapView map = (MapView) air.findViewById(R.id.map_buldair);
        // The update date is shown once the air-quality data has loaded, so the overlays can be
        // read after it.
        device.until(() -> air.findViewById(R.id.update_date).isShown(), 10000);
        // Overlays after the position: blue, yellow, green, red; zoomed out, only important cities.
        assertEquals("[[Lille], [Paris], [Marseille, Toulouse], [Lyon]]", colours(map).toString());

        // Index 0 holds the position, so index 2 is the yellow overlay, whose first city is Paris.
        ItemizedOverlay<?> yellow = (ItemizedOverlay<?>) map.getOverlays().get(2);
        Point paris = map.getProjection().toPixels(yellow.getItem(0).getPoint(), null);
        tap(map, paris.x, paris.y - 5);
        // The balloon opened by the tap is the map's last child, and clicking it opens Paris's
        // bulletin.
        View balloon = map.getChildAt(map.getChildCount() - 1);
        assertTrue(Device.describe(air).contains("Paris\n  6"));
        balloon.performClick();
        device.settle();
        device.top(VigilanceBulletinBuldairActivity.class);
        assertEquals("Indice ATMO : Paris", text(R.id.map_header_update));
        assertEquals("6", text(R.id.left_big_bubble));
        assertEquals("5", text(R.id.right_big_bubble));
        device.back();

        device.click("Me localiser");
        // Map centres are in microdegrees: 45.75 × 1,000,000 = 45750000 and 4.85 × 1,000,000 =
        // 4850000.
        assertEquals(45750000, map.getMapCenter().getLatitudeE6());
        assertEquals(4850000, map.getMapCenter().getLongitudeE6());
        assertEquals(12, map.getZoomLevel());
    }

    @Test
    public void aFloodZoneScreenClosesWhenNoDataHoldsItsZone() {
        // As after the app's process ended: no flood data is held.
        Intent zone = new Intent(device.app, VigilanceCrueMapBulletinActivity.class).putExtra(VigilanceCrueMapBulletinActivity.EXTRAS_ZONE_ID, "12");
        // With no flood data held, starting a zone screen leaves no screen in front.
        assertNull(device.start(zone));
        hub();
        device.click("Vigilance crues");
        VigilanceCrueActivity list = device.top(VigilanceCrueActivity.class);
        // Once the flood list has loaded, a zone id absent from the data, 99 here, also closes its
        // screen and leaves the list on top; putExtra replaces the id on the same intent.
        assertSame(list, device.start(zone.putExtra(VigilanceCrueMapBulletinActivity.EXTRAS_ZONE_ID, "99")));
    }

    @Test
    public void aDownloadEndingWhileTheScreenIsAwayLeavesNoDialogOnReturn() {
        // Each screen shows a download dialog on setup. The screen is stopped while the download
        // ends and then brought back, and by then the dialog must no longer show.
        for (Class<? extends Activity> type : List.of(VigilanceCrueActivity.class, VigilanceBuldairMapActivity.class)) {
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(type).setup();
            Dialog downloading = ShadowDialog.getLatestDialog();
            assertTrue(downloading.isShowing());
            screen.pause().stop();
            device.settle();
            screen.restart().resume();
            device.settle();
            assertFalse(type.getSimpleName(), downloading.isShowing());
            // Each screen is torn down, so the next pass of the loop reads its own dialog.
            screen.pause().stop().destroy();
        }
    }

    @Test
    public void trafficListOpensAMapKeepsTheLastOneAndHasNoReport() {
        // A map kept from an earlier session that the new download lacks is not offered.
        device.app.getSharedPreferences("ui.activities.vigilance.bisonfute.VigilanceBisonFuteListActivity", Context.MODE_PRIVATE)
                .edit().putString("lastMapID", "corse").commit();
        hub();
        device.click("Circulation routière");
        VigilanceBisonFuteListActivity list = device.top(VigilanceBisonFuteListActivity.class);
        assertEquals(View.GONE, list.findViewById(R.id.lastMapButton).getVisibility());
        clickRow(R.id.bisonFuteListView, "Rhône-Alpes");
        VigilanceBisonFuteDetailActivity detail = device.top(VigilanceBisonFuteDetailActivity.class);
        assertEquals("Rhône-Alpes", text(R.id.titleTextView));
        assertEquals(TRAFFIC + "/ws/fr/android/bisonfute/rhone-alpes/map.html",
                shadowOf((WebView) detail.findViewById(R.id.webView)).getLastLoadedUrl());
        device.click("Bulletin");
        // dialogMessage also dismisses the dialog once it has been read.
        assertEquals("Ce bulletin n'est pas disponible pour le moment.", dialogMessage());

        device.back();
        assertSame(list, device.top());
        // Back on the list, the last-map button names the region just opened, and clicking it
        // reopens that region.
        assertEquals("Rhône-Alpes", text(R.id.lastMapButton));
        device.click(R.id.lastMapButton);
        assertEquals("Rhône-Alpes", text(R.id.titleTextView));
    }

    @Test
    public void eachVigilanceOpensItsLegend() {
        hub();
        String[][] legends = { { "Vigilance météo", "Légende de la vigilance météo" }, { "Vigilance crues", "Légende de la vigilance crues" },
                { "Qualité de l'air", "Légende de la qualité de l'air (indice ATMO)" },
                { "Circulation routière", "Légende de la circulation routière" } };
        // Each legend is reached from the hub and closed with two backs, leaving the hub on top
        // for the next entry.
        for (String[] legend : legends) {
            device.click(legend[0]);
            device.click("Légende");
            assertTrue(legend[1], Device.describe(device.top()).contains(legend[1]));
            device.back();
            device.back();
        }
    }

    @Test
    public void infoMenuOpensTermsFaqCompanyDemoAndSharesTheAppByMail() {
        Flows.newUser(device, "Un homme", "Lyon");
        device.click("Infos");
        InfoMenuActivity menu = device.top(InfoMenuActivity.class);
        device.click("Conditions générales d'utilisation");
        assertPage("Conditions d'utilisation", "https://www.app-service.example/ws/fr/android/1.0/cgu.html");
        device.click("Questions fréquentes");
        assertPage("Questions fréquentes", "https://www.app-service.example/ws/fr/android/1.0/faq.html");
        device.click("À propos");
        assertTrue(Device.describe(device.top()).contains("Alertes Citoyens vous informe des alertes publiées"));
        device.back();
        device.click("Démonstration");
        device.top(DemoActivity.class);
        device.back();

        device.click("Partager l'application");
        // The test waits until device.external holds an intent, while the info menu must stay in
        // front.
        device.until(() -> !device.external.isEmpty(), 10000);
        assertSame(menu, device.top());
        // The chooser wraps the mail intent in EXTRA_INTENT; the mail's HTML body must name the
        // iPhone store and embed no image.
        Intent chooser = device.external.get(0), mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Partager", String.valueOf(chooser.getCharSequenceExtra(Intent.EXTRA_TITLE)));
        assertEquals("Découvrez l'application Alertes Citoyens", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = mail.getStringExtra(Intent.EXTRA_HTML_TEXT);
        assertTrue(body.contains("<p>Disponible sur l'AppStore (iPhone)</p>") && !body.contains("<img"));
    }

    @Test
    public void everyResumeTracksTheActivation() {
        Flows.newUser(device, "Un homme", "Lyon");
        // Flows.newUser has already resumed screens, so the count read here serves as the
        // baseline.
        int count = AppEventsLogger.getActivationCount();
        device.click("Vigilance");
        // Each forward click and each back resumes a screen, so the count rises by one every time.
        assertActivation(++count);
        device.click("Qualité de l'air");
        assertActivation(++count);
        device.click("Légende");
        assertActivation(++count);
        device.back();
        assertActivation(++count);
        device.back();
        assertActivation(++count);
    }

    // ---- the rules the jobs rest on ----

    @Test
    public void weatherDataIsReadFromItsJson() throws Exception {
        // Two entries share id 75. The later one, with status 3, replaces the earlier status 1
        // even though its updated_at is older, so two zones remain. The last update date is the
        // latest of 10:00, 11:00 and 09:00. A missing advice reads as "".
        VigiMeteoData data = VigiMeteoData.fromJSON(new JSONObject("{weather:{national:{forecast:{comment:'Orages'}}, departements:["
                + "{id:'75', status:'1', map_x:252, map_y:117, updated_at:'2026-12-17 10:00:00'},"
                + "{id:'13', updated_at:'2026-12-17 11:00:00'}, {id:'75', status:'3', updated_at:'2026-12-17 09:00:00'}]}}"));
        assertEquals("Orages", data.getNationalBulletin().getComment());
        assertEquals("", data.getNationalBulletin().getAdvice());
        assertEquals(2, data.getZones().size());
        assertEquals("3", data.getZones().get("75").getStatus());
        assertEquals("2026-12-17 11:00:00", data.getLastUpdateDate());

        data = VigiMeteoData.fromJSON(new JSONObject("{weather:{national:{forecast:{}}, departements:[]}}"));
        // An empty departements array gives null zones rather than an empty map, and a missing
        // national block gives a null bulletin.
        assertNull(data.getZones());
        data = VigiMeteoData.fromJSON(new JSONObject("{weather:{departements:[{id:'59', map_x:276, map_y:29}]}}"));
        assertNull(data.getNationalBulletin());
        // map_x becomes the zone point's x exactly, hence the zero delta.
        assertEquals(276, data.getZones().get("59").getPoint().x, 0);
    }

    @Test
    public void aTapOnTheWeatherMapFindsTheDepartementsWithinARadiusShrinkingWithZoom() {
        // The map activity is started on its own, and the weather data is waited on before onClick
        // is called directly.
        VigilanceVigimeteoMapActivity map = (VigilanceVigimeteoMapActivity) device.start(VigilanceVigimeteoMapActivity.class);
        device.until(() -> DataManager.getInstance().getVigiMeteo() != null, 10000);
        // A tap far from any departement at scale 0.8 opens nothing, leaving the map on top.
        tapAt(map, 100, 450, 0.8f);
        assertSame(map, device.top());
        // Rhône (69) is drawn at (335, 272), Loire (42) at (320, 288).
        tapAt(map, 333, 272, 2f);
        // At scale 2, the tap at (333, 272) is 2 away from Rhône and about 20.6 from Loire (dx 13,
        // dy 16), so only Rhône is found and its report opens at once.
        assertReport(PORTAL + "/ws/fr/android/service/weather/69/bulletin.html");
        device.back();
        tapAt(map, 333, 272, 0.8f);
        // At scale 0.8, the same point finds both departements, so a dialog lists them for a
        // choice.
        ListView choices = ShadowAlertDialog.getLatestAlertDialog().getListView();
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < choices.getCount(); i++) {
            names.addAll(rowTexts(choices.getAdapter().getView(i, null, choices)));
        }
        assertEquals(2, names.size());
        assertTrue(names.containsAll(List.of("42 - Loire", "69 - Rhône")));
        // The Loire row is picked by the index at which its name was read.
        choices.performItemClick(null, names.indexOf("42 - Loire"), 0);
        device.settle();
        assertReport(PORTAL + "/ws/fr/android/service/weather/42/bulletin.html");
    }

    @Test
    public void aFloodZoneLevelIsItsWorstRiverAndTheNationalOneTheWorstZone() throws Exception {
        // %% yields a literal percent sign in the map path and %1$d reuses the zone id; getMap
        // must return that path with the channel segment replaced by android.
        String river = "{id:%d, name:'%s', status:'%s', created_at:'', updated_at:'', text:'%s'}";
        String zone = "{id:%d, name:'Z', image:'', created_at:'', updated_at:'', map:'/ws/fr/%%3Achannel/zone/%1$d/map.html', rivers:[%s]%s}";
        // Oise lacks the other fields and must not count as a river, which leaves Seine and Marne.
        String rivers = String.format(river, 1, "Seine", "2", "mont&eacute;e &lt;b&gt;rapide&lt;/b&gt;") + ","
                + String.format(river, 2, "Marne", "3", "") + ", {id:3, name:'Oise', status:'4'}";
        VigiCrueData data = VigiCrueData.fromJSON(new JSONObject("{'vigilance-crues':{national:{forecast:"
                + "{id:1, origine:'SCHAPI', status:'1', date:'', next_date:'', text:'Calme'}}, zones:["
                + String.format(zone, 12, rivers, ", bulletin:{id:7, origine:'SPC Seine', status:'2', date:'', next_date:'', text:''}") + ","
                + String.format(zone, 20, "", "") + "]}}"));
        VigiCrueZone seine = data.getZones().get(12), empty = data.getZones().get(20);
        assertEquals(2, seine.getRivers().size());
        // The zone level is the worst river status, max(2, 3) = 3. A zone with an empty river list
        // reads 1, and the national level is the worst zone, 3.
        assertEquals(3, seine.getHigherStatusFromRivers());
        assertEquals(1, empty.getHigherStatusFromRivers());
        assertEquals(3, data.getNationalBulletin().getOverallStatus());
        assertEquals("/ws/fr/android/zone/12/map.html", seine.getMap());
        assertEquals("SPC Seine", seine.getBulletin().getOrigin());
        assertNull(empty.getBulletin());
        // The Seine text has its entities decoded, its tags dropped and its first letter
        // capitalised, under a "Seine :" line; Marne's empty text adds nothing.
        assertEquals("Seine :\nMontée rapide", seine.getBulletinText());
        assertEquals("Aucun bulletin disponible", empty.getBulletinText());

        // A zone whose JSON has no rivers key reads as null, and an empty zones array gives null
        // zones.
        assertNull(VigiCrueZone.fromJSON(new JSONObject("{id:5, name:'Z', image:'', created_at:'', updated_at:'', map:''}")));
        assertNull(VigiCrueData.fromJSON(new JSONObject("{'vigilance-crues':{zones:[]}}")).getZones());
    }

    @Test
    public void eachFloodBulletinRowShowsItsOwnLevel() throws Exception {
        HashMap<Integer, VigiCrueBulletin> bulletins = new HashMap<Integer, VigiCrueBulletin>();
        // Levels 2 and 3 are built with a matching overall status and a date ending in that level.
        for (int level = 2; level <= 3; level++) {
            VigiCrueBulletin bulletin = VigiCrueBulletin.fromJSON(new JSONObject("{id:" + level + ", origine:'SPC', status:'" + level
                    + "', date:'2026-12-1" + level + "', next_date:'', text:''}"));
            bulletin.setOverallStatus(level);
            bulletins.put(level, bulletin);
        }
        VigiCrueBulletinBaseAdapter adapter = new VigiCrueBulletinBaseAdapter(device.app, bulletins);
        ListView list = new ListView(device.app);
        // getCreatedFromResId names the drawable resource behind each status background; the two
        // rows must be yellow, then orange.
        assertEquals(R.drawable.bg_yellow, shadowOf(adapter.getView(0, null, list).findViewById(R.id.status).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.bg_orange, shadowOf(adapter.getView(1, null, list).findViewById(R.id.status).getBackground()).getCreatedFromResId());
    }

    @Test
    public void airQualityDataIsReadFromItsJsonUpToTheFirstMissingValue() throws Exception {
        // Coordinates are held as microdegree ints cut toward zero, so -1.5000007 gives -1500000
        // and 1.4442097 gives 1444209. The JSON keys oz, no and ps feed O3, NO2 and PM10.
        BuldairData toulouse = new BuldairData(new JSONObject("{id:4, name:'Toulouse', city_id:'31555', date:'d', important_city:true,"
                + " i1:3, i2:4, no:2, oz:5, so:1, ps:6, latitude:-1.5000007, longitude:1.4442097}"));
        assertEquals("Toulouse", toulouse.getCityName());
        assertTrue(toulouse.isImportantCity());
        assertEquals(5, toulouse.getO3());
        assertEquals(2, toulouse.getNO2());
        assertEquals(6, toulouse.getPM10());
        assertEquals(1444209, toulouse.getLongitude());
        assertEquals(-1500000, toulouse.getLatitude());

        // i2 is missing, so reading stops there: i1 keeps 3, while no and latitude stay 0 even
        // though the JSON has them.
        BuldairData partial = new BuldairData(new JSONObject("{id:4, name:'Toulouse', city_id:'31555', date:'d', important_city:false, i1:3,"
                + " no:2, latitude:43.6, longitude:1.4}"));
        assertEquals(3, partial.getI1());
        assertEquals(0, partial.getNO2());
        assertEquals(0, partial.getLatitude());
    }

    @Test
    public void airQualityColourBandsOnTheMapZoomedInAndOnABulletin() {
        gpsFix(45.75, 4.85);
        VigilanceBuldairMapActivity air = (VigilanceBuldairMapActivity) device.start(VigilanceBuldairMapActivity.class);
        MapView map = (MapView) air.findViewById(R.id.map_buldair);
        device.until(() -> air.findViewById(R.id.update_date).isShown(), 10000);
        device.click("Me localiser");
        // The map is drawn once on a bitmap canvas after Me localiser has zoomed it, and the
        // overlays are read afterwards. Zoomed in, Versailles joins the yellow overlay while the
        // other colours keep their cities.
        map.draw(new Canvas(Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888)));
        List<List<String>> colours = colours(map);
        assertTrue(colours.get(1).contains("Versailles"));
        assertEquals("[[Lille], [Marseille, Toulouse], [Lyon]]", List.of(colours.get(0), colours.get(2), colours.get(3)).toString());

        // Lyon: I1 8, I2 6, O3 8, NO2 5, SO2 1, PM10 6.
        assertBubbles(2, R.drawable.legendes_buldair_rouge, R.drawable.legendes_buldair_jaune, R.drawable.legendes_buldair_rouge,
                R.drawable.legendes_buldair_jaune, R.drawable.legendes_buldair_vert, R.drawable.legendes_buldair_jaune);
        // With Lyon's values above, the expected bubbles show 8 as red, 5 and 6 as yellow and 1 as
        // green; city 5 must be blue on all six bubbles.
        int blue = R.drawable.legendes_buldair_bleu;
        assertBubbles(5, blue, blue, blue, blue, blue, blue);
    }

    @Test
    public void withoutNetworkEachVigilanceSaysSo() {
        // A null active network means no connection. The weather map has its own message, and the
        // three other screens share one.
        shadowOf((ConnectivityManager) device.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        device.start(VigilanceVigimeteoMapActivity.class);
        assertEquals("Aucune connexion Internet : la carte de vigilance météo ne peut pas être mise à jour.", dialogMessage());
        Class<?>[] screens = { VigilanceCrueActivity.class, VigilanceBuldairMapActivity.class, VigilanceBisonFuteListActivity.class };
        for (Class<?> screen : screens) {
            // Each screen is started in turn, and every dialog read is dismissed before the next
            // screen starts.
            device.start(screen.asSubclass(Activity.class));
            assertEquals("Aucune connexion Internet. Vérifiez votre connexion puis réessayez.", dialogMessage());
        }
    }

    // ---- helpers ----

    private VigilanceActivity hub() {
        // Goes through Flows.newUser, then opens Vigilance from the screen that step leaves on
        // top.
        Flows.newUser(device, "Un homme", "Lyon");
        device.click("Vigilance");
        return device.top(VigilanceActivity.class);
    }

    private String text(int id) {
        return ((TextView) device.top().findViewById(id)).getText().toString();
    }

    private String dialogMessage() {
        // The latest alert dialog is dismissed after its message is read.
        String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        return message;
    }

    private void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart, make one tap for the view's own touch
        // handling.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        device.settle();
    }

    private void tapAt(VigilanceVigimeteoMapActivity map, float x, float y, float scale) {
        // Calls the map activity's onClick with a chosen scale and skips touch events, so the
        // scale can differ from the view's zoom.
        map.onClick(x, y, scale);
        device.settle();
    }

    private void gpsFix(double latitude, double longitude) {
        LocationManager manager = (LocationManager) device.app.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        // The provider is enabled before the location is simulated.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).simulateLocation(fix);
    }

    /** Clicks the row of a list that shows the text, as a person would. */
    private void clickRow(int listId, String text) {
        ListView list = (ListView) device.top().findViewById(listId);
        for (int i = 0; i < list.getCount(); i++) {
            // Each row is built fresh from the adapter, so rows off screen are found too; that row
            // is the view passed to performItemClick.
            View row = list.getAdapter().getView(i, null, list);
            if (rowTexts(row).contains(text)) {
                list.performItemClick(row, i, list.getItemIdAtPosition(i));
                device.settle();
                return;
            }
        }
        // Reached only when no row shows the text.
        fail("no row " + text);
    }

    /**
     * Collects every TextView's text depth first, a parent's text before its children's.
     */
    private static List<String> rowTexts(View view) {
        List<String> texts = new ArrayList<String>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(rowTexts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    /** The cities shown by each colour overlay of the air-quality map, in the order they were added. */
    private static List<List<String>> colours(MapView map) {
        List<List<String>> colours = new ArrayList<List<String>>();
        // subList(1, …) skips overlay 0, the position, and keeps the colour overlays in the order
        // they were added; sorting each list means city order within an overlay does not matter.
        for (Overlay overlay : map.getOverlays().subList(1, map.getOverlays().size())) {
            List<String> cities = new ArrayList<String>();
            for (int i = 0; i < ((ItemizedOverlay<?>) overlay).size(); i++) {
                cities.add(((ItemizedOverlay<?>) overlay).getItem(i).getTitle());
            }
            Collections.sort(cities);
            colours.add(cities);
        }
        return colours;
    }

    private void assertBubbles(int cityId, int... backgrounds) {
        Intent bulletin = new Intent(device.app, VigilanceBulletinBuldairActivity.class).putExtra("BULDAIR_ID", cityId);
        Activity screen = device.start(bulletin);
        // The bubbles are compared with the given backgrounds in this order: left, right, O3, NO2,
        // SO2, PM10.
        int[] bubbles = { R.id.left_big_bubble, R.id.right_big_bubble, R.id.O3_bubble, R.id.NO2_bubble, R.id.SO2_bubble, R.id.PM10_bubble };
        for (int i = 0; i < bubbles.length; i++) {
            assertEquals("bubble " + i, backgrounds[i], shadowOf(screen.findViewById(bubbles[i]).getBackground()).getCreatedFromResId());
        }
    }

    private void assertReport(String url) {
        VigilanceVigimeteoReportActivity report = device.top(VigilanceVigimeteoReportActivity.class);
        // Both the intent extra and the URL the web view loaded must be the report address.
        assertEquals(url, report.getIntent().getStringExtra("extra_report_url"));
        assertEquals(url, shadowOf((WebView) report.findViewById(R.id.webViewBackground)).getLastLoadedUrl());
    }

    private void assertPage(String title, String url) {
        InfoMenuActivity page = device.top(InfoMenuActivity.class);
        assertTrue(Device.describe(page).contains(title));
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
        // Ends with a back, returning to the info menu for the next page.
        device.back();
    }

    private void assertActivation(int count) {
        // The count, the last context passed and the app id from R.string.facebook_app_id are all
        // checked.
        assertEquals(count, AppEventsLogger.getActivationCount());
        assertSame(device.top(), AppEventsLogger.getLastContext());
        assertEquals(device.app.getString(R.string.facebook_app_id), AppEventsLogger.getLastApplicationId());
    }
}
