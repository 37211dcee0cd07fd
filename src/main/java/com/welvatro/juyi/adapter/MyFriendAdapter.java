/*
 * Fills a list of friends, one row per client inflated from the friend item layout, and shows a
 * single empty-view row when there is no data. getView reuses recycled rows through a ViewHolder
 * kept in the view's tag, then setData binds the avatar, display name, sex icon and separators.
 * The searched flag switches between flat search results and a list where a group header opens
 * each run of clients sharing a group name. Header logic compares each row with the one before it,
 * so the list must already be ordered by group.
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

public class MyFriendAdapter extends HemaAdapter{
	private ArrayList<Client> cs;
	private XtomListView list;
	/**
	 * True for search results, which hide all group headers; false to insert a header where the
	 * group name changes.
	 */
	private boolean searched;
	
	public MyFriendAdapter(Context mContext, ArrayList<Client> cs,
			XtomListView list, boolean searched) {
		super(mContext);
		this.cs = cs;
		this.list = list;
		this.searched = searched;
	}
	
	/**
	 * Swaps both the data and the display mode at once, then redraws, so headers always match the
	 * list they were computed from.
	 */
	public void setCs(ArrayList<Client> cs, boolean searched) {
		this.cs = cs;
		this.searched = searched;
		notifyDataSetChanged();
	}

	@Override
	public boolean isEmpty() {
		return cs == null || cs.size() == 0;
	}
	
	@Override
	public int getCount() {
		// An empty or null list still reports one row, which getView fills with the empty view
		// instead of a client.
		return isEmpty()? 1 :cs.size();
	}

	@Override
	public Object getItem(int position) {
		// Rows carry no item object or id, so callers must not rely on these two methods.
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
			// A fresh row gets its holder stored under TAG_VIEWHOLDER; a recycled row reads it
			// back, skipping the findViewById calls.
			if(convertView == null){
				view = LayoutInflater.from(mContext).inflate(R.layout.listitem_friend, null);
				holder = new ViewHolder();
				findView(holder, view);
				view.setTag(R.id.TAG_VIEWHOLDER, holder);
			}else{
				view = convertView;
				holder = (ViewHolder) view.getTag(R.id.TAG_VIEWHOLDER);
			}
			setData(holder, position);
		}
		return view;
	}
	
	private void setData(ViewHolder h, int position){
		Client c = cs.get(position);
		// A client whose id fails isNull keeps only its header and divider parts; the info block
		// is hidden.
		if(isNull(c.getId())){
			h.info.setVisibility(View.GONE);
		}else{
			h.info.setVisibility(View.VISIBLE);
			h.avatar.setCornerRadius(200.0f);
			try {
				// An avatar string that is not a valid URL clears the image, so a recycled row
				// never shows the previous client's picture.
				XtomImageTask task = new XtomImageTask(h.avatar, new URL(c.getAvatar()), mContext);
				list.addTask(position, 0, task);
			} catch (MalformedURLException e) {
				h.avatar.setImageDrawable(null);
			}
			// The id is stored on the view and read at click time, and it is reset on every bind,
			// so a recycled row opens the right profile.
			h.avatar.setTag(R.id.TAG, c.getId());
			h.avatar.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String id = (String) v.getTag(R.id.TAG);
					Intent it = new Intent(mContext, SelfInfoActivity.class);
					it.putExtra("id", id);
					mContext.startActivity(it);
				}
			});
			// The remark name wins unless it is empty or the placeholder "无", in which case the
			// nickname is shown.
			if(isNull(c.getRemarkname()) || "无".equals(c.getRemarkname())){
				h.name.setText(c.getNickname());
			}else{
				h.name.setText(c.getRemarkname());
			}
			// Only the two exact sex values show an icon; any other value hides it.
			if("男".equals(c.getSex())){
				h.sex.setVisibility(View.VISIBLE);
				h.sex.setImageResource(R.drawable.img_nan);
			}else if("女".equals(c.getSex())){
				h.sex.setVisibility(View.VISIBLE);
				h.sex.setImageResource(R.drawable.img_nv);
			}else{
				h.sex.setVisibility(View.GONE);
			}
			// Only the last client row shows the bottom line.
			if(position == cs.size() - 1){
				h.line.setVisibility(View.VISIBLE);
			}else{
				h.line.setVisibility(View.GONE);
			}
		}
		if(searched){
			h.alpha.setVisibility(View.GONE);
			if(position == 0){
				h.divider.setVisibility(View.GONE);
			}else{
				h.divider.setVisibility(View.VISIBLE);
			}
			h.top.setVisibility(View.GONE);
		}else{
			// show the group header only where the group name changes
			String currentStr = c.getGroupname();
			String previewStr;
			// Row 0 compares against a single space, so the first row normally gets a header; e.g.
			// groups A, A, B give headers at rows 0 and 2 and a divider at row 1.
			if ((position - 1) >= 0) {
				previewStr = cs.get(position - 1).getGroupname();
			} else {
				previewStr = " ";
			}
			if (previewStr.equals(currentStr)) {
				h.alpha.setVisibility(View.GONE);
				h.divider.setVisibility(View.VISIBLE);
				h.top.setVisibility(View.GONE);
			} else {
				h.alpha.setVisibility(View.VISIBLE);
				h.group.setText(currentStr);
				h.divider.setVisibility(View.GONE);
				// The top spacer is skipped on the first header so the list does not open with a
				// gap.
				if(position == 0){
					h.top.setVisibility(View.GONE);
				}else{
					h.top.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	private void findView(ViewHolder h, View v){
		h.top = v.findViewById(R.id.friend_top);
		h.alpha = v.findViewById(R.id.alpha_view);
		h.group = (TextView) v.findViewById(R.id.alpha);
		h.divider = v.findViewById(R.id.divider);
		h.info = v.findViewById(R.id.friend_info);
		h.avatar = (RoundedImageView) v.findViewById(R.id.friend_avatar);
		h.name = (TextView) v.findViewById(R.id.friend_name);
		h.sex = (ImageView) v.findViewById(R.id.friend_sex);
		h.line = v.findViewById(R.id.friend_line);
	}
	
	private class ViewHolder{
		View top;
		View alpha;
		TextView group;
		View divider;
		View info;
		RoundedImageView avatar;
		TextView name;
		ImageView sex;
		View line;
	}
}
