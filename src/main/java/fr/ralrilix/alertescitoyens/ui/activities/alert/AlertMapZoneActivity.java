/*
 * Shows an alert's title and loads the alert zone URL, taken from the intent extras, into a
 * WebView with JavaScript enabled. A missing title shows as empty text, and a missing URL leaves
 * the WebView blank. ExtendedWebViewClient keeps link navigation inside the same WebView. Service
 * replies are ignored.
 */
package fr.ralrilix.alertescitoyens.ui.activities.alert;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import fr.ralrilix.alertescitoyens.R;
import fr.ralrilix.alertescitoyens.ui.activities.BaseActivity;

public class AlertMapZoneActivity extends BaseActivity {

	/**
	 * Extra keys callers use to pass the zone URL and the title to this screen.
	 */
	public static final String EXTRA_ALERT_ZONE_IMAGE = "extra_alert_zone_image";
	public static final String EXTRA_ALERT_TITLE = "extra_alert_title";

	private TextView titleTextView;
	private WebView webView;

	private String mZoneImage;
	private String mTitle;

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alert_map_zone);
		
		mTitle = getIntent().getStringExtra(EXTRA_ALERT_TITLE);
		mZoneImage = getIntent().getStringExtra(EXTRA_ALERT_ZONE_IMAGE);

		initViewComponents();
	}

	public void initViewComponents() {
		titleTextView = (TextView) findViewById(R.id.titleTextView);
		webView = (WebView) findViewById(R.id.webView);

		webView = (WebView) findViewById(R.id.webView);
		webView.setWebViewClient(new ExtendedWebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		// Built-in zoom controls are turned on only when the settings report that zoom is
		// supported.
		if (webView.getSettings().supportZoom()) {
			webView.getSettings().setBuiltInZoomControls(true);
		}
		titleTextView.setText((mTitle == null ? "" : mTitle));

		if (mZoneImage != null) {
			webView.loadUrl(mZoneImage);
		}
	}

	@Override
	public void onResponseReceived(Context context, Intent intent) {
	}
	
    /**
     * Loading the clicked URL in the same view and returning true keeps navigation inside this
     * WebView instead of handing the link to another app.
     */
    public class ExtendedWebViewClient extends WebViewClient {  
    	@Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {  
            view.loadUrl(url);  
            return true;  
        }  
    }  
}
