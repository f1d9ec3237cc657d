/*
 * Shows a web page inside this screen: onCreate sets the layout and header title, then loads the
 * URL carried by the starting intent into the layout's WebView, with JavaScript on;
 * onResponseReceived does nothing here.
 */
package fr.ralrilix.alertescitoyens.ui.activities.vigilance.vigimeteo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import fr.ralrilix.alertescitoyens.R;
import fr.ralrilix.alertescitoyens.ui.activities.BaseActivity;

/**
 * Shows the departement weather bulletin whose URL comes in the "extra_report_url" extra.
 */
public class VigilanceVigimeteoReportActivity extends BaseActivity {

	WebView webView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vigimeteo_report);
		setHeaderTitle(getString(R.string.vigimeteo_regional_bulletin_title));

		webView = (WebView) findViewById(R.id.webViewBackground);
		// With a WebViewClient set, links the user follows open in this same WebView instead of
		// being handed to an outside browser.
		webView.setWebViewClient(new WebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(getIntent().getStringExtra("extra_report_url"));
	}

	@Override
	public void onResponseReceived(Context context, Intent intent) {

	}
}
