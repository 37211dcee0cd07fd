// Stand-in for the AMap (Gaode) maps SDK's model.BitmapDescriptor, which can't be had: it names the
// drawable resource that the stand-in MapView draws for a marker.
package com.amap.api.maps.model;

public class BitmapDescriptor {
	private final int resId;

	BitmapDescriptor(int resId) {
		this.resId = resId;
	}

	public int getResourceId() {
		return resId;
	}
}
