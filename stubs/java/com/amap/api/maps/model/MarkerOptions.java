// Stand-in for the AMap (Gaode) maps SDK's model.MarkerOptions, which can't be had: what a new
// marker starts with (position, icon, anchor; by default the icon's bottom centre is on the point).
package com.amap.api.maps.model;

public class MarkerOptions {
	private LatLng position;
	private BitmapDescriptor icon;
	private float anchorU = 0.5f, anchorV = 1f;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	public MarkerOptions anchor(float u, float v) {
		anchorU = u;
		anchorV = v;
		return this;
	}

	public LatLng getPosition() {
		return position;
	}

	public BitmapDescriptor getIcon() {
		return icon;
	}

	public float getAnchorU() {
		return anchorU;
	}

	public float getAnchorV() {
		return anchorV;
	}
}
