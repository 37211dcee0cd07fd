/*
 * Shows a group's members so they can be removed, using the group passed in the intent. Loading
 * starts in onCreate and again on each pull-to-refresh, both through getMem. The framework then
 * calls the callback methods with the finished request, told apart by its JuyiHttpInformation
 * value. Member-list results refill the shared ms list, with admins placed first, and hand it to a
 * lazily created adapter. A successful GROUP_OPERATE request removes the adapter's gm member from
 * the same list.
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
import com.welvatro.juyi.adapter.GroupMemDeleteAdapter;
import com.welvatro.juyi.model.Group;
import com.welvatro.juyi.model.GroupMem;

import java.util.ArrayList;

import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

/**
 * 删除群成员
 */
public class GroupMemDeleteActivity extends JuyiActivity {
    private ImageView titleLeft;
    private Button titleRight;
    private TextView titleTxt;
    private ProgressBar bar;
    private XtomListView list;
    private RefreshLoadmoreLayout layout;
    private GroupMemDeleteAdapter adapter;

    private Group group;// 群组
    /**
     * Filled in place rather than replaced, so it stays the same object that was given to the
     * adapter's constructor.
     */
    private ArrayList<GroupMem> ms = new ArrayList<GroupMem>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_shopquanlist);
        super.onCreate(savedInstanceState);
        // getMem dereferences group, so the "group" extra must already be set by the time this
        // runs.
        getMem();
    }

    private void getMem() {
        // group must be non-null here, or getId throws a NullPointerException.
        getNetWorker().groupMemList("1", group.getId(), "0");
    }

    @Override
    protected void callBeforeDataBack(HemaNetTask netTask) {
        JuyiHttpInformation information = (JuyiHttpInformation) netTask
                .getHttpInformation();
        switch (information) {
            case GROUP_OPERATE:
                // Only the delete request gets a blocking dialog; the member list uses the inline
                // progress bar instead.
                showProgressDialog("\u6b63\u5728\u5220\u9664");
                break;
            default:
                break;
        }
    }

    @Override
    protected void callAfterDataBack(HemaNetTask netTask) {
        JuyiHttpInformation information = (JuyiHttpInformation) netTask
                .getHttpInformation();
        switch (information) {
            case GROUP_OPERATE:
                cancelProgressDialog();
                break;
            case GROUP_MEM_LIST:
                // Swaps the first-load spinner for the list once any list response arrives,
                // whatever its outcome.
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
            case GROUP_OPERATE:
                // Drops whichever member the adapter recorded in gm, then redraws; ms is the list
                // the adapter was built with.
                ms.remove(adapter.gm);
                adapter.notifyDataSetChanged();
                break;
            case GROUP_MEM_LIST:
                HemaPageArrayResult<GroupMem> mResult = (HemaPageArrayResult<GroupMem>) baseResult;
                // This local ms shadows the field, so the field is reached through this.ms below.
                ArrayList<GroupMem> ms = mResult.getObjects();
                layout.refreshSuccess();
                // Clearing first means a refresh replaces the old members instead of appending to
                // them.
                this.ms.clear();
                // 管理员排在最前面
                for (GroupMem m : ms) {
                    // Admins are put at index 0, others appended. Example: a result of A(0), B(1),
                    // C(1) gives [B, A] and then [C, B, A], so admins end up in reverse arrival
                    // order ahead of the rest.
                    if ("1".equals(m.getAdmintype())) {
                        this.ms.add(0, m);
                    } else {
                        this.ms.add(m);
                    }
                }
                freshData();
                break;
            default:
                break;
        }
    }

    /**
     * The first call builds the adapter and attaches it to the list; later calls only refresh it.
     */
    private void freshData() {
        if (adapter == null) {
            adapter = new GroupMemDeleteAdapter(mContext, ms, list, group);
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
            case GROUP_OPERATE:
                // Shows the server's message so the user learns why the removal was refused.
                showTextDialog(baseResult.getMsg());
                break;
            case GROUP_MEM_LIST:
                layout.refreshFailed();
                // Still attaches the adapter, possibly over an empty list, so the list view has
                // content after a failed first load.
                freshData();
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
            case GROUP_OPERATE:
                cancelProgressDialog();
                break;
            case GROUP_MEM_LIST:
                layout.refreshFailed();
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
        // Null if the extra is missing, which makes getMem fail.
        group = (Group) getIntent().getSerializableExtra("group");
    }

    @Override
    protected void setListener() {
        titleLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleTxt.setText("\u5220\u9664\u6210\u5458");
        titleRight.setVisibility(View.GONE);

        layout.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {

            @Override
            public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
                // A refresh re-fetches the whole member list; the result is rebuilt from scratch
                // in the success callback.
                getMem();
            }

            @Override
            public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
            }
        });
        // With load-more off, the empty onStartLoadmore is never needed; every load goes through
        // getMem.
        layout.setLoadmoreable(false);
    }
}
