/*
 * Shows groups as rows of listitem_group in one of two modes chosen by type: type 0 shows online
 * and total member counts, and any other type shows the district. Both the whole row and its
 * action button branch on joinflag, where "0" means not joined. For a group not yet joined, the
 * row opens GroupDetailActivity and the button either sends a join request through the activity's
 * network worker or opens JoinGroupVerifyActivity. For a joined group, both open
 * ChatGroupActivity.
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
import com.welvatro.juyi.JuyiActivity;
import com.welvatro.juyi.JuyiApplication;
import com.welvatro.juyi.R;
import com.welvatro.juyi.activity.GroupDetailActivity;
import com.welvatro.juyi.activity.JoinGroupVerifyActivity;
import com.welvatro.juyi.chat.ChatGroupActivity;
import com.welvatro.juyi.model.Group;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import xtom.frame.image.load.XtomImageTask;
import xtom.frame.view.XtomListView;

public class GroupAdapter extends HemaAdapter {
	private ArrayList<Group> gs;
	private XtomListView list;
	/**
	 * Shadows the inherited mContext with the JuyiActivity type so getNetWorker can be reached;
	 * the constructor's cast throws ClassCastException for any other Context.
	 */
	private JuyiActivity mContext;
	/**
	 * Fixed at construction; 0 selects the member-count layout, and every other value selects the
	 * location layout.
	 */
	private int type;

	public GroupAdapter(Context mContext, ArrayList<Group> gs,
			XtomListView list, int type) {
		super(mContext);
		this.mContext = (JuyiActivity) mContext;
		this.gs = gs;
		this.list = list;
		this.type = type;
	}

	@Override
	public boolean isEmpty() {
		return gs == null || gs.size() == 0;
	}

	@Override
	public int getCount() {
		return isEmpty() ? 1 : gs.size();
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
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.listitem_group, null);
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
		Group g = gs.get(position);
		h.avatar.setCornerRadius(300);
		try {
			XtomImageTask task = new XtomImageTask(h.avatar, new URL(
					g.getImgurl()), mContext);
			// Image tasks are keyed by row position, so the list can match each loaded avatar to
			// its row.
			list.addTask(position, 0, task);
		} catch (MalformedURLException e) {
			h.avatar.setImageDrawable(null);
		}
		h.name.setText(g.getName());
		h.content.setText(g.getContent());
		if (type == 0) {
			h.loc.setVisibility(View.GONE);
			h.numView.setVisibility(View.VISIBLE);
			// Online and total counts sit in two views; for example, 3 online of 20 members shows
			// "3" next to "/20".
			h.num.setText(g.getOnlinemembercount());
			h.total.setText("/" + g.getMembercount());
		} else {
			h.loc.setVisibility(View.VISIBLE);
			h.numView.setVisibility(View.GONE);
			h.loc.setText(g.getDistrict_name());
		}
		// The same joinflag test drives the icon and both click handlers, so the add icon always
		// pairs with the join actions.
		if ("0".equals(g.getJoinflag())) {
			h.btn.setImageResource(R.drawable.group_add);
		} else {
			h.btn.setImageResource(R.drawable.group_talk);
		}
		// Only the final row shows the divider line; earlier rows keep its space with INVISIBLE.
		if(position==gs.size()-1){
			h.line.setVisibility(View.VISIBLE);
		}else{
			h.line.setVisibility(View.INVISIBLE);
		}
		// The Group is stored on the button under the R.id.TAG key, separate from the row's plain
		// tag, so each listener recovers the current group after recycling.
		h.btn.setTag(R.id.TAG, g);
		h.btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Group gg = (Group) v.getTag(R.id.TAG);
				if ("0".equals(gg.getJoinflag())) {
					// When verifyflag is "0", the join request is sent immediately with the user's
					// token, code "11" and the group id. The adapter does not change joinflag
					// itself, so the add icon stays until the list data changes.
					if ("0".equals(gg.getVerifyflag())) {
						mContext.getNetWorker().groupOperate(
								JuyiApplication.getInstance().getUser().getToken(),
								"11", gg.getId(), "0", "");
					} else {
						Intent it = new Intent(mContext,
								JoinGroupVerifyActivity.class);
						// The whole Group is passed as an extra, so the verify screen gets all its
						// fields without another lookup.
						it.putExtra("group", gg);
						mContext.startActivity(it);
					}
				} else {
					Intent it = new Intent(mContext, ChatGroupActivity.class);
					it.putExtra("topic_id", gg.getId());
					it.putExtra("topic_name", gg.getName());
					it.putExtra("topic_avator", gg.getImgurl());
					mContext.startActivity(it);
				}
			}
		});
		// The row click differs from the button only for groups not yet joined: it opens their
		// detail screen instead of joining.
		v.setTag(g);
		v.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Group gg = (Group) v.getTag();
				if ("0".equals(gg.getJoinflag())) {
					Intent it = new Intent(mContext, GroupDetailActivity.class);
					it.putExtra("groupid", gg.getId());
					mContext.startActivity(it);
				} else {
					Intent it = new Intent(mContext, ChatGroupActivity.class);
					it.putExtra("topic_id", gg.getId());
					it.putExtra("topic_name", gg.getName());
					it.putExtra("topic_avator", gg.getImgurl());
					mContext.startActivity(it);
				}
			}
		});
	}

	/**
	 * Runs once per inflated row; both numView and its two text views are cached because type
	 * switches between hiding and showing them.
	 */
	private void findView(ViewHolder h, View v) {
		h.avatar = (RoundedImageView) v.findViewById(R.id.group_avatar);
		h.name = (TextView) v.findViewById(R.id.group_name);
		h.content = (TextView) v.findViewById(R.id.group_content);
		h.loc = (TextView) v.findViewById(R.id.group_loc);
		h.numView = v.findViewById(R.id.group_num_view);
		h.num = (TextView) v.findViewById(R.id.group_num_left);
		h.total = (TextView) v.findViewById(R.id.group_num_right);
		h.btn = (ImageView) v.findViewById(R.id.group_btn);
		h.line = v.findViewById(R.id.group_line);
	}

	private class ViewHolder {
		private RoundedImageView avatar;
		private TextView name;
		private TextView content;
		private TextView loc;
		private View numView;
		private TextView num;
		private TextView total;
		private ImageView btn;
		private View line;
	}
}
