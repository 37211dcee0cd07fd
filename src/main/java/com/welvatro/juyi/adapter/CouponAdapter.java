/*
 * Shows coupons in a list. Each row loads the coupon picture through the list's image task queue,
 * fills name, district, end date and claim count, and opens the coupon detail screen on tap with
 * the coupon id. When the list is null or empty the adapter reports one row, and getView returns
 * the base adapter's empty view for it.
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

public class CouponAdapter extends HemaAdapter {
	private ArrayList<Coupon> cs;
	private XtomListView list;

	public CouponAdapter(Context mContext, ArrayList<Coupon> cs,
			XtomListView list) {
		super(mContext);
		this.cs = cs;
		this.list = list;
	}

	@Override
	public boolean isEmpty() {
		return cs == null || cs.size() == 0;
	}

	@Override
	public int getCount() {
		// Reporting 1 for an empty list keeps a single slot for the empty view; with 3 coupons it
		// returns 3.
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
		// Must run before any cs.get, since in the empty case position 0 has no coupon behind it.
		if (isEmpty()) {
			return getEmptyView(parent);
		}
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.listitem_quan, null);
			holder = new ViewHolder();
			findView(holder, convertView);
			convertView.setTag(R.id.TAG_VIEWHOLDER, holder);
		} else {
			holder = (ViewHolder) convertView.getTag(R.id.TAG_VIEWHOLDER);
		}
		setData(holder, position, convertView);
		return convertView;
	}

	private static class ViewHolder {
		ImageView img;
		TextView name;
		TextView loc;
		TextView enddate;
		TextView sendnum;
	}

	private void setData(ViewHolder h, int position, View v) {
		Coupon c = cs.get(position);
		// The task is queued on the list under this row's position; a URL that fails to parse
		// clears the image so a recycled row does not keep the previous coupon's picture.
		try {
			XtomImageTask task = new XtomImageTask(h.img, new URL(
					c.getAvatar()), mContext);
			list.addTask(position, 0, task);
		} catch (MalformedURLException e) {
			h.img.setImageDrawable(null);
		}
		h.name.setText(c.getName());
		h.loc.setText(c.getDistrict_name());
		h.enddate.setText("有效期至" + c.getEnddate());
		h.sendnum.setText(c.getSendcount() + "人已认领");

		// The row's plain tag holds the coupon id, separate from the holder kept under the
		// TAG_VIEWHOLDER key, so both live on one view; the click casts it back to String and
		// sends it as quanid.
		v.setTag(c.getId());
		v.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String id = (String) v.getTag();
				Intent it = new Intent(mContext, QuanDetailActivity.class);
				it.putExtra("quanid", id);
				mContext.startActivity(it);
			}
		});
	}

	private void findView(ViewHolder h, View v) {
		h.img = (ImageView) v.findViewById(R.id.quan_img);
		h.name = (TextView) v.findViewById(R.id.quan_name);
		h.loc = (TextView) v.findViewById(R.id.quan_district);
		h.enddate = (TextView) v.findViewById(R.id.quan_enddate);
		h.sendnum = (TextView) v.findViewById(R.id.quan_num);
	}

}
