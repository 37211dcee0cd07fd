// Stand-in for the AMap (Gaode) maps SDK's MapView, which can't be had (a map renderer): a plain
// view that draws a grid placeholder for the map, the markers' icons where their points fall for
// the camera (target and zoom, 256-pixel tiles), and the info windows the adapter gives above
// their markers. A drag moves the camera; a tap on a marker calls the marker click listener
// (false: the camera centres on the marker), a tap elsewhere the map click listener with the
// point under the finger.
package com.amap.api.maps;

import java.util.HashMap;
import java.util.Map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

public class MapView extends FrameLayout {
	private final AMap map = new AMap(this);
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Map<Marker, View> infoWindows = new HashMap<Marker, View>();
	private final float dp;
	private float downX, downY, lastX, lastY;
	private boolean dragged;

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		dp = getResources().getDisplayMetrics().density;
		setWillNotDraw(false);
	}

	public void onCreate(Bundle savedInstanceState) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void onDestroy() {
		removeAllViews();
		infoWindows.clear();
	}

	public AMap getMap() {
		return map;
	}

	/** pixels per degree of longitude at the camera's zoom */
	private double scale() {
		return 256 * Math.pow(2, map.zoom) * dp / 360;
	}

	private double cosLat() {
		return Math.cos(Math.toRadians(map.target.latitude));
	}

	private float x(LatLng p) {
		return (float) (getWidth() / 2f + (p.longitude - map.target.longitude) * scale());
	}

	private float y(LatLng p) {
		return (float) (getHeight() / 2f - (p.latitude - map.target.latitude) * scale() / cosLat());
	}

	private LatLng at(float x, float y) {
		return new LatLng(map.target.latitude - (y - getHeight() / 2f) * cosLat() / scale(),
				map.target.longitude + (x - getWidth() / 2f) / scale());
	}

	private Drawable icon(Marker m) {
		return m.getOptions().getIcon() == null ? null
				: getResources().getDrawable(m.getOptions().getIcon().getResourceId());
	}

	/** where the marker's icon is drawn (24dp square when the icon has no size of its own) */
	private Rect bounds(Marker m, Drawable d) {
		int w = d == null || d.getIntrinsicWidth() <= 0 ? (int) (24 * dp) : d.getIntrinsicWidth();
		int h = d == null || d.getIntrinsicHeight() <= 0 ? (int) (24 * dp) : d.getIntrinsicHeight();
		int left = (int) (x(m.getPosition()) - w * m.getOptions().getAnchorU());
		int top = (int) (y(m.getPosition()) - h * m.getOptions().getAnchorV());
		return new Rect(left, top, left + w, top + h);
	}

	/** camera, markers or info windows changed */
	void changed() {
		for (Marker m : map.markers) {
			View w = infoWindows.get(m);
			if (m.isInfoWindowShown() && w == null && map.infoWindowAdapter != null) {
				w = map.infoWindowAdapter.getInfoWindow(m);
				if (w == null)
					w = map.infoWindowAdapter.getInfoContents(m);
				if (w != null) {
					infoWindows.put(m, w);
					addView(w, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				}
			} else if (!m.isInfoWindowShown() && w != null) {
				removeView(w);
				infoWindows.remove(m);
			}
		}
		requestLayout();
		invalidate();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (Map.Entry<Marker, View> e : infoWindows.entrySet()) {
			if (e.getKey().getPosition() == null)
				continue;
			View v = e.getValue();
			Rect icon = bounds(e.getKey(), icon(e.getKey()));
			int w = v.getMeasuredWidth(), h = v.getMeasuredHeight();
			v.layout(icon.centerX() - w / 2, icon.top - h, icon.centerX() - w / 2 + w, icon.top);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(0xFFE8EEDF);
		paint.setColor(0xFFC9D2BD);
		float step = 48 * dp;
		float ox = (float) (((getWidth() / 2f - map.target.longitude * scale()) % step + step) % step);
		float oy = (float) (((getHeight() / 2f + map.target.latitude * scale() / cosLat()) % step + step) % step);
		for (float gx = ox; gx < getWidth(); gx += step)
			canvas.drawLine(gx, 0, gx, getHeight(), paint);
		for (float gy = oy; gy < getHeight(); gy += step)
			canvas.drawLine(0, gy, getWidth(), gy, paint);
		for (Marker m : map.markers) {
			if (m.getPosition() == null)
				continue;
			Drawable d = icon(m);
			Rect r = bounds(m, d);
			if (d != null) {
				d.setBounds(r);
				d.draw(canvas);
			} else {
				paint.setColor(0xFFE53935);
				canvas.drawCircle(r.centerX(), r.centerY(), r.width() / 2f, paint);
			}
		}
		paint.setColor(0xFF6D7763);
		paint.setTextSize(12 * dp);
		canvas.drawText(String.format("地图示意 %.5f, %.5f", map.target.latitude, map.target.longitude),
				8 * dp, getHeight() - 8 * dp, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		switch (e.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = e.getX();
			downY = lastY = e.getY();
			dragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.hypot(e.getX() - downX, e.getY() - downY) > 8 * dp)
				dragged = true;
			if (dragged) {
				map.target = at(getWidth() / 2f - (e.getX() - lastX), getHeight() / 2f - (e.getY() - lastY));
				lastX = e.getX();
				lastY = e.getY();
				changed();
			}
			break;
		case MotionEvent.ACTION_UP:
			if (!dragged)
				tap(e.getX(), e.getY());
			break;
		}
		return true;
	}

	private void tap(float x, float y) {
		for (int i = map.markers.size() - 1; i >= 0; i--) {
			Marker m = map.markers.get(i);
			if (m.getPosition() == null)
				continue;
			Rect r = bounds(m, icon(m));
			r.inset((int) (-8 * dp), (int) (-8 * dp));
			if (r.contains((int) x, (int) y)) {
				if (map.markerClickListener == null || !map.markerClickListener.onMarkerClick(m)) {
					map.target = m.getPosition();
					changed();
				}
				return;
			}
		}
		if (map.mapClickListener != null)
			map.mapClickListener.onMapClick(at(x, y));
	}
}
