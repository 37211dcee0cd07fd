/*
 * Lists notices, showing a single empty view when there are none, and lets the user act on each
 * one. Which controls a row shows depends on the notice's keytype and looktype. Tapping the more
 * icon or long-pressing a row first stores that notice in the public notice field. It then either
 * calls showPop on the hosting SysMsgActivity or shows a delete dialog, whose delete button sends
 * noticeOperate for the stored notice. The context must be a SysMsgActivity for these callbacks to
 * work.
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
import com.welvatro.juyi.JuyiApplication;
import com.welvatro.juyi.R;
import com.welvatro.juyi.activity.SelfInfoActivity;
import com.welvatro.juyi.activity.SysMsgActivity;
import com.welvatro.juyi.model.Notice;

import java.util.ArrayList;

public class SysMsgAdapter extends HemaAdapter{
	private ArrayList<Notice> ns;//通知

	public Notice notice;//选中项
	
	public SysMsgAdapter(Context mContext, ArrayList<Notice> ns) {
		super(mContext);
		this.ns = ns;
	}

	@Override
	public boolean isEmpty() {
		return ns.size() == 0;
	}

	@Override
	public int getCount() {
		// With no notices the count is 1 so the list still requests one view, which getView
		// answers with getEmptyView. For example, 0 notices give a count of 1 and 3 notices give
		// 3.
		return isEmpty() ? 1 : ns.size();
	}

	@Override
	public Object getItem(int position) {
		return  null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (isEmpty()) {
			return getEmptyView(parent);
		}
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.listitem_sysmsg, null);
			holder = new ViewHolder();
			findView(holder, convertView);
			convertView.setTag(R.id.TAG_VIEWHOLDER, holder);
		} else {
			holder = (ViewHolder) convertView.getTag(R.id.TAG_VIEWHOLDER);
		}
		setData(holder, position,convertView);
		return convertView;
	}

	private void setData(ViewHolder h, int position,View v) {
		Notice n = ns.get(position);
		h.reg.setText(n.getRegdate());
		h.content.setText(n.getContent());
	
		// Keytype "1" rows have no actions and no sender, so more, agree, refuse and nickname are
		// all hidden. Other rows show exactly one of more, refuse or agree, chosen by looktype
		// "1", "2" or anything else, plus the sender's nickname. Every view's visibility is set in
		// each branch because recycled rows would otherwise keep the previous notice's state.
		if("1".equals(n.getKeytype())){//系统通知
			h.more.setVisibility(View.GONE);
			h.agree.setVisibility(View.GONE);
			h.refuse.setVisibility(View.GONE);
			h.nickname.setVisibility(View.GONE);
		}else{
			if("1".equals(n.getLooktype())){//可查看
				h.more.setVisibility(View.VISIBLE);
				h.agree.setVisibility(View.GONE);
				h.refuse.setVisibility(View.GONE);
			}else if("2".equals(n.getLooktype())){//已拒绝
				h.more.setVisibility(View.GONE);
				h.agree.setVisibility(View.GONE);
				h.refuse.setVisibility(View.VISIBLE);
			}else{//可同意拒绝
				h.more.setVisibility(View.GONE);
				h.agree.setVisibility(View.VISIBLE);
				h.refuse.setVisibility(View.GONE);
			}
			h.nickname.setVisibility(View.VISIBLE);
			h.nickname.setText(n.getNickname()+":");
		}
		
		h.more.setTag(R.id.TAG, n);
		h.more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				notice = (Notice) v.getTag(R.id.TAG);
				((SysMsgActivity)mContext).showPop();
			}
		});
		
		h.nickname.setTag(n.getFrom_id());
		h.nickname.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String id = (String) v.getTag();
				Intent it = new Intent(mContext, SelfInfoActivity.class);
				it.putExtra("id", id);
				mContext.startActivity(it);
			}
		});
		
		// The dot marker follows looktype "1" whatever the keytype.
		if("1".equals(n.getLooktype())){
			h.point.setVisibility(View.VISIBLE);
		}else{
			h.point.setVisibility(View.GONE);
		}
		
		// The row itself carries the notice so the long-press handler knows which one to delete.
		v.setTag(n);
		v.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				notice = (Notice) v.getTag();
				showBD();
				return true;
			}
		});
	}
	
	private HemaButtonDialog bd;
	/**
	 * The dialog is built once and reused. Its listener reads the notice field at click time, so
	 * it acts on the row most recently long-pressed.
	 */
	private void showBD() {
		if(bd == null){
			bd = new HemaButtonDialog(mContext);
			bd.setText("确定删除该通知？");
			bd.setLeftButtonText("取消");
			bd.setRightButtonText("删除");
			bd.setRightButtonTextColor(mContext.getResources().getColor(R.color.green_text));
			bd.setButtonListener(new MyBtnListener());
		}
		bd.show();
	}
	
	private class MyBtnListener implements HemaButtonDialog.OnButtonListener{
		@Override
		public void onLeftButtonClick(HemaButtonDialog dialog) {
			dialog.cancel();
		}
		
		@Override
		public void onRightButtonClick(HemaButtonDialog dialog) {
			// Deletion is sent as action code "3" with an empty last argument. The token comes
			// from the current user, so a user must be logged in.
			dialog.cancel();
			((SysMsgActivity)mContext).getNetWorker().noticeOperate(
					JuyiApplication.getInstance().getUser().getToken(),
					notice.getId(), notice.getKeytype(), notice.getKeyid(), 
					"3", "");
		}
	}
	
	private class ViewHolder{
		TextView reg;
		ImageView more;
		View agree;
		View refuse;
		TextView nickname;
		TextView content;
		View point;
	}

	private void findView(ViewHolder h, View v) {
		h.reg = (TextView) v.findViewById(R.id.sysmsg_reg);
		h.more = (ImageView) v.findViewById(R.id.sysmsg_more);
		h.agree = v.findViewById(R.id.sysmsg_agree);
		h.refuse = v.findViewById(R.id.sysmsg_refuse);
		h.nickname = (TextView) v.findViewById(R.id.sysmsg_nickname);
		h.content = (TextView) v.findViewById(R.id.sysmsg_content);
		h.point = v.findViewById(R.id.sysmsg_point);
	}

}
