/*
 * Drives the alert screens end to end under Robolectric. Each test starts a new user in a city
 * through Flows.newUser, then taps texts through the device field and checks what the top screen
 * shows, which external intents were recorded and what the database holds. The helpers at the end
 * read the list rows by name, open a row, tap dialog items and switch connectivity off and on. The
 * network field keeps the saved network info between online(false) and online(true), and reconnect
 * gives it back after a test that ended offline. Some tests make requests fail, by swapping
 * AQuery's secure socket factory or the JVM proxy, and then check the error dialog.
 */
package fr.ralrilix.alertescitoyens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.androidquery.callback.AjaxCallback;

import fr.ralrilix.alertescitoyens.data.Alert;
import fr.ralrilix.alertescitoyens.data.DataManager;
import fr.ralrilix.alertescitoyens.data.QueryManager;
import fr.ralrilix.alertescitoyens.ui.activities.HomeActivity;
import fr.ralrilix.alertescitoyens.ui.activities.alert.AlertContactActivity;
import fr.ralrilix.alertescitoyens.ui.activities.alert.AlertMapZoneActivity;
import fr.ralrilix.alertescitoyens.ui.activities.alert.AlertsListActivity;
import fr.ralrilix.alertescitoyens.ui.activities.alert.details.AlertDetailActivity;
import fr.ralrilix.alertescitoyens.ui.activities.vigilance.bisonfute.VigilanceBisonFuteDetailActivity;
import fr.ralrilix.alertescitoyens.ui.activities.vigilance.buldair.VigilanceBulletinBuldairActivity;
import fr.ralrilix.alertescitoyens.ui.activities.vigilance.vigicrue.VigilanceCrueMapBulletinActivity;
import fr.ralrilix.alertescitoyens.ui.activities.vigilance.vigimeteo.VigilanceVigimeteoReportActivity;

/** J12-J20: the alert list and its sync, the home screen, an alert's detail and what it offers. */
@RunWith(RobolectricTestRunner.class)
public class AlertsTest {
    /**
     * JUnit 4 builds a new test instance for each test method, so each test gets its own Device
     * object.
     */
    private final Device device = new Device();
    /**
     * Holds the network info that online(false) took away, until online(true) puts it back; it is
     * null whenever this helper last left the device online, which is what reconnect checks.
     */
    private NetworkInfo network;

    @Test
    public void listShowsTheSyncedAlertsThatConcernTheUserNewestFirst() {
        // A male user in Paris, so the list is filtered by this city, by gender and by the alert
        // dates.
        AlertsListActivity screen = Flows.newUser(device, "Un homme", "Paris");

        // The server sends eight alerts for Paris: a past one and two for women or the young are not kept.
        assertEquals(Arrays.asList("Travaux sur le réseau de métro", "Périmètre de sécurité", "Campagne de dépistage (hommes)",
                "Vigilance jaune crues : Seine", "Exercice national d'alerte"), names());
        // The subtitle counts the rows shown: the five names above give 5 ALERTES.
        assertEquals("5 ALERTES", text(screen, R.id.head_subtitleTV));
        // With rows to show, the empty-state layout stays hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.noAlertsLayout).getVisibility());
        // The first column of the default address is compared with that of the address linked to
        // alert 1003, so the synced alert must be tied to the user's main address.
        Cursor main = QueryManager.getInstance().getDefaultAddress(), linked = QueryManager.getInstance().getAddressWithAlertID(1003);
        // Both cursors need a row before getInt is called; && stops at the first empty one, so the
        // assertion fails instead of the read.
        assertTrue(main.moveToFirst() && linked.moveToFirst());
        assertEquals(main.getInt(0), linked.getInt(0));

        // Each refresh lets go of the cursor it replaces.
        Cursor shown = screen.mCursor;
        // Leaving for Vigilance and coming back makes the list reload, and the reload must close
        // the cursor it replaces.
        device.click("Vigilance");
        device.back();
        assertTrue(shown.isClosed());
        // The reload shows the same five alerts, not a doubled or empty list.
        assertEquals(5, names().size());
    }

    @Test
    public void homeScreenCountsAlertsAndOpensEachSection() {
        Flows.newUser(device, "Un homme", "Lyon");
        device.click("Vigilance");
        device.click("Qualité de l'air");
        // Reaching home from two screens deep checks that the home icon works from below the first
        // level too.
        home();

        HomeActivity screen = device.top(HomeActivity.class);
        // The bubble on the home screen shows the same count as the list subtitle.
        assertEquals("5", text(screen, R.id.alert_bubble));
        assertTrue(screen.findViewById(R.id.alert_bubble).isShown());
        assertEquals("5 ALERTES", text(screen, R.id.head_subtitleTV));
        // Each pair is the label to tap and the simple class name of the screen it must open.
        String[][] sections = { { "Alertes", "AlertsListActivity" }, { "Vigilance", "VigilanceActivity" },
                { "Mon profil", "MyProfileActivity" }, { "Mes déplacements", "TravelActivity" }, { "Infos", "InfoMenuActivity" } };
        for (String[] section : sections) {
            device.click(section[0]);
            // Comparing simple class names spares importing each target screen class.
            assertEquals(section[1], device.top().getClass().getSimpleName());
            device.back();
            // Back must land on the home screen again before the next label is tapped.
            device.top(HomeActivity.class);
        }
    }

    @Test
    public void sectionsLeadHomeToTheListAndBackClosesTheApp() {
        AlertsListActivity first = Flows.newUser(device, "Un homme", "Lyon");
        // The list screen's own tabs use shorter labels than the home screen, so these texts
        // differ from the previous test.
        String[][] sections = { { "Vigilance", "VigilanceActivity" }, { "Profil", "MyProfileActivity" },
                { "Voyages", "TravelActivity" }, { "Infos", "InfoMenuActivity" } };
        for (String[] section : sections) {
            device.click(section[0]);
            assertEquals(section[1], device.top().getClass().getSimpleName());
            // From a section, the home icon leads to the alert list rather than the home screen.
            home();
            device.top(AlertsListActivity.class);
        }
        // The first list screen is finished on the way, so the list found now is a new instance.
        assertTrue(first.isDestroyed());
        AlertsListActivity list = device.top(AlertsListActivity.class);
        // The home icon on the list itself keeps the same instance on top.
        home();
        assertEquals(list, device.top());

        // Below the list lies the profile screen; Back on the list closes it too.
        device.back();
        // device.top() returns null once no activity is left.
        assertNull(device.top());
    }

    @Test
    public void detailShowsTheAlert() {
        Flows.newUser(device, "Un homme", "Lyon");
        // open returns the detail screen that the tap brought up.
        AlertDetailActivity detail = open("Coupure d'eau");

        assertEquals("Coupure d'eau", text(detail, R.id.head_subtitleTV));
        assertTrue(text(detail, R.id.descriptionTextView).startsWith("Travaux sur le réseau d'eau potable"));
        // This alert has no zone, so the zone button is gone rather than merely disabled.
        assertEquals(View.GONE, detail.findViewById(R.id.zoneBT).getVisibility());
        // The cover-flow adapter holds the image URLs in server order; only the first two items
        // are checked.
        AdapterView<?> images = (AdapterView<?>) detail.findViewById(R.id.coverFlow);
        assertEquals(Arrays.asList("https://www.civic-notices.example/uploads/alerts/1001-1.jpg",
                "https://www.civic-notices.example/uploads/alerts/1001-2.jpg"),
                Arrays.asList(images.getAdapter().getItem(0), images.getAdapter().getItem(1)));
        // Waits, with a limit of 10000, until the main image has a drawable, because it is loaded
        // after the screen appears.
        device.until(() -> ((ImageView) detail.findViewById(R.id.imageView)).getDrawable() != null, 10000);
        // The expected time is the start of the current hour minus two hours: at 14:37 the
        // division and multiplication by 3600000 give 14:00, and subtracting 7200000 ms gives
        // 12:00.
        long published = System.currentTimeMillis() / 3600000 * 3600000 - 2 * 3600000;
        // The pattern must match the one the detail screen uses to print its date.
        assertEquals(new SimpleDateFormat("dd/MM/yyyy - HH:mm").format(new Date(published)), text(detail, R.id.dateTextView));
        assertEquals("Mairie de Lyon", text(detail, R.id.authorTextView));
        // The footer button is enabled for this alert; detailHidesWhatTheAlertLacks checks the
        // disabled case.
        assertTrue(detail.findViewById(R.id.rightFooterBT).isEnabled());

        // The link button shows the URL itself; tapping it records an ACTION_VIEW intent in
        // device.external instead of opening a browser.
        device.click("https://www.town-notices.example/alerte/1001.html");
        Intent link = device.external.get(0);
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://www.town-notices.example/alerte/1001.html", link.getDataString());
    }

    @Test
    public void zonePageShowsTheZoneImage() {
        Flows.newUser(device, "Un homme", "Lyon");
        open("Fermeture de voirie");
        // The zone button opens AlertMapZoneActivity, which loads the zone image in a WebView.
        device.click("Voir la zone concernée");

        AlertMapZoneActivity zone = device.top(AlertMapZoneActivity.class);
        assertEquals("Fermeture de voirie", text(zone, R.id.titleTextView));
        // shadowOf gives the URL the WebView was last asked to load, with no network needed.
        assertEquals("https://www.civic-notices.example/uploads/alerts/1002-zone.png",
                shadowOf((WebView) zone.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void shareOnFacebookTwitterAndByMail() {
        Flows.newUser(device, "Un homme", "Lyon");
        open("Coupure d'eau");

        device.click("Partager");
        // Facebook opens a dialog inside the app, so it adds nothing to device.external.
        choose("Facebook");
        Dialog feed = ShadowDialog.getLatestDialog();
        assertTrue(feed.isShowing());
        // The feed preview must hold the validity sentence exactly once.
        assertEquals(1, views(feed, "Cette alerte est valable jusqu'au").size());
        // Publishing closes the dialog and confirms with a toast that carries the posted story id.
        choose("Publier");
        assertFalse(feed.isShowing());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Posted story, id: "));

        device.click("Partager");
        choose("Twitter");
        // Index 0 is the tweet, since the Facebook branch recorded no external intent.
        Intent tweet = device.external.get(0);
        assertEquals(Intent.ACTION_SEND, tweet.getAction());
        assertEquals("Alerte : Coupure d'eau #AlertesCitoyens", tweet.getStringExtra(Intent.EXTRA_TEXT));

        device.click("Partager");
        choose("Email");
        // The mail intent comes some time after the tap, so the test waits, with a limit of 10000,
        // until a second external intent is recorded.
        device.until(() -> device.external.size() == 2, 10000);
        // The recorded intent wraps the mail intent in EXTRA_INTENT, as a chooser intent does.
        Intent mail = device.external.get(1).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Alerte : Coupure d'eau", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The HTML body must carry the alert's description text.
        assertTrue(mail.getStringExtra(Intent.EXTRA_HTML_TEXT).contains("l'eau sera coupée rue de la République"));
    }

    @Test
    public void testimonyDialsTheAuthorityAndIsSent() {
        Flows.newUser(device, "Un homme", "Lyon");
        open("Coupure d'eau");
        device.click("Témoigner");

        AlertContactActivity contact = device.top(AlertContactActivity.class);
        assertEquals("Coupure d'eau", text(contact, R.id.titleTextView));
        // Tapping the phone number records an ACTION_DIAL intent with a tel: URI, so nothing is
        // called.
        device.click("0400000000");
        assertEquals(Intent.ACTION_DIAL, device.external.get(0).getAction());
        assertEquals("tel:0400000000", device.external.get(0).getDataString());

        ((EditText) contact.findViewById(R.id.contactFormET)).setText("Une fuite au 3 rue de la République");
        // Sending confirms with a toast, finishes the contact screen and leaves the alert detail
        // on top.
        device.click("Envoyer");
        assertEquals("Votre témoignage a bien été envoyé.", ShadowToast.getTextOfLatestToast());
        assertTrue(contact.isDestroyed());
        device.top(AlertDetailActivity.class);
    }

    @Test
    public void weatherAlertOpensItsDepartementBulletin() {
        Flows.newUser(device, "Un homme", "Marseille");
        open("Vigilance orange vent violent");
        // The first tap runs while secure requests fail, so the bulletin data never arrives.
        clickWithFailingRequest("Consulter Météo-France");
        // The detail stays on top with the data error dialog, which is then dismissed.
        assertDataError(AlertDetailActivity.class);
        // The same tap with the normal socket factory reaches the server and opens the report.
        device.click("Consulter Météo-France");
        // The report screen opens only after the request answers, hence the wait with a limit of
        // 10000.
        device.until(() -> device.top() instanceof VigilanceVigimeteoReportActivity, 10000);

        VigilanceVigimeteoReportActivity report = device.top(VigilanceVigimeteoReportActivity.class);
        // The WebView must have loaded the bulletin URL handed to the report screen for this
        // alert's departement.
        assertEquals("https://www.warning-portal.example/ws/fr/android/service/weather/13/bulletin.html",
                shadowOf((WebView) report.findViewById(R.id.webViewBackground)).getLastLoadedUrl());
    }

    @Test
    public void floodAlertOpensItsZoneBulletin() {
        Flows.newUser(device, "Un homme", "Paris");
        open("Vigilance jaune crues : Seine");
        clickWithFailingRequest("Consulter Vigicrues");
        assertDataError(AlertDetailActivity.class);
        device.click("Consulter Vigicrues");
        device.until(() -> device.top() instanceof VigilanceCrueMapBulletinActivity, 10000);

        // The bulletin subtitle is the name of the forecast zone that covers the alert.
        assertEquals("SPC Seine moyenne - Yonne - Loing", text(device.top(VigilanceCrueMapBulletinActivity.class), R.id.head_subtitleTV));
    }

    @Test
    public void airAndTrafficAlertsOpenTheirBulletins() {
        Flows.newUser(device, "Un homme", "Lyon");
        open("Pollution de l'air à Lyon");
        clickWithFailingRequest("Consulter Atmo Auvergne-Rhône-Alpes");
        assertDataError(AlertDetailActivity.class);
        device.click("Consulter Atmo Auvergne-Rhône-Alpes");
        device.until(() -> device.top() instanceof VigilanceBulletinBuldairActivity, 10000);
        VigilanceBulletinBuldairActivity air = device.top(VigilanceBulletinBuldairActivity.class);
        assertEquals("Indice ATMO : Lyon", text(air, R.id.map_header_update));
        // The big bubble shows Lyon's index from the air-quality data, 8.
        assertEquals("8", text(air, R.id.left_big_bubble));
        // Two Back presses return from the bulletin to the detail and then to the list that open()
        // reads.
        device.back();
        device.back();

        // From a cold start the traffic detail fetches the regions itself: a failed download says so.
        DataManager.getInstance().setBisonFuteHashMap(null);
        open("Trafic très chargé en Rhône-Alpes");
        ProxySelector direct = ProxySelector.getDefault();
        // Every JVM connection is sent through a proxy on loopback port 1, where nothing is
        // expected to listen, so the region download fails.
        ProxySelector.setDefault(ProxySelector.of(new InetSocketAddress(InetAddress.getLoopbackAddress(), 1)));
        try {
            device.click("Consulter Bison Futé");
        } finally {
            // The finally puts the default selector back even if the click throws, so later
            // requests in this test are not routed to the dead proxy.
            ProxySelector.setDefault(direct);
        }
        // Here the error is shown on the traffic detail screen itself, not on the alert detail.
        assertDataError(VigilanceBisonFuteDetailActivity.class);
        device.back();
        // With the proxy restored, the retry downloads the regions and shows the map of the
        // alert's region.
        device.click("Consulter Bison Futé");
        VigilanceBisonFuteDetailActivity traffic = device.top(VigilanceBisonFuteDetailActivity.class);
        assertEquals("Rhône-Alpes", text(traffic, R.id.titleTextView));
        assertEquals("https://www.vigilance-service.example/ws/fr/android/bisonfute/rhone-alpes/map.html",
                shadowOf((WebView) traffic.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void notConcernedAlertLeavesTheListForGood() {
        Flows.newUser(device, "Un homme", "Lille");
        // In Lille only the national alert concerns the user.
        assertEquals(Arrays.asList("Exercice national d'alerte"), names());
        open("Exercice national d'alerte");
        device.click("Pas concerné");
        // The confirmation is an AlertDialog item or button; choose handles both.
        choose("Oui");

        // Set only on the server's OK answer.
        assertEquals(1, blacklisted(1006));
        AlertsListActivity screen = device.top(AlertsListActivity.class);
        // With its only alert gone, the list screen shows the empty layout and hides the list.
        assertTrue(screen.findViewById(R.id.noAlertsLayout).isShown());
        assertFalse(screen.findViewById(R.id.listView).isShown());
        // The reload after Vigilance and Back must not bring the blacklisted alert back.
        device.click("Vigilance");
        device.back();
        assertTrue(device.top(AlertsListActivity.class).findViewById(R.id.noAlertsLayout).isShown());
    }

    @Test
    public void syncDeletesStaleAlertsAndKeepsBlacklistedOnesHidden() {
        Flows.newUser(device, "Un homme", "Lyon");
        // A row the server never sends, written straight into the table with flag 0 so the list
        // would show it.
        ContentValues stale = new ContentValues();
        stale.put(Alert.ID, 999);
        stale.put(Alert.NAME, "Alerte retirée");
        // A start time far in the future places this row first in the newest-first list.
        stale.put(Alert.START_TIME, "2099-01-01 00:00:00");
        stale.put(Alert.IS_BLACKLISTED, 0);
        QueryManager.getInstance().getDB().insert(Alert.TABLE_NAME, null, stale);
        // Blacklisting 1001 locally, with no server call, hides it from the list.
        Alert.getInstance().blackListAlert(1001);

        // Offline, the list shows what is stored and the sync deletes nothing.
        online(false);
        device.click("Vigilance");
        device.back();
        // Offline, the reload keeps the injected row, which is what shows the sync deleted
        // nothing.
        assertEquals("Alerte retirée", names().get(0));
        assertFalse(names().contains("Coupure d'eau"));

        // Back online, the reload runs the sync, which removes rows the server no longer sends.
        online(true);
        device.click("Vigilance");
        device.back();
        assertFalse(names().contains("Alerte retirée"));
        // blacklisted gives -1 when the row no longer exists.
        assertEquals(-1, blacklisted(999));
        // The server still sends the alert; the stored row keeps its flag.
        assertEquals(1, blacklisted(1001));
        // Lyon has five alerts, as homeScreenCountsAlertsAndOpensEachSection shows; minus the
        // blacklisted 1001 that leaves 4.
        assertEquals(4, names().size());
    }

    @Test
    public void detailHidesWhatTheAlertLacks() {
        Flows.newUser(device, "Un homme", "Lyon");
        AlertDetailActivity detail = open("Exercice national d'alerte");
        // This alert has no link, no images and no zone, so those views are hidden and the footer
        // button is disabled.
        assertFalse(detail.findViewById(R.id.urlButton).isShown());
        assertFalse(detail.findViewById(R.id.coverFlow).isShown());
        assertFalse(detail.findViewById(R.id.zoneBT).isShown());
        assertFalse(detail.findViewById(R.id.rightFooterBT).isEnabled());
        device.back();

        // Offline, a bulletin tap must not start a request at all.
        online(false);
        open("Pollution de l'air à Lyon");
        device.click("Consulter Atmo Auvergne-Rhône-Alpes");
        device.top(AlertDetailActivity.class);
        // The no-connection message differs from the data error that assertDataError expects.
        assertEquals(device.app.getString(R.string.dialog_no_internet_connection),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    // ---- helpers ----

    private ListView list() {
        // The list is looked up on each call, so it follows the current list screen after a reload
        // or a new instance.
        return (ListView) device.top(AlertsListActivity.class).findViewById(R.id.listView);
    }

    /** The names the list shows, top to bottom. */
    private List<String> names() {
        List<String> names = new ArrayList<String>();
        // Positions start after the header views, so each index maps to a cursor row; each item is
        // the Cursor moved to that row.
        for (int i = list().getHeaderViewsCount(); i < list().getCount(); i++) {
            // Alert.NUM_NAME is the column index of the alert name in the list cursor.
            names.add(((Cursor) list().getItemAtPosition(i)).getString(Alert.NUM_NAME));
        }
        return names;
    }

    /** Taps the list row that reads the name. */
    private AlertDetailActivity open(String name) {
        // The name must be in the list: otherwise indexOf gives -1 and the row points before the
        // first alert.
        int row = list().getHeaderViewsCount() + names().indexOf(name);
        // The item id comes from the adapter, as a real tap would pass it; no view is needed.
        list().performItemClick(null, row, list().getItemIdAtPosition(row));
        // settle lets the started detail activity come up before it is looked up.
        device.settle();
        return device.top(AlertDetailActivity.class);
    }

    /** Taps the text while the app's secure AQuery requests cannot reach the server, so they get no JSON. */
    private void clickWithFailingRequest(String text) {
        // With a plain socket factory in place of the secure one, AQuery's https requests cannot
        // complete and their callbacks get no JSON.
        AjaxCallback.setSSF(PlainSocketFactory.getSocketFactory());
        try {
            device.click(text);
        } finally {
            // Reset in finally, so a throwing click still leaves later requests able to connect.
            AjaxCallback.setSSF(null);
        }
    }

    /** The screen stays, saying that the data could not be had. */
    private void assertDataError(Class<? extends Activity> screen) {
        // The screen given must still be on top.
        device.top(screen);
        assertEquals(device.app.getString(R.string.dialog_error_data_communication),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // Dismissed so that the retry tap reaches the screen under the dialog.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
    }

    private int blacklisted(int id) {
        Cursor row = QueryManager.getInstance().getAlertInfo(id);
        // -1 marks a missing row, as after a sync deleted it.
        return row.moveToFirst() ? row.getInt(Alert.NUM_IS_BLACKLISTED) : -1;
    }

    /** Taps the home icon of the action bar. */
    private void home() {
        ArrayList<View> icon = new ArrayList<View>();
        // The home icon has no text, so it is found by its content description on the top screen.
        device.top().getWindow().getDecorView().findViewsWithText(icon, "Accueil", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        icon.get(0).performClick();
        device.settle();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Taps the text (a list item or a button) on the dialog shown last. */
    private void choose(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only an AlertDialog has a list of items; any other dialog, such as the Facebook feed,
        // goes straight to the button search.
        ListView items = dialog instanceof AlertDialog ? ((AlertDialog) dialog).getListView() : null;
        for (int i = 0; items != null && i < items.getCount(); i++) {
            // Items are matched on their whole toString, unlike the button search below.
            if (text.equals(items.getItemAtPosition(i).toString())) {
                // The position is passed as the id as well, which is enough for these simple
                // lists.
                items.performItemClick(null, i, i);
                device.settle();
                return;
            }
        }
        // Falls back to the first view whose text contains the given text, as Android matches it
        // ignoring case.
        views(dialog, text).get(0).performClick();
        device.settle();
    }

    /** The views of the dialog whose text holds the given text. */
    private static List<View> views(Dialog dialog, String text) {
        ArrayList<View> views = new ArrayList<View>();
        dialog.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        return views;
    }

    /** Takes the device off the network, or puts it back. */
    private void online(boolean on) {
        ConnectivityManager manager = device.app.getSystemService(ConnectivityManager.class);
        // Trace: online(false) sets now to null, saves the current info in network and clears the
        // active network; online(true) then restores the saved info and sets network to null.
        // Calls must alternate, off then on.
        NetworkInfo now = on ? network : null;
        network = on ? null : manager.getActiveNetworkInfo();
        shadowOf(manager).setActiveNetworkInfo(now);
    }

    @After
    public void reconnect() {
        // Only a test that left the device offline needs the network put back.
        if (network != null) {
            online(true);
        }
    }
}
