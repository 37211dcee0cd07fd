// Stand-in for the AMap (Gaode) search SDK's geocoder.GeocodeResult, which can't be had. The app
// geocodes no address (only reverse geocoding), so the stand-in never answers one.
package com.amap.api.services.geocoder;

public class GeocodeResult {
	private GeocodeResult() {
	}
}
