/*
 * Runs a shop search screen. The user types a keyword and confirms it from the soft keyboard,
 * which requests a shop list through the network worker and shows the results in a pull-to-refresh
 * list. The framework callbacks share the views and the ss list. A SHOP_LIST request starts with
 * the progress bar visible, callAfterDataBack swaps the bar for the list, and a success replaces
 * the list contents before freshData builds or updates the adapter. Pulling to refresh repeats the
 * last keyword, and load-more is switched off.
 */
package com.welvatro.juyi.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_FrameWork.result.HemaPageArrayResult;
import com.welvatro.hm_FrameWork.view.RefreshLoadmoreLayout;
import com.welvatro.juyi.JuyiActivity;
import com.welvatro.juyi.JuyiHttpInformation;
import com.welvatro.juyi.R;
import com.welvatro.juyi.adapter.ShopAdapter;
import com.welvatro.juyi.model.Shop;

import java.util.ArrayList;

import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

/**
 * 商家搜索页面
 */
public class ShopSearchActivity extends JuyiActivity {
    private EditText edit;
    private TextView cancel;
    private RefreshLoadmoreLayout layout;
    private XtomListView list;
    private ProgressBar bar;
    /**
     * Backing list handed to the adapter. It is kept as the same instance and changed in place, so
     * notifyDataSetChanged is enough for the adapter to see new results.
     */
    private ArrayList<Shop> ss = new ArrayList<Shop>();
    private ShopAdapter adapter;
    /**
     * Last trimmed search text. It is set only when a keyboard action is accepted and is reused by
     * pull-to-refresh, so it stays null until the first accepted search.
     */
    private String keyword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so the views already exist if the base class
        // looks them up during its own onCreate.
        setContentView(R.layout.activity_friendsearch);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void callBeforeDataBack(HemaNetTask netTask) {
        JuyiHttpInformation information = (JuyiHttpInformation) netTask
                .getHttpInformation();
        switch (information) {
            default:
                return;
        }
    }

    @Override
    protected void callAfterDataBack(HemaNetTask netTask) {
        JuyiHttpInformation information = (JuyiHttpInformation) netTask
                .getHttpInformation();
        switch (information) {
            case SHOP_LIST:
                // When a shop list response returns, the spinner shown at search time is hidden
                // and the list area is revealed.
                bar.setVisibility(View.GONE);
                layout.setVisibility(View.VISIBLE);
                break;
            default:
                return;
        }
    }

    @Override
    protected void callBackForServerSuccess(HemaNetTask netTask,
                                            HemaBaseResult baseResult) {
        JuyiHttpInformation information = (JuyiHttpInformation) netTask
                .getHttpInformation();
        switch (information) {
            case SHOP_LIST: {
                HemaPageArrayResult<Shop> cResult = (HemaPageArrayResult<Shop>) baseResult;
                // This local list shadows the field, which is why the field is reached through
                // this.ss below.
                ArrayList<Shop> ss = cResult.getObjects();
                layout.refreshSuccess();
                // Clearing before adding makes each search replace the old results rather than
                // append to them. For example, three old shops and a two-shop response leave two.
                this.ss.clear();
                this.ss.addAll(ss);
                freshData();
            }
            break;
            default:
                return;
        }
    }

    private void freshData() {
        // The adapter is created on the first result and given the text shown when the list is
        // empty. Later calls only notify it of the change.
        if (adapter == null) {
            adapter = new ShopAdapter(mContext, ss, list);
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
            case SHOP_LIST:
                layout.refreshFailed();
                // After a server-side failure the refresh is ended and the list is redrawn, so the
                // current contents or the empty text stay on screen.
                freshData();
                break;
            default:
                return;
        }
    }

    @Override
    protected void callBackForGetDataFailed(HemaNetTask netTask,
                                            int failedType) {
        JuyiHttpInformation information = (JuyiHttpInformation) netTask
                .getHttpInformation();
        switch (information) {
            case SHOP_LIST:
                // When fetching fails, the spinner is hidden and the refresh ended, but the list
                // contents are left as they were.
                bar.setVisibility(View.GONE);
                layout.refreshFailed();
                break;
            default:
                return;
        }
    }

    @Override
    protected void findView() {
        edit = (EditText) findViewById(R.id.search_edit);
        cancel = (TextView) findViewById(R.id.search_cancel);
        layout = (RefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
        list = (XtomListView) findViewById(R.id.listview);
        bar = (ProgressBar) findViewById(R.id.progressbar);
    }

    @Override
    protected void getExras() {

    }

    @Override
    protected void setListener() {
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                mInputMethodManager.hideSoftInputFromWindow(arg0.getWindowToken(), 0);
                finish();
            }
        });
        layout.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {

            @Override
            public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
                getResult();
            }

            @Override
            public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {

            }
        });
        // Only refresh is enabled, which is why onStartLoadmore above does nothing.
        layout.setLoadmoreable(false);
        edit.setHint("输入关键字");
        edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // Four IME actions are accepted, so whichever action key the keyboard shows will
                // start a search.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_GO
                        || actionId == EditorInfo.IME_ACTION_DONE
                        || actionId == EditorInfo.IME_ACTION_NEXT) {
                    keyword = v.getText().toString().trim();
                    // If isNull rejects the trimmed text, false is returned so the editor keeps
                    // its default handling. Returning true below consumes the action.
                    if (!isNull(keyword)) {
                        mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        getResult();
                        bar.setVisibility(View.VISIBLE);
                        return true;
                    }
                }
                return false;
            }
        });
    }

    private void getResult() {
        // Only the token, the city name and the keyword vary between calls. Every other argument
        // is a fixed literal.
        getNetWorker().shopList(getApplicationContext().getUser().getToken(), "5", getCityName(),
                "0", keyword, "0", "0", "0", "0", "", "0");
    }
}
