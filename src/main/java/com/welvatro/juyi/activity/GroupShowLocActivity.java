/*
 * Shows one group's location on an AMap map. The Group arrives as a serializable intent extra, a
 * marker is placed at its latitude and longitude, and the camera centres on it. The marker's info
 * window and the header texts show the group's name and district. A locate button recentres the
 * map on coordinates stored in shared preferences under "lat" and "lng". The address row opens
 * RouteSearchActivity with those stored coordinates as the start and the group as the destination.
 * The MapView is forwarded the lifecycle callbacks this class overrides.
 */
package com.welvatro.juyi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.welvatro.juyi.model.Group;

import xtom.frame.util.XtomSharedPreferencesUtil;

public class GroupShowLocActivity extends JuyiActivity {
	private MapView mapview;
	private ImageButton backBtn;
	private ImageButton mLocBtn;
	private TextView nameText;
	private TextView addressText;
	private View toRoute;
	private AMap aMap;
	private Group group;
	private boolean isshow = false;
	/**
	 * isshow is a single flag for the whole activity, which works because init adds exactly one
	 * marker; with more markers the toggle state would be shared between them.
	 */
	private OnMarkerClickListener markerClick = new OnMarkerClickListener() {
		@Override
		public boolean onMarkerClick(Marker marker) {
			log_i("========>>marker  click");
			marker.setSnippet("2");
			// toggle the info window on each click
			if (isshow) {
				marker.hideInfoWindow();
			} else {
				marker.showInfoWindow();
			}
			isshow = !isshow;
			// Returning true consumes the click so the map's default handling does not undo the toggle.
			return true;
		}
	};
	private InfoWindowAdapter infoAdapter = new InfoWindowAdapter() {

		@Override
		public View getInfoWindow(Marker marker) {
			// Returning a full view here replaces the default info window frame. It reads group,
			// so group must already be set when a marker is tapped.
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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, and mapview is used right after it even though
		// only findView assigns it, so this order relies on super.onCreate having already run
		// findView and getExras.
		setContentView(R.layout.activity_actshowloc);
		super.onCreate(savedInstanceState);
		// The MapView has to receive onCreate with the saved state before getMap is used or any
		// marker is added.
		mapview.onCreate(savedInstanceState);
		aMap = mapview.getMap();
		init();
		aMap.setOnMarkerClickListener(markerClick);
		aMap.setInfoWindowAdapter(infoAdapter);
	}

	private void init() {
		// If getLat or getLng returns text that is not a number, Double.valueOf throws and
		// onCreate fails. For example, "39.9" and "116.4" give LatLng(39.9, 116.4).
		aMap.addMarker(new MarkerOptions()
				.icon(BitmapDescriptorFactory
						.fromResource(R.drawable.map_loc))
				.position(new LatLng(Double.valueOf(group.getLat()), Double
						.valueOf(group.getLng()))));
		showSize(new LatLng(Double.valueOf(group.getLat()), Double
				.valueOf(group.getLng())));
		nameText.setText(group.getName());
		addressText.setText(group.getDistrict_name());
	}

	private void showSize(LatLng latlng) {
		// Both width branches apply zoom level 14, so the result is the same on any screen.
		// moveCamera jumps to the position without animation.
		if (getWindowManager().getDefaultDisplay().getWidth() >= 480) {
			aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng, 14));
		} else {
			aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng, 14));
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
		group = (Group) getIntent().getSerializableExtra("group");
	}

	@Override
	protected void setListener() {
		// A marquee only scrolls on a selected or focused TextView, so this lets a marquee setting
		// on the address view run without focus.
		addressText.setSelected(true);
		backBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mLocBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Recentres on the last stored position, not a live location fix. Parsing needs
				// both the "lat" and "lng" keys to hold numeric text, otherwise the click throws.
				showSize(new LatLng(Double.valueOf(XtomSharedPreferencesUtil
						.get(mContext, "lat")),
						Double.valueOf(XtomSharedPreferencesUtil.get(mContext,
								"lng"))));
			}
		});
		toRoute.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, RouteSearchActivity.class);
				// The destination is built from the same group coordinates as the marker, and the
				// start point from the same stored keys the locate button uses.
				intent.putExtra("toPoint", new LatLonPoint(Double.valueOf(group.getLat()), Double
						.valueOf(group.getLng())));
				intent.putExtra("fromPoint", new LatLonPoint(Double.valueOf(XtomSharedPreferencesUtil
						.get(mContext, "lat")),
						Double.valueOf(XtomSharedPreferencesUtil.get(mContext,
								"lng"))));
				intent.putExtra("toName", group.getName());
				startActivity(intent);
			}
		});
	}

}
