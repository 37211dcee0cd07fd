/*
 * Fills a list of friends (Client records) to choose whom to share with, and shows one empty-state
 * row when the list is null or empty. getView reuses the MemHolder cached on each recycled row and
 * hands it to setData. setData queues the avatar download on the XtomListView by position, then
 * sets the name, sex icon and bottom line. Tapping an avatar opens SelfInfoActivity for that
 * client unless it is the logged-in user. Tapping the row stores the Client in the public client
 * field and then calls shareToFriend on the hosting SelectFriendActivity, so client names the last
 * tapped friend when that call runs.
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
import com.welvatro.juyi.JuyiApplication;
import com.welvatro.juyi.R;
import com.welvatro.juyi.activity.SelectFriendActivity;
import com.welvatro.juyi.activity.SelfInfoActivity;
import com.welvatro.juyi.model.Client;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import xtom.frame.image.load.XtomImageTask;
import xtom.frame.view.XtomListView;

/** 朋友列表
 *
 */
public class SelectFriendAdapter extends HemaAdapter {
	/**
	 * May be null; isEmpty treats null and an empty list alike.
	 */
	private ArrayList<Client> cs;
	private XtomListView list;
	/**
	 * Null until the first row tap; each tap overwrites it just before shareToFriend is called.
	 */
	public Client client;
	public SelectFriendAdapter(Context mContext, ArrayList<Client> cs,
			XtomListView list) {
		super(mContext);
		this.cs = cs;
		this.list = list;
	}
	
	
	/**
	 * Keeps the given list by reference and redraws; passing null switches the list to its single
	 * empty row.
	 */
	public void setCs(ArrayList<Client> cs) {
		this.cs = cs;
		notifyDataSetChanged();
	}

	@Override
	public boolean isEmpty() {
		return cs == null || cs.size() == 0;
	}

	@Override
	public int getCount() {
		// An empty list still reports one row so getView can return the empty view in it; e.g.
		// null gives 1, three clients give 3.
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
	// Must run before cs.get, since the one reported row of an empty list has no Client behind it.
	if (isEmpty()) {
			return getEmptyView(parent);
		}
		MemHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.listitem_actmem_mem, null);
			holder = new MemHolder();
			findMem(holder, convertView);
			convertView.setTag(R.id.TAG_VIEWHOLDER, holder);
		} else {
			holder = (MemHolder) convertView.getTag(R.id.TAG_VIEWHOLDER);
		}
		setData(holder, position, convertView);
		return convertView;
	};

	private void setData(MemHolder h, int position, View v) {
		final Client c = cs.get(position);
		// 头像
		h.avatar.setCornerRadius(100);
		try {
			XtomImageTask task = new XtomImageTask(h.avatar, new URL(
					c.getAvatar()), mContext);
			list.addTask(position, 0, task);
		} catch (MalformedURLException e) {
			// Clears the picture on a bad URL so a recycled row does not keep the previous
			// client's avatar.
			h.avatar.setImageDrawable(null);
		}
		 // The id rides on the avatar's tag, so the listener reads whichever client the recycled
		 // row was last bound to.
		 h.avatar.setTag(R.id.TAG, c.getId());
		 h.avatar.setOnClickListener(new View.OnClickListener() {
		 @Override
		 public void onClick(View v) {
		 String id = (String) v.getTag(R.id.TAG);
		 if(!JuyiApplication.getInstance().getUser().getId().equals(id)){
			 Intent it = new Intent(mContext, SelfInfoActivity.class);
		 it.putExtra("id", id);
			 mContext.startActivity(it);
		 }
		 }
		 });
		// 昵称
		if (isNull(c.getRemarkname())||"无".equals(c.getRemarkname())) {
			h.name.setText(c.getNickname());
		} else {
			h.name.setText(c.getRemarkname());
		}
		// 性别
		if ("男".equals(c.getSex())) {
			h.sex.setImageResource(R.drawable.img_nan);
			h.sex.setVisibility(View.VISIBLE);
		} else if ("女".equals(c.getSex())) {
			h.sex.setImageResource(R.drawable.img_nv);
			h.sex.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE hides the icon but keeps its space in the layout.
			h.sex.setVisibility(View.INVISIBLE);
		}
		// 下划线
		if (position == cs.size() - 1) {
			h.line.setVisibility(View.VISIBLE);
		} else {
			h.line.setVisibility(View.INVISIBLE);
		}
		v.setTag(c);
		v.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The context must be a SelectFriendActivity, or the cast on the next line throws
				// when the row is tapped.
				client = (Client) v.getTag();
				((SelectFriendActivity)mContext).shareToFriend();
			}
		});
	}

	private void findMem(MemHolder h, View v) {
		h.avatar = (RoundedImageView) v.findViewById(R.id.actmem_avatar);
		h.name = (TextView) v.findViewById(R.id.actmem_name);
		h.sex = (ImageView) v.findViewById(R.id.actmem_sex);
		h.line = v.findViewById(R.id.actmem_line);
	}

	private class MemHolder {
		RoundedImageView avatar;
		TextView name;
		ImageView sex;
		View line;
	}
}
