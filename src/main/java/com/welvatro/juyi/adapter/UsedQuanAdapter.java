/*
 * Lists coupons the user has used, with the same empty-view and recycled-row pattern as the unused
 * coupon list, plus a reply state per row. A row whose replyflag is "0" shows a reply button.
 * Tapping it stores the coupon in the public quan field and starts AddQuanReplyActivity for a
 * result, so MyQuanActivity gets the outcome under request code 1.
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
import com.welvatro.juyi.activity.AddQuanReplyActivity;
import com.welvatro.juyi.activity.MyQuanActivity;
import com.welvatro.juyi.model.Coupon;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import xtom.frame.image.load.XtomImageTask;
import xtom.frame.view.XtomListView;

public class UsedQuanAdapter extends HemaAdapter{
	private ArrayList<Coupon> cs;
	private XtomListView list;
	/**
	 * Shadows the inherited context with a MyQuanActivity so startActivityForResult can be called.
	 * The constructor's cast throws ClassCastException for any other context.
	 */
	private MyQuanActivity mContext;
	public UsedQuanAdapter(Context mContext, ArrayList<Coupon> cs,XtomListView list) {
		super(mContext);
		this.mContext = (MyQuanActivity) mContext;
		this.cs = cs;
		this.list = list;
	}

	@Override
	public boolean isEmpty() {
		return cs == null || cs.size() == 0;
	}
	
	@Override
	public int getCount() {
		// A null or empty list yields a count of 1, and getView then returns the empty view.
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
					R.layout.listitem_usedquan, null);
			holder = new ViewHolder();
			findView(holder, convertView);
			convertView.setTag(R.id.TAG_VIEWHOLDER, holder);
		} else {
			holder = (ViewHolder) convertView.getTag(R.id.TAG_VIEWHOLDER);
		}
		setData(holder, position);
		return convertView;
	}

	private void setData(ViewHolder h, int position) {
		Coupon c = cs.get(position);
		try {
			XtomImageTask task = new XtomImageTask(h.img, new URL(
					c.getAvatar()), mContext);
			// The avatar load is queued on the list for this position instead of being started
			// here. A malformed URL clears the image so a recycled row shows no stale picture.
			list.addTask(position, 0, task);
		} catch (MalformedURLException e) {
			h.img.setImageDrawable(null);
		}
		h.name.setText(c.getName());
		h.loc.setText(c.getDistrict_name());
		h.enddate.setText("有效期至"+c.getEnddate());
		// Only replyflag "0" offers the reply button, and any other value, including null, shows
		// the replied label. Both views are set each time because rows are recycled.
		if("0".equals(c.getReplyflag())){
			h.toreply.setVisibility(View.VISIBLE);
			h.replyed.setVisibility(View.GONE);
		}else{
			h.toreply.setVisibility(View.GONE);
			h.replyed.setVisibility(View.VISIBLE);
		}
		h.toreply.setTag(c);
		h.toreply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				quan = (Coupon) v.getTag();
				Intent it = new Intent(mContext,AddQuanReplyActivity.class);
				// The whole coupon is sent as an extra, which Intent only accepts for a
				// Serializable or Parcelable type.
				it.putExtra("type", 1);
				it.putExtra("quan", quan);
				mContext.startActivityForResult(it, 1);
			}
		});
	}

	/**
	 * Set on each reply tap before the reply screen opens, so it holds the coupon chosen last.
	 */
	public Coupon quan;//选中优惠
	private void findView(ViewHolder h, View v) {
		h.img = (ImageView) v.findViewById(R.id.quan_img);
		h.name = (TextView) v.findViewById(R.id.quan_name);
		h.loc = (TextView) v.findViewById(R.id.quan_district);
		h.enddate = (TextView) v.findViewById(R.id.quan_enddate);
		h.toreply = (TextView) v.findViewById(R.id.quan_reply_no);
		h.replyed = (TextView) v.findViewById(R.id.quan_reply_yes);
	}

	
	private static class ViewHolder {
		ImageView img;
		TextView name;
		TextView loc;
		TextView enddate;
		TextView toreply;
		TextView replyed;
	}

}
