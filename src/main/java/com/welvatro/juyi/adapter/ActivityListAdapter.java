/*
 * Binds a list of MActivity records to rows of listitem_activity, and shows the base adapter's
 * empty view as a single row when there are none. getView inflates a row or reuses a recycled one,
 * then setActivity fills it. setActivity queues the poster load on the XtomListView and derives a
 * sign-up status label from the record's flags. It does so with timeDifference comparisons against
 * the record's own now_datetime, and it wires two click handlers. The sign-up button either opens
 * ActBaomingActivity or calls activityOperate on the host's network worker, and a tap on the row
 * opens ActivityDetailActivity. The host Context must be a JuyiActivity, because it supplies the
 * network worker, the toasts and startActivityForResult.
 */
package com.welvatro.juyi.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaAdapter;
import com.welvatro.juyi.JuyiActivity;
import com.welvatro.juyi.JuyiApplication;
import com.welvatro.juyi.R;
import com.welvatro.juyi.activity.ActBaomingActivity;
import com.welvatro.juyi.activity.ActivityDetailActivity;
import com.welvatro.juyi.model.MActivity;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import xtom.frame.image.load.XtomImageTask;
import xtom.frame.view.XtomListView;

/**
 * 活动列表适配器
 */
public class ActivityListAdapter extends HemaAdapter {
    /**
     * Set by casting the constructor's Context, so a Context that is not a JuyiActivity throws
     * ClassCastException there.
     */
    private JuyiActivity mContext;

    /**
     * The caller's list is held by reference, so its later changes appear after
     * notifyDataSetChanged.
     */
    private ArrayList<MActivity> activities;

    /**
     * Holds the image-load queue; setActivity registers each poster task here, keyed by the row
     * position.
     */
    private XtomListView list;

    public ActivityListAdapter(Context mContext, ArrayList<MActivity> activities, XtomListView list) {
        super(mContext);
        this.mContext = (JuyiActivity) mContext;
        this.activities = activities;
        this.list = list;
    }

    @Override
    public boolean isEmpty() {
        // A null list counts as empty, the same as a list of size zero.
        return activities == null || activities.size() == 0;
    }

    @Override
    public int getCount() {
        // Reports one row when empty so that getView can put the empty view in place of items;
        // otherwise there is one row per activity.
        return isEmpty() ? 1 : activities.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View ret;
        if (isEmpty()) {
            // The empty view ignores convertView, so no recycled row is reused in this case.
            ret = getEmptyView(parent);
        } else {
            ret = convertView;
            ActivityViewHolder holder;
            if (ret == null) {
                ret = LayoutInflater.from(mContext).inflate(R.layout.listitem_activity, null);
                holder = new ActivityViewHolder();
                findActivityView(holder, ret);
                // The holder goes under R.id.TAG_VIEWHOLDER because setActivity later sets the
                // plain tag to the bound MActivity.
                ret.setTag(R.id.TAG_VIEWHOLDER, holder);
            } else {
                holder = (ActivityViewHolder) ret.getTag(R.id.TAG_VIEWHOLDER);
            }
            setActivity(holder, position, ret);
        }
        return ret;
    }

    private void findActivityView(ActivityViewHolder holder, View view) {
        holder.img = (ImageView) view.findViewById(R.id.activity_img);
        holder.zhouqi = (TextView) view.findViewById(R.id.activity_zhouqi);
        holder.name = (TextView) view.findViewById(R.id.activity_name);
        holder.reg = (TextView) view.findViewById(R.id.activity_reg);
        holder.district = (TextView) view.findViewById(R.id.activity_district);
        holder.person = (TextView) view.findViewById(R.id.activity_person);
        holder.baoming = (TextView) view.findViewById(R.id.activity_baoming);
        holder.activityFinish = (TextView) view.findViewById(R.id.activity_finish);
        holder.line = view.findViewById(R.id.activity_line);
    }

    private void setActivity(ActivityViewHolder holder, int position, View row) {
        MActivity item = activities.get(position);
        try {
            // A poster URL that does not parse clears the image, so a recycled row does not keep
            // another activity's poster.
            XtomImageTask task = new XtomImageTask(holder.img,
                    new URL(item.getPosterurl()), mContext);
            list.addTask(position, 0, task);
        } catch (MalformedURLException e) {
            holder.img.setImageDrawable(null);
        }
        // A repeatflag of "0" hides the cycle label; INVISIBLE keeps its space, so the row layout
        // does not shift.
        if ("0".equals(item.getRepeatflag())) {
            holder.zhouqi.setVisibility(View.INVISIBLE);
        } else {
            holder.zhouqi.setVisibility(View.VISIBLE);
        }
        holder.name.setText(item.getName());
        holder.reg.setText(item.getMainbegintime());
        holder.district.setText(item.getDistrict_name());
        holder.person.setText(item.getNickname());

        // Checks run in order: endflag, then now against main end, sign-up begin and sign-up end.
        // Each test is timeDifference(now, x) < 0, which means now is before x. Example: one hour
        // before sign-up ends the difference is -3600000, so the button shows if joinflag and
        // checkflag are both "0".
        if ("0".equals(item.getEndflag())) {
            if (timeDifference(item.getNow_datetime(),item.getMainendtime())<0) {
                if (timeDifference(item.getNow_datetime(), item.getSignupbegintime()) < 0) {//1 活动未开始
                    holder.baoming.setVisibility(View.GONE);
                    holder.activityFinish.setText("暂未开始");
                    holder.activityFinish.setVisibility(View.VISIBLE);
                } else if (timeDifference(item.getNow_datetime(), item.getSignupendtime()) < 0) {//0 可报名
                    if ("0".equals(item.getJoinflag())) {//0 未报名
                        // For an unjoined user, a checkflag other than "0" still shows the 已报名
                        // label and hides the button.
                        if ("0".equals(item.getCheckflag())) {//0 未审核
                            holder.baoming.setVisibility(View.VISIBLE);
                            holder.activityFinish.setVisibility(View.GONE);
                        } else {//1 已审核
                            holder.baoming.setVisibility(View.GONE);
                            holder.activityFinish.setText("已报名");
                            holder.activityFinish.setVisibility(View.VISIBLE);
                        }
                    } else {//1 已报名
                        holder.baoming.setVisibility(View.GONE);
                        holder.activityFinish.setText("已报名");
                        holder.activityFinish.setVisibility(View.VISIBLE);
                    }
                } else {//1 报名已过期
                    holder.baoming.setVisibility(View.GONE);
                    holder.activityFinish.setText("报名截止");
                    holder.activityFinish.setVisibility(View.VISIBLE);
                }
            } else {//1 活动结束
                holder.baoming.setVisibility(View.GONE);
                holder.activityFinish.setText("活动结束");
                holder.activityFinish.setVisibility(View.VISIBLE);
            }
        } else {//1 活动结束
            holder.baoming.setVisibility(View.GONE);
            holder.activityFinish.setText("活动结束");
            holder.activityFinish.setVisibility(View.VISIBLE);
        }

        // The tag is reset on every bind, so a recycled button reads the item of its current row.
        holder.baoming.setTag(item);
        holder.baoming.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MActivity aa = (MActivity) v.getTag();
                if ("0".equals(aa.getJoinflag())) {//未报名
                    // Both counts are stored as strings and parsed here; sign-up is refused once
                    // count reaches max, for example 20 of 20.
                    int max = Integer.valueOf(aa.getMaxmembercount());
                    int count = Integer.valueOf(aa.getMembercount());
                    if (count < max) {
                        // A sign-up type that is set and is not "无" needs a form, so
                        // ActBaomingActivity receives the activity id and the type string as
                        // "ids". Otherwise the join request goes straight to the network worker
                        // with the current user's token.
                        if (!isNull(aa.getSignuptype()) && !"无".equals(aa.getSignuptype())) {//设置报名信息
                            Intent it = new Intent(mContext, ActBaomingActivity.class);
                            it.putExtra("act_id", aa.getId());
                            it.putExtra("ids", aa.getSignuptype());
                            // Request code 1 keeps this result apart from the detail screen, which
                            // uses 2.
                            mContext.startActivityForResult(it, 1);
                        } else {//无需填写报名信息
                            mContext.getNetWorker().activityOperate(
                                    JuyiApplication.getInstance().getUser().getToken(),
                                    aa.getId(), "1", "0", "无", "", "", "", "0");
                        }

                    } else {
                        mContext.showJuyiToast("活动已满员");
                    }
                } else {
                    mContext.showJuyiToast("您已报名");
                }
            }
        });

        // The divider line shows only under the last row, for example position 4 of 5 items.
        if (activities.size() == position + 1) {
            holder.line.setVisibility(View.VISIBLE);
        } else {
            holder.line.setVisibility(View.INVISIBLE);
        }

        // The row's plain tag carries the item, so the click handler opens the detail screen for
        // whatever this recycled row currently shows.
        row.setTag(item);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                MActivity aa = (MActivity) arg0.getTag();
                Intent it = new Intent(mContext, ActivityDetailActivity.class);
                it.putExtra("activityid", aa.getId());
                mContext.startActivityForResult(it, 2);
            }
        });
    }

    /**
     * Caches the child views found once for each inflated row, so rebinding skips findViewById.
     */
    private class ActivityViewHolder {
        TextView zhouqi;
        ImageView img;
        TextView name;
        TextView reg;
        TextView district, person;
        TextView baoming;
        TextView activityFinish;
        View line;
    }

    /**
     * Returns time1 minus time2 in milliseconds. Both must be in the form "yyyy-MM-dd HH:mm:ss"
     * and are read in the default locale. Returns 0 if either cannot be parsed.
     */
    private long timeDifference(String time1,String time2) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date d1 = null;
        Date d2 = null;
        try {
            d1 = sdf.parse(time1);//现在时间
            d2 = sdf.parse(time2);
        } catch (ParseException e) {
            e.printStackTrace();
            // Returning 0 on a parse failure makes every caller's < 0 test false. An unreadable
            // main end time therefore yields 活动结束, and an unreadable sign-up begin time falls
            // through to the sign-up end check.
            return 0;
        }
        long diff = d1.getTime() - d2.getTime();//这样得到的差值是毫秒级别
        return diff;
    }

}
