/*
 * Shows one chat group's details, identified by the groupid extra. It loads the group, then its
 * member list, and switches which controls show by join state and admin type. Edits to the name,
 * content, nickname, join question and avatar go through child activities; onActivityResult
 * patches the cached Group and its views. Network replies come back through the callBack methods,
 * keyed by JuyiHttpInformation. Sharing uses OnekeyShare, whose custom entries forward the group
 * to a friend, a group or a community. Leaving by back or the back arrow sends hideGroups, and the
 * screen only closes when that reply arrives.
 */
package com.welvatro.juyi.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaArrayResult;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_FrameWork.result.HemaPageArrayResult;
import com.welvatro.hm_FrameWork.view.RoundedImageView;
import com.welvatro.juyi.JuyiActivity;
import com.welvatro.juyi.JuyiApplication;
import com.welvatro.juyi.JuyiHttpInformation;
import com.welvatro.juyi.R;
import com.welvatro.juyi.chat.ChatGroupActivity;
import com.welvatro.juyi.chatutil.ChatClient;
import com.welvatro.juyi.chatutil.ChatMessage;
import com.welvatro.juyi.chatutil.ChatReceiver;
import com.welvatro.juyi.chatutil.ChatSendListener;
import com.welvatro.juyi.chatutil.FirPagCount;
import com.welvatro.juyi.chatutil.FirPagDBClient;
import com.welvatro.juyi.model.Client;
import com.welvatro.juyi.model.Community;
import com.welvatro.juyi.model.Group;
import com.welvatro.juyi.model.GroupMem;
import com.welvatro.juyi.model.SysInitInfo;
import com.welvatro.juyi.model.User;
import com.welvatro.juyi.view.BlogZhuanDialog;
import com.welvatro.juyi.view.JuyiImageWay;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import xtom.frame.XtomActivityManager;
import xtom.frame.image.load.XtomImageTask;
import xtom.frame.util.XtomBaseUtil;
import xtom.frame.util.XtomFileUtil;
import xtom.frame.util.XtomToastUtil;

/**
 * Implements ChatSendListener so the ChatClient instances made in shareFriend and shareGroup
 * report their send outcome to the four callbacks at the end of the class.
 */
public class GroupDetailActivity extends JuyiActivity implements ChatSendListener {
    private ImageView backBtn;
    private RoundedImageView avatar;
    private TextView nameTxt, loc, num, contentTxt, acts;
    private View nicknameView, memView, delete, share0, msgView;
    private CheckBox msgBox0;
    private View ownerView;
    /**
     * The two join boxes act as a radio pair: each click handler checks its own box and unchecks
     * the other, and setData picks one from verifyflag.
     */
    private CheckBox joinbox0, joinbox1;
    private View questionView;
    private TextView questionTxt;
    private View share1, commView;
    private CheckBox msgBox1;
    private Button btn;
    private TextView nicknameTxt, online, total;
    private LinearLayout mLL;

    private User user;
    private String groupid;
    /**
     * Filled from the first object of a GROUP_GET reply and then patched in place by
     * onActivityResult edits; most click handlers and every share path read from it.
     */
    private Group group;

    private JuyiImageWay imageWay;
    /**
     * Last known camera output path, restored from saved state so camera() can still crop after
     * recreation when the picker reports no path.
     */
    private String imagePathCamera;
    /**
     * Path of the newest crop target; each getTempFile call overwrites it, and a FILE_UPLOAD
     * success reloads the avatar from it.
     */
    private String tempPath = "";

    private PopupWindow zPop;
    private View zhuanPopView;
    private BlogZhuanDialog zhuanDialog;

    /**
     * Community chosen through request 7, read later when the forward dialog's confirm button
     * posts the blog.
     */
    private Community comm;

    /**
     * Members from the latest GROUP_MEM_LIST reply; setMem rebuilds the avatar row from this list.
     */
    private ArrayList<GroupMem> ms;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_groupdetail);
        super.onCreate(savedInstanceState);
        user = getApplicationContext().getUser();
        // Starts the GROUP_GET request; nothing on screen is filled until its reply reaches
        // callBackForServerSuccess, which also chains the member request.
        getGroup();
        initPop();

        // On recreation the camera and crop paths saved in onSaveInstanceState are restored first,
        // so results 9 and 10 that arrive after recreation still find their files.
        if (savedInstanceState == null) {
            // The 8 and 9 passed here are the same codes onActivityResult routes to album and
            // camera.
            imageWay = new JuyiImageWay(mContext, 8, 9);
        } else {
            imagePathCamera = savedInstanceState.getString("imagePathCamera");
            tempPath = savedInstanceState.getString("tempPath");
            imageWay = new JuyiImageWay(mContext, 8, 9);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (imageWay != null) {
            // Saves the path the picker currently reports rather than the imagePathCamera field,
            // so a camera shot not yet passed through camera() is not lost.
            outState.putString("imagePathCamera", imageWay.getCameraImage());
        }
        outState.putString("tempPath", tempPath);
        super.onSaveInstanceState(outState);
    }

    /**
     * Handles request 9: uses the picker's path when it has one, otherwise the value restored from
     * saved state, and sends that file to crop under request 10.
     */
    private void camera() {
        String path = imageWay.getCameraImage();
        if (!isNull(path)) {
            imagePathCamera = path;
        }
        editImage(imagePathCamera, 10);
    }

    /**
     * Handles request 8; a null Intent means nothing was picked, so no crop starts. Otherwise the
     * picked content Uri goes to crop under request 10.
     */
    private void album(Intent data) {
        if (data != null) {
            Uri selectedImageUri = data.getData();
            startPhotoZoom(selectedImageUri, 10);
        }
    }

    /**
     * Wraps a local file path as a file Uri so the crop intent can read it.
     */
    private void editImage(String path, int requestCode) {
        File file = new File(path);
        startPhotoZoom(Uri.fromFile(file), requestCode);
    }

    /**
     * Builds the crop intent: square output at a fixed size, written as JPEG into a new temp file,
     * so the result is read from tempPath and not from the returned Intent.
     */
    private void startPhotoZoom(Uri uri, int requestCode) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, getTempUri());
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", false);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // An aspect of 640:640 is a 1:1 ratio, and outputX/outputY fix the result at 640 by 640
        // pixels.
        intent.putExtra("aspectX", 640);
        intent.putExtra("aspectY", 640);
        intent.putExtra("outputX", 640);
        intent.putExtra("outputY", 640);
        // With return-data false, no bitmap travels in the result Intent; the image exists only in
        // the EXTRA_OUTPUT file.
        intent.putExtra("return-data", false);
        // Every crop here uses request code 10, which is the case that uploads the file.
        startActivityForResult(intent, requestCode);
    }

    /**
     * Each call creates a new file and overwrites tempPath as a side effect.
     */
    private Uri getTempUri() {
        return Uri.fromFile(getTempFile());
    }

    /**
     * Creates the temp directory when it is absent, then an empty file at savedir +
     * XtomBaseUtil.getFileName() + ".jpg"; the parts are concatenated without adding a separator.
     */
    private File getTempFile() {
        String savedir = XtomFileUtil.getTempFileDir(mContext);
        File dir = new File(savedir);
        if (!dir.exists())
            dir.mkdirs();
        tempPath = savedir + XtomBaseUtil.getFileName() + ".jpg";
        File file = new File(tempPath);
        try {
            file.createNewFile();
        } catch (IOException e) {
        }
        return file;
    }

    /**
     * Requests the group by the user's token and groupid; the reply is handled under GROUP_GET. It
     * is also called again after a successful GROUP_OPERATE with keytype 11, to redraw for the new
     * state.
     */
    private void getGroup() {
        getNetWorker().groupGet(user.getToken(), groupid);
    }

    /**
     * Builds the full-screen forward popup once, which showShare's custom entry opens. Each option
     * dismisses it first, then starts a picker whose result returns as request 5 (friend), 6
     * (group) or 7 (community).
     */
    private void initPop() {
        zhuanPopView = LayoutInflater.from(mContext).inflate(
                R.layout.popup_blog_zhuan, null);

        zPop = new PopupWindow(zhuanPopView);
        zPop.setFocusable(true);
        // PopupWindow needs a background drawable for outside touches and the back key to dismiss
        // it.
        zPop.setBackgroundDrawable(new BitmapDrawable());
        zPop.setOutsideTouchable(true);
        zPop.setAnimationStyle(R.style.PopupAnimation); // 设置动画
        zPop.setWidth(LayoutParams.MATCH_PARENT);
        zPop.setHeight(LayoutParams.MATCH_PARENT);

        // A tap on this view dismisses the popup without choosing anything, the same as the cancel
        // text.
        View zhuanTop = zhuanPopView.findViewById(R.id.blogzhuan_pop_top);
        TextView friend = (TextView) zhuanPopView
                .findViewById(R.id.blogzhuan_friend);
        TextView group = (TextView) zhuanPopView
                .findViewById(R.id.blogzhuan_group);
        TextView comm = (TextView) zhuanPopView.findViewById(R.id.blogzhuan_comm);
        TextView zhuanCancel = (TextView) zhuanPopView
                .findViewById(R.id.blogzhuan_cancel);
        zhuanTop.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                zPop.dismiss();
            }
        });
        friend.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                zPop.dismiss();
                Intent it = new Intent(mContext, SelectFriendActivity.class);
                startActivityForResult(it, 5);
            }
        });
        group.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                zPop.dismiss();
                Intent it = new Intent(mContext, SelectGroupActivity.class);
                startActivityForResult(it, 6);
            }
        });
        comm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                zPop.dismiss();
                Intent it = new Intent(mContext, SelectCommActivity.class);
                startActivityForResult(it, 7);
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
     * Shows a progress dialog before the request types that want one. GROUP_OPERATE shows it only
     * for keytype 11 or 10, so the toggles that send keytype 4 or 7 run silently.
     */
    @Override
    protected void callBeforeDataBack(HemaNetTask netTask) {
        JuyiHttpInformation info = (JuyiHttpInformation) netTask
                .getHttpInformation();
        switch (info) {
            case FILE_UPLOAD:
                showProgressDialog("正在上传头像");
            break;
            case BLOG_ADD:
                showProgressDialog("正在转发");
            break;

            case GROUP_GET:
                showProgressDialog("获取群组详情");
            break;
            case GROUP_OPERATE:
                // All group operations share one JuyiHttpInformation value, so keytype is read
                // back from the request's own parameters to tell them apart.
                @SuppressWarnings("unchecked")
                String keytype = netTask.getParams().get("keytype");
                if ("11".equals(keytype) || "10".equals(keytype)) {
                    showProgressDialog("请稍候");
                }
            break;
            default:
            break;
        }
    }

    /**
     * Closes the progress dialog for the listed request types once their reply has come back.
     */
    @Override
    protected void callAfterDataBack(HemaNetTask netTask) {
        JuyiHttpInformation info = (JuyiHttpInformation) netTask
                .getHttpInformation();
        switch (info) {
            case FILE_UPLOAD:
                cancelProgressDialog();
            break;
            case BLOG_ADD:
                cancelProgressDialog();
            break;
            case GROUP_OPERATE:
                cancelProgressDialog();
            break;
            case GROUP_MEM_LIST:
                cancelProgressDialog();
            break;
            default:
            break;
        }
    }

    /**
     * Handles successful replies by request type; some steps chain further requests or close the
     * screen.
     */
    @Override
    protected void callBackForServerSuccess(HemaNetTask netTask,
                                            HemaBaseResult baseResult) {
        JuyiHttpInformation info = (JuyiHttpInformation) netTask
                .getHttpInformation();
        switch (info) {
            case FILE_UPLOAD:
                // After the upload succeeds, the locally cropped file at tempPath is shown as the
                // avatar at 180x180 instead of being fetched again from the server.
                imageWorker.loadImage(new XtomImageTask(avatar, tempPath, mContext, new XtomImageTask.Size(180, 180)));
            break;
            case BLOG_ADD:
                showTextDialog("转发成功");
            break;
            case GROUP_GET:
                HemaArrayResult<Group> gResult = (HemaArrayResult<Group>) baseResult;
                // Takes the first returned object as the group, then sends the member request and
                // fills the views. setData runs before the members arrive, and setMem fills the
                // row later.
                group = gResult.getObjects().get(0);
                getMem();
                setData();
            break;
            case GROUP_OPERATE:
                @SuppressWarnings("unchecked")
                String keytype = netTask.getParams().get("keytype");
                // The button sends keytype 11 when the user has not joined and verifyflag is 0. On
                // success the group is fetched again, so setData redraws the joined layout.
                if ("11".equals(keytype)) {
                    getGroup();
                } else if ("10".equals(keytype)) {
                    Activity activity = XtomActivityManager.getActivityByClass(ChatGroupActivity.class);
                    if (activity != null) {
                        activity.finish();
                    }
                    // Only the group id slot is filled and every other constructor argument is
                    // null, so the record handed to delete carries just this groupid.
                    FirPagCount count = new FirPagCount(null, null, null, null, null, null, null, null, null, null, groupid, null, null, null);
                    FirPagDBClient client = FirPagDBClient.get(mContext);
                    client.delete(count);
                    finish();
                }
            break;
            case GROUP_MEM_LIST:
                HemaPageArrayResult<GroupMem> mResult = (HemaPageArrayResult<GroupMem>) baseResult;
                ms = mResult.getObjects();
                setMem();
            break;
            // Reply to hideGroups, sent from back or the back arrow. The first returned string is
            // stored through ChatReceiver.setShieldGroupIds, then the screen closes.
            case HIDE_GROUP:
                HemaArrayResult<String> sResult = (HemaArrayResult<String>)baseResult;
                String gIds = sResult.getObjects().get(0);
                ChatReceiver.setShieldGroupIds(gIds);
                finish();
            break;
        }
    }

    /**
     * Requests the member list for groupid with the fixed arguments shown; the reply arrives under
     * GROUP_MEM_LIST.
     */
    private void getMem() {
        getNetWorker().groupMemList("1", groupid, "0");
    }

    /**
     * Rebuilds the member row: removes the old children, then inflates one item per member with a
     * round avatar. The first item shows its left view and the last item its right view.
     */
    private void setMem() {
        mLL.removeAllViews();
        for (GroupMem m : ms) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_comm_guanjia, null);
            RoundedImageView avatar = (RoundedImageView) view.findViewById(R.id.member_avatar);
            View left = view.findViewById(R.id.member_left);
            View right = view.findViewById(R.id.member_right);
            avatar.setCornerRadius(200);
            try {
                // A malformed avatar URL blanks only that item's image; the row is still built.
                imageWorker.loadImage(new XtomImageTask(avatar, new URL(m.getAvatar()), mContext));
            } catch (MalformedURLException e) {
                avatar.setImageDrawable(null);
            }

            // With a single member, indexOf gives 0 and size minus one is also 0, so both side
            // views show on that one item.
            if (ms.indexOf(m) == 0) {
                left.setVisibility(View.VISIBLE);
            }
            if (ms.indexOf(m) == ms.size() - 1) {
                right.setVisibility(View.VISIBLE);
            }

            mLL.addView(view);
        }
    }

    /**
     * Server-side errors show the server's message. GROUP_GET also closes the dialog and leaves
     * after 2000 ms, since the screen has nothing to show without a group.
     */
    @Override
    protected void callBackForServerFailed(HemaNetTask netTask,
                                           HemaBaseResult baseResult) {
        JuyiHttpInformation info = (JuyiHttpInformation) netTask
                .getHttpInformation();
        switch (info) {
            case FILE_UPLOAD:
                showTextDialog(baseResult.getMsg());
            break;
            case BLOG_ADD:
                showTextDialog(baseResult.getMsg());
            break;
            case GROUP_GET:
                cancelProgressDialog();
                showTextDialog(baseResult.getMsg());
                // btn serves only as a handler to post the delayed finish onto the UI thread.
                btn.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 2000);
            break;
            case GROUP_OPERATE:
                showTextDialog(baseResult.getMsg());
            break;
            case GROUP_MEM_LIST:
                showTextDialog(baseResult.getMsg());
            break;
            // A hideGroups failure still closes the screen, so back leaves whatever the reply is.
            case HIDE_GROUP:
                finish();
            break;
            default:
            break;
        }
    }

    /**
     * Transport failures only close dialogs, with no message. GROUP_GET leaves after 1000 ms, and
     * HIDE_GROUP closes the screen the same way as on success.
     */
    @Override
    protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
        JuyiHttpInformation info = (JuyiHttpInformation) netTask
                .getHttpInformation();
        switch (info) {
            case FILE_UPLOAD:
                cancelProgressDialog();
            break;
            case BLOG_ADD:
                cancelProgressDialog();
            break;
            case GROUP_GET:
                cancelProgressDialog();
                btn.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 1000);
                break;
            case GROUP_OPERATE:
                cancelProgressDialog();
            break;
            case GROUP_MEM_LIST:
                cancelProgressDialog();
            break;
            case HIDE_GROUP:
                finish();
            break;
            default:
            break;
        }
    }

    /**
     * Binds every view field that setListener and setData use to its id in activity_groupdetail.
     */
    @Override
    protected void findView() {
        backBtn = (ImageView) findViewById(R.id.gd_back);
        avatar = (RoundedImageView) findViewById(R.id.gd_avatar);
        nameTxt = (TextView) findViewById(R.id.gd_name);
        loc = (TextView) findViewById(R.id.gd_loc);
        num = (TextView) findViewById(R.id.gd_num);
        contentTxt = (TextView) findViewById(R.id.gd_content);
        acts = (TextView) findViewById(R.id.gd_activity);
        nicknameView = findViewById(R.id.gd_nickname_view);
        nicknameTxt = (TextView) findViewById(R.id.gd_nickname_tv);
        memView = findViewById(R.id.gd_mem_view);
        online = (TextView) findViewById(R.id.gd_online);
        total = (TextView) findViewById(R.id.gd_total);
        mLL = (LinearLayout) findViewById(R.id.gd_ll);
        delete = findViewById(R.id.gd_delete);
        share0 = findViewById(R.id.gd_share_up);
        msgView = findViewById(R.id.gd_msg_view);
        msgBox0 = (CheckBox) findViewById(R.id.gd_msg_box0);
        ownerView = findViewById(R.id.gd_owner);
        joinbox0 = (CheckBox) findViewById(R.id.gd_join_box0);
        joinbox1 = (CheckBox) findViewById(R.id.gd_join_box1);
        questionView = findViewById(R.id.gd_question_view);
        questionTxt = (TextView) findViewById(R.id.gd_question_tv);
        share1 = findViewById(R.id.gd_share_down);
        commView = findViewById(R.id.gd_comm);
        msgBox1 = (CheckBox) findViewById(R.id.gd_msg_box1);
        btn = (Button) findViewById(R.id.gd_btn);
    }

    /**
     * Reads the group id from the launching Intent's groupid extra; getGroup, getMem and every
     * operation send it.
     */
    @Override
    protected void getExras() {
        groupid = getIntent().getStringExtra("groupid");
    }

    /**
     * Wires every control. The avatar, name and content handlers only act when joinflag is 1 and
     * admintype is not 0. The other handlers check no state, so the view visibility set in setData
     * decides which ones the user can reach.
     */
    @Override
    protected void setListener() {
        backBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow sends hideGroups instead of finishing; the screen closes in that
                // request's reply handlers.
                getNetWorker().hideGroups(user.getToken());
            }
        });
        avatar.setCornerRadius(300);
        avatar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("1".equals(group.getJoinflag()) && !"0".equals(group.getAdmintype())) {
                    // Opens the image picker, whose results return as request 8 or 9.
                    imageWay.show();
                }
            }
        });

        nameTxt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("1".equals(group.getJoinflag()) && !"0".equals(group.getAdmintype())) {
                    Intent it = new Intent(mContext, GroupEditActivity.class);
                    it.putExtra("type", 1);
                    it.putExtra("str", group.getName());
                    it.putExtra("groupid", groupid);
                    // Request 1 returns the new name in the str extra, and onActivityResult
                    // applies it.
                    startActivityForResult(it, 1);
                }
            }
        });

        loc.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(mContext, GroupShowLocActivity.class);
                it.putExtra("group", group);
                startActivity(it);
            }
        });

        contentTxt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("1".equals(group.getJoinflag()) && !"0".equals(group.getAdmintype())) {
                    Intent it = new Intent(mContext, GroupEditActivity.class);
                    it.putExtra("type", 2);
                    it.putExtra("str", group.getContent());
                    it.putExtra("groupid", groupid);
                    // Request 2 returns the new content in the str extra.
                    startActivityForResult(it, 2);
                }
            }
        });

        acts.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(mContext, GroupActsActivity.class);
                it.putExtra("groupid", groupid);
                startActivity(it);
            }
        });

        nicknameView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(mContext, GroupEditActivity.class);
                it.putExtra("type", 3);
                it.putExtra("str", nicknameTxt.getText().toString());
                it.putExtra("groupid", groupid);
                // Passes the shown nickname text rather than getRemarkname, so a remark that
                // setData blanked opens the editor blank; request 3 returns the result.
                startActivityForResult(it, 3);
            }
        });

        memView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(mContext, GroupMemActivity.class);
                it.putExtra("group", group);
                startActivity(it);
            }
        });

        delete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(mContext, GroupMemDeleteActivity.class);
                it.putExtra("group", group);
                startActivity(it);
            }
        });

        share0.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showShare();
            }
        });

        // Sends operation 7 with 1 when the box ends up checked and 0 when unchecked; setData
        // checks the box when hideflag is 0.
        msgBox0.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (msgBox0.isChecked()) {
                    getNetWorker().groupOperate(user.getToken(), "7", groupid, "1", "");
                } else {
                    getNetWorker().groupOperate(user.getToken(), "7", groupid, "0", "");
                }
            }
        });

        // Operation 4 with 0 matches the verifyflag of 0 that setData shows as this box checked.
        // The boxes and the question row change at once, before any reply.
        joinbox0.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both states explicitly keeps a tap on the already checked box checked
                // instead of letting it toggle off.
                joinbox0.setChecked(true);
                joinbox1.setChecked(false);
                questionView.setVisibility(View.GONE);
                getNetWorker().groupOperate(user.getToken(), "4", groupid, "0", "");
            }
        });

        joinbox1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                joinbox0.setChecked(false);
                joinbox1.setChecked(true);
                questionView.setVisibility(View.VISIBLE);
                // Operation 4 with 1 selects the other join mode and reveals the question row so
                // it can be edited.
                getNetWorker().groupOperate(user.getToken(), "4", groupid, "1", "");
            }
        });

        questionView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(mContext, GroupEditActivity.class);
                it.putExtra("type", 4);
                it.putExtra("str", group.getQuestion());
                it.putExtra("groupid", groupid);
                // Request 4 returns the edited question in the str extra.
                startActivityForResult(it, 4);
            }
        });

        share1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showShare();
            }
        });

        commView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(mContext, GroupCommActivity.class);
                it.putExtra("groupid", groupid);
                startActivity(it);
            }
        });

        // Sends the same requests as msgBox0; this box sits in the owner section that setData
        // shows for a non-zero admintype.
        msgBox1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (msgBox1.isChecked()) {
                    getNetWorker().groupOperate(user.getToken(), "7", groupid, "1", "");
                } else {
                    getNetWorker().groupOperate(user.getToken(), "7", groupid, "0", "");
                }
            }
        });

        // There are three outcomes. Not joined with verifyflag 0 sends operation 11 directly; not
        // joined with any other verifyflag opens JoinGroupVerifyActivity; joined sends operation
        // 10.
        btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("0".equals(group.getJoinflag())) {
                    if ("0".equals(group.getVerifyflag())) {
                        getNetWorker().groupOperate(user.getToken(), "11", groupid, "0", "");
                    } else {
                        Intent it = new Intent(mContext, JoinGroupVerifyActivity.class);
                        it.putExtra("group", group);
                        startActivity(it);
                    }
                } else {
                    // Joined users with any admintype send operation 10; only the button label set
                    // in setData differs.
                    getNetWorker().groupOperate(user.getToken(), "10", groupid, "0", "");
                }
            }
        });
    }

    /**
     * Fills the text fields, then picks one of three layouts. These are: not joined; joined with
     * admintype 0; joined with any other admintype. The last shows the delete entry and owner
     * settings, and admintype 1 only changes the bottom button's label.
     */
    private void setData() {
        try {
            imageWorker.loadImage(new XtomImageTask(avatar, new URL(group.getImgurl()), mContext));
        } catch (MalformedURLException e) {
            // A malformed image URL falls back to the default group picture.
            avatar.setImageResource(R.drawable.default_group);
        }
        nameTxt.setText(group.getName());
        loc.setText(group.getDistrict_name());
        num.setText("群号: " + group.getId());
        contentTxt.setText(group.getContent());
        online.setText(group.getOnlinemembercount());
        // The total gets a leading slash, so online 3 and total 20 read as 3/20 across the two
        // views.
        total.setText("/" + group.getMembercount());

        if ("0".equals(group.getJoinflag())) {
            nicknameView.setVisibility(View.GONE);
            delete.setVisibility(View.GONE);
            share0.setVisibility(View.VISIBLE);
            msgView.setVisibility(View.GONE);
            ownerView.setVisibility(View.GONE);
            btn.setVisibility(View.VISIBLE);
            btn.setBackgroundResource(R.drawable.bg_btn_login);
            btn.setText("加入群组");
            btn.setTextColor(getResources().getColor(R.color.white));
        } else {
            nicknameView.setVisibility(View.VISIBLE);
            // A remark that isNull reports as empty, or the 无 filler this class also sends
            // elsewhere, shows as blank.
            if (isNull(group.getRemarkname()) || "无".equals(group.getRemarkname())) {
                nicknameTxt.setText("");
            } else {
                nicknameTxt.setText(group.getRemarkname());
            }
            if ("0".equals(group.getAdmintype())) {
                delete.setVisibility(View.GONE);
                share0.setVisibility(View.VISIBLE);
                msgView.setVisibility(View.VISIBLE);
                // The message box is checked when hideflag is 0, so the checked state and hideflag
                // are opposites, matching the 1/0 its click handler sends.
                if ("0".equals(group.getHideflag())) {
                    msgBox0.setChecked(true);
                } else {
                    msgBox0.setChecked(false);
                }
                ownerView.setVisibility(View.GONE);
                btn.setVisibility(View.VISIBLE);
                btn.setBackgroundResource(R.drawable.bg_quitgroup);
                btn.setText("删除并退出");
                btn.setTextColor(getResources().getColor(R.color.green_text));
            } else {
                delete.setVisibility(View.VISIBLE);
                share0.setVisibility(View.GONE);
                msgView.setVisibility(View.GONE);
                ownerView.setVisibility(View.VISIBLE);
                // verifyflag 0 selects joinbox0 and hides the question row; any other value
                // selects joinbox1 and shows it.
                if ("0".equals(group.getVerifyflag())) {
                    joinbox0.setChecked(true);
                    joinbox1.setChecked(false);
                    questionView.setVisibility(View.GONE);
                } else {
                    joinbox0.setChecked(false);
                    joinbox1.setChecked(true);
                    questionView.setVisibility(View.VISIBLE);
                }
                questionTxt.setText(group.getQuestion());
                if ("0".equals(group.getHideflag())) {
                    msgBox1.setChecked(true);
                } else {
                    msgBox1.setChecked(false);
                }
                if ("1".equals(group.getAdmintype())) {

                    btn.setVisibility(View.VISIBLE);
                    btn.setBackgroundResource(R.drawable.bg_quitgroup);
                    btn.setText("解散群组");
                    btn.setTextColor(getResources().getColor(R.color.green_text));
                } else {
                    btn.setVisibility(View.VISIBLE);
                    btn.setBackgroundResource(R.drawable.bg_quitgroup);
                    btn.setText("删除并退出");
                    btn.setTextColor(getResources().getColor(R.color.green_text));
                }
            }
        }
    }

    /**
     * Only RESULT_OK is handled. Cases 1–4 copy the edited string into group and its view without
     * fetching again; 5–7 take a chosen share target. Cases 8 and 9 come from the image picker and
     * start a crop, and the crop's own result, 10, uploads the file.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    String name = data.getStringExtra("str");
                    group.setName(name);
                    nameTxt.setText(name);
                    break;
                case 2:
                    String content = data.getStringExtra("str");
                    group.setContent(content);
                    contentTxt.setText(content);
                    break;
                case 3:
                    String nickname = data.getStringExtra("str");
                    group.setRemarkname(nickname);
                    nicknameTxt.setText(nickname);
                    break;
                case 4:
                    String question = data.getStringExtra("str");
                    group.setQuestion(question);
                    questionTxt.setText(question);
                    break;
                case 5:
                    Client c = (Client) data.getSerializableExtra("client");
                    shareFriend(c);
                    break;
                case 6:
                    Group g = (Group) data.getSerializableExtra("group");
                    shareGroup(g);
                    break;
                case 7:
                    // Kept in a field because the blog post happens later, in the dialog's confirm
                    // handler.
                    comm = (Community) data.getSerializableExtra("comm");
                    showZhuanDialog();
                    break;
                case 8:
                    album(data);
                break;
                case 9:
                    camera();
                break;
                case 10:
                    // tempPath is only non-empty once a crop target was created (it is kept across
                    // recreation), so nothing is uploaded before a crop.
                    if(!isNull(tempPath)){
                        // Uploads the cropped file for this groupid with the fixed arguments
                        // shown; on success the local file is shown as the avatar.
                        getNetWorker().fileUpload(getApplicationContext().getUser().getToken(), "10", groupid, "0", "0", "无", tempPath);
                    }
                break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Opens the OnekeyShare dialog for this group. The link is the sys_plugins base followed by
     * share/sdk.php, the group id and keytype=5; id 12 gives the base plus
     * share/sdk.php?id=12&keytype=5. Two custom entries are added: one opens the forward popup and
     * one copies the link.
     */
    private void showShare() {
        OnekeyShare oks = new OnekeyShare();
        oks.setTitle(group.getName());
        String id = group.getId();
        SysInitInfo initInfo = JuyiApplication.getInstance().getSysInitInfo();
        String sys_plugins = initInfo.getSys_plugins();
        String path = sys_plugins + "share/sdk.php?id=" + id + "&keytype=5";
        oks.setTitleUrl(path);
        String text = group.getContent();
        oks.setText(text);
        String imgUrl = group.getImgurl();
        // A null image URL is replaced by an empty string before it is handed to OnekeyShare.
        if (isNull(imgUrl)) {
            imgUrl = "";
        }
        oks.setImageUrl(imgUrl);
        oks.setUrl(path);
        oks.setComment("给力，相当给力！");
        oks.setTheme(OnekeyShareTheme.CLASSIC);
        oks.setDialogMode();

        Bitmap personLogo = BitmapFactory.decodeResource(getResources(),R.drawable.logo_juyi);
        View.OnClickListener juyiListener = new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // The forward popup is shown 300 ms after the tap, posted through backBtn's
                // handler.
                backBtn.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        zPop.showAtLocation(zhuanPopView, Gravity.CENTER,
                                0, 0);
                    }
                }, 300);
            }
        };
        oks.setCustomerLogo(personLogo, null, "居易", juyiListener);

        Bitmap copyLogo = BitmapFactory.decodeResource(getResources(), R.drawable.logo_copy);
        View.OnClickListener copyListener = new View.OnClickListener() {
            @SuppressLint("NewApi") @Override
            public void onClick(View v) {
                ClipboardManager cbm = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the same link built above; the anonymous listener can capture path
                // because it is never reassigned.
                ClipData clipData = ClipData.newPlainText("text", path);
                cbm.setPrimaryClip(clipData);
            }
        };
        oks.setCustomerLogo(copyLogo, null, "复制链接", copyListener);

        oks.setCallback(new PlatformActionListener() {
            @Override
            public void onError(Platform platform, int action, Throwable throwable) {
                XtomToastUtil.showShortToast(mContext, "分享失败");
            }

            @Override
            public void onComplete(Platform platform, int action, HashMap<String, Object> data) {
                XtomToastUtil.showShortToast(mContext, "分享成功");
            }

            @Override
            public void onCancel(Platform platform, int action) {
                XtomToastUtil.showShortToast(mContext, "分享取消");
            }
        });
        oks.show(mContext);
    }

    /**
     * A back key-down is consumed and turned into a hideGroups request, so the activity stays open
     * until a reply arrives. Other keys take the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            getNetWorker().hideGroups(user.getToken());
            result = true;
        }else{
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * Sends a type 9 chat message to the chosen client. Its body joins this group's id, name,
     * image URL and content with @, e.g. 12@Hiking@img@About us. The send outcome arrives on this
     * activity's ChatSendListener methods.
     */
    private void shareFriend(Client c) {
        String to_client_id = c.getId();
        String to_nickname = c.getNickname();
        String to_avatar = c.getAvatar();
        ChatClient mClient = new ChatClient(to_client_id, "0@",
                user.getNickname(), user.getAvatar(), this,
                getApplicationContext());
        String name = group.getName();
        String img = group.getImgurl();
        String content = group.getContent();
        String dxdetail = group.getId() + "@" + name + "@" + img + "@"
                + content;
        mClient.sendMessage(to_client_id, dxdetail, "9", "", "", "0", "",
                dxdetail, to_avatar, to_nickname, "", "");
    }

    /**
     * Sends the same @-joined body as shareFriend to the chosen group g, filling the target name,
     * image and group-id fields from g.
     */
    private void shareGroup(Group g) {
        String to_group_id = g.getId();
        ChatClient mClient = new ChatClient(to_group_id, "1",
                user.getNickname(), user.getAvatar(), this,
                getApplicationContext());
        String name = group.getName();
        String img = group.getImgurl();
        String content = group.getContent();
        String dxdetail = group.getId() + "@" + name + "@" + img + "@"
                + content;
        //gid@gname@avatar@content
        mClient.sendMessage(to_group_id, dxdetail, "9", g.getName(),
                g.getImgurl(), to_group_id, "", dxdetail, "", "", "", "");
    }


    /**
     * The dialog is built once and then reused, so its preview always holds this group's image and
     * name. comm is only read when confirm is pressed, so each opening forwards to the most
     * recently chosen community.
     */
    private void showZhuanDialog() {
        if (zhuanDialog == null) {
            zhuanDialog = new BlogZhuanDialog(mContext);
            String img = "";
            String content = "";

            img = group.getImgurl();
            content = group.getName();

            zhuanDialog.setData(img, content);
            zhuanDialog.setButtonListener(new ZhuanListener());
        }
        zhuanDialog.show();
    }

    private class ZhuanListener implements BlogZhuanDialog.OnButtonListener {
        /**
         * Cancel hides the soft keyboard from the dialog's edit field before closing, so it
         * doesn't stay open.
         */
        @Override
        public void onLeftButtonClick(BlogZhuanDialog dialog) {
            mInputMethodManager.hideSoftInputFromWindow(
                    dialog.edit.getWindowToken(), 0);
            dialog.cancel();
        }

        @Override
        public void onRightButtonClick(BlogZhuanDialog dialog) {
            String s = dialog.getEditText();
            // Empty input falls back to a default forward text, so the post never goes out with an
            // empty body.
            if (isNull(s)) {
                s = "转发分享";
            }
            mInputMethodManager.hideSoftInputFromWindow(
                    dialog.edit.getWindowToken(), 0);
            dialog.cancel();
            // Posts with the chosen community's id and this group's id; the reply arrives under
            // BLOG_ADD.
            getNetWorker().addBlog(user.getToken(), s, "0", comm.getId(), "3", group.getId());
        }
    }

    /**
     * noStart, noConnect and failed only toast a failure; only sucess goes on to send a push.
     */
    @Override
    public void noStart(ChatMessage cMessage) {
        XtomToastUtil.showShortToast(mContext, "分享失败");
    }

    @Override
    public void noConnect(ChatMessage cMessage) {
        XtomToastUtil.showShortToast(mContext, "分享失败");
    }

    /**
     * A successful chat send also registers a push for the recipient through chatPush.
     */
    @Override
    public void sucess(ChatMessage cMessage) {
        XtomToastUtil.showShortToast(mContext, "分享成功");
        chatPush(cMessage);
    }

    @Override
    public void failed(ChatMessage cMessage) {
        XtomToastUtil.showShortToast(mContext, "分享失败");
    }

    /**
     * Builds the push from the sent message: its type, body, recipient, group id and group name.
     */
    private void chatPush(ChatMessage cMessage) {
        String msgtype = cMessage.getdxpacktype();
        String content = cMessage.getStanza();
        // Bodies longer than 50 characters are cut to their first 50, so a 120-character body
        // sends only characters 0 to 49.
        if (content.length() > 50) {
            content = content.substring(0, 50);
        }
        String group_id = cMessage.getdxgroupid();
        String recv_id = cMessage.getTojid();
        String group_name = cMessage.getdxgroupname();
        // When isNull holds for the group name, as for a friend share, 无 is sent in its place.
        getNetWorker().chatPushAdd(user.getToken(), msgtype, content, recv_id,
                "", group_id, isNull(group_name)?"无":group_name);
    }
}
