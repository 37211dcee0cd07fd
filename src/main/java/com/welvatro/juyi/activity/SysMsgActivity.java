/*
 * Shows the logged-in user's system notices as a paged list and lets the user accept or refuse a
 * notice from a centered popup. onCreate requests page 0, and the network callbacks fill the
 * shared notices list that the adapter displays. The refresh and load-more listeners reset or
 * advance the page field before they request again. The popup buttons send an operate request for
 * the notice held in the adapter's notice field, and a successful response changes that notice's
 * looktype or removes it. A successful page-0 load also sends an operate request of type "2", for
 * which no progress dialog is shown.
 */
package com.welvatro.juyi.activity;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_FrameWork.view.RefreshLoadmoreLayout;
import com.welvatro.juyi.JuyiActivity;
import com.welvatro.juyi.JuyiHttpInformation;
import com.welvatro.juyi.JuyiNoticeResult;
import com.welvatro.juyi.R;
import com.welvatro.juyi.adapter.SysMsgAdapter;
import com.welvatro.juyi.model.Notice;
import com.welvatro.juyi.model.User;

import java.util.ArrayList;

import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;
import xtom.frame.view.XtomRefreshLoadmoreLayout.OnStartListener;

public class SysMsgActivity extends JuyiActivity {
	private RefreshLoadmoreLayout layout;
	private XtomListView list;
	private ProgressBar bar;
	private SysMsgAdapter adapter;
	/**
	 * The adapter is built on this same list. Refresh clears and refills it and load more appends
	 * to it, so the adapter only needs notifyDataSetChanged to show the changes.
	 */
	private ArrayList<Notice> notices = new ArrayList<Notice>();;
	/**
	 * Page index sent as a string, with 0 meaning refresh. Load more increments it before
	 * requesting and a failed load-more decrements it again, so page 2 goes to 3 for the request
	 * and back to 2 on failure.
	 */
	private Integer page = 0;
	private User user;
	private View popView;
	private PopupWindow pop;

	// title
	private ImageView titleLeft;
	private TextView titleTxt;
	private Button titleRight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_sysmsg);
		super.onCreate(savedInstanceState);
		// getList reads the token from this user, so it must be assigned before the first request.
		user = getApplicationContext().getUser();
		getList();
		initPop();
	}

	private void getList() {
		getNetWorker().noticeList(user.getToken(), "1", page.toString());
	}

	private void initPop() {
		popView = LayoutInflater.from(mContext).inflate(
				R.layout.popup_newjoin, null);
		pop = new PopupWindow(popView);
		pop.setFocusable(true);
		// The empty BitmapDrawable gives the window a background, which outside-touch dismissal
		// relies on.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setOutsideTouchable(true);
		pop.setAnimationStyle(R.style.PopupAnimation);
		// The popup fills the screen, and its top view closes it when tapped.
		pop.setWidth(LayoutParams.MATCH_PARENT);
		pop.setHeight(LayoutParams.MATCH_PARENT);
		View top = popView.findViewById(R.id.newjoin_pop_top);
		TextView agree = (TextView) popView.findViewById(R.id.newjoin_agree);
		TextView refuse = (TextView) popView.findViewById(R.id.newjoin_refuse);
		TextView cancel = (TextView) popView.findViewById(R.id.newjoin_cancel);
		top.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				pop.dismiss();
			}
		});
		agree.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Accept picks operatetype by keytype: "5" sends "5" with a last argument of "0",
				// "8" sends "6", and any other keytype sends "8". A successful response maps all
				// three to looktype "3".
				if ("5".equals(adapter.notice.getKeytype()))
					getNetWorker().noticeOperate(user.getToken(),
							adapter.notice.getId(),
							adapter.notice.getKeytype(),
							adapter.notice.getKeyid(), "5", "0");
				else if ("8".equals(adapter.notice.getKeytype()))
					getNetWorker().noticeOperate(user.getToken(),
							adapter.notice.getId(),
							adapter.notice.getKeytype(),
							adapter.notice.getKeyid(), "6", "");
				else
					getNetWorker().noticeOperate(user.getToken(),
							adapter.notice.getId(),
							adapter.notice.getKeytype(),
							adapter.notice.getKeyid(), "8", "");
				pop.dismiss();
			}
		});
		refuse.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Refuse maps keytype "5" to "1", "8" to "7" and any other to "9". On success
				// these become looktype "2".
				if ("5".equals(adapter.notice.getKeytype()))
					getNetWorker().noticeOperate(user.getToken(),
							adapter.notice.getId(),
							adapter.notice.getKeytype(),
							adapter.notice.getKeyid(), "1", "");
				else if ("8".equals(adapter.notice.getKeytype()))
					getNetWorker().noticeOperate(user.getToken(),
							adapter.notice.getId(),
							adapter.notice.getKeytype(),
							adapter.notice.getKeyid(), "7", "");
				else
					getNetWorker().noticeOperate(user.getToken(),
							adapter.notice.getId(),
							adapter.notice.getKeytype(),
							adapter.notice.getKeyid(), "9", "");
				pop.dismiss();
			}
		});
		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				pop.dismiss();
			}
		});
	}

	public void showPop() {
		pop.showAtLocation(popView, Gravity.CENTER, 0, 0);
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		JuyiHttpInformation info = (JuyiHttpInformation) netTask
				.getHttpInformation();
		switch (info) {
		case NOTICE_OPERATE:
			// The type "2" request sent after every refresh gets no dialog, but callAfterDataBack
			// still calls cancelProgressDialog for it.
			if (!"2".equals(netTask.getParams().get("operatetype")))
				showProgressDialog("请稍候");
			break;

		default:
			break;
		}
	}

	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
		JuyiHttpInformation info = (JuyiHttpInformation) netTask
				.getHttpInformation();
		switch (info) {
		case NOTICE_LIST:
			// Reveals the list and hides the initial progress bar once a list response has come
			// back.
			layout.setVisibility(View.VISIBLE);
			bar.setVisibility(View.GONE);
			break;
		case NOTICE_OPERATE:
			cancelProgressDialog();
			break;
		default:
			break;
		}
	}

	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		JuyiHttpInformation info = (JuyiHttpInformation) netTask
				.getHttpInformation();
		switch (info) {
		case NOTICE_LIST:
			JuyiNoticeResult<Notice> nResult = (JuyiNoticeResult<Notice>) baseResult;
			ArrayList<Notice> newNotices = nResult.getObjects();
			// Reads the page from the task's own params rather than the field, so each response is
			// handled as the request that produced it.
			if ("0".equals(netTask.getParams().get("page"))) {// 刷新
				layout.refreshSuccess();
				notices.clear();
				notices.addAll(newNotices);
				// A page shorter than the system page size is the last one. With a page size of 20
				// and 12 notices returned, load more is turned off.
				if (newNotices.size() < getApplicationContext()
						.getSysInitInfo().getSys_pagesize())
					layout.setLoadmoreable(false);
				else
					layout.setLoadmoreable(true);
				// None of the operate success branches matches type "2", so no local state changes
				// when this request succeeds.
				getNetWorker().noticeOperate(user.getToken(), "0", "1", "0",
						"2", "");
			} else {// 加载更多
				layout.loadmoreSuccess();
				// An empty load-more page leaves the page field advanced and turns load more off.
				if (newNotices.size() > 0)// 还有新数据
					notices.addAll(newNotices);
				else {// 没有新数据了
					layout.setLoadmoreable(false);// 设置不可加载更多
					XtomToastUtil.showShortToast(mContext, "已经到最后啦");
				}
			}
			freshData();
			break;
		case NOTICE_OPERATE:
			String type = netTask.getParams().get("operatetype");
			if ("5".equals(type) || "6".equals(type) || "8".equals(type)) {
				adapter.notice.setLooktype("3");
				adapter.notifyDataSetChanged();
			} else if ("1".equals(type) || "7".equals(type) || "9".equals(type)) {
				adapter.notice.setLooktype("2");
				adapter.notifyDataSetChanged();
			} else if ("3".equals(type)) {
				// Type "3" removes the current notice from the shared list instead of changing its
				// looktype.
				notices.remove(adapter.notice);
				adapter.notifyDataSetChanged();
			}
			break;
		default:
			break;
		}
	}

	private void freshData() {
		// The adapter is created on the first response, so its empty-list text can only appear
		// after data or a refresh failure arrives.
		if (adapter == null) {
			adapter = new SysMsgAdapter(mContext, notices);
			adapter.setEmptyString("没有系统通知");
			list.setAdapter(adapter);
		} else
			adapter.notifyDataSetChanged();
	}

	@Override
	protected void callBackForServerFailed(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		JuyiHttpInformation info = (JuyiHttpInformation) netTask
				.getHttpInformation();
		switch (info) {
		case NOTICE_LIST:
			String page = netTask.getParams().get("page");
			if ("0".equals(page)) {// 刷新
				layout.refreshFailed();
				// A failed refresh still builds the adapter so the empty-list text can show.
				freshData();
			} else {// 加载更多
				// Undoes the increment from onStartLoadmore so the next load more asks for the
				// same page again.
				this.page--;
				layout.loadmoreFailed();
			}
			break;
		case NOTICE_OPERATE:
			showTextDialog(baseResult.getMsg());
			break;
		default:
			break;
		}
	}

	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
		JuyiHttpInformation info = (JuyiHttpInformation) netTask
				.getHttpInformation();
		switch (info) {
		case NOTICE_LIST:
			String page = netTask.getParams().get("page");
			if ("0".equals(page)) {// 刷新
				// Unlike a server failure, a network failure on refresh does not call freshData.
				layout.refreshFailed();
			} else {
				// 加载更多
				this.page--;
				layout.loadmoreFailed();
			}
			break;
		case NOTICE_OPERATE:
			cancelProgressDialog();
			break;
		default:
			break;
		}
	}

	@Override
	protected void findView() {
		titleLeft = (ImageView) findViewById(R.id.title_left);
		titleTxt = (TextView) findViewById(R.id.title_text);
		titleRight = (Button) findViewById(R.id.title_right);
		layout = (RefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
		list = (XtomListView) findViewById(R.id.listview);
		bar = (ProgressBar) findViewById(R.id.progressbar);
	}

	@Override
	protected void getExras() {

	}

	@Override
	protected void setListener() {
		titleLeft.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The title is set here rather than in findView.
		titleTxt.setText("系统通知");
		titleRight.setVisibility(View.GONE);
		layout.setOnStartListener(new OnStartListener() {

			@Override
			public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
				page = 0;
				getList();
			}

			@Override
			public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
				page++;
				getList();
			}
		});
	}

	@Override
	public void finish() {
		super.finish();
	}

}
