/*
 * Lays out a list of blog types as pages of twelve-cell grids in a ViewPager, with a row of page
 * dots, and reports the id of the type the user taps. The constructor runs parseData, initVP,
 * initPoint and initData in that order, because each step reads the list the previous one built.
 * The pager holds a blank view before and after the grid pages, and landing on either one bounces
 * back to the neighbouring grid. The field current tracks which grid is shown, so that a tap's
 * position is looked up in the right adapter.
 */
package com.welvatro.juyi.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import com.welvatro.hm_FrameWork.emoji.ViewPagerAdapter;
import com.welvatro.juyi.R;
import com.welvatro.juyi.adapter.BlogTypeGridAdapter;
import com.welvatro.juyi.model.BlogType;

import java.util.ArrayList;
import java.util.List;

public class SelectTypeView implements OnItemClickListener {
	private Context mContext;
	private LinearLayout mIndexContainer;
	/**
	 * One dot per entry of pageViews, pads included, so dot i matches pager page i.
	 */
	private ArrayList<ImageView> pointViews;
	private OnTypeSelectListener mListener;

	private View mViewGroup;
	private ViewPager mViewPager;
	/**
	 * Holds a blank pad at index 0, grid pages at 1..n and a blank pad at n+1.
	 */
	private ArrayList<View> pageViews;
	/**
	 * mAdapters.get(k) backs pager page k+1, so it is indexed by current and not by the pager
	 * position.
	 */
	private ArrayList<BlogTypeGridAdapter> mAdapters;

	private List<BlogType> blogTypes;
	private int pageSize = 12;
	private List<List<BlogType>> pagedBlogTypes = new ArrayList<List<BlogType>>();

	/**
	 * Index into mAdapters of the grid on screen, which is the pager position minus one; 0 matches
	 * pager page 1.
	 */
	private int current = 0;

	public SelectTypeView(Context context, View toolView,
			List<BlogType> blogTypes) {
		this.mContext = context;
		this.mViewGroup = toolView;
		this.blogTypes = blogTypes;

		mViewPager = (ViewPager) mViewGroup.findViewById(R.id.tab_viewpager);
		mIndexContainer = (LinearLayout) mViewGroup
				.findViewById(R.id.tab_index_view);

		parseData();
		initVP();
		initPoint();
		initData();
	}

	private void parseData() {
		// Rounds size / 12 up, e.g. 13 types give 2 pages and 12 give 1; at least one grid page is
		// kept so the pager never holds only the two pads.
		int pageCount = Math.max(1, (blogTypes.size() + pageSize - 1) / pageSize);
		for (int i = 0; i < pageCount; i++) {
			pagedBlogTypes.add(getPerData(i));
		}
	}

	/**
	 * Copies the slice from page*12 up to page*12+12, clamped to the list end; for example, page 1
	 * of 13 types holds only index 12. The BlogType objects are shared with blogTypes, so
	 * setChecked through either list shows in both.
	 */
	private List<BlogType> getPerData(int page) {
		int sindex = page * pageSize;
		int eindex = sindex + pageSize;
		if (eindex > blogTypes.size()) {
			eindex = blogTypes.size();
		}
		List<BlogType> sublist = new ArrayList<BlogType>();
		sublist.addAll(blogTypes.subList(sindex, eindex));
		return sublist;
	}

	private void initVP() {
		pageViews = new ArrayList<View>();
		View v1 = new View(mContext);
		v1.setBackgroundColor(Color.TRANSPARENT);
		pageViews.add(v1);
		mAdapters = new ArrayList<BlogTypeGridAdapter>();
		for (int i = 0; i < pagedBlogTypes.size(); i++) {
			GridView gv = (GridView) LayoutInflater.from(mContext).inflate(
					R.layout.addblog_bt_grid, null);
			BlogTypeGridAdapter adapter = new BlogTypeGridAdapter(mContext,
					pagedBlogTypes.get(i));
			gv.setSelector(R.drawable.transparent_background);
			gv.setAdapter(adapter);
			mAdapters.add(adapter);
			// Every grid reports to this one listener, and onItemClick tells the pages apart
			// through current, not through the parent view.
			gv.setOnItemClickListener(this);
			pageViews.add(gv);
		}
		View v2 = new View(mContext);
		v2.setBackgroundColor(Color.TRANSPARENT);
		pageViews.add(v2);
	}

	/* 填充点 */
	private void initPoint() {
		pointViews = new ArrayList<ImageView>();
		for (int i = 0; i < pageViews.size(); i++) {
			ImageView imageView = new ImageView(mContext);
			imageView.setBackgroundResource(R.drawable.pagepoint_n);
			LayoutParams layoutParams = new LayoutParams(
					new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
			layoutParams.leftMargin = 10;
			layoutParams.rightMargin = 10;
			// LayoutParams sizes are in pixels, so each dot is 8x8 px with 10 px on each side.
			layoutParams.width = 8;
			layoutParams.height = 8;
			mIndexContainer.addView(imageView, layoutParams);
			// The pad pages get no visible dot, so n grid pages show n dots.
			if (i == 0 || i == pageViews.size() - 1) {
				imageView.setVisibility(View.GONE);
			}
			// Page 1 is the first grid and the page initData opens on.
			if (i == 1) {
				imageView.setBackgroundResource(R.drawable.pagepoint_y);
			}
			pointViews.add(imageView);
		}
	}

	private void initData() {
		mViewPager.setAdapter(new ViewPagerAdapter(pageViews));
		// Opens on the first grid rather than on the leading pad.
		mViewPager.setCurrentItem(1);
		current = 0;
		mViewPager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				// On a pad this is briefly -1 or n. The setCurrentItem below then selects a grid
				// page, which reaches onPageSelected again with an in-range position.
				current = arg0 - 1;
				draw_Point(arg0);
				// A pad was reached, so the pager jumps to the neighbouring grid and lights its
				// dot; the pads never stay on screen.
				if (arg0 == pointViews.size() - 1 || arg0 == 0) {
					if (arg0 == 0) {
						mViewPager.setCurrentItem(arg0 + 1);
						pointViews.get(1).setBackgroundResource(
								R.drawable.pagepoint_y);
					} else {
						// The trailing pad n+1 returns to grid page n.
						mViewPager.setCurrentItem(arg0 - 1);
						pointViews.get(arg0 - 1).setBackgroundResource(
								R.drawable.pagepoint_y);
					}
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	private void draw_Point(int index) {
		// Starts at 1 because dot 0 belongs to the leading pad; the trailing pad's dot is
		// repainted too but stays hidden.
		for (int i = 1; i < pointViews.size(); i++) {
			if (index == i) {
				pointViews.get(i).setBackgroundResource(R.drawable.pagepoint_y);
			} else {
				pointViews.get(i).setBackgroundResource(R.drawable.pagepoint_n);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position counts within the tapped page, so current must name that page. For example, the
		// third cell of the second grid is item 2 of mAdapters.get(1), which is blogTypes index
		// 14.
		BlogType bt = (BlogType) mAdapters.get(current).getItem(position);
		// Unchecks every type on all pages so only one stays selected. Every adapter is then
		// refreshed, so a check mark on another page clears as well.
		for (BlogType blogType : blogTypes) {
			blogType.setChecked(false);
		}
		bt.setChecked(true);
		for (BlogTypeGridAdapter adapter : mAdapters) {
			adapter.notifyDataSetChanged();
		}
		String type_id = bt.getId();
		// With no listener set, a tap only updates the check marks.
		if (mListener != null) {
			mListener.onTypeSelected(type_id);
		}
	}

	public void setmListener(OnTypeSelectListener mListener) {
		this.mListener = mListener;
	}

	public interface OnTypeSelectListener {
		void onTypeSelected(String type_id);
	}
}
