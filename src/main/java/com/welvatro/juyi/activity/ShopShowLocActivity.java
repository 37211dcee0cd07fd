/*
 * Shows one shop's location on an AMap map and offers route search to it. The Shop comes from the
 * intent extra "shop". It supplies the marker position, the starting camera position and the name
 * and district labels. The locate button re-centres the camera on the "lat" and "lng" values in
 * shared preferences, and the address row passes those values and the shop to RouteSearchActivity.
 * A single flag toggles the marker's custom info window on each tap.
 */
package com.welvatro.juyi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMap.InfoWindowAdapter;
import com.amap.api.maps.AMap.OnMarkerClickListener;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.juyi.JuyiActivity;
import com.welvatro.juyi.R;
import com.welvatro.juyi.model.Shop;

import xtom.frame.util.XtomSharedPreferencesUtil;

public class ShopShowLocActivity extends JuyiActivity{

	private MapView mapview;
	private AMap aMap;
	private ImageButton backBtn;
	private ImageButton mLocBtn;
	private TextView nameText, addressText;
	private Shop shop;
	private View toRoute;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_actshowloc);
		// The layout is set before super.onCreate, and mapview is used right after it; mapview is
		// assigned only in findView, so that lookup must have run by the time super.onCreate
		// returns.
		super.onCreate(savedInstanceState);
		mapview.onCreate(savedInstanceState);
		aMap = mapview.getMap();
		init();
		// The listeners are attached after init has added the only marker.
		aMap.setOnMarkerClickListener(markerClick);
		aMap.setInfoWindowAdapter(infoAdapter);
	}

	/**
	 * The shop's lat and lng are strings parsed with Double.valueOf, so a missing shop or a
	 * non-numeric coordinate throws here and ends onCreate.
	 */
	private void init() {
		aMap.addMarker(new MarkerOptions()
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_loc))
				.position(new LatLng(Double.valueOf(shop.getLat()), Double.valueOf(shop.getLng()))));
		showSize(new LatLng(Double.valueOf(shop.getLat()), Double.valueOf(shop.getLng())));
		nameText.setText(shop.getName());
		addressText.setText(shop.getDistrict_name());
	}
	
	
	/**
	 * 设置地图放大程度
	 */
	private void showSize(LatLng latlng){
		// Both branches centre on the point at zoom level 14, so screen width does not change the
		// result.
		if (getWindowManager().getDefaultDisplay().getWidth()>= 480) {
			aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng, 14));
		} else {
			aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng, 14));
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Each lifecycle callback forwards to the matching MapView method, which the map view
		// needs in order to track the activity.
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

	/**
	 * The network callbacks are empty because this screen starts no requests of its own.
	 */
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
		nameText = (TextView) findViewById(R.id.act_name);
		addressText = (TextView) findViewById(R.id.act_address);
		toRoute = findViewById(R.id.ll_address);
	}

	@Override
	protected void getExras() {
		// Returns null when the caller sent no "shop" extra, and init then fails.
		shop = (Shop) getIntent().getSerializableExtra("shop");
	}

	@Override
	protected void setListener() {
		addressText.setSelected(true);
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mLocBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Moves only the camera to the stored coordinates at zoom 14; the shop marker
				// stays where it is.
				showSize(new LatLng(Double
						.valueOf(XtomSharedPreferencesUtil.get(mContext, "lat")),
						Double.valueOf(XtomSharedPreferencesUtil.get(mContext, "lng"))));
				
			}
		});
		toRoute.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, RouteSearchActivity.class);
				// The route runs from the stored position to the shop, with the shop's name passed
				// as "toName".
				intent.putExtra("toPoint", new LatLonPoint(Double.valueOf(shop.getLat()), Double.valueOf(shop.getLng())));
				intent.putExtra("fromPoint", new LatLonPoint(Double
						.valueOf(XtomSharedPreferencesUtil.get(mContext, "lat")),
						Double.valueOf(XtomSharedPreferencesUtil.get(mContext, "lng"))));
				intent.putExtra("toName", shop.getName());
				startActivity(intent);
			}
		});
	}
	
	/**
	 * Tracks whether the info window is open as this listener last set it, so each tap flips
	 * between showing and hiding.
	 */
	private boolean isshow = false;
	private OnMarkerClickListener markerClick = new OnMarkerClickListener() {

		@Override
		public boolean onMarkerClick(final Marker marker) {
			log_i("========>>marker  click");
			marker.setSnippet("2");
			if (isshow) {
				marker.hideInfoWindow();
			} else {
				marker.showInfoWindow();
			}
			isshow = !isshow;
			// Returning true consumes the click, so the map's default marker handling does not
			// run after the toggle.
			return true;
		}
	};

	private InfoWindowAdapter infoAdapter = new InfoWindowAdapter() {

		@Override
		public View getInfoWindow(Marker marker) {
			// A non-null view from getInfoWindow is used as the whole window, so getInfoContents
			// is not needed. The texts come from shop rather than from the marker.
			View v = LayoutInflater.from(mContext).inflate(
					R.layout.map_mark, null);
			TextView name = (TextView) v
					.findViewById(R.id.mark_name);
			TextView loc = (TextView) v
					.findViewById(R.id.mark_loc);
			name.setText(shop.getName());
			loc.setText(shop.getDistrict_name());
			return v;
		}

		@Override
		public View getInfoContents(Marker marker) {
			return null;
		}
	};
}
