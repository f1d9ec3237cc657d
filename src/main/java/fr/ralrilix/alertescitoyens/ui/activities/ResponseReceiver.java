/*
 * Declares a broadcast receiver base whose subclasses must implement onReceive, plus the action
 * string used for processed-message broadcasts.
 */
package fr.ralrilix.alertescitoyens.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class ResponseReceiver extends BroadcastReceiver {
	public static final String ACTION_RESP = "fr.ralrilix.alertescitoyens.intent.action.MESSAGE_PROCESSED";
	
	@Override
    public abstract void onReceive(Context context, Intent intent);

}
