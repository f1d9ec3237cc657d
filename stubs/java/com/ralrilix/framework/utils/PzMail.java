// Stand-in for the maker's framework class PzMail: a small working replacement written from the app's callers.
package com.ralrilix.framework.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;

/** Mail composing through the system chooser. */
public class PzMail {

	/** Offers an HTML mail (to may be null) to the apps that send, under the chooser title. */
	public static void sendHTMLMail(Context context, String to, String subject, String htmlBody, int chooserTitleRes) {
		String body = htmlBody == null ? "" : htmlBody;
		Intent mail = new Intent(Intent.ACTION_SEND);
		mail.setType("text/html");
		if (to != null) {
			mail.putExtra(Intent.EXTRA_EMAIL, new String[] { to });
		}
		mail.putExtra(Intent.EXTRA_SUBJECT, subject == null ? "" : subject);
		mail.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(body));
		mail.putExtra(Intent.EXTRA_HTML_TEXT, body);
		Intent chooser = Intent.createChooser(mail, context.getString(chooserTitleRes));
		if (!(context instanceof Activity)) {
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(chooser);
	}
}
