/*
 * Fills a list of coupons, or shows one empty-state row when the list is null or empty. getView
 * reuses the QuanHolder cached on each recycled row. setData queues the coupon image on the
 * XtomListView by position, then writes the name, district, end date, claim count and bottom line.
 * A row's tag holds the coupon id, and tapping the row opens QuanDetailActivity with that id under
 * the extra "quanid".
 */
package com.welvatro.juyi.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaAdapter;
import com.welvatro.juyi.R;
import com.welvatro.juyi.activity.QuanDetailActivity;
import com.welvatro.juyi.model.Coupon;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import xtom.frame.image.load.XtomImageTask;
import xtom.frame.view.XtomListView;

/**
 * 折扣券列表
 * 
 * 
 */
public class ShopQuanAdapter extends HemaAdapter {
	private ArrayList<Coupon> cs;
	private XtomListView list;
	public ShopQuanAdapter(Context mContext, ArrayList<Coupon> cs,
			XtomListView list) {
		super(mContext);
		this.cs = cs;
		this.list = list;
	}

	@Override
	public boolean isEmpty() {
		// Null and an empty list are treated alike.
		return cs == null || cs.size() == 0;
	}

	@Override
	public int getCount() {
		// An empty list reports one row so the empty view has a slot; e.g. 2 coupons give 2, null
		// gives 1.
		return isEmpty() ? 1 : cs.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Runs before cs.get because the empty-state row has no Coupon behind it.
		if (isEmpty()) {
			return getEmptyView(parent);
		}
		QuanHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.listitem_quan, null);
			holder = new QuanHolder();
			findView(holder, convertView);
			convertView.setTag(R.id.TAG_VIEWHOLDER, holder);
		} else {
			holder = (QuanHolder) convertView.getTag(R.id.TAG_VIEWHOLDER);
		}
		setData(holder, position, convertView);
		return convertView;
	}

	private void setData(QuanHolder h, int position, View v) {
		Coupon c = cs.get(position);
		try {
			XtomImageTask task = new XtomImageTask(h.img, new URL(
					c.getAvatar()), mContext);
			list.addTask(position, 0, task);
		} catch (MalformedURLException e) {
			// A bad image URL clears the picture so a recycled row does not keep another coupon's
			// image.
			h.img.setImageDrawable(null);
		}
		h.name.setText(c.getName());
		h.loc.setText(c.getDistrict_name());
		// The end date follows a fixed prefix and the claim count precedes a fixed suffix; through
		// string concatenation, a null value prints as "null".
		h.enddate.setText("有效期至" + c.getEnddate());
		h.sendnum.setText(c.getSendcount() + "人已认领");
		// The same test as position == size - 1; with 3 coupons, only position 2 shows the line.
		if (cs.size() == position + 1) {
			h.line.setVisibility(View.VISIBLE);
		} else {
			h.line.setVisibility(View.INVISIBLE);
		}
		v.setTag(c.getId());
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String quanid = (String) v.getTag();
				Intent it = new Intent(mContext, QuanDetailActivity.class);
				it.putExtra("quanid", quanid);
				mContext.startActivity(it);
			}
		});
	}

	private void findView(QuanHolder h, View v) {
		h.img = (ImageView) v.findViewById(R.id.quan_img);
		h.name = (TextView) v.findViewById(R.id.quan_name);
		h.loc = (TextView) v.findViewById(R.id.quan_district);
		h.enddate = (TextView) v.findViewById(R.id.quan_enddate);
		h.sendnum = (TextView) v.findViewById(R.id.quan_num);
		h.line = v.findViewById(R.id.quan_line);
	}

	private class QuanHolder {
		ImageView img;
		TextView name;
		TextView loc;
		TextView enddate;
		TextView sendnum;
		View line;
	}
}
