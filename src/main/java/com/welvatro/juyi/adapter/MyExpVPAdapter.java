/*
 * A ViewPager adapter with one page per Params entry. Position 0 inflates a pull-to-refresh list
 * of score/exp records, fetched page by page through JuyiNetWorker; every other position shows a
 * web view loading a path under the system web service address. Page 0's views, the page counter
 * and the record list live in fields shared by the refresh listener, the network callbacks and
 * freshData. So instantiateItem for position 0 must run before any refresh or network callback
 * touches layout, list or bar.
 */
package com.welvatro.juyi.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.HemaNetWorker;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_FrameWork.result.HemaPageArrayResult;
import com.welvatro.hm_FrameWork.view.HemaWebView;
import com.welvatro.hm_FrameWork.view.RefreshLoadmoreLayout;
import com.welvatro.juyi.JuyiApplication;
import com.welvatro.juyi.JuyiHttpInformation;
import com.welvatro.juyi.JuyiNetTaskExecuteListener;
import com.welvatro.juyi.JuyiNetWorker;
import com.welvatro.juyi.R;
import com.welvatro.juyi.model.ScoreExp;

import java.util.ArrayList;

import xtom.frame.XtomObject;
import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

/**
 * Pages: the first shows the score/exp record list, the others the exp rules web page.
 */
public class MyExpVPAdapter extends PagerAdapter {
	private Context context;

	private JuyiNetWorker netWorker;

	private RefreshLoadmoreLayout layout;
	private XtomListView list;
	private ProgressBar bar;
	private MyScoreAdapter adapter;

	/**
	 * The page being requested. Refresh resets it to 0 and load-more increments it before sending.
	 * A failed load-more decrements it, so the next load-more asks for the same page again.
	 */
	private Integer page = 0;
	/**
	 * Records shown by MyScoreAdapter, which receives this same list. A page-0 success replaces
	 * its contents and later pages append to it.
	 */
	private ArrayList<ScoreExp> ss = new ArrayList<ScoreExp>();

	private HemaWebView webView;

	private ArrayList<Params> paramsList;

	public MyExpVPAdapter(Context context, ArrayList<Params> paramsList) {
		this.context = context;
		this.paramsList = paramsList;
		netWorker = new JuyiNetWorker(context);
	}

	@Override
	public int getCount() {
		return paramsList.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		Params params = paramsList.get(position);
		// Each Params fires its first refresh only once, and only when its keytype is "0". This
		// uses the layout field, so page 0 must already be instantiated.
		if (params.isFirstSetPrimary) {
			if ("0".equals(params.keytype)) {
				layout.getOnStartListener().onStartRefresh(layout);
				params.isFirstSetPrimary = false;
			}
		}
		super.setPrimaryItem(container, position, object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = null;
		// The page kind is chosen by position, not by keytype.
		if (position == 0) {
			view = LayoutInflater.from(context).inflate(
					R.layout.vpitem_simple, null);
			layout = (RefreshLoadmoreLayout) view
					.findViewById(R.id.refreshLoadmoreLayout);
			list = (XtomListView) view.findViewById(R.id.listview);
			bar = (ProgressBar) view.findViewById(R.id.progressbar);
			layout.setOnStartListener(new OnMyStartListener());
			// The listener is registered here, so network callbacks that touch list, bar and
			// layout arrive only after these views exist.
			netWorker.setOnTaskExecuteListener(new OnTaskExecuteListener(
					context));
		} else {
			view = LayoutInflater.from(context).inflate(R.layout.vpitem_web,
					null);
			webView = (HemaWebView) view.findViewById(R.id.webview);
			String url = JuyiApplication.getInstance().getSysInitInfo()
					.getSys_web_service() + "webview/parm/exprole";
			webView.loadUrl(url);
		}
		container.addView(view);
		return view;
	}

	private class OnMyStartListener implements XtomRefreshLoadmoreLayout.OnStartListener {
		@Override
		public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
			page = 0;
			getList();
		}

		@Override
		public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
			page = page + 1;
			getList();
		}
	}

	private void getList() {
		// The page is sent as a string. The callbacks compare the task's "page" param with "0" to
		// tell a refresh from a load-more.
		netWorker.scoreExpList(JuyiApplication.getInstance().getUser()
				.getToken(), "2", "0", page.toString());
	}

	private class OnTaskExecuteListener extends JuyiNetTaskExecuteListener {
		public OnTaskExecuteListener(Context context) {
			super(context);
		}

		@Override
		public void onPreExecute(HemaNetWorker netWorker, HemaNetTask netTask) {
			JuyiHttpInformation information = (JuyiHttpInformation) netTask
					.getHttpInformation();
			switch (information) {
			case SCOREEXP_LIST:

				break;
			default:
				break;
			}
		}

		@SuppressWarnings("unchecked")
		@Override
		public void onPostExecute(HemaNetWorker netWorker, HemaNetTask netTask) {
			JuyiHttpInformation information = (JuyiHttpInformation) netTask
					.getHttpInformation();
			switch (information) {
			case SCOREEXP_LIST:
				// Post-execute runs for this request whatever the outcome, swapping the progress
				// bar for the list.
				bar.setVisibility(View.GONE);
				layout.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}

		@SuppressWarnings("unchecked")
		@Override
		public void onServerSuccess(HemaNetWorker netWorker,
				HemaNetTask netTask, HemaBaseResult baseResult) {
			JuyiHttpInformation information = (JuyiHttpInformation) netTask
					.getHttpInformation();
			switch (information) {
			case SCOREEXP_LIST:
				HemaPageArrayResult<ScoreExp> sResult = (HemaPageArrayResult<ScoreExp>) baseResult;
				ArrayList<ScoreExp> es = sResult.getObjects();
				if ("0".equals(netTask.getParams().get("page"))) {
					layout.refreshSuccess();
					ss.clear();
					ss.addAll(es);
					// A short first page means no more pages. With a page size of 20, 12 records
					// disables load-more and 20 enables it.
					if (es.size() < JuyiApplication.getInstance().getSysInitInfo().getSys_pagesize()) {
						layout.setLoadmoreable(false);
					} else {
						layout.setLoadmoreable(true);
					}
				} else {
					layout.loadmoreSuccess();
					// An empty later page ends load-more and leaves the page counter at the page
					// that came back empty.
					if (es.size() > 0) {
						ss.addAll(es);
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

		@Override
		public void onServerFailed(HemaNetWorker netWorker,
				HemaNetTask netTask, HemaBaseResult baseResult) {
			JuyiHttpInformation information = (JuyiHttpInformation) netTask
					.getHttpInformation();
			switch (information) {
			case SCOREEXP_LIST:
				if ("0".equals(netTask.getParams().get("page"))) {
					layout.refreshFailed();
					// On a page-0 server failure the list adapter is still set up, so the
					// empty-list text can show.
					freshData();
				} else {
					// Rollback example: if page 3 fails, page returns to 2, so the next load-more
					// requests 3 again.
					page = page - 1;
					layout.loadmoreFailed();
				}
				break;
			default:
				break;
			}
		}

		@Override
		public void onExecuteFailed(HemaNetWorker netWorker,
				HemaNetTask netTask, int failedType) {
			JuyiHttpInformation information = (JuyiHttpInformation) netTask
					.getHttpInformation();
			switch (information) {
			case SCOREEXP_LIST:
				if ("0".equals(netTask.getParams().get("page"))) {
					layout.refreshFailed();
				} else {
					// Same rollback as for a server failure, so a retry repeats the page that
					// failed.
					page = page - 1;
					layout.loadmoreFailed();
				}
				break;
			default:
				break;
			}
		}
	}

	private void freshData() {
		// The adapter is created on the first result and holds ss itself, so later results only
		// need a change notification.
		if (adapter == null) {
			adapter = new MyScoreAdapter(context, ss);
			adapter.setEmptyString("记录为空");
			list.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Per-page settings. keytype "0" marks the page whose first time as the current page starts a
	 * refresh.
	 */
	public static class Params extends XtomObject {
		boolean isFirstSetPrimary = true;
		String keytype;

		public Params(String keytype) {
			this.keytype = keytype;
		}
	}
}
