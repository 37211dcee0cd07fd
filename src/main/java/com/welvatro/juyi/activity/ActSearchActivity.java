/*
 * Runs the activity search screen. On creation it requests a list whose results fill a hot-search
 * grid. When the user submits a keyword from the keyboard, or when hotSearch is called, it
 * requests a second list whose results fill the list below the grid. Each network callback
 * switches on the task's information type, and for list requests it checks whether the keytype
 * param is "6" to tell the hot-search response from the keyword response. The user field is set in
 * onCreate and is read by every later request.
 */
package com.welvatro.juyi.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_FrameWork.result.HemaPageArrayResult;
import com.welvatro.juyi.JuyiActivity;
import com.welvatro.juyi.JuyiHttpInformation;
import com.welvatro.juyi.R;
import com.welvatro.juyi.adapter.ActHotSearchAdapter;
import com.welvatro.juyi.adapter.ActivityListAdapter;
import com.welvatro.juyi.model.MActivity;
import com.welvatro.juyi.model.PopItem;
import com.welvatro.juyi.model.User;
import com.welvatro.juyi.view.DividerGridView;
import com.welvatro.juyi.view.JuyiListView;

import java.util.ArrayList;

/**
 * 功能:活动搜索列表
 */
public class ActSearchActivity extends JuyiActivity {
    private EditText edit;
    private TextView tv;
    /**
     * Holds the last submitted search text, which getResult reuses when it reruns the search after
     * an operate call or a returned activity result.
     */
    private String keyword;

    private ScrollView scrollView;
    private DividerGridView grid;
    /**
     * Grid items for the hot-search section. After each hot-search response or failure, index 0
     * holds the header item whose flag is true.
     */
    private ArrayList<PopItem> hot = new ArrayList<>();
    /**
     * Backing list handed to the list adapter. It is cleared and refilled in place, so
     * notifyDataSetChanged on that adapter picks up new results.
     */
    private ArrayList<MActivity> activities = new ArrayList<>();
    private View line;
    private JuyiListView list;
    private ActivityListAdapter adapter;
    private ProgressBar bar;
    private View noRes;
    private Button add;
    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_actsearch);
        super.onCreate(savedInstanceState);
        user = getApplicationContext().getUser();
        // The hot-search request passes "6" in the fourth position, where getResult passes "5".
        // The callbacks route a response to the grid only when its keytype param is "6".
        getNetWorker().activityList("",user.getId(), getCityName(), "6", "0", "0", "0", "0", "0");
    }

    @Override
    protected void callBeforeDataBack(HemaNetTask netTask) {
        JuyiHttpInformation information = ((JuyiHttpInformation) netTask.getHttpInformation());
        switch (information) {
            case ACTIVITY_LIST:
                bar.setVisibility(View.VISIBLE);
                break;
            case ACTIVITY_OPERATE:
                showProgressDialog("正在报名");
                break;
            default:
                break;
        }
    }

    @Override
    protected void callAfterDataBack(HemaNetTask netTask) {
        JuyiHttpInformation information = ((JuyiHttpInformation) netTask.getHttpInformation());
        switch (information) {
            case ACTIVITY_LIST:
                bar.setVisibility(View.GONE);
                // Only the hot-search response reveals the scroll view here; for keyword results,
                // freshData sets its visibility instead.
                if ("6".equals(netTask.getParams().get("keytype")))
                    scrollView.setVisibility(View.VISIBLE);
                break;
            case ACTIVITY_OPERATE:
                cancelProgressDialog();
                break;
            default:
                break;
        }
    }

    @Override
    protected void callBackForServerSuccess(HemaNetTask netTask,
                                            HemaBaseResult baseResult) {
        JuyiHttpInformation information = ((JuyiHttpInformation) netTask.getHttpInformation());
        switch (information) {
            case ACTIVITY_LIST:
                HemaPageArrayResult<MActivity> aResult = (HemaPageArrayResult<MActivity>) baseResult;
                ArrayList<MActivity> objects = aResult.getObjects();
                if ("6".equals(netTask.getParams().get("keytype"))) {
                    hot.clear();
                    // An empty or null hot-search result adds no items, so the grid still shows
                    // the header on its own.
                    if (objects == null || objects.size() == 0) {
                    } else {
                        for (MActivity activity : objects) {
                            hot.add(new PopItem(0, activity.getId(), activity.getName(), false));
                        }
                    }
                    // The header is inserted at index 0 after the results are appended, so it
                    // always comes first.
                    hot.add(0, new PopItem(0, "", "热门搜索", true));
                    ActHotSearchAdapter adapter = new ActHotSearchAdapter(mContext, hot);
                    grid.setAdapter(adapter);
                } else {
                    activities.clear();
                    // Anything other than a hot-search response is treated as a keyword search
                    // result and replaces the current list contents.
                    activities.addAll(objects);
                    freshData();
                }
                break;
            case ACTIVITY_OPERATE:
                getResult();
                break;
            default:
                break;
        }
    }

    private void freshData() {
        // An empty keyword result hides the whole scroll view, including the hot grid, and shows
        // the no-result view. A non-empty result shows the scroll view and the divider line again.
        if (activities.size() == 0) {
            scrollView.setVisibility(View.INVISIBLE);
            noRes.setVisibility(View.VISIBLE);
            line.setVisibility(View.INVISIBLE);
        } else {
            scrollView.setVisibility(View.VISIBLE);
            noRes.setVisibility(View.GONE);
            line.setVisibility(View.VISIBLE);
        }
        // The adapter is created on the first keyword result. After that, only a refresh is
        // needed, because the adapter holds the same activities list.
        if (adapter == null) {
            adapter = new ActivityListAdapter(mContext, activities, list);
            adapter.setEmptyString("");
            list.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }

    }

    @Override
    protected void callBackForServerFailed(HemaNetTask netTask,
                                           HemaBaseResult baseResult) {
        JuyiHttpInformation information = ((JuyiHttpInformation) netTask.getHttpInformation());
        switch (information) {
            case ACTIVITY_LIST:
                // A failed hot-search request fails quietly and leaves the grid with just the
                // header. A failed keyword search shows the server message.
                if ("6".equals(netTask.getParams().get("keytype"))) {
                    hot.clear();
                    hot.add(0, new PopItem(0, "", "热门搜索", true));
                    ActHotSearchAdapter adapter = new ActHotSearchAdapter(mContext, hot);
                    grid.setAdapter(adapter);
                } else
                    showTextDialog(baseResult.getMsg());
                break;
            case ACTIVITY_OPERATE:
                showTextDialog(baseResult.getMsg());
                break;
            default:
                break;
        }
    }

    @Override
    protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
        JuyiHttpInformation information = ((JuyiHttpInformation) netTask.getHttpInformation());
        switch (information) {
            // Only the operate request opened a progress dialog in callBeforeDataBack, so it is
            // the only one dismissed here.
            case ACTIVITY_OPERATE:
                cancelProgressDialog();
                break;
            default:
                break;
        }
    }

    @Override
    protected void findView() {
        edit = (EditText) findViewById(R.id.search_edit);
        tv = (TextView) findViewById(R.id.search_cancel);
        scrollView = (ScrollView) findViewById(R.id.scrollview);
        grid = (DividerGridView) findViewById(R.id.gridview);
        line = findViewById(R.id.list_line);
        list = (JuyiListView) findViewById(R.id.listview);
        bar = (ProgressBar) findViewById(R.id.progressbar);
        noRes = findViewById(R.id.result_no);
        add = (Button) findViewById(R.id.act_add);

    }

    @Override
    protected void getExras() {

    }

    @Override
    protected void setListener() {
        tv.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                // Hides the keyboard before closing, so it does not stay up over the previous
                // screen.
                mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                finish();
            }
        });
        edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                boolean result = false;
                // Any of the four IME actions triggers a search. A blank keyword leaves result
                // false, so the action is not consumed.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || actionId == EditorInfo.IME_ACTION_GO
                        || actionId == EditorInfo.IME_ACTION_DONE
                        || actionId == EditorInfo.IME_ACTION_NEXT) {
                    // The text is trimmed first, so input made only of spaces counts as blank and
                    // sends no request.
                    keyword = v.getText().toString().trim();
                    if (!isNull(keyword)) {
                        mInputMethodManager.hideSoftInputFromWindow(
                                v.getWindowToken(), 0);
                        getResult();
                        result = true;
                    }
                }
                return result;
            }
        });
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(mContext, AddActivityActivity.class);
                startActivity(it);
            }
        });
    }

    /**
     * Stores the given keyword and copies it into the edit box before querying. A later rerun
     * through getResult then searches the same text that is shown on screen.
     */
    public void hotSearch(String k) {
        keyword = k;
        edit.setText(k);
        mInputMethodManager.hideSoftInputFromWindow(edit.getWindowToken(), 0);
        getResult();
    }

    private void getResult() {
        // Sends a keyword search with "5" in the keytype position and the stored keyword. Because
        // keytype is not "6", the response goes through freshData to the list.
        getNetWorker().activityList("",user.getId(), getCityName(), "5", keyword, "0", "0", "0", "0");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Whatever the request code, an OK result reruns the current keyword search, since both
        // branches call getResult. The call to super happens only for OK results.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {
                getResult();
            }else {
                getResult();
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
