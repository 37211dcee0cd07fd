/*
 * Runs the first registration step: the user types a phone number, requests a code, may open an
 * optional invite field, accepts the terms and submits the code. The flow runs through the network
 * callbacks. The send-code button stores a validated number in username and calls clientVerify. A
 * server failure on that check is treated as "number free" and triggers codeGet. A successful
 * codeGet starts a 60-second countdown thread that posts seconds to TimeHandler. The next button
 * calls codeVerify, and its success forwards username, the returned temporary token and the invite
 * code to Register1Activity.
 */
package com.welvatro.juyi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.HemaUtil;
import com.welvatro.hm_FrameWork.result.HemaArrayResult;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_FrameWork.result.HemaPageArrayResult;
import com.welvatro.juyi.JuyiActivity;
import com.welvatro.juyi.JuyiHttpInformation;
import com.welvatro.juyi.R;
import com.welvatro.juyi.model.NormalInfo;

/**
 * 注册第0步
 */
public class Register0Activity extends JuyiActivity {
    private ImageView titleLeft;
    private TextView titleTxt;
    private Button titleRight;
    private EditText phoneEdit;
    private ImageView delete;
    private TextView textView;
    private EditText codeEdit;
    private Button sendcodeBtn;
    private TextView secondTxt;
    private TextView fee;
    private ImageView sanjiao;
    private View tuijianView;
    private EditText tuijianEdit;
    private CheckBox box;
    private TextView agreement;
    private TextView privacy;
    private Button nextBtn;

    /**
     * Whether the invite panel is expanded; only the sanjiao click flips it, starting collapsed.
     */
    private boolean isshow = false;

    /**
     * Holds the number last accepted by the send-code check; every later request and the hand-off
     * to the next step read this field, not the current text of phoneEdit.
     */
    private String username;

    /**
     * The countdown started by the latest successful code request; onDestroy cancels it.
     */
    private TimeThread timeThread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_register0);
        super.onCreate(savedInstanceState);
        // Loads the shared settings whose invite reward is shown in fee once NORMALINFO_GET
        // succeeds.
        getNetWorker().normalInfoGet();
    }

    @Override
    protected void callBeforeDataBack(HemaNetTask netTask) {
        JuyiHttpInformation information = (JuyiHttpInformation) netTask.getHttpInformation();
        switch (information) {
            case CLIENT_VERIFY:
                showProgressDialog("正在验证手机号");
                break;
            case CODE_GET:
                showProgressDialog("正在获取验证码");
                break;
            case CODE_VERIFY:
                showProgressDialog("正在验证随机码");
                break;
            case NORMALINFO_GET:
                showProgressDialog("请稍候");
                break;
            default:
                break;
        }
    }

    @Override
    protected void callAfterDataBack(HemaNetTask netTask) {
        JuyiHttpInformation information = (JuyiHttpInformation) netTask.getHttpInformation();
        switch (information) {
            case CLIENT_VERIFY:
            case CODE_GET:
            case CODE_VERIFY:
            case NORMALINFO_GET:
                cancelProgressDialog();
                break;
            default:
                break;
        }
    }

    @Override
    protected void callBackForServerSuccess(HemaNetTask netTask,
                                            HemaBaseResult baseResult) {
        JuyiHttpInformation information = (JuyiHttpInformation) netTask.getHttpInformation();
        switch (information) {
            case CLIENT_VERIFY:
                // For the client check, a success response means the number is already taken, so
                // the flow stops with a toast and no code is requested.
                showJuyiToast("该手机号已经被注册了");
                break;
            case CODE_GET:
                // Shows the destination number passed through HemaUtil.hide, then starts the
                // resend countdown.
                textView.setText("验证码已发送到 " + HemaUtil.hide(username, "1"));
                textView.setVisibility(View.VISIBLE);
                timeThread = new TimeThread(new TimeHandler(this));
                timeThread.start();
                break;
            case CODE_VERIFY:
                HemaArrayResult<String> sResult = (HemaArrayResult<String>) baseResult;
                // The temporary token is the first object of the result; an empty list would throw
                // here.
                String tempToken = sResult.getObjects().get(0);
                String invite = tuijianEdit.getText().toString();
                // An empty invite field is sent as "0", so the next step always receives some
                // value.
                if (isNull(invite)) {
                    invite = "0";
                }
                Intent it = new Intent(mContext, Register1Activity.class);
                it.putExtra("username", username);
                it.putExtra("tempToken", tempToken);
                it.putExtra("invite", invite);
                startActivity(it);
                break;
            case NORMALINFO_GET:
                HemaPageArrayResult<NormalInfo> nResult = (HemaPageArrayResult<NormalInfo>) baseResult;
                // Only the first NormalInfo is read; its invite score is shown with a coin suffix.
                NormalInfo ni = nResult.getObjects().get(0);
                fee.setText(ni.getInvite_score() + "金币");
                break;
            default:
                break;
        }
    }

    @Override
    protected void callBackForServerFailed(HemaNetTask netTask,
                                           HemaBaseResult baseResult) {
        JuyiHttpInformation information = (JuyiHttpInformation) netTask.getHttpInformation();
        switch (information) {
            case CLIENT_VERIFY:
                // A failed client check is the path that continues registration: it requests a
                // code for the same number, with type "1" as in codeVerify.
                getNetWorker().codeGet("1", username);
                break;
            case CODE_GET:
            case CODE_VERIFY:
            case NORMALINFO_GET:
                // For the other requests the server's own message is shown in a dialog.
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
            case CLIENT_VERIFY:
            case CODE_GET:
            case CODE_VERIFY:
            case NORMALINFO_GET:
                cancelProgressDialog();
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
        phoneEdit = (EditText) findViewById(R.id.reg0_mobile);
        delete = (ImageView) findViewById(R.id.reg0_delete);
        textView = (TextView) findViewById(R.id.reg0_text);
        codeEdit = (EditText) findViewById(R.id.reg0_code);
        sendcodeBtn = (Button) findViewById(R.id.reg0_sendcode);
        secondTxt = (TextView) findViewById(R.id.second);
        fee = (TextView) findViewById(R.id.reg0_fee);
        sanjiao = (ImageView) findViewById(R.id.reg0_sanjiao);
        tuijianView = findViewById(R.id.reg0_tuijian);
        tuijianEdit = (EditText) findViewById(R.id.reg0_tuijian_edit);
        box = (CheckBox) findViewById(R.id.reg0_box);
        agreement = (TextView) findViewById(R.id.reg0_agreement);
        privacy = (TextView) findViewById(R.id.reg0_privacy);
        nextBtn = (Button) findViewById(R.id.reg0_next);

    }

    @Override
    protected void getExras() {

    }

    @Override
    protected void setListener() {
        titleLeft.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Hides the soft keyboard before finishing so it does not stay open over the
                // previous screen.
                mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                finish();
            }
        });
        titleTxt.setText("注册");
        titleRight.setVisibility(View.GONE);
        phoneEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String str = phoneEdit.getText().toString();
                // The clear icon appears only while there is text; INVISIBLE rather than GONE
                // keeps its space in the layout.
                if (isNull(str)) {
                    delete.setVisibility(View.INVISIBLE);
                } else {
                    delete.setVisibility(View.VISIBLE);
                }
            }

        });
        delete.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                phoneEdit.setText("");
            }
        });
        sendcodeBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // username is assigned only once the input passes, and is what the next step and
                // the server callbacks read.
                String input = phoneEdit.getText().toString();
                if (isNull(input)) {
                    showJuyiToast("请输入手机号");
                    return;
                }
                // Exactly eleven digits and nothing else: "12345678901" passes, while a ten-digit
                // input or one with a leading "+" is rejected.
                String mobile = "\\d{11}";
                if (!input.matches(mobile)) {
                    showJuyiToast("您输入的手机号不正确");
                    return;
                }
                username = input;
                getNetWorker().clientVerify(username);
            }
        });
        sanjiao.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each tap swaps the panel's visibility and the arrow image together, then inverts
                // the flag so the next tap does the opposite.
                if (isshow) {
                    tuijianView.setVisibility(View.GONE);
                    sanjiao.setImageResource(R.drawable.reg0_down);
                } else {
                    tuijianView.setVisibility(View.VISIBLE);
                    sanjiao.setImageResource(R.drawable.reg0_up);
                }
                isshow = !isshow;
            }
        });
        agreement.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent it = new Intent(mContext, AgreementActivity.class);
                // The same AgreementActivity serves both links; only the "type" extra differs, 0
                // here and 1 for privacy.
                it.putExtra("type", 0);
                startActivity(it);
            }
        });
        privacy.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent it = new Intent(mContext, AgreementActivity.class);
                it.putExtra("type", 1);
                startActivity(it);
            }
        });
        nextBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // username stays empty until the send-code button has been pressed with a valid
                // number.
                if (isNull(username)) {
                    showJuyiToast("请先验证手机号");
                    return;
                }
                // Checked in order: verified number, non-empty code, then the agreement box; the
                // first failing check shows its toast and stops.
                String code = codeEdit.getText().toString();
                if (isNull(code)) {
                    showJuyiToast("请输入验证码");
                    return;
                }
                if (!box.isChecked()) {
                    showJuyiToast("您还没有同意用户协议");
                    return;
                }
                // Sends the stored username, not the field's current text, so editing the number
                // after requesting a code has no effect.
                getNetWorker().codeVerify("1", username, code, "0");
            }
        });
    }

    /**
     * Receives countdown ticks: msg.what is the seconds left, or -1 when counting ends. It holds a
     * direct reference to the activity and updates its views. It uses the looper of the thread
     * that constructs it.
     */
    private static class TimeHandler extends Handler {
        Register0Activity activity;

        public TimeHandler(Register0Activity activity) {
            super();
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // End of countdown: the send button comes back with a resend label.
                case -1:
                    activity.sendcodeBtn.setText("重新发送");
                    activity.sendcodeBtn.setVisibility(View.VISIBLE);
                    break;
                default:
                    // Any other value hides the send button and shows the remaining seconds in
                    // secondTxt.
                    activity.sendcodeBtn.setVisibility(View.GONE);
                    activity.secondTxt.setText(msg.what + "");
                    break;
            }
        }
    }

    /**
     * Counts down from 60 on a background thread and posts each value to the handler, so the UI
     * thread only touches the views.
     */
    private class TimeThread extends Thread {
        private TimeHandler timeHandler;

        private int curr;
        private volatile boolean cancelled;

        public TimeThread(TimeHandler timeHandler) {
            this.timeHandler = timeHandler;
        }

        /**
         * Setting the flag and zeroing curr makes the loop stop at its next condition check, which
         * may be up to one sleep later.
         */
        void cancel() {
            cancelled = true;
            curr = 0;
        }

        @Override
        public void run() {
            // Trace: the messages 60, 59, …, 1 are sent one second apart. When curr reaches 0 the
            // loop ends and -1 follows, about 60 seconds after the start.
            curr = 60;
            while (curr > 0 && !cancelled) {
                timeHandler.sendEmptyMessage(curr);
                try {
                    // An interrupt is swallowed; the loop still decrements and goes on, so only
                    // cancel stops it early.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                }
                curr--;
            }
            // Sent on both a normal finish and a cancel, so the send button always ends up
            // restored.
            timeHandler.sendEmptyMessage(-1);
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown when the screen closes; the final -1 message is still posted once
        // the loop exits.
        if (timeThread != null) {
            timeThread.cancel();
        }
        super.onDestroy();
    }
}
