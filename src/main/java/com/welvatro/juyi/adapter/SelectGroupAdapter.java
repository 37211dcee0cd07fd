/*
 * Fills a list of groups to choose one to share to, and shows one empty-state row when the list is
 * null or empty. getView reuses the ViewHolder cached on each recycled row. setData queues the
 * group image on the XtomListView by position, then sets the name, the group id line and the
 * bottom line. Tapping a row stores its Group in the public group field and then calls shareGroup
 * on the hosting SelectGroupActivity.
 */
package com.welvatro.juyi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaAdapter;
import com.welvatro.hm_FrameWork.view.RoundedImageView;
import com.welvatro.juyi.R;
import com.welvatro.juyi.activity.SelectGroupActivity;
import com.welvatro.juyi.model.Group;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import xtom.frame.image.load.XtomImageTask;
import xtom.frame.view.XtomListView;

/** 群组列表
 *
 */
public class SelectGroupAdapter extends HemaAdapter {
	private ArrayList<Group> gs;
	private XtomListView list;
	/**
	 * Holds the last tapped Group; it is set right before shareGroup runs and is null before any
	 * tap.
	 */
	public Group group;
	public SelectGroupAdapter(Context mContext, ArrayList<Group> gs,
			XtomListView list) {
		super(mContext);
		this.gs = gs;
		this.list = list;
	}

	public void setGs(ArrayList<Group> gs) {
		this.gs = gs;
		notifyDataSetChanged();
	}

	@Override
	public boolean isEmpty() {
		return gs == null || gs.size() == 0;
	}

	@Override
	public int getCount() {
		// One row is reported for an empty list so getView can show the empty view in it; e.g. 4
		// groups give 4, null gives 1.
		return isEmpty() ? 1 : gs.size();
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
		// Checked first because the lone empty-state row has no Group for gs.get.
		if (isEmpty()) {
			return getEmptyView(parent);
		}
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.listitem_mygroup, null);
			holder = new ViewHolder();
			findView(holder, convertView);
			convertView.setTag(R.id.TAG_VIEWHOLDER, holder);
		} else {
			holder = (ViewHolder) convertView.getTag(R.id.TAG_VIEWHOLDER);
		}
		setData(holder, position, convertView);
		return convertView;
	}

	private void setData(ViewHolder h, final int position, View v) {
		Group g = gs.get(position);
		// 群组头像
		h.avatar.setCornerRadius(300);
		try {
			XtomImageTask task = new XtomImageTask(h.avatar, new URL(
					g.getImgurl()), mContext);
			list.addTask(position, 0, task);
		} catch (MalformedURLException e) {
			// A bad image URL clears the picture so a recycled row drops the previous group's
			// image.
			h.avatar.setImageDrawable(null);
		}
		// 名称
		h.name.setText(g.getName());
		// 群号
		h.num.setText("群号: " + g.getId());
		// 下划线
		if (position == gs.size() - 1) {
			h.line.setVisibility(View.VISIBLE);
		} else {
			h.line.setVisibility(View.INVISIBLE);
		}
		v.setTag(g);
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Requires the adapter to be built with a SelectGroupActivity context, or the cast
				// on the next line throws on tap.
				group = (Group) v.getTag();
				((SelectGroupActivity)mContext).shareGroup();
			}
		});
	}

	private void findView(ViewHolder h, View v) {
		h.avatar = (RoundedImageView) v.findViewById(R.id.group_avatar);
		h.name = (TextView) v.findViewById(R.id.group_name);
		h.num = (TextView) v.findViewById(R.id.group_num);
		h.line = v.findViewById(R.id.group_line);
	}

	private class ViewHolder {
		RoundedImageView avatar;
		TextView name;
		TextView num;
		View line;
	}
}
