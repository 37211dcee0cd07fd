/*
 * Wraps a full-screen PopupWindow that holds two list columns, each with its own loading spinner.
 * Callers fill the left list with setLeftItems, attach item-click listeners and show the popup
 * under an anchor view. Right-hand lists can be cached by id through addMaps and isExist, then
 * shown with setList2, while bar2visible and bar2gone toggle the right spinner. Tapping the
 * divider line or the bottom view closes the window.
 */
package com.welvatro.juyi.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.ProgressBar;

import com.welvatro.juyi.R;
import com.welvatro.juyi.adapter.PopAdapter;
import com.welvatro.juyi.model.PopItem;

import java.util.ArrayList;
import java.util.HashMap;

import xtom.frame.XtomObject;

public class TwoListPop extends XtomObject {
	private Context mContext;
	private PopupWindow mWindow;
	private ViewGroup mViewGroup;
	private ListView list1;
	private PopAdapter leftAdapter;
	private ListView list2;
	private PopAdapter rightAdapter;
	private ProgressBar bar1, bar2;
	private View line;
	private View bottomView;

	/**
	 * Caches right-hand lists by id; a later addMaps with the same id replaces the stored list.
	 */
	private HashMap<String, ArrayList<PopItem>> maps = new HashMap<String, ArrayList<PopItem>>();

	@SuppressWarnings("deprecation")
	public TwoListPop(Context context) {
		mContext = context;
		mViewGroup = (ViewGroup) LayoutInflater.from(mContext).inflate(
				R.layout.popup_shoplist, null);
		mWindow = new PopupWindow(mViewGroup);

		mWindow.setFocusable(true);
		// PopupWindow dismisses on outside touches and on the back key only when it has a
		// background, so an empty drawable is set.
		mWindow.setBackgroundDrawable(new BitmapDrawable());
		mWindow.setOutsideTouchable(true);
		mWindow.setWidth(LayoutParams.MATCH_PARENT);
		mWindow.setHeight(LayoutParams.MATCH_PARENT);

		bar1 = (ProgressBar) mViewGroup.findViewById(R.id.left_bar);
		list1 = (ListView) mViewGroup.findViewById(R.id.pop_shop_list_left);
		bar2 = (ProgressBar) mViewGroup.findViewById(R.id.right_bar);
		list2 = (ListView) mViewGroup.findViewById(R.id.pop_shop_list_right);
		line = mViewGroup.findViewById(R.id.pop_shop_line);
		bottomView = mViewGroup.findViewById(R.id.pop_shop_bottom);

		// bar1 stays visible until setLeftItems supplies data, while bar2 starts hidden and shows
		// only through bar2visible.
		bar2.setVisibility(View.GONE);
		
		// Tapping either the line or the bottom view closes the popup, the same as dimiss().
		line.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mWindow.dismiss();
			}
		});
		bottomView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mWindow.dismiss();
			}
		});
		
	}
	

	public void setLeftItems(ArrayList<PopItem> leftItems) {
		// The third argument true marks this as the left-column adapter; setList2 passes false.
		leftAdapter = new PopAdapter(mContext, leftItems, true);
		bar1.setVisibility(View.GONE);
		list1.setAdapter(leftAdapter);
	}
	
	public void showAsDropDown(View anchor)
	{
		mWindow.showAsDropDown(anchor);
	}
	
	public void setlist1viewclick(OnItemClickListener l)
	{
		list1.setOnItemClickListener(l);
	}
	public void setlist2viewclick(OnItemClickListener l)
	{
		list2.setOnItemClickListener(l);
	}
	public void setondismisslisener(OnDismissListener l)
	{
		mWindow.setOnDismissListener(l);
	}
	
	public void dimiss()
	{
		mWindow.dismiss();
	}
	/**
	 * Returns null when no list was stored for id, which lets callers detect a cache miss.
	 */
	public ArrayList<PopItem> isExist(String id) {
		ArrayList<PopItem> pi = maps.get(id);
		return pi;
	}
	public void addMaps(String id,ArrayList<PopItem> pi) {
		 maps.put(id, pi);
	}

	
	public void setList2(ArrayList<PopItem> items)
	{
		// The right adapter is built once; after that only its items are swapped, so list2 keeps
		// the same adapter.
		if (rightAdapter == null)
		{
			rightAdapter = new PopAdapter(mContext, items, false);
			list2.setAdapter(rightAdapter);
		}
		else
		{
			rightAdapter.setItems(items);
			rightAdapter.notifyDataSetChanged();
		}
	}
	
	public void resetList1()
	{
		// Needs setLeftItems to have run first, since leftAdapter is null until then. Redraws the
		// left rows after their items change in place.
		leftAdapter.notifyDataSetChanged();
	}
	
	public void bar2visible()
	{
		bar2.setVisibility(View.VISIBLE);
	}
	public void bar2gone()
	{
		bar2.setVisibility(View.GONE);
	}
	public void list1SetIndex(int index)
	{
		// Moves the list so the row at index becomes the selected row.
		list1.setSelection(index);
	}
	
	public void list2SetIndex(int index)
	{
		list2.setSelection(index);
	}
}
