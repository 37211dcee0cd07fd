/*
 * Shows chat conversations (FirPagCount entries) and notices (Notice entries) in one ListView,
 * with chats first and notices after, all using the listitem_notice layout. Positions below
 * fpcs.size() index fpcs directly, and later positions are shifted by fpcs.size() into notices, so
 * any change to either list must be followed by notifyDataSetChanged. Each bind sets the row's
 * model object as the view tag, and the click listeners read it back to open a private chat, a
 * group chat or a notice screen, or to send a broadcast. A long press on a chat row stores the
 * entry in deleteCount and shows the shared confirm dialog, whose right button deletes that entry
 * from the local database and from fpcs and then refreshes the list.
 */
package com.welvatro.juyi.adapter;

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
import com.welvatro.juyi.JuyiFragment;
import com.welvatro.juyi.R;
import com.welvatro.juyi.activity.OtherMsgActivity;
import com.welvatro.juyi.activity.SysMsgActivity;
import com.welvatro.juyi.chat.ChatGroupActivity;
import com.welvatro.juyi.chat.ChatPrivateActivity;
import com.welvatro.juyi.chatutil.FirPagCount;
import com.welvatro.juyi.chatutil.FirPagDBClient;
import com.welvatro.juyi.model.Notice;
import com.welvatro.juyi.model.User;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import xtom.frame.XtomFragment;
import xtom.frame.image.load.XtomImageTask;
import xtom.frame.util.XtomTimeUtil;
import xtom.frame.view.XtomListView;

public class NoticeAdapter extends HemaAdapter {

	/**
	 * Chat entry from the most recent long press. The dialog's delete button reads it, so only the
	 * latest selection is ever deleted.
	 */
	private FirPagCount deleteCount;
	/**
	 * Created on the first long press and reused after that; see showBD.
	 */
	private HemaButtonDialog buttonDialog;
	private ArrayList<Notice> notices;
	/**
	 * Kept by reference, so removing an entry on delete also changes the caller's list.
	 */
	private ArrayList<FirPagCount> fpcs;
	private JuyiFragment mFragment;
	private User user;
	private static final int ITEM_MSG = 0;
	private static final int ITEM_NOTICE = 1;
	/**
	 * Avatar image loads are queued on this list view, keyed by row position.
	 */
	private XtomListView list;

	public NoticeAdapter(XtomFragment mFragment, ArrayList<Notice> notices,
			ArrayList<FirPagCount> fpcs, XtomListView list) {
		super(mFragment);
		// The cast requires a JuyiFragment; any other XtomFragment subclass throws
		// ClassCastException here.
		this.mFragment = (JuyiFragment) mFragment;
		this.notices = notices;
		this.fpcs = fpcs;
		this.list = list;
		// Read once at construction; its token is sent when a comment or activity notice is
		// tapped.
		user = JuyiApplication.getInstance().getUser();
	}

	@Override
	public boolean isEmpty() {
		return notices.size() == 0 && fpcs.size() == 0;
	}

	@Override
	public int getCount() {
		// With both lists empty this reports one row, which getView fills with the empty view. For
		// example, 2 chats and 3 notices give 5 rows.
		return isEmpty() ? 1 : (notices.size() + fpcs.size());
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
	public int getViewTypeCount() {
		// Two types give chat rows and notice rows separate recycle pools, even though both
		// inflate the same layout.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// chat entries come first, notices after them
		return position < fpcs.size() ? ITEM_MSG : ITEM_NOTICE;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (isEmpty()) {
			return getEmptyView(parent);
		}

		ViewHolder h;
		int type = getItemViewType(position);

		// A recycled view with no holder tag is inflated again instead of reused, so the cast
		// below never gets null.
		if (convertView == null
				|| convertView.getTag(R.id.TAG_VIEWHOLDER) == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.listitem_notice, null);
			h = new ViewHolder();
			findView(h, convertView);
			convertView.setTag(R.id.TAG_VIEWHOLDER, h);
		} else {
			h = (ViewHolder) convertView.getTag(R.id.TAG_VIEWHOLDER);
		}

		if (type == ITEM_MSG) {
			setMsgData(h, position, convertView);
		} else {
			setData(h, position, convertView);
		}

		return convertView;
	}

	/**
	 * Fills a chat row. A null or "0" group id marks a one-to-one chat. Any other value marks a
	 * group chat, whose row shows the group's avatar and name and puts the sender's name before
	 * the text.
	 */
	private void setMsgData(ViewHolder h, int position, View v) {
		FirPagCount fpc = fpcs.get(position);
		String dxgroupid = fpc.getdxgroupid();
		String dxpacktype = fpc.getdxpacktype();
		String content;
		// Packet type "1" shows the message text. Types "2" to "4" get fixed bracketed labels, and
		// any other value gets a fallback label.
		if ("4".equals(dxpacktype)) {
			content = "[视频]";
		} else if ("3".equals(dxpacktype)) {
			content = "[语音]";
		} else if ("2".equals(dxpacktype)) {
			content = "[图片]";
		} else if ("1".equals(dxpacktype)) {
			content = fpc.getcontent();
		} else {
			content = "[分享]";
		}
		h.avatar.setCornerRadius(100);
		// The click listener repeats this test, so the row's look and the chat screen it opens
		// always match.
		if (isNull(dxgroupid) || "0".equals(dxgroupid)) {
			try {
				XtomImageTask task = new XtomImageTask(h.avatar, new URL(
						fpc.getdxclientavatar()), mContext);
				list.addTask(position, 0, task);
			} catch (MalformedURLException e) {
				// A bad URL clears the avatar so a recycled row does not keep the previous row's
				// image.
				h.avatar.setImageDrawable(null);
			}
			// For client type "0@" only the name is shown. Otherwise dxextend is split on "@" and
			// its first part is appended, so "abc@12" appends "abc". A value without "@" is
			// appended whole.
			if ("0@".equals(fpc.getdxclientype())) {
				h.name.setText(fpc.getdxclientname());
			} else {
				String[] shopinfo = fpc.getdxextend().split("@");
				h.name.setText(fpc.getdxclientname() + " 来自:" + shopinfo[0]);
			}

			HemaUtil.SetMessageTextView(mContext, h.content, content);
		} else {
			try {
				XtomImageTask task = new XtomImageTask(h.avatar, new URL(
						fpc.getdxgroupavatar()), mContext);
				list.addTask(position, 0, task);
			} catch (MalformedURLException e) {
				h.avatar.setImageResource(R.drawable.default_group);
			}
			h.name.setText(fpc.getdxgroupname());
			// Group rows read "sender: text", with any placeholder label already chosen above.
			content = fpc.getdxclientname() + ": " + content;
			HemaUtil.SetMessageTextView(mContext, h.content, content);
		}
		String regdate = XtomTimeUtil.TransTime(fpc.gettime(), "MM-dd HH:mm");
		h.reg.setText(regdate);

		String count = fpc.getcount();
		// Only the exact string "0" hides the badge, using GONE. Any other value, including an
		// empty one, is shown as the count.
		if ("0".equals(count)) {
			h.num.setVisibility(View.GONE);
		} else {
			h.num.setVisibility(View.VISIBLE);
			h.num.setText(count);
		}

		// Listeners read the entry from the view's tag rather than the captured position. The tag
		// is reset on every bind, so it always matches what the recycled row shows.
		v.setTag(fpc);
		v.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FirPagCount count = (FirPagCount) v.getTag();
				String dxgroupid = count.getdxgroupid();
				if (isNull(dxgroupid) || "0".equals(dxgroupid)) {
					Intent it = new Intent(mContext, ChatPrivateActivity.class);
					it.putExtra("to_client_id", count.getdxclientid());
					it.putExtra("to_nickname", count.getdxclientname());
					it.putExtra("to_avatar", count.getdxclientavatar());
					it.putExtra("dxclienttype", count.getdxclientype());
					it.putExtra("dxextend", count.getdxextend());
					it.putExtra("from_id", count.getFromid());
					mContext.startActivity(it);
				} else {
					Intent it = new Intent(mContext, ChatGroupActivity.class);
					it.putExtra("topic_id", count.getdxgroupid());
					it.putExtra("topic_name", count.getdxgroupname());
					it.putExtra("topic_avator", count.getdxgroupavatar());
					mContext.startActivity(it);
				}
			}
		});

		v.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// Saved for MyBtnListener; the dialog itself does not know which row was pressed.
				deleteCount = (FirPagCount) v.getTag();
				showBD();
				return true;
			}
		});
	}

	/**
	 * Builds and styles the dialog only once; later calls just show it again.
	 */
	private void showBD() {
		if (buttonDialog == null) {
			buttonDialog = new HemaButtonDialog(mContext);
			buttonDialog.setText("确定删除该聊天？");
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
			dialog.cancel();
			FirPagDBClient client = FirPagDBClient.get(mContext);
			// The entry is deleted from the database first and then from fpcs. Removing it shifts
			// every notice position down by one, so the refresh must follow.
			client.delete(deleteCount);
			fpcs.remove(deleteCount);
			NoticeAdapter.this.notifyDataSetChanged();
		}
	}

	/**
	 * Maps the row position past the chats into notices; with 2 chats, position 3 reads
	 * notices[1].
	 */
	private void setData(ViewHolder h, final int position, View v) {
		final Notice n = notices.get(position - fpcs.size());
		h.avatar.setCornerRadius(200);
		try {
			XtomImageTask task = new XtomImageTask(h.avatar,
					new URL(n.getAvatar()), mContext);
			list.addTask(position, 0, task);
		} catch (MalformedURLException e) {
			h.avatar.setImageDrawable(null);
		}
		h.reg.setText(XtomTimeUtil.TransTime(n.getRegdate(), "MM-dd HH:mm"));
		// Types "1", "2" and "4" get fixed titles and an unread badge, which becomes INVISIBLE
		// when unread is null or "0". Other types use the nickname as title and never show a
		// badge.
		if ("1".equals(n.getNoticetype())) {
			if ("0".equals(n.getUnread()) || isNull(n.getUnread())) {
				h.num.setVisibility(View.INVISIBLE);
			} else {
				h.num.setVisibility(View.VISIBLE);
				h.num.setText(n.getUnread());
			}
			h.name.setText("系统通知");
			// Key type "1" shows the content alone. Other key types put the nickname and a colon
			// before it.
			if ("1".equals(n.getKeytype())) {
				h.content.setText(n.getContent());
			} else {
				h.content
						.setText(n.getNickname() + ":" + n.getContent() + "");
			}
		} else if ("2".equals(n.getNoticetype())) {
			if ("0".equals(n.getUnread()) || isNull(n.getUnread())) {
				h.num.setVisibility(View.INVISIBLE);
			} else {
				h.num.setVisibility(View.VISIBLE);
				h.num.setText(n.getUnread());
			}
			h.name.setText("新评论");
			h.content.setText(n.getNickname() + ":" + n.getContent() + "");
		} else if ("4".equals(n.getNoticetype())) {
			if ("0".equals(n.getUnread()) || isNull(n.getUnread())) {
				h.num.setVisibility(View.INVISIBLE);
			} else {
				h.num.setVisibility(View.VISIBLE);
				h.num.setText(n.getUnread());
			}
			h.name.setText("活动通知");
			h.content.setText(n.getNickname() + ":" + n.getContent() + "");
		} else {
			h.num.setVisibility(View.INVISIBLE);
			h.name.setText(n.getNickname());
			h.content.setText(n.getContent());
		}

		v.setTag(n);
		v.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Notice nn = (Notice) v.getTag();
				if ("1".equals(nn.getNoticetype())) {
					Intent it = new Intent(mContext, SysMsgActivity.class);
					// Notice rows start activities through the fragment, while chat rows use the
					// context.
					mFragment.startActivity(it);
				} else if ("2".equals(nn.getNoticetype())) {
					Intent it = new Intent(mContext, OtherMsgActivity.class);
					it.putExtra("type", "2");
					mFragment.startActivity(it);
					// After opening the list, this also reports the action through the fragment's
					// net worker, sending the user's token and this notice type.
					mFragment.getNetWorker().noticeOperate(user.getToken(), "0",
							"2", "0", "2", "");
				} else if ("4".equals(nn.getNoticetype())) {
					Intent it = new Intent(mContext, OtherMsgActivity.class);
					it.putExtra("type", "4");
					mFragment.startActivity(it);
					mFragment.getNetWorker().noticeOperate(user.getToken(), "0",
							"4", "0", "2", "");
				} else {
					// Unlisted notice types start no activity. They broadcast this action with the
					// notice's from_id instead.
					Intent in = new Intent();
					in.setAction("com.welvatro.juyi.changefragment");
					in.putExtra("id", nn.getFrom_id());
					mContext.sendBroadcast(in);
				}
			}
		});
	}

	private void findView(ViewHolder h, View v) {
		h.avatar = (RoundedImageView) v.findViewById(R.id.notice_avatar);
		h.num = (TextView) v.findViewById(R.id.notice_num);
		h.name = (TextView) v.findViewById(R.id.notice_name);
		h.reg = (TextView) v.findViewById(R.id.notice_reg);
		h.content = (TextView) v.findViewById(R.id.notice_content);
	}

	/**
	 * Caches a row's subviews so findViewById runs once per inflated view.
	 */
	private class ViewHolder {
		RoundedImageView avatar;
		TextView num;
		TextView name;
		TextView reg;
		TextView content;
	}
}
