/*
 * Shows Client search results as rows of item_commmem with avatar, nickname, sex icon and a
 * divider; tapping a row opens SelfInfoActivity with that client's id. A null or empty list shows
 * a single placeholder row, and avatars are queued on the XtomListView by row position.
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
import com.welvatro.juyi.activity.SelfInfoActivity;
import com.welvatro.juyi.model.Client;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import xtom.frame.image.load.XtomImageTask;
import xtom.frame.view.XtomListView;

public class FriendSearchAdapter extends HemaAdapter {
	private ArrayList<Client> cs;
	private XtomListView list;

	public FriendSearchAdapter(Context mContext, ArrayList<Client> cs,
			XtomListView list) {
		super(mContext);
		this.cs = cs;
		this.list = list;
	}

	@Override
	public boolean isEmpty() {
		// A null list also counts as empty, so getCount reports 1 and getView returns the
		// placeholder without ever calling cs.get.
		return cs == null || cs.size() == 0;
	}

	@Override
	public int getCount() {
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
		View result;
		if (isEmpty()) {
			result = getEmptyView(parent);
		} else {
			ViewHolder holder;
			// The holder sits under the TAG_VIEWHOLDER key, leaving the plain tag for the client
			// id set in setData.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_commmem, null);
				holder = new ViewHolder();
				findView(holder, convertView);
				convertView.setTag(R.id.TAG_VIEWHOLDER, holder);
			} else
				holder = (ViewHolder) convertView.getTag(R.id.TAG_VIEWHOLDER);
			setData(holder, position, convertView);
			result = convertView;
		}
		return result;
	}

	private void setData(ViewHolder h, int position, View v) {
		Client c = cs.get(position);
		h.avatar.setCornerRadius(200);
		try {
			XtomImageTask task = new XtomImageTask(h.avatar, new URL(
					c.getAvatar()), mContext);
			list.addTask(position, 0, task);
		} catch (MalformedURLException e) {
			// An invalid avatar URL clears the image so a recycled row does not keep the previous
			// person's picture.
			h.avatar.setImageDrawable(null);
		}
		h.name.setText(c.getNickname());
		// "男" shows the male icon and "女" the female one; any other value, including empty, hides
		// the icon with GONE.
		if ("男".equals(c.getSex())) {
			h.sex.setImageResource(R.drawable.img_nan);
			h.sex.setVisibility(View.VISIBLE);
		}else if ("女".equals(c.getSex())) {
			h.sex.setImageResource(R.drawable.img_nv);
			h.sex.setVisibility(View.VISIBLE);
		}else {
			h.sex.setVisibility(View.GONE);
		}
		// Only the last row shows the divider; with 5 results, position 4 gets VISIBLE and
		// positions 0 to 3 get INVISIBLE.
		if(position==cs.size()-1){
			h.line.setVisibility(View.VISIBLE);
		}else{
			h.line.setVisibility(View.INVISIBLE);
		}
		// The id is stored on the row itself so the click handler opens the client the recycled
		// row currently shows.
		v.setTag(c.getId());
		v.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String id = (String) v.getTag();
				Intent it = new Intent(mContext, SelfInfoActivity.class);
				it.putExtra("id", id);
				mContext.startActivity(it);
			}
		});
	}

	private void findView(ViewHolder h, View v) {
		h.avatar = (RoundedImageView) v.findViewById(R.id.mem_avatar);
		h.name = (TextView) v.findViewById(R.id.mem_name);
		h.sex = (ImageView) v.findViewById(R.id.mem_sex);
		h.line = v.findViewById(R.id.mem_line);
	}

	private class ViewHolder {
		private RoundedImageView avatar;
		private TextView name;
		private ImageView sex;
		private View line;
	}
}
