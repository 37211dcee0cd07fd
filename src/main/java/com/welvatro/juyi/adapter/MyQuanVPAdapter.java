/*
 * Drives a two-list coupon pager where each page pulls its coupons from the server in numbered
 * chunks. Each page gets its own view, its own JuyiNetWorker and an OnMyStartListener. The
 * listener turns refresh and load-more gestures into couponList requests. A per-page
 * OnTaskExecuteListener then routes the results into either the shared unused list or the shared
 * used list, depending on the request's "keyid" parameter. The first refresh of a page fires only
 * when it first becomes the primary item, not when it is created.
 */
package com.welvatro.juyi.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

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
import com.welvatro.juyi.model.Coupon;

import java.util.ArrayList;

import xtom.frame.XtomObject;
import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

/**
 * 我的优惠券分界面pager适配器
 */
public class MyQuanVPAdapter extends PagerAdapter {
    /**
     * Backing lists are shared across all pages; page 0 of a request replaces a list, and later
     * pages append to it.
     */
    private ArrayList<Coupon> unused = new ArrayList<Coupon>();//未使用
    private ArrayList<Coupon> used = new ArrayList<Coupon>();//已经使用
    /**
     * One entry per pager page; its size is the page count, and each entry keeps its own
     * first-display flag.
     */
    private ArrayList<MyQuanVPAdapter.Params> paramsList;
    /**
     * Created lazily by the first unusedFresh and then only notified, so it stays bound to the
     * list view of whichever page created it.
     */
    private UnusedQuanAdapter unusedAdapter;
    public UsedQuanAdapter usedAdapter;
    private Context context;

    public MyQuanVPAdapter(Context context,
                           ArrayList<Params> paramsList) {
        this.context = context;
        this.paramsList = paramsList;
    }

    @Override
    public int getCount() {
        return paramsList.size();
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // instantiateItem returns the inflated view itself as the page key, so identity comparison
        // is enough.
        return arg0 == arg1;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        MyQuanVPAdapter.Params params = paramsList.get(position);
        // Guards the auto-refresh so a page loads only the first time it is shown, not every time
        // it is swiped back to.
        if (params.isFirstSetPrimary) {
            View contentV = (View) object;
            RefreshLoadmoreLayout layout = (RefreshLoadmoreLayout) contentV.findViewById(R.id.refreshLoadmoreLayout);
            // Calls the listener set in instantiateItem directly, which resets that page's counter
            // to 0 and issues the first request.
            layout.getOnStartListener().onStartRefresh(layout);
            params.isFirstSetPrimary = false;
        }
        super.setPrimaryItem(container, position, object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        MyQuanVPAdapter.Params params = paramsList.get(position);
        // Each call inflates a fresh copy of the layout, so every page has its own list, progress
        // bar and count label.
        View contentV = LayoutInflater.from(context).inflate(R.layout.vpitem_myquan, null);
        RefreshLoadmoreLayout layout = (RefreshLoadmoreLayout) contentV.findViewById(R.id.refreshLoadmoreLayout);
        // A separate worker per page keeps each page's responses flowing to that page's own
        // listener and views.
        JuyiNetWorker netWorker = new JuyiNetWorker(context);
        layout.setOnStartListener(new OnMyStartListener(params, netWorker));
        netWorker.setOnTaskExecuteListener(new OnTaskExecuteListener(context, contentV));
        container.addView(contentV);
        return contentV;
    }

    /**
     * Holds the views of one page and updates them when that page's worker reports a result; the
     * list fields of the outer adapter are shared.
     */
    private class OnTaskExecuteListener extends JuyiNetTaskExecuteListener {
        private XtomListView list;
        private RefreshLoadmoreLayout layout;
        private ProgressBar bar;
        private TextView num;

        public OnTaskExecuteListener(Context context, View v) {
            super(context);
            list = (XtomListView) v.findViewById(R.id.listview);
            layout = (RefreshLoadmoreLayout) v.findViewById(R.id.refreshLoadmoreLayout);
            bar = (ProgressBar) v.findViewById(R.id.progressbar);
            num = (TextView) v.findViewById(R.id.myquan_num);
        }

        @Override
        public void onPreExecute(HemaNetWorker netWorker, HemaNetTask netTask) {
            JuyiHttpInformation information = (JuyiHttpInformation) netTask.getHttpInformation();
            switch (information) {
            }
        }

        @Override
        public void onPostExecute(HemaNetWorker netWorker, HemaNetTask netTask) {
            JuyiHttpInformation information = (JuyiHttpInformation) netTask.getHttpInformation();
            switch (information) {
                // Once the request finishes, whatever the outcome, the spinner is swapped for the
                // refreshable content.
                case COUPON_LIST:
                    bar.setVisibility(View.GONE);
                    layout.setVisibility(View.VISIBLE);
                    break;
            }
        }

        @Override
        public void onServerSuccess(HemaNetWorker netWorker, HemaNetTask netTask, HemaBaseResult baseResult) {
            JuyiHttpInformation information = (JuyiHttpInformation) netTask
                    .getHttpInformation();
            switch (information) {
                case COUPON_LIST:
                    HemaPageArrayResult<Coupon> cResult = (HemaPageArrayResult<Coupon>) baseResult;

                    ArrayList<Coupon> cs = cResult.getObjects();
                    String page = netTask.getParams().get("page");
                    // Requests whose "keyid" parameter is "0" fill the unused list; any other
                    // value fills the used list.
                    if ("0".equals(netTask.getParams().get("keyid"))) {
                        if ("0".equals(page)) {
                            layout.refreshSuccess();
                            unused.clear();
                            unused.addAll(cs);
                            // A short first page means nothing more to fetch. For example, with a
                            // system page size of 10, 7 results disable load-more, while 10
                            // results enable it.
                            if (cs.size() < JuyiApplication.getInstance().getSysInitInfo().getSys_pagesize()) {
                                layout.setLoadmoreable(false);
                            } else {
                                layout.setLoadmoreable(true);
                            }
                        } else {
                            // A load-more that returns no rows turns load-more off and shows the
                            // end-of-list toast, leaving the list unchanged.
                            layout.loadmoreSuccess();
                            if (cs.size() > 0) {
                                unused.addAll(cs);
                            } else {
                                layout.setLoadmoreable(false);
                                XtomToastUtil.showShortToast(context, "已经到最后啦");
                            }
                        }
                        // The count label shows the server's total, not how many rows are loaded
                        // so far.
                        unusedFresh();
                        num.setText("共" + cResult.getTotalCount() + "张未使用优惠券");
                    } else {//已使用
                        // Same refresh and append rules as the unused branch, applied to the used
                        // list.
                        if ("0".equals(page)) {
                            layout.refreshSuccess();
                            used.clear();
                            used.addAll(cs);
                            if (cs.size() < JuyiApplication.getInstance().getSysInitInfo().getSys_pagesize()) {
                                layout.setLoadmoreable(false);
                            } else {
                                layout.setLoadmoreable(true);
                            }
                        } else {
                            layout.loadmoreSuccess();
                            if (cs.size() > 0) {
                                used.addAll(cs);
                            } else {
                                layout.setLoadmoreable(false);
                                XtomToastUtil.showShortToast(context, "已经到最后啦");
                            }
                        }
                        usedFresh();
                        num.setText("共" + cResult.getTotalCount() + "张已使用优惠券");
                    }
                    break;

                default:
                    break;
            }
        }

        @Override
        public void onServerFailed(HemaNetWorker netWorker, HemaNetTask netTask, HemaBaseResult baseResult) {
            JuyiHttpInformation information = (JuyiHttpInformation) netTask
                    .getHttpInformation();
            switch (information) {
                case COUPON_LIST:
                    String page = netTask.getParams().get("page");
                    // A failed refresh still rebinds or notifies the adapter, so the list shows
                    // whatever it held before, or its empty text.
                    if ("0".equals(page)) {
                        layout.refreshFailed();
                        if ("0".equals(netTask.getParams().get("keyid"))) {
                            unusedFresh();
                        } else {
                            usedFresh();
                        }
                    } else {
                        // A failed load-more rolls the page counter back, so the next load-more
                        // asks for the same page again. For example, if page 2 fails, the counter
                        // returns to 1 and the next gesture raises it back to 2.
                        layout.loadmoreFailed();
                        ((OnMyStartListener) layout.getOnStartListener()).page--;
                    }

                    break;

                default:
                    break;
            }
        }

        @Override
        public void onExecuteFailed(HemaNetWorker netWorker, HemaNetTask netTask, int failedType) {
            JuyiHttpInformation information = (JuyiHttpInformation) netTask.getHttpInformation();
            switch (information) {
                case COUPON_LIST:
                    String page = netTask.getParams().get("page");
                    // A transport failure is handled exactly like a server-reported failure.
                    if ("0".equals(page)) {
                        layout.refreshFailed();
                        if ("0".equals(netTask.getParams().get("keyid"))) {
                            unusedFresh();
                        } else {
                            usedFresh();
                        }
                    } else {
                        layout.loadmoreFailed();
                        ((OnMyStartListener) layout.getOnStartListener()).page--;
                    }
                    break;
            }
        }

        /**
         * Binds the unused adapter to this page's list on first use; later calls only notify it,
         * because it already wraps the shared list.
         */
        private void unusedFresh() {
            if (unusedAdapter == null) {
                unusedAdapter = new UnusedQuanAdapter(context, unused, list);
                unusedAdapter.setEmptyString("您的优惠券用光了");
                list.setAdapter(unusedAdapter);
            } else {
                unusedAdapter.notifyDataSetChanged();
            }
        }

        /**
         * Mirror of unusedFresh for the used list and its own empty-state text.
         */
        private void usedFresh() {
            if (usedAdapter == null) {
                usedAdapter = new UsedQuanAdapter(context,
                        used, list);
                usedAdapter.setEmptyString("您还没有使用优惠券");
                list.setAdapter(usedAdapter);
            } else {
                usedAdapter.notifyDataSetChanged();
            }
        }

    }

    /**
     * Keeps the page counter for one pager page and sends a request each time the user pulls to
     * refresh or scrolls to load more.
     */
    private class OnMyStartListener implements XtomRefreshLoadmoreLayout.OnStartListener {
        private MyQuanVPAdapter.Params params;
        private JuyiNetWorker netWorker;
        /**
         * Zero-based page index sent as the "page" string; response handlers compare it to "0" to
         * tell a refresh from a load-more.
         */
        private Integer page = 0;

        public OnMyStartListener(MyQuanVPAdapter.Params params, JuyiNetWorker netWorker) {
            this.params = params;
            this.netWorker = netWorker;
        }

        @Override
        public void onStartRefresh(xtom.frame.view.XtomRefreshLoadmoreLayout v) {
            // Refresh always restarts from page 0, so the success handler clears and replaces the
            // list.
            page = 0;
            getList();
        }

        @Override
        public void onStartLoadmore(xtom.frame.view.XtomRefreshLoadmoreLayout v) {
            // The counter is raised before the request; the failure handlers lower it again.
            page++;
            getList();
        }

        /**
         * Only the key type and page vary between calls; the user's token is read at call time.
         */
        private void getList() {
            netWorker.couponList(JuyiApplication.getInstance().getUser().getToken(),
                    "5", params.keytype,
                    "0", "0", "0", "0", "0", "", page.toString());
        }
    }

    /**
     * Configuration for one pager page: the key type passed to couponList and whether it has been
     * shown yet.
     */
    public static class Params extends XtomObject {
        String keytype;
        /**
         * Starts true so setPrimaryItem triggers exactly one automatic refresh per Params
         * instance.
         */
        boolean isFirstSetPrimary = true;

        public Params(String keytype) {
            super();
            this.keytype = keytype;
        }
    }
}
