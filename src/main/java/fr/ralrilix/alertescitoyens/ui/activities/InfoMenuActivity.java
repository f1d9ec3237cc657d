/*
 * Shows one of several information screens chosen by an int extra: a menu, terms of use or FAQ
 * loaded into a WebView from a URL extra, or a company page, each with its own header title. The
 * menu buttons start the activity again through its own launching intent with new extras. The
 * share button fetches mail content as JSON, and when the asynchronous callback returns it hands
 * that content to an HTML mail composer.
 */
package fr.ralrilix.alertescitoyens.ui.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.ralrilix.framework.utils.PzMail;
import com.ralrilix.framework.view.PzDialog;

import fr.ralrilix.alertescitoyens.R;
import fr.ralrilix.alertescitoyens.ui.widgets.HeaderTitleLayout;

import org.json.JSONObject;

public class InfoMenuActivity extends BaseActivity {

	// BUNDLE KEYS
	public static final String EXTRAS_TYPE = "TYPE";
	public static final String EXTRAS_URL = "URL";

	// TYPE OF DISPLAY
	public static final int TYPE_MENU = 0;
	public static final int TYPE_CGU = 1;
	public static final int TYPE_FAQ = 2;
	public static final int TYPE_COMPANY = 3;

	/**
	 * Exact text searched for in the shared mail body; any image tag matching it is replaced by
	 * the plain text below before the mail is composed.
	 */
	private static final String MAIL_HACK_TO_REPLACE = "<img src=\"http://www.app-service.example/common/images/store/iphone-app-store.png\" alt=\"Téléchargez sur l'Apple store\"/>";
	private static final String MAIL_HACK_REPLACEMENT = "Disponible sur l'AppStore (iPhone)";

	private int type;
	private String url;
	private WebView webview;
	private String title;
	private Intent i;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		i = this.getIntent();
		type = i.getIntExtra(EXTRAS_TYPE, TYPE_MENU);
		url = i.getStringExtra(EXTRAS_URL);
		switch (type) {
		case TYPE_MENU:
			super.setContentView(R.layout.info_menu);
			title = getString(R.string.info_title);
			break;
		case TYPE_CGU:
			super.setContentView(R.layout.info_webview);
			webview = (WebView) findViewById(R.id.webview);
			webview.loadUrl(url);
			title = getString(R.string.info_cgu_title);
			break;
		case TYPE_FAQ:
			super.setContentView(R.layout.info_webview);
			webview = (WebView) findViewById(R.id.webview);
			webview.loadUrl(url);
			title = getString(R.string.info_faq_title);
			break;
		case TYPE_COMPANY:
			super.setContentView(R.layout.info_company);
			title = getString(R.string.info_company_title);
			break;
		}
		HeaderTitleLayout header = (HeaderTitleLayout) findViewById(R.id.header);
		// title is null only when type matches none of the cases; the generic info title is then
		// shown.
		header.setTitle(title != null ? title : getString(R.string.info_title));
		toggleHeadRightButton(false, false, -1);
	}

	@Override
	public void onResponseReceived(Context context, Intent intent) {
		// Nothing to do
	}

	public void onClickCGU(View view) {
		// getIntent returns the intent that started this screen, so putExtra also changes this
		// activity's own extras; starting it again opens a screen in CGU mode that loads the URL
		// below.
		i = this.getIntent();
		i.putExtra(EXTRAS_TYPE, TYPE_CGU);
		i.putExtra(EXTRAS_URL,
				"https://www.app-service.example/ws/fr/android/1.0/cgu.html");
		this.startActivity(i);
	}

	public void onClickDemo(View view) {
		Intent demo = new Intent(getApplicationContext(), DemoActivity.class);
		this.startActivity(demo);
	}

	public void onClickFAQ(View view) {
		i = this.getIntent();
		i.putExtra(EXTRAS_TYPE, TYPE_FAQ);
		i.putExtra(EXTRAS_URL,
				"https://www.app-service.example/ws/fr/android/1.0/faq.html");
		this.startActivity(i);
	}

	public void onClickCompany(View view) {
		i = this.getIntent();
		i.putExtra(EXTRAS_TYPE, TYPE_COMPANY);
		// No URL is put here; an EXTRAS_URL left by an earlier click stays in the intent, but the
		// company layout does not read it.
		this.startActivity(i);
	}

	public void onClickShare(View view) {
		AQuery aq = new AQuery(this);
		// mProgressDialog is shared with BaseActivity and is dismissed in shareCallback.
		mProgressDialog = ProgressDialog.show(this, null,
				getString(R.string.dialog_loading_message));
		// AQuery calls the method named "shareCallback" on this object when the request ends, so
		// the string must match that method's name and its (String, JSONObject, AjaxStatus)
		// signature.
		aq.ajax(
				"https://www.app-service.example/ws/fr/android/email/sharer/app_content.json?noenc=1",
				JSONObject.class, this, "shareCallback");

	}

	public void shareCallback(String url, JSONObject json, AjaxStatus status) {

		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
		// A null json means the request or parsing failed, and the user is told there is no
		// connection; missing subject or body keys give empty strings through optString.
		if (json != null) {
			PzMail.sendHTMLMail(this, null, json.optString("subject"), json
					.optString("body").replace(MAIL_HACK_TO_REPLACE,
							MAIL_HACK_REPLACEMENT), R.string.global_share);
		} else {
			PzDialog.showInformationDialog(this,
					R.string.dialog_no_internet_connection, 0);
		}
	}

}
