// Stand-in for the AMap (Gaode) search SDK's geocoder.RegeocodeResult, which can't be had.
package com.amap.api.services.geocoder;

public class RegeocodeResult {
	private final RegeocodeAddress address;

	RegeocodeResult(RegeocodeAddress address) {
		this.address = address;
	}

	public RegeocodeAddress getRegeocodeAddress() {
		return address;
	}
}
