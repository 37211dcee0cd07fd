/*
 * Shows a paged list of clients fetched with clientList, using type "2" and the id from the intent
 * extra "id". Pull-to-refresh resets the page counter to 0 and reloads; load-more increments it
 * and asks for the next page. A page-0 result replaces the shared list cs, while later pages are
 * appended to it; the adapter is created once and then only notified. Failed load-more requests
 * roll the counter back so the same page is requested again.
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
import com.welvatro.hm_FrameWork.result.HemaPageArrayResult;
import com.welvatro.hm_FrameWork.view.RefreshLoadmoreLayout;
import com.welvatro.juyi.JuyiActivity;
import com.welvatro.juyi.JuyiHttpInformation;
import com.welvatro.juyi.R;
import com.welvatro.juyi.adapter.DianzanAdapter;
import com.welvatro.juyi.model.Client;

import java.util.ArrayList;

import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

public class DianzanActivity extends JuyiActivity{
	private ImageView titleLeft;
	private TextView titleTxt;
	private Button titleRight;
	private RefreshLoadmoreLayout layout;
	private XtomListView list;
	private DianzanAdapter adapter;
	/**
	 * Zero-based page index, sent as a string; "0" marks a refresh rather than a load-more.
	 */
	private Integer page = 0;
	private String idExa;
	/**
	 * The adapter is built over this same list, so it is changed in place with clear and addAll
	 * rather than reassigned.
	 */
	private ArrayList<Client> cs = new ArrayList<Client>();
	private ProgressBar bar;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_shopquanlist);
		super.onCreate(savedInstanceState);
		getList();
	}
	private void getList(){
		// The page is sent as text; the reply handlers read it back from the task's "page"
		// parameter.
		getNetWorker().clientList(getApplicationContext().getUser().getToken(), "2", idExa, "无", "", page.toString());
	}
	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		JuyiHttpInformation information = (JuyiHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		default:
			break;
		}
	}

	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
		JuyiHttpInformation information = (JuyiHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case CLIENT_LIST:
			// Swaps the progress bar for the list once a client-list request has come back.
			bar.setVisibility(View.GONE);
			layout.setVisibility(View.VISIBLE);
			break;
		default:
			break;

		}
	}

	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		JuyiHttpInformation information = (JuyiHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case CLIENT_LIST:
			@SuppressWarnings("unchecked")
			HemaPageArrayResult<Client> bResult = (HemaPageArrayResult<Client>) baseResult;
			ArrayList<Client> cs = bResult.getObjects();
			// Branches on the page the request carried, not on this.page, which may have moved on
			// since the request was sent.
			if ("0".equals(netTask.getParams().get("page"))) {
				layout.refreshSuccess();
				this.cs.clear();
				this.cs.addAll(cs);
				// With a system page size of 10, a first page of 7 clients disables load-more,
				// while a full 10 keeps it enabled.
				if (cs.size() < getApplicationContext().getSysInitInfo()
						.getSys_pagesize()) {
					layout.setLoadmoreable(false);
				} else {
					layout.setLoadmoreable(true);
				}
			} else {
				layout.loadmoreSuccess();
				// An empty later page means the end was reached, so load-more is turned off and a
				// toast is shown.
				if (cs.size() > 0) {
					this.cs.addAll(cs);
				} else {
					layout.setLoadmoreable(false);
					XtomToastUtil.showShortToast(mContext, "已经到最后啦");
				}
			}
			freshData();
			break;
		default:
			break;

		}
	}

	private void freshData() {
		// The first call creates and attaches the adapter with its empty-list text; later calls
		// only notify it.
		if (adapter == null) {
			adapter = new DianzanAdapter(mContext, cs, list);
			adapter.setEmptyString("还没人点赞");
			list.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void callBackForServerFailed(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		JuyiHttpInformation information = (JuyiHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case CLIENT_LIST:
			String page = netTask.getParams().get("page");
			if ("0".equals(page)) {
				layout.refreshFailed();
				freshData();
			} else {
				layout.loadmoreFailed();
				// The counter is decremented only if it still equals the failed page. If page 2
				// fails, it drops to 1 and the next load-more asks for 2 again; if a refresh has
				// already reset it to 0, "2" does not match and it stays 0.
				if (page.equals(String.valueOf(this.page)))
					this.page--;
			}
			break;
		default:
			break;

		}
	}

	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
		JuyiHttpInformation information = (JuyiHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case CLIENT_LIST:
			String page = netTask.getParams().get("page");
			if ("0".equals(page)) {
				layout.refreshFailed();
			} else {
				layout.loadmoreFailed();
				if (page.equals(String.valueOf(this.page)))
					this.page--;
			}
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
		idExa = getIntent().getStringExtra("id");
	}

	@Override
	protected void setListener() {
		titleLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleTxt.setText("点赞的人");
		titleRight.setVisibility(View.GONE);
		layout.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {
			// 刷新相应
			@Override
			public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
				// Resetting to 0 makes the reply take the replace-and-reset branch.
				page = 0;
				getList();
			}

			// 加载跟多响应
			@Override
			public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
				// Raised before the request, so a failure must undo it in the failure callbacks.
				page++;
				getList();
			}
		});

	}
}
