/*
 * Shows the user's position and a destination as two markers on an AMap map and writes the
 * straight-line distance between them in kilometres. The points and destination name come from the
 * "fromPoint", "toPoint" and "toName" extras. The map view's lifecycle calls are forwarded from
 * the matching activity callbacks.
 */
package com.welvatro.juyi.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.welvatro.juyi.JuyiActivity;
import com.welvatro.juyi.R;

/**
 * 路线：在地图上标出我的位置和目的地，并显示两地直线距离
 * （路线规划服务无法获得，这里只给出起终点）
 */
public class RouteSearchActivity extends JuyiActivity {
	private ImageView titleLeft;
	private TextView titleText;
	private TextView info;
	private MapView mapView;
	private LatLonPoint from, to;
	private String toName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_routesearch);
		super.onCreate(savedInstanceState);
		// mapView, from and to are first used here, after super.onCreate, which is where findView
		// and getExras must already have filled them.
		mapView.onCreate(savedInstanceState);
		LatLng a = new LatLng(from.getLatitude(), from.getLongitude());
		LatLng b = new LatLng(to.getLatitude(), to.getLongitude());
		mapView.getMap().addMarker(new MarkerOptions().position(a).anchor(0.5f, 1f));
		mapView.getMap().addMarker(new MarkerOptions().position(b).anchor(0.5f, 1f)).setSnippet(toName);
		// Centres the camera at zoom 14 on the simple average of the two points' latitudes and
		// longitudes.
		mapView.getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(
				new LatLng((a.latitude + b.latitude) / 2, (a.longitude + b.longitude) / 2), 14));
		// Metres are divided by 1000 and printed to one decimal place, so 1112 m reads "1.1".
		info.setText("我的位置 → " + toName + "\n直线距离约 " + String.format("%.1f", distance() / 1000) + " 公里");
	}

	/** 两点间的大圆距离（米） */
	private double distance() {
		// Haversine formula on a sphere of radius 6,371,000 m. For two points 0.01° of latitude
		// apart on the same meridian, dLa is about 0.0001745 rad, h is about 7.6e-9, and the
		// result is about 1112 m.
		double la1 = Math.toRadians(from.getLatitude()), la2 = Math.toRadians(to.getLatitude());
		double dLa = la2 - la1, dLo = Math.toRadians(to.getLongitude() - from.getLongitude());
		double h = Math.sin(dLa / 2) * Math.sin(dLa / 2)
				+ Math.cos(la1) * Math.cos(la2) * Math.sin(dLo / 2) * Math.sin(dLo / 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		// The map is paused before the activity and destroyed before it, the reverse of the order
		// used in onResume.
		mapView.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		mapView.onDestroy();
		super.onDestroy();
	}

	@Override
	protected void findView() {
		titleLeft = (ImageView) findViewById(R.id.title_left);
		titleText = (TextView) findViewById(R.id.title_text);
		info = (TextView) findViewById(R.id.route_info);
		mapView = (MapView) findViewById(R.id.route_map);
	}

	@Override
	protected void getExras() {
		// Both points must be present, since onCreate reads their coordinates without a check.
		from = getIntent().getParcelableExtra("fromPoint");
		to = getIntent().getParcelableExtra("toPoint");
		toName = getIntent().getStringExtra("toName");
	}

	@Override
	protected void setListener() {
		titleText.setText("路线");
		titleLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
