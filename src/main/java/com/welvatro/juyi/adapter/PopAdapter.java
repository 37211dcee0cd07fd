/*
 * Rows of one column of a filter popup. Checked items get green text. In the left column a checked
 * row is marked with a light gray background; in the right column it is marked with a visible
 * check.
 */
package com.welvatro.juyi.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.welvatro.juyi.R;
import com.welvatro.juyi.model.PopItem;

import java.util.ArrayList;

/**
 * 筛选弹窗的列表（左列/右列），选中项高亮；getItem返回PopItem
 */
public class PopAdapter extends SimpleTextAdapter<PopItem> {
	private boolean isLeft;

	public PopAdapter(Context mContext, ArrayList<PopItem> items, boolean isLeft) {
		super(mContext, items);
		this.isLeft = isLeft;
	}

	public void setItems(ArrayList<PopItem> items) {
		// Replaces the list without refreshing; the caller must call notifyDataSetChanged.
		this.items = items;
	}

	@Override
	protected void bind(int position, View row, TextView text, TextView sub, View check) {
		PopItem item = items.get(position);
		text.setText(item.name);
		text.setTextColor(mContext.getResources().getColor(
				item.checked ? R.color.green_text : R.color.black_text));
		// The background is set on every row, so a recycled row never keeps an old highlight.
		row.setBackgroundColor(isLeft && item.checked ? 0xFFF2F2F2 : 0xFFFFFFFF);
		check.setVisibility(!isLeft && item.checked ? View.VISIBLE : View.GONE);
	}
}
