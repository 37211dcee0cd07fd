// Stand-in for the AMap (Gaode) maps SDK's AMap, which can't be had: the state of the stand-in
// MapView (camera, markers) and the listeners it calls. Changes redraw the view.
package com.amap.api.maps;

import java.util.ArrayList;
import java.util.List;

import android.view.View;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

public class AMap {
	public interface OnMapClickListener {
		void onMapClick(LatLng latLng);
	}

	public interface OnMarkerClickListener {
		/** false lets the map do its default, centring the camera on the marker */
		boolean onMarkerClick(Marker marker);
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	private final MapView view;
	private final UiSettings uiSettings = new UiSettings();
	LatLng target = new LatLng(39.9087, 116.3975);
	float zoom = 10;
	final List<Marker> markers = new ArrayList<Marker>();
	OnMapClickListener mapClickListener;
	OnMarkerClickListener markerClickListener;
	InfoWindowAdapter infoWindowAdapter;

	AMap(MapView view) {
		this.view = view;
	}

	public void moveCamera(CameraUpdate update) {
		target = update.target;
		zoom = update.zoom;
		view.changed();
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options, new Runnable() {
			public void run() {
				view.changed();
			}
		});
		markers.add(marker);
		view.changed();
		return marker;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mapClickListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}
}
