// Stand-in for the AMap (Gaode) search service's place data, which can't be had: the small place
// list shipped next to this class (places.tsv: name, city, address, latitude, longitude, tab
// separated). Reverse geocoding (GeocodeSearch) and the keyword place search read it.
package com.amap.api.services.core;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public final class PlaceList {
	private static List<PoiItem> places;

	private PlaceList() {
	}

	/** every place of the list, in the file's order */
	public static synchronized List<PoiItem> all() {
		if (places == null) {
			List<PoiItem> list = new ArrayList<PoiItem>();
			try {
				BufferedReader in = new BufferedReader(new InputStreamReader(
						PlaceList.class.getResourceAsStream("places.tsv"), "UTF-8"));
				for (String line; (line = in.readLine()) != null;) {
					String[] f = line.split("\t");
					if (f.length == 5 && !line.startsWith("#"))
						list.add(new PoiItem(new LatLonPoint(Double.parseDouble(f[3]), Double.parseDouble(f[4])),
								f[0], f[2], f[1]));
				}
				in.close();
			} catch (IOException e) {
				throw new IllegalStateException("places.tsv", e);
			}
			places = Collections.unmodifiableList(list);
		}
		return places;
	}

	/** great-circle distance in metres */
	public static float distance(LatLonPoint a, LatLonPoint b) {
		double la1 = Math.toRadians(a.getLatitude()), la2 = Math.toRadians(b.getLatitude());
		double dLa = la2 - la1, dLo = Math.toRadians(b.getLongitude() - a.getLongitude());
		double h = Math.sin(dLa / 2) * Math.sin(dLa / 2)
				+ Math.cos(la1) * Math.cos(la2) * Math.sin(dLo / 2) * Math.sin(dLo / 2);
		return (float) (2 * 6371000 * Math.asin(Math.sqrt(h)));
	}

	/** the places within radius metres of the point, nearest first */
	public static ArrayList<PoiItem> nearby(final LatLonPoint point, float radius) {
		ArrayList<PoiItem> found = new ArrayList<PoiItem>();
		for (PoiItem p : all())
			if (distance(point, p.getLatLonPoint()) <= radius)
				found.add(p);
		Collections.sort(found, new Comparator<PoiItem>() {
			public int compare(PoiItem a, PoiItem b) {
				return Float.compare(distance(point, a.getLatLonPoint()), distance(point, b.getLatLonPoint()));
			}
		});
		return found;
	}

	/**
	 * The places whose name or address contains the keyword (ignoring case), in the list's order;
	 * a city (e.g. "北京" or "北京市") keeps those of that city, null or "" any city.
	 */
	public static ArrayList<PoiItem> search(String keyword, String city) {
		ArrayList<PoiItem> found = new ArrayList<PoiItem>();
		String k = keyword == null ? "" : keyword.trim().toLowerCase(Locale.ROOT);
		for (PoiItem p : all()) {
			boolean inCity = city == null || city.length() == 0 || p.getCityName().startsWith(city)
					|| city.startsWith(p.getCityName());
			if (k.length() > 0 && inCity && (p.getTitle().toLowerCase(Locale.ROOT).contains(k)
					|| p.getSnippet().toLowerCase(Locale.ROOT).contains(k)))
				found.add(p);
		}
		return found;
	}
}
