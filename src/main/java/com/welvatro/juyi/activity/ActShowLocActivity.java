/*
 * Shows one activity's location on a map and offers a route to it. The activity model arrives
 * serialized under the "act" extra. init parses its latitude and longitude text into a single
 * marker, centres the camera there and fills the name and district labels. Tapping the marker
 * toggles a custom info window built from the same model. The locate button recentres on the
 * position stored in shared preferences, and the address row starts a route search from that
 * stored position to the activity.
 */
package com.welvatro.juyi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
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
import com.amap.api.services.core.LatLonPoint;
import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.juyi.JuyiActivity;
import com.welvatro.juyi.R;
import com.welvatro.juyi.model.MActivity;

import xtom.frame.util.XtomSharedPreferencesUtil;

/**
 * 显示活动地点
 *
 */
public class ActShowLocActivity extends JuyiActivity {
	/**
	 * Receives every lifecycle call below, because the map view needs them forwarded to run and
	 * release its map.
	 */
	private MapView mapview;
	private AMap aMap;
	private ImageButton backBtn, mLocBtn;
	/**
	 * Set from the intent in getExras and read by init, the info window and the route button; its
	 * lat and lng are numeric text.
	 */
	private MActivity act;
	private TextView nameText, addressText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout goes in before super.onCreate. mapview and act are assigned only in findView
		// and getExras, so those must have run before the map view is used below.
		setContentView(R.layout.activity_actshowloc);
		super.onCreate(savedInstanceState);
		// The map view gets the saved state before getMap is asked for the map.
		mapview.onCreate(savedInstanceState);
		aMap = mapview.getMap();
		init();
		aMap.setOnMarkerClickListener(markerClick);
		aMap.setInfoWindowAdapter(infoAdapter);
	}
	
	/**
	 * Shared by every marker click: false while the info window is hidden, and flipped after each
	 * show or hide.
	 */
	private boolean isshow = false;
	// điểm đánh dấu sự kiện
	private AMap.OnMarkerClickListener markerClick = new AMap.OnMarkerClickListener(){
		// Returning true consumes the click, so the toggle alone decides the info window.
		public boolean onMarkerClick(Marker marker) {
			log_i("========>>marker  click");
			marker.setSnippet("2");
			if(isshow == true){
				marker.hideInfoWindow();
			}else{
				marker.showInfoWindow();
			}
			isshow = !isshow;
			return true;
		}
	};
	// Cửa sổ thông tin của điểm đánh dấu: tên và địa chỉ hoạt động
	private AMap.InfoWindowAdapter infoAdapter = new AMap.InfoWindowAdapter() {
		// Builds a fresh view on each show and fills it from act rather than from the marker
		// passed in.
		public View getInfoWindow(Marker marker) {
			View view = LayoutInflater.from(mContext).inflate(
					R.layout.map_mark, null);
			TextView nameText = (TextView) view.findViewById(R.id.mark_name);
			TextView locText = (TextView) view.findViewById(R.id.mark_loc);
			nameText.setText(act.getName());
			locText.setText(act.getDistrict_name());
			return view;
		}
		public View getInfoContents(Marker marker) {
			return null;
		}
	};
	/**
	 * Needs act with lat and lng as parseable numbers; text like "39.9" becomes 39.9, while empty
	 * or non-numeric text makes Double.valueOf throw.
	 */
	private void init() {
		// markerOption Phiên bản
		MarkerOptions markerOption = new MarkerOptions()
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_loc))
				.position(new LatLng(Double.valueOf(act.getLat()).doubleValue(), Double.valueOf(act.getLng()).doubleValue()));
		aMap.addMarker(markerOption);
		showSize(new LatLng(Double.valueOf(act.getLat()).doubleValue(), Double.valueOf(act.getLng()).doubleValue()));
		nameText.setText(act.getName());
		addressText.setText(act.getDistrict_name());
	}
	// Di chuyển bản đồ đến vị trí với mức thu phóng 14
	private void showSize(LatLng latlng) {
		Display display = getWindowManager().getDefaultDisplay();
		if (display.getWidth() >= 480) {
			aMap.moveCamera(CameraUpdateFactory
					.newLatLngZoom(latlng, 14));
		} else {
			aMap.moveCamera(CameraUpdateFactory
					.newLatLngZoom(latlng, 14));
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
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
		nameText = (TextView) findViewById(R.id.act_name);
		addressText = (TextView) findViewById(R.id.act_address);
		toRoute = findViewById(R.id.ll_address);
	}

	@Override
	protected void getExras() {
		act = (MActivity) getIntent().getSerializableExtra("act");
	}

	private View toRoute;
	@Override
	protected void setListener() {
		// Selecting the address label lets it scroll if the layout gives it marquee ellipsizing.
		addressText.setSelected(true);
		backBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		mLocBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Recentres on the position saved under the "lat" and "lng" preference keys, which
				// must both hold numeric text.
				showSize(new LatLng(Double.valueOf(XtomSharedPreferencesUtil.get(mContext, "lat")).doubleValue(), Double.valueOf(XtomSharedPreferencesUtil.get(mContext, "lng")).doubleValue()));
			}
		});
		toRoute.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent it = new Intent(mContext, RouteSearchActivity.class);
				// The activity is the destination and the saved position is the origin; both go
				// over as LatLonPoint extras, along with the destination name.
				it.putExtra("toPoint", new LatLonPoint(Double.valueOf(act.getLat()).doubleValue(), Double.valueOf(act.getLng()).doubleValue()));
				it.putExtra("fromPoint", new LatLonPoint(Double.valueOf(XtomSharedPreferencesUtil.get(mContext, "lat")).doubleValue(), Double.valueOf(XtomSharedPreferencesUtil.get(mContext, "lng")).doubleValue()));
				it.putExtra("toName", act.getName());
				startActivity(it);
			}
		});
	}

}
