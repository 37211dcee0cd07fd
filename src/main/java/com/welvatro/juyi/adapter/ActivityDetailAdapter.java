/*
 * Fills an activity detail list in which row 0 is a header describing the activity and every later
 * row shows one reply. getView inflates a layout per view type, caches its views in a holder, then
 * calls setDataTop or setDataReply to bind data on every pass. The header binding keeps state in
 * fields: the current pager, a reused image list with its pager adapter, and the content view and
 * arrow read by a posted runnable. Reply rows share one lazily created voice player, so taps on
 * audio in different rows replace each other's playback. The host can swap data through setA and
 * setMs before refreshing, and reach the player and pager through getVoicePlayer and
 * stopPagerNext.
 */
package com.welvatro.juyi.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaAdapter;
import com.welvatro.hm_FrameWork.HemaUtil;
import com.welvatro.hm_FrameWork.model.Image;
import com.welvatro.hm_FrameWork.view.RoundedImageView;
import com.welvatro.juyi.JuyiApplication;
import com.welvatro.juyi.R;
import com.welvatro.juyi.activity.ActBaomingActivity;
import com.welvatro.juyi.activity.ActMemListActivity;
import com.welvatro.juyi.activity.ActShowLocActivity;
import com.welvatro.juyi.activity.ActivityDetailActivity;
import com.welvatro.juyi.activity.AddReplyActivity;
import com.welvatro.juyi.activity.SelfInfoActivity;
import com.welvatro.juyi.model.ActivityMember;
import com.welvatro.juyi.model.MActivity;
import com.welvatro.juyi.model.Reply;
import com.welvatro.juyi.model.User;
import com.welvatro.juyi.view.AudioProgressBar;
import com.welvatro.juyi.view.JuyiGridView;
import com.welvatro.juyi.view.JuyiViewPager;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import xtom.frame.fileload.XtomFileDownLoader;
import xtom.frame.image.load.XtomImageTask;
import xtom.frame.media.XtomVoicePlayer;
import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomListView;

/**
 * 活动详情的适配器
 */
public class ActivityDetailAdapter extends HemaAdapter {
    /**
     * Reused on every header bind: cleared, refilled from the activity, and handed to
     * ImgsVPAdapter when that adapter is first created.
     */
    private ArrayList<Image> imgs = new ArrayList<>();
    /**
     * The constructor casts the Context, so any Context that is not an ActivityDetailActivity
     * throws ClassCastException; the cast gives access to getNetWorker, showJuyiToast and
     * startActivityForResult.
     */
    private ActivityDetailActivity mContext;
    private MActivity activity;
    /**
     * May be null; setDataTop checks for null before drawing member avatars.
     */
    private ArrayList<ActivityMember> members;
    /**
     * Must not be null, since getCount reads its size; reply i is shown at list position i + 1.
     */
    private ArrayList<Reply> replies;
    /**
     * The type values must stay within 0 to getViewTypeCount() - 1 so the list can recycle rows by
     * type.
     */
    private static final int ITEM_TOP = 0;
    private static final int ITEM_REPLY = 1;
    /**
     * Avatar image loads are queued on this list rather than loaded directly.
     */
    private XtomListView list;
    /**
     * Read once at construction and used as the owner id of the poster image; the click handlers
     * fetch the current user again at click time.
     */
    private User user;
    private ImgsVPAdapter imgAdapter;
    /**
     * The pager of the most recently bound header, kept so its auto paging can be stopped before a
     * rebind or from stopPagerNext.
     */
    private JuyiViewPager vp;
    /**
     * lines, contentView and arrow are written by setDataTop and read later by the posted
     * runnable, which uses whatever views the latest bind stored.
     */
    private int lines;
    private TextView contentView;
    private ImageView arrow;
    /**
     * Created on the first audio tap and replaced when a different clip is tapped, so this adapter
     * holds at most one player at a time.
     */
    private XtomVoicePlayer voicePlayer;//语音播放器

    public ActivityDetailAdapter(Context mContext, MActivity activity, ArrayList<ActivityMember> members,
                                 ArrayList<Reply> replies, XtomListView list) {
        super(mContext);
        this.mContext = (ActivityDetailActivity) mContext;
        this.activity = activity;
        this.members = members;
        this.replies = replies;
        this.list = list;
        user = JuyiApplication.getInstance().getUser();
    }

    /**
     * Only replaces the reference; the next header bind shows it once the list is refreshed.
     */
    public void setA(MActivity a) {
        this.activity = a;
    }

    /**
     * Only replaces the reference; the member avatars change on the next header bind.
     */
    public void setMs(ArrayList<ActivityMember> ms) {
        this.members = ms;
    }

    @Override
    public int getCount() {
        // One header row plus one row per reply, so 3 replies give 4 rows and an empty reply list
        // still shows the header.
        return replies.size() + 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return ITEM_TOP;
        } else {
            return ITEM_REPLY;
        }
    }

    @Override
    public Object getItem(int position) {
        // Rows are bound straight from the fields, so no item object or stable id is supplied.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int ItemViewType = this.getItemViewType(position);
        // A view is inflated only when none is recycled; a recycled view always matches the
        // position's type because getItemViewType reports the type to the list.
        if (convertView == null) {
            ActivityHolder ah;
            ReplyHolder rh;
            switch (ItemViewType) {
                case ITEM_TOP:
                    convertView = LayoutInflater.from(mContext).inflate(
                            R.layout.listitem_ad_top, null);
                    ah = new ActivityHolder();
                    this.findViewTop(ah, convertView);
                    // The holder is stored under the R.id.TAG_VIEWHOLDER key and read back below
                    // for both new and recycled views.
                    convertView.setTag(R.id.TAG_VIEWHOLDER, ah);
                    break;
                case ITEM_REPLY:
                    convertView = LayoutInflater.from(mContext).inflate(
                            R.layout.listitem_bd_reply, null);
                    rh = new ReplyHolder();
                    this.findViewReply(rh, convertView);
                    convertView.setTag(R.id.TAG_VIEWHOLDER, rh);
                    break;
            }
        }
        // Binding runs on every call, so a recycled row always gets the data for its new position.
        switch (ItemViewType) {
            case ITEM_TOP:
                ActivityHolder holder0 = (ActivityHolder) convertView.getTag(R.id.TAG_VIEWHOLDER);
                setDataTop(holder0);
                break;
            case ITEM_REPLY:
                ReplyHolder holder = (ReplyHolder) convertView.getTag(R.id.TAG_VIEWHOLDER);
                setDataReply(holder, position);
                break;
        }
        return convertView;
    }

    private class ActivityHolder {
        JuyiViewPager vp;
        TextView name, loc, holdtime, person, type, maxnum, feeunit,
                feeTxt, finishTxt, jointime, content, scope, membernum;
        View join, finishView, scopeView, memberView, line;
        LinearLayout memberLL;
        ImageView arrow;
    }

    private void setDataTop(ActivityHolder h) {
        // Stops auto paging on the previously bound pager before the reference moves to this
        // holder's pager.
        if (vp != null) vp.stopNext();
        vp = h.vp;
        imgs.clear();
        if (activity.getImgs() != null) imgs.addAll(activity.getImgs());
        // The poster goes in front of the other images only when both poster URLs pass isNull; it
        // is built as an Image with the current user's id.
        if (!isNull(activity.getPosterurlbig()) && !isNull(activity.getPosterurl()))
            imgs.add(0, new Image("0", user.getId(), "", "",
                    activity.getPosterurl(), activity.getPosterurlbig(), ""));
        // A new adapter is set when none exists or this pager holds a different one, for example a
        // freshly inflated header; otherwise the refilled list is announced to the existing
        // adapter.
        if (imgAdapter == null || vp.getAdapter() != imgAdapter) {
            imgAdapter = new ImgsVPAdapter(mContext, imgs);
            vp.setAdapter(imgAdapter);
        } else {
            imgAdapter.notifyDataSetChanged();
        }
        h.name.setText(activity.getName());
        h.loc.setText(activity.getDistrict_name());
        // The listener reads the activity field at click time, so an activity replaced through
        // setA is what gets passed on.
        h.loc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(mContext, ActShowLocActivity.class);
                it.putExtra("act", activity);
                mContext.startActivity(it);
            }
        });
        h.holdtime.setText(activity.getMainbegintime()
                + "~" + activity.getMainendtime());
        h.person.setText(activity.getNickname());
        h.type.setText(activity.getType_name());
        // The code treats "10000" as no limit and shows "人数不限"; any other value, such as "30",
        // shows as "30人".
        if ("10000".equals(activity.getMaxmembercount()))
            h.maxnum.setText("人数不限");
        else
            h.maxnum.setText(activity.getMaxmembercount() + "人");
        // Paytype "1" hides the price unit and shows free; any other value shows the price
        // followed by 元.
        if ("1".equals(activity.getPaytype())) {
            h.feeunit.setVisibility(View.GONE);
            h.feeTxt.setText("免费");
        } else {
            h.feeunit.setVisibility(View.VISIBLE);
            h.feeTxt.setText(activity.getPayprice() + "元");
        }
        // Decides between the join button and a status text. doCha returns milliseconds of now
        // minus a given time, so a negative value means now is earlier. With endflag "0" and now
        // before the main end time: before sign-up opens gives 暂未开始; between sign-up start and end
        // shows the button only if joinflag and checkflag are both "0", otherwise a review or
        // already-joined text; after sign-up ends gives 报名截止. Any other endflag, or now at or past
        // the main end, gives 活动结束.
        if ("0".equals(activity.getEndflag())) {
            // A time that fails to parse makes doCha return 0, which is not below zero, so that
            // comparison takes its "not earlier" branch.
            if (doCha(activity.getNow_datetime(),
                    activity.getMainendtime()) < 0) {
                if (doCha(activity.getNow_datetime(),
                        activity.getSignupbegintime()) < 0) {
                    h.join.setVisibility(View.GONE);
                    h.finishTxt.setText("暂未开始");
                    h.finishView.setVisibility(View.VISIBLE);
                } else if (doCha(activity.getNow_datetime(),
                        activity.getSignupendtime()) < 0) {
                    if ("0".equals(activity.getJoinflag())) {
                        if ("0".equals(activity.getCheckflag())) {
                            h.join.setVisibility(View.VISIBLE);
                            h.finishView.setVisibility(View.GONE);
                        } else {
                            h.join.setVisibility(View.GONE);
                            h.finishTxt.setText("正在审核");
                            h.finishView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        h.join.setVisibility(View.GONE);
                        h.finishTxt.setText("已报名");
                        h.finishView.setVisibility(View.VISIBLE);
                    }
                } else {
                    h.join.setVisibility(View.GONE);
                    h.finishTxt.setText("报名截止");
                    h.finishView.setVisibility(View.VISIBLE);
                }
            } else {
                h.join.setVisibility(View.GONE);
                h.finishTxt.setText("活动结束");
                h.finishView.setVisibility(View.VISIBLE);
            }
        } else {
            h.join.setVisibility(View.GONE);
            h.finishTxt.setText("活动结束");
            h.finishView.setVisibility(View.VISIBLE);
        }

        // The click re-checks joinflag, because the button state was decided at bind time.
        // Integer.valueOf throws NumberFormatException for non-numeric counts, and nothing here
        // catches it. With a max of "10000", any count below 10000 is allowed to join.
        h.join.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("0".equals(activity.getJoinflag())) {
                    int max = Integer.valueOf(activity.getMaxmembercount());
                    int count = Integer.valueOf(activity.getMembercount());
                    if (count < max) {
                        // With no sign-up form type, or "无", the join request is sent directly;
                        // otherwise the form screen opens with request code 5, so the host handles
                        // its result in onActivityResult.
                        if (isNull(activity.getSignuptype()) || "无".equals(activity.getSignuptype())) {
                            mContext.getNetWorker().activityOperate(JuyiApplication.getInstance().getUser().getToken(),
                                    activity.getId(), "1", "0", "无", "", "", "", "0");
                        } else {
                            Intent it = new Intent(mContext, ActBaomingActivity.class);
                            it.putExtra("act_id", activity.getId());
                            it.putExtra("ids", activity.getSignuptype());
                            mContext.startActivityForResult(it, 5);
                        }
                    } else {
                        mContext.showJuyiToast("活动已满员");
                    }
                } else {
                    mContext.showJuyiToast("您已报名");
                }
            }
        });
        h.jointime.setText("报名时间: " + activity.getSignupbegintime()+"~"+activity.getSignupendtime());
        h.content.setText(activity.getContent());
        // Saved to fields because the runnable below runs later and reads them from there.
        contentView = h.content;
        arrow = h.arrow;
        // Posted because the line count is only known after the text is laid out.
        h.content.post(new Runnable() {
            @Override
            public void run() {
                lines = contentView.getLineCount();
                // More than two lines clamps the text to three with an ellipsis and shows the
                // arrow; five lines show three plus the ellipsis, while exactly three lines also
                // show the arrow with nothing cut. Two lines or fewer show in full with the arrow
                // hidden.
                if (lines > 2) {
                    contentView.setMaxLines(3);
                    contentView.setEllipsize(TextUtils.TruncateAt.END);
                    arrow.setVisibility(View.VISIBLE);
                } else {
                    contentView.setSingleLine(false);
                    contentView.setEllipsize(null);
                    arrow.setVisibility(View.GONE);
                }
            }
        });
        // A fresh listener on each bind restarts isOpen at false, which matches the collapsed
        // state the runnable sets.
        h.arrow.setOnClickListener(new MoreContentListener(h));
        //活动范围
        if (isNull(activity.getArea_name()) || "无".equals(activity.getArea_name())) {
            h.scopeView.setVisibility(View.GONE);
        } else {
            h.scope.setText(activity.getArea_name());
            h.scopeView.setVisibility(View.VISIBLE);
        }
        //报名用户
        h.memberLL.removeAllViews();
        // At most six avatars are drawn, so 9 members show 6 avatars, while membernum below still
        // shows the activity's full count.
        if (members != null && members.size() != 0) {
            int size;
            if (members.size() > 6) {
                size = 6;
            } else {
                size = members.size();
            }
            for (int i = 0; i < size; i++) {
                ActivityMember am = members.get(i);
                View view = LayoutInflater.from(mContext).inflate(R.layout.item_activitymember, null);
                RoundedImageView avatar = (RoundedImageView) view.findViewById(R.id.member_avatar);
                //设置头像
                avatar.setCornerRadius(100);
                try {
                    URL myFileUrl = new URL(am.getAvatar());
                    XtomImageTask task = new XtomImageTask(avatar, myFileUrl, mContext);
                    // Header avatars are queued with position 0, while reply avatars use their own
                    // row position.
                    list.addTask(0, 0, task);
                } catch (MalformedURLException e) {
                    avatar.setImageDrawable(null);
                }
                h.memberLL.addView(view);
            }
        }
        h.membernum.setText(activity.getMembercount() + "人");
        h.memberView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(mContext, ActMemListActivity.class);
                it.putExtra("act_id", activity.getId());
                mContext.startActivity(it);
            }
        });
        //分割线
        if (replies.size() == 0)
            h.line.setVisibility(View.GONE);
        else
            h.line.setVisibility(View.VISIBLE);
    }

    //time1-time2的时间差
    private long doCha(String time1, String time2) {
        // Builds a new formatter on each call; both strings must match the pattern exactly. If
        // time1 is one hour before time2 the result is -3600000.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date d1 = null;
        Date d2 = null;
        try {
            d1 = sdf.parse(time1);
            d2 = sdf.parse(time2);
        } catch (ParseException e) {
            e.printStackTrace();
            // On a parse failure the difference is reported as 0, which the callers read as "not
            // earlier".
            return 0;
        }
        return d1.getTime() - d2.getTime();
    }

    /**
     * Toggles one header's content between three ellipsized lines and full text; isOpen belongs to
     * this listener instance.
     */
    private class MoreContentListener implements View.OnClickListener {
        ActivityHolder holder;
        boolean isOpen = false;

        public MoreContentListener(ActivityHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            if (isOpen) {
                holder.content.setMaxLines(3);
                holder.content.setEllipsize(TextUtils.TruncateAt.END);
                holder.arrow.setImageResource(R.drawable.ad_down);
            } else {
                // setSingleLine(false) lifts the three-line cap, so the full text shows, and the
                // arrow icon changes to point up.
                holder.content.setSingleLine(false);
                holder.content.setEllipsize(null);
                holder.arrow.setImageResource(R.drawable.ad_up);
            }
            isOpen = !isOpen;
        }

    }

    /**
     * Looks up every header view once per inflated layout, so later binds reuse the references.
     */
    private void findViewTop(ActivityHolder h, View v) {
        h.vp = (JuyiViewPager) v.findViewById(R.id.viewpager);
        h.name = (TextView) v.findViewById(R.id.ad_name);
        h.loc = (TextView) v.findViewById(R.id.ad_loc);
        h.holdtime = (TextView) v.findViewById(R.id.ad_holdtime);
        h.person = (TextView) v.findViewById(R.id.ad_person);
        h.type = (TextView) v.findViewById(R.id.ad_type);
        h.maxnum = (TextView) v.findViewById(R.id.ad_maxnum);
        h.feeunit = (TextView) v.findViewById(R.id.ad_fee_unit);
        h.feeTxt = (TextView) v.findViewById(R.id.ad_fee);
        h.join = v.findViewById(R.id.ad_join);
        h.finishView = v.findViewById(R.id.ad_finish);
        h.finishTxt = (TextView) v.findViewById(R.id.ad_finish_tv);
        h.jointime = (TextView) v.findViewById(R.id.ad_jointime);
        h.content = (TextView) v.findViewById(R.id.ad_content);
        h.arrow = (ImageView) v.findViewById(R.id.ad_arrow);
        //活动范围
        h.scopeView = v.findViewById(R.id.ad_scope_view);
        h.scope = (TextView) v.findViewById(R.id.ad_scope);
        //报名用户
        h.memberView = v.findViewById(R.id.ad_member_view);
        h.memberLL = (LinearLayout) v.findViewById(R.id.ad_member);
        h.membernum = (TextView) v.findViewById(R.id.ad_membernum);
        //分割线
        h.line = v.findViewById(R.id.ad_top_line);
    }

    private class ReplyHolder {
        RoundedImageView avatar;
        TextView nickname; //评论人
        TextView floor; //楼层
        TextView parent;//父级回复
        TextView content; //评论内容
        View audio;//语音
        AudioProgressBar audioBar;//语音进度条
        TextView second;//语音时长
        JuyiGridView grid;//图片们
        TextView reg;//回复时间
        TextView reply;
        View divider;
        View blank;
    }

    /**
     * Looks up every reply row view once per inflated layout.
     */
    private void findViewReply(ReplyHolder h, View v) {
        h.avatar = (RoundedImageView) v.findViewById(R.id.reply_avatar);
        h.nickname = (TextView) v.findViewById(R.id.reply_name);
        h.floor = (TextView) v.findViewById(R.id.reply_position);
        h.parent = (TextView) v.findViewById(R.id.reply_parent);
        h.content = (TextView) v.findViewById(R.id.reply_content);
        h.audio = v.findViewById(R.id.reply_audio);
        h.audioBar = (AudioProgressBar) v.findViewById(R.id.audio_bar);
        h.second = (TextView) v.findViewById(R.id.reply_audio_second);
        h.grid = (JuyiGridView) v.findViewById(R.id.reply_grid);
        h.reg = (TextView) v.findViewById(R.id.reply_reg);
        h.reply = (TextView) v.findViewById(R.id.reply_reply);
        h.divider = v.findViewById(R.id.reply_divider);
        h.blank = v.findViewById(R.id.reply_blank);
    }

    private void setDataReply(ReplyHolder h, int position) {
        // The header occupies position 0, so reply rows read index position - 1.
        final Reply r = replies.get(position - 1);
        //设置头像
        h.avatar.setCornerRadius(100);
        try {
            URL myFileUrl = new URL(r.getAvatar());
            XtomImageTask task = new XtomImageTask(h.avatar, myFileUrl, mContext);
            // Queued under this row's position, unlike the header avatars, which use 0.
            list.addTask(position, 0, task);
        } catch (MalformedURLException e) {
            h.avatar.setImageDrawable(null);
        }
        // The poster's client id is kept on the view and read at click time; tapping your own
        // avatar does nothing.
        h.avatar.setTag(R.id.TAG, r.getClient_id());
        h.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String id = (String) v.getTag(R.id.TAG);
                if (!JuyiApplication.getInstance().getUser().getId().equals(id)) {
                    Intent it = new Intent(mContext, SelfInfoActivity.class);
                    it.putExtra("id", id);
                    mContext.startActivity(it);
                }
            }
        });
        //设置昵称
        h.nickname.setText(r.getNickname());
        //设置楼层
        if (position == 1) {
            h.floor.setText("沙发");
        } else {
            h.floor.setText(position - 1 + "楼");
        }
        //设置父级内容
        if (isNull(r.getParentcontent()) || "无".equals(r.getParentcontent())) {
            h.parent.setVisibility(View.GONE);
        } else {
            h.parent.setVisibility(View.VISIBLE);
            HemaUtil.SetMessageTextView(mContext, h.parent, r.getParentcontent());
        }
        //设置内容
        if (isNull(r.getContent()))
            h.content.setVisibility(View.GONE);
        else {
            h.content.setVisibility(View.VISIBLE);
            HemaUtil.SetMessageTextView(mContext, h.content, r.getContent());
        }
        //语音
        if (isNull(r.getAudiourl())) {
            h.audio.setVisibility(View.GONE);
        } else {
            h.audio.setVisibility(View.VISIBLE);
            // The duration is followed by two apostrophes, so 12 shows as 12''.
            h.second.setText(r.getDuration() + "''");
        }
        // The bar and the URL are tagged even on rows without audio, so a recycled row never keeps
        // the previous reply's clip.
        h.audio.setTag(h.audioBar);
        h.audio.setTag(R.id.TAG, r.getAudiourl());
        // With no player, it creates one and starts it; tapping the same clip toggles between stop
        // and start; tapping a different clip releases the old player and starts a new one bound
        // to this row's bar.
        h.audio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String path = (String) v.getTag(R.id.TAG);
                AudioProgressBar bar = (AudioProgressBar) v.getTag();
                if (!isNull(path)) {
                    if (voicePlayer == null) {
                        voicePlayer = new XtomVoicePlayer(mContext, path);
                        voicePlayer.setXtomVoicePlayListener(new VoicePlayerListener(bar));
                        voicePlayer.start();
                    } else {
                        String oldPath = voicePlayer.getPath();
                        if (path.equals(oldPath)) {
                            if (voicePlayer.isPlaying()) {
                                voicePlayer.stop();
                            } else {
                                voicePlayer.start();
                            }
                        } else {
                            voicePlayer.release();
                            voicePlayer = new XtomVoicePlayer(mContext, path);
                            voicePlayer.setXtomVoicePlayListener(new VoicePlayerListener(bar));
                            voicePlayer.start();
                        }
                    }
                }
            }
        });
        //图片
        if (r.getImages() == null || r.getImages().size() == 0) {
            h.grid.setVisibility(View.GONE);
        } else {
            h.grid.setVisibility(View.VISIBLE);
            BlogImgAdapter imgAdapter = new BlogImgAdapter(mContext, r.getImages());
            h.grid.setAdapter(imgAdapter);
        }
        //时间
        h.reg.setText(HemaUtil.transTime(r.getRegdate()));
        //回复
        h.reply.setOnClickListener(new MyClickListener(r, h.floor
                .getText().toString()));
        //上下划线
        if (position == replies.size()) {
            h.divider.setVisibility(View.INVISIBLE);
            h.blank.setVisibility(View.VISIBLE);
        } else {
            h.divider.setVisibility(View.VISIBLE);
            h.blank.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the reply editor for one reply, carrying a quoted summary built once at construction.
     */
    private class MyClickListener implements View.OnClickListener {
        Reply reply;
        String floor;
        String parentCon;

        public MyClickListener(Reply reply, String floor) {
            this.reply = reply;
            this.floor = floor;
            // For floor 沙发, nickname X and content "hi" with audio, the summary is "回复沙发X:hi[语音]";
            // images add "[图片]" after that.
            parentCon = "回复" + floor + reply.getNickname() + ":" + reply.getContent();
            if (!isNull(reply.getAudiourl()))
                parentCon += "[语音]";
            if (reply.getImages() != null && reply.getImages().size() > 0)
                parentCon += "[图片]";
        }

        @Override
        public void onClick(View v) {
            // The activity id is passed with key type "3", and request code 1 lets the host
            // refresh after a reply is posted.
            Intent it = new Intent(mContext, AddReplyActivity.class);
            it.putExtra("keytype", "3");
            it.putExtra("id", activity.getId());
            it.putExtra("title", floor + " " + reply.getNickname());
            it.putExtra("parentId", reply.getId());
            it.putExtra("parentCon", parentCon);
            mContext.startActivityForResult(it, 1);
            // Called right after startActivityForResult so the editor slides in from the bottom.
            mContext.overridePendingTransition(R.anim.bottom_in,
                    R.anim.bottom_out);
        }
    }

    /**
     * Drives one row's progress bar from the player's events and reports load or play failures as
     * toasts.
     */
    private class VoicePlayerListener implements XtomVoicePlayer.XtomVoicePlayListener {
        private AudioProgressBar bar;

        public VoicePlayerListener(AudioProgressBar bar) {
            this.bar = bar;
        }

        @Override
        public void loadStart(XtomVoicePlayer player, XtomFileDownLoader loader) {

        }

        @Override
        public void loading(XtomVoicePlayer player, XtomFileDownLoader loader) {

        }

        @Override
        public void loadSuccess(XtomVoicePlayer player, XtomFileDownLoader loader) {
            // Playback starts again here once the clip has finished loading.
            player.start();
        }

        @Override
        public void loadFailed(XtomVoicePlayer player, XtomFileDownLoader loader) {
            XtomToastUtil.showLongToast(mContext, "语音文件缓冲失败");
        }

        @Override
        public void onStart(XtomVoicePlayer player) {
            // The bar runs only between start and stop, completion or error.
            bar.start();
        }

        @Override
        public void onPause(XtomVoicePlayer player) {

        }

        @Override
        public void onPlaying(XtomVoicePlayer player) {

        }

        @Override
        public void onStop(XtomVoicePlayer player) {
            bar.stop();
        }

        @Override
        public void onComplete(XtomVoicePlayer player) {
            bar.stop();
        }

        @Override
        public void onError(XtomVoicePlayer player) {
            bar.stop();
            XtomToastUtil.showLongToast(mContext, "语音文件播放失败");
        }
    }

    /**
     * Null until the first audio tap; the host reaches the player through this method.
     */
    public XtomVoicePlayer getVoicePlayer() {
        return voicePlayer;
    }

    /**
     * Does nothing before the first header bind, while vp is still null.
     */
    public void stopPagerNext(){
        if (vp != null) vp.stopNext();
    }
}
