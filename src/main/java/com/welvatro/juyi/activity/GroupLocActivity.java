/*
 * Shows a group's location on an AMap map as one marker at the group's coordinates, with an info
 * window naming the group and its district, centred at zoom 14. The Group comes from the "group"
 * intent extra. Its latitude and longitude strings are parsed to doubles for both the marker and
 * the camera. A locate button recentres the map on coordinates kept in shared preferences, and the
 * activity forwards each lifecycle event to the MapView. No network requests are made here, so the
 * data callbacks are empty.
 */
package com.welvatro.juyi.activity;

import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.juyi.JuyiActivity;
import com.welvatro.juyi.R;
import com.welvatro.juyi.model.Group;

import xtom.frame.util.XtomSharedPreferencesUtil;

/**
 * 群地址显示界面
 */
public class GroupLocActivity extends JuyiActivity{
	private MapView mapview;
	private AMap aMap;
	private Group group;
	private ImageButton backBtn;
	private ImageButton mLocBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_shoploc);
		super.onCreate(savedInstanceState);
		// The MapView must receive onCreate before getMap is used, and the adapter must be
		// installed before init opens the marker's info window.
		mapview.onCreate(savedInstanceState);
		aMap = mapview.getMap();
		aMap.setInfoWindowAdapter(infoAdapter);
		init();
	}

	/**
	 * 添加群位置标记并将地图移到该位置
	 */
	private void init() {
		// Double.valueOf throws on a null or non-numeric lat or lng, so the group extra must carry
		// both as number strings.
		Marker marker = aMap
				.addMarker(new MarkerOptions()
						.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_loc))
						.position(
								new LatLng(Double.valueOf(group.getLat()),Double.valueOf(group.getLng()))));
		marker.setSnippet("2");
		// Opens the window at once through infoAdapter instead of waiting for a tap on the marker.
		marker.showInfoWindow();
		showSize(new LatLng(Double.valueOf(group.getLat()),Double.valueOf(group.getLng())));
	}
	/**
	 * 设置地图缩放大小
	 * 
	 * @param latlng 地图中心位置
	 */
	private void showSize(LatLng latlng) {
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		// Either branch centres on latlng at zoom 14, whatever the display width.
		if (display.getWidth() >= 480) {
			aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng, 14));
		} else {
			aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng, 14));
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The MapView has its own lifecycle; each of these overrides passes the matching event on
		// to it after the activity's own handling.
		mapview.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapview.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapview.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapview.onDestroy();
	}
	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
	}

	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
		
	}

	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask,
			HemaBaseResult baseResult) {
	}

	@Override
	protected void callBackForServerFailed(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		
	}

	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
	}


	@Override
	protected void findView() {
		mapview = (MapView) findViewById(R.id.mapview);
		backBtn = (ImageButton) findViewById(R.id.back_btn);
		mLocBtn = (ImageButton) findViewById(R.id.mLoc_btn);
	}

	@Override
	protected void getExras() {
		group = (Group) getIntent().getSerializableExtra("group");
	}

	@Override
	protected void setListener() {
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mLocBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Reads the coordinates saved under "lat" and "lng" in shared preferences and
				// moves only the camera, leaving the group marker where it was. Missing or
				// non-numeric values make Double.valueOf throw.
				LatLng latlng = new LatLng(
						Double.valueOf(XtomSharedPreferencesUtil.get(mContext,
								"lat")), Double.valueOf(XtomSharedPreferencesUtil
								.get(mContext, "lng")));
				showSize(latlng);
			}
		});
	}
	/**
	 * Created as a field initializer, so it already exists when onCreate hands it to the map.
	 */
	private AMap.InfoWindowAdapter infoAdapter = new AMap.InfoWindowAdapter() {

		@Override
		public View getInfoWindow(Marker m) {
			// Because this returns a full view, AMap uses it for the whole window and
			// getInfoContents is not consulted. The layout is inflated anew on each call and
			// filled from the group, whichever marker is passed.
			View v = LayoutInflater.from(mContext).inflate(R.layout.map_mark,
					null);
			TextView name = (TextView) v.findViewById(R.id.mark_name);
			TextView loc = (TextView) v.findViewById(R.id.mark_loc);
			name.setText(group.getName());
			loc.setText(group.getDistrict_name());
			return v;
		}

		@Override
		public View getInfoContents(Marker marker) {
			return null;
		}
	};

}
