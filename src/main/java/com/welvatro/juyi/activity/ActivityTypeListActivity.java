/*
 * Lets the user pick an activity category for the current city and hands the chosen one back to
 * the screen that opened it. onCreate sends one ACTIVITY_TYPE request, and each network callback
 * reacts only to that request. A progress dialog is shown before the reply and closed after it, or
 * when fetching fails. A successful reply fills afs and binds it to the list. Tapping a row
 * returns that category with RESULT_OK and closes the screen.
 */
package com.welvatro.juyi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_FrameWork.result.HemaPageArrayResult;
import com.welvatro.juyi.JuyiActivity;
import com.welvatro.juyi.JuyiHttpInformation;
import com.welvatro.juyi.R;
import com.welvatro.juyi.adapter.ActivityTypeListAdapter;
import com.welvatro.juyi.model.ActivityFirst;

import java.util.ArrayList;

/**
 * 选择活动类型列表界面
 */
public class ActivityTypeListActivity extends JuyiActivity {
    private ImageView titleLeft;
    private TextView titleTxt;
    private Button titleRight;
    private ListView list;
    private ActivityTypeListAdapter adapter;
    /**
     * Categories from the last successful reply; the list adapter is built on this same list, so a
     * row position indexes straight into it.
     */
    private ArrayList<ActivityFirst> afs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_activitytypelist);
        super.onCreate(savedInstanceState);
        // Sends the category request for the city name supplied by the base class; the result
        // comes back through the callbacks below.
        getNetWorker().activityType(getCityName());
    }

    @Override
    protected void callBeforeDataBack(HemaNetTask netTask) {
        JuyiHttpInformation information = (JuyiHttpInformation) netTask.getHttpInformation();
        switch (information) {
            case ACTIVITY_TYPE:
                // This dialog stays open while the request runs and is closed in callAfterDataBack
                // or callBackForGetDataFailed.
                showProgressDialog("获取分类");
                break;
            default:
                break;
        }
    }

    @Override
    protected void callAfterDataBack(HemaNetTask netTask) {
        JuyiHttpInformation information = (JuyiHttpInformation) netTask.getHttpInformation();
        switch (information) {
            case ACTIVITY_TYPE:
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
            case ACTIVITY_TYPE:
                // The category reply is a paged array result of ActivityFirst, and getObjects
                // gives its rows.
                HemaPageArrayResult<ActivityFirst> aResult = (HemaPageArrayResult<ActivityFirst>) baseResult;
                afs = aResult.getObjects();
                // Each successful reply builds a fresh adapter, replacing any earlier one.
                adapter = new ActivityTypeListAdapter(mContext, afs);
                list.setAdapter(adapter);
                break;
            default:
                break;
        }
    }

    @Override
    protected void callBackForServerFailed(HemaNetTask netTask, HemaBaseResult baseResult) {
        JuyiHttpInformation information = (JuyiHttpInformation) netTask.getHttpInformation();
        switch (information) {
            case ACTIVITY_TYPE:
                // Shows the error text the server sent back with its failure response.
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
            case ACTIVITY_TYPE:
                // On a network or data failure the dialog is only closed, and the list keeps
                // whatever it showed before.
                cancelProgressDialog();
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
        list = (ListView) findViewById(R.id.listview);
    }

    @Override
    protected void getExras() {
    }

    @Override
    protected void setListener() {
        titleLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleTxt.setText("选择活动类型");
        // The right title button has no use on this screen, so it is hidden.
        titleRight.setVisibility(View.GONE);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                ActivityFirst af = afs.get(position);
                // Reuses the launching intent as the result, so the caller gets back its own
                // extras plus the chosen category under "af".
                Intent it = getIntent();
                it.putExtra("af", af);
                setResult(RESULT_OK, it);
                finish();
            }
        });
    }
}
