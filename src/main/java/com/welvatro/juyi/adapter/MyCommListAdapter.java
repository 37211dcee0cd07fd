/*
 * Shows the user's communities as a list and lets the user mark one as default or open one.
 * getView reuses rows through a ViewHolder tag, and setData fills each row and attaches two click
 * handlers. Tapping the flag rewrites defaultflag across the shared list and passes the chosen id
 * to the hosting activity's setId. Tapping a row calls setDefault on the activity, broadcasts the
 * community id with a change-fragment action, and finishes the activity.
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
import com.welvatro.hm_FrameWork.view.RoundedImageView;
import com.welvatro.juyi.R;
import com.welvatro.juyi.activity.MyCommActivity;
import com.welvatro.juyi.model.Community;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import xtom.frame.image.load.XtomImageTask;
import xtom.frame.view.XtomListView;

public class MyCommListAdapter extends HemaAdapter {
	private MyCommActivity mContext;
	private ArrayList<Community> cs;
	private XtomListView list;
	private Community comm;

	public MyCommListAdapter(Context mContext, ArrayList<Community> cs,
			XtomListView list) {
		super(mContext);
		// The cast throws ClassCastException unless the context is a MyCommActivity, whose setId,
		// setDefault and finish the click handlers rely on.
		this.mContext = (MyCommActivity) mContext;
		this.cs = cs;
		this.list = list;
	}

	@Override
	public boolean isEmpty() {
		return cs == null || cs.size() == 0;
	}

	@Override
	public int getCount() {
		// An empty or null list still reports one row, so getView can show the empty view instead
		// of nothing.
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
		View view = null;
		if (isEmpty()) {
			view = getEmptyView(parent);
		} else {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.listitem_mycomm, null);
				holder = new ViewHolder();
				findView(holder, convertView);
				// The holder is stored under a resource-id key, which leaves the plain tag free
				// for the Community that setData attaches.
				convertView.setTag(R.id.TAG_VIEWHOLDER, holder);
			} else
				holder = (ViewHolder) convertView
						.getTag(R.id.TAG_VIEWHOLDER);
			setData(holder, position, convertView);
			view = convertView;
		}
		return view;
	}

	private void setData(ViewHolder h, int position, View v) {
		Community c = cs.get(position);
		h.avatar.setCornerRadius(200);
		try {
			XtomImageTask task = new XtomImageTask(h.avatar, new URL(
					c.getAvatar()), mContext);
			list.addTask(position, 0, task);
		} catch (MalformedURLException e) {
			// A malformed avatar URL falls back to the default image instead of leaving a recycled
			// row's old picture.
			h.avatar.setImageResource(R.drawable.default_bg2);
		}
		h.name.setText(c.getName());
		h.num.setText(c.getMembercount());
		h.address.setText(c.getDistrict_name());
		if ("1".equals(c.getDefaultflag())) {
			h.flag.setImageResource(R.drawable.img_default_y);
		} else {
			h.flag.setImageResource(R.drawable.img_default_n);
		}
		h.flag.setTag(R.id.TAG,c);
		h.flag.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				comm = (Community) v.getTag(R.id.TAG);
				// Only one community keeps defaultflag "1": every entry is reset first, and
				// notifyDataSetChanged then redraws each row's flag icon.
				mContext.setId(comm.getId());
				for (Community community : cs) {
					community.setDefaultflag("0");
				}
				comm.setDefaultflag("1");
				notifyDataSetChanged();
			}
		});
		// The divider line shows only on the last row. For example, with 3 items, position 2 gives
		// 3 == 3.
		if(cs.size() == position+1){
			h.line.setVisibility(View.VISIBLE);
		}else {
			h.line.setVisibility(View.INVISIBLE);
		}
		v.setTag(c);
		v.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Community cc = (Community) v.getTag();
				mContext.setDefault();
				Intent in = new Intent();
				in.setAction("com.welvatro.juyi.changefragment");
				in.putExtra("id", cc.getId());
				mContext.sendBroadcast(in);
				mContext.finish();
			}
		});
	}

	private void findView(ViewHolder h, View v) {
		h.avatar = (RoundedImageView) v.findViewById(R.id.comm_avatar);
		h.name = (TextView) v.findViewById(R.id.comm_name);
		h.num = (TextView) v.findViewById(R.id.comm_population);
		h.address = (TextView) v.findViewById(R.id.comm_address);
		h.flag = (ImageView) v.findViewById(R.id.comm_flag);
		h.line=v.findViewById(R.id.comm_line);
	}

	private class ViewHolder {
		RoundedImageView avatar;
		TextView name;
		TextView num;
		TextView address;
		ImageView flag;
		View line;
	}
}
