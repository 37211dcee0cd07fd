// Stand-in for the AMap (Gaode) maps SDK's model.Marker, which can't be had: a marker on the
// stand-in MapView. Every change calls back the map (onChange), which redraws it and shows or
// hides the info window.
package com.amap.api.maps.model;

public class Marker {
	private final MarkerOptions options;
	private final Runnable onChange;
	private LatLng position;
	private String snippet;
	private boolean infoWindowShown;

	public Marker(MarkerOptions options, Runnable onChange) {
		this.options = options;
		this.onChange = onChange;
		position = options.getPosition();
	}

	public void setPosition(LatLng position) {
		this.position = position;
		onChange.run();
	}

	public LatLng getPosition() {
		return position;
	}

	public void setSnippet(String snippet) {
		this.snippet = snippet;
	}

	public String getSnippet() {
		return snippet;
	}

	public void showInfoWindow() {
		infoWindowShown = true;
		onChange.run();
	}

	public void hideInfoWindow() {
		infoWindowShown = false;
		onChange.run();
	}

	public boolean isInfoWindowShown() {
		return infoWindowShown;
	}

	public MarkerOptions getOptions() {
		return options;
	}
}
