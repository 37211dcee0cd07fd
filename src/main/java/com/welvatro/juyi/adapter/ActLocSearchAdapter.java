/*
 * Lists map place results from the AMap services library, showing each place's title and snippet,
 * or a single empty row when there are no results. Tapping a row puts the place's latitude and
 * longitude as "lat" and "lng" extras on the hosting ActLocSearchActivity's own intent, returns
 * that intent with RESULT_OK and finishes the activity.
 */
package com.welvatro.juyi.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.welvatro.hm_FrameWork.HemaAdapter;
import com.welvatro.juyi.R;
import com.welvatro.juyi.activity.ActLocSearchActivity;

import java.util.ArrayList;

public class ActLocSearchAdapter extends HemaAdapter {
	/**
	 * Shadows the base class's context with the typed activity; the constructor's cast requires an
	 * ActLocSearchActivity.
	 */
	private ActLocSearchActivity mContext;
	private ArrayList<PoiItem> ps; // 地址数据

	public ActLocSearchAdapter(Context mContext, ArrayList<PoiItem> ps) {
		super(mContext);
		this.mContext = (ActLocSearchActivity) mContext;
		this.ps = ps;
	}

	public boolean isEmpty() {
		return ps == null || ps.size() == 0;
	}

	@Override
	public int getCount() {
		// Reports one row for a null or empty list so the list shows the base class's empty view
		// instead of nothing.
		return isEmpty() ? 1 : ps.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = null;
		if (isEmpty()) {
			v = getEmptyView(parent);
		} else {
			PoiHolder holder;
			if (convertView == null) {
				v =
						LayoutInflater.from(mContext).inflate(
								R.layout.listitem_mapnear, null);
				holder = new PoiHolder();
				findView(holder, v);
				// The holder goes under the TAG_VIEWHOLDER key because setData puts the PoiItem in
				// the view's plain tag.
				v.setTag(R.id.TAG_VIEWHOLDER, holder);
			} else {
				v = convertView;
				holder = (PoiHolder) v.getTag(R.id.TAG_VIEWHOLDER);
			}
			setData(holder, position, v);
		}
		return v;
	}

	private void setData(PoiHolder h, int position, View v) {
		PoiItem poi = ps.get(position);
		h.name.setText(poi.getTitle());
		h.address.setVisibility(View.VISIBLE);
		h.address.setText(poi.getSnippet());
		// Only the last row shows its line: with 3 results, position 2 gives 3 == 3.
		if (ps.size() == position + 1) {
			h.line.setVisibility(View.VISIBLE);
		} else {
			h.line.setVisibility(View.INVISIBLE);
		}

		v.setTag(poi);
		v.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PoiItem p = (PoiItem) v.getTag();
				Intent it = mContext.getIntent();
				LatLonPoint llp =p.getLatLonPoint();
				it.putExtra("lat",llp.getLatitude());
				it.putExtra("lng", llp.getLongitude());
				mContext.setResult(Activity.RESULT_OK, it);
				mContext.finish();
			}
		});
	}

	private void findView(PoiHolder h, View v) {
		h.name = (TextView) v.findViewById(R.id.poi_name);
		h.address = (TextView) v.findViewById(R.id.poi_address);
		h.line = v.findViewById(R.id.poi_line);
	}

	private class PoiHolder {
		TextView name, address;
		View line;
	}

}
