// Stand-in for the Google Maps v1 add-on (a renderer): a blank map with a linear projection, its overlays drawn on top and its children placed at map points.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class MapView extends ViewGroup {
	private static final int BACKGROUND = Color.rgb(0xE8, 0xE4, 0xD8);

	GeoPoint _center = new GeoPoint(0, 0);
	int _zoom = 1;
	private final List<Overlay> _overlays = new ArrayList<Overlay>();
	private final MapController _controller = new MapController(this);

	private final Projection _projection = new Projection() {
		public Point toPixels(GeoPoint in, Point out) {
			if (out == null) {
				out = new Point();
			}
			out.x = getWidth() / 2 + (int) Math.round((in.getLongitudeE6() - _center.getLongitudeE6()) * pixelsPerE6());
			out.y = getHeight() / 2 - (int) Math.round((in.getLatitudeE6() - _center.getLatitudeE6()) * pixelsPerE6());
			return out;
		}

		public GeoPoint fromPixels(int x, int y) {
			return new GeoPoint(_center.getLatitudeE6() - (int) Math.round((y - getHeight() / 2) / pixelsPerE6()),
					_center.getLongitudeE6() + (int) Math.round((x - getWidth() / 2) / pixelsPerE6()));
		}
	};

	public static class LayoutParams extends ViewGroup.LayoutParams {
		public static final int BOTTOM_CENTER = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

		public GeoPoint point;
		public int alignment;

		public LayoutParams(int width, int height, GeoPoint point, int alignment) {
			super(width, height);
			this.point = point;
			this.alignment = alignment;
		}
	}

	public MapView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setWillNotDraw(false);
	}

	/**
	 * Ignores the API key, which the add-on uses to load map tiles.
	 */
	public MapView(Context context, String apiKey) {
		this(context, null, 0);
	}

	public MapController getController() {
		return _controller;
	}

	public Projection getProjection() {
		return _projection;
	}

	public List<Overlay> getOverlays() {
		return _overlays;
	}

	/**
	 * Shows no zoom controls, unlike the add-on, which adds zoom buttons when on is true.
	 */
	public void setBuiltInZoomControls(boolean on) {
	}

	// 256 pixels span 360 degrees at zoom 0, doubling with each level.
	private double pixelsPerE6() {
		return 256 * Math.pow(2, _zoom) / 360E6;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			LayoutParams params = (LayoutParams) child.getLayoutParams();
			Point point = _projection.toPixels(params.point, null);
			int width = child.getMeasuredWidth();
			int height = child.getMeasuredHeight();
			int left = point.x;
			int top = point.y;
			switch (params.alignment & Gravity.HORIZONTAL_GRAVITY_MASK) {
			case Gravity.CENTER_HORIZONTAL:
				left -= width / 2;
				break;
			case Gravity.RIGHT:
				left -= width;
				break;
			}
			switch (params.alignment & Gravity.VERTICAL_GRAVITY_MASK) {
			case Gravity.CENTER_VERTICAL:
				top -= height / 2;
				break;
			case Gravity.BOTTOM:
				top -= height;
				break;
			}
			child.layout(left, top, left + width, top + height);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(BACKGROUND);
		for (Overlay overlay : _overlays) {
			overlay.draw(canvas, this, false);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		for (int i = _overlays.size() - 1; i >= 0; i--) {
			if (_overlays.get(i).onTouchEvent(event, this)) {
				return true;
			}
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			for (int i = _overlays.size() - 1; i >= 0; i--) {
				if (_overlays.get(i).tap((int) event.getX(), (int) event.getY(), this)) {
					break;
				}
			}
		}
		return true;
	}
}
