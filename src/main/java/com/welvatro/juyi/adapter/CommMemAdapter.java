/*
 * Backs an expandable list of member groups, each holding clients, with optional checkboxes on
 * group and member rows. Checking a group sets every member to the same state. Toggling a member
 * recomputes its group as checked only when all of its members are checked, and either change
 * redraws the list. When checkboxes are hidden, tapping a member row opens that member's profile
 * unless it is the logged-in user; tapping the avatar does so whether or not boxes show.
 */
package com.welvatro.juyi.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.view.RoundedImageView;
import com.welvatro.juyi.JuyiActivity;
import com.welvatro.juyi.JuyiApplication;
import com.welvatro.juyi.R;
import com.welvatro.juyi.activity.CommAllMemActivity;
import com.welvatro.juyi.activity.SelfInfoActivity;
import com.welvatro.juyi.model.Client;
import com.welvatro.juyi.model.ClientGroup;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import xtom.frame.image.load.XtomImageTask;
import xtom.frame.image.load.XtomImageWorker;

public class CommMemAdapter extends BaseExpandableListAdapter {

	private ArrayList<ClientGroup> gs;
	private CommAllMemActivity mContext;
	/**
	 * Whether checkboxes are shown. A change through setBoxShow appears on the next redraw, and
	 * while true it also stops row taps from opening profiles.
	 */
	private boolean boxShow;
	private XtomImageWorker imgWorker;

	public CommMemAdapter(JuyiActivity context, ArrayList<ClientGroup> gs,
			boolean boxShow) {
		// The context must be a CommAllMemActivity, since it is cast here.
		mContext = (CommAllMemActivity) context;
		this.gs = gs;
		this.boxShow = boxShow;
		imgWorker = new XtomImageWorker(context);
	}
	
	public void setBoxShow(boolean boxShow){
		this.boxShow = boxShow;
	}

	@Override
	public int getGroupCount() {
		return gs.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return gs.get(groupPosition).getCs().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.listitem_commem_parent, null);
			holder = new GroupHolder();
			findGroupView(holder, convertView);
			convertView.setTag(R.id.TAG_VIEWHOLDER, holder);
		} else {
			holder = (GroupHolder) convertView.getTag(R.id.TAG_VIEWHOLDER);
		}
		// Holders are cached on the view tag so recycled group rows skip findViewById; all data is
		// still rebound on every call.
		setGroupData(holder, groupPosition, isExpanded);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_commmem, null);
			holder = new ChildHolder();
			findChildView(holder, convertView);
			convertView.setTag(R.id.TAG_VIEWHOLDER, holder);
		} else {
			holder = (ChildHolder) convertView.getTag(R.id.TAG_VIEWHOLDER);
		}
		setChildData(holder, groupPosition, childPosition, isLastChild,
				convertView);
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	private class GroupHolder {
		ImageView box;
		TextView tv;
		ImageView arrow;
	}

	private void findGroupView(GroupHolder h, View v) {
		h.box = (ImageView) v.findViewById(R.id.commem_parent_box);
		h.tv = (TextView) v.findViewById(R.id.commem_parent_tv);
		h.arrow = (ImageView) v.findViewById(R.id.commem_parent_arrow);
	}

	private void setGroupData(GroupHolder h, int position,boolean isExpanded) {
		ClientGroup g = gs.get(position);
		if (g.isChecked())
			h.box.setImageResource(R.drawable.box_mem_y);
		else
			h.box.setImageResource(R.drawable.box_mem_n);
		if(boxShow)
			h.box.setVisibility(View.VISIBLE);
		else 
			h.box.setVisibility(View.GONE);
		h.tv.setText(g.getName());
		if(isExpanded)
			h.arrow.setImageResource(R.drawable.arrow_up);
		else
			h.arrow.setImageResource(R.drawable.arrow_down);
		// The group position is read back from the box tag when the box is clicked.
		h.box.setTag(R.id.TAG, position);
		h.box.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// For example, a group with 2 of its 3 members checked is unchecked, so a click
				// sets the group and all 3 members to checked.
				int p = (Integer) v.getTag(R.id.TAG);
				boolean check = gs.get(p).isChecked();
				gs.get(p).setChecked(!check);
				for (Client c : gs.get(p).getCs())
					c.setChecked(!check);
				notifyDataSetChanged();
			}
		});
	}

	private class ChildHolder {
		ImageView box;
		RoundedImageView avatar;
		TextView name;
		ImageView sex;
		View line;
	}

	private void findChildView(ChildHolder h, View v) {
		h.box = (ImageView) v.findViewById(R.id.mem_box);
		h.avatar = (RoundedImageView) v.findViewById(R.id.mem_avatar);
		h.name = (TextView) v.findViewById(R.id.mem_name);
		h.sex = (ImageView) v.findViewById(R.id.mem_sex);
		h.line = v.findViewById(R.id.mem_line);
	}

	private void setChildData(ChildHolder h, int groupPosition,
			int childPosition, boolean isLastChild,View v) {

		Client c = gs.get(groupPosition).getCs().get(childPosition);
		if (c.isChecked())
			h.box.setImageResource(R.drawable.box_mem_y);
		else
			h.box.setImageResource(R.drawable.box_mem_n);
		if(boxShow)
			h.box.setVisibility(View.VISIBLE);
		else
			h.box.setVisibility(View.GONE);
		// 头像
		h.avatar.setCornerRadius(200);
		try {
			imgWorker.loadImage(new XtomImageTask(h.avatar, new URL(
					c.getAvatar()), mContext));
		} catch (MalformedURLException e) {
			h.avatar.setImageDrawable(null);
		}
		h.avatar.setTag(R.id.TAG, c.getId());
		h.avatar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String id = (String) v.getTag(R.id.TAG);
				// Tapping your own avatar does nothing; any other member opens SelfInfoActivity
				// with that member's id.
				if (!JuyiApplication.getInstance().getUser().getId().equals(id)) {
					Intent intent = new Intent(mContext,
							SelfInfoActivity.class);
					intent.putExtra("id", id);
					mContext.startActivity(intent);
				}
			}
		});
		// 名字
		h.name.setText(c.getNickname());
		// 性别
		h.sex.setVisibility(View.VISIBLE);
		if ("男".equals(c.getSex()))
			h.sex.setImageResource(R.drawable.img_nan);
		else if ("女".equals(c.getSex()))
			h.sex.setImageResource(R.drawable.img_nv);
		else
			h.sex.setVisibility(View.GONE);
		// The separator line shows only under the last member of each group.
		if(isLastChild)
			h.line.setVisibility(View.VISIBLE);
		else
			h.line.setVisibility(View.GONE);
		// tag holds "groupPosition,childPosition"
		h.box.setTag(R.id.TAG, groupPosition+","+childPosition);
		h.box.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A tag of "1,4" gives group 1 and member 4; that member flips, and checkGroup
				// then brings its group into line.
				String[] tag = ((String) v.getTag(R.id.TAG)).split(",");
				int gp = Integer.valueOf(tag[0]);
				int cp = Integer.valueOf(tag[1]);
				Client cc = gs.get(gp).getCs().get(cp);
				boolean check = cc.isChecked();
				cc.setChecked(!check);
				checkGroup(gp);
			}
		});
		// The member id goes in the row's plain tag, which is separate from the keyed TAG slot
		// that the box and avatar use.
		v.setTag(c.getId());
		v.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String id = (String) v.getTag();
				// While checkboxes show, row taps are ignored, so only the box changes selection.
				if(boxShow || JuyiApplication.getInstance().getUser().getId().equals(id))
					return;
				Intent intent = new Intent(mContext,
						SelfInfoActivity.class);
				intent.putExtra("id", id);
				mContext.startActivity(intent);
			}
		});
	}

	/**
	 * Marks the group checked only if every member is checked. With members checked, unchecked and
	 * checked, the loop stops at the second member and the group becomes unchecked. A group with
	 * no members ends up checked because the loop never runs.
	 */
	private void checkGroup(int p) {
		ArrayList<Client> cs = gs.get(p).getCs();
		boolean allcheck = true;
		for(Client c : cs){
			if(!c.isChecked()){
				allcheck = false;
				break;
			}
		}
		gs.get(p).setChecked(allcheck);
		notifyDataSetChanged();
	}
}
