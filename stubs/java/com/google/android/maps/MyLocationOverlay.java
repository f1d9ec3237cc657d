// Stand-in for the Maps v1 add-on class MyLocationOverlay: follows the device's LocationManager
// (GPS and network providers, and their last known fixes), draws the position as a dot and runs
// the first-fix runnables once a fix is known.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class MyLocationOverlay extends Overlay implements LocationListener {
	private final MapView mapView;
	private final LocationManager locationManager;
	private final List<Runnable> firstFixRunnables = new ArrayList<Runnable>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Location fix;
	private boolean enabled;

	public MyLocationOverlay(Context context, MapView mapView) {
		this.mapView = mapView;
		this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		paint.setColor(Color.BLUE);
	}

	public boolean enableMyLocation() {
		boolean any = false;
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			try {
				if (locationManager.isProviderEnabled(provider)) {
					locationManager.requestLocationUpdates(provider, 0, 0, this, Looper.getMainLooper());
					any = true;
				}
			} catch (RuntimeException e) {
				// provider missing or not allowed: the other one may still work
			}
		}
		enabled = true;
		update(lastKnownLocation());
		return any;
	}

	public void disableMyLocation() {
		enabled = false;
		locationManager.removeUpdates(this);
	}

	public GeoPoint getMyLocation() {
		if (enabled) {
			update(lastKnownLocation());
		}
		return fix == null ? null : new GeoPoint((int) (fix.getLatitude() * 1E6), (int) (fix.getLongitude() * 1E6));
	}

	public boolean runOnFirstFix(Runnable runnable) {
		if (getMyLocation() != null) {
			runnable.run();
			return true;
		}
		firstFixRunnables.add(runnable);
		return false;
	}

	@Override
	public void onLocationChanged(Location location) {
		update(location);
		mapView.postInvalidate();
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		GeoPoint p = shadow ? null : getMyLocation();
		if (p != null) {
			Point pt = mapView.getProjection().toPixels(p, null);
			// Draws a fixed-size blue dot only, whereas the add-on class draws its own location
			// marker with an accuracy circle around it.
			canvas.drawCircle(pt.x, pt.y, 8 * mapView.getResources().getDisplayMetrics().density, paint);
		}
	}

	private Location lastKnownLocation() {
		Location best = null;
		for (String provider : locationManager.getAllProviders()) {
			try {
				Location l = locationManager.getLastKnownLocation(provider);
				if (l != null && (best == null || l.getTime() > best.getTime())) {
					best = l;
				}
			} catch (RuntimeException e) {
				// not allowed: skip this provider
			}
		}
		return best;
	}

	private void update(Location location) {
		if (location == null || (fix != null && location.getTime() < fix.getTime())) {
			return;
		}
		fix = location;
		if (firstFixRunnables.isEmpty()) {
			return;
		}
		List<Runnable> toRun = new ArrayList<Runnable>(firstFixRunnables);
		firstFixRunnables.clear();
		for (Runnable r : toRun) {
			if (Looper.myLooper() == Looper.getMainLooper()) {
				r.run();
			} else {
				new Handler(Looper.getMainLooper()).post(r);
			}
		}
	}
}
