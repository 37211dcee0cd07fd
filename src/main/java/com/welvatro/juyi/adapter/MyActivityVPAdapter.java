/*
 * Shows a swipeable set of pages listing the user's activities, one page per Params, each loaded
 * from the server in pages. instantiateItem inflates a page and links its refresh layout to an
 * OnMyStartListener, which sends activityList requests through the page's own JuyiNetWorker. The
 * results arrive at an OnTaskExecuteListener bound to that page's views. That listener merges each
 * result into the shared hold or join list, picked by the request's "keyid" parameter, and updates
 * the list adapters. setPrimaryItem starts the first refresh of each page once, when it first
 * becomes the current page.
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
import com.welvatro.juyi.model.MActivity;
import com.welvatro.juyi.model.User;

import java.util.ArrayList;

import xtom.frame.XtomObject;
import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

/**
 * 用户界面个人活动
 */
public class MyActivityVPAdapter extends PagerAdapter {
    /**
     * The lists and their adapters belong to the outer adapter, so every page's listener writes
     * into the same two lists rather than into per-page copies.
     */
    private MyActivityAdapter holdAdapter, joinAdapter;
    private ArrayList<MActivity> hold = new ArrayList<MActivity>();
    private ArrayList<MActivity> join = new ArrayList<MActivity>();
    private ArrayList<Params> paramsList;
    /**
     * The user is read once at construction, and its token and id are used for every later
     * request, including load-more.
     */
    private User user;
    private Context context;

    public MyActivityVPAdapter(Context context, ArrayList<Params> paramsList) {
        super();
        this.context = context;
        this.paramsList = paramsList;
        user = JuyiApplication.getInstance().getUser();
    }

    @Override
    public int getCount() {
        return paramsList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the inflated view itself as the page key, so identity comparison
        // is enough.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // Loading is deferred until a page becomes current. The flag on its Params keeps later
        // swipes back to the page from refreshing it again.
        Params params = paramsList.get(position);
        if (params.isFirstSetPrimary) {
            View view = (View) object;
            final RefreshLoadmoreLayout refreshLoadmoreLayout = (RefreshLoadmoreLayout) view
                    .findViewById(R.id.refreshLoadmoreLayout);
            // The listener installed in instantiateItem is called directly, so the page number
            // resets to 0 and the first request goes out.
            refreshLoadmoreLayout.getOnStartListener().onStartRefresh(
                    refreshLoadmoreLayout);
            params.isFirstSetPrimary = false;
        }
        super.setPrimaryItem(container, position, object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Params params = paramsList.get(position);

        View view = LayoutInflater.from(context).inflate(R.layout.vpitem_simple, null);
        RefreshLoadmoreLayout refreshLoadmoreLayout = (RefreshLoadmoreLayout) view
                .findViewById(R.id.refreshLoadmoreLayout);

        // Each page gets its own network worker and listeners, so a response updates only the
        // views of the page that sent the request.
        JuyiNetWorker netWorker = new JuyiNetWorker(context);
        refreshLoadmoreLayout.setOnStartListener(new OnMyStartListener(
                params, netWorker));
        netWorker.setOnTaskExecuteListener(new OnTaskExecuteListener(
                context, view));
        container.addView(view);
        return view;
    }

    private class OnMyStartListener implements
            XtomRefreshLoadmoreLayout.OnStartListener {
        /**
         * The page index is sent as a string and checked again in the result callbacks, where "0"
         * means a refresh and any other value means a load-more.
         */
        private Integer page = 0;
        private Params params;
        private JuyiNetWorker netWorker;

        public OnMyStartListener(final Params params, JuyiNetWorker netWorker) {
            this.params = params;
            this.netWorker = netWorker;
        }

        @Override
        public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
            page = 0;
            getList();
        }

        @Override
        public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
            // The page index is bumped before the request. If the request fails, the failure
            // callbacks undo the bump.
            page++;
            getList();
        }

        private void getList() {
            // Only the page's keytype and the page index vary between calls. The remaining
            // arguments are fixed.
            netWorker.activityList(user.getToken(), user.getId(), "无",
                    (4 + "").trim(), params.keytype, "0", "0", "0", page.toString());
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
            // The view lookups are done once per page, so every callback works on the views of the
            // page this listener was created for.
            bar = (ProgressBar) v.findViewById(R.id.progressbar);
        }

        @Override
        public void onPreExecute(HemaNetWorker netWorker, HemaNetTask netTask) {
            JuyiHttpInformation information = (JuyiHttpInformation) netTask
                    .getHttpInformation();
            switch (information) {
                default:
                    break;
            }
        }

        @Override
        public void onPostExecute(HemaNetWorker netWorker, HemaNetTask netTask) {
            JuyiHttpInformation information = (JuyiHttpInformation) netTask
                    .getHttpInformation();
            switch (information) {
                case ACTIVITY_LIST:
                    // This runs for every activity-list response, success or failure. It swaps the
                    // initial progress bar for the refreshable list.
                    bar.setVisibility(View.GONE);
                    layout.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onServerSuccess(HemaNetWorker netWorker, HemaNetTask netTask,
                                    HemaBaseResult baseResult) {
            JuyiHttpInformation information = (JuyiHttpInformation) netTask
                    .getHttpInformation();
            switch (information) {
                case ACTIVITY_LIST:
                    HemaPageArrayResult<MActivity> aResult = (HemaPageArrayResult<MActivity>) baseResult;
                    ArrayList<MActivity> as = aResult.getObjects();
                    String page = netTask.getParams().get("page");
                    // The target list depends only on the "keyid" parameter sent with the request:
                    // "0" selects hold, and any other value selects join.
                    if ("0".equals(netTask.getParams().get("keyid"))) {
                        // A page-0 result replaces the list. A short page means the server has
                        // nothing more, so load-more is turned off. For example, with a system
                        // page size of 10, a refresh returning 7 items disables load-more, and one
                        // returning 10 leaves it on.
                        if ("0".equals(page)) {
                            layout.refreshSuccess();
                            hold.clear();
                            hold.addAll(as);
                            if (as.size() < JuyiApplication.getInstance()
                                    .getSysInitInfo().getSys_pagesize()) {
                                layout.setLoadmoreable(false);
                            } else {
                                layout.setLoadmoreable(true);
                            }
                        } else {
                            layout.loadmoreSuccess();
                            // An empty load-more page marks the end. It turns load-more off and
                            // tells the user the end has been reached. A non-empty page is
                            // appended even if it is shorter than the page size.
                            if (as.size() > 0) {
                                hold.addAll(as);
                            } else {
                                layout.setLoadmoreable(false);
                                XtomToastUtil.showShortToast(context, "已经到最后啦");
                            }
                        }
                        freshHold();
                    } else {
                        // This mirrors the hold branch exactly, but fills the join list.
                        if ("0".equals(page)) {
                            layout.refreshSuccess();
                            join.clear();
                            join.addAll(as);
                            if (as.size() < JuyiApplication.getInstance()
                                    .getSysInitInfo().getSys_pagesize()) {
                                layout.setLoadmoreable(false);
                            } else {
                                layout.setLoadmoreable(true);
                            }
                        } else {
                            layout.loadmoreSuccess();
                            if (as.size() > 0) {
                                join.addAll(as);
                            } else {
                                layout.setLoadmoreable(false);
                                XtomToastUtil.showShortToast(context, "已经到最后啦");
                            }
                        }
                        freshJoin();
                    }
                    break;
                default:
                    break;
            }
        }

        private void freshHold() {
            // The adapter is created on the first result and attached to this page's list view.
            // Later results only notify it, so it stays attached to the list view that first
            // received it.
            if (holdAdapter == null) {
                holdAdapter = new MyActivityAdapter(context, hold, list, 0);
                holdAdapter.setEmptyString("暂无");
                list.setAdapter(holdAdapter);
            } else {
                holdAdapter.notifyDataSetChanged();
            }
        }

        private void freshJoin() {
            if (joinAdapter == null) {
                // This does the same as freshHold, but the adapter is built over the join list and
                // given a different final argument.
                joinAdapter = new MyActivityAdapter(context, join, list, 1);
                joinAdapter.setEmptyString("暂无");
                list.setAdapter(joinAdapter);
            } else {
                joinAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onServerFailed(HemaNetWorker netWorker, HemaNetTask netTask,
                                   HemaBaseResult baseResult) {
            JuyiHttpInformation information = (JuyiHttpInformation) netTask
                    .getHttpInformation();
            switch (information) {
                case ACTIVITY_LIST:
                    String page = netTask.getParams().get("page");
                    if ("0".equals(page)) {
                        layout.refreshFailed();
                    } else {
                        ((OnMyStartListener) layout.getOnStartListener()).page--;
                        layout.loadmoreFailed();
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onExecuteFailed(HemaNetWorker netWorker, HemaNetTask netTask,
                                    int failedType) {
            JuyiHttpInformation information = (JuyiHttpInformation) netTask
                    .getHttpInformation();
            switch (information) {
                case ACTIVITY_LIST:
                    String page = netTask.getParams().get("page");
                    // A transport failure is handled the same way as a server failure: a failed
                    // refresh keeps page 0, and a failed load-more rolls the page index back.
                    if ("0".equals(page)) {
                        layout.refreshFailed();
                    } else {
                        ((OnMyStartListener) layout.getOnStartListener()).page--;
                        layout.loadmoreFailed();
                    }
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Each instance describes one pager page. keytype is passed to every list request for that
     * page, and isFirstSetPrimary is cleared by setPrimaryItem after the page's first automatic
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
