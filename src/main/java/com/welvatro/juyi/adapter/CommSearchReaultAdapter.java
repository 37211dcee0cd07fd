/*
 * Lists community search results, each with an avatar, a lock, name, member count and district,
 * plus either a join or a visit button. Join, visit and row taps all show a login prompt when no
 * user was present at construction. Joining a community whose verify type is "1" sends the join
 * request directly; other types open a verification screen that receives the community. Visiting,
 * or tapping the row, broadcasts a fragment-change action carrying the community id and then
 * starts the main activity.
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
import com.welvatro.juyi.JuyiApplication;
import com.welvatro.juyi.R;
import com.welvatro.juyi.activity.CommSearchResultActivity;
import com.welvatro.juyi.activity.JoinCommVerifyActivity;
import com.welvatro.juyi.activity.MainActivity;
import com.welvatro.juyi.model.Community;
import com.welvatro.juyi.model.User;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import xtom.frame.image.load.XtomImageTask;
import xtom.frame.view.XtomListView;

public class CommSearchReaultAdapter extends HemaAdapter {
	/**
	 * The community last clicked through join, visit or the row; each handler sets it before using
	 * it.
	 */
	public Community cc;
	private User user;
	private XtomListView list;
	private CommSearchResultActivity mActivity;
	private ArrayList<Community> cs;

	public CommSearchReaultAdapter(Context context, ArrayList<Community> cs,
			XtomListView list) {
		super(context);
		// The context must be a CommSearchResultActivity, since it is cast here.
		mActivity = (CommSearchResultActivity) context;
		this.cs = cs;
		this.list = list;
		// The user is read once here, and the click handlers test this stored reference.
		user = JuyiApplication.getInstance().getUser();
	}

	@Override
	public int getCount() {
		return cs.size();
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

		CommHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mActivity).inflate(
					R.layout.listitem_searchresult, null);
			holder = new CommHolder();
			findCommView(holder, convertView);
			convertView.setTag(R.id.TAG_VIEWHOLDER,holder);
		} else {
			
			holder = (CommHolder) convertView.getTag(R.id.TAG_VIEWHOLDER);
		}

		Community c = cs.get(position);
		commSetData(holder, c, position);

		return convertView;
	}

	private static class CommHolder {
		View vg;
		RoundedImageView avatar, lock;
		TextView name, num, district, entry, visit;
	}

	private void findCommView(CommHolder h, View v) {
		h.vg = v.findViewById(R.id.comm);
		h.avatar = (RoundedImageView) v.findViewById(R.id.comm_avatar);
		h.lock = (RoundedImageView) v.findViewById(R.id.comm_lock);
		h.name = (TextView) v.findViewById(R.id.comm_name);
		h.num = (TextView) v.findViewById(R.id.comm_population);
		h.district = (TextView) v.findViewById(R.id.comm_address);
		h.entry = (TextView) v.findViewById(R.id.comm_entry);
		h.visit = (TextView) v.findViewById(R.id.comm_visit);
	}

	private void commSetData(CommHolder h, Community c, int position) {
		h.avatar.setCornerRadius(100);
		try {
			XtomImageTask task = new XtomImageTask(h.avatar, new URL(
					c.getAvatar()), mContext);
			// Avatar loads are queued on the list by position rather than run at once; a malformed
			// URL shows the default image instead.
			list.addTask(position, 0, task);
		} catch (MalformedURLException e) {
			h.avatar
					.setImageResource(R.drawable.default_bg2);
		}
		h.lock.setCornerRadius(100);
		// Open communities, whose openflag is "1", hide the lock but keep its space, because
		// INVISIBLE still takes up layout room.
		if ("1".equals(c.getOpenflag()))
			h.lock.setVisibility(View.INVISIBLE);
		else
			h.lock.setVisibility(View.VISIBLE);
		h.name.setText(c.getName());
		h.num.setText(c.getMembercount());
		h.district.setText(c.getDistrict_name());
		// A joinflag of "0" shows the join button; any other value, including null, shows the
		// visit button instead.
		if ("0".equals(c.getJoinflag())) {
			h.entry.setVisibility(View.VISIBLE);
			h.visit.setVisibility(View.GONE);
		} else {
			h.entry.setVisibility(View.GONE);
			h.visit.setVisibility(View.VISIBLE);
		}
		h.entry.setTag(c);
		h.entry.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (user == null)
					mActivity.showTextDialog("请先去登录");
				else {
					cc = (Community) v.getTag();
					// Verify type "1" joins at once through commOperate with "1", "0", the
					// community id and an empty last argument. Other values open
					// JoinCommVerifyActivity with the whole Community as the "comm" extra.
					if ("1".equals(cc.getVerifytype())) {
						// 不需要验证
						mActivity.getNetWorker().commOperate(
								JuyiApplication.getInstance().getUser()
										.getToken(), "1", "0", cc.getId(), "");
					} else {
						Intent intent = new Intent(mContext,
								JoinCommVerifyActivity.class);
						intent.putExtra("comm", cc);
						mActivity.startActivity(intent);
					}
				}
			}
		});
		h.visit.setTag(c);
		h.visit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (null == user)
					mActivity.showTextDialog("请先去登录");
				else {
					cc = (Community) v.getTag();
					Intent intent1 = new Intent();
					// The broadcast carries the community id under "id" and is sent before
					// MainActivity is started.
					intent1.setAction("com.welvatro.juyi.changefragment");
					intent1.putExtra("id", cc.getId());
					mActivity.sendBroadcast(intent1);
					Intent intent = new Intent(mContext, MainActivity.class);
					mActivity.startActivity(intent);
				}
			}

		});
		h.vg.setTag(c);
		// A row tap does the same as the visit button, whatever the join state.
		h.vg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (null == user)
					mActivity.showTextDialog("请先去登录");
				else {
					cc = (Community) v.getTag();
					Intent intent1 = new Intent();
					intent1.setAction("com.welvatro.juyi.changefragment");
					intent1.putExtra("id", cc.getId());
					mActivity.sendBroadcast(intent1);
					Intent intent = new Intent(mContext, MainActivity.class);
					mActivity.startActivity(intent);
				}
			}
		});
	}
}
