package com.welvatro.hm_FrameWork;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import xtom.frame.XtomAdapter;
import xtom.frame.XtomFragment;

/** Base adapter: holds the context and gives a full-row empty view showing the empty string. */
public abstract class HemaAdapter extends XtomAdapter {
	protected Context mContext;
	private String emptyString = "暂无数据";

	public HemaAdapter(Context mContext) {
		this.mContext = mContext;
	}

	public HemaAdapter(XtomFragment mFragment) {
		this.mContext = mFragment.getActivity();
	}

	public void setEmptyString(String emptyString) {
		this.emptyString = emptyString;
	}

	/** The empty row (isEmpty) is never recycled as a data row: the adapters' getView reuse any convertView. */
	@Override
	public int getItemViewType(int position) {
		return isEmpty() ? IGNORE_ITEM_VIEW_TYPE : 0;
	}

	/** A row filling the list's height, showing the empty string. */
	public View getEmptyView(ViewGroup parent) {
		TextView view = new TextView(mContext);
		view.setText(emptyString);
		view.setTextColor(Color.GRAY);
		view.setGravity(Gravity.CENTER);
		int height = parent == null || parent.getHeight() <= 0 ? AbsListView.LayoutParams.WRAP_CONTENT : parent.getHeight();
		view.setMinHeight(200);
		view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
		return view;
	}
}
