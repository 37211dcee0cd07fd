/*
 * Lists nearby map places with title and snippet, and shows a check mark on the row at index gou.
 */
package com.welvatro.juyi.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 地图附近的地点，勾选当前选中的一个
 */
public class MapNearLocAdapter extends SimpleTextAdapter<PoiItem> {
	/**
	 * Index of the checked row; setItems resets it to 0.
	 */
	private int gou;

	public MapNearLocAdapter(Context mContext) {
		super(mContext, new ArrayList<PoiItem>());
	}

	/** 新的地点列表；first为第一次填充。新列表默认勾第一个 */
	public void setItems(boolean first, List<PoiItem> ps) {
		// Null becomes an empty list. Unlike setGou, this method does not refresh the list; the
		// caller must call notifyDataSetChanged.
		items = ps == null ? new ArrayList<PoiItem>() : ps;
		gou = 0;
	}

	public void setGou(int position) {
		gou = position;
		notifyDataSetChanged();
	}

	@Override
	protected void bind(int position, View row, TextView text, TextView sub, View check) {
		PoiItem poi = items.get(position);
		text.setText(poi.getTitle());
		sub.setText(poi.getSnippet());
		sub.setVisibility(View.VISIBLE);
		// Only the row whose position equals gou shows the check.
		check.setVisibility(position == gou ? View.VISIBLE : View.GONE);
	}
}
