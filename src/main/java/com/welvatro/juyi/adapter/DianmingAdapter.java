/*
 * Lists the members of an activity for a roll-call screen owned by DianmingActivity. Each row
 * loads a round avatar, picks the friend name or the nickname, and shows a sex icon, an
 * extra-people count and a status label. Tapping the avatar opens that person's profile unless it
 * is the signed-in user. Tapping the row stores the member in the public member field, then asks
 * the activity to show its popup.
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
import com.welvatro.juyi.activity.DianmingActivity;
import com.welvatro.juyi.activity.SelfInfoActivity;
import com.welvatro.juyi.model.ActivityMember;
import com.welvatro.juyi.view.JuyiListView;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import xtom.frame.image.load.XtomImageTask;

public class DianmingAdapter extends HemaAdapter {
	private DianmingActivity mContext;
	private ArrayList<ActivityMember> ms;
	private JuyiListView list;
	/**
	 * Written on each row tap just before showPop() is called, so it holds the member the popup
	 * concerns.
	 */
	public ActivityMember member;

	/**
	 * The context must be a DianmingActivity, or the cast throws ClassCastException.
	 */
	public DianmingAdapter(Context mContext, ArrayList<ActivityMember> ms,
			JuyiListView list) {
		super(mContext);
		this.mContext = (DianmingActivity) mContext;
		this.ms = ms;
		this.list = list;
	}

	@Override
	public int getCount() {
		return ms.size();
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
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.listitem_dianming, null);
			holder = new ViewHolder();
			findView(holder, convertView);
			convertView.setTag(R.id.TAG_VIEWHOLDER, holder);
		} else {
			holder = (ViewHolder) convertView.getTag(R.id.TAG_VIEWHOLDER);
		}
		setData(holder, position, convertView);
		return convertView;
	}

	private class ViewHolder {
		RoundedImageView avatar;
		TextView name;
		ImageView sex;
		TextView othernum;
		TextView flag;
	}

	private void setData(ViewHolder h, int position, View v) {
		ActivityMember m = ms.get(position);

		// A large corner radius rounds the avatar.
		h.avatar.setCornerRadius(100f);
		// A malformed avatar URL clears the image so a recycled row does not show the previous
		// member's picture.
		try {
			XtomImageTask task = new XtomImageTask(h.avatar, new URL(
					m.getAvatar()), mContext);
			list.addTask(position, 0, task);
		} catch (MalformedURLException e) {
			h.avatar.setImageDrawable(null);
		}

		// The client id is stored under the R.id.TAG key and read back with the same key on click.
		h.avatar.setTag(R.id.TAG, m.getClient_id());
		h.avatar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String id = (String) v.getTag(R.id.TAG);
				if (JuyiApplication.getInstance().getUser().getId()
						.equals(id)) {// 点击自己不处理
					return;
				}

				Intent it = new Intent(mContext, SelfInfoActivity.class);
				it.putExtra("id", id);
				mContext.startActivity(it);
			}
		});

		// The friend name is used only when the flag is "1" and the name is not the placeholder
		// "无"; otherwise the nickname shows.
		if ("1".equals(m.getFriendflag())
				&& !"无".equals(m.getFriendname())) {// 已是好友
			h.name.setText(m.getFriendname());
		} else
			h.name.setText(m.getNickname());
		// Unknown or missing sex uses INVISIBLE rather than GONE, so the icon's space stays and
		// the row layout does not shift.
		if ("男".equals(m.getSex())) {
			h.sex.setVisibility(View.VISIBLE);
			h.sex.setImageResource(R.drawable.img_nan);
		} else if ("女".equals(m.getSex())) {
			h.sex.setVisibility(View.VISIBLE);
			h.sex.setImageResource(R.drawable.img_nv);
		} else
			h.sex.setVisibility(View.INVISIBLE);

		// A count of "3" shows as +3人; a count that isNull rejects, or "0", hides the view while
		// keeping its space.
		if (!isNull(m.getPeoplecount()) && !"0".equals(m.getPeoplecount())) {
			h.othernum.setVisibility(View.VISIBLE);
			h.othernum.setText("+" + m.getPeoplecount() + "人");
		} else
			h.othernum.setVisibility(View.INVISIBLE);

		// Status values 1, 2 and 3 each get their own label; any other value removes the flag with
		// GONE.
		if ("1".equals(m.getStatus())) {
			h.flag.setVisibility(View.VISIBLE);
			h.flag.setText("正常");
		} else if ("2".equals(m.getStatus())) {
			h.flag.setVisibility(View.VISIBLE);
			h.flag.setText("请假");
		} else if ("3".equals(m.getStatus())) {
			h.flag.setVisibility(View.VISIBLE);
			h.flag.setText("放鸽子");
		} else
			h.flag.setVisibility(View.GONE);

		// The member rides on the row's plain tag, alongside the holder kept under TAG_VIEWHOLDER.
		v.setTag(m);
		v.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				member = (ActivityMember) v.getTag();
				mContext.showPop();
			}
		});
	}

	private void findView(ViewHolder h, View v) {
		h.avatar = (RoundedImageView) v.findViewById(R.id.dianming_avatar);
		h.name = (TextView) v.findViewById(R.id.dianming_name);
		h.sex = (ImageView) v.findViewById(R.id.dianming_sex);
		h.othernum = (TextView) v.findViewById(R.id.dianming_othernum);
		h.flag = (TextView) v.findViewById(R.id.dianming_flag);
	}

}
