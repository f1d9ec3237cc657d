/*
 * Holds the site URLs and the intent action name used across the app, and picks which activity
 * opens at start. getStartIntent reads the profile flag from UtilsPrefs and queries QueryManager
 * for the default address.
 */
package fr.ralrilix.alertescitoyens.utils;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import fr.ralrilix.alertescitoyens.data.QueryManager;
import fr.ralrilix.alertescitoyens.ui.activities.alert.AlertsListActivity;
import fr.ralrilix.alertescitoyens.ui.activities.profile.ProfileActivity;

public class UtilsAlertesCitoyens {

	public final static String	DOMAIN_URL				= "https://www.town-notices.example";

	public final static String	DOMAIN_URL_HTTP				= "http://www.town-notices.example";

	public final static String	FAQ_URL					= "https://www.town-notices.example/ws/fr/android/1.0/faq.html";
	public final static String	CGU_URL					= "https://www.town-notices.example/ws/fr/android/1.0/cgu.html";

	/*
	 * Address autocompletion list
	 */
	public final static String	CITY_AUTOCOMPLETE_URL	= DOMAIN_URL + "/autocomplete/city.php?l=20&tag=";

	/*
	 * CGU Date
	 */
	public final static String	CGU_DATE_URL			= DOMAIN_URL + "/ws/fr/android/1.0/cgu/date.json?noenc";

	/*
	 * Share application
	 */
	public final static String	SHARE_APPLICATION_URL	= DOMAIN_URL + "/ws/fr/android/email/sharer/app_content.json?noenc=1";

	/*
	 * KIll INTENT
	 */
	public final static String	KILL_INTENT = "fr.ralrilix.alertescitoyens.ACTION_KILL";


	/**
	 * With no profile created, ProfileActivity opens. With a profile and at least one
	 * default-address row, AlertsListActivity opens. With a profile but no address, a null cursor
	 * or zero rows, ProfileActivity opens with the extra "startOnAddress" set to true. The cursor
	 * is closed before returning in every case where it is not null.
	 */
	public static Intent getStartIntent(Context context){
		Intent intent = null;
		boolean applicationConfigured = UtilsPrefs.isProfileCreated();

		if (!applicationConfigured) {
			intent = new Intent(context, ProfileActivity.class);
		} else {

			Cursor cur = QueryManager.getInstance().getDefaultAddress();
			if((cur != null) &&(cur.getCount()>0)){
				intent = new Intent(context, AlertsListActivity.class);
			} else {
				intent = new Intent(context, ProfileActivity.class);
				intent.putExtra("startOnAddress", true);
			}
			if (cur != null) {
				cur.close();
			}
		}
		return intent;
	}
}
