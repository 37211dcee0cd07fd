/*
 * Lists recent cities newest first by indexing the stored list from its end; the list itself is
 * not reversed.
 */
package com.welvatro.juyi.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.welvatro.juyi.model.District;

import java.util.ArrayList;

/**
 * 最近访问的城市（倒序显示，最近的在前）
 */
public class LastCityAdapter extends SimpleTextAdapter<District> {

	public LastCityAdapter(Context mContext, ArrayList<District> lastCties) {
		super(mContext, lastCties);
	}

	@Override
	protected void bind(int position, View row, TextView text, TextView sub, View check) {
		// Position 0 maps to the last element, e.g. with 3 cities position 0 shows index 2.
		// getItem uses the same mapping, so a click matches the row shown.
		text.setText(items.get(items.size() - 1 - position).getName());
	}

	@Override
	public District getItem(int position) {
		return items.get(items.size() - 1 - position);
	}
}
