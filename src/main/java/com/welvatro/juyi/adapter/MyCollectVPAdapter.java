/*
 * Builds ViewPager pages that each show a refreshable, paged list of the current user's shops or
 * blogs, chosen by the keytype in each Params entry. instantiateItem inflates a page and connects
 * its RefreshLoadmoreLayout to two listeners: an OnMyStartListener, which sends shopList or
 * blogList requests with a page counter, and an OnTaskExecuteListener, which receives the results.
 * setPrimaryItem starts a page's first refresh the first time that page becomes primary. Results
 * go into the shops and blogs lists and the shopAdapter and blogAdapter fields, which belong to
 * the outer adapter and so are shared by all pages.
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
import com.welvatro.juyi.model.Blog;
import com.welvatro.juyi.model.Shop;
import com.welvatro.juyi.model.User;

import java.util.ArrayList;

import xtom.frame.XtomObject;
import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

public class MyCollectVPAdapter extends PagerAdapter
{

	private User user;
	private Context context;
	private ArrayList<Params> paramsList;
	public MyCollectVPAdapter(Context context, ArrayList<Params> paramsList)
	{
		this.context = context;
		this.paramsList = paramsList;
		// The user is read once here, and every later request takes its token from this object.
		user = JuyiApplication.getInstance().getUser();
	}
	@Override
	public int getCount()
	{
		return paramsList.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1)
	{
		// instantiateItem returns the inflated page view itself, so the key object and the view
		// are compared by identity.
		return arg0 == arg1;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {

	}
	@Override
	public void setPrimaryItem(ViewGroup container, int position,
			Object object) {
		Params params = paramsList.get(position);
		// The flag lives in the Params entry rather than in the view, so the automatic refresh
		// runs once per entry; if a page is inflated again for the same position, this step does
		// not refresh it.
		if(params.isFirstSetPrimary)
		{
			RefreshLoadmoreLayout refreshLoadmoreLayout = ((RefreshLoadmoreLayout)((View)object).findViewById(R.id.refreshLoadmoreLayout));
			// This calls the listener set in instantiateItem directly, so instantiateItem must
			// already have run for this position; the refresh requests page 0.
			refreshLoadmoreLayout.getOnStartListener().onStartRefresh(refreshLoadmoreLayout);
			params.isFirstSetPrimary = false;
		}
		super.setPrimaryItem(container, position, object);
	}
	@Override
	public Object instantiateItem(ViewGroup container, int position)
	{
		final Params params = paramsList.get(position);
		View view = LayoutInflater.from(context).inflate(
				R.layout.vpitem_simple, null);
		final RefreshLoadmoreLayout refreshLoadmoreLayout = (RefreshLoadmoreLayout) view.findViewById(R.id.refreshLoadmoreLayout);
		final JuyiNetWorker netWorker = new JuyiNetWorker(context);
		OnMyStartListener onStartListener = new OnMyStartListener(params,netWorker);
		refreshLoadmoreLayout.setOnStartListener(onStartListener);
		// This listener is built from the same view, so its callbacks update this page's list,
		// layout and progress bar.
		OnTaskExecuteListener onTaskExecuteListener = new OnTaskExecuteListener(context, view);
		netWorker.setOnTaskExecuteListener(onTaskExecuteListener);
		container.addView(view);
		return view;
	}
	public MyBlogCollectAdapter blogAdapter;
	/**
	 * Describes one page: keytype "0" lists shops, and any other value lists blogs.
	 */
	public static class Params extends XtomObject
	{
		boolean isFirstSetPrimary = true;
		String keytype;
		public Params(String keytype) {
			this.keytype = keytype;
		}
	}
	/**
	 * Both lists are shared by every page's listener, so a refresh on any shop page clears and
	 * refills this single list.
	 */
	private ArrayList<Shop> shops = new ArrayList<>();
	private ArrayList<Blog> blogs = new ArrayList<>();
	private class OnTaskExecuteListener extends JuyiNetTaskExecuteListener
	{
		private XtomListView list;
		private RefreshLoadmoreLayout layout;
		private ProgressBar bar;
		public OnTaskExecuteListener(Context context, View v) {
			super(context);
			list = (XtomListView) v.findViewById(R.id.listview);
			layout = (RefreshLoadmoreLayout) v
					.findViewById(R.id.refreshLoadmoreLayout);
			bar = (ProgressBar)v.findViewById(R.id.progressbar);
		}

		@Override
		public void onPreExecute(HemaNetWorker netWorker, HemaNetTask netTask)
		{
			JuyiHttpInformation information = (JuyiHttpInformation) netTask.getHttpInformation();
			switch (information)
			{
				case SHOP_LIST:

					break;
			}

		}

		@Override
		public void onPostExecute(HemaNetWorker netWorker, HemaNetTask netTask)
		{
			JuyiHttpInformation information = (JuyiHttpInformation) netTask.getHttpInformation();
			switch (information)
			{
				case BLOG_LIST:
				case SHOP_LIST:
					// When a list request finishes, the progress bar is replaced by the list
					// layout.
					bar.setVisibility(View.GONE);
					layout.setVisibility(View.VISIBLE);
					break;
			}

		}

		@Override
		public void onServerSuccess(HemaNetWorker netWorker, HemaNetTask netTask, HemaBaseResult baseResult)
		{
			JuyiHttpInformation information = (JuyiHttpInformation) netTask.getHttpInformation();
			switch (information)
			{
				case BLOG_LIST:
					HemaPageArrayResult<Blog> bResult = (HemaPageArrayResult<Blog>) baseResult;
					ArrayList<Blog> bs = bResult.getObjects();
					// Page "0" marks a refresh, which replaces the list; any other page is
					// appended.
					if ("0".equals((netTask.getParams().get("page"))))
					{
						layout.refreshSuccess();
						blogs.clear();
						blogs.addAll(bs);
						// A short first page means nothing is left to load. For example, with a
						// page size of 20 and 12 blogs returned, load-more is switched off;
						// exactly 20 keeps it on.
						if (bs.size() < JuyiApplication.getInstance().getSysInitInfo().getSys_pagesize())
						{
							layout.setLoadmoreable(false);
						} else
						{
							layout.setLoadmoreable(true);
						}
					} else
					{
						layout.loadmoreSuccess();
						// An empty later page switches load-more off and shows a short toast.
						if (bs.size() > 0)
						{
							blogs.addAll(bs);
						} else
						{
							layout.setLoadmoreable(false);
							XtomToastUtil.showShortToast(context, "已经到最后啦");
						}
					}
					freshBlogs();
					break;
				case SHOP_LIST:
					HemaPageArrayResult<Shop> sResult = (HemaPageArrayResult<Shop>) baseResult;
					ArrayList<Shop> ss = sResult.getObjects();
					// Same rules as the blog case, applied to the shop list.
					if ("0".equals((netTask.getParams().get("page"))))
					{
						layout.refreshSuccess();
						shops.clear();
						shops.addAll(ss);
						if (ss.size() < JuyiApplication.getInstance().getSysInitInfo().getSys_pagesize())
						{
							layout.setLoadmoreable(false);
						} else
						{
							layout.setLoadmoreable(true);
						}
					} else
					{
						layout.loadmoreSuccess();
						if (ss.size() > 0)
						{
							shops.addAll(ss);
						} else
						{
							layout.setLoadmoreable(false);
							XtomToastUtil.showShortToast(context, "已经到最后啦");
						}
					}
					freshShops();
					break;

			}

		}

		private void freshShops()
		{
			// The first call creates the adapter and binds it to the list view of the page whose
			// listener got here first; later calls only notify it, so this method gives no other
			// page's list view this adapter.
			if(shopAdapter == null)
			{
				shopAdapter = new MyShopCollectAdapter(context, shops, list);
				shopAdapter.setEmptyString("您还没有收藏商家");
				list.setAdapter(shopAdapter);
			}else{
				shopAdapter.notifyDataSetChanged();
			}
		}

		private void freshBlogs()
		{
			if(blogAdapter == null)
			{
				blogAdapter = new MyBlogCollectAdapter(context, blogs, list);
				blogAdapter.setEmptyString("您还没有收藏话题");
				list.setAdapter(blogAdapter);
			}else{
				blogAdapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onServerFailed(HemaNetWorker netWorker, HemaNetTask netTask, HemaBaseResult baseResult) {
			JuyiHttpInformation information = (JuyiHttpInformation) netTask.getHttpInformation();
			switch (information)
			{
				case BLOG_LIST:
					String page = (netTask.getParams().get("page"));
					if ("0".equals(page))
					{
						// A failed refresh still calls freshBlogs, so the list view gets an
						// adapter and its empty text.
						layout.refreshFailed();
						freshBlogs();
					}else{
						((OnMyStartListener) layout.getOnStartListener()).page--;
						layout.loadmoreFailed();
					}
					break;
				case SHOP_LIST:
					if ("0".equals((netTask.getParams().get("page"))))
					{
						layout.refreshFailed();
						freshShops();
					}else{
						((OnMyStartListener) layout.getOnStartListener()).page--;
						layout.loadmoreFailed();
					}
					break;

			}
		}
		@Override
		public void onExecuteFailed(HemaNetWorker netWorker, HemaNetTask netTask, int failedType) {
			JuyiHttpInformation information = (JuyiHttpInformation) netTask.getHttpInformation();
			switch (information)
			{
				case BLOG_LIST:
				case SHOP_LIST:
					// A failed load-more steps the page counter back; the layout's refresh or
					// load-more state is ended.
					String page = (netTask.getParams().get("page"));
					if ("0".equals(page))
					{
						layout.refreshFailed();
					}else{
						((OnMyStartListener) layout.getOnStartListener()).page--;
						layout.loadmoreFailed();
					}
					break;
			}

		}
	}
	private class OnMyStartListener implements XtomRefreshLoadmoreLayout.OnStartListener
	{

		private Params params;
		/**
		 * Counts pages from 0: a refresh resets it, a load-more increments it before the request,
		 * and a failed load-more steps it back.
		 */
		private Integer page = 0;
		private JuyiNetWorker netWorker;
		public OnMyStartListener(Params params, JuyiNetWorker netWorker)
		{
			this.params = params;
			this.netWorker = netWorker;
		}

		@Override
		public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
			page = 0;
			if("0".equals(params.keytype))
				getShops();
			else
				getBlogs();
		}
		@Override
		public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
			page++;
			if("0".equals(params.keytype))
				getShops();
			else
				getBlogs();
		}
		private void getShops()
		{
			// The page counter is sent as a string, and the result callbacks read it back from the
			// task params under "page" to tell a refresh from a load-more.
			netWorker.shopList(user.getToken(), "2", "无", "0", "0", "0", "0", "0", "0", "", page.toString());
		}
		private void getBlogs()
		{
			netWorker.blogList(user.getToken(), "3", "0", "0", "无", page.toString());
		}
	}
	private MyShopCollectAdapter shopAdapter;
}
