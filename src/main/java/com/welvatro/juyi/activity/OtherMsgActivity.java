/*
 * Shows a paged list of notices for the signed-in user, filtered by the type extra, which also
 * picks the title. onCreate requests page 0, and the refresh/load-more layout later resets or
 * advances page before calling getList again. The network callbacks merge each result into the ns
 * list, which the OtherMsgAdapter shares, then refresh the adapter. A failed list request for a
 * later page rolls page back, so the next load-more asks for the same page again.
 */
package com.welvatro.juyi.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_FrameWork.view.RefreshLoadmoreLayout;
import com.welvatro.juyi.JuyiActivity;
import com.welvatro.juyi.JuyiHttpInformation;
import com.welvatro.juyi.JuyiNoticeResult;
import com.welvatro.juyi.R;
import com.welvatro.juyi.adapter.OtherMsgAdapter;
import com.welvatro.juyi.model.Notice;

import java.util.ArrayList;

import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

/**
 * 其他消息页面
 */
public class OtherMsgActivity extends JuyiActivity {
	private ImageView titleLeft;
	private TextView titleTxt;
	private Button titleRight;
	private XtomListView list;

	private ProgressBar bar;
	private RefreshLoadmoreLayout layout;

	/**
	 * 显示的通知类型（2=新评论，其他为活动通知）
	 */
	private String type;

	private ArrayList<Notice> ns = new ArrayList<Notice>();
	private OtherMsgAdapter adapter;
	/**
	 * Page counter sent with each list request. It starts at 0, is incremented before a load-more,
	 * and is decremented when that load-more fails.
	 */
	private Integer page = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_sysmsg);
		super.onCreate(savedInstanceState);
		getList();
	}

	/**
	 * 获取消息列表
	 */
	private void getList() {
		// The page goes out as a string. The callbacks read it back from the task's "page" param
		// and compare it with "0" to tell a refresh from a load-more.
		getNetWorker().noticeList(getApplicationContext().getUser().getToken(), type, page.toString());
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		JuyiHttpInformation info = (JuyiHttpInformation) netTask.getHttpInformation();
		switch (info) {
		case NOTICE_OPERATE:
			// Only the operate request gets a blocking dialog. The list request uses the progress
			// bar and layout instead.
			showProgressDialog("请稍候");
			break;
		default:
			break;
		}
	}

	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
		JuyiHttpInformation info = (JuyiHttpInformation) netTask.getHttpInformation();
		switch (info) {
		case NOTICE_LIST:
			// Runs for both success and failure, so the first response of either kind swaps the
			// initial progress bar for the list layout.
			layout.setVisibility(View.VISIBLE);
			bar.setVisibility(View.GONE);
			break;
		case NOTICE_OPERATE:
			cancelProgressDialog();
			break;
		}
	}

	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask, HemaBaseResult baseResult) {
		JuyiHttpInformation information = (JuyiHttpInformation) netTask.getHttpInformation();
		switch (information) {
		case NOTICE_LIST:
			JuyiNoticeResult<Notice> frist = (JuyiNoticeResult<Notice>) baseResult;
			ArrayList<Notice> ns = frist.getObjects();
			// Page 0 replaces the whole list. For example, with a system page size of 20, a
			// 15-item reply turns load-more off, while a 20-item reply leaves it on.
			if ("0".equals(netTask.getParams().get("page"))) {
				layout.refreshSuccess();
				this.ns.clear();
				this.ns.addAll(ns);
				if (ns.size() < getApplicationContext().getSysInitInfo().getSys_pagesize()) {
					layout.setLoadmoreable(false);
				} else {
					layout.setLoadmoreable(true);
				}
			} else {
				layout.loadmoreSuccess();
				// An empty later page turns load-more off. That page number is not rolled back.
				if (ns.size() > 0) {
					this.ns.addAll(ns);
				} else {
					layout.setLoadmoreable(false);
					XtomToastUtil.showShortToast(mContext, "已经到最后啦");
				}
			}
			freshData();
			break;
		case NOTICE_OPERATE:
			String type = netTask.getParams().get("operatetype");
			if ("3".equals(type)) {
				// Removes whatever notice the adapter's notice field holds. The list itself sends
				// no operate request.
				this.ns.remove(adapter.notice);
				adapter.notifyDataSetChanged();
			}
			break;
		}
	}

	/**
	 * Creates the adapter on first use with the shared ns list. After that, changes to ns only
	 * need a notify.
	 */
	private void freshData() {
		if (adapter == null) {
			adapter = new OtherMsgAdapter(mContext, ns, list);
			list.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void callBackForServerFailed(HemaNetTask netTask, HemaBaseResult baseResult) {
		JuyiHttpInformation information = (JuyiHttpInformation) netTask.getHttpInformation();
		switch (information) {
		case NOTICE_LIST:
			String page = netTask.getParams().get("page");
			if ("0".equals(page)) {
				layout.refreshFailed();
				// A failed refresh still calls freshData, so the adapter is attached even when the
				// list is empty.
				freshData();
			} else {
				layout.loadmoreFailed();
				// Rolls back the increment made in onStartLoadmore, so a retry requests the same
				// page.
				this.page--;
			}
			break;
		case NOTICE_OPERATE:
			showTextDialog(baseResult.getMsg());
			break;
		}
	}

	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
		JuyiHttpInformation information = (JuyiHttpInformation) netTask.getHttpInformation();
		switch (information) {
		case NOTICE_LIST:
			String page = netTask.getParams().get("page");
			if ("0".equals(page)) {
				layout.refreshFailed();
			} else {
				layout.loadmoreFailed();
				// Same rollback as the server-failure path. Here the request failed before any
				// server result came back.
				this.page--;
			}
			break;
		case NOTICE_OPERATE:
			cancelProgressDialog();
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
		type = getIntent().getStringExtra("type");
	}

	@Override
	protected void setListener() {
		// 通用标题栏设置
		titleLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OtherMsgActivity.this.finish();
			}
		});

		if ("2".equals(type)) {
			titleTxt.setText("新评论");
		} else {
			titleTxt.setText("活动通知");
		}

		titleRight.setVisibility(View.GONE);

		layout.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {
			@Override
			public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
				// A pull-to-refresh restarts from page 0, and the success handler then clears the
				// old items.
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
}
