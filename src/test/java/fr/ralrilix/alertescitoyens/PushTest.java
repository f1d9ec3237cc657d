/*
 * Robolectric tests for push handling: registration with the backend, unregistration, pushed
 * messages turned into notifications, opening an alert from its notification, and the vigilance
 * topics. The backend state is read over plain HTTP from localhost. /state/subscriptions.json
 * holds the subscriptions keyed by the device's generated udid, and /ws/fr/android/unnotify.json
 * makes the server drop one. Tests wait on the registration "sent" flag before checking server
 * state, because registration finishes after the start screen returns.
 */
package fr.ralrilix.alertescitoyens;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ToggleButton;

import com.google.android.c2dm.C2DMBaseReceiver;
import com.google.android.c2dm.C2DMessaging;
import com.ralrilix.framework.data.PzWebService;
import com.ralrilix.framework.utils.PzAndroidSystem;

import java.io.InputStream;
import java.net.URL;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import fr.ralrilix.alertescitoyens.c2dm.C2DMReceiver;
import fr.ralrilix.alertescitoyens.data.Alert;
import fr.ralrilix.alertescitoyens.data.QueryManager;
import fr.ralrilix.alertescitoyens.ui.activities.SplashActivity;
import fr.ralrilix.alertescitoyens.ui.activities.alert.AlertsListActivity;
import fr.ralrilix.alertescitoyens.ui.activities.alert.details.AlertDetailActivity;
import fr.ralrilix.alertescitoyens.ui.activities.vigilance.VigilanceParamActivity;
import fr.ralrilix.alertescitoyens.utils.UtilPush;

/** J3-J6 push registration, unregistration, a pushed alert and its opening; J37 the push topics. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * JUnit gives each test a new instance, so each test has its own Device.
     */
    private final Device device = new Device();

    @Test
    public void firstStartRegistersOnce() throws Exception {
        startRegistered();
        JSONObject sub = subscription();
        assertEquals(C2DMessaging.getRegistrationId(device.app), sub.getString("token"));
        // A first registration subscribes to all four topics, in this order.
        assertEquals("[\"vigimeteo\",\"vigicrues\",\"buldair\",\"bison_fute\"]", sub.getJSONArray("push").toString());

        get("/ws/fr/android/unnotify.json?udid=" + udid()); // the server forgets it: the next start must not register
        device.start(SplashActivity.class);
        assertNull(subscription());
    }

    @Test
    public void unregistrationUnsubscribesAndClearsSentFlag() throws Exception {
        startRegistered();
        C2DMessaging.unregister(device.app);
        device.settle();
        // Unregistering clears the sent flag and removes the server's subscription.
        assertFalse(C2DMessaging.getRegistrationIdSentStatus(device.app));
        assertNull(subscription());
    }

    @Test
    public void sentFlagFollowsServerAnswer() throws Exception {
        startRegistered();
        get("/ws/fr/android/unnotify.json?udid=" + udid());
        C2DMessaging.unregister(device.app);
        device.settle();
        // With the subscription already gone on the server, unregistering leaves the sent flag
        // set.
        assertTrue(C2DMessaging.getRegistrationIdSentStatus(device.app));

        C2DMessaging.removeRegistrationIdSentStatus(device.app);
        // DOMAIN_WS is static, so this address holds for the rest of the test, and this
        // registration cannot get a success answer.
        PzWebService.DOMAIN_WS = "https://www.app-service.example/none";
        C2DMessaging.register(device.app, AlertesCitoyensApplication.PUSH_SENDER_ID);
        device.settle();
        assertFalse(C2DMessaging.getRegistrationIdSentStatus(device.app));
    }

    @Test
    public void pushedAlertPostsOneNotification() {
        device.start(SplashActivity.class);
        push("Alerte", "beaucoup", "1002");
        // A badge that is not a number leaves the notification's number at 0.
        assertEquals(0, notification().number);

        push("Coupure d'eau", "2", "1001");
        // Both pushes use one notification id, so the second replaces the first.
        assertEquals(1, notifications().size());
        Notification n = notification();
        assertEquals(device.app.getString(R.string.notification_title), n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Coupure d'eau", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(2, n.number);
        // Tapping opens the start screen with the pushed alert id as an extra.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("1001", tap.getStringExtra(SplashActivity.PUSH_ALERT_ID));
    }

    @Test
    public void notificationTapOpensPushedAlert() {
        Flows.newUser(device, "Une femme", "Lyon");
        QueryManager.getInstance().getDB().delete(Alert.TABLE_NAME, null, null); // a new alert, not listed yet
        push("Coupure d'eau", "1", "1001");
        device.start(shadowOf(notification().contentIntent).getSavedIntent());
        device.until(() -> Device.describe(device.top()).contains("l'eau sera coupée rue de la République"), 10000);
        assertTrue(Device.describe(device.top(AlertDetailActivity.class)).contains("Coupure d'eau"));
        // Opening the alert clears its notification.
        assertEquals(0, notifications().size());
        int n = device.screens.size();
        // Only the last three screens are checked: the start screen, then the list, then the
        // detail.
        assertEquals("[SplashActivity, AlertsListActivity, AlertDetailActivity]", device.screens.subList(n - 3, n).toString());
    }

    @Test
    public void vigilanceSwitchesSavedOnBack() throws Exception {
        Flows.newUser(device, "Une femme", "Lyon");
        SharedPreferences prefs = device.app.getSharedPreferences("push_preferences", 0);
        // Written before the screen opens, so its toggles must reflect it; the other topics are on
        // by default.
        prefs.edit().putBoolean(UtilPush.VIGICRUE, false).commit();
        device.click("Vigilance");
        device.click(R.id.headRightBT);
        VigilanceParamActivity param = device.top(VigilanceParamActivity.class);
        assertTrue(((ToggleButton) param.findViewById(R.id.vigimeteoBT)).isChecked());
        assertFalse(((ToggleButton) param.findViewById(R.id.vigicrueBT)).isChecked());
        assertTrue(((ToggleButton) param.findViewById(R.id.buldairBT)).isChecked());
        assertTrue(((ToggleButton) param.findViewById(R.id.bisonBT)).isChecked());

        device.click(R.id.vigimeteoBT);
        device.back();
        // The switches are saved on leaving the screen, and the test polls until the preference
        // changes.
        device.until(() -> !prefs.getBoolean(UtilPush.VIGIMETEO, true), 10000);
        // Vigicrues was already off, so turning off vigimeteo leaves two topics.
        assertEquals("[\"buldair\",\"bison_fute\"]", subscription().getJSONArray("push").toString());
        assertFalse(prefs.getBoolean(UtilPush.VIGICRUE, true));
        assertTrue(prefs.getBoolean(UtilPush.BISON_FUTE, false));
    }

    @Test
    public void noTopicSwitchedOnSubscribesToNone() throws Exception {
        startRegistered();
        UtilPush.saveConfig(device.app, false, false, false, false);
        device.until(() -> !UtilPush.getConfig(device.app).containsValue(true), 10000);
        // With every topic off, the subscription stays but lists no topics.
        assertEquals("[]", subscription().getJSONArray("push").toString());
    }

    private void startRegistered() {
        device.start(SplashActivity.class);
        // Registration finishes in the background, so this polls the sent flag for up to 20
        // seconds.
        device.until(() -> C2DMessaging.getRegistrationIdSentStatus(device.app), 20000);
    }

    /** A pushed message, delivered to the app's receiver service as the device does. */
    private void push(String alert, String badge, String id) {
        // The extras give the text, the badge count and the alert id, as a delivered message
        // carries them; settling lets the service handle it.
        device.app.startService(new Intent(C2DMBaseReceiver.C2DM_INTENT).setClass(device.app, C2DMReceiver.class)
                .putExtra("alert", alert).putExtra("badge", badge).putExtra("pz-params.id", id));
        device.settle();
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) device.app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private Notification notification() {
        // Every push shares C2DMReceiver.NOTIFICATION_ID, so this reads the one current
        // notification, or null when none is shown.
        return notifications().getNotification(C2DMReceiver.NOTIFICATION_ID);
    }

    private String udid() {
        return PzAndroidSystem.getAndroidUdidGenerated(device.app);
    }

    /** This device's push subscription as the server keeps it, or null. */
    private JSONObject subscription() throws Exception {
        // optJSONObject gives null when the server holds no entry for this udid.
        return new JSONObject(get("/state/subscriptions.json")).optJSONObject(udid());
    }

    private static String get(String path) throws Exception {
        // Reads the whole body as UTF-8 and closes the stream even when reading fails.
        try (InputStream in = new URL("http://localhost" + path).openStream()) {
            return new String(in.readAllBytes(), UTF_8);
        }
    }
}
