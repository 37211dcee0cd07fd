/*
 * Lists activity types as text rows showing only each item's name. The subtitle and check stay
 * hidden because the base class hides them before bind.
 */
package com.welvatro.juyi.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.welvatro.juyi.model.ActivityFirst;

import java.util.ArrayList;

/**
 * 活动类型列表
 */
public class ActivityTypeListAdapter extends SimpleTextAdapter<ActivityFirst> {

	public ActivityTypeListAdapter(Context mContext, ArrayList<ActivityFirst> afs) {
		super(mContext, afs);
	}

	@Override
	protected void bind(int position, View row, TextView text, TextView sub, View check) {
		text.setText(items.get(position).getName());
	}
}
