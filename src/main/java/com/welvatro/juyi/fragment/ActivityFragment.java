/*
 * Builds the activity home screen: an advertisement pager on top, then a list of activity
 * categories, each followed by its activities, plus shortcuts to the search, newest, hottest,
 * nearby and create screens. onCreate requests the ad list. When that request ends, whether it
 * succeeds, the server fails it or the data fails, getList requests the activity list, and a
 * successful list result rebuilds the rows in setData. setActivity sets each row's status and
 * signup button by comparing server times through doCha, and the list is reloaded by getList after
 * a signup, after an OK result from a started screen, or when the add-activity broadcast arrives.
 * Each click handler checks the user read in onCreate and shows the shared login dialog when it is
 * null.
 */
package com.welvatro.juyi.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.dialog.HemaButtonDialog;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_FrameWork.result.HemaPageArrayResult;
import com.welvatro.juyi.JuyiApplication;
import com.welvatro.juyi.JuyiFragment;
import com.welvatro.juyi.JuyiHttpInformation;
import com.welvatro.juyi.R;
import com.welvatro.juyi.activity.ActBaomingActivity;
import com.welvatro.juyi.activity.ActSearchActivity;
import com.welvatro.juyi.activity.ActivityDetailActivity;
import com.welvatro.juyi.activity.AddActivityActivity;
import com.welvatro.juyi.activity.CertainActivityTypeListActivity;
import com.welvatro.juyi.activity.LoginActivity;
import com.welvatro.juyi.activity.NearbyActivityActivity;
import com.welvatro.juyi.activity.NewHotListActivity;
import com.welvatro.juyi.adapter.TopAdAdapter;
import com.welvatro.juyi.model.ActivityFirst;
import com.welvatro.juyi.model.Advertisement;
import com.welvatro.juyi.model.MActivity;
import com.welvatro.juyi.model.User;
import com.welvatro.juyi.view.JuyiViewPager;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import xtom.frame.image.load.XtomImageTask;

/**
 * 活动Fragment
 *
 */
public class ActivityFragment extends JuyiFragment {
    private ImageView write;// 添加活动
    private View vpView,hotA, newA, nearbyA, search;// ViewPager、热门、最新、附近、搜索
    private JuyiViewPager vp;// ViewPager顶部
    private TopAdAdapter mAdapter;// ViewPager顶部适配器
    private LinearLayout mLL;// 活动列表父布局
    /**
     * Assigned only in onCreate, so the login checks in the click handlers see the user as it was
     * when the fragment was created.
     */
    private User user;// 当前登录用户
    private ArrayList<Advertisement> ads;// 广告列表
    /**
     * Replaced on each successful activity-list result; setData builds one header and one child
     * block per entry.
     */
    private ArrayList<ActivityFirst> afs;// 活动一级
    /**
     * Created on first use in showLoginDialog and reused for later prompts.
     */
    private HemaButtonDialog loginDialog;// 登录提示对话框
    /**
     * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired.
     */
    private MyReceiver mReceiver;// 广播接收者（自定义）

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate is called; findView looks up every view it uses
        // by id in this layout.
        setContentView(R.layout.fragment_activity);
        super.onCreate(savedInstanceState);
        user = JuyiApplication.getInstance().getUser();
        // The first activity-list request is made from this request's success or failure
        // callbacks, so the list loads even when the ads do not.
        getNetWorker().adList("2", getCityName(), "");// 获取ViewPager所需的数据
        mReceiver = new MyReceiver();
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("com.welvatro.juyi.addact");
        // The receiver is registered on the host activity, and onDestroy unregisters it from the
        // same activity.
        getActivity().registerReceiver(mReceiver, mFilter);
    }

    @Override
    public void onDestroy() {
        // The pager is stopped before super.onDestroy, while vp still refers to the view found in
        // findView.
        vp.stopNext();
        super.onDestroy();
        getActivity().unregisterReceiver(mReceiver);
    }

    @Override
    protected void callBeforeDataBack(HemaNetTask netTask) {
        JuyiHttpInformation info = (JuyiHttpInformation) netTask
                .getHttpInformation();
        // Only ad loading and signing up open a progress dialog. The list request opens none of
        // its own, because the AD_LIST dialog is still showing when the list request starts.
        switch (info) {
            case AD_LIST:
                showProgressDialog("获取内容");
                break;
            case ACTIVITY_LIST:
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
        JuyiHttpInformation info = (JuyiHttpInformation) netTask
                .getHttpInformation();
        switch (info) {
            // Leaves the dialog open on purpose: it is closed when the activity list that follows
            // this request returns.
            case AD_LIST:
                break;
            case ACTIVITY_LIST:
                // Closes the dialog that was opened for AD_LIST or left open since then.
                cancelProgressDialog();
                break;
            case ACTIVITY_OPERATE:
                cancelProgressDialog();
                break;
            default:
                break;
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void callBackForServerSuccess(HemaNetTask netTask,
                                            HemaBaseResult baseResult) {
        JuyiHttpInformation info = (JuyiHttpInformation) netTask
                .getHttpInformation();
        switch (info) {
            case AD_LIST:
                HemaPageArrayResult<Advertisement> aResult = (HemaPageArrayResult<Advertisement>) baseResult;
                ads = aResult.getObjects();
                // The adapter receives vpView and the ads; onPageSelected later reads its
                // indicator to mark the current page.
                mAdapter = new TopAdAdapter(getActivity(), vpView, ads);
                vp.setAdapter(mAdapter);
                // The listener is attached after the adapter, so the mAdapter null check in
                // onPageSelected only guards page events that come before this point.
                vp.setOnPageChangeListener(new PageChangeListener());
                getList();
                break;
            case ACTIVITY_LIST:
                HemaPageArrayResult<ActivityFirst> afResult = (HemaPageArrayResult<ActivityFirst>) baseResult;
                afs = afResult.getObjects();
                // A null or empty result keeps the rows already shown, because mLL is cleared only
                // inside setData.
                if (afs != null && afs.size() != 0) {
                    setData();
                }
                break;
            // After a direct signup the whole list is reloaded, so the row's button and status
            // text pick up the server's new flags.
            case ACTIVITY_OPERATE:
                // 刷新
                getList();
                break;
            default:
                break;
        }
    }

    /**
     * Rebuilds mLL from afs. Each category adds a header row, whose click opens that category's
     * list, followed by a vertical block of activity rows.
     */
    private void setData() {
        // Clearing first keeps a refresh from stacking a second copy of every category under the
        // old one.
        mLL.removeAllViews();
        for (ActivityFirst af : afs) {
            View parentView = LayoutInflater.from(getActivity()).inflate(
                    R.layout.listitem_activity_type, null);
            TextView typename = (TextView) parentView
                    .findViewById(R.id.activity_type_name);
            View typeView = parentView.findViewById(R.id.activity_type_view);
            typename.setText(af.getName());
            // The click handler reads the category back from this tag instead of capturing the
            // loop variable.
            typeView.setTag(af);
            typeView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (user == null) {
                        showLoginDialog();
                        return;
                    }
                    ActivityFirst type = (ActivityFirst) v.getTag();
                    Intent intent = new Intent(getActivity(),
                            CertainActivityTypeListActivity.class);
                    intent.putExtra("typeid", type.getId());
                    intent.putExtra("name", type.getName());
                    startActivity(intent);
                }
            });

            LinearLayout childLayout = new LinearLayout(getActivity());
            childLayout.setOrientation(LinearLayout.VERTICAL);

            ArrayList<MActivity> activities = af.getAs();
            // A category with no activities is skipped completely: continue runs before parentView
            // is added, so its header does not appear either.
            if (activities == null || activities.size() == 0) {
                continue;
            }
            for (MActivity act : activities) {
                View childView = LayoutInflater.from(getActivity()).inflate(
                        R.layout.listitem_activity, null);
                ActivityViewHolder holder = new ActivityViewHolder();
                findActivityView(holder, childView);
                setActivity(holder, act);
                childView.setTag(act);
                childView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (user == null) {
                            showLoginDialog();
                            return;
                        }
                        MActivity clicked = (MActivity) v.getTag();
                        Intent intent = new Intent(getActivity(),
                                ActivityDetailActivity.class);
                        intent.putExtra("activityid", clicked.getId());
                        // Request code 2 marks the detail screen; onActivityResult reloads the
                        // list on an OK result for either code.
                        startActivityForResult(intent, 2);
                    }
                });
                // Shows the separator only under the final row of the category. indexOf returns
                // the first match, so if the same object appears earlier in the list, the final
                // row gets no line.
                if (activities.indexOf(act) == activities.size() - 1) {
                    holder.line.setVisibility(View.VISIBLE);
                }
                childLayout.addView(childView);
            }
            // The header is added before its child block so each category's rows sit directly
            // under its name.
            mLL.addView(parentView);
            mLL.addView(childLayout, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Fills the holder from one inflated listitem_activity row; setActivity then reads the views
     * from the holder.
     */
    private void findActivityView(ActivityViewHolder holder, View view) {
        holder.img = (ImageView) view.findViewById(R.id.activity_img);
        holder.zhouqi = (TextView) view.findViewById(R.id.activity_zhouqi);
        holder.name = (TextView) view.findViewById(R.id.activity_name);
        holder.reg = (TextView) view.findViewById(R.id.activity_reg);
        holder.district = (TextView) view.findViewById(R.id.activity_district);
        holder.person = (TextView) view.findViewById(R.id.activity_person);
        holder.baoming = (TextView) view.findViewById(R.id.activity_baoming);
        holder.activityFinish = (TextView) view
                .findViewById(R.id.activity_finish);
        holder.line = view.findViewById(R.id.activity_line);
    }

    private void setActivity(ActivityViewHolder holder, final MActivity act) {
        try {
            // The poster loads asynchronously. A poster URL that cannot be parsed clears the
            // image, so a recycled drawable is not left showing.
            imageWorker.loadImage(new XtomImageTask(holder.img, new URL(act
                    .getPosterurl()), getActivity()));
        } catch (MalformedURLException e) {
            holder.img.setImageDrawable(null);
        }

        // INVISIBLE keeps the label's space, so rows line up whether or not the activity repeats.
        if ("0".equals(act.getRepeatflag())) {
            holder.zhouqi.setVisibility(View.INVISIBLE);
        } else {
            holder.zhouqi.setVisibility(View.VISIBLE);
        }
        holder.name.setText(act.getName());
        holder.reg.setText(act.getMainbegintime());
        holder.district.setText(act.getDistrict_name());
        holder.person.setText(act.getNickname());
        // Status decision: an endflag other than "0" means the activity has ended. Otherwise, with
        // now before the main end, now before signup begin gives "暂未开始", now before signup end
        // gives the signup button or "已报名", and any other time gives "报名截止". If now is not before
        // the main end, the row shows "活动结束".
        if ("0".equals(act.getEndflag())) {
            // A negative doCha means now is earlier than the second time. When a time fails to
            // parse, doCha returns 0, which fails every test here and falls through to the later
            // status.
            if (doCha(act.getNow_datetime(), act.getMainendtime()) < 0) {
                if (doCha(act.getNow_datetime(), act.getSignupbegintime()) < 0) {
                    holder.baoming.setVisibility(View.GONE);
                    holder.activityFinish.setText("暂未开始");
                    holder.activityFinish.setVisibility(View.VISIBLE);
                } else if (doCha(act.getNow_datetime(), act.getSignupendtime()) < 0) {
                    // The signup button appears only when both joinflag and checkflag are "0"; any
                    // other value of either shows "已报名".
                    if ("0".equals(act.getJoinflag())) {
                        if ("0".equals(act.getCheckflag())) {
                            holder.baoming.setVisibility(View.VISIBLE);
                            holder.activityFinish.setVisibility(View.GONE);
                        } else {
                            holder.baoming.setVisibility(View.GONE);
                            holder.activityFinish.setText("已报名");
                            holder.activityFinish.setVisibility(View.VISIBLE);
                        }
                    } else {
                        holder.baoming.setVisibility(View.GONE);
                        holder.activityFinish.setText("已报名");
                        holder.activityFinish.setVisibility(View.VISIBLE);
                    }
                } else {
                    holder.baoming.setVisibility(View.GONE);
                    holder.activityFinish.setText("报名截止");
                    holder.activityFinish.setVisibility(View.VISIBLE);
                }
            } else {
                holder.baoming.setVisibility(View.GONE);
                holder.activityFinish.setText("活动结束");
                holder.activityFinish.setVisibility(View.VISIBLE);
            }
        } else {
            holder.baoming.setVisibility(View.GONE);
            holder.activityFinish.setText("活动结束");
            holder.activityFinish.setVisibility(View.VISIBLE);
        }
        // The tag carries the row's activity to the shared click handler, which reads it back from
        // the view.
        holder.baoming.setTag(act);
        holder.baoming.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (user == null) {
                    showLoginDialog();
                    return;
                }
                // Reads the activity from the tag; this local act is the same object as the
                // method's act parameter.
                MActivity act = (MActivity) v.getTag();
                if ("0".equals(act.getJoinflag())) {
                    // Both counts are parsed as ints. For example, max 20 and cur 20 fail the cur
                    // < max test and show the full-house toast.
                    int max = Integer.valueOf(act.getMaxmembercount());
                    int cur = Integer.valueOf(act.getMembercount());
                    if (cur < max) {
                        // A signup type that is neither empty nor "无" means extra details must be
                        // entered, so the form screen opens with request code 1.
                        if (!(isNull(act.getSignuptype()) || "无".equals(act
                                .getSignuptype()))) {
                            Intent intent = new Intent(getActivity(),
                                    ActBaomingActivity.class);
                            intent.putExtra("act_id", act.getId());
                            intent.putExtra("ids", act.getSignuptype());
                            startActivityForResult(intent, 1);
                        } else {
                            // Signs up directly with the user's token. On success the
                            // ACTIVITY_OPERATE callback reloads the list.
                            getNetWorker().activityOperate(user.getToken(),
                                    act.getId(), "1", "0", "无", "", "", "", "0");
                        }
                    } else {
                        showJuyiToast("活动已满员");
                    }
                } else {
                    showJuyiToast("您已报名");
                }
            }
        });
    }

    /**
     * Returns time1 minus time2 in milliseconds. If time1 is exactly one hour before time2, the
     * result is -3,600,000. If either string fails to parse, it returns 0.
     */
    private long doCha(String time1, String time2) {
        // A new formatter is made on each call, and both strings must match this pattern exactly
        // to parse.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                Locale.getDefault());
        long diff = 0;
        Date d1 = null;
        Date d2 = null;
        try {
            d1 = sdf.parse(time1);
            d2 = sdf.parse(time2);
        } catch (ParseException e) {
            e.printStackTrace();
            return diff;
        }
        diff = d1.getTime() - d2.getTime();
        return diff;
    }

    private void getList() {
        // "0" is sent as the user id when nobody is logged in, so guests still receive a list.
        String userId = "0";
        if (user != null) {
            userId = user.getId();
        }
        getNetWorker().activityList("", userId, getCityName(), "1", "0", "0",
                "0", "0", "0");
    }

    @Override
    protected void callBackForServerFailed(HemaNetTask netTask,
                                           HemaBaseResult baseResult) {
        JuyiHttpInformation info = (JuyiHttpInformation) netTask
                .getHttpInformation();
        switch (info) {
            // A server-side ad failure still loads the activity list, and the open progress dialog
            // is then closed by ACTIVITY_LIST's after-callback.
            case AD_LIST:
                getList();
                break;
            case ACTIVITY_LIST:
                // The server's own message is shown, and the rows already on screen stay as they
                // were.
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
        JuyiHttpInformation info = (JuyiHttpInformation) netTask
                .getHttpInformation();
        switch (info) {
            case AD_LIST:
                // A network or data failure for ads also falls through to loading the activity
                // list.
                getList();
                break;
            case ACTIVITY_LIST:
                // Closes any dialog still open, including one left from the AD_LIST request.
                cancelProgressDialog();
                break;
            case ACTIVITY_OPERATE:
                cancelProgressDialog();
                break;
            default:
                break;
        }
    }

    @Override
    protected void findView() {
        // Looks up the views in the layout set in onCreate. setListener and onDestroy read the
        // fields filled here.
        search = findViewById(R.id.activity_search);
        vpView = findViewById(R.id.vp_top);
        vp = (JuyiViewPager) findViewById(R.id.viewpager);
        newA = findViewById(R.id.activity_new);
        hotA = findViewById(R.id.activity_hot);
        nearbyA = findViewById(R.id.activity_nearby);
        mLL = (LinearLayout) findViewById(R.id.activity_ll);
        write = (ImageView) findViewById(R.id.activity_write);
    }

    @Override
    protected void setListener() {
        // Each of the five entries shows the login dialog instead of navigating while user is
        // null.
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (user == null) {
                    showLoginDialog();
                    return;
                }
                Intent intent = new Intent(getActivity(), ActSearchActivity.class);
                startActivity(intent);
            }
        });
        newA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (user == null) {
                    showLoginDialog();
                    return;
                }
                Intent intent = new Intent(getActivity(), NewHotListActivity.class);
                // The same list screen opens with orderby "1" here and "2" for the hot entry.
                intent.putExtra("orderby", "1");
                startActivity(intent);
            }
        });
        hotA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (user == null) {
                    showLoginDialog();
                    return;
                }
                Intent intent = new Intent(getActivity(), NewHotListActivity.class);
                intent.putExtra("orderby", "2");
                startActivity(intent);
            }
        });
        nearbyA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (user == null) {
                    showLoginDialog();
                    return;
                }
                Intent intent = new Intent(getActivity(), NearbyActivityActivity.class);
                startActivity(intent);
            }
        });
        write.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (user == null) {
                    showLoginDialog();
                    return;
                }
                Intent intent = new Intent(getActivity(), AddActivityActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * 显示登录对话框
     */
    private void showLoginDialog() {
        // Built once and configured with its text and buttons, then only shown again on later
        // calls.
        if (loginDialog == null) {
            loginDialog = new HemaButtonDialog(getActivity());
            loginDialog.setRightButtonTextColor(getResources().getColor(
                    R.color.green_text_l));
            loginDialog.setText("您还没有登录？");
            loginDialog.setLeftButtonText("取消");
            loginDialog.setRightButtonText("登录");
            loginDialog.setButtonListener(new ButtonLoginListener());
        }
        loginDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result reloads the list. Both request codes, 1 for the signup form and 2 for
        // the detail screen, trigger the same reload, and super is called only in this case.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {
                getList();
            } else {
                getList();
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 自定义广播接收器
     *
     */
    private class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Reloads the list when another screen broadcasts this action, for example after an
            // activity is added.
            if ("com.welvatro.juyi.addact".equals(action)) {//添加活动
                getList();
            }
        }
    }

    /**
     * 活动列表项各种View的存储
     *
     */
    private class ActivityViewHolder {
        ImageView img;// 海报
        TextView zhouqi;// 是否周期
        TextView name;// 活动名字
        TextView reg;// 开始时间
        TextView district;// 地区
        TextView person;// 发起人
        TextView baoming;// 报名
        TextView activityFinish;// 活动状态
        /**
         * Made visible only for the final row of each category by setData.
         */
        View line;// 最后一项的横线
    }

    /**
     * 监听去登录按钮
     *
     */
    private class ButtonLoginListener implements HemaButtonDialog.OnButtonListener {

        @Override
        public void onLeftButtonClick(HemaButtonDialog dialog) {
            // Cancel only closes the dialog and leaves the user on this screen.
            dialog.cancel();
        }

        @Override
        public void onRightButtonClick(HemaButtonDialog dialog) {
            // The dialog is closed before the login screen starts, so it is not still showing when
            // the user returns.
            dialog.cancel();
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            startActivity(intent);
        }
    }

    /*
     * ViewPager顶部翻页时更新指示器
     */
    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int index) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int index) {
            // Returns early when there is no adapter, no indicator, or no child at index.
            // ViewGroup.getChildAt returns null for an index past the last child, so a page with
            // no matching button is skipped.
            if (mAdapter == null) {
                return;
            }
            ViewGroup indicator = mAdapter.getIndicator();
            if (indicator == null) {
                return;
            }
            RadioButton rbt = (RadioButton) indicator.getChildAt(index);
            if (rbt == null) {
                return;
            }
            rbt.setChecked(true);
        }
    }
}
