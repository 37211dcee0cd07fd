/*
 * Lists the users who liked something, using the activity-member row layout. Null or empty data
 * yields one row filled by the base adapter's empty view. Otherwise each row loads a round avatar
 * through the list's image queue, shows nickname and sex icon, and opens the tapped user's profile
 * unless it is the signed-in user. Only the final row shows its separator line.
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
import com.welvatro.juyi.activity.SelfInfoActivity;
import com.welvatro.juyi.model.Client;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import xtom.frame.image.load.XtomImageTask;
import xtom.frame.view.XtomListView;

public class DianzanAdapter extends HemaAdapter {
	private ArrayList<Client> cs;
	private XtomListView list;

	public DianzanAdapter(Context mContext, ArrayList<Client> cs,
			XtomListView list) {
		super(mContext);
		this.cs = cs;
		this.list = list;
	}

	@Override
	public boolean isEmpty() {
		return cs == null || cs.size() == 0;
	}

	@Override
	public int getCount() {
		// 1 for empty data keeps one slot for the empty view.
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
		// Checked first, because in the empty case cs.get(0) would fail.
		if (isEmpty())
			return getEmptyView(parent);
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
		setMem(holder, position);
		return convertView;
	}

	private class MemHolder {
		RoundedImageView avatar;
		TextView name;
		ImageView sex;
		View line;
	}

	private void setMem(MemHolder h, int position) {
		Client m = cs.get(position);
		h.avatar.setCornerRadius(100f);
		// A malformed avatar URL clears the image so the recycled row drops the old picture.
		try {
			XtomImageTask task = new XtomImageTask(h.avatar, new URL(
					m.getAvatar()), mContext);
			list.addTask(position, 0, task);
		} catch (MalformedURLException e) {
			h.avatar.setImageDrawable(null);
		}
		// The user id is kept under the R.id.TAG key; the click reads it with the same key and
		// ignores taps on the signed-in user's own avatar.
		h.avatar.setTag(R.id.TAG, m.getId());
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
		h.name.setText(m.getNickname());
		// Unknown sex values make the icon INVISIBLE, keeping its space.
		if ("男".equals(m.getSex())) {
			h.sex.setVisibility(View.VISIBLE);
			h.sex.setImageResource(R.drawable.img_nan);
		} else if ("女".equals(m.getSex())) {
			h.sex.setVisibility(View.VISIBLE);
			h.sex.setImageResource(R.drawable.img_nv);
		} else
			h.sex.setVisibility(View.INVISIBLE);
		// With 4 users only position 3 shows the line; every other row hides it but keeps its
		// space.
		if (cs.size() == position + 1)
			h.line.setVisibility(View.VISIBLE);
		else
			h.line.setVisibility(View.INVISIBLE);
	}

	private void findMem(MemHolder h, View v) {
		h.avatar = (RoundedImageView) v.findViewById(R.id.actmem_avatar);
		h.name = (TextView) v.findViewById(R.id.actmem_name);
		h.sex = (ImageView) v.findViewById(R.id.actmem_sex);
		h.line = v.findViewById(R.id.actmem_line);
	}

}
