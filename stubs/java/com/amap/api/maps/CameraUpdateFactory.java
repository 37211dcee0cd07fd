// Stand-in for the AMap (Gaode) maps SDK's CameraUpdateFactory, which can't be had.
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

public class CameraUpdateFactory {
	public static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
		return new CameraUpdate(target, zoom);
	}
}
