/*
 * Binds a list of MActivity entries to list rows. Each row shows a poster, a repeat marker, the
 * name, start time, district and organiser, plus an optional verify button. A null or empty list
 * reports one row and shows the inherited empty view. Poster loading is handed to the XtomListView
 * as a task keyed by row position instead of running immediately. Tapping a row opens
 * ActivityDetailActivity with "activityid", and tapping the verify button opens VerifyActActivity
 * with "id".
 */
package com.welvatro.juyi.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaAdapter;
import com.welvatro.juyi.R;
import com.welvatro.juyi.activity.ActivityDetailActivity;
import com.welvatro.juyi.activity.VerifyActActivity;
import com.welvatro.juyi.model.MActivity;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import xtom.frame.image.load.XtomImageTask;
import xtom.frame.view.XtomListView;

public class MyActivityAdapter extends HemaAdapter {
	private class ActivityViewHolder {
		ImageView img;// 图片.
		TextView zhouqi;// 周期标识
		TextView name;// 活动名.
		TextView reg;// 活动日期.
		TextView district;// 具体地点.
		TextView person;// 发起人.
		ImageView change; // 核销
		View line; // 下划线
	}

	private ArrayList<MActivity> activities;
	private XtomListView list;
	/**
	 * Only the value 0 lets the verify button appear, and every other value keeps it hidden.
	 */
	private int type; // 为 0 时才可能显示核销按钮

	public MyActivityAdapter(Context mContext,
			ArrayList<MActivity> activities, XtomListView list, int type) {
		super(mContext);
		this.activities = activities;
		this.list = list;
		this.type = type;
	}

	@Override
	public boolean isEmpty() {
		return activities == null || activities.size() == 0;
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
	public int getCount() {
		// An empty list reports one row so the placeholder can be shown. For example, an empty
		// list gives 1 and four activities give 4.
		return isEmpty() ? 1 : activities.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		if (isEmpty()) view = getEmptyView(parent);

		else {
			ActivityViewHolder holder;
			if (convertView == null) {
				view = LayoutInflater.from(mContext).inflate(
						R.layout.listitem_activity, null);
				holder = new ActivityViewHolder();
				findActivityView(holder, view);
				// The holder is stored under TAG_VIEWHOLDER because setActivity puts the MActivity
				// itself in the plain tag.
				view.setTag(R.id.TAG_VIEWHOLDER, holder);
			} else {
				view = convertView;
				holder = (ActivityViewHolder) view.getTag(R.id.TAG_VIEWHOLDER);
			}
			setActivity(holder, position, view);
		}
		return view;
	}

	private void findActivityView(ActivityViewHolder holder, View view) {
		holder.img = (ImageView) view.findViewById(R.id.activity_img);
		holder.zhouqi = (TextView) view.findViewById(R.id.activity_zhouqi);
		holder.name = (TextView) view.findViewById(R.id.activity_name);
		holder.reg = (TextView) view.findViewById(R.id.activity_reg);
		holder.district = (TextView) view.findViewById(R.id.activity_district);
		holder.person = (TextView) view.findViewById(R.id.activity_person);
		holder.change = (ImageView) view.findViewById(R.id.activity_change);
		holder.line = view.findViewById(R.id.activity_line);
	}

	@SuppressWarnings("deprecation")
	private void setActivity(ActivityViewHolder holder, int position, View view) {
		MActivity activity = activities.get(position);
		try {
			XtomImageTask task = new XtomImageTask(holder.img, new URL(
					activity.getPosterurl()), mContext);
			// The image task is queued on the list with this row's position rather than loaded
			// here.
			list.addTask(position, 0, task);
		} catch (MalformedURLException e) {
			holder.img.setImageDrawable(null);
		}

		// 重复活动显示周期标识
		if ("0".equals(activity.getRepeatflag())) {
			// INVISIBLE keeps the marker's space in the layout, so rows line up whether or not
			// they repeat. Any repeatflag other than "0", including null, shows it.
			holder.zhouqi.setVisibility(View.INVISIBLE);
		} else {
			holder.zhouqi.setVisibility(View.VISIBLE);
		}
		holder.name.setText(activity.getName());
		holder.reg.setText(activity.getMainbegintime());
		holder.district.setText(activity.getDistrict_name());
		holder.person.setText(activity.getNickname());

		// The button shows only when type is 0, endflag is "0", and the server's current time is
		// earlier than the main end time. For example, a current time one hour before the end
		// gives -3600000, so the button is visible. An unparseable time gives 0, which hides it.
		if (type == 0) {
			if ("0".equals(activity.getEndflag())) {
				long difftime = timeDifference(activity.getNow_datetime(),
						activity.getMainendtime());
				if (difftime < 0) {
					// 活动未结束,可以核销
					holder.change.setVisibility(View.VISIBLE);
				} else {
					holder.change.setVisibility(View.GONE);
				}
			} else {
				holder.change.setVisibility(View.GONE);
			}
		} else {
			holder.change.setVisibility(View.GONE);
		}
		// The tag and listener are set even when the button is hidden, but a GONE view receives no
		// taps.
		holder.change.setTag(R.id.TAG, activity.getId());
		holder.change.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String id = (String) v.getTag(R.id.TAG);
				Intent it = new Intent(mContext, VerifyActActivity.class);
				it.putExtra("id", id);
				mContext.startActivity(it);
			}
		});
		// The underline is visible only on the last row. For example, with three activities only
		// position 2 shows it.
		if (activities.size() == position + 1) {
			holder.line.setVisibility(View.VISIBLE);
		} else {
			holder.line.setVisibility(View.INVISIBLE);
		}
		// The whole MActivity is put in the plain tag, and the row listener reads its id back from
		// the tapped view.
		view.setTag(activity);
		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MActivity activities = (MActivity) v.getTag();
				Intent it = new Intent(mContext, ActivityDetailActivity.class);
				it.putExtra("activityid", activities.getId());
				mContext.startActivity(it);
			}
		});
	}

	/**
	 * Returns time1 minus time2 in milliseconds. Both strings are parsed as "yyyy-MM-dd HH:mm:ss",
	 * and a negative result means time1 is earlier. An unparseable time gives 0.
	 */
	private long timeDifference(String time1, String time2) {
		// A new formatter is created on each call, and it parses with the device's default locale.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
				Locale.getDefault());
		Date d1 = null;
		Date d2 = null;
		try {
			d1 = sdf.parse(time1);// 起始时间
			d2 = sdf.parse(time2);// 结束时间
		} catch (ParseException e) {
			e.printStackTrace();
			return 0;
		}
		return d1.getTime() - d2.getTime();
	}
}
