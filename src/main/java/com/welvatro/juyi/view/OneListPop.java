/*
 * Shows a list of PopItem entries in a full-size popup dropped below an anchor view; taps on the
 * line or the bottom area close it. The constructor builds the popup and wires the close taps.
 * Callers fill it with setItems, attach item-click and dismiss listeners through the setters, and
 * call adapterChange after changing the list they passed in.
 */
package com.welvatro.juyi.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.welvatro.juyi.R;
import com.welvatro.juyi.adapter.PopAdapter;
import com.welvatro.juyi.model.PopItem;

import java.util.ArrayList;

import xtom.frame.XtomObject;

public class OneListPop extends XtomObject {
	private PopupWindow mWindow;
	private Context mContext;
	private ViewGroup mViewGroup;
	private ListView list;
	private PopAdapter mAdapter;
	private View line, bottomView;

	public OneListPop(Context context) {
		mContext = context;
		mViewGroup = (ViewGroup) LayoutInflater.from(mContext).inflate(
				R.layout.popup_shoponelist, null);
		mWindow = new PopupWindow(mViewGroup);
		mWindow.setFocusable(true);
		mWindow.setBackgroundDrawable(new BitmapDrawable());
		// Focusable, outside-touchable and given a background, the popup can be dismissed by back
		// or by touches outside it.
		mWindow.setOutsideTouchable(true);
		mWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		mWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

		list = (ListView) mViewGroup.findViewById(R.id.pop_one_list);
		line = mViewGroup.findViewById(R.id.pop_shop_line);
		bottomView = mViewGroup.findViewById(R.id.pop_shop_bottom);

		// 点线条关闭popup
		line.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mWindow.dismiss();
			}
		});
		bottomView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mWindow.dismiss();
			}
		});
	}

	/**
	 * Each call creates a fresh PopAdapter around the given list. adapterChange later notifies
	 * this adapter, so edits to that same list object appear only after calling it.
	 */
	public void setItems(ArrayList<PopItem> items) {
		mAdapter = new PopAdapter(mContext, items, true);
		list.setAdapter(mAdapter);
	}

	public void showAsDropDown(View anchor) {
		mWindow.showAsDropDown(anchor);
	}
	
	public void setlistviewclick(AdapterView.OnItemClickListener l){
		list.setOnItemClickListener(l);
	}
	
	public void setondismisslisener(PopupWindow.OnDismissListener l){
		mWindow.setOnDismissListener(l);
	}
	
	public void dimiss(){
		mWindow.dismiss();
	}
	
	/**
	 * 通知popup的adapter数据变化
	 */
	public void adapterChange(){
		// setItems must have run first, otherwise mAdapter is null here.
		mAdapter.notifyDataSetChanged();
	}
}
