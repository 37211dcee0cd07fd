/*
 * Lists the user's unused coupons, showing one empty view when the list is null or empty. Rows are
 * recycled through a ViewHolder stored under R.id.TAG_VIEWHOLDER. setData queues the coupon's
 * avatar on the owning XtomListView, fills the text fields and makes the whole row open
 * CouponDetailActivity.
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
import com.welvatro.juyi.activity.CouponDetailActivity;
import com.welvatro.juyi.model.Coupon;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import xtom.frame.image.load.XtomImageTask;
import xtom.frame.view.XtomListView;

public class UnusedQuanAdapter extends HemaAdapter {
	private ArrayList<Coupon> cs;
	private XtomListView list;
	public UnusedQuanAdapter(Context mContext, ArrayList<Coupon> cs,XtomListView list) {
		super(mContext);
		this.cs = cs;
		this.list = list;
	}

	@Override
	public boolean isEmpty() {
		// A null list counts as empty, so getCount returns 1 and getView shows the empty view
		// without reading cs.
		return cs == null || cs.size() == 0;
	}
	
	@Override
	public int getCount() {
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

	private void setData(ViewHolder h, int position,View v) {
		Coupon c = cs.get(position);
		try {
			XtomImageTask task = new XtomImageTask(h.img, new URL(
					c.getAvatar()), mContext);
			// The image load is queued on the list under this row's position and index 0 instead
			// of being started here.
			list.addTask(position, 0, task);
		} catch (MalformedURLException e) {
			// Clearing the image stops a recycled row from showing the previous coupon's picture
			// when the URL is malformed.
			h.img.setImageDrawable(null);
		}
		h.name.setText(c.getName());
		h.loc.setText(c.getDistrict_name());
		// Values are shown as given, so a sendcount of 12 produces "12人已认领".
		h.enddate.setText("有效期至"+c.getEnddate());
		h.sendnum.setText(c.getSendcount()+"人已认领");
		v.setTag(c);
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Coupon quan = (Coupon) v.getTag();
				Intent it = new Intent(mContext, CouponDetailActivity.class);
				// The detail screen gets the coupon's coupon_id as quanid and the row's own id as
				// getid.
				it.putExtra("quanid", quan.getCoupon_id());
				it.putExtra("getid", quan.getId());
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

	private static class ViewHolder {
		ImageView img;
		TextView name;
		TextView loc;
		TextView enddate;
		TextView sendnum;
	}
}
