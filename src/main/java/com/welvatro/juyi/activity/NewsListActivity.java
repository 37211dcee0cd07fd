/*
 * Shows one shop's news as a paged list with pull-to-refresh and load-more. Pulling or first
 * opening asks for page 0, which replaces the rows. Loading more bumps the page counter and
 * appends the rows that come back. The network callbacks pick the refresh or load-more path from
 * the "page" parameter sent with each request. They also undo the page bump when a load-more
 * fails.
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
import com.welvatro.juyi.adapter.NewsListAdapter;
import com.welvatro.juyi.model.News;

import java.util.ArrayList;

import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

/**
 * 商家资讯列表
 *
 */
public class NewsListActivity extends JuyiActivity {
    private String shopid;
    private ImageView titleLeft;
    private TextView titleTxt;
    private Button titleRight;
    private RefreshLoadmoreLayout layout;
    private XtomListView list;
    private ProgressBar bar;

    /**
     * Rows shown by the adapter; this list is cleared and refilled in place, never reassigned, so
     * the adapter built in freshData keeps pointing at it.
     */
    private ArrayList<News> ns = new ArrayList<News>();
    /**
     * Page to request next; starts at 0 and only the refresh and load-more listeners and the
     * failure callbacks change it.
     */
    private Integer page = 0;
    private NewsListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_shopquanlist);
        super.onCreate(savedInstanceState);
        getList();
    }

    /**
     * Sends the news-list request for the current shopid and page, with the page passed as a
     * string; the result arrives in the callBack methods below.
     */
    private void getList() {
        getNetWorker().newsList(getApplicationContext().
                getUser().getToken(), shopid, page.toString());
    }

    @Override
    protected void callBeforeDataBack(HemaNetTask netTask) {

    }

    /**
     * The progress bar only matters for the first load; after any news-list reply, success or not,
     * it is hidden and the list shown.
     */
    @Override
    protected void callAfterDataBack(HemaNetTask netTask) {
        JuyiHttpInformation information = (JuyiHttpInformation) netTask
                .getHttpInformation();
        switch (information) {
            case NEWS_LIST:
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
            case NEWS_LIST:
                @SuppressWarnings("unchecked")
                HemaPageArrayResult<News> nResult = (HemaPageArrayResult<News>) baseResult;
                ArrayList<News> ns = nResult.getObjects();
                // Uses the page value sent with this request rather than the field, since the
                // field may have changed while the request was in flight.
                if ("0".equals(netTask.getParams().get("page"))) {
                    layout.refreshSuccess();
                    this.ns.clear();
                    this.ns.addAll(ns);
                    // A first page shorter than the system page size means nothing more to load,
                    // e.g. with page size 20 and 7 rows, load-more is turned off.
                    if (ns.size() < getApplicationContext().getSysInitInfo().
                            getSys_pagesize()) {
                        layout.setLoadmoreable(false);
                    } else {
                        layout.setLoadmoreable(true);
                    }
                } else {
                    layout.loadmoreSuccess();
                    // Later pages are appended whatever their size; load-more is only turned off
                    // once a page comes back empty.
                    if (ns.size() > 0) {
                        this.ns.addAll(ns);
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

    /**
     * Builds the adapter on first use, with an empty-list message, and afterwards just tells it
     * the rows changed.
     */
    private void freshData() {
        if (adapter == null) {
            adapter = new NewsListAdapter(mContext, ns);
            adapter.setEmptyString("还没有资讯");
            list.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * On a failed refresh the adapter is still built so the empty message appears. On a failed
     * load-more the page goes back one, e.g. from 3 to 2, so the next load-more asks for page 3
     * again.
     */
    @Override
    protected void callBackForServerFailed(HemaNetTask netTask,
                                           HemaBaseResult baseResult) {
        JuyiHttpInformation information = (JuyiHttpInformation) netTask
                .getHttpInformation();
        switch (information) {
            case NEWS_LIST:
                String page = netTask.getParams().get("page");
                if ("0".equals(page)) {
                    layout.refreshFailed();
                    freshData();
                } else {
                    layout.loadmoreFailed();
                    this.page--;
                }
                break;

            default:
                break;
        }

    }

    /**
     * Same as the server-failure path, except a failed refresh does not build the adapter.
     */
    @Override
    protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
        JuyiHttpInformation information = (JuyiHttpInformation) netTask
                .getHttpInformation();
        switch (information) {
            case NEWS_LIST:
                String page = netTask.getParams().get("page");
                if ("0".equals(page)) {
                    layout.refreshFailed();
                } else {
                    layout.loadmoreFailed();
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
        // The shop whose news is requested; it comes from the launching intent.
        shopid = getIntent().getStringExtra("shopid");
    }

    @Override
    protected void setListener() {
        titleLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        titleTxt.setText("商家资讯");
        titleRight.setVisibility(View.GONE);
        layout.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {

            @Override
            public void onStartRefresh(
                    XtomRefreshLoadmoreLayout refreshRoadmoreLayout) {
                // A refresh always restarts from page 0, so its reply replaces the whole list.
                page = 0;
                getList();
            }

            @Override
            public void onStartLoadmore(
                    XtomRefreshLoadmoreLayout refreshRoadmoreLayout) {
                // Incremented before the request; the failure callbacks undo this if the request
                // fails.
                page++;
                getList();
            }
        });
    }
}
