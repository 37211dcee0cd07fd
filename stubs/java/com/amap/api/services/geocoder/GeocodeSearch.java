// Stand-in for the AMap (Gaode) search SDK's geocoder.GeocodeSearch, which can't be had: reverse
// geocoding answered from the stand-in's place list (PlaceList) on a worker thread and delivered
// to the listener on the UI thread with code 0. The address is that of the nearest place within
// 3 km ("" when there is none); the POIs are the places within the query's radius, nearest first.
package com.amap.api.services.geocoder;

import java.util.List;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.PlaceList;
import com.amap.api.services.core.PoiItem;

public class GeocodeSearch {
	public static final String AMAP = "autonavi";

	public interface OnGeocodeSearchListener {
		void onRegeocodeSearched(RegeocodeResult result, int rCode);

		void onGeocodeSearched(GeocodeResult result, int rCode);
	}

	private final Handler ui = new Handler(Looper.getMainLooper());
	private OnGeocodeSearchListener listener;

	public GeocodeSearch(Context context) {
	}

	public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
		this.listener = listener;
	}

	public void getFromLocationAsyn(final RegeocodeQuery query) {
		new Thread() {
			@Override
			public void run() {
				List<PoiItem> near = PlaceList.nearby(query.point, 3000);
				String address = near.isEmpty() ? "" : near.get(0).getCityName() + near.get(0).getSnippet();
				final RegeocodeResult result = new RegeocodeResult(
						new RegeocodeAddress(address, PlaceList.nearby(query.point, query.radius)));
				ui.post(new Runnable() {
					public void run() {
						if (listener != null)
							listener.onRegeocodeSearched(result, 0);
					}
				});
			}
		}.start();
	}
}
