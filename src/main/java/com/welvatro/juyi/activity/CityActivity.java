/*
 * City picker. onCreate binds CityAdapter to cities and the static lastCities, then requests the
 * district list with "0". On success the list is sorted with DistrictComparator and shown, and
 * only then does locCity reverse-geocode the saved coordinates through AMap to find the located
 * city's name in that list. Choosing a city saves its name and id, moves it to the end of
 * lastCities and returns RESULT_OK. The list has two rows above the cities, so list positions and
 * letter jumps are offset by 2 from indexes in cities.
 */
package com.welvatro.juyi.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_FrameWork.result.HemaPageArrayResult;
import com.welvatro.juyi.JuyiActivity;
import com.welvatro.juyi.R;
import com.welvatro.juyi.adapter.CityAdapter;
import com.welvatro.juyi.model.District;
import com.welvatro.juyi.model.DistrictComparator;
import com.welvatro.juyi.view.LetterListView;

import java.util.ArrayList;
import java.util.Collections;

import xtom.frame.util.XtomSharedPreferencesUtil;

/**
 * 选择城市：定位城市、最近访问、按首字母排列的全部城市
 */
public class CityActivity extends JuyiActivity {
	/** 最近选过的城市（本次运行内） */
	private static ArrayList<District> lastCities = new ArrayList<District>();
	private ImageView titleLeft;
	private TextView titleText;
	private ListView list;
	private LetterListView letter;
	private ProgressBar bar;
	private CityAdapter adapter;
	/**
	 * Replaced by the server's sorted list on success; the click handler and locCity read this
	 * field, so they index the same list the adapter shows.
	 */
	private ArrayList<District> cities = new ArrayList<District>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_city);
		super.onCreate(savedInstanceState);
		adapter = new CityAdapter(this, true);
		adapter.setList(cities);
		adapter.setLastCties(lastCities);
		list.setAdapter(adapter);
		getNetWorker().districtList("0");
	}

	/** CityAdapter点击城市时调用；定位城市不在列表里时为null */
	public void itemclick(District city) {
		// A null city shows a toast and keeps the screen open without saving anything.
		if (city == null) {
			showJuyiToast("当前城市暂未开通");
			return;
		}
		saveCityName(city.getName());
		saveCityId(city.getId());
		// Walks backwards so removals do not shift unvisited entries, dropping every entry with
		// the same id before appending. For example, [A, B, C] with A chosen becomes [B, C, A].
		for (int i = lastCities.size() - 1; i >= 0; i--)
			if (lastCities.get(i).getId().equals(city.getId()))
				lastCities.remove(i);
		lastCities.add(city);
		setResult(RESULT_OK);
		finish();
	}

	/** 由保存的经纬度反查定位城市 */
	private void locCity() {
		String lat = XtomSharedPreferencesUtil.get(mContext, "lat");
		String lng = XtomSharedPreferencesUtil.get(mContext, "lng");
		// Without saved coordinates the located-city row shows 定位失败 and no geocoding request is
		// made.
		if (isNull(lat) || isNull(lng)) {
			adapter.setLocCity("定位失败");
			return;
		}
		GeocodeSearch search = new GeocodeSearch(mContext);
		search.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {

			@Override
			public void onRegeocodeSearched(RegeocodeResult result, int code) {
				// A missing result or address leaves found at 定位失败.
				String address = result == null || result.getRegeocodeAddress() == null ? null
						: result.getRegeocodeAddress().getFormatAddress();
				String found = "定位失败";
				// Later matches overwrite earlier ones, so the last city in sorted order whose
				// name appears in the address wins.
				if (address != null)
					for (District d : cities)
						if (address.contains(d.getName()))
							found = d.getName();
				adapter.setLocCity(found);
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onGeocodeSearched(GeocodeResult result, int code) {
			}
		});
		// Looks up an address within 200 of the saved point, giving the coordinates in the AMAP
		// system.
		search.getFromLocationAsyn(new RegeocodeQuery(new LatLonPoint(Double.parseDouble(lat),
				Double.parseDouble(lng)), 200, GeocodeSearch.AMAP));
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
	}

	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
		// Runs after every reply, so the progress bar is hidden on both success and failure.
		bar.setVisibility(View.GONE);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask, HemaBaseResult baseResult) {
		cities = ((HemaPageArrayResult<District>) baseResult).getObjects();
		Collections.sort(cities, new DistrictComparator());
		adapter.setList(cities);
		adapter.notifyDataSetChanged();
		// Called after the list is set because locCity only matches names against cities.
		locCity();
	}

	@Override
	protected void callBackForServerFailed(HemaNetTask netTask, HemaBaseResult baseResult) {
		showTextDialog(baseResult.getMsg());
	}

	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
		bar.setVisibility(View.GONE);
		showTextDialog("获取城市列表失败");
	}

	@Override
	protected void findView() {
		titleLeft = (ImageView) findViewById(R.id.title_left);
		titleText = (TextView) findViewById(R.id.title_text);
		list = (ListView) findViewById(R.id.listview);
		letter = (LetterListView) findViewById(R.id.city_letter);
		bar = (ProgressBar) findViewById(R.id.progressbar);
	}

	@Override
	protected void getExras() {
	}

	@Override
	protected void setListener() {
		titleText.setText("选择城市");
		titleLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions 0 and 1 are the rows above the list and are ignored here; position 5
				// picks cities.get(3).
				if (position >= 2)
					itemclick(cities.get(position - 2));
			}
		});
		letter.setOnTouchingLetterChangedListener(new LetterListView.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// The indexer's position is shifted by the same two leading rows as clicks; a
				// letter with no entry jumps to the top only for "#" and otherwise does nothing.
				Integer p = adapter.getAlphaIndexer().get(s);
				if (p != null)
					list.setSelection(p + 2);
				else if ("#".equals(s))
					list.setSelection(0);
			}
		});
	}
}
