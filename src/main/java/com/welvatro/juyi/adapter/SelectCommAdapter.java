/*
 * Lists communities to pick from when sharing. Tapping a row first stores its Community in the
 * public field comm and then calls shareToComm on the hosting SelectCommActivity, so comm holds
 * the tapped community during that call. setCs replaces the list; a null or empty list is shown as
 * a single empty-view row.
 */
package com.welvatro.juyi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaAdapter;
import com.welvatro.hm_FrameWork.view.RoundedImageView;
import com.welvatro.juyi.R;
import com.welvatro.juyi.activity.SelectCommActivity;
import com.welvatro.juyi.model.Community;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import xtom.frame.image.load.XtomImageTask;
import xtom.frame.view.XtomListView;

public class SelectCommAdapter extends HemaAdapter {

	private ArrayList<Community> communities;
	private XtomListView list;

	public SelectCommAdapter(Context mContext,
			ArrayList<Community> communities, XtomListView list) {
		super(mContext);
		this.communities = communities;
		this.list = list;
	}
	
	/**
	 * Replaces the list reference and redraws. Passing null is allowed because isEmpty checks for
	 * it.
	 */
	public void setCs(ArrayList<Community> communities){
		this.communities = communities;
		this.notifyDataSetChanged();
	}

	@Override
	public boolean isEmpty() {
		// The null check matters because the list can be null, either from the constructor or from
		// setCs.
		return communities == null || communities.size() == 0;
	}

	@Override
	public int getCount() {
		// Reports one row when there is nothing to show, so the empty view can fill it.
		return isEmpty() ? 1 : communities.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (isEmpty()) {
			return getEmptyView(parent);
		}

		ViewHolder h;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.listitem_mycomm, null);
			h = new ViewHolder();
			findView(h, convertView);
			convertView.setTag(R.id.TAG_VIEWHOLDER, h);
		} else {
			h = (ViewHolder) convertView.getTag(R.id.TAG_VIEWHOLDER);
		}

		setData(h, position, convertView);

		return convertView;
	}

	private void setData(ViewHolder h, final int position, View v) {
		final Community c = communities.get(position);
		h.avatar.setCornerRadius(200);
		try {
			XtomImageTask task = new XtomImageTask(h.avatar, new URL(
					c.getAvatar()), mContext);
			list.addTask(position, 0, task);
		} catch (MalformedURLException e) {
			// A bad URL shows the default image, so a recycled row does not keep an old avatar.
			h.avatar.setImageResource(R.drawable.default_bg2);
		}

		h.name.setText(c.getName());
		h.num.setText(c.getMembercount());
		h.address.setText(c.getDistrict_name());
		// The flag icon is always hidden in this list.
		h.flag.setVisibility(View.GONE);
		// Only the last row shows its divider; with 4 communities only position 3 does. The other
		// rows use INVISIBLE, so their layout keeps the same height.
		if (communities.size()==(position+1)) {
			h.line.setVisibility(View.VISIBLE);
		} else {
			h.line.setVisibility(View.INVISIBLE);
		}

		v.setTag(c);
		v.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// comm must be set before shareToComm runs. The cast requires mContext to be a
				// SelectCommActivity.
				comm = (Community) v.getTag();
				((SelectCommActivity) mContext).shareToComm();
			}
		});
	}

	private void findView(ViewHolder h, View v) {
		h.avatar = (RoundedImageView) v.findViewById(R.id.comm_avatar);
		h.name = (TextView) v.findViewById(R.id.comm_name);
		h.num = (TextView) v.findViewById(R.id.comm_population);
		h.address = (TextView) v.findViewById(R.id.comm_address);
		h.flag = (ImageView) v.findViewById(R.id.comm_flag);
		h.line = (View) v.findViewById(R.id.comm_line);
	}

	/**
	 * Community from the most recent tap, or null until a row is tapped.
	 */
	public Community comm;

	private class ViewHolder {
		RoundedImageView avatar;
		TextView name;
		TextView num;
		TextView address;
		ImageView flag;
		View line;
	}
}
