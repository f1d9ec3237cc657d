/*
 * Runs the app's startup: onCreate reads the notification launch extras, sets up logging,
 * preferences, image storage, the web service, the language and the database, registers for push
 * on Android 2.2 and later, and starts a background thread. That thread opens the database when
 * this is not the first run, fetches the server's terms-of-use date, records an application update
 * and waits out a minimum splash time. It then posts CASE_STOP_ACTIVITY to splashHandler, which
 * runs on the main thread, finishes this screen and opens either the terms screen or the start
 * screen. The thread writes mCguUpdated and mCguDateTS before it posts that message, and only the
 * handler reads them.
 */
package fr.ralrilix.alertescitoyens.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.google.android.c2dm.C2DMessaging;
import com.ralrilix.framework.data.PzNewLanguageManager;
import com.ralrilix.framework.data.PzPreferencesManager;
import com.ralrilix.framework.data.PzWebService;
import com.ralrilix.framework.network.PzImageDownloader;
import com.ralrilix.framework.network.PzJSON;
import com.ralrilix.framework.utils.PzAndroidSystem;
import com.ralrilix.framework.utils.PzLog;

import fr.ralrilix.alertescitoyens.R;
import fr.ralrilix.alertescitoyens.c2dm.C2DMReceiver;
import fr.ralrilix.alertescitoyens.data.QueryManager;
import fr.ralrilix.alertescitoyens.utils.UtilFacebook;
import fr.ralrilix.alertescitoyens.utils.UtilsAlertesCitoyens;
import fr.ralrilix.alertescitoyens.utils.UtilsPrefs;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends Activity {

    /**
     * Message codes for splashHandler; only CASE_STOP_ACTIVITY has a case, so
     * CASE_START_DATA_LOADING falls to default and does nothing.
     */
    private static final int CASE_STOP_ACTIVITY = 7;
    private static final int CASE_START_DATA_LOADING = 8;

    private static final int RESULT_CODE_CGU = 1;

    /**
     * Minimum time in milliseconds the splash stays up, counted from the moment ProgressThread is
     * constructed.
     */
    private static final long SPLASH_TIME = 500;

    /**
     * Extra keys on the launching intent; a nonzero RESET_NOTIFICATION_COUNTER marks a launch from
     * a notification, and PUSH_ALERT_ID carries the alert id as a string.
     */
    public static final String PUSH_ALERT_ID = "push_alert_id";
    public static final String RESET_NOTIFICATION_COUNTER = "reset_notification_counter";

    private ProgressThread mProgressThread;
    private boolean loadingDatabaseStarted = false;
    private boolean dbInitialized = false;
    /**
     * Starts true and is never cleared in this class, so only SPLASH_TIME limits ProgressThread's
     * wait.
     */
    private boolean dbCopied = true;
    private boolean mCguUpdated = false;
    private boolean mProfileUnknown = true;
    private Long mCguDateTS;
    private boolean mLaunchedFromPush = false;
    /**
     * -1 means there is no usable alert id; the push extras are added to the start intent only
     * when the id differs from it.
     */
    private long mPushAlertID = -1;

    /**
     * Created on the main thread with no Looper argument, so it binds to the main looper and
     * handleMessage runs there even though ProgressThread posts to it.
     */
    private Handler splashHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Intent intent;
            switch (msg.what) {
                case CASE_STOP_ACTIVITY:
                    if (mCguUpdated) {
                        // Finishing first means back navigation does not return to the splash; the
                        // terms screen receives the new terms timestamp as cguDate.
                        finish();
                        intent = new Intent(getApplicationContext(), CguActivity.class);
                        intent.putExtra("cguDate", mCguDateTS);
                        startActivity(intent);
                    } else {
                        finish();
                        intent = UtilsAlertesCitoyens.getStartIntent(getApplicationContext());
                        PzLog.w("Push: " + mLaunchedFromPush + "/" + mPushAlertID);
                        if (mPushAlertID != -1) {
                            intent.putExtra("extra_from_push", mLaunchedFromPush);
                            intent.putExtra("extra_from_push_alert_id", mPushAlertID);
                        }
                        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                        startActivity(intent);
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * When starting Splash screen we init logging, preferences, web services,
     * database and push registration
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        PzLog.e("UDID: " + PzAndroidSystem.getAndroidUdidGenerated(getApplicationContext()));

        Intent i = getIntent();

        if (i.getIntExtra(RESET_NOTIFICATION_COUNTER, 0) != 0) {
            // L'application a ete lancee depuis une notification
            mLaunchedFromPush = true;
            try {
                String alertID = i.getStringExtra(PUSH_ALERT_ID);
                // A missing extra gives null and a non-numeric one makes parsing throw; both are
                // caught and leave -1, so "42" gives 42 while "abc" gives -1 and the launch then
                // opens like a normal one.
                mPushAlertID = Long.parseLong(alertID);
            } catch (Exception e) {
                mPushAlertID = -1;
            }

            if (C2DMReceiver.getInstance() != null) {
                // Supprimer toutes les notifications en barre de statut
                C2DMReceiver.getInstance().clearNotifications();
            }

        }

        PzLog.APPLICATION_NAME = "AlertesCitoyens";
        PzLog.LOG_DEBUG_ENABLED = false;
        PzLog.LOG_ERROR_ENABLED = false;
        PzLog.LOG_VERBOSE_ENABLED = false;
        PzLog.LOG_WARNING_ENABLED = false;

        // Preference manager init
        PzPreferencesManager.MY_PREFS = "ALERTES_CITOYENS_PREF5";
        PzPreferencesManager.getInstance().initialize(getApplicationContext());

        PzImageDownloader.initSaveFolder("/Android/data/" + getPackageName() + "/files/");

        // Webservice init
        PzWebService.initialize("https://www.app-service.example", "2011-08-03 08:23:00");
        PzNewLanguageManager.changeLanguageFromPrefs(getApplicationContext(), PzPreferencesManager.getInstance(), "french");
        QueryManager.getInstance().init(getApplicationContext());
        QueryManager.getInstance().open();

        // Enregistrement push si Android >= 2.2
        if (PzAndroidSystem.getAndroidVersion() >= Build.VERSION_CODES.FROYO) {
            String mAndroidUDID = PzAndroidSystem.getAndroidUdidGenerated(SplashActivity.this);
            final String registrationID = C2DMessaging.getRegistrationId(SplashActivity.this);
            PzLog.e("C2DM : Registration ID: " + registrationID);

            // Both URLs embed the generated device id and the registration id read above, which is
            // taken before any new registration below completes; the push parameter lists four
            // channels separated by '|'.
            PzWebService.REGISTRATION_URL = PzWebService.DOMAIN_WS + "android/notify.json?noenc&udid="
                    + mAndroidUDID + "&token="
                    + registrationID + "&" + "push="
                    + "vigimeteo|vigicrues|buldair|bison_fute";
            PzWebService.UNREGISTRATION_URL = PzWebService.DOMAIN_WS + "android/unnotify.json?noenc&udid="
                    + mAndroidUDID + "&token="
                    + registrationID;

            // Registration is requested unless the device both has an id and has already reported
            // that id as sent.
            if (C2DMessaging.isGoogleRegistered(getApplicationContext())
                    && C2DMessaging.getRegistrationIdSentStatus(getApplicationContext())) {
                PzLog.d("C2DM: Device already registered for push");
            } else {
                PzLog.d("C2DM: Device not registered for push");
                C2DMessaging.register(SplashActivity.this, "push-sender@mail.example");
            }
        } else {
            PzLog.d("C2DM: Android version < 2.2 -> Disabling push notifications");
        }

        // The Handler argument is not kept; run() posts to the outer splashHandler field directly.
        mProgressThread = new ProgressThread(splashHandler);
        mProgressThread.setName("ProgressThread");
        mProgressThread.start();
    }

    @Override
    public void onResume() {
        super.onResume();
        UtilFacebook.getInstance().trackInstall(this);
    }

    /**
     * Init database. Called from a Thread
     */
    public void initDB() {
        QueryManager.getInstance().init(getApplicationContext());
        QueryManager.getInstance().open();
    }

    /**
     * Thread used to run some init tasks before launching the start screen <br>
     * <br>
     * <ul>
     * <li>Check if there is a new CGU version on server
     * <li>Initialize database if this is not the first run
     * <ul>
     */
    private class ProgressThread extends Thread {
        /**
         * Set when onCreate creates the thread object, so the network fetch in run() counts
         * towards SPLASH_TIME.
         */
        long startTimeSplashScreen = System.currentTimeMillis();

        // States
        static final int STATE_DONE = 0;
        static final int STATE_RUNNING = 1;
        static final int STATE_PAUSE = 2;
        // Current state
        int mState;

        ProgressThread(Handler h) {
        }

        /*
         * Do work.
         */
        @Override
        public void run() {
            mState = STATE_RUNNING;
            // The body runs once, because it ends by setting STATE_DONE, which fails the loop
            // test.
            while (mState == STATE_RUNNING || mState == STATE_PAUSE) {
                // Database init
                if (!UtilsPrefs.isFirstRun()) {
                    initDB();
                    dbInitialized = true;
                }

                // Getting and check last CGU date
                String date = getNewCguDate();
                // A non-null timestamp from isCguUpdated marks the server date as new, and the
                // handler then opens the terms screen instead of the start screen.
                mCguDateTS = UtilsPrefs.isCguUpdated(date);
                mCguUpdated = mCguDateTS != null;

                // Check if user has already started the updated application
                if (UtilsPrefs.isApplicationUpdated(getApplicationContext())) {
                    UtilsPrefs.setApplicationUpdated(getApplicationContext());
                }

                // Notify that data loading starts
                Message msg = new Message();
                msg.what = CASE_START_DATA_LOADING;
                splashHandler.sendMessage(msg);

                // Wait until database is copied and minimal time is reached
                while (!dbCopied || System.currentTimeMillis() - startTimeSplashScreen < SPLASH_TIME) {
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                // Update done, the thread can stop
                mState = STATE_DONE;

                // Scheduling to inform current thread to run stop activity
                // on main thread
                msg = new Message();
                // Sent after mCguUpdated and mCguDateTS are written, so the handler sees their
                // final values when it processes this message.
                msg.what = CASE_STOP_ACTIVITY;
                splashHandler.sendMessage(msg);
            }
        }

        /**
         * Get CGU last date in server (JSON file)
         * @return the cgu date string, or null
         */
        private String getNewCguDate() {
            // Stays null when the download returns nothing or when any of the keys json, data, cgu
            // or date is missing or has the wrong type, because the JSONException is caught and
            // only logged.
            String date = null;
            String json = PzJSON.getDistantJSON("https://www.app-service.example/ws/fr/android/1.0/cgu/date.json?noenc"
                    , getApplicationContext());
            if (json != null) {
                try {
                    date = new JSONObject(json).getJSONObject("json").getJSONObject("data")
                            .getJSONObject("cgu").getString("date");
                } catch (JSONException e) {
                    PzLog.e(e.getMessage());
                }
            }
            return date;
        }
    }
}
