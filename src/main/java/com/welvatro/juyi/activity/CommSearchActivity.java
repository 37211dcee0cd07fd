/*
 * Community search screen. On create it requests a community list from the network and fills a
 * grid with a header item plus one item per returned community. On each resume it reads saved
 * search history from a local database on a background task and shows it in a list. Submitted or
 * selected keywords go through select_search_str, which can record them in memory and in the
 * database before opening the result screen. The history list field is shared by the background
 * load, the adapter binding, clearing and selection.
 */
package com.welvatro.juyi.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_FrameWork.result.HemaPageArrayResult;
import com.welvatro.juyi.JuyiActivity;
import com.welvatro.juyi.JuyiHttpInformation;
import com.welvatro.juyi.R;
import com.welvatro.juyi.adapter.CommHotSearchAdapter;
import com.welvatro.juyi.adapter.SearchHistoryAdapter;
import com.welvatro.juyi.db.SearchDBClient;
import com.welvatro.juyi.model.Community;
import com.welvatro.juyi.model.PopItem;
import com.welvatro.juyi.view.DividerGridView;
import com.welvatro.juyi.view.JuyiListView;

import java.util.ArrayList;

/**
 * 小区搜索
 *
 */
public class CommSearchActivity extends JuyiActivity {
    /**
     * Value of list_type meaning the history list is shown; getHistoryList_done binds the adapter
     * only while list_type equals this, and no shown code changes list_type.
     */
    private static final int HISTOTY_LIST = 0;
    private TextView cancel;
    private EditText edit;
    private ScrollView scrollView;
    private DividerGridView grid;
    private JuyiListView list;
    private ProgressBar bar;
    private String keyword;
    private SearchDBClient mClient;
    private SearchHistoryAdapter search_adapter;
    private ArrayList<String> search_strs;
    private int list_type = HISTOTY_LIST;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_commsearch);
        super.onCreate(savedInstanceState);
        // Requests the community list with an empty keyword for the current city and user; the
        // reply fills the hot-search grid in callBackForServerSuccess, or a header-only grid on
        // failure.
        getNetWorker().commList("", "6", "0", getCityName(), getApplicationContext().getUser().getId(), "0");
        mClient = SearchDBClient.get(mContext);
    }

    @Override
    protected void onResume() {
        // Reloads history every time the screen comes back, so keywords added before leaving are
        // read again from the database and the list is rebound.
        getHistoryList();
        super.onResume();
    }

    @Override
    protected void callBeforeDataBack(HemaNetTask netTask) {
        JuyiHttpInformation information = (JuyiHttpInformation) netTask
                .getHttpInformation();
        switch (information) {
            default:
                break;
        }
    }

    @Override
    protected void callAfterDataBack(HemaNetTask netTask) {
        JuyiHttpInformation information = (JuyiHttpInformation) netTask
                .getHttpInformation();
        switch (information) {
            case COMM_LIST: {
                // Once the community list request finishes, the spinner gives way to the scroll
                // view holding the grid and the history list.
                bar.setVisibility(View.GONE);
                scrollView.setVisibility(View.VISIBLE);
                break;
            }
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
            case COMM_LIST: {
                HemaPageArrayResult<Community> cResult = (HemaPageArrayResult<Community>) baseResult;
                ArrayList<Community> cs = cResult.getObjects();
                ArrayList<PopItem> hot = new ArrayList<PopItem>();
                // A null or empty result adds no communities, leaving only the header item added
                // below.
                if (cs != null && cs.size() != 0) {
                    for (Community c : cs) {
                        hot.add(new PopItem(0, c.getId(), c.getName(), false));
                    }
                }
                // The header is inserted at index 0 after the loop so it comes first; for example,
                // three communities give four items, with the header flagged true at position 0.
                hot.add(0, new PopItem(0, "", "热门搜索", true));
                CommHotSearchAdapter adapter = new CommHotSearchAdapter(mContext,
                        hot);
                grid.setAdapter(adapter);
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void callBackForServerFailed(HemaNetTask netTask,
                                           HemaBaseResult baseResult) {
        JuyiHttpInformation information = (JuyiHttpInformation) netTask
                .getHttpInformation();
        switch (information) {
            case COMM_LIST: {
                // On server failure the grid still gets the header item, so it is not blank, and
                // the server message is shown in a dialog.
                ArrayList<PopItem> hot = new ArrayList<PopItem>();
                hot.add(0, new PopItem(0, "", "热门搜索", true));
                CommHotSearchAdapter adapter = new CommHotSearchAdapter(mContext,
                        hot);
                grid.setAdapter(adapter);
                showTextDialog(baseResult.getMsg());
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
        JuyiHttpInformation information = (JuyiHttpInformation) netTask
                .getHttpInformation();
        switch (information) {
            default:
                break;
        }
    }

    @Override
    protected void findView() {
        edit = (EditText) findViewById(R.id.search_edit);
        cancel = (TextView) findViewById(R.id.search_cancel);
        scrollView = (ScrollView) findViewById(R.id.scrollview);
        grid = (DividerGridView) findViewById(R.id.gridview);
        list = (JuyiListView) findViewById(R.id.search_list);
        bar = (ProgressBar) findViewById(R.id.progressbar);
    }

    @Override
    protected void getExras() {
    }

    @Override
    protected void setListener() {
        cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mInputMethodManager.hideSoftInputFromWindow(
                        v.getWindowToken(), 0);
                finish();
            }
        });
        edit.setOnEditorActionListener(new OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                boolean flag = false;
                // Any of these four keyboard actions counts as a submit; if isNull rejects the
                // text, flag stays false and the event is not consumed.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || actionId == EditorInfo.IME_ACTION_GO
                        || actionId == EditorInfo.IME_ACTION_DONE
                        || actionId == EditorInfo.IME_ACTION_NEXT) {
                    keyword = v.getText().toString();
                    if (!isNull(keyword)) {
                        mInputMethodManager.hideSoftInputFromWindow(
                                v.getWindowToken(), 0);
                        // Passing true records the keyword in history before the search opens.
                        select_search_str(keyword, true);
                        flag = true;
                    }
                }
                return flag;
            }
        });
    }

    private void goSearch() {
        Intent it = new Intent(mContext, CommSearchResultActivity.class);
        // The result screen reads the keyword from the "keyword" extra.
        it.putExtra("keyword", keyword);
        startActivity(it);
    }

    private void getHistoryList() {
        new LoadDBTask().execute();
    }

    private void getHistoryList_done() {
        // Binding is skipped when nothing was loaded or the list is not in history mode, so an
        // empty database leaves the list as it was.
        if (search_strs == null || search_strs.size() == 0 || list_type != HISTOTY_LIST) {
            return;
        }
        search_adapter = new SearchHistoryAdapter(CommSearchActivity.this, search_strs);
        list.setAdapter(search_adapter);
    }

    public void Clear_HistoryList() {
        // Removes stored keywords from the database and the in-memory list, then notifies the
        // adapter so the list redraws.
        mClient.clear();
        search_strs.clear();
        search_adapter.notifyDataSetChanged();
    }

    /**
     * With addhistory true, an exact-match check avoids duplicates and a new keyword goes to the
     * front and into the database; for example, history ["a","b"] plus "c" becomes ["c","a","b"],
     * while "a" changes nothing. With false, the text is put in the search box and the keyboard
     * hidden. Either way the keyword is stored and the result screen opened.
     */
    public void select_search_str(String str, boolean addhistory) {
        if (addhistory) {
            boolean found = false;
            if (search_strs != null && search_strs.size() > 0) {
                for (String hstr : search_strs) {
                    if (hstr.equals(str)) {
                        found = true;
                        break;
                    }
                }
            }
            if (!found) {
                // History may still be null if the background load has not finished or returned
                // nothing, so a list is created on demand.
                if (search_strs == null) {
                    search_strs = new ArrayList<String>();
                }
                // The adapter is not notified here; the list is rebound by the history reload in
                // onResume.
                search_strs.add(0, str);
                mClient.insert(str);
            }
        } else {
            edit.setText(str);
            mInputMethodManager.hideSoftInputFromWindow(edit.getWindowToken(), 0);
        }
        keyword = str;
        goSearch();
    }


    /**
     * 从数据库获取历史记录
     */
    private class LoadDBTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs off the UI thread and replaces the shared list with a fresh read from the
            // database.
            search_strs = mClient.select();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the UI thread after the read, so it is safe to bind the adapter here.
            getHistoryList_done();
        }
    }
}
