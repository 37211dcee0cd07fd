/*
 * Supplies a ViewPager with one pull-to-refresh group list page per Params entry, and each page's
 * keytype picks which group list it requests. instantiateItem inflates a page only once and caches
 * it in its Params. It gives each page its own JuyiNetWorker, with an OnMyStartListener that sends
 * groupList requests and an OnTaskExecuteListener that handles the replies. The first time a page
 * becomes primary, setPrimaryItem starts its refresh, so data loads only when a page is shown.
 * Replies go into one of three outer lists chosen by the keyid read back from the request params,
 * and freshData binds or refreshes the matching list adapter.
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
import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

public class MyGroupVPAdapter extends PagerAdapter {
	private Context context;
	private ArrayList<Params> paramsList;
	/**
	 * These lists are owned by the outer adapter and selected by keyid "1", "0" or any other
	 * value, so each page's listener fills only the list that matches its own request.
	 */
	private ArrayList<Group> my_gs = new ArrayList<Group>();
	private ArrayList<Group> join_gs = new ArrayList<Group>();
	private ArrayList<Group> manage_gs = new ArrayList<Group>();
	/**
	 * Created by freshData on the first reply (or first-page failure) for their keyid; after that
	 * only notifyDataSetChanged is called on them.
	 */
	private MyGroupListAdapter myAdapter;
	private MyGroupListAdapter joinAdapter;
	private MyGroupListAdapter manageAdapter;
	
	public MyGroupVPAdapter(Context context, ArrayList<Params> paramsList) {
		this.context = context;
		// The list is stored by reference, so getCount always reflects its current size.
		this.paramsList = paramsList;
	}

	@Override
	public int getCount() {
		return paramsList.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// instantiateItem returns the page view itself as the key object, so an identity check is
		// enough.
		return arg0 == arg1;
	}

	/**
	 * Removes the page view from the container. The view stays in its Params, so it keeps its loaded list.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		Params params = paramsList.get(position);
		// The flag makes the automatic refresh happen once per Params. Calling the layout's own
		// start listener runs OnMyStartListener.onStartRefresh, which resets page to 0 before
		// requesting.
		if (params.isFirstSetPrimary) {
			View current = (View) object;
			RefreshLoadmoreLayout layout = (RefreshLoadmoreLayout)current.findViewById(R.id.refreshLoadmoreLayout);
			layout.getOnStartListener().onStartRefresh(layout);
			params.isFirstSetPrimary = false;
		}
		super.setPrimaryItem(container, position, object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Params params = paramsList.get(position);
		// A cached view is reattached instead of being inflated again, keeping its listeners, list
		// and paging state. destroyItem must have removed it first, because an Android View can
		// have only one parent.
		if (params.view != null) {
			container.addView(params.view);
			return params.view;
		}
        View view = LayoutInflater.from(context).inflate(R.layout.vpitem_simple,null);
        RefreshLoadmoreLayout layout = (RefreshLoadmoreLayout) view.findViewById(R.id.refreshLoadmoreLayout);
		// A separate net worker per page sends each reply to the listener bound to this page's own
		// list, layout and progress bar.
		JuyiNetWorker netWorker = new JuyiNetWorker(context);
		layout.setOnStartListener(new OnMyStartListener(params, netWorker));
		netWorker.setOnTaskExecuteListener(new OnTaskExecuteListener(context, view));
        container.addView(view);
		params.view = view;
		return view;
	}

	private class OnMyStartListener implements XtomRefreshLoadmoreLayout.OnStartListener{
		private String keyid;
		/**
		 * Zero-based page number, sent as text through toString.
		 */
		private Integer page = 0;
		private JuyiNetWorker netWorker;
		
		public OnMyStartListener(Params params, JuyiNetWorker netWorker) {
			this.netWorker = netWorker;
			// keytype 0 -> keyid 1 (created), keytype 1 -> keyid 0 (joined), otherwise keyid 2 (managed)
			if ("0".equals(params.keytype)) {
				keyid = "1";
			}else if ("1".equals(params.keytype)) {
				keyid = "0";
			}else {
				keyid = "2";
			}
		}

		@Override
		public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
			page = 0;
			getList();
		}

		@Override
		public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
			// The counter moves forward before the request; the failure handlers step it back, so
			// a retried load-more asks for the same page.
			page++;
			getList();
		}
		
		private void getList() {
			// The keyid sent here comes back in the task params, and onServerSuccess uses it to
			// pick the target list.
			netWorker.groupList(JuyiApplication.getInstance().getUser().getToken(), "1",keyid, page.toString());
		}
	}
	
	private class OnTaskExecuteListener extends JuyiNetTaskExecuteListener{
		private ProgressBar bar;
		private RefreshLoadmoreLayout layout;
		private XtomListView list;
		
		public OnTaskExecuteListener(Context context, View v) {
			super(context);
			list = (XtomListView)v.findViewById(R.id.listview);
			layout = (RefreshLoadmoreLayout)v.findViewById(R.id.refreshLoadmoreLayout);
			bar = (ProgressBar)v.findViewById(R.id.progressbar);
		}

		@Override
		public void onPreExecute(HemaNetWorker netWorker, HemaNetTask netTask) {
			JuyiHttpInformation information = (JuyiHttpInformation)netTask.getHttpInformation();
			// No GROUP_LIST work is done before the request starts.
			switch (information) {
			case GROUP_LIST:
				break;
			default:
				break;
			}
		}

		@Override
		public void onPostExecute(HemaNetWorker netWorker, HemaNetTask netTask) {
			JuyiHttpInformation information = (JuyiHttpInformation)netTask.getHttpInformation();
			switch (information) {
			case GROUP_LIST:
				// When a GROUP_LIST task finishes, the progress bar is hidden and the refresh
				// layout is shown.
				bar.setVisibility(View.GONE);
				layout.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}

		@Override
		public void onServerSuccess(HemaNetWorker netWorker, HemaNetTask netTask,
				HemaBaseResult baseResult) {
			JuyiHttpInformation information = (JuyiHttpInformation)netTask.getHttpInformation();
			switch (information) {
			case GROUP_LIST:
				HemaPageArrayResult<Group> gResult = (HemaPageArrayResult<Group>) baseResult;
				ArrayList<Group> gs = gResult.getObjects();
				// keyid and page are taken from the request's own params, so the reply is routed
				// by what was actually asked for.
				String keyid = netTask.getParams().get("keyid");
				String page = netTask.getParams().get("page");
				// A first page shorter than pageSize means there is nothing more to load. For
				// example, with pageSize 20, a first page of 12 turns load-more off, while a page
				// of 20 turns it on.
				int pageSize = JuyiApplication.getInstance().getSysInitInfo().getSys_pagesize();
				if ("1".equals(keyid)) {//我创建的
					if ("0".equals(page)) {
						layout.refreshSuccess();
						my_gs.clear();
						my_gs.addAll(gs);
						if (gs.size() < pageSize) {
							layout.setLoadmoreable(false);
						}else {
							layout.setLoadmoreable(true);
						}
					}else {
						layout.loadmoreSuccess();
						if (gs.size() > 0) {
							my_gs.addAll(gs);
						}else {
							layout.setLoadmoreable(false);
							XtomToastUtil.showShortToast(context, "已经到最后啦");
						}
					}
				}else if ("0".equals(keyid)) {//我加入的
					if ("0".equals(page)) {
						layout.refreshSuccess();
						join_gs.clear();
						join_gs.addAll(gs);
						if (gs.size() < pageSize) {
							layout.setLoadmoreable(false);
						}else {
							layout.setLoadmoreable(true);
						}
					}else {
						layout.loadmoreSuccess();
						if (gs.size() > 0) {
							join_gs.addAll(gs);
						}else {
							layout.setLoadmoreable(false);
							XtomToastUtil.showShortToast(context, "已经到最后啦");
						}
					}
				}else {//我管理的
					if ("0".equals(page)) {
						layout.refreshSuccess();
						manage_gs.clear();
						manage_gs.addAll(gs);
						if (gs.size() < pageSize) {
							layout.setLoadmoreable(false);
						}else {
							layout.setLoadmoreable(true);
						}
					}else {
						layout.loadmoreSuccess();
						if (gs.size() > 0) {
							manage_gs.addAll(gs);
						}else {
							layout.setLoadmoreable(false);
							XtomToastUtil.showShortToast(context, "已经到最后啦");
						}
					}
				}
				// Runs after every branch so the page's list view gets its adapter or a change
				// notification.
				freshData(keyid);
				break;
			default:
				break;
			}
		}

		@Override
		public void onServerFailed(HemaNetWorker netWorker, HemaNetTask netTask,
				HemaBaseResult baseResult) {
			JuyiHttpInformation information = (JuyiHttpInformation)netTask.getHttpInformation();
			switch (information) {
			case GROUP_LIST:
				// A failed first page still calls freshData, so the list gets its adapter even
				// with no data.
				if ("0".equals(netTask.getParams().get("page"))) {
					layout.refreshFailed();
					String keyid = netTask.getParams().get("keyid");
					freshData(keyid);
				}else {
					// The cast holds because instantiateItem set an OnMyStartListener on this same
					// layout. The decrement undoes onStartLoadmore's increment: if page 2 fails,
					// page goes back to 1, and the next load-more asks for 2 again.
					layout.loadmoreFailed();
					((OnMyStartListener) layout.getOnStartListener()).page--;
				}
				break;
			default:
				break;
			}
		}

		@Override
		public void onExecuteFailed(HemaNetWorker netWorker, HemaNetTask netTask,
				int failedType) {
			JuyiHttpInformation information = (JuyiHttpInformation)netTask.getHttpInformation();
			switch (information) {
			case GROUP_LIST:
				// A task that failed to execute is handled the same way as a server failure.
				if ("0".equals(netTask.getParams().get("page"))) {
					layout.refreshFailed();
					String keyid = netTask.getParams().get("keyid");
					freshData(keyid);
				}else {
					layout.loadmoreFailed();
					((OnMyStartListener) layout.getOnStartListener()).page--;
				}
				break;
			default:
				break;
			}
		}
		
		private void freshData(String keyid) {
			// The first call for a keyid creates the adapter over the shared list and sets it on
			// this page's list view. Later calls only notify it, because it already holds the list
			// that onServerSuccess updated.
			if ("1".equals(keyid)) {
				if (myAdapter == null) {
					myAdapter = new MyGroupListAdapter(context, my_gs, list);
					myAdapter.setEmptyString("您没有创建群组");
					list.setAdapter(myAdapter);
				}else {
					myAdapter.notifyDataSetChanged();
				}
			}else if ("0".equals(keyid)) {
				if (joinAdapter == null) {
					joinAdapter = new MyGroupListAdapter(context, join_gs, list);
					joinAdapter.setEmptyString("您没有加入群组");
					list.setAdapter(joinAdapter);
				}else {
					joinAdapter.notifyDataSetChanged();
				}
			}else {
				if (manageAdapter == null) {
					manageAdapter = new MyGroupListAdapter(context, manage_gs, list);
					manageAdapter.setEmptyString("您没有管理的群组");
					list.setAdapter(manageAdapter);
				}else {
					manageAdapter.notifyDataSetChanged();
				}
			}
		}
		
	}
	
	public static class Params extends XtomObject{
		/**
		 * Stays true until setPrimaryItem has refreshed this page automatically once.
		 */
		boolean isFirstSetPrimary = true;
		/**
		 * Read only by OnMyStartListener. Because it is tested with "0".equals, a null keytype
		 * falls into the keyid "2" branch.
		 */
		String keytype;
		/**
		 * Set by instantiateItem and kept after destroyItem, so a page's view and loaded rows
		 * survive being scrolled away.
		 */
		View view;

		public Params(String keytype) {
			this.keytype = keytype;
		}
	}
	
}
