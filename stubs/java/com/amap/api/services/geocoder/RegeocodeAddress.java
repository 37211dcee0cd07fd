// Stand-in for the AMap (Gaode) search SDK's geocoder.RegeocodeAddress, which can't be had: the
// address of a point and the places around it.
package com.amap.api.services.geocoder;

import java.util.List;

import com.amap.api.services.core.PoiItem;

public class RegeocodeAddress {
	private final String formatAddress;
	private final List<PoiItem> pois;

	RegeocodeAddress(String formatAddress, List<PoiItem> pois) {
		this.formatAddress = formatAddress;
		this.pois = pois;
	}

	public String getFormatAddress() {
		return formatAddress;
	}

	public List<PoiItem> getPois() {
		return pois;
	}
}
