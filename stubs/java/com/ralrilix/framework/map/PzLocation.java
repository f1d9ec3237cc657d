// Stand-in for the maker's framework class PzLocation: a small working replacement written from the app's callers.
package com.ralrilix.framework.map;

import com.google.android.maps.GeoPoint;

/** Location helpers. */
public class PzLocation {

	/** The point in microdegrees, as a map point. */
	public static GeoPoint getGeoPointFromLatitudeLongitude(double latitude, double longitude) {
		return new GeoPoint((int) (latitude * 1E6), (int) (longitude * 1E6));
	}
}
