/*
 * Help list in which at most one entry shows its content. open holds the expanded position, or -1
 * for none.
 */
package com.welvatro.juyi.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.welvatro.juyi.model.Help;

import java.util.ArrayList;

/**
 * 帮助中心：点标题展开/收起内容
 */
public class HelpAdapter extends SimpleTextAdapter<Help> {
	private int open = -1;

	public HelpAdapter(Context mContext, ArrayList<Help> hs) {
		super(mContext, hs);
	}

	@Override
	protected void bind(final int position, View row, TextView text, TextView sub, View check) {
		Help h = items.get(position);
		text.setText(h.getName());
		sub.setText(h.getContent());
		sub.setVisibility(position == open ? View.VISIBLE : View.GONE);
		row.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the open row closes it. Tapping another row opens it and closes the
				// previous one. notifyDataSetChanged rebinds the rows so the change shows.
				open = open == position ? -1 : position;
				notifyDataSetChanged();
			}
		});
	}
}
