/*
 * Shows one address as a marker on a Google map, centred and zoomed on it. onCreate reads the
 * coordinates and title from the launching intent. initMap then builds an AddressOverlay from the
 * address drawable and adds one OverlayItem only when neither coordinate is -1. AddressOverlay
 * keeps its items in its own list and calls populate after each change, so the map library
 * re-reads them through size and createItem.
 */
package fr.ralrilix.alertescitoyens.ui.activities.profile;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.ralrilix.framework.map.PzLocation;

import fr.ralrilix.alertescitoyens.R;
import fr.ralrilix.alertescitoyens.utils.UtilFacebook;

import java.util.ArrayList;
import java.util.List;

/**
 * Affiche une adresse sur une carte (Google Maps)
 */
public class MyProfilMapDisplayActivity extends MapActivity
{
	/**
	 * Extras : coordonnées, titre et ville de l'adresse
	 */
	public static final String	EXTRA_LATITUDE			= "LATITUDE";
	public static final String	EXTRA_LONGITUDE			= "LONGITUDE";
	public static final String	EXTRA_TITLE				= "TITLE";
	public static final String	EXTRA_CITY				= "CITY";

	// Vues
	TextView					headerTitleTV;
	
	// Map
	List<Overlay>				mapOverlays;
	MapView						mMapView;
	MapController				mMapController;
	
	// Intent
	Double						mAddressLatitude;
	Double						mAddressLongitude;
	City						mCitySelected;

	@Override
	public void onCreate (Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.profile_address_map);

		headerTitleTV = (TextView) findViewById(R.id.address_name);
		
		Intent intent = getIntent();
		// -1 is the default when an extra is absent, and initMap treats -1 on either coordinate as
		// an unknown position.
		mAddressLatitude = intent.getDoubleExtra(EXTRA_LATITUDE, -1d);
		mAddressLongitude = intent.getDoubleExtra(EXTRA_LONGITUDE, -1d);
		headerTitleTV.setText(intent.getStringExtra(EXTRA_TITLE));

		initMap();
	}

	@Override
	public void onResume ()
	{
		super.onResume();
		UtilFacebook.getInstance().trackInstall(this);
	}

	private void initMap ()
	{
		// Init de la carte Google Maps
		mMapView = (MapView) findViewById(R.id.mapview);
		mMapView.setBuiltInZoomControls(true);

		mapOverlays = mMapView.getOverlays();
		mMapController = mMapView.getController();

		// On initialise les calques
		Drawable actualMarker = getResources().getDrawable(R.drawable.picto_address);
		// The bounds start at the drawable's natural size with its top-left corner at the origin,
		// and the marker is drawn relative to them.
		actualMarker.setBounds(0, 0, actualMarker.getIntrinsicWidth(), actualMarker.getIntrinsicHeight());
		AddressOverlay address = new AddressOverlay(actualMarker);

		// Si les coordonnées de l'adresse sont connues
		if (mAddressLatitude != -1d && mAddressLongitude != -1d)
		{
			// On ajoute le marqueur
			GeoPoint point = PzLocation.getGeoPointFromLatitudeLongitude(mAddressLatitude, mAddressLongitude);
			OverlayItem item = new OverlayItem(point, "", "");
			address.addOverlay(item);

			// On centre
			centerMapOnPoint(point, true);
		}
		
		// On ajoute les calques
		mMapView.getOverlays().add(address);
	}

	/**
	 * A null point leaves the map untouched; reInitZoom forces zoom level 16, and otherwise the
	 * current zoom is kept.
	 */
	protected void centerMapOnPoint (GeoPoint centerGeoPoint, boolean reInitZoom)
	{
		if (centerGeoPoint != null)
		{
			mMapController.animateTo(centerGeoPoint);

			if (reInitZoom)
				mMapController.setZoom(16);
		}
	}

	/**
	 * MapActivity requires this method; no route is shown on this screen.
	 */
	protected boolean isRouteDisplayed ()
	{
		return false;
	}

	public void onHeadRightClick (View view)
	{}

	public void onHomeIconClick (View view)
	{}

	public class AddressOverlay extends ItemizedOverlay<OverlayItem>
	{
		private List<OverlayItem>	items	= new ArrayList<OverlayItem>();
		private Drawable			marker	= null;

		/**
		 * populate runs on the still-empty list, so the overlay is consistent before any item is
		 * added.
		 */
		public AddressOverlay (Drawable defaultMarker)
		{
			super(defaultMarker);
			marker = defaultMarker;
			populate();
		}

		protected void addOverlay (OverlayItem overlay)
		{
			items.add(overlay);
			// Each addition must be followed by populate, which makes the overlay re-read size and
			// createItem.
			populate();
		}

		@Override
		protected OverlayItem createItem (int i)
		{
			return (items.get(i));
		}

		@Override
		public void draw (Canvas canvas, MapView mapView, boolean shadow)
		{
			super.draw(canvas, mapView, shadow);
			// Re-anchors the marker bounds so that the drawable's bottom centre sits on the item's
			// point.
			boundCenterBottom(marker);
		}

		@Override
		public int size ()
		{
			return (items.size());
		}
	}

}
