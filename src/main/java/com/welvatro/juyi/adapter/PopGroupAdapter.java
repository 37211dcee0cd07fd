/*
 * Lists community groups in a picker popup as text rows showing each group's name.
 */
package com.welvatro.juyi.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.welvatro.juyi.model.CommGroup;

import java.util.ArrayList;

/**
 * 分组选择弹窗的列表
 */
public class PopGroupAdapter extends SimpleTextAdapter<CommGroup> {

	public PopGroupAdapter(Context mContext, ArrayList<CommGroup> cgs) {
		super(mContext, cgs);
	}

	@Override
	protected void bind(int position, View row, TextView text, TextView sub, View check) {
		text.setText(items.get(position).getName());
	}
}
