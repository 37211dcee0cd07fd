/*
 * Base for paged list screens. A subclass supplies the title, getList, which sends the request
 * using page, and createAdapter. Pull-to-refresh sets page to 0 and load-more raises it before
 * calling getList. Responses carrying a "page" parameter replace or extend items; the adapter is
 * created on the first result and notified after that. Failed load-more steps page back so a retry
 * asks for the same page.
 */
package com.welvatro.juyi.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaAdapter;
import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_FrameWork.result.HemaPageArrayResult;
import com.welvatro.hm_FrameWork.view.RefreshLoadmoreLayout;
import com.welvatro.juyi.JuyiActivity;
import com.welvatro.juyi.R;
import com.welvatro.juyi.model.User;

import java.util.ArrayList;

import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

/**
 * 分页列表界面共同部分（同NewsListActivity，用activity_shopquanlist）
 */
public abstract class PageListActivity<T> extends JuyiActivity {
	private ImageView titleLeft;
	private TextView titleTxt;
	private Button titleRight;
	private RefreshLoadmoreLayout layout;
	protected XtomListView list;
	private ProgressBar bar;
	/**
	 * Read in setListener, so getList can use it when onCreate calls it right after
	 * super.onCreate.
	 */
	protected User user;
	protected ArrayList<T> items = new ArrayList<T>();
	/**
	 * Zero-based page number, sent as a string by subclasses; refresh sets 0, load-more adds 1, a
	 * failed load-more takes 1 away.
	 */
	protected Integer page = 0;
	protected HemaAdapter adapter;

	protected abstract String title();

	protected abstract void getList();

	protected abstract HemaAdapter createAdapter();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_shopquanlist);
		super.onCreate(savedInstanceState);
		// The first request runs after super.onCreate, by which time setListener has set user.
		getList();
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
	}

	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
		// Swaps the spinner for the list after any response, success or failure.
		bar.setVisibility(View.GONE);
		layout.setVisibility(View.VISIBLE);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask, HemaBaseResult baseResult) {
		// A row's own request, such as a like, carries no page and leaves the list as it is.
		if (netTask.getParams().get("page") == null)
			return;
		ArrayList<T> ts = ((HemaPageArrayResult<T>) baseResult).getObjects();
		// On page "0" the list is replaced. Load-more stays on only if the page was full: with a
		// page size of 10, 10 rows allow more and 7 rows turn it off.
		if ("0".equals(netTask.getParams().get("page"))) {
			layout.refreshSuccess();
			items.clear();
			items.addAll(ts);
			layout.setLoadmoreable(ts.size() >= getApplicationContext().getSysInitInfo().getSys_pagesize());
		} else {
			layout.loadmoreSuccess();
			// An empty later page turns load-more off and shows an "end of list" toast; page keeps
			// the number of the empty page.
			if (ts.size() > 0) {
				items.addAll(ts);
			} else {
				layout.setLoadmoreable(false);
				XtomToastUtil.showShortToast(mContext, "已经到最后啦");
			}
		}
		freshData();
	}

	private void freshData() {
		// The adapter is created lazily, so subclasses can hand it the already filled items and
		// list; later calls only redraw.
		if (adapter == null) {
			adapter = createAdapter();
			list.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void callBackForServerFailed(HemaNetTask netTask, HemaBaseResult baseResult) {
		// A failed refresh still builds the adapter so the empty-list message can appear.
		if ("0".equals(netTask.getParams().get("page"))) {
			layout.refreshFailed();
			freshData();
		} else {
			layout.loadmoreFailed();
			// The decrement happens only for paged requests; page 3 failing sets page back to 2,
			// so the next load-more asks for 3 again.
			if (netTask.getParams().get("page") != null)
				page--;
		}
	}

	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
		if ("0".equals(netTask.getParams().get("page")))
			layout.refreshFailed();
		else {
			layout.loadmoreFailed();
			if (netTask.getParams().get("page") != null)
				page--;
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
		user = getApplicationContext().getUser();
		titleLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleTxt.setText(title());
		titleRight.setVisibility(View.GONE);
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
