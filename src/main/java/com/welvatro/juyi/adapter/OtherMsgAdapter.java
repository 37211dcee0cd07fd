/*
 * Lists notices in one column; tapping a row opens a detail screen chosen by the notice's keytype.
 * A long press keeps the notice in the public field notice and shows a confirm dialog. Its delete
 * button does not change notices here. It only sends a request through the hosting
 * OtherMsgActivity's net worker, so the list changes only when the caller updates notices and
 * refreshes. Because of that call, mContext must be an OtherMsgActivity.
 */
package com.welvatro.juyi.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaAdapter;
import com.welvatro.hm_FrameWork.HemaUtil;
import com.welvatro.hm_FrameWork.dialog.HemaButtonDialog;
import com.welvatro.hm_FrameWork.view.RoundedImageView;
import com.welvatro.juyi.JuyiApplication;
import com.welvatro.juyi.R;
import com.welvatro.juyi.activity.ActivityDetailActivity;
import com.welvatro.juyi.activity.BlogDetailActivity;
import com.welvatro.juyi.activity.NewsDetailActivity;
import com.welvatro.juyi.activity.OtherMsgActivity;
import com.welvatro.juyi.activity.ShopDetailActivity;
import com.welvatro.juyi.model.Notice;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import xtom.frame.image.load.XtomImageTask;
import xtom.frame.view.XtomListView;

public class OtherMsgAdapter extends HemaAdapter {

	private HemaButtonDialog buttonDialog;
	private ArrayList<Notice> notices;
	/**
	 * Most recent long-pressed notice; the delete button sends its id, keytype and keyid.
	 */
	public Notice notice;
	private XtomListView list;

	public OtherMsgAdapter(Context mContext, ArrayList<Notice> notices,
			XtomListView list) {
		super(mContext);
		this.notices = notices;
		this.list = list;
	}

	@Override
	public boolean isEmpty() {
		return notices.size() == 0;
	}

	@Override
	public int getCount() {
		// An empty list still reports one row, so the empty view can be shown.
		return isEmpty() ? 1 : notices.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (isEmpty()) {
			return getEmptyView(parent);
		}

		ViewHolder h;
		// Reused views are expected to carry the holder set under TAG_VIEWHOLDER when they were
		// inflated.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.listitem_notice, null);
			h = new ViewHolder();
			findView(h, convertView);
			convertView.setTag(R.id.TAG_VIEWHOLDER, h);
		} else {
			h = (ViewHolder) convertView.getTag(R.id.TAG_VIEWHOLDER);
		}

		setData(h, position, convertView);

		return convertView;
	}

	private void setData(ViewHolder h, final int position, View v) {
		final Notice n = notices.get(position);
		h.avatar.setCornerRadius(200);
		try {
			XtomImageTask task = new XtomImageTask(h.avatar,
					new URL(n.getAvatar()), mContext);
			// The image load is queued against this row position on the shared list view.
			list.addTask(position, 0, task);
		} catch (MalformedURLException e) {
			h.avatar.setImageDrawable(null);
		}

		h.name.setText(n.getNickname());
		// The registration date is shown as stored, with no time formatting.
		h.reg.setText(n.getRegdate());
		HemaUtil.SetMessageTextView(mContext, h.content, n.getContent());

		v.setTag(n);
		v.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Notice nn = (Notice) v.getTag();
				// Key types "3" and "4" both open ActivityDetailActivity with the same extra. Key
				// types other than "2", "3", "4", "7" and "9" ignore the tap.
				if ("2".equals(nn.getKeytype())) {
					Intent it = new Intent(mContext, BlogDetailActivity.class);
					it.putExtra("id", nn.getKeyid());
					mContext.startActivity(it);
				} else if ("3".equals(nn.getKeytype())) {
					Intent it = new Intent(mContext,
							ActivityDetailActivity.class);
					it.putExtra("activityid", nn.getKeyid());
					mContext.startActivity(it);
				} else if ("4".equals(nn.getKeytype())) {
					Intent it = new Intent(mContext,
							ActivityDetailActivity.class);
					it.putExtra("activityid", nn.getKeyid());
					mContext.startActivity(it);
				} else if ("7".equals(nn.getKeytype())) {
					Intent it = new Intent(mContext, ShopDetailActivity.class);
					it.putExtra("shopid", nn.getKeyid());
					mContext.startActivity(it);
				} else if ("9".equals(nn.getKeytype())) {
					Intent it = new Intent(mContext, NewsDetailActivity.class);
					it.putExtra("newsid", nn.getKeyid());
					mContext.startActivity(it);
				}
			}
		});

		v.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// Saved for MyBtnListener, so a later long press replaces the earlier choice.
				notice = (Notice) v.getTag();
				showBD();
				return true;
			}
		});
	}

	/**
	 * Builds the dialog once on first use and only shows it on later calls.
	 */
	private void showBD() {
		if (buttonDialog == null) {
			buttonDialog = new HemaButtonDialog(mContext);
			buttonDialog.setText("确定删除？");
			buttonDialog.setLeftButtonText("取消");
			buttonDialog.setRightButtonText("删除");
			buttonDialog.setRightButtonTextColor(mContext.getResources()
					.getColor(R.color.green_text));
			buttonDialog.setButtonListener(new MyBtnListener());
		}
		buttonDialog.show();
	}

	private class MyBtnListener implements HemaButtonDialog.OnButtonListener {

		@Override
		public void onLeftButtonClick(HemaButtonDialog dialog) {
			dialog.cancel();
		}

		@Override
		public void onRightButtonClick(HemaButtonDialog dialog) {
			// The cast throws ClassCastException if the adapter was built with any context other
			// than an OtherMsgActivity. The request passes operation "3" with the saved notice's
			// fields.
			dialog.cancel();
			((OtherMsgActivity) mContext).getNetWorker().noticeOperate(
					JuyiApplication.getInstance().getUser().getToken(),
					notice.getId(), notice.getKeytype(), notice.getKeyid(),
					"3", "");
		}
	}

	private void findView(ViewHolder h, View v) {
		h.avatar = (RoundedImageView) v.findViewById(R.id.notice_avatar);
		h.name = (TextView) v.findViewById(R.id.notice_name);
		h.reg = (TextView) v.findViewById(R.id.notice_reg);
		h.content = (TextView) v.findViewById(R.id.notice_content);
	}

	/**
	 * Has no badge field, so the badge view in the shared layout is never changed by this adapter.
	 */
	private class ViewHolder {
		RoundedImageView avatar;
		TextView name;
		TextView reg;
		TextView content;
	}
}
