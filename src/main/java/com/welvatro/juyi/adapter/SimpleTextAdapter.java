/*
 * Base adapter for rows of listitem_simpletext. getView inflates or reuses a row, finds the title,
 * subtitle and check views, hides the subtitle and check, then calls the subclass's bind. Because
 * every row starts with those hidden, a subclass only shows what it uses.
 */
package com.welvatro.juyi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaAdapter;
import com.welvatro.juyi.R;

import java.util.List;

/**
 * 文字行列表的共同部分（listitem_simpletext：标题、副标题、勾）
 */
public abstract class SimpleTextAdapter<T> extends HemaAdapter {
	protected List<T> items;

	public SimpleTextAdapter(Context mContext, List<T> items) {
		super(mContext);
		this.items = items;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_simpletext, null);
		TextView text = (TextView) convertView.findViewById(R.id.item_text);
		TextView sub = (TextView) convertView.findViewById(R.id.item_sub);
		View check = convertView.findViewById(R.id.item_check);
		// The reset is needed because rows are recycled; otherwise a subtitle or check shown for
		// one item would carry over to the next.
		sub.setVisibility(View.GONE);
		check.setVisibility(View.GONE);
		bind(position, convertView, text, sub, check);
		return convertView;
	}

	protected abstract void bind(int position, View row, TextView text, TextView sub, View check);
}
