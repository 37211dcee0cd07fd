/*
 * Builds the rows of a list of members who joined an activity, with a single empty-state row when
 * the list is null or empty. getView reuses the recycled row's holder and calls setData, which
 * queues the avatar download on the XtomListView. setData sets the name, the sex icon, the check
 * state and the summary text, and wires two clicks: the avatar opens a profile and the more icon
 * records the row in member before calling the activity's showPop.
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
import com.welvatro.juyi.activity.NewJoinActivity;
import com.welvatro.juyi.activity.SelfInfoActivity;
import com.welvatro.juyi.model.ActivityMember;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import xtom.frame.image.load.XtomImageTask;
import xtom.frame.view.XtomListView;

public class NewJoinAdapter extends HemaAdapter {
	private NewJoinActivity mContext;
	private ArrayList<ActivityMember> ms;
	public ActivityMember member;
	private XtomListView list;
	public NewJoinAdapter(Context mContext,ArrayList<ActivityMember> ms,XtomListView list) {
		super(mContext);
		// The cast requires the passed Context to be a NewJoinActivity, otherwise it throws
		// ClassCastException.
		this.mContext=(NewJoinActivity) mContext;
		this.ms=ms;
		this.list=list;
	}

	@Override
	public boolean isEmpty() {
		return ms == null || ms.size() == 0;
	}

	@Override
	public int getCount() {
		// An empty list still reports one row so that getView can return the empty view instead of
		// indexing into ms.
		return isEmpty()?1:ms.size();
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
		if (isEmpty()) {
			// Returns before any holder work, so the empty view is never tagged or reused as a
			// member row.
			return getEmptyView(parent);
		}
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_newjoin, null);
			holder = new ViewHolder();
			findView(holder, convertView);
			convertView.setTag(R.id.TAG_VIEWHOLDER, holder);
		} else {
			holder = (ViewHolder) convertView.getTag(R.id.TAG_VIEWHOLDER);
		}
		setData(holder, position);
		return convertView;
	}

	private void setData(ViewHolder h, int position) {
		final ActivityMember m=ms.get(position);
		h.avatar.setCornerRadius(100);
		try {
			final XtomImageTask task = new XtomImageTask(h.avatar,
					new URL(m.getAvatar()), mContext);
			// The download goes through the list keyed by position, and any URL that fails to
			// parse clears the avatar instead.
			list.addTask(position, 0,task);
		} catch (MalformedURLException e) {
			h.avatar.setImageDrawable(null);
		}
		// The client id travels on the view tag, so the click listener reads the id of whichever
		// member the recycled row currently shows.
		h.avatar.setTag(R.id.TAG, m.getClient_id());
		h.avatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String id=(String) v.getTag(R.id.TAG);
				// Tapping your own avatar does nothing, and only other members open
				// SelfInfoActivity.
				if (!JuyiApplication.getInstance().getUser().getId().equals(id)) {
					Intent it=new Intent(mContext, SelfInfoActivity.class);
					it.putExtra("id", id);
					mContext.startActivity(it);
				}
			}
		});
		// The friend name is used only when friendflag is "1" and the name is not the 无
		// placeholder, otherwise the nickname is shown.
		if ("1".equals(m.getFriendflag())&&!"无".equals(m.getFriendname())) {
			h.name.setText(m.getFriendname());
		}else {
			h.name.setText(m.getNickname());
		}		
		if ("男".equals(m.getSex())) {
			h.sex.setVisibility(View.VISIBLE);
			h.sex.setImageResource(R.drawable.img_nan);
		}else if ("女".equals(m.getSex())) {
			h.sex.setVisibility(View.VISIBLE);
			h.sex.setImageResource(R.drawable.img_nv);
		}else {
			h.sex.setVisibility(View.INVISIBLE);
		}
		// Exactly one of more, agree or refuse is shown, chosen by checktype "0", "1" or "2".
		if ("0".equals(m.getChecktype())) {
			h.more.setVisibility(View.VISIBLE);
			h.agree.setVisibility(View.GONE);	
			h.refuse.setVisibility(View.GONE);
		}else if ("1".equals(m.getChecktype())) {
			h.more.setVisibility(View.GONE);
			h.agree.setVisibility(View.VISIBLE);	
			h.refuse.setVisibility(View.GONE);
		}else if ("2".equals(m.getChecktype())) {
			h.more.setVisibility(View.GONE);
			h.agree.setVisibility(View.GONE);	
			h.refuse.setVisibility(View.VISIBLE);
		}
		h.more.setTag(R.id.TAG, m);
		h.more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Public so code outside the adapter can read which row's more icon was tapped
				// last.
				member=(ActivityMember) v.getTag(R.id.TAG);
				mContext.showPop();
			}
		});
		// 无 counts as no sign text. For example, signcontent "hi" with peoplecount "2" shows
		// "hi,带2人", while an empty signcontent with peoplecount "0" hides the text.
		if (isNull(m.getSigncontent())||"无".equals(m.getSigncontent())) {
			if (isNull(m.getPeoplecount())||"0".equals(m.getPeoplecount())) {
				h.content.setVisibility(View.GONE);
			}else {
				h.content.setVisibility(View.VISIBLE);
				h.content.setText("带"+m.getPeoplecount()+"人");
			}		
		}else {
			h.content.setVisibility(View.VISIBLE);
			if (isNull(m.getPeoplecount())||"0".equals(m.getPeoplecount())) {
				h.content.setText(m.getSigncontent());
			}else {
				h.content.setText(m.getSigncontent()+","+"带"+m.getPeoplecount()+"人");
			}	
		}
		// The divider is visible only on the last row, where position + 1 equals the list size.
		if (ms.size()==position+1) {
			h.line.setVisibility(View.VISIBLE);
		}else {
			h.line.setVisibility(View.INVISIBLE);
		}
	}

	private void findView(ViewHolder h, View v) {
		h.avatar=(RoundedImageView) v.findViewById(R.id.newjoin_avatar);
		h.name=(TextView) v.findViewById(R.id.newjoin_name);
		h.sex=(ImageView) v.findViewById(R.id.newjoin_sex);
		h.more=(ImageView) v.findViewById(R.id.newjoin_more);
		h.agree=v.findViewById(R.id.newjoin_agree);
		h.refuse=v.findViewById(R.id.newjoin_refuse);
		h.phone=(TextView) v.findViewById(R.id.newjoin_phone);
		h.content=(TextView) v.findViewById(R.id.newjoin_content);
		h.line=v.findViewById(R.id.newjoin_line);
	}

	private class ViewHolder {
		RoundedImageView avatar;
		TextView name;
		ImageView sex,more;
		View agree,refuse;
		TextView phone,content;
		View line;
	}
}
