/*
 * Shows a paged list of activities for the group whose id arrives in the launching intent, with
 * pull-to-refresh and load-more. getList sends the current page number. The success and failure
 * callbacks read that number back from the request parameters to tell a refresh from a load-more.
 * The shared activities list is then replaced or extended and pushed to the adapter. A successful
 * ACTIVITY_OPERATE response reloads the list from page 0 through the refresh listener.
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
import com.welvatro.juyi.adapter.ActivityListAdapter;
import com.welvatro.juyi.model.MActivity;

import java.util.ArrayList;

import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

public class GroupActsActivity extends JuyiActivity {
	private ImageView titleLeft;
	private TextView titleTxt;
	private Button titleRight;

	private RefreshLoadmoreLayout layout;
	private XtomListView list;
	/**
	 * Index of the most recently requested page: reset to 0 by refresh, incremented by load-more,
	 * and stepped back by one when a load-more fails.
	 */
	private Integer page = 0;
	private ActivityListAdapter adapter;
	/**
	 * Backing list handed to the adapter; it is changed in place, so notifyDataSetChanged is
	 * enough to show new rows.
	 */
	private ArrayList<MActivity> activities = new ArrayList<MActivity>();
	private ProgressBar bar;

	private String groupid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_shopquanlist);
		super.onCreate(savedInstanceState);
		getList();
	}

	/**
	 * Requests one page using the current page field as a string; the callbacks depend on that
	 * "page" parameter being echoed in the task params.
	 */
	private void getList() {
		getNetWorker().activityList("", getApplicationContext().getUser()
				.getId(), getCityName(), "7", groupid, "0", "0", "0",
				page.toString());
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		JuyiHttpInformation information = (JuyiHttpInformation) netTask
				.getHttpInformation();
		// Only the operate request gets a blocking dialog; list loads use the progress bar and the
		// layout's own indicators instead.
		switch (information) {
		case ACTIVITY_OPERATE:
			showProgressDialog("正在报名");
			break;
		}
	}

	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
		JuyiHttpInformation information = (JuyiHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case ACTIVITY_LIST:
			// On any finished list request the initial progress bar is hidden and the list layout
			// shown, whatever the outcome.
			bar.setVisibility(View.GONE);
			layout.setVisibility(View.VISIBLE);
			break;
		case ACTIVITY_OPERATE:
			cancelProgressDialog();
			break;
		}
	}

	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		JuyiHttpInformation information = (JuyiHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case ACTIVITY_LIST:
			HemaPageArrayResult<MActivity> aResult = (HemaPageArrayResult<MActivity>) baseResult;
			ArrayList<MActivity> items = aResult.getObjects();
			// Decides by the page sent with this request, not the page field, which may already
			// have moved. Example: with sys_pagesize 10, a first page of 7 items disables
			// load-more, while 10 items enables it.
			if ("0".equals(netTask.getParams().get("page"))) {
				layout.refreshSuccess();
				activities.clear();
				activities.addAll(items);
				if (items.size() < getApplicationContext().getSysInitInfo()
						.getSys_pagesize()) {
					layout.setLoadmoreable(false);
				} else {
					layout.setLoadmoreable(true);
				}
			} else {
				layout.loadmoreSuccess();
				// An empty later page means the end was reached: nothing is added, load-more is
				// turned off and the user is told.
				if (items.size() > 0) {
					activities.addAll(items);
				} else {
					layout.setLoadmoreable(false);
					XtomToastUtil.showShortToast(mContext, "已经到最后啦");
				}
			}
			freshData();
			break;
		case ACTIVITY_OPERATE:
			// Reuses the refresh listener, so the list reloads from page 0 after a successful
			// operation.
			layout.getOnStartListener().onStartRefresh(layout);
			break;
		}
	}

	private void freshData() {
		// The adapter is built on the first result and bound to the same activities list; later
		// results only notify it.
		if (adapter == null) {
			adapter = new ActivityListAdapter(mContext, activities, list);
			adapter.setEmptyString("该群组还没有活动");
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
		case ACTIVITY_LIST:
			String page = netTask.getParams().get("page");
			if ("0".equals(page)) {
				layout.refreshFailed();
				// Calling freshData here lets the adapter be created after a failed first load, so
				// its empty text can appear.
				freshData();
			} else {
				// Steps the counter back so a retry asks for the same page: a failed load of page
				// 3 leaves page at 2, and the next load-more asks for 3 again.
				this.page = Integer.parseInt(page) - 1;
				layout.loadmoreFailed();
			}
			break;
		case ACTIVITY_OPERATE:
			showTextDialog(baseResult.getMsg());
			break;
		}
	}

	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
		JuyiHttpInformation information = (JuyiHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case ACTIVITY_LIST:
			String page = netTask.getParams().get("page");
			if ("0".equals(page)) {
				layout.refreshFailed();
			} else {
				// Same rollback as for a server failure, but the adapter is not created or
				// refreshed here.
				this.page = Integer.parseInt(page) - 1;
				layout.loadmoreFailed();
			}
			break;
		case ACTIVITY_OPERATE:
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
		groupid = getIntent().getStringExtra("groupid");
	}

	@Override
	protected void setListener() {
		titleLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleTxt.setText("群活动");
		titleRight.setVisibility(View.GONE);
		// Both gestures go through getList; refresh resets page to 0 first, while load-more
		// advances it before requesting.
		layout.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {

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

}
