// Stand-in for the AMap (Gaode) search SDK's geocoder.RegeocodeQuery, which can't be had: a point,
// a radius in metres and a coordinate system (the stand-in knows only GeocodeSearch.AMAP).
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class RegeocodeQuery {
	final LatLonPoint point;
	final float radius;

	public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
		this.point = point;
		this.radius = radius;
	}
}
