// Stand-in for the AMap (Gaode) maps SDK's model.BitmapDescriptorFactory, which can't be had.
package com.amap.api.maps.model;

public class BitmapDescriptorFactory {
	public static BitmapDescriptor fromResource(int resId) {
		return new BitmapDescriptor(resId);
	}
}
