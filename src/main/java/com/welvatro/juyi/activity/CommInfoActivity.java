/*
 * Shows one community's details, fetched by the id passed in the launching intent, lists its phone
 * contacts, and lets the user join or leave it. onCreate waits 300 ms and then sends COMM_GET. On
 * success the community is kept in comm and drawn by setComm, and a COMM_PHONE_LIST request
 * follows whose groups setPhone adds as collapsible sections. Joining or leaving sends
 * COMM_OPERATE with keytype "1" or "3", then broadcasts the change and closes the screen. The
 * callbacks share comm, commId and user; click handlers that need comm return early until the
 * first load has filled it.
 */
package com.welvatro.juyi.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.dialog.HemaButtonDialog;
import com.welvatro.hm_FrameWork.result.HemaArrayResult;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_FrameWork.result.HemaPageArrayResult;
import com.welvatro.hm_FrameWork.view.RoundedImageView;
import com.welvatro.juyi.JuyiActivity;
import com.welvatro.juyi.JuyiHttpInformation;
import com.welvatro.juyi.R;
import com.welvatro.juyi.model.CommPhone;
import com.welvatro.juyi.model.Community;
import com.welvatro.juyi.model.User;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import xtom.frame.image.load.XtomImageTask;

/**
 * 社区信息
 */
public class CommInfoActivity extends JuyiActivity {
    private View leftView;
    private TextView quit;

    /**
     * Logged-in user whose token goes with the load, join and leave requests.
     */
    private User user;
    private RoundedImageView avatar;
    private TextView nameTxt;
    private TextView numTxt;
    private TextView addressTxt;

    private View memberView;
    private TextView memberTxt;
    private View groupView;
    private TextView groupTxt;
    private View line;
    private LinearLayout mainLL;
    private TextView bottom;//成员

    private LinearLayout phoneLayout;//全部电话

    /**
     * Stays null until COMM_GET succeeds, so any handler that reads it must check for null first.
     */
    private Community comm;
    private String commId;
    /**
     * Phone groups from COMM_PHONE_LIST, each holding its own list of numbers.
     */
    private ArrayList<CommPhone> cps;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_comminfo);
        super.onCreate(savedInstanceState);

        user = getApplicationContext().getUser();
        // Posting through leftView runs the first request on the main thread after 300 ms instead
        // of sending it straight from onCreate.
        leftView.postDelayed(new Runnable() {
            @Override
            public void run() {
                getNetWorker().commGet(user.getToken(), commId);
            }
        }, 300);
    }

    @Override
    protected void callBeforeDataBack(HemaNetTask netTask) {
        JuyiHttpInformation info = (JuyiHttpInformation) netTask.getHttpInformation();
        switch (info) {
            case COMM_GET:
                showProgressDialog("获取信息");
                break;
            case COMM_OPERATE:
                String keytype = netTask.getParams().get("keytype");
                if ("1".equals(keytype)) {
                    showProgressDialog("正在加入社区");
                } else {
                    showProgressDialog("正在退出社区");
                }
                break;
        }
    }

    /**
     * COMM_GET is not listed here, so its progress dialog stays open while the phone list loads
     * that success triggers. COMM_PHONE_LIST has no dialog of its own and closes that one when it
     * finishes.
     */
    @Override
    protected void callAfterDataBack(HemaNetTask netTask) {
        JuyiHttpInformation info = (JuyiHttpInformation) netTask.getHttpInformation();
        switch (info) {
            case COMM_OPERATE:
            case COMM_PHONE_LIST:
                cancelProgressDialog();
                break;
        }
    }

    @Override
    protected void callBackForServerSuccess(HemaNetTask netTask,
                                            HemaBaseResult baseResult) {
        JuyiHttpInformation info = (JuyiHttpInformation) netTask.getHttpInformation();
        switch (info) {
            case COMM_GET:
                HemaArrayResult<Community> cResult = (HemaArrayResult<Community>) baseResult;
                // Only the first object of the result is used as the community.
                comm = cResult.getObjects().get(0);
                // The phone-list request is sent before the header views are filled, so both steps
                // happen in one callback.
                getNetWorker().commPhoneList(commId);
                setComm();
                break;
            case COMM_OPERATE:
                String keytype = netTask.getParams().get("keytype");
                // A join broadcasts the community id so a receiver can switch to it. A leave
                // broadcasts with no extras, and either way the screen then closes.
                if ("1".equals(keytype)) {//加入
                    Intent i = new Intent();
                    i.setAction("com.welvatro.juyi.changefragment");
                    i.putExtra("id", commId);
                    sendBroadcast(i);
                } else {//退出
                    Intent it = new Intent();
                    it.setAction("com.welvatro.juyi.rechange");
                    sendBroadcast(it);
                }
                finish();
                break;
            case COMM_PHONE_LIST:
                HemaPageArrayResult<CommPhone> cpResult = (HemaPageArrayResult) baseResult;
                cps = cpResult.getObjects();
                // A null or empty list adds nothing, and phoneLayout keeps whatever it already
                // shows.
                if (null != cps
                        && cps.size() != 0) {
                    setPhone();
                }

                break;
        }
    }

    /**
     * Builds one header per phone group, showing its name and count, plus a vertical list of that
     * group's numbers. Clicking the header opens or hides the list through ChildShowListener. A
     * group with no phones adds neither header nor list, so it is not shown at all.
     */
    private void setPhone() {
        View parent;
        TextView type, num;
        View view;
        LinearLayout childLayout;
        for (CommPhone cp : cps) {
            parent = LayoutInflater.from(mContext).inflate(R.layout.comm_phone_parent, null);
            view = parent.findViewById(R.id.phone_view);
            type = (TextView) parent.findViewById(R.id.phone_type);
            num = (TextView) parent.findViewById(R.id.phone_num);

            childLayout = new LinearLayout(mContext);
            childLayout.setOrientation(LinearLayout.VERTICAL);

            ArrayList<CommPhone.Phone> phones = cp.getPs();
            type.setText(cp.getName());
            num.setText(cp.getItemsCount());
            // Each header gets its own listener, holding that group's list and count view, so open
            // or closed state is tracked per group.
            view.setOnClickListener(new ChildShowListener(childLayout, num));

            if (null != phones
                    && phones.size() != 0) {

                for (CommPhone.Phone p : phones) {
                    View child = LayoutInflater.from(mContext).inflate(R.layout.comm_phone_child, null);
                    View v = child.findViewById(R.id.phone_view);
                    TextView name = (TextView) child.findViewById(R.id.phone_name);
                    TextView phone = (TextView) child.findViewById(R.id.phone_phone);
                    View line = child.findViewById(R.id.phone_line);
                    v.setTag(p);
                    v.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The tapped number comes from the row's tag instead of the loop
                            // variable. ACTION_DIAL opens the dialer with the number filled in but
                            // does not place the call.
                            CommPhone.Phone pp = (CommPhone.Phone) v.getTag();
                            Intent intent = new Intent(Intent.ACTION_DIAL,
                                    Uri.parse("tel:" + pp.getMobile()));
                            startActivity(intent);
                        }
                    });
                    name.setText(p.getName());
                    phone.setText(p.getMobile());
                    // Only the last row shows its divider. With three phones, only index 2 equals
                    // size 3 minus 1.
                    if (phones.indexOf(p) == phones.size() - 1) {
                        line.setVisibility(View.VISIBLE);
                    }

                    childLayout.addView(child);
                }
                // The header is added first and its list right below it. The list starts hidden,
                // which matches the GONE start state in ChildShowListener.
                phoneLayout.addView(parent);
                phoneLayout.addView(childLayout, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                childLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A server error while loading shows the message and then closes the screen after 2 seconds. A
     * join or leave error only shows the message, so the user stays on this screen.
     */
    @Override
    protected void callBackForServerFailed(HemaNetTask netTask,
                                           HemaBaseResult baseResult) {
        JuyiHttpInformation info = (JuyiHttpInformation) netTask.getHttpInformation();
        switch (info) {
            case COMM_GET:
            case COMM_PHONE_LIST:
                cancelProgressDialog();
                showTextDialog(baseResult.getMsg());
                leftView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 2000);
                break;
            case COMM_OPERATE:
                showTextDialog(baseResult.getMsg());

                break;
        }
    }

    /**
     * A network failure while loading closes the screen after 1 second without a message. For
     * COMM_OPERATE the dialog is closed and the screen stays open.
     */
    @Override
    protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
        JuyiHttpInformation info = (JuyiHttpInformation) netTask.getHttpInformation();
        switch (info) {
            case COMM_GET:
            case COMM_PHONE_LIST:
                cancelProgressDialog();
                leftView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 1000);
                break;
            case COMM_OPERATE:
                cancelProgressDialog();
                break;
        }
    }

    @Override
    protected void findView() {
        leftView = findViewById(R.id.comminfo_left);
        quit = (TextView) findViewById(R.id.comminfo_quit);

        avatar = (RoundedImageView) findViewById(R.id.comminfo_img);
        nameTxt = (TextView) findViewById(R.id.comminfo_name);
        numTxt = (TextView) findViewById(R.id.comminfo_num);
        addressTxt = (TextView) findViewById(R.id.comminfo_address);

        memberView = findViewById(R.id.comminfo_member);
        memberTxt = (TextView) findViewById(R.id.comminfo_member_tv);
        groupView = findViewById(R.id.comminfo_group);
        groupTxt = (TextView) findViewById(R.id.comminfo_group_tv);

        line = findViewById(R.id.comminfo_mainphone_line);
        mainLL = (LinearLayout) findViewById(R.id.comminfo_mainphone_view);

        phoneLayout = (LinearLayout) findViewById(R.id.comminfo_phone_view);
        bottom = (TextView) findViewById(R.id.comminfo_bottom);

    }

    @Override
    protected void getExras() {
        commId = getIntent().getStringExtra("id");

    }

    /**
     * Fills the header from comm. A joinflag of "0" means not joined and shows the join label, and
     * any other value shows quit. If the avatar string is not a valid URL, a default image is used
     * instead.
     */
    private void setComm() {

        if ("0".equals(comm.getJoinflag())) {
            quit.setText("+ 加入");
        } else {
            quit.setText("退出");
        }

        try {
            imageWorker.loadImage(new XtomImageTask(avatar, new URL(comm.getAvatar()), mContext));
        } catch (MalformedURLException e) {
            avatar.setImageResource(R.drawable.default_bg2);
        }
        nameTxt.setText(comm.getName());
        numTxt.setText("No." + comm.getId());

        addressTxt.setText(comm.getDistrict_name() + " 邮编:" + comm.getZipcode());

        memberTxt.setText(comm.getMembercount());
        groupTxt.setText(comm.getGroupcount());

        // Clearing first means calling this again rebuilds the main phones rather than adding them
        // twice.
        mainLL.removeAllViews();
        ArrayList<Community.Phone> ps = comm.getPs();
        if (null != ps
                && ps.size() != 0) {
            // This is the field divider above the section. Inside the loop a local line of the
            // same name refers to each row's own divider.
            line.setVisibility(View.VISIBLE);
            for (Community.Phone p : ps) {
                View child = LayoutInflater.from(mContext).inflate(R.layout.comm_phone_child, null);
                View v = child.findViewById(R.id.phone_view);
                TextView name = (TextView) child.findViewById(R.id.phone_name);
                TextView phone = (TextView) child.findViewById(R.id.phone_phone);
                View line = child.findViewById(R.id.phone_line);
                // Unlike the grouped rows in setPhone, main phone rows get a pressed-state
                // background.
                v.setBackgroundResource(R.drawable.bg_item_press);

                v.setTag(p);
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Community.Phone pp = (Community.Phone) v.getTag();
                        Intent intent = new Intent(Intent.ACTION_DIAL,
                                Uri.parse("tel:" + pp.getMobile()));
                        startActivity(intent);
                    }
                });
                name.setText(p.getName());
                phone.setText(p.getMobile());
                if (ps.indexOf(p) == ps.size() - 1) {
                    line.setVisibility(View.VISIBLE);
                }

                mainLL.addView(child);
            }
        } else {
            line.setVisibility(View.GONE);
        }
    }

    @Override
    protected void setListener() {
        leftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        quit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (comm == null) {
                    return;
                }
                // When not joined, a verifytype of "1" sends the join request at once with keytype
                // "1". Any other verifytype opens the verification screen with comm instead. When
                // already joined, the user must confirm in a dialog before leaving.
                if ("0".equals(comm.getJoinflag())) {//加入
                    if ("1".equals(comm.getVerifytype())) {//无需验证
                        getNetWorker().commOperate(user.getToken(), "1", "0", commId, "");
                    } else {//需要验证
                        Intent it = new Intent(mContext, JoinCommVerifyActivity.class);
                        it.putExtra("comm", comm);
                        startActivity(it);
                    }
                } else {
                    showmDialog();
                }

            }
        });

        // A radius of 200 turns the avatar into a circle at usual sizes. Selecting the address
        // view lets it scroll if its layout uses marquee ellipsizing.
        avatar.setCornerRadius(200);
        addressTxt.setSelected(true);

        memberView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (comm == null) {
                    return;
                }
                Intent it = new Intent(mContext, CommMemActivity.class);
                it.putExtra("comm", comm);
                startActivity(it);
            }
        });

        groupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(mContext, CommGroupActivity.class);
                it.putExtra("commid", commId);
                startActivity(it);
            }
        });
        bottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (comm == null) {
                    return;
                }
                Intent it = new Intent(mContext, CommMemActivity.class);
                it.putExtra("comm", comm);
                startActivity(it);
            }
        });
    }

    /**
     * Every close uses the right-slide animation, including the delayed closes after a failed
     * load.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }

    /**
     * Created on first use and then reused for later leave prompts.
     */
    private HemaButtonDialog mDialog;

    private void showmDialog() {
        if (mDialog == null) {
            mDialog = new HemaButtonDialog(mContext);
            mDialog.setRightButtonTextColor(getResources().getColor(R.color.green_text));
            mDialog.setText("确定退出该社区？");
            mDialog.setLeftButtonText("取消");
            mDialog.setRightButtonText("退出");
            mDialog.setButtonListener(new ButtonListener());
        }
        mDialog.show();
    }

    private class ButtonListener implements HemaButtonDialog.OnButtonListener {


        @Override
        public void onLeftButtonClick(HemaButtonDialog dialog) {
            dialog.cancel();
        }

        @Override
        public void onRightButtonClick(HemaButtonDialog dialog) {
            dialog.cancel();
            // keytype "3" requests leaving. Because callBeforeDataBack and
            // callBackForServerSuccess treat any value other than "1" as a leave, this sends the
            // leave broadcast on success.
            getNetWorker().commOperate(user.getToken(), "3", "0",
                    commId, "");
        }

    }


    /**
     * Toggles one phone group's list and swaps the arrow icon on its count view. isshow starts as
     * GONE to match the hidden list.
     */
    private class ChildShowListener implements View.OnClickListener {
        LinearLayout mLayout;
        TextView tv;
        int isshow = View.GONE;

        public ChildShowListener(LinearLayout mLayout, TextView tv) {
            this.mLayout = mLayout;
            this.tv = tv;
        }

        @Override
        public void onClick(View v) {
            if (isshow == View.VISIBLE) {
                mLayout.setVisibility(View.GONE);
                tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.reg0_down, 0);
            } else {
                mLayout.setVisibility(View.VISIBLE);
                tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.reg0_up, 0);
            }
            // The state is read back from the layout, so the next click always does the opposite
            // of what is now shown.
            isshow = mLayout.getVisibility();
        }
    }
}
