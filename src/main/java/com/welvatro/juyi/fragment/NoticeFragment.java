/*
 * Shows the message tab as one list that mixes server notices with local chat conversations.
 * Notices are fetched again on resume, whenever the tab is shown, and after a notice operation
 * succeeds. Each reply or failure, and each chat refresh, rebuilds the list from the latest
 * notices plus the conversation table, sorted by NoticeComparator. The fragment listens to
 * ChatFresh from onCreate until onDestroy.
 */
package com.welvatro.juyi.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.juyi.JuyiApplication;
import com.welvatro.juyi.JuyiFragment;
import com.welvatro.juyi.JuyiHttpInformation;
import com.welvatro.juyi.JuyiNoticeResult;
import com.welvatro.juyi.R;
import com.welvatro.juyi.adapter.FirstNoticeAdapter;
import com.welvatro.juyi.chatutil.ChatFresh;
import com.welvatro.juyi.chatutil.FirPagDBClient;
import com.welvatro.juyi.model.JuyiBaseNotice;
import com.welvatro.juyi.model.Notice;
import com.welvatro.juyi.model.NoticeComparator;
import com.welvatro.juyi.model.User;

import java.util.ArrayList;
import java.util.Collections;

import xtom.frame.view.XtomListView;

/**
 * 消息标签页：系统通知各类最新一条和聊天会话，按时间倒序
 */
public class NoticeFragment extends JuyiFragment implements ChatFresh.ChatFreshListener {
	private XtomListView list;
	private ProgressBar bar;
	private User user;
	private ArrayList<Notice> notices = new ArrayList<Notice>();
	private ArrayList<JuyiBaseNotice> ns = new ArrayList<JuyiBaseNotice>();
	private FirstNoticeAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.fragment_notice);
		super.onCreate(savedInstanceState);
		user = JuyiApplication.getInstance().getUser();
		// The adapter holds ns itself, so setList has to change ns in place rather than replace
		// it.
		adapter = new FirstNoticeAdapter(this, ns, list);
		list.setAdapter(adapter);
		// Removed again in onDestroy; otherwise the fragment would keep receiving refreshes after
		// it is gone.
		ChatFresh.addChatFreshListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		getNetWorker().noticeList(user.getToken(), "0", "0");
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Switching to this tab fetches again, because onResume does not run when only visibility
		// changes.
		if (!hidden)
			getNetWorker().noticeList(user.getToken(), "0", "0");
	}

	@Override
	public void onDestroy() {
		ChatFresh.removeChatFreshListener(this);
		super.onDestroy();
	}

	@Override
	public void chatFresh() {
		setList();
	}

	/** 通知和聊天会话合在一起按时间倒序 */
	private void setList() {
		// Conversations are read from the database on every call, while notices are the last list
		// the server returned.
		ns.clear();
		ns.addAll(notices);
		ns.addAll(FirPagDBClient.get(getActivity()).select());
		Collections.sort(ns, new NoticeComparator());
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
	}

	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
		bar.setVisibility(View.GONE);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask, HemaBaseResult baseResult) {
		JuyiHttpInformation information = (JuyiHttpInformation) netTask.getHttpInformation();
		switch (information) {
		case NOTICE_LIST:
			// Replaces notices wholesale with the server's latest list.
			notices = ((JuyiNoticeResult<Notice>) baseResult).getObjects();
			setList();
			break;
		case NOTICE_OPERATE:
			// After a notice changes on the server, the list is fetched again.
			getNetWorker().noticeList(user.getToken(), "0", "0");
			break;
		default:
			break;
		}
	}

	@Override
	protected void callBackForServerFailed(HemaNetTask netTask, HemaBaseResult baseResult) {
		// A server failure keeps the previous notices but still refreshes the conversations.
		setList();
	}

	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
		bar.setVisibility(View.GONE);
		setList();
	}

	@Override
	protected void findView() {
		list = (XtomListView) findViewById(R.id.listview);
		bar = (ProgressBar) findViewById(R.id.progressbar);
	}

	@Override
	protected void setListener() {
	}
}
