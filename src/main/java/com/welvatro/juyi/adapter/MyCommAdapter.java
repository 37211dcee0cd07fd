/*
 * Shows the user's communities in a grid, each cell holding a rounded avatar and a name. Cells are
 * inflated once and then rebound by setData, which loads the avatar and attaches a click handler.
 * A click broadcasts changefragment with the community id and closes CommListActivity if it is
 * still open.
 */
package com.welvatro.juyi.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaAdapter;
import com.welvatro.hm_FrameWork.view.RoundedImageView;
import com.welvatro.juyi.R;
import com.welvatro.juyi.activity.CommListActivity;
import com.welvatro.juyi.model.Community;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import xtom.frame.XtomActivityManager;
import xtom.frame.image.load.XtomImageTask;
import xtom.frame.image.load.XtomImageWorker;

public class MyCommAdapter extends HemaAdapter {
	private ArrayList<Community> cs;

	public MyCommAdapter(Context context, ArrayList<Community> cs) {
		super(context);
		this.cs = cs;
	}

	@Override
	public int getCount() {
		// There is no placeholder row, so an empty list shows nothing and cs must not be null.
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
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.griditem_mycomm, null);
			ViewHolder holder = new ViewHolder();
			findView(holder, convertView);
			convertView.setTag(R.id.TAG_VIEWHOLDER, holder);
		}
		setData((ViewHolder) convertView.getTag(R.id.TAG_VIEWHOLDER), position,
				convertView);
		return convertView;
	}

	private void setData(ViewHolder h, int position, View v) {
		Community c = cs.get(position);
		h.avatar.setCornerRadius(200);
		// A new image worker is made on each bind and loads the avatar directly, not through a
		// list task queue.
		XtomImageWorker imgWorker = new XtomImageWorker(mContext);
		try {
			XtomImageTask task = new XtomImageTask(h.avatar,
					new URL(c.getAvatar()), mContext);
			imgWorker.loadImage(task);
		} catch (MalformedURLException e) {
			// A malformed avatar URL falls back to default_bg2.
			h.avatar.setImageResource(R.drawable.default_bg2);
		}
		h.name.setText(c.getName());

		v.setTag(c);
		v.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The community comes from the view's tag, so a recycled cell sends the id of the
				// community it currently shows.
				Community cc= (Community) v.getTag();
				Intent i = new Intent();
				i.setAction("com.welvatro.juyi.changefragment");
				i.putExtra("id", cc.getId());
				mContext.sendBroadcast(i);
				// getActivityByClass returns null when no CommListActivity is open, in which case
				// only the broadcast is sent.
				Activity a=XtomActivityManager.getActivityByClass(CommListActivity.class);
				if(a!=null){
					a.finish();
				}
			}
		});
	}

	private void findView(ViewHolder h, View v) {
		h.avatar = (RoundedImageView) v.findViewById(R.id.mycomm_avatar);
		h.name = (TextView) v.findViewById(R.id.mycomm_name);
	}

	private static class ViewHolder {
		RoundedImageView avatar;
		TextView name;
	}

}
