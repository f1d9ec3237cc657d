// Stand-in for the maker's framework class BalloonItemizedOverlay: a small working replacement written from the app's callers.
package com.ralrilix.framework.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

/**
 * Item overlay that opens a balloon (the item's title and snippet) above a tapped marker. The map
 * holds one balloon, shared by its balloon overlays; a tap on it goes to onBalloonTap, a tap on
 * the map away from the markers closes it.
 */
public abstract class BalloonItemizedOverlay<Item extends OverlayItem> extends ItemizedOverlay<Item> {

	private final MapView mMapView;
	private int mBottomOffset;

	public BalloonItemizedOverlay(Drawable defaultMarker, MapView mapView) {
		super(defaultMarker);
		mMapView = mapView;
	}

	/** Pixels between the marker's point and the bottom of the balloon. */
	public void setBalloonBottomOffset(int pixels) {
		mBottomOffset = pixels;
	}

	/** Called when the open balloon is tapped; true if the tap was handled. */
	protected boolean onBalloonTap(int index, Item item) {
		return false;
	}

	/** Opens the balloon on the item. */
	@Override
	protected boolean onTap(int index) {
		Item item = getItem(index);
		setLastFocusedIndex(index);
		BalloonView balloon = findBalloon(mMapView);
		if (balloon == null) {
			balloon = new BalloonView(mMapView.getContext());
			mMapView.addView(balloon, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		balloon.show(this, index, item);
		mMapView.invalidate();
		return true;
	}

	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {
		boolean hit = super.onTap(p, mapView);
		if (!hit) {
			hideBalloon();
		}
		return hit;
	}

	/** Closes the balloon if it belongs to this overlay. */
	public void hideBalloon() {
		BalloonView balloon = findBalloon(mMapView);
		if (balloon != null && balloon.mOwner == this) {
			balloon.hide();
		}
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		super.draw(canvas, mapView, shadow);
		BalloonView balloon = shadow ? null : findBalloon(mapView);
		if (balloon != null && balloon.getVisibility() == View.VISIBLE) {
			if (!mapView.getOverlays().contains(balloon.mOwner)) {
				balloon.hide();
			} else if (balloon.mOwner == this) {
				balloon.place();
			}
		}
	}

	@SuppressWarnings("unchecked")
	private boolean balloonTapped(int index, OverlayItem item) {
		return onBalloonTap(index, (Item) item);
	}

	private static BalloonView findBalloon(MapView mapView) {
		for (int i = 0; i < mapView.getChildCount(); i++) {
			if (mapView.getChildAt(i) instanceof BalloonView) {
				return (BalloonView) mapView.getChildAt(i);
			}
		}
		return null;
	}

	/** The balloon: title and snippet on a rounded card, kept above its item's point. */
	private static class BalloonView extends LinearLayout implements View.OnClickListener {

		private final TextView mTitle;
		private final TextView mSnippet;
		private BalloonItemizedOverlay<?> mOwner;
		private int mIndex = -1;
		private OverlayItem mItem;

		BalloonView(Context context) {
			super(context);
			float density = context.getResources().getDisplayMetrics().density;
			setOrientation(VERTICAL);
			int padding = (int) (10 * density);
			setPadding(padding, padding, padding, padding);
			GradientDrawable background = new GradientDrawable();
			background.setColor(Color.WHITE);
			background.setCornerRadius(8 * density);
			background.setStroke((int) Math.max(1, density), Color.GRAY);
			setBackground(background);
			mTitle = new TextView(context);
			mTitle.setTextColor(Color.BLACK);
			mTitle.setTextSize(16);
			mTitle.setTypeface(Typeface.DEFAULT_BOLD);
			mSnippet = new TextView(context);
			mSnippet.setTextColor(Color.DKGRAY);
			mSnippet.setTextSize(14);
			addView(mTitle);
			addView(mSnippet);
			setClickable(true);
			setOnClickListener(this);
			addOnLayoutChangeListener(new OnLayoutChangeListener() {
				@Override
				public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
					place();
				}
			});
		}

		void show(BalloonItemizedOverlay<?> owner, int index, OverlayItem item) {
			mOwner = owner;
			mIndex = index;
			mItem = item;
			String title = item.getTitle(), snippet = item.getSnippet();
			mTitle.setText(title);
			mTitle.setVisibility(title == null || title.length() == 0 ? GONE : VISIBLE);
			mSnippet.setText(snippet);
			mSnippet.setVisibility(snippet == null || snippet.length() == 0 ? GONE : VISIBLE);
			setVisibility(VISIBLE);
			bringToFront();
			requestLayout();
			place();
		}

		void hide() {
			setVisibility(GONE);
			mOwner = null;
			mIndex = -1;
			mItem = null;
		}

		/** Puts the balloon's bottom centre mBottomOffset pixels above the item's point. */
		void place() {
			if (mOwner == null || mItem == null || mItem.getPoint() == null) {
				return;
			}
			MapView mapView = mOwner.mMapView;
			Point p = mapView.getProjection().toPixels(mItem.getPoint(), null);
			float x = p.x - getWidth() / 2f - getLeft();
			float y = p.y - mOwner.mBottomOffset - getHeight() - getTop();
			if (x != getTranslationX()) {
				setTranslationX(x);
			}
			if (y != getTranslationY()) {
				setTranslationY(y);
			}
		}

		@Override
		public void onClick(View v) {
			if (mOwner != null) {
				mOwner.balloonTapped(mIndex, mItem);
			}
		}
	}
}
