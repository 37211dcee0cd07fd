/*
 * Topic search screen: a keyword typed into the edit field and submitted from the keyboard resets
 * paging to zero and requests the blog list with that keyword, the commid intent extra and the
 * current city. Responses come back through the framework callbacks. A page-zero response replaces
 * the shared bs list and decides whether load-more stays on, a later page is appended, and a
 * failed later page steps the page counter back. Pull-to-refresh and load-more reuse the same
 * counter and request, and freshData creates the adapter on first use and only notifies it
 * afterwards.
 */
package com.welvatro.juyi.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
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
import com.welvatro.juyi.adapter.MyBlogCollectAdapter;
import com.welvatro.juyi.model.Blog;
import com.welvatro.juyi.view.ClearEditText;

import java.util.ArrayList;

import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

/**
 * 话题搜索
 */
public class BlogSearchActivity extends JuyiActivity {
    private ImageView titleLeft; // 标题栏左侧按钮
    private Button titleRight;// 标题栏右侧按钮
    private TextView titleTxt; // 标题栏标题

    private ClearEditText edit;
    private RefreshLoadmoreLayout layout;
    private ProgressBar bar;
    private XtomListView list;
    private MyBlogCollectAdapter adapter;
    /**
     * The single list handed to the adapter; it is cleared and filled in place, never replaced, so
     * notifyDataSetChanged shows the new contents.
     */
    private ArrayList<Blog> bs = new ArrayList<>();


    /**
     * Last submitted, trimmed keyword; refresh and load-more reuse it, so they repeat the last
     * search rather than reading whatever is now typed in the field.
     */
    private String keyword;
    /**
     * Page index sent to the server as a string, 0 being the first page; load-more raises it
     * before asking, and a failed load-more lowers it again, so after page 0 a failed load-more
     * returns it from 1 to 0.
     */
    private Integer page = 0;
    private String commid;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_shareselect);
        super.onCreate(savedInstanceState);
    }


    @Override
    protected void callBeforeDataBack(HemaNetTask netTask) {
    }

    @Override
    protected void callAfterDataBack(HemaNetTask netTask) {
        JuyiHttpInformation information = (JuyiHttpInformation) netTask
                .getHttpInformation();
        switch (information) {
            case BLOG_LIST:
                // Runs once a blog list request has returned: the spinner is hidden and the list
                // layout shown.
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
            case BLOG_LIST:
                HemaPageArrayResult<Blog> bResult = (HemaPageArrayResult<Blog>) baseResult;
                // This local list shadows the field; this.bs is the adapter's list.
                ArrayList<Blog> bs = bResult.getObjects();
                // The page parameter stored in the request decides refresh versus load-more, not
                // the page field, which may have moved on since the request was sent.
                if ("0".equals(netTask.getParams().get("page"))) {
                    layout.refreshSuccess();
                    this.bs.clear();
                    this.bs.addAll(bs);
                    // A first page shorter than the system page size means nothing more to load:
                    // with a page size of 10, 7 results turn load-more off, while exactly 10 leave
                    // it on.
                    if (bs.size() < getApplicationContext().getSysInitInfo()
                            .getSys_pagesize()) {
                        layout.setLoadmoreable(false);
                    } else {
                        layout.setLoadmoreable(true);
                    }
                } else {
                    layout.loadmoreSuccess();
                    // An empty later page ends paging and shows an end-of-list toast; the page
                    // counter stays on that empty page's index.
                    if (bs.size() > 0) {
                        this.bs.addAll(bs);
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
        // The first call builds the adapter over bs with the text shown when the list is empty;
        // later calls only notify it.
        if (adapter == null) {
            adapter = new MyBlogCollectAdapter(mContext, bs, list);
            adapter.setEmptyString("没有搜索到");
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
            case BLOG_LIST:
                String page = netTask.getParams().get("page");
                if ("0".equals(page)) {
                    layout.refreshFailed();
                    // Even a failed first page calls freshData so the adapter exists and can show
                    // its empty text; the previous results in bs are kept.
                    freshData();
                } else {
                    this.page--;
                    layout.loadmoreFailed();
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
            case BLOG_LIST:
                String page = netTask.getParams().get("page");
                if ("0".equals(page)) {
                    layout.refreshFailed();
                    // On a network failure the spinner is hidden here, and freshData is not
                    // called.
                    bar.setVisibility(View.GONE);
                } else {
                    this.page--;
                    layout.loadmoreFailed();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void findView() {
        this.titleLeft = (ImageView) this.findViewById(R.id.title_left);
        this.titleTxt = (TextView) this.findViewById(R.id.title_text);
        this.titleRight = (Button) this.findViewById(R.id.title_right);
        this.edit = (ClearEditText) this.findViewById(R.id.shareselect_edit);
        this.layout = (RefreshLoadmoreLayout) this
                .findViewById(R.id.refreshLoadmoreLayout);
        this.list = (XtomListView) this.findViewById(R.id.listview);
        this.bar = (ProgressBar) this.findViewById(R.id.progressbar);
    }

    @Override
    protected void getExras() {
        // May be null when the launching intent has no such extra; it is passed to the request as
        // is.
        commid = getIntent().getStringExtra("commid");
    }

    @Override
    protected void setListener() {
        this.titleLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(),
                        0);
                finish();
            }
        });
        this.titleTxt.setText("搜索话题");
        this.titleRight.setVisibility(View.GONE);

        this.edit.setHint("输入关键字");
        edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // Any of these four keyboard actions starts a search; a blank keyword returns
                // false so the action gets its default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || actionId == EditorInfo.IME_ACTION_GO
                        || actionId == EditorInfo.IME_ACTION_DONE
                        || actionId == EditorInfo.IME_ACTION_NEXT) {
                    keyword = v.getText().toString().trim();
                    if (!isNull(keyword)) {
                        mInputMethodManager.hideSoftInputFromWindow(
                                v.getWindowToken(), 0);
                        // A new keyword always starts again from the first page.
                        page = 0;
                        bar.setVisibility(View.VISIBLE);
                        getResult();
                        return true;
                    }
                }
                return false;
            }
        });

        // The spinner stays hidden until a search is submitted.
        bar.setVisibility(View.GONE);
        layout.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {

            @Override
            public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
                // Refresh restarts from the first page with the last keyword.
                page = 0;
                getResult();
            }

            @Override
            public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
                page++;
                getResult();
            }
        });
    }

    private void getResult() {
        // Sends the user's token, the fixed "7" argument, keyword, commid, city name and page as a
        // string; the answer arrives in the callbacks above.
        getNetWorker().blogList(getApplicationContext().getUser().getToken(), "7", keyword, commid,
                getCityName(), page.toString());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // Only RESULT_OK results are handled; request code 1 brings back a Blog under the
            // "blog" extra, which is handed to the adapter.
            if (requestCode == 1) {
                Blog b = (Blog) data.getSerializableExtra("blog");
                adapter.setmBlog(b);
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

}
