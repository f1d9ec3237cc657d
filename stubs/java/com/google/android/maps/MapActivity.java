// Stand-in for the Maps v1 add-on class MapActivity: the plain Activity base of the map screens.
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {
	protected abstract boolean isRouteDisplayed();
}
