/*
 * Shows one shop's position on an AMap map. The Shop comes from the launching Intent, and the map
 * view is created and driven through the activity lifecycle. A marker with a custom info window
 * giving the shop's name and district is centred at zoom 14. A second button recentres the map on
 * coordinates stored in shared preferences, and the back button closes the screen. The inherited
 * network callbacks are left empty.
 */
package com.welvatro.juyi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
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
import com.welvatro.juyi.model.Shop;

import xtom.frame.util.XtomSharedPreferencesUtil;

public class ShopLocationActivity extends JuyiActivity {
	/** 顶部固定区 **/
	private ImageButton backBtn, mLocBtn;
	/** 地图Map */
	private MapView mapview;// 地图控件
	/**
	 * Taken once from mapview in onCreate; init, showSize and the location button all draw on it.
	 */
	private AMap aMap;
	/**
	 * Set in getExras; init needs its lat and lng, converted with Double.valueOf, so both must
	 * hold numeric values.
	 */
	private Shop shop;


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
		Intent intent = getIntent();
		// Read from the serializable "shop" extra; the result is null if the caller sent none.
		shop = (Shop) intent.getSerializableExtra("shop");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The content view is set before the base onCreate so the layout's views already exist
		// when mapview is used below.
		setContentView(R.layout.activity_shoploc);
		super.onCreate(savedInstanceState);
		// 在activity执行onCreate时执行mapview.onCreate(savedInstanceState)，创建地图
		mapview.onCreate(savedInstanceState);
		// 初始化地图
		aMap = mapview.getMap();
		 // The adapter is set before init, because init opens the marker's info window straight
		 // away.
		 aMap.setInfoWindowAdapter(infoAdapter);
		 init();
	}

	private void init() {
		
		Marker m = aMap.addMarker(new MarkerOptions()
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_loc))
				.position(new LatLng(Double.valueOf(shop.getLat()), Double.valueOf(shop.getLng()))));
		m.setSnippet("2");
		// Opens the window at once, so the name and district show without a tap.
		m.showInfoWindow();
		showSize(new LatLng(Double.valueOf(shop.getLat()),
				Double.valueOf(shop.getLng())));
	}

	// 定义InfoWindowAdapter
	private AMap.InfoWindowAdapter infoAdapter = new AMap.InfoWindowAdapter() {

		// The whole window comes from map_mark and is filled from the shop field, not the marker,
		// so any marker here would show this shop.
		@Override
		public View getInfoWindow(Marker marker) {
			// 此处加载自定义的VIEW，显示在标记上方的信息框内容
			View v = LayoutInflater.from(mContext).inflate(
					R.layout.map_mark, null);
			TextView name=(TextView)v.findViewById(R.id.mark_name);
			TextView loc=(TextView)v.findViewById(R.id.mark_loc);
			name.setText(shop.getName());
			loc.setText(shop.getDistrict_name());
			return v;
		}

		@Override
		public View getInfoContents(Marker arg0) {
			// AMap only asks for contents when getInfoWindow returns null, which it never does
			// here.
			return null;
		}
	};

	/**
	 * Jumps the camera to latlng at zoom level 14 without animation; both width branches use the
	 * same level.
	 */
	private void showSize(LatLng latlng) {
		// 按屏幕宽度设置地图缩放级别
		int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		if (screenWidth >= 480)
			aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng, 14));
		else {
			aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng, 14));
		}
	}

	/**
	 * Each lifecycle callback is passed on to mapview so the map's drawing and state follow the
	 * activity.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// 在activity执行onResume时执行mapview.onResume()，重新绘制加载地图
		mapview.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 在activity执行onPause时执行mapview.onPause()，暂停地图的绘制
		mapview.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// 在activity执行onSaveInstanceState时执行mapview.onSaveInstanceState(
		// outState)，保存地图当前的状态
		mapview.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 在activity执行onDestroy时执行mapview.onDestroy()，销毁地图
		mapview.onDestroy();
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
				// Recentres on the "lat" and "lng" strings saved in preferences, which must both
				// hold numeric text.
				showSize(new LatLng(Double.valueOf(XtomSharedPreferencesUtil
						.get(mContext, "lat")), Double
						.valueOf(XtomSharedPreferencesUtil.get(mContext, "lng"))));
			}
		});

	}
}
