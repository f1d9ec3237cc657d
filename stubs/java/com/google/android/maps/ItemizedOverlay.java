// Stand-in for the Maps v1 add-on class ItemizedOverlay: an overlay of markers, one per item that
// populate() reads from size() and createItem(int); it draws the default marker at each item and
// finds the item under a tap.
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	private final Drawable defaultMarker;
	private final List<Item> items = new ArrayList<Item>();
	private int lastFocusedIndex = -1;
	private Item focus;

	public ItemizedOverlay(Drawable defaultMarker) {
		this.defaultMarker = defaultMarker;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	protected final void populate() {
		items.clear();
		for (int i = 0, n = size(); i < n; i++) {
			items.add(createItem(i));
		}
		if (focus != null && !items.contains(focus)) {
			focus = null;
		}
	}

	public final Item getItem(int position) {
		return items.get(position);
	}

	protected static Drawable boundCenterBottom(Drawable d) {
		int w = d.getIntrinsicWidth(), h = d.getIntrinsicHeight();
		d.setBounds(-w / 2, -h, w - w / 2, 0);
		return d;
	}

	protected static Drawable boundCenter(Drawable d) {
		int w = d.getIntrinsicWidth(), h = d.getIntrinsicHeight();
		d.setBounds(-w / 2, -h / 2, w - w / 2, h - h / 2);
		return d;
	}

	protected boolean hitTest(Item item, Drawable marker, int hitX, int hitY) {
		return marker.getBounds().contains(hitX, hitY);
	}

	protected int getLastFocusedIndex() {
		return lastFocusedIndex;
	}

	protected void setLastFocusedIndex(int index) {
		lastFocusedIndex = index;
	}

	public Item getFocus() {
		return focus;
	}

	public void setFocus(Item item) {
		focus = item;
		if (item != null) {
			lastFocusedIndex = items.indexOf(item);
		}
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// Only the default marker is drawn, and the shadow pass draws nothing; the Maps add-on
		// draws an item's own marker when one is set and draws shadows in the shadow pass.
		if (shadow || defaultMarker == null) {
			return;
		}
		Point p = new Point();
		for (Item item : items) {
			mapView.getProjection().toPixels(item.getPoint(), p);
			canvas.save();
			canvas.translate(p.x, p.y);
			defaultMarker.draw(canvas);
			canvas.restore();
		}
	}

	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {
		if (defaultMarker == null) {
			return false;
		}
		Point tap = mapView.getProjection().toPixels(p, null);
		Point pt = new Point();
		for (int i = items.size() - 1; i >= 0; i--) {
			Item item = items.get(i);
			mapView.getProjection().toPixels(item.getPoint(), pt);
			if (hitTest(item, defaultMarker, tap.x - pt.x, tap.y - pt.y)) {
				setFocus(item);
				return onTap(i);
			}
		}
		return false;
	}

	protected boolean onTap(int index) {
		return false;
	}
}
