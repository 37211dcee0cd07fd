/*
 * Shows one topic (blog) with its like list and paged replies, and lets the user like, collect,
 * subscribe, delete, reply to and share it. Loading is a chain of requests: getBlog fetches the
 * topic, its success calls getZan, and the like-list response (success or failure) calls getReply,
 * whose response finally builds or updates the list adapter through freshData. Every server reply
 * comes back through the four callBack/callBefore/callAfter overrides, which switch on the request
 * type and, for BLOG_OPERATE, on the "keytype" parameter sent with it. Pull-to-refresh and
 * refreshList restart the whole chain from page 0, while load-more only requests the next reply
 * page. Sharing goes out through chat messages (friend or group), a forwarded topic post
 * (community), or the one-key share panel.
 */
package com.welvatro.juyi.activity;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.dialog.HemaButtonDialog;
import com.welvatro.hm_FrameWork.result.HemaArrayResult;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_FrameWork.result.HemaPageArrayResult;
import com.welvatro.hm_FrameWork.view.RefreshLoadmoreLayout;
import com.welvatro.juyi.JuyiActivity;
import com.welvatro.juyi.JuyiApplication;
import com.welvatro.juyi.JuyiHttpInformation;
import com.welvatro.juyi.R;
import com.welvatro.juyi.adapter.BlogDetailAdapter;
import com.welvatro.juyi.chatutil.ChatClient;
import com.welvatro.juyi.chatutil.ChatMessage;
import com.welvatro.juyi.chatutil.ChatSendListener;
import com.welvatro.juyi.model.Blog;
import com.welvatro.juyi.model.Client;
import com.welvatro.juyi.model.Community;
import com.welvatro.juyi.model.Group;
import com.welvatro.juyi.model.Reply;
import com.welvatro.juyi.model.SysInitInfo;
import com.welvatro.juyi.model.User;
import com.welvatro.juyi.view.BlogZhuanDialog;

import java.util.ArrayList;
import java.util.HashMap;

import xtom.frame.media.XtomVoicePlayer;
import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;
import xtom.frame.view.XtomRefreshLoadmoreLayout.OnStartListener;

/**
 * 话题详情
 */
public class BlogDetailActivity extends JuyiActivity implements ChatSendListener {

    /**
     * Views from the layout, bound in findView; they must be set before setListener runs, since it
     * attaches click handlers to all of them.
     */
    private ImageView backBtn, collectBtn, shareBtn, moreBtn, zanBtn;
    private RefreshLoadmoreLayout layout;
    private XtomListView list;
    private ProgressBar bar;
    private TextView replyWriter;

    /**
     * Topic returned by the BLOG_GET request; stays null until the first successful load, which is
     * why most click handlers return early when it is null.
     */
    private Blog blog;
    /**
     * Users who liked the topic, replaced on each CLIENT_LIST success and handed to the adapter by
     * freshData.
     */
    private ArrayList<Client> cs;
    /**
     * Reply list shown by the adapter: cleared and refilled on a page-0 response, appended to on
     * later pages.
     */
    private ArrayList<Reply> rs = new ArrayList<Reply>();
    private BlogDetailAdapter adapter;
    private User user;

    /**
     * Zero-based reply page last requested; load-more increments it before the request and the
     * failure callbacks decrement it again so a retry asks for the same page.
     */
    private Integer page = 0;

    //传递过来得参数
    private String idExs;

    /**
     * Two popups built in initPop: mPop with the subscribe/delete actions and zPop with the
     * forward targets (friend, group, community).
     */
    private View morePopView, zhuanPopView;
    private PopupWindow mPop, zPop;
    //话题操作信息
    private TextView ding;
    //话题删除信息
    private HemaButtonDialog deleteDialog;
    //转发弹出框
    private BlogZhuanDialog zhuanDialog;
    /**
     * Community chosen in SelectCommActivity (request code 4); ZhuanListener reads its id when
     * posting the forward, so it must be set before that dialog's confirm button is pressed.
     */
    private Community comm;

    /**
     * The layout is set before super.onCreate; getBlog then sends idExs and the user's token, so
     * both must already be filled when it runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_blogdetail);
        super.onCreate(savedInstanceState);
        user = getApplicationContext().getUser();
        getBlog();
    }

    /**
     * Releases the adapter's voice player, if any, so audio stops when the screen is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseVoicePlayer();
    }

    private void releaseVoicePlayer() {
        if (adapter != null) {
            XtomVoicePlayer voicePlayer = adapter.getVoicePlayer();
            if (voicePlayer != null) {
                voicePlayer.release();
            }
        }
    }

    /**
     * 创建PopupWindow
     */
    private void initPop() {
        //话题操作弹出栏
        morePopView = LayoutInflater.from(mContext).inflate(R.layout.popup_blog_more, null);
        // A non-null background drawable together with focusable and outside-touchable lets a tap
        // outside or the back key dismiss the popup.
        mPop = new PopupWindow(morePopView);
        mPop.setFocusable(true);
        mPop.setBackgroundDrawable(new BitmapDrawable());
        mPop.setOutsideTouchable(true);
        mPop.setAnimationStyle(R.style.PopupAnimation);
        mPop.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        mPop.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        View moreTop = morePopView.findViewById(R.id.blogmore_pop_top);
        ding = (TextView) morePopView.findViewById(R.id.blogmore_ding);
        TextView delete = (TextView) morePopView.findViewById(R.id.blogmore_delete);
        TextView moreCancel = (TextView) morePopView.findViewById(R.id.blogmore_cancel);
        // The delete action is offered only when the topic's author id equals the logged-in user's
        // id.
        if (blog.getClient_id().equals(user.getId())) {
            delete.setVisibility(View.VISIBLE);
        } else {
            delete.setVisibility(View.GONE);
        }
        moreTop.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mPop.dismiss();
            }
        });
        ding.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mPop.dismiss();
                // Subscribe state toggles: subflag "0" sends keytype "6" (subscribe), anything
                // else sends "7" (unsubscribe); the success callback then flips subflag to match.
                if ("0".equals(blog.getSubflag())) {
                    getNetWorker().blogOperate(user.getToken(), idExs, 6 + "");
                } else {
                    getNetWorker().blogOperate(user.getToken(), idExs, 7 + "");
                }
            }
        });
        delete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mPop.dismiss();
                showDeleteDialog();
            }
        });
        moreCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mPop.dismiss();
            }
        });
        //选择转发弹出栏
        zhuanPopView = LayoutInflater.from(mContext).inflate(R.layout.popup_blog_zhuan, null);
        zPop = new PopupWindow(zhuanPopView);
        zPop.setFocusable(true);
        zPop.setBackgroundDrawable(new BitmapDrawable());
        zPop.setOutsideTouchable(true);
        zPop.setAnimationStyle(R.style.PopupAnimation);
        zPop.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        zPop.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        View zhuanTop = zhuanPopView.findViewById(R.id.blogzhuan_pop_top);
        TextView friend = (TextView) zhuanPopView.findViewById(R.id.blogzhuan_friend);
        TextView group = (TextView) zhuanPopView.findViewById(R.id.blogzhuan_group);
        TextView comm = (TextView) zhuanPopView.findViewById(R.id.blogzhuan_comm);
        TextView zhuanCancel = (TextView) zhuanPopView.findViewById(R.id.blogzhuan_cancel);
        zhuanTop.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                zPop.dismiss();
            }
        });
        // Each forward target opens a picker with its own request code (2 friend, 3 group, 4
        // community); onActivityResult uses that code to choose shareFriend, shareGroup or
        // showZhuanDialog.
        friend.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                zPop.dismiss();
                Intent it = new Intent(mContext, SelectFriendActivity.class);
                startActivityForResult(it, 2);
            }
        });
        group.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                zPop.dismiss();
                Intent it = new Intent(mContext, SelectGroupActivity.class);
                startActivityForResult(it, 3);
            }
        });
        comm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                zPop.dismiss();
                Intent it = new Intent(mContext, SelectCommActivity.class);
                startActivityForResult(it, 4);
            }
        });
        zhuanCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                zPop.dismiss();
            }
        });
    }

    /**
     * Builds the confirm dialog once and reuses it; confirming goes through DeleteListener, which
     * sends keytype "1".
     */
    private void showDeleteDialog() {
        if (deleteDialog == null) {
            deleteDialog = new HemaButtonDialog(mContext);
            deleteDialog.setRightButtonTextColor(getResources().getColor(R.color.green_text_l));
            deleteDialog.setText("您确定要删除吗？");
            deleteDialog.setLeftButtonText("取消");
            deleteDialog.setRightButtonText("删除");
            deleteDialog.setButtonListener(new DeleteListener());
        }
        deleteDialog.show();
    }

    /**
     * 获取指定话题详情
     */
    private void getBlog() {
        getNetWorker().blogGet(user.getToken(), idExs);
    }

    /**
     * 获取赞列表
     */
    private void getZan() {
        // The like list is requested for this topic; its result, or its failure, triggers
        // getReply, so replies load either way.
        getNetWorker().clientList(user.getToken(), "2", idExs, "无", "", "0");
    }

    /**
     * 获取评论列表
     */
    private void getReply() {
        // Sends the current page counter as a string; the callbacks read it back from the request
        // params to tell a refresh ("0") from a load-more.
        getNetWorker().replyList("2", idExs, page.toString());
    }

    /**
     * Shows a progress dialog for forwarding and for the BLOG_OPERATE keytypes 6, 7, 1, 3 and 5;
     * like/unlike (2 and 4) show none, since the button already changed its look.
     */
    @Override
    protected void callBeforeDataBack(HemaNetTask netTask) {
        JuyiHttpInformation information = (JuyiHttpInformation) netTask.getHttpInformation();
        switch (information) {
            case BLOG_ADD:
                showProgressDialog("正在转发");
                break;
            case BLOG_OPERATE:
                String keytype = netTask.getParams().get("keytype");
                if ("6".equals(keytype)) {
                    showProgressDialog("正在订阅");
                } else if ("7".equals(keytype)) {
                    showProgressDialog("正在取消订阅");
                } else if ("1".equals(keytype)) {
                    showProgressDialog("正在删除");
                } else if ("3".equals(keytype)) {
                    showProgressDialog("正在添加收藏");
                } else if ("5".equals(keytype)) {
                    showProgressDialog("正在取消收藏");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Runs after every response regardless of outcome: hides the loading bar once a reply page
     * arrives, and closes any progress dialog opened for BLOG_ADD or BLOG_OPERATE.
     */
    @Override
    protected void callAfterDataBack(HemaNetTask netTask) {
        JuyiHttpInformation information = (JuyiHttpInformation) netTask.getHttpInformation();
        switch (information) {
            case REPLY_LIST:
                bar.setVisibility(View.GONE);
                layout.setVisibility(View.VISIBLE);
                break;
            case BLOG_ADD:
            case BLOG_OPERATE:
                cancelProgressDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Syncs the like and collect buttons with the topic's goodflag and loveflag, where "0" means
     * not set; any other value shows the active icon.
     */
    private void setBlog() {
        if ("0".equals(blog.getGoodflag())) {
            zanBtn.setBackgroundResource(R.drawable.bg_blog_zan);
            zanBtn.setImageResource(R.drawable.blog_zan_n);
        } else {
            zanBtn.setBackgroundResource(R.drawable.bg_blog_zany);
            zanBtn.setImageResource(R.drawable.blog_zan_y);
        }
        if ("0".equals(blog.getLoveflag())) {
            collectBtn.setImageResource(R.drawable.blog_share);
        } else {
            collectBtn.setImageResource(R.drawable.blog_share_y);
        }
    }

    @Override
    protected void callBackForServerSuccess(HemaNetTask netTask,
                                            HemaBaseResult baseResult) {
        JuyiHttpInformation information = (JuyiHttpInformation) netTask.getHttpInformation();
        switch (information) {
            // Only the first object of the result is used; it then starts the like-list request
            // and rebuilds both popups so the delete option reflects the fresh author id.
            case BLOG_GET:
                HemaArrayResult<Blog> bResult = (HemaArrayResult<Blog>) baseResult;
                blog = bResult.getObjects().get(0);
                getZan();
                initPop();
                setBlog();
                break;
            case REPLY_LIST:
                HemaPageArrayResult<Reply> rResult = (HemaPageArrayResult<Reply>) baseResult;
                ArrayList<Reply> rs = rResult.getObjects();
                // A page-0 response replaces the list and enables load-more only when a full page
                // came back; with a page size of 20, 20 replies keep it on and 7 turn it off.
                if ("0".equals(netTask.getParams().get("page"))) {
                    layout.refreshSuccess();
                    this.rs.clear();
                    this.rs.addAll(rs);
                    int sys_pagesize = getApplicationContext().getSysInitInfo().getSys_pagesize();
                    if (rs.size() < sys_pagesize) {
                        layout.setLoadmoreable(false);
                    } else {
                        layout.setLoadmoreable(true);
                    }
                } else {
                    // On later pages an empty result ends paging and shows a toast, while a
                    // non-empty result is appended.
                    layout.loadmoreSuccess();
                    if (rs.size() > 0) {
                        this.rs.addAll(rs);
                    } else {
                        layout.setLoadmoreable(false);
                        XtomToastUtil.showShortToast(mContext, "已经到最后啦");
                    }
                }
                freshData();
                break;
            case BLOG_ADD:
                showTextDialog("转发成功");
                break;
            case CLIENT_LIST:
                HemaPageArrayResult<Client> cResult = (HemaPageArrayResult<Client>) baseResult;
                cs = cResult.getObjects();
                getReply();
                break;
            // Like (2) and unlike (4) reload everything through refreshList, so the button icons
            // end up set from the server's goodflag rather than the immediate change made on
            // click.
            case BLOG_OPERATE:
                String keytype = netTask.getParams().get("keytype");
                if ("6".equals(keytype)) {
                    showTextDialog("订阅成功");
                    blog.setSubflag("1");
                } else if ("7".equals(keytype)) {
                    showTextDialog("已取消订阅");
                    blog.setSubflag("0");
                } else if ("1".equals(keytype)) {
                    // After a delete the screen closes two seconds later, giving the confirmation
                    // dialog time to be seen; the delay is posted on backBtn's handler.
                    showTextDialog("已删除");
                    backBtn.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            finish();
                        }
                    }, 2000);
                } else if ("2".equals(keytype)) {
                    refreshList();
                } else if ("4".equals(keytype)) {
                    refreshList();
                } else if ("3".equals(keytype)) {
                    // Collect (3) and uncollect (5) update loveflag locally and repaint the
                    // buttons without reloading.
                    blog.setLoveflag("1");
                    setBlog();
                } else if ("5".equals(keytype)) {
                    blog.setLoveflag("0");
                    setBlog();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Creates the adapter on the first call; afterwards it only passes in the current topic and
     * like list and refreshes, since rs is handed over only at construction.
     */
    private void freshData() {
        if (adapter == null) {
            adapter = new BlogDetailAdapter(mContext, blog, cs, rs, list);
            list.setAdapter(adapter);
        } else {
            adapter.setBlog(blog);
            adapter.setCs(cs);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void callBackForServerFailed(HemaNetTask netTask,
                                           HemaBaseResult baseResult) {
        JuyiHttpInformation information = (JuyiHttpInformation) netTask.getHttpInformation();
        switch (information) {
            case BLOG_GET:
                layout.refreshFailed();
                showTextDialog(baseResult.getMsg());
                break;
            case REPLY_LIST:
                // Page 0 still calls freshData so whatever is loaded is shown; a failed later page
                // rolls the counter back so the next load-more retries it.
                String page = netTask.getParams().get("page");
                if ("0".equals(page)) {
                    layout.refreshFailed();
                    freshData();
                } else {
                    layout.loadmoreFailed();
                    this.page--;
                }
                break;
            case BLOG_ADD:
            case BLOG_OPERATE:
                showTextDialog(baseResult.getMsg());
                break;
            case CLIENT_LIST:
                getReply();
                break;
            default:
                break;
        }
    }

    /**
     * Handles requests that got no usable response; unlike the server-failure path it also hides
     * the loading bar, because callAfterDataBack only does that for REPLY_LIST.
     */
    @Override
    protected void callBackForGetDataFailed(HemaNetTask netTask,
                                            int failedType) {
        JuyiHttpInformation information = (JuyiHttpInformation) netTask.getHttpInformation();
        switch (information) {
            case BLOG_GET:
                bar.setVisibility(View.GONE);
                layout.setVisibility(View.VISIBLE);
                layout.refreshFailed();
                break;
            case REPLY_LIST:
                String page = netTask.getParams().get("page");
                if ("0".equals(page)) {
                    bar.setVisibility(View.GONE);
                    layout.setVisibility(View.VISIBLE);
                    layout.refreshFailed();
                    freshData();
                } else {
                    layout.loadmoreFailed();
                    this.page--;
                }
                break;
            case BLOG_ADD:
            case BLOG_OPERATE:
                cancelProgressDialog();
                break;
            // Like-list failure still moves on to replies so the chain is not cut short.
            case CLIENT_LIST:
                getReply();
                break;
            default:
                break;
        }
    }

    @Override
    protected void findView() {
        backBtn = (ImageView) findViewById(R.id.bd_back);
        collectBtn = (ImageView) findViewById(R.id.bd_share);
        shareBtn = (ImageView) findViewById(R.id.bd_zhuan);
        moreBtn = (ImageView) findViewById(R.id.bd_more);
        layout = (RefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
        list = (XtomListView) findViewById(R.id.listview);
        bar = (ProgressBar) findViewById(R.id.progressbar);
        replyWriter = (TextView) findViewById(R.id.bd_reply_writer);
        zanBtn = (ImageView) findViewById(R.id.bd_zan);
    }

    @Override
    protected void getExras() {
        // Topic id passed by the caller under "id"; used by every request this screen makes.
        idExs = getIntent().getStringExtra("id");
    }

    @Override
    protected void setListener() {
        // Returns the current topic (possibly null if loading never succeeded) to the caller with
        // RESULT_OK; onKeyDown does the same for the back key.
        backBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(),
                        0);
                Intent it = getIntent();
                it.putExtra("blog", blog);
                setResult(RESULT_OK, it);
                finish();
            }
        });
        collectBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (blog == null) {
                    return;
                }
                if ("0".equals(blog.getLoveflag())) {
                    getNetWorker().blogOperate(user.getToken(), idExs, 3 + "");
                } else {
                    getNetWorker().blogOperate(user.getToken(), idExs, 5 + "");
                }
            }
        });
        shareBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (blog == null) {
                    return;
                }
                showShare();
            }
        });
        // mPop exists only after a successful BLOG_GET, hence the extra null check; the subscribe
        // label is refreshed each time from subflag before showing.
        moreBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (blog == null || mPop == null) {
                    return;
                }
                if ("0".equals(blog.getSubflag())) {
                    ding.setText("订阅");
                } else {
                    ding.setText("取消订阅");
                }
                mPop.showAtLocation(morePopView, Gravity.CENTER, 0, 0);
            }
        });
        // Refresh resets paging and restarts from getBlog, so topic, likes and page 0 of replies
        // all reload in that order.
        layout.setOnStartListener(new OnStartListener() {

            @Override
            public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
                page = 0;
                getBlog();
            }

            @Override
            public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
                page++;
                getReply();
            }
        });
        // Opens the reply editor for the whole topic (parent id "0") with request code 1; a
        // RESULT_OK return triggers refreshList.
        replyWriter.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (blog == null) {
                    return;
                }
                Intent it = new Intent(mContext, AddReplyActivity.class);
                it.putExtra("keytype", "2");
                it.putExtra("id", blog.getId());
                it.putExtra("title", "楼主");
                it.putExtra("parentId", "0");
                it.putExtra("parentCon", "无");
                startActivityForResult(it, 1);
                overridePendingTransition(R.anim.bottom_in, R.anim.bottom_out);
            }
        });
        zanBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (blog == null) {
                    return;
                }
                // Changes the icon immediately before the server answers; the refresh that follows
                // a successful like or unlike sets the final state.
                if ("0".equals(blog.getGoodflag())) {
                    getNetWorker().blogOperate(user.getToken(), idExs, 2 + "");
                    //立即显示
                    zanBtn.setBackgroundResource(R.drawable.bg_blog_zany);
                    zanBtn.setImageResource(R.drawable.blog_zan_y);
                } else {
                    getNetWorker().blogOperate(user.getToken(), idExs, 4 + "");
                    //立即显示
                    zanBtn.setBackgroundResource(R.drawable.bg_blog_zan);
                    zanBtn.setImageResource(R.drawable.blog_zan_n);
                }
            }
        });
    }

    /**
     * Results are handled only when RESULT_OK, and super.onActivityResult is called only in that
     * case as well.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    refreshList();
                    break;
                case 2:
                    Client c = (Client) data.getSerializableExtra("client");
                    shareFriend(c);
                    break;
                case 3:
                    Group g = (Group) data.getSerializableExtra("group");
                    shareGroup(g);
                    break;
                case 4:
                    comm = (Community) data.getSerializableExtra("comm");
                    showZhuanDialog();
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 发送消息刷新列表
     */
    private void refreshList() {
        //刷新列表
        layout.getOnStartListener().onStartRefresh(layout);
    }

    /**
     * 分享给好友
     */
    private void shareFriend(Client c) {
        // Sends a chat message of type "5" carrying the topic as "id@name@img@content"; for id
        // "12", no images, content "hi" and an audio url, dxdetail becomes "12@话题分享@@hi[语音]".
        String to_client_id = c.getId();
        String to_nickname = c.getNickname();
        String to_avatar = c.getAvatar();
        //发送通知
        ChatClient mClient = new ChatClient(to_client_id, "0@",
                user.getNickname(), user.getAvatar(), this, getApplicationContext());
        String name = "话题分享";
        String img = "";
        if (blog.getImgItems() != null && blog.getImgItems().size() > 0) {
            img = blog.getImgItems().get(0).getImgurl();
        }
        String content = "";
        // A content of "无" is treated as empty; "[语音]" and "[图片]" are appended when the topic has
        // audio or images.
        if (!isNull(blog.getContent()) && !"无".equals(blog.getContent())) {
            content = blog.getContent();
        }
        if (!isNull(blog.getAudiourl())) {
            content += "[语音]";
        }
        if (blog.getImgItems() != null && blog.getImgItems().size() > 0) {
            content += "[图片]";
        }
        String dxdetail = blog.getId() + "@" + name + "@" + img + "@" + content;
        mClient.sendMessage(to_client_id, dxdetail, "5", "", "", "0", "", dxdetail, to_avatar, to_nickname, "", "");
    }

    /**
     * 分享给群
     */
    private void shareGroup(Group g) {
        // Same message layout as shareFriend, addressed to the group with its name and image; the
        // result of sending arrives through the ChatSendListener methods below.
        String to_group_id = g.getId();
        ChatClient mClient = new ChatClient(to_group_id, "1",
                user.getNickname(), user.getAvatar(), this, getApplicationContext());
        String name = "话题分享";
        String img = "";
        if (blog.getImgItems() != null && blog.getImgItems().size() > 0) {
            img = blog.getImgItems().get(0).getImgurl();
        }
        String content = "";
        if (!isNull(blog.getContent()) && !"无".equals(blog.getContent())) {
            content = blog.getContent();
        }
        if (!isNull(blog.getAudiourl())) {
            content += "[语音]";
        }
        if (blog.getImgItems() != null && blog.getImgItems().size() > 0) {
            content += "[图片]";
        }
        String dxdetail = blog.getId() + "@" + name + "@" + img + "@" + content;
        mClient.sendMessage(to_group_id, dxdetail, "5", g.getName(), g.getImgurl(), to_group_id, "", dxdetail, "", "", "", "");
    }

    /**
     * 转发
     */
    private void showZhuanDialog() {
        // The dialog and its preview (first image plus summary text) are built only on the first
        // call; later calls reuse that same preview.
        if (zhuanDialog == null) {
            zhuanDialog = new BlogZhuanDialog(mContext);
            String img = "";
            if (blog.getImgItems() != null && blog.getImgItems().size() > 0) {
                img = blog.getImgItems().get(0).getImgurl();
            }
            String content = "";
            if (!isNull(blog.getContent()) && !"无".equals(blog.getContent())) {
                content = blog.getContent();
            }
            if (!isNull(blog.getAudiourl())) {
                content += "[语音]";
            }
            if (blog.getImgItems() != null && blog.getImgItems().size() > 0) {
                content += "[图片]";
            }
            zhuanDialog.setData(img, content);
            zhuanDialog.setButtonListener(new ZhuanListener());
        }
        zhuanDialog.show();
    }

    /**
     * Intercepts only the back key's ACTION_DOWN, returning the topic with RESULT_OK before
     * finishing; every other key goes to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            Intent i = getIntent();
            i.putExtra("blog", blog);
            setResult(RESULT_OK, i);
            finish();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * Buttons of the forward dialog: left cancels, right posts the topic to the chosen community.
     */
    private class ZhuanListener implements BlogZhuanDialog.OnButtonListener {

        @Override
        public void onLeftButtonClick(BlogZhuanDialog dialog) {
            mInputMethodManager.hideSoftInputFromWindow(
                    dialog.edit.getWindowToken(), 0);
            dialog.cancel();
        }

        @Override
        public void onRightButtonClick(BlogZhuanDialog dialog) {
            // Empty input falls back to "转发分享", so a forward always carries text.
            String s = dialog.getEditText();
            if (isNull(s)) {
                s = "转发分享";
            }
            mInputMethodManager.hideSoftInputFromWindow(
                    dialog.edit.getWindowToken(), 0);
            dialog.cancel();
            getNetWorker().addBlog(user.getToken(), s, "0", comm.getId(), "1", blog.getId());
        }
    }

    /**
     * 分享
     */
    private void showShare() {
        // Builds the one-key share panel with title, link, summary text and the first image, plus
        // two custom entries for in-app forwarding and copying the link.
        OnekeyShare oks = new OnekeyShare();
        oks.setTitle("话题分享");

        String id = blog.getId();
        //获取分享的链接
        SysInitInfo initInfo = JuyiApplication.getInstance().getSysInitInfo();
        String sys_plugins = initInfo.getSys_plugins();
        // The link is built from the server's plugin base; for topic id "35" it is sys_plugins
        // followed by "share/sdk.php?id=35&keytype=2".
        final String path = sys_plugins + "share/sdk.php?id=" + id + "&keytype=2";

        oks.setTitleUrl(path);
        // text是分享文本
        String text = "";
        if (!isNull(blog.getContent()) && !"无".equals(blog.getContent())) {
            text = blog.getContent();
        }
        if (!isNull(blog.getAudiourl())) {
            text += "[语音]";
        }
        if (blog.getImgItems() != null && blog.getImgItems().size() > 0) {
            text += "[图片]";
        }
        oks.setText(text);
        // 分享图片取话题第一张图
        String imgUrl = "";
        if (blog.getImgItems() != null && blog.getImgItems().size() > 0) {
            imgUrl = blog.getImgItems().get(0).getImgurl();
        }
        oks.setImageUrl(imgUrl);
        oks.setUrl(path);
        oks.setComment("给力，相当给力！");

        oks.setTheme(OnekeyShareTheme.CLASSIC);

        oks.setDialogMode();//点击直接分享，不出编辑窗口

        // 定制分享平台的logo
        Bitmap personLogo = BitmapFactory.decodeResource(getResources(),
                R.drawable.logo_juyi);
        // The in-app entry opens the forward-target popup after 300 ms, letting the share panel
        // close first.
        OnClickListener juyiListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                backBtn.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        zPop.showAtLocation(zhuanPopView, Gravity.CENTER, 0, 0);
                    }
                }, 300);

            }
        };
        oks.setCustomerLogo(personLogo, null, "居易", juyiListener);

        // 定制分享平台的logo
        Bitmap copyLogo = BitmapFactory.decodeResource(getResources(),
                R.drawable.logo_copy);
        // Copies the share link to the system clipboard as plain text.
        OnClickListener copyListener = new OnClickListener() {

            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {
                //获取剪贴板管理器：
                ClipboardManager cm = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                //创建普通字符型ClipData
                ClipData mClipData = ClipData.newPlainText("text", path);
                //将ClipData内容放到系统剪贴板里。
                cm.setPrimaryClip(mClipData);
            }
        };
        oks.setCustomerLogo(copyLogo, null, "复制链接", copyListener);
        // Reports the third-party share outcome with a short toast for error, completion or
        // cancel.
        oks.setCallback(new PlatformActionListener() {

            @Override
            public void onError(Platform arg0, int arg1, Throwable arg2) {
                XtomToastUtil.showShortToast(mContext, "分享失败");
            }

            @Override
            public void onComplete(Platform arg0, int arg1,
                                   HashMap<String, Object> arg2) {
                XtomToastUtil.showShortToast(mContext, "分享成功");
            }

            @Override
            public void onCancel(Platform arg0, int arg1) {
                XtomToastUtil.showShortToast(mContext, "分享取消");
            }
        });

        oks.show(mContext);
    }

    /**
     * 删除话题
     */
    private class DeleteListener implements HemaButtonDialog.OnButtonListener {

        @Override
        public void onLeftButtonClick(HemaButtonDialog dialog) {
            dialog.cancel();
        }

        @Override
        public void onRightButtonClick(HemaButtonDialog dialog) {
            dialog.cancel();
            getNetWorker().blogOperate(user.getToken(), idExs, 1 + "");
        }
    }

    /**
     * ChatSendListener callbacks for shareFriend and shareGroup: every failure kind shows the same
     * toast, while success also triggers chatPush.
     */
    @Override
    public void noStart(ChatMessage cMessage) {
        XtomToastUtil.showShortToast(mContext, "分享失败");
    }

    @Override
    public void noConnect(ChatMessage cMessage) {
        XtomToastUtil.showShortToast(mContext, "分享失败");
    }

    @Override
    public void sucess(ChatMessage cMessage) {
        XtomToastUtil.showShortToast(mContext, "分享成功");
        //推送
        chatPush(cMessage);
    }

    @Override
    public void failed(ChatMessage cMessage) {
        XtomToastUtil.showShortToast(mContext, "分享失败");
    }

    /**
     * 消息推送
     */
    private void chatPush(ChatMessage cMessage) {
        // Sends a push notice for a delivered chat message, using at most the first 50 characters
        // of its text and "无" when the group name is empty.
        String msgtype = cMessage.getdxpacktype();
        String content = cMessage.getStanza();
        if (content.length() > 50) {
            content = content.substring(0, 50);
        }
        String group_id = cMessage.getdxgroupid();
        String recv_id = cMessage.getTojid();
        String group_name = cMessage.getdxgroupname();
        getNetWorker().chatPushAdd(user.getToken(), msgtype, content, recv_id, "",
                group_id, isNull(group_name) ? "无" : group_name);
    }

}
