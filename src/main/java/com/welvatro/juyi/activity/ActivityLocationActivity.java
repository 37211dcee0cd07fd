/*
 * Lets the user pick an activity's location on a map and hands latitude, longitude and address
 * text back to the caller. Every chosen point goes through onMapClick, whether it is the stored
 * own position at start, a map tap or a search result. onMapClick shows the progress bar, starts
 * an asynchronous reverse geocode, and moves the single marker while recording mLat and mLng. The
 * geocode answer refills the nearby-place list and puts the first place title in tv. Picking a
 * list row or editing the address by hand changes tv without a new geocode, and the finish button
 * returns whatever mLat, mLng and tv hold at that moment.
 */
package com.welvatro.juyi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.juyi.JuyiActivity;
import com.welvatro.juyi.R;
import com.welvatro.juyi.adapter.MapNearLocAdapter;

import java.util.List;

import xtom.frame.util.XtomSharedPreferencesUtil;

/**
 * Chọn địa chỉ hiển thị của một hoạt động
 *
 */
public class ActivityLocationActivity extends JuyiActivity implements AMap.OnMapClickListener, GeocodeSearch.OnGeocodeSearchListener{
	private ImageView titleLeft, write;
	private TextView titleTxt;
	private Button titleRight;
	
	private MapView mapview;
	private AMap aMap;
	private ImageButton  mLocBtn;
	/**
	 * Created lazily by showMarker and then only moved, so this class puts at most one marker on
	 * the map.
	 */
	private Marker marker;
	private GeocodeSearch geocoderSearch;
	
	private View top;
	private TextView tv;//Thông tin địa chỉ
	private ListView list;//Các địa điểm lân cận
	/**
	 * Created on the first geocode answer and reused for later ones.
	 */
	private MapNearLocAdapter adapter;
	private View search;
	
	private ProgressBar bar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_actloc);
		super.onCreate(savedInstanceState);
		mapview.onCreate(savedInstanceState);
		aMap = mapview.getMap();
		aMap.setOnMapClickListener(this);
		aMap.getUiSettings().setZoomControlsEnabled(false);
		// The search object and its listener must be in place before showLoc. showLoc reaches
		// getAddress, which queries the search object, and the answer comes back through
		// onRegeocodeSearched.
		geocoderSearch = new GeocodeSearch(this);
		geocoderSearch.setOnGeocodeSearchListener(this);
		showLoc();
	}
	
	/**
	 * Hiển thị vị trí hiện tại
	 */
	private void showLoc() {
		String lng = XtomSharedPreferencesUtil.get(mContext, "lng");
		String lat = XtomSharedPreferencesUtil.get(mContext, "lat");
		// Both preference values must hold numeric text; parseDouble throws on null or non-numeric
		// input.
		double lat11 = Double.parseDouble(lat); // Nhận giá trị vĩ độ theo vị trí 
		double lng11 = Double.parseDouble(lng);// Nhận giá trị kinh độ theo vị trí
		//Tạo các đối tượng CameraUpdate (mô tả các trường hợp ánh xạ ban đầu và kích thước phù hợp aMap)
		LatLng latLng = new LatLng(lat11, lng11);
		CameraUpdate update = CameraUpdateFactory.newLatLngZoom(latLng, 15);
		//Áp dụng chuyển đổi đã chỉ định vào bản đồ
		aMap.moveCamera(update);
		// Treated as a tap on the own position, so the start-up view also gets a marker, an
		// address and a nearby list.
		onMapClick(latLng);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapview.onResume();
		// Brings back the top bar that the search button hides while the search screen is open.
		top.setVisibility(View.VISIBLE);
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
		titleLeft = (ImageView) findViewById(R.id.title_left);
		titleTxt = (TextView) findViewById(R.id.title_text);
		titleRight = (Button) findViewById(R.id.title_right);
		mapview = (MapView) findViewById(R.id.mapview);
		top = findViewById(R.id.actloc_top);
		search = findViewById(R.id.actloc_search);
		mLocBtn = (ImageButton) findViewById(R.id.mLoc_btn);
		tv = (TextView) findViewById(R.id.actloc_tv);
		write = (ImageView) findViewById(R.id.actloc_write);
		list = (ListView) findViewById(R.id.actloc_list);
		bar = (ProgressBar) findViewById(R.id.progressbar);
	}

	@Override
	protected void getExras() {
		
	}

	@Override
	protected void setListener() {
		titleLeft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		titleTxt.setText("\u6d3b\u52a8\u5730\u70b9");
		titleRight.setText("\u5b8c\u6210");
		titleRight.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The address is whatever tv shows at this moment. tv is set by geocode answers,
				// list picks and manual edits, separately from mLat and mLng.
				String str = tv.getText().toString();
				// The launching intent is reused as the result, so its own extras travel back too;
				// lat and lng go back as strings.
				Intent it = getIntent();
				it.putExtra("lat", mLat);
				it.putExtra("lng", mLng);
				it.putExtra("address", str);
				setResult(RESULT_OK, it);
				finish();
			}
		});
		search.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent it = new Intent(mContext, ActLocSearchActivity.class);
				// Request code 1: onActivityResult expects the chosen point back as the double
				// extras lat and lng.
				startActivityForResult(it, 1);
				overridePendingTransition(R.anim.top_in, R.anim.top_out);
				top.setVisibility(View.INVISIBLE);
			}
		});
		mLocBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showLoc();
			}
		});
		write.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent it = new Intent(mContext, EditLocActivity.class);
				it.putExtra("loc", tv.getText().toString());
				// Request code 2: the edit screen gets the current text and returns the new one
				// under "loc".
				startActivityForResult(it, 2);
			}
		});
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				adapter.setGou(position);
				// Row positions index ps because the adapter was last filled from ps. Only the
				// marker, mLat, mLng and tv change, so the list itself stays as it is.
				PoiItem poi = ps.get(position);
				tv.setText(poi.getTitle());
				LatLonPoint p = poi.getLatLonPoint();
				LatLng ll = new LatLng(p.getLatitude(), p.getLongitude());
				showMarker(ll);
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK are ignored entirely.
		if(resultCode == RESULT_OK){
			if(requestCode == 1){
				// A missing extra falls back to 0, which puts the point at latitude 0, longitude
				// 0.
				double lat = data.getDoubleExtra("lat", 0);
				double lng = data.getDoubleExtra("lng", 0);
				LatLng ll = new LatLng(lat, lng);
				CameraUpdate update = CameraUpdateFactory.newLatLngZoom(ll, 15);
				aMap.moveCamera(update);
				// Routing through onMapClick gives the searched point a fresh address and nearby
				// list.
				onMapClick(ll);
			}else if(requestCode == 2){//Địa chỉ chỉnh sửa thủ công
				String s = data.getStringExtra("loc");
				// Only the address text changes; the marker, mLat and mLng stay where they were.
				tv.setText(s);
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	/**
	 * Nearby places from the latest geocode answer; list clicks index into it.
	 */
	private List<PoiItem> ps;
	/**
	 * True until the first setList call and false afterwards; the value goes to the adapter with
	 * each new list.
	 */
	private boolean first = true;
	@Override
	public void onMapClick(LatLng latLng) {
		// The bar is hidden when the reverse-geocode answer arrives.
		bar.setVisibility(View.VISIBLE);
		getAddress(latLng);
		showMarker(latLng);
	}

	/**
	 * Địa chỉ tọa độ
	 * @param latLng
	 */
	private void getAddress(LatLng latLng) {
		LatLonPoint lp = new LatLonPoint(latLng.latitude, latLng.longitude);
		// Asks for places within 200 metres of the point in the map's own coordinate system; the
		// answer arrives later in onRegeocodeSearched.
		RegeocodeQuery query = new RegeocodeQuery(lp, 200, GeocodeSearch.AMAP);
		geocoderSearch.getFromLocationAsyn(query);
	}
	
	/**
	 * Đặt một điểm đánh dấu
	 */
	private void showMarker(LatLng latLng) {
		if (marker == null) {
			// Anchored at its centre, so the middle of the icon sits on the point.
			marker = aMap.addMarker(new MarkerOptions().anchor(.5f, .5f).icon(
					BitmapDescriptorFactory.fromResource(R.drawable.map_loc)));
		}
		marker.setPosition(latLng);
		// Stored as text by string concatenation; for example, 39.915 becomes "39.915".
		mLat = latLng.latitude+"";
		mLng = latLng.longitude+"";
	}
	
	private String mLat, mLng;
	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {
		
	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		// Hidden on every answer, whether or not an address was found.
		bar.setVisibility(View.GONE);
		// Only an answer with a formatted address replaces the list; otherwise the old list and
		// text stay.
		if (result != null && result.getRegeocodeAddress() != null
				&& result.getRegeocodeAddress().getFormatAddress() != null) {
			ps = result.getRegeocodeAddress().getPois();
			setList();
			// With no nearby places, tv keeps its previous text.
			if (ps != null && !ps.isEmpty()) {
				tv.setText(ps.get(0).getTitle());
			}
		}
	}
	
	/**
	 * Passes the current ps together with the first flag and then clears the flag, so only the
	 * first list load goes out with first set to true.
	 */
	private void setList(){
		if(adapter == null){
			adapter = new MapNearLocAdapter(this);
			adapter.setItems(first, ps);
			list.setAdapter(adapter);
		}else{
			adapter.setItems(first, ps);
			adapter.notifyDataSetChanged();
		}
		first = false;
	}
}
