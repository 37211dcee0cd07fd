/*
 * Runs the chat screen for one group topic, which sends text with emoji, recorded voice, pictures
 * and videos. Picked or captured media comes back to onActivityResult by request code. Pictures
 * are compressed and videos are checked for size and duration, then each is uploaded with keytype
 * 7, 8 or 9. callBackForServerSuccess reads that keytype back and sends the matching group message
 * through ChatClient. Messages loaded by ChatMessageHelper reach MessageHelperListener, which
 * merges them by pack id into the chatMessages list that ChatGroupAdapter shows. While the screen
 * is between onResume and onStop, ChatFresh callbacks trigger new loads.
 */
package com.welvatro.juyi.chat;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.dialog.HemaButtonDialog;
import com.welvatro.hm_FrameWork.emoji.ParseEmojiMsgUtil;
import com.welvatro.hm_FrameWork.emoji.SelectFaceHelper;
import com.welvatro.hm_FrameWork.result.HemaArrayResult;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.juyi.JuyiActivity;
import com.welvatro.juyi.JuyiHttpInformation;
import com.welvatro.juyi.R;
import com.welvatro.juyi.activity.GroupDetailActivity;
import com.welvatro.juyi.chatutil.ChatClient;
import com.welvatro.juyi.chatutil.ChatDBClient;
import com.welvatro.juyi.chatutil.ChatFresh;
import com.welvatro.juyi.chatutil.ChatMessage;
import com.welvatro.juyi.chatutil.ChatMessageHelper;
import com.welvatro.juyi.chatutil.ChatSendListener;
import com.welvatro.juyi.chatutil.FirPagCount;
import com.welvatro.juyi.chatutil.FirPagDBClient;
import com.welvatro.juyi.model.FileUploadResult;
import com.welvatro.juyi.model.User;
import com.welvatro.juyi.push.PushUtils;
import com.welvatro.juyi.view.RecordView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import xtom.frame.media.XtomVoicePlayer;
import xtom.frame.util.XtomBaseUtil;
import xtom.frame.util.XtomFileUtil;
import xtom.frame.util.XtomImageUtil;
import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

/**
 * 群聊天界面
 */
public class ChatGroupActivity extends JuyiActivity implements
        ChatSendListener, ChatFresh.ChatFreshListener {
    /**
     * Group message sender, built with this activity as its ChatSendListener, so noStart,
     * noConnect, sucess and failed report the state of each message it sends.
     */
    private ChatClient mClient;
    /**
     * Per-group message source keyed by topic_id. Its HelperListener is MessageHelperListener,
     * which receives older pages, new batches and single updates.
     */
    private ChatMessageHelper messageHelper;
	private XtomRefreshLoadmoreLayout layout;
	private XtomListView listView;
	private ChatGroupAdapter mAdapter;
	/**
	 * List shared by reference with ChatGroupAdapter. Older pages are inserted at the front and
	 * new messages are appended, so it runs oldest first. After any change, freshUI or
	 * notifyDataSetChanged must run so the list view matches.
	 */
	private ArrayList<ChatMessage> chatMessages = new ArrayList<ChatMessage>();
    
    private View rootView;
    private ImageView titleLeft;
    private TextView titleText;
    private Button titleRight;
    private EditText editText;
    private Button sendButton;
    private ImageButton addButton;
    private ImageButton faceButton;
    /**
     * Emoji panel, filled by SelectFaceHelper. The add panel and this panel are toggled so they
     * are not left open together by the add and face buttons.
     */
    private View addFaceToolView;
    private View addView;
    private ImageButton voiceButton;
    private ImageButton albumButton;
    private ImageButton cameraButton;
    private ImageButton videoButton;
    private ImageButton recordButton;
    /**
     * Group id, name and avatar come from the launching intent in getExras. They are attached to
     * every outgoing group message and used as the title.
     */
    private String topic_id;
    private String topic_name;
    private String topic_avator;

    /**
     * Set by VoiceRecordListener when recording ends; an empty path means nothing is uploaded.
     */
    private String voicePath;
    private String voiceDuration;
    /**
     * Absolute path the camera was told to write to, stored before launch so request code 1 can
     * compress that same file.
     */
    private String cameraPath;

    /**
     * Created in VoiceListener's constructor, so it exists as soon as setListener has built that
     * listener.
     */
    private RecordView recordView;
    /**
     * Built on the first tap of the face button and then reused.
     */
    private SelectFaceHelper mFaceHelper;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	setContentView(R.layout.activity_chat);
        super.onCreate(savedInstanceState);
        // topic_id must already hold the extra at this point, because both the client and the
        // message helper are keyed by it.
        User user = getApplicationContext().getUser();
        mClient = new ChatClient(topic_id, "1", user.getNickname(), user.getAvatar(), this, getApplicationContext());
        // Returns the helper for this group; messages then reach MessageHelperListener.
        messageHelper = ChatMessageHelper.getGroupInstance(getApplicationContext(), topic_id);
        messageHelper.setHelperListener(new MessageHelperListener());
    }

    /**
     * 点击物理返回键的操作
     *
     */
    protected boolean onKeyBack() {
		// Each back press closes one panel, the emoji panel first and then the add panel. The
		// screen finishes only when neither panel is visible. Returning true marks the key as
		// handled in every branch.
		if(addFaceToolView.getVisibility() == View.VISIBLE){
            addFaceToolView.setVisibility(View.GONE);
		}else if (addView.getVisibility() == View.VISIBLE) {
            addView.setVisibility(View.GONE);
        } else {
            finish();
        }
		return true;
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled pickers are ignored. Request codes match the launchers: 0 is an album picture,
        // 1 the camera, 2 a picked video and 3 a recorded video.
        if (resultCode != Activity.RESULT_OK)
            return;
        switch (requestCode) {
            case 0:
                album(data);
                break;
            case 1:// 相机
                // The camera writes straight to cameraPath, so the result intent is not read here.
                new CompressPicTask().execute(cameraPath);
                break;
            case 2:
                albumVideo(data);
                break;
            case 3:// 录制视频
                recordVideo(data);
                break;
            default:
                break;
        }
    }

    /**
     * 录制的视频
     *
     * @param data 视频信息
     */
    private void recordVideo(Intent data) {
        Uri uri = data.getData();
        // The null projection returns every column of the returned URI; only MediaStore DATA is
        // read below.
        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
        if (cursor != null && cursor.moveToNext()) {
            // Only the first row's DATA path is used. The cursor is closed whether or not a row
            // was found.
            String videoPath = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
            cursor.close();
            log_i("videoPath=" + videoPath);
            sendVideo(videoPath);
        } else if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * 相册的视频
     *
     * @param data 视频信息
     */
    private void albumVideo(Intent data) {
        // 获取视频路径
        if (data != null) {
            Uri selectedImageUri = data.getData();
            // Only the DATA column is projected; the path read from it is what sendVideo checks
            // and uploads.
            final String[] proj = {MediaStore.Images.Media.DATA};
            final CursorLoader loader = new CursorLoader(mContext);
            loader.setUri(selectedImageUri);
            loader.setProjection(proj);
            // The loader runs the query off the main thread. The callback takes the first row's
            // path, sends it, then stops the loader and closes the cursor.
            loader.registerListener(0,
                    new Loader.OnLoadCompleteListener<Cursor>() {
                        @Override
                        public void onLoadComplete(
                                Loader<Cursor> arg0,
                                Cursor arg1) {
                            int column_index = arg1
                                    .getColumnIndexOrThrow(proj[0]);

                            arg1.moveToFirst();
                            String videoPath = arg1
                                    .getString(column_index);
                            log_i("videoPath=" + videoPath);
                            sendVideo(videoPath);
                            loader.stopLoading();
                            arg1.close();
                        }
                    });
            loader.startLoading();
        }
    }

    /**
     * 上传视频
     *
     * @param videoPath 本地视频地址
     */
    private void sendVideo(final String videoPath) {
        final File file = new File(videoPath);
        // A path that does not resolve to an existing file only shows a toast.
        if (!file.exists()) {
            XtomToastUtil.showShortToast(mContext, "视频文件不存在");
            return;
        }
        long n = file.length();
        // Bytes go to whole KiB by integer division, then to MiB as a double. For example,
        // 5,500,000 bytes gives 5371 KiB, about 5.25 MiB, which is rejected. 5,242,880 bytes gives
        // exactly 5.0 and is accepted, since only values above 5 are refused.
        long size = n / 1024;
        double sizeM = ((double) size) / 1024;
        if (sizeM > 5) {
            XtomToastUtil.showShortToast(mContext, "您选择的视频太大了哦，亲");
        } else {
            // The player is only prepared to read the clip's duration. It is released in
            // onPrepared, onError or the catch, whichever runs.
            MediaPlayer mp = new MediaPlayer();
            try {
                mp.setDataSource(videoPath);
                mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        // 上传
                        User user = getApplicationContext().getUser();
                        // Duration in milliseconds is rounded up to whole seconds. For example,
                        // 2500 ms gives 2 plus 1, so 3 is sent; exactly 3000 ms stays 3.
                        Integer videotime = mp.getDuration() / 1000;
                        // 不足一秒的部分按一秒计算
                        if (mp.getDuration() % 1000 != 0) {
                            videotime += 1;
                        }
                        // Type "9" makes callBackForServerSuccess send the uploaded file as a
                        // video message. On success the player is released here, after the
                        // duration has been read.
                        getNetWorker().fileUpload(user.getToken(), "9",
                                "0", videotime.toString(), "0", "无", videoPath);
                        mp.release();
                    }
                });
                mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        // Returning true tells MediaPlayer the error was handled; no upload
                        // happens for that clip.
                        mp.release();
                        return true;
                    }
                });
                // If setDataSource throws, nothing is uploaded, a toast is shown and the player
                // is released.
                mp.prepareAsync();
            } catch (IOException e) {
                mp.release();
                XtomToastUtil.showShortToast(mContext, "文件发送失败");
            }
        }
    }

    /**
     * @param data 从相册选择照片上传
     */
    private void album(Intent data) {
        // 获取图片路径
        if (data != null) {
            Uri selectedImageUri = data.getData();
            final String[] proj = {MediaStore.Images.Media.DATA};
            final CursorLoader loader = new CursorLoader(mContext);
            loader.setUri(selectedImageUri);
            loader.setProjection(proj);
            loader.registerListener(0,
                    new Loader.OnLoadCompleteListener<Cursor>() {
                        @Override
                        public void onLoadComplete(
                                Loader<Cursor> arg0,
                                Cursor arg1) {
                            int column_index = arg1
                                    .getColumnIndexOrThrow(proj[0]);
                            arg1.moveToFirst();
                            String imagepath = arg1.getString(column_index);
                            // Album pictures are not uploaded as picked; CompressPicTask shrinks
                            // them first and uploads the result.
                            new CompressPicTask().execute(imagepath);
                            loader.stopLoading();
                            arg1.close();
                        }
                    });
            loader.startLoading();
        }
    }

    @Override
    protected void callBeforeDataBack(HemaNetTask netTask) {
        JuyiHttpInformation information = (JuyiHttpInformation) netTask
                .getHttpInformation();
        // Only file uploads show a blocking progress dialog; callAfterDataBack dismisses it for
        // the same task type.
        switch (information) {
            case FILE_UPLOAD:
                showProgressDialog("正在发送发件");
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
            case FILE_UPLOAD:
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
        JuyiHttpInformation information = (JuyiHttpInformation) netTask
                .getHttpInformation();
        switch (information) {
            case FILE_UPLOAD:
                HemaArrayResult<FileUploadResult> fResult = (HemaArrayResult<FileUploadResult>) baseResult;
                // Only the first uploaded-file record is used; its two items are passed to the
                // client in different argument positions per message type.
                FileUploadResult uploadResult = fResult.getObjects().get(0);
                String item1 = uploadResult.getItem1();
                String item2 = uploadResult.getItem2();
                // The keytype parameter the upload was sent with decides the message kind: 7 comes
                // from CompressPicTask, 8 from the voice recorder and 9 from sendVideo. Any other
                // value sends nothing.
                String keytype = netTask.getParams().get("keytype");
                String deptName = "";
                if ("7".equals(keytype)) {// 图片
                    mClient.sendImage_qun(item1, item2, "",
                            topic_name, topic_avator, topic_id, deptName);
                } else if ("8".equals(keytype)) {// 音频
                    mClient.sendVoice_qun(item1, "", item2,
                            topic_name, topic_avator, topic_id, deptName);
                } else if ("9".equals(keytype)) {// 视频
                    mClient.sendVedio_qun(item1, "", item2,
                            topic_name, topic_avator, topic_id, deptName);
                }
                break;

            case CHATPUSH_ADD:
                // A successful chat push needs no UI change; only a log line is written.
                log_i("聊天推送发送成功");
                break;
            default:
                break;
        }
    }


    @Override
    protected void callBackForServerFailed(HemaNetTask netTask,
                                           HemaBaseResult baseResult) {
        JuyiHttpInformation information = (JuyiHttpInformation) netTask
                .getHttpInformation();
        switch (information) {
            case FILE_UPLOAD:
                // The server's own failure message is shown for rejected uploads.
                XtomToastUtil.showShortToast(mContext, baseResult.getMsg());
                break;
            case CHATPUSH_ADD:
                log_i("聊天推送发送失败");
            default:
                break;
        }
    }

    @Override
    protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
        JuyiHttpInformation information = (JuyiHttpInformation) netTask
                .getHttpInformation();
        switch (information) {
            case FILE_UPLOAD:
                // The network-level failure gets a fixed toast, because there is no server message
                // here.
                XtomToastUtil.showShortToast(mContext, "文件发送失败");
                break;
            case CHATPUSH_ADD:
                log_i("聊天推送发送失败");
            default:
                break;
        }
    }

    @Override
    protected void findView() {
    	// Views are found by id from the layout set in onCreate; setListener later relies on all
    	// of them being present.
    	rootView=findViewById(R.id.rootView);
        titleText = (TextView) findViewById(R.id.title_text);
        titleLeft = (ImageView) findViewById(R.id.title_left);
        titleRight = (Button)findViewById(R.id.title_right);
        
        layout = (XtomRefreshLoadmoreLayout)findViewById(R.id.refreshLoadmoreLayout);
        listView = (XtomListView)findViewById(R.id.listview);
        
        editText = (EditText)findViewById(R.id.edittext);
        sendButton = (Button)findViewById(R.id.button);
        addButton = (ImageButton)findViewById(R.id.addbutton);
        faceButton = (ImageButton)findViewById(R.id.facebutton);
        addView = findViewById(R.id.add);
        voiceButton = (ImageButton) findViewById(R.id.voice);
        albumButton = (ImageButton) findViewById(R.id.album);
        cameraButton = (ImageButton) findViewById(R.id.camera);
        videoButton = (ImageButton) findViewById(R.id.video);
        recordButton = (ImageButton) findViewById(R.id.record);
        addFaceToolView=findViewById(R.id.face);
    }

    @Override
    protected void getExras() {
        // Any of these can be null if the caller omitted the extra.
        topic_id = mIntent.getStringExtra("topic_id");
        topic_name = mIntent.getStringExtra("topic_name");
        topic_avator = mIntent.getStringExtra("topic_avator");
    }

    @Override
    protected void setListener() {
        // Wires every control. The right title button opens group details instead of its
        // ClearListener name suggesting clearing.
        titleText.setText(topic_name);
        titleLeft.setOnClickListener(new BackListener());
        titleRight.setText("群详情");
        titleRight.setOnClickListener(new ClearListener());
        editText.addTextChangedListener(new OnTextChangeListener());//文本框文字更改监听
        editText.setOnClickListener(new EditClickListener());//点击文字框监听
        sendButton.setOnClickListener(new SendListener());
        addButton.setOnClickListener(new AddListener());
        faceButton.setOnClickListener(new FaceListener());
        voiceButton.setOnClickListener(new VoiceListener());
        albumButton.setOnClickListener(new AlbumListener());
        cameraButton.setOnClickListener(new CameraListener());
        videoButton.setOnClickListener(new VideoListener());
        recordButton.setOnClickListener(new RecordListener());
        listView.setXtomSizeChangedListener(new SizeChangedListener());
        layout.setOnStartListener(new StartListener());

        // Only pull-to-refresh, which loads older history, is used; load-more at the bottom is
        // turned off.
        layout.setLoadmoreable(false);
    }

    private class SizeChangedListener implements XtomListView.XtomSizeChangedListener{

        @Override
        public void onSizeChanged(XtomListView v, int w, int h, int oldw,
                                  int oldh) {
            ListAdapter adapter = v.getAdapter();
            // When the list gets shorter and has an adapter, it jumps to the end so the newest
            // message stays in view. Growth does not scroll.
            if (adapter != null && oldh > h) {
                v.setSelection(adapter.getCount());
            }
        }
    }

    private class StartListener implements XtomRefreshLoadmoreLayout.OnStartListener {

        @Override
        public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
            // The older page arrives asynchronously in MessageHelperListener.onNextPage, which
            // also stops the refresh indicator.
            messageHelper.getNextPage();
        }

        @Override
        public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {

        }
    }

    private class BackListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The soft keyboard is hidden before finishing, so it does not stay on screen over the
			// previous activity.
			mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
			finish();
		}
	}
    
    private class OnTextChangeListener implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Recomputes the send button state after every edit, including the clear done by
            // SendListener.
            checkSendable();
        }
    }

    public void sendText(String content) {
        // 发送文字加表情消息
        String deptName = "";
        // The department name is always sent empty from this screen.
        mClient.sendText_qun(content, topic_name, topic_avator, topic_id, deptName);
    }

    /**
     * 再次发送消息
     *
     * @param cMessage 需要重新发送的消息
     */
    public void sendAgain(ChatMessage cMessage) {
        // Resends an existing message object as is, so its pack id and the list entry that shows
        // it stay the same.
        mClient.sendMsg(cMessage);
    }

    /**
     * 根据输入内容设置发送按钮是否可用
     */
    private void checkSendable() {
        String input = editText.getText().toString();
        // The button is enabled only when isNull reports the input as non-empty.
        boolean sendable = !isNull(input);
        if (sendable) {
            sendButton.setEnabled(true);
        } else {
            sendButton.setEnabled(false);
        }
    }

    //发送未开始时调用
    @Override
    public void noStart(ChatMessage cMessage) {
        //更新消息的发送状态
        showSendState(cMessage);
    }

    //无法连接服务器时调用
    @Override
    public void noConnect(ChatMessage cMessage) {
        // Unlike the other send callbacks, this one also shows a toast before updating the
        // message's state.
        XtomToastUtil.showShortToast(mContext, "发送失败，无法连接服务器");
        showSendState(cMessage);
    }

    @Override
    public void sucess(ChatMessage cMessage) {
        // The state is updated before the push request, so the list reflects success even if the
        // push fails.
        showSendState(cMessage);
        // A push record is posted only after a send succeeds, never on failure.
        chatPush(cMessage);
    }

    /**
     * 聊天推送，上传数据到服务器
     *
     * @param cMessage 需要设置数据的聊天消息
     */
    private void chatPush(ChatMessage cMessage) {
        // Builds the push record from the sent message's packet type, stanza, group id, recipient
        // and group name; the user token comes from the current user.
        String msgtype = cMessage.getdxpacktype();
        String content = cMessage.getStanza();
        // The preview is cut to 50 characters. For example, a 120-character stanza is sent as its
        // first 50 characters, while a 30-character one goes unchanged.
        if (content.length() > 50) {
            content = content.substring(0, 50);
        }
        String group_id = cMessage.getdxgroupid();
        String recv_id = cMessage.getTojid();
        String group_name = cMessage.getdxgroupname();
        String token = getApplicationContext().getUser().getToken();
        getNetWorker().chatPushAdd(token, msgtype, content, recv_id, "", group_id, group_name);
    }

    @Override
    public void failed(ChatMessage cMessage) {
        // A failed send is only re-rendered; sendAgain can retry it later.
        showSendState(cMessage);
    }

    /**
     * 显示满足条件的消息
     *
     * @param cMessage 更新的聊天消息记录
     */
    private void showSendState(ChatMessage cMessage) {
        // Every send-state callback funnels through here, handing the message to the helper by
        // reference.
        messageHelper.updateMessage(cMessage);
    }
    
    @Override
    public void onResume() {
    	// Pulls any messages that arrived while the screen was hidden before listening for further
    	// refresh signals.
    	chatFresh();
        ChatFresh.addChatFreshListener(this);
        super.onResume();
    }
    
    @Override
    public void onPause() {
        super.onPause();
    }
    
    @Override
    public void onStop() {
        // Refresh signals are only handled between onResume and onStop. The removal is repeated in
        // onDestroy, so both paths unregister.
        ChatFresh.removeChatFreshListener(this);
    	super.onStop();
    }
    
    @Override
    protected void onDestroy() {
        // Stores the unread-message flag as false with "0" as the value when the screen is
        // destroyed.
        PushUtils.savemsgreadflag(mContext, false, "0");//保存是否有新的未读消息。
        ChatFresh.removeChatFreshListener(this);
        super.onDestroy();
        // The adapter owns the voice player, so it is released here after the base teardown; with
        // no adapter there is nothing to release.
        releaseVoicePlayer();
    }

    private void releaseVoicePlayer(){
        if (mAdapter!=null) {
            XtomVoicePlayer voicePlayer=mAdapter.getVoicePlayer();
            if (voicePlayer!=null) {
                voicePlayer.release();
            }
        }

    }
    
    @Override
    public void finish() {
        // Every finish path, including the back key and the title back button, calls the helper's
        // clearcount before closing.
        messageHelper.clearcount();
    	super.finish();
    }

    @Override
    public void chatFresh() {
        log_w("chatFresh --");
        // New messages come back asynchronously through MessageHelperListener.onNewMessages.
        messageHelper.getNewMessages();
    }

    //初始化和更新UI
    private void freshUI() {
        // On the first call the adapter is created over chatMessages, attached and scrolled to the
        // end, then the method returns. Later calls only notify the adapter of changes.
        if (mAdapter == null) {
            mAdapter = new ChatGroupAdapter(this, rootView, chatMessages, listView);
            mAdapter.setEmptyString("没有聊天记录");
            listView.setAdapter(mAdapter);
            listView.setSelection(mAdapter.getCount());
            return;
        }
        mAdapter.notifyDataSetChanged();
    }

    private class MessageHelperListener implements ChatMessageHelper.HelperListener {
        /**
         * Kept as a single instance so removeCallbacks can cancel a pending scroll before posting
         * another.
         */
        private Runnable bottomRunable = new Runnable() {
            @Override
            public void run() {
                toBottom();
            }
        };

        @Override
        public void onNextPage(ArrayList<ChatMessage> messages) {
            // The spinner stops before merging. A null page means no older history, so
            // pull-to-refresh is disabled.
            layout.stopRefresh();
            addAll(messages, true);
            freshUI();
            if (messages == null) {
                layout.setRefreshable(false);
            } else {
                int count = messages.size();
                // count items were prepended, so selecting position count keeps the item the user
                // was looking at in place instead of jumping to the top.
                listView.setSelection(count);
            }
        }

        @Override
        public void onNewMessages(ArrayList<ChatMessage> messages) {
            // Checked before adding, because the last visible position is only compared against
            // the old size.
            boolean needToBottom = isNeedToBottom();
            addAll(messages, false);
            freshUI();
            if (needToBottom) {
                toBottom();
            }
        }

        @Override
        public void onUpdate(ChatMessage message) {
            boolean needToBottom = isNeedToBottom();
            addOrUpdate(message, false);
            freshUI();
            if (needToBottom) {
                // Repeated updates within 300 ms collapse into one scroll, posted after the list
                // has laid out the change.
                listView.removeCallbacks(bottomRunable);
                listView.postDelayed(bottomRunable, 300);
            }
        }

        private boolean isNeedToBottom() {
            boolean need = true;
            if (mAdapter == null) {
                return need;
            }
            // Only auto-scroll when the last row is showing. For example, with 20 items and
            // position 19 visible, the method returns true; at position 15 it returns false.
            // Before the adapter exists it always returns true.
            final int last = listView.getLastVisiblePosition();
            final int count = mAdapter.getCount() - 1;
            if (last != count) {
                // 当前显示的位置不是动态的最后一项时不滑动到最后
                return need = false;
            }
            return need;
        }

        private void toBottom() {
            // Position count is one past the last index; setSelection moves to the end of the
            // list.
            listView.setSelection(mAdapter.getCount());
        }

        private void addAll(ArrayList<ChatMessage> messages, boolean top) {
            if (messages == null) {
                return;
            }
            int count = messages.size();
            if (top) {
                // Older pages are walked backwards and each item is inserted at index 0. For
                // example, page [a,b,c] inserts c, then b, then a, leaving the list starting a,b,c
                // in page order.
                for (int i = count - 1; i >= 0; i--) {
                    ChatMessage cm = messages.get(i);
                    addOrUpdate(cm, top);
                }
            } else {
                for (ChatMessage cm : messages) {
                    addOrUpdate(cm, top);
                }
            }
        }

        private void addOrUpdate(ChatMessage message, boolean top) {
            if (message == null) {
                return;
            }
            // Matching is by pack id. A known message replaces the old object at the same index,
            // so position is kept; an unknown one is placed at the front or the back.
            ChatMessage cm = contains(message);
            if (cm == null) {
                if (top) {
                    chatMessages.add(0, message);
                } else {
                    chatMessages.add(message);
                }
            } else {
                int location = chatMessages.indexOf(cm);
                chatMessages.remove(location);
                // 保留语音播放状态
                message.setVoicePlaying(cm.isVoicePlaying());
                // Replacing rather than appending keeps ordering stable when a send state changes.
                chatMessages.add(location, message);
            }
        }

        private ChatMessage contains(ChatMessage message) {
            ChatMessage cm = null;
            // Linear scan; returns the first entry whose pack id equals the incoming one, or null.
            for (ChatMessage chatMessage : chatMessages) {
                String id = message.getdxpackid();
                String id1 = chatMessage.getdxpackid();
                if (id1.equals(id)) {
                    cm = chatMessage;
                    break;
                }
            }
            return cm;
        }
    }

    /**
     * 添加
     */
    private class AddListener implements View.OnClickListener {

        @Override
        public void onClick(View arg0) {
			// The emoji panel is always closed first. The add panel then toggles against the
			// keyboard: closing the panel shows the keyboard, opening it hides the keyboard.
			if(addFaceToolView.getVisibility() == View.VISIBLE){
		        addFaceToolView.setVisibility(View.GONE);
			}
			
            if (addView.getVisibility() == View.VISIBLE) {
                // 显示键盘

                mInputMethodManager.showSoftInput(editText, 0);
                addView.setVisibility(View.GONE);
            } else {
                // 隐藏键盘
                mInputMethodManager.hideSoftInputFromWindow(arg0.getWindowToken(), 0);
                addView.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * 发送表情
     */
    private class FaceListener implements View.OnClickListener {

        @Override
        public void onClick(View arg0) {
            // The helper is bound to the emoji panel view and to mOnFaceOprateListener, which
            // edits the input box.
            if(mFaceHelper==null){
                mFaceHelper=new SelectFaceHelper(ChatGroupActivity.this, addFaceToolView);
                mFaceHelper.setFaceOpreateListener(mOnFaceOprateListener);
            }
			if (addView.getVisibility() == View.VISIBLE) {
				addView.setVisibility(View.GONE);
			}

			// Tapping again while the emoji panel is open switches back to the keyboard; otherwise
			// the keyboard is hidden and the panel shown.
			if (addFaceToolView.getVisibility() == View.VISIBLE) {
				// 键盘切换到主界面
				addFaceToolView.setVisibility(View.GONE);
				mInputMethodManager.showSoftInput(editText, 0);
			} else {
                mInputMethodManager
                        .hideSoftInputFromWindow(arg0.getWindowToken(), 0);
	            addView.setVisibility(View.GONE);
	            addFaceToolView.setVisibility(View.VISIBLE);
	            
			}
        }
    }

    /**
     * 发送音频
     */
    private class VoiceListener implements View.OnClickListener {
        /**
         * The recorder is made once, when setListener builds this listener, and is reused for
         * every tap.
         */
        public VoiceListener() {
            // 语音录制
            recordView = new RecordView(ChatGroupActivity.this);
            recordView.setRecordListener(new VoiceRecordListener());
        }

        @Override
        public void onClick(View arg0) {
            recordView.show();
        }
    }

    private class VoiceRecordListener implements RecordView.RecordListener {

        @Override
        public void OnFinished(String path, String duration) {
            // Duration arrives as a string from the recorder and is sent as the upload's duration
            // parameter with keytype 8.
            voicePath = path;
            voiceDuration = duration;
            // 上传语音
            if (isNull(voicePath)) {
                log_i("不用发送录音");
            } else {
                User user = getApplicationContext().getUser();
                getNetWorker().fileUpload(user.getToken(), "8",
                        "0", voiceDuration, "0", "无", voicePath);
            }
        }
    }

    /**
     * 从相册中选择图片
     */
    private class AlbumListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Request code 0 sends the picked picture's URI to album via onActivityResult.
            Intent it = new Intent(Intent.ACTION_PICK,
                    android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(it, 0);
        }

    }

    /**
     * 照相后上传
     */
    private class CameraListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            String filename = XtomBaseUtil.getFileName() + ".jpg";
            Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            String tempdir = XtomFileUtil.getTempFileDir(mContext);
            // The path is saved before launch because the camera result carries no data to read
            // back.
            cameraPath = tempdir + filename;
            File tempdirFile = new File(tempdir);
            if (!tempdirFile.exists()) {
                // Only the last directory level is created if the temp dir is missing.
                tempdirFile.mkdir();
            }
            // Same directory and file name as cameraPath, so the camera's output file and the
            // compressed input are the same file.
            File f = new File(tempdirFile, filename);
            Uri uri = Uri.fromFile(f);
            it.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            startActivityForResult(it, 1);
        }

    }

    private class CompressPicTask extends AsyncTask<String, Void, Integer> {
        /**
         * Written on the background thread and read in onPostExecute, which runs after
         * doInBackground returns.
         */
        String compressPath;

        @Override
        protected Integer doInBackground(String... params) {
            // Only the first path is used; each task compresses one picture.
            String path = params[0];
            try {
                String savedir = XtomFileUtil
                        .getTempFileDir(mContext);
                // The compressed copy is saved in the temp directory; compressPath points to it
                // for the upload.
                compressPath = XtomImageUtil
                        .compressPictureWithSaveDir(path,
                                3000, 640, 100, savedir, mContext);
                return 0;
            } catch (IOException e) {
                // 0 means success and 1 an IOException; onPostExecute switches on these two codes.
                return 1;
            }

        }

        @Override
        protected void onPreExecute() {
            showProgressDialog("正在压缩图片");
        }

        @Override
        protected void onPostExecute(Integer result) {
            cancelProgressDialog();
            switch (result) {
                case 0:
                    // 上传图片
                    User user = getApplicationContext().getUser();
                    // Keytype 7 is what callBackForServerSuccess reads to send an image message.
                    getNetWorker().fileUpload(user.getToken(), "7",
                            "0", "0", "0", "无", compressPath);
                    break;
                case 1:
                    showTextDialog("图片压缩失败");
                    break;
            }
        }

    }

    /**
     * 发送视频
     */
    private class VideoListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            // Request code 2 returns a content URI that albumVideo resolves to a file path.
            intent.setType("video/*"); //选择视频（mp4 3gp 是android支持的视频格式）
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(intent, 2);
        }

    }

    /**
     * 录制的视频发送到服务器
     */
    private class RecordListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // CameraActivity records the clip; its result URI is read by recordVideo under request
            // code 3.
            Intent it = new Intent(mContext, CameraActivity.class);
            mContext.startActivityForResult(it, 3);
        }

    }

    /**
     * 发送按钮的点击事件
     * */
    private class SendListener implements View.OnClickListener {

        @Override
        public void onClick(View arg0) {
            //将内容转换为文字加表情消息
            String content = ParseEmojiMsgUtil.convertToMsg(editText.getText(), mContext);
            // 发送文字加表情消息
            sendText(content);
            // Clearing the box runs afterTextChanged, which disables the send button again.
            editText.setText(null);
        }

    }

    private class ClearListener implements View.OnClickListener {

        private HemaButtonDialog buttonDialog;
        @Override
        public void onClick(View arg0) {
            //跳转到群详情页
            Intent it = new Intent(mContext, GroupDetailActivity.class);
            // The group detail screen reads the group id under the key "groupid".
            it.putExtra("groupid", topic_id);
            mContext.startActivity(it);
        }

        private void clear() {
            // Deletes the group's stored messages, empties the shown list, then removes the
            // group's unread record.
            ChatDBClient dbClient = ChatDBClient.get(mContext);
            dbClient.deleteGroup(topic_id);
            chatMessages.clear();
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
            //清除未读消息
            FirPagDBClient fpClient = FirPagDBClient.get(mContext);
            // Only the eleventh constructor argument, the topic id, is set; the delete uses this
            // record to find the group's entry.
            FirPagCount fCount = new FirPagCount(null,null,null,null,null,null,null,null,null,null,topic_id,null,null,null);
            fpClient.delete(fCount);
        }

        private void showButtonDialog(){
            // The dialog is built once. Its right button clears the history and its left button
            // only closes it.
            if(buttonDialog==null){
                buttonDialog=new HemaButtonDialog(mContext);
                buttonDialog.setText("您确定要清空吗？");
                buttonDialog.setRightButtonText("清空");
                buttonDialog.setButtonListener(new HemaButtonDialog.OnButtonListener() {

                    @Override
                    public void onRightButtonClick(HemaButtonDialog dialog) {
                        dialog.cancel();
                        clear();
                    }

                    @Override
                    public void onLeftButtonClick(HemaButtonDialog dialog) {
                        dialog.cancel();
                    }
                });
            }
        }
    }

    /**
     * 显示表情的滑动框点击或者点击输入框，滑动框消失
     */
    private class EditClickListener implements View.OnClickListener {

        @Override
        public void onClick(View arg0) {
			// Tapping the input closes both panels so the keyboard has room.
			addView.setVisibility(View.GONE);
			addFaceToolView.setVisibility(View.GONE);
        }
    }
    
    /**
     * Connects the emoji panel to the input box; picked faces are added as spans and the panel's
     * delete key removes whole codes.
     */
    SelectFaceHelper.OnFaceOprateListener mOnFaceOprateListener=new SelectFaceHelper.OnFaceOprateListener() {
		
		@Override
		public void onFaceSelected(SpannableString spanEmojiStr) {
			if (spanEmojiStr != null) {
				// The face is appended at the end of the text, not at the cursor.
				editText.append(spanEmojiStr);
			}
		}
		
		@Override
		public void onFaceDeleted() {
			// If the cursor sits right after a final "]", everything from the last "[" to the
			// cursor is removed. For example, "hi[smile]" with the cursor at 9 gives substring "]"
			// and the last "[" at 2, so delete(2,9) leaves "hi". Otherwise one character before
			// the cursor is deleted; at position 0 nothing happens.
			int selection = editText.getSelectionStart();
			String text = editText.getText().toString();
			if (selection > 0) {
				String text2 = text.substring(selection - 1);
				if ("]".equals(text2)) {
					int start = text.lastIndexOf("[");
					int end = selection;
					if (start >= 0) {
						editText.getText().delete(start, end);
						return;
					}
				}
				editText.getText().delete(selection - 1, selection);
			}
		}
	};

}
