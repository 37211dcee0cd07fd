/*
 * Lists the member groups of the community named by the "commid" extra in a pull-to-refresh list,
 * and lets the user add or rename groups through an input dialog. Each request comes back through
 * the callBefore/After/Success/Failed hooks, split by COMMGROUP_LIST or COMMGROUP_OPERATE. A
 * successful operate reloads the list and sets hasChanged. finishThis turns hasChanged into
 * RESULT_OK, so a caller that started this screen for a result can tell whether groups changed.
 */
package com.welvatro.juyi.activity;

import android.os.Bundle;
import android.view.KeyEvent;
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
import com.welvatro.juyi.adapter.ComGroupEditAdapter;
import com.welvatro.juyi.model.CommGroup;
import com.welvatro.juyi.model.User;
import com.welvatro.juyi.view.GroupEditDialog;

import java.util.ArrayList;

import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

/**
 * 编辑会员分组
 *
 */
public class ComMemGroupEditActivity extends JuyiActivity {
    private ImageView titleLeft;
    private TextView titleTxt;
    private Button titleRight;
    private RefreshLoadmoreLayout layout;
    /**
     * The one list instance handed to the adapter; callbacks refill it in place so the adapter
     * keeps reading the same object.
     */
    private ArrayList<CommGroup> cgs = new ArrayList<CommGroup>();
    private ComGroupEditAdapter adapter;
    private XtomListView list;
    private ProgressBar bar;
    private String commid;
    private View addGroup;
    /**
     * Set only after a successful add or rename, and read only by finishThis.
     */
    private boolean hasChanged = false;// 数据是否发生改变
    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so any view lookup done during the base class's
        // onCreate finds the inflated views.
        setContentView(R.layout.activity_commemgroupedit);
        super.onCreate(savedInstanceState);
        // Its token is sent with every add or rename request.
        user = getApplicationContext().getUser();
        getList();
    }

    /**
     * Called on start, on pull-to-refresh and after each successful operate; there is no paging,
     * so each call fetches the whole group list.
     */
    private void getList() {
        getNetWorker().commGroupList(commid);
    }

    @Override
    protected void callBeforeDataBack(HemaNetTask netTask) {
        JuyiHttpInformation information = (JuyiHttpInformation) netTask.getHttpInformation();
        switch (information) {
            case COMMGROUP_OPERATE:
                bar.setVisibility(View.VISIBLE);// 显示
                break;

            default:
                break;
        }
    }

    @Override
    protected void callAfterDataBack(HemaNetTask netTask) {
        JuyiHttpInformation information = (JuyiHttpInformation) netTask.getHttpInformation();
        switch (information) {
            // Ending a list load hides the spinner and shows the list container.
            case COMMGROUP_LIST:
                bar.setVisibility(View.GONE);// 隐去
                layout.setVisibility(View.VISIBLE);
                break;

            default:
                break;
        }
    }

    @Override
    protected void callBackForServerSuccess(HemaNetTask netTask, HemaBaseResult baseResult) {
        JuyiHttpInformation information = (JuyiHttpInformation) netTask.getHttpInformation();
        switch (information) {
            case COMMGROUP_LIST:
                HemaPageArrayResult<CommGroup> result = (HemaPageArrayResult<CommGroup>) baseResult;
                ArrayList<CommGroup> groups = result.getObjects();
                layout.refreshSuccess();
                // Clearing first keeps a refresh from appending duplicates of groups already
                // shown.
                cgs.clear();
                cgs.addAll(groups);
                freshData();
                break;
            case COMMGROUP_OPERATE:
                // Example: adding a group runs operate, then this getList, and that list result
                // hides the spinner in callAfterDataBack.
                getList();
                hasChanged = true;// 已做出改变
                break;

            default:
                break;
        }
    }

    /**
     * The adapter is built lazily on the first list result, with type 0 and a message for when
     * there are no editable groups; later calls only notify it of changes to cgs.
     */
    private void freshData() {
        if (adapter == null) {
            adapter = new ComGroupEditAdapter(mContext, cgs, commid, 0);
            adapter.setEmptyString("只有默认分组且不可改");
            list.setAdapter(adapter);
        } else
            adapter.notifyDataSetChanged();
    }

    @Override
    protected void callBackForServerFailed(HemaNetTask netTask, HemaBaseResult baseResult) {
        JuyiHttpInformation information = (JuyiHttpInformation) netTask.getHttpInformation();
        switch (information) {
            case COMMGROUP_LIST:
                layout.refreshFailed();
                // Rebuilding here means even a failed first load still shows the adapter and its
                // empty message, using whatever cgs holds.
                freshData();
                break;
            case COMMGROUP_OPERATE:
                bar.setVisibility(View.GONE);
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
            case COMMGROUP_LIST:
                // Unlike a server failure, a failed fetch only ends the refresh and does not
                // create the adapter.
                layout.refreshFailed();
                break;
            case COMMGROUP_OPERATE:
                bar.setVisibility(View.GONE);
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
        addGroup = findViewById(R.id.add_group);

    }

    @Override
    protected void getExras() {
        // Read before any request, since both the list and the operate calls send commid.
        commid = getIntent().getStringExtra("commid");
    }

    @Override
    protected void setListener() {
        titleLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finishThis();
            }
        });
        titleTxt.setText("编辑分组");
        titleRight.setVisibility(View.GONE);

        layout.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {

            @Override
            public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
                getList();
            }

            @Override
            public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
            }
        });
        // Load-more stays off because the list request takes no page argument; onStartLoadmore is
        // therefore left empty.
        layout.setLoadmoreable(false);
        addGroup.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Type 1 marks the dialog as adding; the confirm handler checks this type to
                // choose the request.
                showGroupEditDialog("添加分组", "添加", 1);
            }
        });
        groupEditDialog = new GroupEditDialog(mContext);
        groupEditDialog.setButtonListener(new GroupEditDialog.OnButtonListener() {

            @Override
            public void onRightButtonClick(GroupEditDialog dialog) {
                String name = dialog.getEditText();
                // A blank name does nothing, and the dialog stays open for another try.
                if (!isNull(name)) {
                    mInputMethodManager.hideSoftInputFromWindow(dialog.edit.getWindowToken(), 0);
                    dialog.cancel();
                    // Adding sends operation "1" with group id "0"; any other type sends operation
                    // "2" with the id taken from the adapter's g.
                    if (dialog.getType() == 1)
                        getNetWorker().commGroupOperate(user.getToken(), "1", name, "0", commid);// 添加分组
                    else
                        getNetWorker().commGroupOperate(user.getToken(), "2", name, adapter.g.getId(), commid);// 修改分组
                }
            }

            @Override
            public void onLeftButtonClick(GroupEditDialog dialog) {
                // The keyboard is hidden before cancelling so it does not stay up over the list.
                mInputMethodManager.hideSoftInputFromWindow(dialog.edit.getWindowToken(), 0);
                dialog.cancel();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // The back key goes through finishThis so that a change still sets the result.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            finishThis();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    private void finishThis() {
        // With no change the result is left as it was, so the caller sees no RESULT_OK.
        if (hasChanged)
            setResult(RESULT_OK);
        finish();
    }
}
