// Stand-in for the maker's framework class PzDialog: a small working replacement written from the app's callers.
package com.ralrilix.framework.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

/** Ready-made dialogs. */
public class PzDialog {

	/** Shows the message with one OK button; titleRes 0 means no title. */
	public static void showInformationDialog(Context context, int messageRes, int titleRes) {
		if (context instanceof Activity && ((Activity) context).isFinishing()) {
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(context)
				.setMessage(messageRes)
				.setCancelable(true)
				.setPositiveButton(android.R.string.ok, null);
		if (titleRes != 0) {
			builder.setTitle(titleRes);
		}
		builder.show();
	}
}
