// Stand-in for the Google Maps v1 add-on (a renderer): draws one marker per item and maps taps on a marker to onTap(index).
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	private static final int TAP_SLOP = 16;

	private final Drawable _defaultMarker;
	private final ArrayList<Item> _items = new ArrayList<Item>();

	public ItemizedOverlay(Drawable defaultMarker) {
		_defaultMarker = boundCenterBottom(defaultMarker);
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	protected final void populate() {
		_items.clear();
		for (int i = 0; i < size(); i++) {
			_items.add(createItem(i));
		}
	}

	protected static Drawable boundCenterBottom(Drawable balloon) {
		int width = balloon.getIntrinsicWidth();
		int height = balloon.getIntrinsicHeight();
		balloon.setBounds(-width / 2, -height, width - width / 2, 0);
		return balloon;
	}

	/**
	 * Draws the default marker for every item and ignores the shadow flag, unlike the Maps add-on,
	 * which uses an item's own marker when set and draws a shadow pass.
	 */
	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		for (Item item : _items) {
			Point point = mapView.getProjection().toPixels(item.getPoint(), null);
			canvas.save();
			canvas.translate(point.x, point.y);
			_defaultMarker.draw(canvas);
			canvas.restore();
		}
	}

	protected boolean onTap(int index) {
		return false;
	}

	@Override
	boolean tap(int x, int y, MapView mapView) {
		for (int i = _items.size() - 1; i >= 0; i--) {
			Point point = mapView.getProjection().toPixels(_items.get(i).getPoint(), null);
			Rect hit = new Rect(_defaultMarker.getBounds());
			hit.offset(point.x, point.y);
			hit.inset(-TAP_SLOP, -TAP_SLOP);
			if (hit.contains(x, y)) {
				return onTap(i);
			}
		}
		return false;
	}
}
