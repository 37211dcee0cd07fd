/*
 * Lets the user type a text message, optionally with emoji picked from a face panel, and send it
 * as a private message to each member passed in the intent extra "cs". The confirm button converts
 * the edit text once, then loops over the members, building one ChatClient per member with its own
 * MyChatSendListener. Each listener shows a toast for its own outcome and, on success, reports the
 * message to the server through chatPush. The cancel and confirm buttons both hide the keyboard
 * and close the screen, and finish adds a bottom slide transition.
 */
package com.welvatro.juyi.activity;

import android.os.Bundle;
import android.text.SpannableString;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.emoji.ParseEmojiMsgUtil;
import com.welvatro.hm_FrameWork.emoji.SelectFaceHelper;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.juyi.JuyiActivity;
import com.welvatro.juyi.R;
import com.welvatro.juyi.chatutil.ChatClient;
import com.welvatro.juyi.chatutil.ChatMessage;
import com.welvatro.juyi.chatutil.ChatSendListener;
import com.welvatro.juyi.model.Client;
import com.welvatro.juyi.model.User;

import java.util.ArrayList;

import xtom.frame.util.XtomToastUtil;

/**
 * 向所选成员发送私聊消息
 *
 */
public class MemMsgActivity extends JuyiActivity {
    /**
     * Recipients read from the intent in getExras and iterated when the confirm button is pressed.
     */
    private ArrayList<Client> cs;
    private ImageView gou, cha;

    /**
     * Created lazily on the first face-box click, so it stays null until then.
     */
    private SelectFaceHelper mFaceHelper;
    private CheckBox faceBox;
    private View faceView;
    private EditText edit;
    /**
     * Sender identity and token, read after super.onCreate and used only inside click and send
     * callbacks.
     */
    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_memmsg);
        super.onCreate(savedInstanceState);
        user = getApplicationContext().getUser();
    }

    @Override
    protected void callBeforeDataBack(HemaNetTask netTask) {
    }

    @Override
    protected void callAfterDataBack(HemaNetTask netTask) {
    }

    @Override
    protected void callBackForServerSuccess(HemaNetTask netTask,
                                            HemaBaseResult baseResult) {
    }

    @Override
    protected void callBackForServerFailed(HemaNetTask netTask,
                                           HemaBaseResult baseResult) {
    }

    @Override
    protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
    }

    @Override
    protected void findView() {
        cha = (ImageView) findViewById(R.id.addreply_cha);
        gou = (ImageView) findViewById(R.id.addreply_gou);
        edit = (EditText) findViewById(R.id.addreply_edit);
        faceBox = (CheckBox) findViewById(R.id.addreply_face_box);
        faceView = findViewById(R.id.addreply_face_view);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void getExras() {
        cs = (ArrayList<Client>) getIntent().getSerializableExtra("cs");
    }

    @Override
    protected void setListener() {
        cha.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                finish();
            }
        });
        gou.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Converted once before the loop so every recipient gets the same string, with the
                // emoji spans in the editable turned into sendable text by ParseEmojiMsgUtil.
                String content = ParseEmojiMsgUtil.convertToMsg(edit.getText(),
                        mContext);
                for (Client c : cs) {
                    log_e(c.getId() + "============" + c.getNickname());
                    // A new client and listener per member, so each send reports its own result
                    // and a toast can appear once per recipient; with an empty list nothing is
                    // sent and the screen just closes.
                    ChatClient mClient = new ChatClient(c.getId(), "0@", user.getNickname(), user.getAvatar(), new MyChatSendListener(),
                            getApplicationContext());
                    mClient.sendText_siliao(content, c.getId(), c.getAvatar(),
                            c.getNickname(), "");
                }
                // Closing does not wait for the send callbacks; their toasts and chatPush still
                // run afterwards through mContext and getNetWorker.
                mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                finish();
            }
        });

        edit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the text field closes the face panel and unticks the box so the two stay
                // in step.
                faceBox.setChecked(false);
                faceView.setVisibility(View.GONE);
            }
        });

        faceBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The keyboard is hidden first so it and the face panel are not shown together.
                mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                if (faceBox.isChecked()) {
                    faceView.setVisibility(View.VISIBLE);
                } else {
                    faceView.setVisibility(View.GONE);
                }
                // Built on first use and then reused; its listener feeds picked faces into edit.
                if (mFaceHelper == null) {
                    mFaceHelper = new SelectFaceHelper(MemMsgActivity.this,
                            faceView);
                    mFaceHelper.setFaceOpreateListener(mOnFaceOprateListener);
                }

            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        // Applied after super.finish on every close, whichever button triggered it.
        overridePendingTransition(R.anim.bottom_in, R.anim.bottom_out);
    }

    SelectFaceHelper.OnFaceOprateListener mOnFaceOprateListener = new SelectFaceHelper.OnFaceOprateListener() {

        @Override
        public void onFaceSelected(SpannableString spanEmojiStr) {
            if (spanEmojiStr != null) {
                // Faces are appended at the end of the text, not inserted at the cursor.
                edit.append(spanEmojiStr);
            }

        }

        @Override
        public void onFaceDeleted() {
            // Acts like a backspace at the cursor; with the cursor at 0 nothing is removed.
            int selection = edit.getSelectionStart();
            String text = edit.getText().toString();
            if (selection > 0) {
                // 光标前是表情结尾"]"时整段删除表情
                String text2 = text.substring(selection - 1, selection);
                if ("]".equals(text2)) {
                    // For text "ab[x]" with the cursor at 5, the char before is "]",
                    // lastIndexOf("[", 4) gives 2, and characters 2 to 5 are removed, leaving
                    // "ab"; with no "[" before it, only the "]" goes.
                    int start = text.lastIndexOf("[", selection - 1);
                    if (start < 0) start = selection - 1;
                    int end = selection;
                    edit.getText().delete(start, end);
                } else {
                    edit.getText().delete(selection - 1, selection);
                }
            }
        }
    };

    /**
     * Called only from a successful send; forwards the message's type, content, recipient, group
     * id and group name to the server through chatPushAdd with the user's token.
     */
    private void chatPush(ChatMessage cMessage) {
        String msgtype = cMessage.getdxpacktype();
        String content = cMessage.getStanza();
        // Content is cut to its first 50 characters, so a 120-character message sends characters 0
        // to 49.
        if(content.length()>50)
            content = content.substring(0,50);
        String group_id = cMessage.getdxgroupid();
        String recv_id = cMessage.getTojid();
        String group_name = cMessage.getdxgroupname();
        // When isNull holds for the group name, "无" is sent in its place.
        getNetWorker().chatPushAdd(user.getToken(), msgtype, content, recv_id, "", group_id,isNull(group_name)?"无":group_name);
    }

    /**
     * Callbacks for one send; noStart, noConnect and failed only show a toast, while sucess also
     * calls chatPush.
     */
    private class MyChatSendListener implements ChatSendListener {

        @Override
        public void noStart(ChatMessage cMessage) {
            XtomToastUtil.showShortToast(MemMsgActivity.this.mContext, "发送失败");
        }

        @Override
        public void noConnect(ChatMessage cMessage) {
            XtomToastUtil.showShortToast(MemMsgActivity.this.mContext, "发送失败，无法连接服务器");
        }

        @Override
        public void sucess(ChatMessage cMessage) {
            XtomToastUtil.showShortToast(MemMsgActivity.this.mContext, "发送成功");
            chatPush(cMessage);
        }

        @Override
        public void failed(ChatMessage cMessage) {
            XtomToastUtil.showShortToast(MemMsgActivity.this.mContext, "发送失败");
        }

    }

}
