/*
 * Lists group members in one flat section and lets a long press ask to remove one, sending
 * groupOperate with "9" for the pressed member. Each row loads its avatar through the shared
 * XtomListView and shows the nickname, a sex icon and a role label for admintype "1". Whether a
 * long press opens the confirm dialog depends on both the member's and the group's admintype, and
 * the public gm field passes the pressed member to the dialog's confirm handler.
 */
package com.welvatro.juyi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaAdapter;
import com.welvatro.hm_FrameWork.dialog.HemaButtonDialog;
import com.welvatro.hm_FrameWork.view.RoundedImageView;
import com.welvatro.juyi.JuyiApplication;
import com.welvatro.juyi.R;
import com.welvatro.juyi.activity.GroupMemDeleteActivity;
import com.welvatro.juyi.model.Group;
import com.welvatro.juyi.model.GroupMem;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import xtom.frame.image.load.XtomImageTask;
import xtom.frame.view.XtomListView;

public class GroupMemDeleteAdapter extends HemaAdapter {
	private ArrayList<GroupMem> ms;
	private XtomListView list;
	private Group group;
	/**
	 * Member under the last long press that passed the admintype checks; read by MyBtnListener on
	 * confirm.
	 */
	public GroupMem gm;
	private HemaButtonDialog bd;
	public GroupMemDeleteAdapter(Context context, ArrayList<GroupMem> ms,
			XtomListView list, Group group) {
		super(context);
		this.ms = ms;
		this.list = list;
		this.group = group;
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
					R.layout.listitem_groupmem, null);
			holder = new ViewHolder();
			findView(holder, convertView);
			convertView.setTag(R.id.TAG_VIEWHOLDER, holder);
		} else {
			holder = (com.welvatro.juyi.adapter.GroupMemDeleteAdapter.ViewHolder) convertView
					.getTag(R.id.TAG_VIEWHOLDER);
		}
		// Runs on every bind, so recycled views get fresh data and a fresh long-click listener.
		setData(holder, position, convertView);
		return convertView;
	}

	private void setData(ViewHolder h, int position, View v) {
		GroupMem m = ms.get(position);
		h.avatar.setCornerRadius(200f);
		try {
			XtomImageTask task = new XtomImageTask(h.avatar,
					new URL(m.getAvatar()), mContext);
			list.addTask(position, 0, task);
		} catch (MalformedURLException e) {
			h.avatar.setImageDrawable(null);
		}
		// Only the nickname is shown here; no remark name is consulted.
		h.name.setText(m.getNickname());
		h.sex.setVisibility(View.VISIBLE);
		if("男".equals(m.getSex()))
			h.sex.setImageResource(R.drawable.img_nan);
		else if("女".equals(m.getSex()))
			h.sex.setImageResource(R.drawable.img_nv);
		else
			h.sex.setVisibility(View.GONE);
		if("1".equals(m.getAdmintype()))
			h.role.setVisibility(View.VISIBLE);
		else
			h.role.setVisibility(View.GONE);
		// The divider shows only under the final row, e.g. position 4 of 5.
		if(position == ms.size() - 1)
			h.line.setVisibility(View.VISIBLE);
		else
			h.line.setVisibility(View.INVISIBLE);
		// The member is tagged on the row view itself, so the long-click handler reads whichever
		// member the view currently shows.
		v.setTag(m);
		v.setOnLongClickListener(new OnLongClickListener() {		//长按删除群成员
			public boolean onLongClick(View v) {
				boolean b;
				gm = (GroupMem) v.getTag();
				// Admintype "1" is never offered for removal, "2" only when the group's admintype
				// is "1", and any other value always. Returning false leaves the long press
				// unconsumed; true consumes it after the dialog opens.
				if("1".equals(gm.getAdmintype()))
					b = false;
				else if("2".equals(gm.getAdmintype())){
					if("1".equals(group.getAdmintype())){
						b = true;
						showBD();
					}
					else
						b = false;
				}
				else {
					b = true;
					showBD();
				}
				return b;
			}
		});
	}
	
	/**
	 * Built once and reused; confirming acts on whatever gm holds at that moment.
	 */
	private void showBD() {
		if(bd == null){
			bd= new HemaButtonDialog(mContext);
			bd.setRightButtonTextColor(mContext.getResources().getColor(R.color.green_text));
			bd.setText("确定删除该成员？");
			bd.setLeftButtonText("取消");
			bd.setRightButtonText("删除");
			bd.setButtonListener(new MyBtnListener());
		}
		bd.show();
	}
	
	private void findView(ViewHolder h, View v) {
		h.avatar = (RoundedImageView) v.findViewById(R.id.groupmem_avatar);
		h.name = (TextView) v.findViewById(R.id.groupmem_name);
		h.sex = (ImageView) v.findViewById(R.id.groupmem_sex);
		h.role = (TextView) v.findViewById(R.id.groupmem_role);
		h.line = (View) v.findViewById(R.id.groupmem_line);
	}
	private class ViewHolder{
		RoundedImageView avatar;
		TextView name;
		ImageView sex;
		TextView role;
		View line;
	}
	private class MyBtnListener implements HemaButtonDialog.OnButtonListener{

		@Override
		public void onLeftButtonClick(HemaButtonDialog dialog) {
			dialog.cancel();
		}

		@Override
		public void onRightButtonClick(HemaButtonDialog dialog) {
			// Closes the dialog, then casts the inherited mContext to GroupMemDeleteActivity for
			// its NetWorker, so this adapter only works inside that activity.
			dialog.cancel();
			((GroupMemDeleteActivity) mContext).getNetWorker().groupOperate(JuyiApplication.getInstance()
					.getUser().getToken(), "9", group.getId(), gm.getClient_id(), "");	//删除群成员
		}
	}
}
