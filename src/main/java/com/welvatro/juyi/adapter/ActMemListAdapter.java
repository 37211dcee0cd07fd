/*
 * Builds an activity's member list from two lists, on-duty members (tops) and ordinary members
 * (others), each preceded by a header row, which gives four row types. Rows bind from the shared
 * MActivity and from the user read at construction, and what a row offers depends on whether that
 * user is the activity's creator or has the duty flag. Avatar taps open a member's profile, header
 * taps open the join-request screen or the hosting ActMemListActivity's dialog, and a long press
 * on a duty row lets the creator remove that member through the activity's network worker.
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
import com.welvatro.hm_FrameWork.dialog.HemaButtonDialog;
import com.welvatro.hm_FrameWork.view.RoundedImageView;
import com.welvatro.juyi.JuyiApplication;
import com.welvatro.juyi.R;
import com.welvatro.juyi.activity.ActMemListActivity;
import com.welvatro.juyi.activity.NewJoinActivity;
import com.welvatro.juyi.activity.SelfInfoActivity;
import com.welvatro.juyi.model.ActivityMember;
import com.welvatro.juyi.model.MActivity;
import com.welvatro.juyi.model.User;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import xtom.frame.image.load.XtomImageTask;
import xtom.frame.view.XtomListView;

public class ActMemListAdapter extends HemaAdapter {
	/**
	 * Row type ids; they must stay within 0 to getViewTypeCount() - 1, and that method returns 4.
	 */
	private static final int ITEM_TOP_SIGN = 0;
	private static final int ITEM_TOP = 1;
	private static final int ITEM_MEM_SIGN = 2;
	private static final int ITEM_MEMBER = 3;
	private ActMemListActivity mContext;
	private ArrayList<ActivityMember> tops, others;

	private MActivity activity;
	private User user;
	/**
	 * Member picked by the last long press on a duty row; the dialog's delete button reads it, so
	 * it must be set before showBD runs.
	 */
	private ActivityMember am;
	/**
	 * Created on first use and reused for every later long press.
	 */
	private HemaButtonDialog bd;
	private XtomListView list;

	public ActMemListAdapter(Context mContext,
			ArrayList<ActivityMember> tops,
			ArrayList<ActivityMember> others, XtomListView list,MActivity activity) {
		super(mContext);
		this.mContext = (ActMemListActivity) mContext;
		this.tops = tops;
		this.others = others;
		this.list = list;
		this.activity = activity;
		user = JuyiApplication.getInstance().getUser();
	}

	/**
	 * Headers and long-press checks read this field when rows are bound or clicked, so a new
	 * activity shows on the next redraw.
	 */
	public void setActivity(MActivity activity) {
		this.activity = activity;
	}

	@Override
	public int getCount() {
		// Two extra rows for the two headers, which are shown even when both lists are empty.
		return tops.size() + others.size() + 2;
	}

	@Override
	public int getViewTypeCount() {
		return 4;
	}

	@Override
	public int getItemViewType(int position) {
		// With 2 tops and 3 others: position 0 is the duty header, 1 and 2 are tops, 3 is the
		// member header and 4 to 6 are members.
		return position == 0 ? ITEM_TOP_SIGN : position < tops.size() + 1 ? ITEM_TOP
				: position == tops.size() + 1 ? ITEM_MEM_SIGN : ITEM_MEMBER;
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
	public View getView(int position, View v, ViewGroup parent) {
		int type = getItemViewType(position);
		// Views are inflated only when none is recycled; a recycled view already carries the
		// holder for this type because the list recycles by getItemViewType.
		if (v == null) {
			switch (type) {
			case ITEM_TOP_SIGN:
				v =
						LayoutInflater.from(mContext).inflate(
								R.layout.listitem_actmem_sign, null);
				SignHolder topsignHolder = new SignHolder();
				findSign(topsignHolder, v);
				v.setTag(R.id.TAG_VIEWHOLDER, topsignHolder);
				break;
			case ITEM_TOP:
				v =
						LayoutInflater.from(mContext).inflate(
								R.layout.listitem_actmem_mem, null);
				MemHolder topmemHolder = new MemHolder();
				findMem(topmemHolder, v);
				v.setTag(R.id.TAG_VIEWHOLDER, topmemHolder);
				break;
			case ITEM_MEM_SIGN:
				v =
						LayoutInflater.from(mContext).inflate(
								R.layout.listitem_actmem_sign, null);
				SignHolder memsignHolder = new SignHolder();
				findSign(memsignHolder, v);
				v.setTag(R.id.TAG_VIEWHOLDER, memsignHolder);
				break;
			case ITEM_MEMBER:
				v =
						LayoutInflater.from(mContext).inflate(
								R.layout.listitem_actmem_mem, null);
				MemHolder memHolder = new MemHolder();
				findMem(memHolder, v);
				v.setTag(R.id.TAG_VIEWHOLDER, memHolder);
				break;
			default:
				break;
			}
		}
		switch (type) {
		case ITEM_TOP_SIGN:
			SignHolder tsh = (SignHolder) v.getTag(R.id.TAG_VIEWHOLDER);
			setTopSign(v, tsh);
			break;
		case ITEM_TOP:
			MemHolder tmh = (MemHolder) v.getTag(R.id.TAG_VIEWHOLDER);
			setTopMem(tmh, position, v);
			break;
		case ITEM_MEM_SIGN:
			SignHolder msh = (SignHolder) v.getTag(R.id.TAG_VIEWHOLDER);
			setMemSign(v, msh);
			break;
		case ITEM_MEMBER:
			MemHolder mh = (MemHolder) v.getTag(R.id.TAG_VIEWHOLDER);
			setMem(mh, position);
			break;
		default:
			break;
		}
		return v;
	}

	private void setMem(MemHolder h, int position) {
		// Skips both headers and all tops: with 2 tops, position 4 maps to others index 0.
		ActivityMember m = others.get(position - tops.size() - 2);
		h.avatar.setCornerRadius(100);
		try {
			XtomImageTask task =
					new XtomImageTask(h.avatar, new URL(m.getAvatar()),
							mContext);
			// The avatar load is queued on the list with the row position rather than started
			// here.
			list.addTask(position, 0, task);
		} catch (MalformedURLException e) {
			// A bad URL clears the image so a recycled row does not keep the previous member's
			// avatar.
			h.avatar.setImageDrawable(null);
		}
		// The client id on the avatar tag tells the click code whose profile to open; the user's
		// own avatar opens nothing.
		h.avatar.setTag(R.id.TAG, m.getClient_id());
		h.avatar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String id = (String) v.getTag(R.id.TAG);
				if (!user.getId().equals(id)) {
					Intent it = new Intent(mContext, SelfInfoActivity.class);
					it.putExtra("id", id);
					mContext.startActivity(it);
				}
			}
		});
		// A friend's alias replaces the nickname only when the friend flag is "1" and the alias is
		// not "无".
		if ("1".equals(m.getFriendflag()) && !"无".equals(m.getFriendname())) {
			h.name.setText(m.getFriendname());
		} else {
			h.name.setText(m.getNickname());
		}
		if ("男".equals(m.getSex())) {
			h.sex.setVisibility(View.VISIBLE);
			h.sex.setImageResource(R.drawable.img_nan);
		} else if ("女".equals(m.getSex())) {
			h.sex.setVisibility(View.VISIBLE);
			h.sex.setImageResource(R.drawable.img_nv);
		} else {
			h.sex.setVisibility(View.INVISIBLE);
		}
		// Extra people show as "+N人", and the count is hidden when isNull reports it empty or it
		// is "0".
		if (isNull(m.getPeoplecount()) || "0".equals(m.getPeoplecount())) {
			h.othernum.setVisibility(View.INVISIBLE);
		} else {
			h.othernum.setVisibility(View.VISIBLE);
			h.othernum.setText("+" + m.getPeoplecount() + "人");
		}
		// position - tops.size() - 1 is the 1-based member number, so only the last member row
		// shows its line.
		if (others.size() == position - tops.size() - 1) {
			h.line.setVisibility(View.VISIBLE);
		} else {
			h.line.setVisibility(View.INVISIBLE);
		}
	}

	private void setTopMem(MemHolder h, int position, View v) {
		// Duty rows start after the header, so position 1 is tops index 0.
		ActivityMember m = tops.get(position - 1);
		h.avatar.setCornerRadius(100);
		try {
			XtomImageTask task =
					new XtomImageTask(h.avatar, new URL(m.getAvatar()),
							mContext);
			list.addTask(position, 0, task);
		} catch (MalformedURLException e) {
			h.avatar.setImageDrawable(null);
		}
		h.avatar.setTag(R.id.TAG, m.getClient_id());
		h.avatar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String id = (String) v.getTag(R.id.TAG);
				if (!user.getId().equals(id)) {
					Intent it = new Intent(mContext, SelfInfoActivity.class);
					it.putExtra("id", id);
					mContext.startActivity(it);
				}
			}
		});
		if ("1".equals(m.getFriendflag()) && !"无".equals(m.getFriendname())) {
			h.name.setText(m.getFriendname());
		} else {
			h.name.setText(m.getNickname());
		}
		if ("男".equals(m.getSex())) {
			h.sex.setVisibility(View.VISIBLE);
			h.sex.setImageResource(R.drawable.img_nan);
		} else if ("女".equals(m.getSex())) {
			h.sex.setVisibility(View.VISIBLE);
			h.sex.setImageResource(R.drawable.img_nv);
		} else {
			h.sex.setVisibility(View.INVISIBLE);
		}
		if (isNull(m.getPeoplecount()) || "0".equals(m.getPeoplecount())) {
			h.othernum.setVisibility(View.INVISIBLE);
		} else {
			h.othernum.setVisibility(View.VISIBLE);
			h.othernum.setText("+" + m.getPeoplecount() + "人");
		}
		// For duty rows the position equals the 1-based index, so the line shows only on the last
		// duty row.
		if (tops.size() == position) {
			h.line.setVisibility(View.VISIBLE);
		} else {
			h.line.setVisibility(View.INVISIBLE);
		}
		// The member is kept in the row's plain tag for the long-press handler, while the holder
		// stays under TAG_VIEWHOLDER.
		v.setTag(m);
		v.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				am = (ActivityMember) v.getTag();
				// Only the activity's creator may remove a member, and never the creator's own
				// entry; returning true consumes the press either way.
				if (user.getId().equals(activity.getClient_id())
						&& !activity.getClient_id()
								.equals(am.getClient_id())) {
					showBD();
				}

				return true;
			}
		});
	}

	private void showBD() {
		if (bd == null) {
			bd = new HemaButtonDialog(mContext);
			bd.setText("确定删除该值班人员？");
			bd.setLeftButtonText("取消");
			bd.setRightButtonText("删除");
			bd.setRightButtonTextColor(mContext.getResources().getColor(
					R.color.green_text));
			bd.setButtonListener(new MyBtnListener());
		}
		bd.show();
	}

	private class MyBtnListener implements HemaButtonDialog.OnButtonListener {

		@Override
		public void onLeftButtonClick(HemaButtonDialog dialog) {
			dialog.cancel();
		}

		@Override
		public void onRightButtonClick(HemaButtonDialog dialog) {
			dialog.cancel();
			// Sends operation "11" for this activity with the member saved by the last long press;
			// the other arguments are left empty.
			mContext.getNetWorker().activityOperate(user.getToken(),
					activity.getId(), "11","", "", "", "", "", am.getClient_id());
		}

	}

	private void setMemSign(View v, SignHolder msh) {
		msh.name.setText("活动成员");
		msh.joinnum.setVisibility(View.VISIBLE);
		msh.joinnum.setText(activity.getMembercount());
		msh.maxnum.setVisibility(View.VISIBLE);
		// A maximum of "10000" is shown as "/不限" rather than as the number.
		if("10000".equals(activity.getMaxmembercount())){
			msh.maxnum.setText("/不限");
		}else{
			msh.maxnum.setText("/" + activity.getMaxmembercount());
		}
		// The pending-application count and arrow appear only to the creator or to a user whose
		// duty flag is "1", the same test the click uses.
		if (user.getId().equals(activity.getClient_id())
				|| "1".equals(activity.getDutyflag())) {
			msh.applynum.setVisibility(View.VISIBLE);
			msh.applynum.setText(activity.getApplymembercount());
			msh.arrow.setVisibility(View.VISIBLE);
		} else {
			msh.applynum.setVisibility(View.INVISIBLE);
			msh.arrow.setVisibility(View.INVISIBLE);
		}
		v.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (user.getId().equals(activity.getClient_id())
						|| "1".equals(activity.getDutyflag())) {
					Intent it = new Intent(mContext, NewJoinActivity.class);
					it.putExtra("act_id", activity.getId());
					// Request code 1 identifies the result when NewJoinActivity returns to the
					// hosting activity.
					mContext.startActivityForResult(it, 1);
				}
			}
		});
	}

	private void setTopSign(View v, SignHolder tsh) {
		tsh.name.setText("值班人员");
		if (user.getId().equals(activity.getClient_id())
				|| "1".equals(activity.getDutyflag())) {
			tsh.arrow.setVisibility(View.VISIBLE);
		} else {
			tsh.arrow.setVisibility(View.INVISIBLE);
		}
		v.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The arrow also shows for duty members, but the tap acts only for the creator.
				if (user.getId().equals(activity.getClient_id())) {
					mContext.showDialog();
				}
			}
		});
	}

	private void findSign(SignHolder h, View v) {
		h.name = (TextView) v.findViewById(R.id.actmem_sign_name);
		h.joinnum = (TextView) v.findViewById(R.id.actmem_sign_joinnum);
		h.maxnum = (TextView) v.findViewById(R.id.actmem_sign_maxnum);
		h.applynum = (TextView) v.findViewById(R.id.actmem_sign_applynum);
		h.arrow = (ImageView) v.findViewById(R.id.actmem_sign_right);
	}

	private void findMem(MemHolder h, View v) {
		h.avatar = (RoundedImageView) v.findViewById(R.id.actmem_avatar);
		h.name = (TextView) v.findViewById(R.id.actmem_name);
		h.sex = (ImageView) v.findViewById(R.id.actmem_sex);
		h.othernum = (TextView) v.findViewById(R.id.actmem_othernum);
		h.line = v.findViewById(R.id.actmem_line);
	}

	/**
	 * Shared by duty and member rows, since both use the same layout.
	 */
	private class MemHolder {
		RoundedImageView avatar;
		TextView name, othernum;
		ImageView sex;
		View line;
	}

	private class SignHolder {
		TextView name, joinnum, maxnum, applynum;
		ImageView arrow;
	}

}
