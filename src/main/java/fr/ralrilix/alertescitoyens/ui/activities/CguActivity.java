/*
 * Shows the terms page in a WebView. When the user accepts, it stores the date received in the
 * launching intent under "cguDate" and moves on to the app's start intent. A kill broadcast can
 * close it at any time: that receiver is registered in onCreate and unregistered in onDestroy, so
 * unlike the base class receiver it stays active while the activity is paused.
 */
package fr.ralrilix.alertescitoyens.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.ralrilix.framework.data.PzPreferencesManager;
import com.ralrilix.framework.utils.PzLog;

import fr.ralrilix.alertescitoyens.R;
import fr.ralrilix.alertescitoyens.utils.UtilsAlertesCitoyens;

public class CguActivity extends BaseActivity {

    private long mCguUpdateDate;
    private BroadcastReceiver killReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerBroadcast();
        setContentView(R.layout.activity_cgu);

        // Defaults to 0 when the launcher supplied no date, and 0 is then what acceptance stores.
        mCguUpdateDate = getIntent().getLongExtra("cguDate", 0);

        WebView webview = (WebView) findViewById(R.id.webView1);
        webview.loadUrl("https://www.service.example/ws/fr/android/1.0/cgu.html");

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(killReceiver);
    }

    public void onCGUAcceptClick(View view) {

        // Stored as a Long under the same "cguDate" key that the intent carried.
        PzPreferencesManager.getInstance().addPreference("cguDate", Long.class, mCguUpdateDate);

        // finish only schedules the close, so the next activity is still started from this context
        // and the fade transition below applies.
        finish();

        Intent intent = UtilsAlertesCitoyens.getStartIntent(getApplicationContext());
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

    }

    @Override
    public void onResponseReceived(Context context, Intent intent) {

    }

    private void registerBroadcast() {

        killReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                PzLog.e("CGUActivity finished");
                CguActivity.this.finish();
            }
        };

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("fr.ralrilix.alertescitoyens.ACTION_KILL");
        // Must stay matched with the unregister in onDestroy, which throws if this registration
        // never happened.
        registerReceiver(killReceiver, intentFilter);

    }

}
