/*
 * Lists the user's groups, one row per group with a rounded avatar, name and number, or a single
 * empty-view row when there are none. getView reuses rows through a tagged ViewHolder and setData
 * binds each group and a click handler that opens the group chat with the group's id, name and
 * image URL as extras.
 */
package com.welvatro.juyi.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaAdapter;
import com.welvatro.hm_FrameWork.view.RoundedImageView;
import com.welvatro.juyi.R;
import com.welvatro.juyi.chat.ChatGroupActivity;
import com.welvatro.juyi.model.Group;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import xtom.frame.image.load.XtomImageTask;
import xtom.frame.view.XtomListView;

public class MyGroupListAdapter extends HemaAdapter{
	/**
	 * Avatar loads are queued on list by row position.
	 */
	private ArrayList<Group> gs;
	private XtomListView list;

	public MyGroupListAdapter(Context mContext, ArrayList<Group> gs,
			XtomListView list) {
		super(mContext);
		this.gs = gs;
		this.list = list;
	}
	
	@Override
	public boolean isEmpty() {
		return gs == null || gs.size() == 0;
	}

	@Override
	public int getCount() {
		// Reports one row for an empty list so the empty view can be drawn in its place.
		return isEmpty()? 1 : gs.size();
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
		View view;
		if(isEmpty()){
			view = getEmptyView(parent);
		}else{
			ViewHolder holder;
			if(convertView == null){
				view = LayoutInflater.from(mContext).inflate(R.layout.listitem_mygroup, null);
				holder = new ViewHolder();
				findView(holder, view);
				view.setTag(R.id.TAG_VIEWHOLDER, holder);
			}else{
				view = convertView;
				holder = (ViewHolder) view.getTag(R.id.TAG_VIEWHOLDER);
			}
			setData(holder, position, view);
		}
		return view;
	}
	
	private void setData(ViewHolder h, int position, View v){
		Group g = gs.get(position);
		// A malformed image URL clears the avatar instead of leaving a recycled row's old picture.
		h.avatar.setCornerRadius(300.0f);
		try {
			XtomImageTask task = new XtomImageTask(h.avatar, 
					new URL(g.getImgurl()), mContext);
			list.addTask(position, 0, task);
		} catch (MalformedURLException e) {
			h.avatar.setImageDrawable(null);
		}
		h.name.setText(g.getName());
		// The number line is the label prefix followed by the group id.
		h.num.setText("群号: " + g.getId());
		if(position == gs.size() - 1){
			h.line.setVisibility(View.VISIBLE);
		}else{
			// INVISIBLE keeps the line's space in rows other than the last, so all rows keep the
			// same height.
			h.line.setVisibility(View.INVISIBLE);
		}
		// The group is re-tagged on every bind, so the click handler reads the group now shown
		// rather than the one first bound to a recycled row.
		v.setTag(g);
		v.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Group gg = (Group) v.getTag();
				Intent it = new Intent(mContext, ChatGroupActivity.class);
				it.putExtra("topic_id", gg.getId());
				it.putExtra("topic_name", gg.getName());
				it.putExtra("topic_avator", gg.getImgurl());
				mContext.startActivity(it);
			}
		});
	}
	
	private void findView(ViewHolder h, View v){
		h.avatar = (RoundedImageView) v.findViewById(R.id.group_avatar);
		h.name = (TextView) v.findViewById(R.id.group_name);
		h.num = (TextView) v.findViewById(R.id.group_num);
		h.line = v.findViewById(R.id.group_line);
	}
	
	private class ViewHolder{
		RoundedImageView avatar;
		TextView name, num;
		View line;
	}

}
