/*
 * Searches groups by a typed keyword and shows the matches in a pull-to-refresh list. Pressing the
 * keyboard's action key stores the trimmed keyword, shows a spinner and calls getResult, which
 * sends a GROUP_LIST request; a pull-to-refresh resends it with the last stored keyword. The
 * network callbacks branch on the request type: GROUP_LIST outcomes drive the spinner, the refresh
 * layout and the shared gs list behind the adapter, while GROUP_OPERATE outcomes only open or
 * close dialogs, and only when its keytype parameter is "11".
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
import com.welvatro.juyi.adapter.GroupAdapter;
import com.welvatro.juyi.model.Group;

import java.util.ArrayList;

import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

public class GroupSearchActivity extends JuyiActivity {
    private ProgressBar bar;
    private RefreshLoadmoreLayout layout;
    private TextView cancel;
    private EditText edit;
    private XtomListView list;
    private String keyword;
    /**
     * Owned by this activity and handed to the adapter by reference, so it must be changed in
     * place rather than reassigned or the list would stop updating.
     */
    private ArrayList<Group> gs = new ArrayList<>();

    private GroupAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_friendsearch);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void callBeforeDataBack(HemaNetTask netTask) {
        // The cast assumes every task delivered here carries a JuyiHttpInformation; any other type
        // would throw ClassCastException.
        JuyiHttpInformation information = (JuyiHttpInformation) netTask.getHttpInformation();
        switch (information) {
            case GROUP_OPERATE:
                String keytype = netTask.getParams().get("keytype");
                // Comparing from the literal side keeps a missing keytype parameter from throwing.
                if ("11".equals(keytype)) {
                    showProgressDialog("正在加入");
                }
                break;
            default:
                break;
        }
    }
    @Override
    protected void callAfterDataBack(HemaNetTask netTask) {
        JuyiHttpInformation information = (JuyiHttpInformation) netTask.getHttpInformation();
        switch (information) {
            case GROUP_LIST:
                // Replaces the spinner shown when a search starts with the list, once the request
                // has returned.
                bar.setVisibility(View.GONE);
                layout.setVisibility(View.VISIBLE);
                break;
            case GROUP_OPERATE:
                cancelProgressDialog();
                break;
            default:
                break;
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void callBackForServerSuccess(HemaNetTask netTask, HemaBaseResult baseResult) {
        JuyiHttpInformation information = (JuyiHttpInformation) netTask.getHttpInformation();
        switch (information) {
            case GROUP_LIST:
                HemaPageArrayResult<Group> cResult = (HemaPageArrayResult<Group>) baseResult;
                ArrayList<Group> groups = cResult.getObjects();
                layout.refreshSuccess();
                // Clearing before adding makes each response replace the previous results instead
                // of appending, which fits load-more being disabled.
                gs.clear();
                gs.addAll(groups);
                freshData();
                break;
            case GROUP_OPERATE:
                String keytype = netTask.getParams().get("keytype");
                if ("11".equals(keytype)) {
                    showTextDialog("加入成功");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds the adapter on first use, bound to gs and the list view, with a message for an empty
     * list; later calls only notify it that gs changed.
     */
    private void freshData() {
        if (adapter == null) {
            adapter = new GroupAdapter(mContext, gs, list, 0);
            adapter.setEmptyString("没有搜索到");
            list.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void callBackForServerFailed(HemaNetTask netTask, HemaBaseResult baseResult) {
        JuyiHttpInformation information = (JuyiHttpInformation) netTask.getHttpInformation();
        switch (information) {
            case GROUP_LIST:
                layout.refreshFailed();
                // Called on failure as well, so the adapter and its empty message exist even when
                // no search has ever succeeded.
                freshData();
                break;
            case GROUP_OPERATE:
                showTextDialog(baseResult.getMsg());
                break;
            default:
                break;
        }
    }

    @Override
    protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
        JuyiHttpInformation information = (JuyiHttpInformation) netTask.getHttpInformation();
        switch (information) {
            case GROUP_LIST:
                // A network-level failure hides the spinner and ends the refresh but leaves the
                // list contents as they were.
                bar.setVisibility(View.GONE);
                layout.refreshFailed();
                break;
            case GROUP_OPERATE:
                cancelProgressDialog();
                break;
            default:
                break;
        }
    }

    @Override
    protected void findView() {
        edit = (EditText) this.findViewById(R.id.search_edit);
        cancel = (TextView) this.findViewById(R.id.search_cancel);
        layout = (RefreshLoadmoreLayout) this.findViewById(R.id.refreshLoadmoreLayout);
        list = (XtomListView) this.findViewById(R.id.listview);
        bar = (ProgressBar) this.findViewById(R.id.progressbar);
    }

    @Override
    protected void getExras() {
    }

    @Override
    protected void setListener() {
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The keyboard is hidden first, so it does not stay open after the screen closes.
                mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                finish();
            }
        });
        layout.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {

            @Override
            public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
                // Reuses the keyword stored by the last search; before any search it is still
                // null.
                getResult();
            }

            @Override
            public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
            }
        });
        // With load-more off, the empty onStartLoadmore above is never needed.
        layout.setLoadmoreable(false);
        edit.setHint("输入关键字");
        edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                boolean ret = false;
                // start the search from the keyboard's action key
                switch (actionId) {
                    case EditorInfo.IME_ACTION_SEARCH:
                    case EditorInfo.IME_ACTION_GO:
                    case EditorInfo.IME_ACTION_DONE:
                    case EditorInfo.IME_ACTION_NEXT:
                        // Several action IDs are accepted because keyboards report different
                        // actions for the same key.
                        keyword = v.getText().toString().trim();
                        // When isNull rejects the keyword, nothing is sent and false is returned,
                        // so the editor action is not consumed.
                        if (!isNull(keyword)) {
                            mInputMethodManager.hideSoftInputFromWindow(
                                    v.getWindowToken(), 0);
                            getResult();
                            // Shown after the request is sent; it is hidden again in
                            // callAfterDataBack or callBackForGetDataFailed.
                            bar.setVisibility(View.VISIBLE);
                            ret = true;
                        }
                        break;

                    default:
                        break;
                }
                return ret;
            }
        });
    }

    private void getResult() {
        // Reads the keyword field rather than the text box, so a refresh repeats the last
        // submitted search even if the box has since been edited.
        getNetWorker().groupList(getApplicationContext().getUser().getToken(), "4", keyword, "0");
    }
}
