/*
 * Shows one BisonFuteData entry, with its name in a title view and its map page in a WebView, and
 * offers a header button that opens the legend screen. onCreate reads the "id" extra and looks it
 * up in DataManager's map. When that map is absent, it starts VigilanceService and waits, and
 * onResponseReceived repeats the lookup once the service answers. initViewComponents reads the
 * entry's name and map URL, so it runs only after bisonFuteData has been assigned.
 */
package fr.ralrilix.alertescitoyens.ui.activities.vigilance.bisonfute;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.ralrilix.framework.view.PzDialog;

import fr.ralrilix.alertescitoyens.R;
import fr.ralrilix.alertescitoyens.data.BisonFuteData;
import fr.ralrilix.alertescitoyens.data.DataManager;
import fr.ralrilix.alertescitoyens.data.VigilanceService;
import fr.ralrilix.alertescitoyens.ui.activities.BaseActivity;
import fr.ralrilix.alertescitoyens.ui.activities.vigilance.VigilanceLegendActivity;

/**
 * Description: Activity used to display bison fute detail
 *
 */
public class VigilanceBisonFuteDetailActivity extends BaseActivity {

    /**
     * Entries come only from DataManager's in-memory map. When it is null, it is downloaded first,
     * as the list screen does, and the page is shown in onResponseReceived.
     */
    BisonFuteData bisonFuteData;
    TextView titleTextView;
    WebView webView;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.vigilance_bisonfute_detail);

        // retrieve intent extras
        String bisonFuteId = getIntent().getExtras().getString("id");
        if (DataManager.getInstance().getBisonFuteHashMap() == null) {
            // mProgressDialog stays open until onResponseReceived dismisses it when the service
            // replies.
            mProgressDialog = ProgressDialog.show(this, null, getText(R.string.global_updating_data));
            Intent tmpIntent = new Intent(this, VigilanceService.class);
            tmpIntent.putExtra("TYPE", VigilanceService.TYPE_BISONFUTE);
            // Reuses the list screen's URL constant, so both screens fill the same DataManager map
            // from the same source.
            tmpIntent.putExtra("URL", VigilanceBisonFuteListActivity.BISON_FUTE_URL);
            startService(tmpIntent);
        } else {
            bisonFuteData = DataManager.getInstance().getBisonFuteHashMap().get(bisonFuteId);
            initViewComponents();
        }
    }

    /**
     * Initialize components of the current view
     */
    public void initViewComponents() {
        toggleHeadRightButton(true, false, R.string.vigilance_legend_title);
        titleTextView = (TextView) findViewById(R.id.titleTextView);
        webView = (WebView) findViewById(R.id.webView);
        // Links tapped inside the page keep loading in this WebView instead of being handed to
        // another app.
        webView.setWebViewClient(new ExtendedWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        // Zoom controls are added only when the settings report that zoom is supported.
        if (webView.getSettings().supportZoom()) {
            webView.getSettings().setBuiltInZoomControls(true);
        }
        titleTextView.setText(bisonFuteData.getName());
        webView.loadUrl(bisonFuteData.getMapURL());
    }

    /**
     * Method called when the network task is finished
     *
     * @param context Application's context
     * @param intent  Action's intent
     */
    @Override
    public void onResponseReceived(Context context, Intent intent) {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        // A reply without an "oRes" extra falls back to RESPONSE_CODE_ERROR, so it is handled as a
        // failure.
        if (intent.getIntExtra("oRes", VigilanceService.RESPONSE_CODE_ERROR) == VigilanceService.RESPONSE_CODE_ERROR) {
            PzDialog.showInformationDialog(this, R.string.dialog_error_data_communication, 0);
        } else {
            // Reads the id again from the launching intent, because onCreate kept it only in a
            // local variable.
            bisonFuteData = DataManager.getInstance().getBisonFuteHashMap().get(getIntent().getExtras().getString("id"));
            initViewComponents();
        }
    }

    public void onHeadRightClick(final View v) {
        Intent tmpIntent = new Intent(VigilanceBisonFuteDetailActivity.this, VigilanceLegendActivity.class);
        tmpIntent.putExtra("LEGEND_TYPE", VigilanceLegendActivity.TYPE_BISON);
        startActivity(tmpIntent);
    }

    /**
     * The report button only shows a "not available" dialog on this screen.
     */
    public void onReportClick(final View v) {
        PzDialog.showInformationDialog(this, R.string.vigilance_bulletin_not_available, 0);
    }

    /**
     * Custom web view client
     */
    public class ExtendedWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            // Returning true after loading the URL itself tells the WebView not to handle the
            // navigation a second time.
            return (true);
        }


    }
}
