/*
 * A pager adapter whose pages each list groups, either those tied to one community or those near a
 * stored location, chosen by each page's Params keytype. instantiateItem inflates one layout per
 * page and gives it its own JuyiNetWorker, an OnMyStartListener that requests group pages by
 * number, and an OnTaskExecuteListener bound to that page's views. A page's first refresh runs
 * when it first becomes the primary item. Results are sorted into commGs or nearGs by the
 * request's keytype and shown through lazily created GroupAdapters. These lists and adapters live
 * on the outer class, so all pages' listeners share them.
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
import com.welvatro.hm_FrameWork.view.RefreshLoadmoreLayout;
import com.welvatro.juyi.JuyiApplication;
import com.welvatro.juyi.JuyiHttpInformation;
import com.welvatro.juyi.JuyiNetTaskExecuteListener;
import com.welvatro.juyi.JuyiNetWorker;
import com.welvatro.juyi.R;
import com.welvatro.juyi.model.Group;

import java.util.ArrayList;

import xtom.frame.XtomObject;
import xtom.frame.util.XtomSharedPreferencesUtil;
import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

public class CommGroupVPAdapter extends PagerAdapter {
	private ArrayList<Params> paramsList;
	private Context context;
	/**
	 * layout0 is the layout at position 0 and layout1 the last one built at any other position;
	 * freshList needs both to have been set.
	 */
	private RefreshLoadmoreLayout layout0, layout1;
	private String commid;
	/**
	 * Request keytype "2" results go into commGs and any other keytype into nearGs, whichever page
	 * received them.
	 */
	private ArrayList<Group> commGs = new ArrayList<Group>();
	private ArrayList<Group> nearGs = new ArrayList<Group>();
	/**
	 * Each adapter is null until the first group-list reply of its keytype reaches freshData.
	 */
	private GroupAdapter commAdapter, nearAdapter;

	public CommGroupVPAdapter(Context context, ArrayList<Params> paramsList,
			String commid) {
		this.context = context;
		this.paramsList = paramsList;
		this.commid = commid;
	}

	public int getCount() {
		return paramsList.size();
	}

	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

	public static class Params extends XtomObject {
		/**
		 * Cleared once the page has auto-refreshed, so later swipes back to it do not reload.
		 */
		boolean isFirstSetPrimary = true;
		String keytype;// 0表示本社区的，其他表示附近的

		public Params(String keytype) {
			this.keytype = keytype;
		}
	}

	public void destroyItem(ViewGroup container, int position, Object object) {
		
	}

	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		Params params = paramsList.get(position);
		// The refresh goes through the layout's own listener, which resets page to 0 and sends the
		// request.
		if (params.isFirstSetPrimary) {
			RefreshLoadmoreLayout layout = (RefreshLoadmoreLayout) (((View) object)
					.findViewById(R.id.refreshLoadmoreLayout));
			layout.getOnStartListener().onStartRefresh(layout);
			params.isFirstSetPrimary = false;
		}
		super.setPrimaryItem(container, position, object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Params params = paramsList.get(position);
		View view = LayoutInflater.from(context).inflate(R.layout.vpitem_simple,
				null);
		// A worker per page ties each request's callbacks to that page's list, layout and progress
		// bar.
		JuyiNetWorker netWorker = new JuyiNetWorker(context);
		if (position == 0) {
			layout0 = (RefreshLoadmoreLayout) view
					.findViewById(R.id.refreshLoadmoreLayout);
			layout0.setOnStartListener(new OnMyStartListener(params, netWorker));
		} else {
			layout1 = (RefreshLoadmoreLayout) view
					.findViewById(R.id.refreshLoadmoreLayout);
			layout1.setOnStartListener(new OnMyStartListener(params, netWorker));
		}
		netWorker.setOnTaskExecuteListener(new OnTaskExecuteListener(context,
				view));
		container.addView(view);
		return view;
	}

	public void freshList() {
		// Both layouts must exist, so this is only valid after pages at position 0 and at another
		// position were instantiated.
		layout0.getOnStartListener().onStartRefresh(layout0);
		layout1.getOnStartListener().onStartRefresh(layout1);
	}

	private class OnMyStartListener implements XtomRefreshLoadmoreLayout.OnStartListener {
		private Integer page = 0;
		private JuyiNetWorker netWorker;
		private String keytype, keyid;

		public OnMyStartListener(Params params, JuyiNetWorker netWorker) {
			this.netWorker = netWorker;
			// Params keytype "0" becomes request keytype "2" keyed by commid; anything else
			// becomes "3" keyed by the saved lng and lat joined with a comma.
			if ("0".equals(params.keytype)) {
				keytype = "2";
				keyid = commid;
			} else {
				keytype = "3";
				keyid = XtomSharedPreferencesUtil.get(context, "lng") + ","
						+ XtomSharedPreferencesUtil.get(context, "lat");
			}
		}

		public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
			// A page of "0" is what the result handlers read as a refresh rather than a load-more.
			page = 0;
			getList();
		}

		public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
			// The page advances before the request; undoLoadmore rolls it back if that request
			// fails.
			page++;
			getList();
		}

		private void getList() {
			netWorker.groupList(JuyiApplication.getInstance().getUser()
					.getToken(), keytype, keyid, page.toString());
		}

		private void undoLoadmore(String failedPage) {
			// Rolls back only if no other request moved the page since. For example, if a load of
			// page 2 fails after a refresh reset page to 0, "0" is not "2" and nothing changes.
			if (page.toString().equals(failedPage))
				page--;
		}
	}

	private class OnTaskExecuteListener extends JuyiNetTaskExecuteListener {
		private XtomListView list;
		private RefreshLoadmoreLayout layout;
		private ProgressBar bar;

		public OnTaskExecuteListener(Context context, View v) {
			super(context);
			list = (XtomListView) v.findViewById(R.id.listview);
			layout = (RefreshLoadmoreLayout) v
					.findViewById(R.id.refreshLoadmoreLayout);
			bar = (ProgressBar) v.findViewById(R.id.progressbar);
		}

		@Override
		public void onPreExecute(HemaNetWorker netWorker, HemaNetTask netTask) {
			JuyiHttpInformation information = ((JuyiHttpInformation) netTask
					.getHttpInformation());
			switch (information) {
			default:
				break;
			}
		}

		@Override
		public void onPostExecute(HemaNetWorker netWorker, HemaNetTask netTask) {
			JuyiHttpInformation information = ((JuyiHttpInformation) netTask
					.getHttpInformation());
			switch (information) {
			case GROUP_LIST:
				// Runs after every group-list task, successful or not, so the spinner gives way to
				// the list.
				bar.setVisibility(View.GONE);
				layout.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}

		@Override
		public void onServerSuccess(HemaNetWorker netWorker, HemaNetTask netTask, HemaBaseResult baseResult) {
			JuyiHttpInformation information = ((JuyiHttpInformation) netTask
					.getHttpInformation());
			switch (information) {
			case GROUP_LIST:
				HemaPageArrayResult<Group> gResult = (HemaPageArrayResult<Group>) baseResult;
				ArrayList<Group> gs = gResult.getObjects();
				// keytype and page come from the finished task's own params, so the result is
				// sorted by the request that produced it, not by current listener state.
				String keytype = netTask.getParams().get("keytype");
				String page = netTask.getParams().get("page");
				int pageSize = JuyiApplication.getInstance().getSysInitInfo()
						.getSys_pagesize();
				if ("2".equals(keytype)) {
					if ("0".equals(page)) {
						layout.refreshSuccess();
						commGs.clear();
						commGs.addAll(gs);
						// A refresh shorter than a full page ends paging. For example, with a page
						// size of 20, 15 groups turn load-more off.
						if (gs.size() < pageSize)
							layout.setLoadmoreable(false);
						else
							layout.setLoadmoreable(true);
					} else {
						layout.loadmoreSuccess();
						// A non-empty page is appended without comparing it to the page size; only
						// an empty page turns load-more off and shows the end-of-list toast.
						if (gs.size() > 0)
							commGs.addAll(gs);
						else {
							layout.setLoadmoreable(false);
							XtomToastUtil.showShortToast(context, "已经到最后啦");
						}
					}
				} else {// 附近的
					if ("0".equals(page)) {
						layout.refreshSuccess();
						nearGs.clear();
						nearGs.addAll(gs);
						if (gs.size() < pageSize)
							layout.setLoadmoreable(false);
						else
							layout.setLoadmoreable(true);
					} else {
						layout.loadmoreSuccess();
						if (gs.size() > 0)
							nearGs.addAll(gs);
						else {
							layout.setLoadmoreable(false);
							XtomToastUtil.showShortToast(context, "已经到最后啦");
						}
					}
				}
				freshData(keytype);
				break;
			}
		}

		private void freshData(String keytype) {
			if ("2".equals(keytype)) {
				// The adapter is bound to the list of whichever page first gets a reply of this
				// keytype; later replies only notify it.
				if (commAdapter == null) {
					commAdapter = new GroupAdapter(context, commGs, list, 0);
					commAdapter.setEmptyString("没有关联社区的群组");
					list.setAdapter(commAdapter);
				} else
					commAdapter.notifyDataSetChanged();
			} else {
				if (nearAdapter == null) {
					nearAdapter = new GroupAdapter(context, nearGs, list, 1);
					nearAdapter.setEmptyString("附近没有群组");
					list.setAdapter(nearAdapter);
				} else
					nearAdapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onServerFailed(HemaNetWorker netWorker, HemaNetTask netTask, HemaBaseResult baseResult) {
			JuyiHttpInformation information = ((JuyiHttpInformation) netTask
					.getHttpInformation());
			switch (information) {
			case GROUP_LIST:
				// A failed refresh still calls freshData so the list gets an adapter and its empty
				// message.
				if ("0".equals(netTask.getParams().get("page"))) {
					layout.refreshFailed();
					freshData(netTask.getParams().get("keytype"));
				} else {
					layout.loadmoreFailed();
					((OnMyStartListener) layout.getOnStartListener())
							.undoLoadmore(netTask.getParams().get("page"));
				}
				break;
			default:
				break;
			}
		}

		@Override
		public void onExecuteFailed(HemaNetWorker netWorker, HemaNetTask netTask, int failedType) {
			JuyiHttpInformation information = ((JuyiHttpInformation) netTask
					.getHttpInformation());
			switch (information) {
			case GROUP_LIST:
				// Unlike a server failure, a failed execution does not call freshData, so no
				// adapter is created here.
				if ("0".equals(netTask.getParams().get("page"))) {
					layout.refreshFailed();
				} else {
					layout.loadmoreFailed();
					((OnMyStartListener) layout.getOnStartListener())
							.undoLoadmore(netTask.getParams().get("page"));
				}
				break;
			default:
				break;
			}
		}
	}
}
