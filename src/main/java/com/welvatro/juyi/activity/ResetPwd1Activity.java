/*
 * Final step of a password reset, where the user enters a new password twice and it is submitted
 * with a temporary token taken from the launching intent. Input is checked locally on the confirm
 * button before any request is made. The result of the PASSWORD_RESET request comes back through
 * the base-class callbacks. A progress dialog is shown before the response and closed after it.
 * Success leads back to the login screen, and failure shows the server's message.
 */
package com.welvatro.juyi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.juyi.JuyiActivity;
import com.welvatro.juyi.JuyiHttpInformation;
import com.welvatro.juyi.R;

import xtom.frame.XtomActivityManager;

/**
 * 重设密码 输入新密码窗口
 */
public class ResetPwd1Activity extends JuyiActivity {
    private ImageView titleLeft;
    private TextView titleTxt;
    private Button titleRight;


    private EditText pwdEdit, repeatEdit;
    /**
     * tempToken is filled in getExras and passed unchanged to pwdReset, while pwd and repeat are
     * overwritten with the fields' current text on every confirm tap.
     */
    private String pwd, repeat, tempToken;
    private Button confirm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before calling the superclass, so it is in place before any setup the
        // superclass performs.
        setContentView(R.layout.activity_resetpwd1);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void callBeforeDataBack(HemaNetTask netTask) {
        JuyiHttpInformation information = (JuyiHttpInformation) netTask
                .getHttpInformation();
        switch (information) {
            case PASSWORD_RESET:
                // Only the reset request shows a progress dialog; any other request type falls to
                // the empty default.
                showProgressDialog("正在重设密码");
                break;

            default:
                break;
        }
    }

    @Override
    protected void callAfterDataBack(HemaNetTask netTask) {
        JuyiHttpInformation information = (JuyiHttpInformation) netTask.getHttpInformation();
        switch (information) {
            case PASSWORD_RESET:
                // Closes the dialog opened in callBeforeDataBack for the same request.
                cancelProgressDialog();
                break;
            default:
                break;
        }
    }

    @Override
    protected void callBackForServerSuccess(HemaNetTask netTask, HemaBaseResult baseResult) {
        JuyiHttpInformation information = (JuyiHttpInformation) netTask.getHttpInformation();
        switch (information) {
            case PASSWORD_RESET:
                showJuyiToast("重设密码成功");
                // The 2000 ms delay leaves the success toast visible before the screen changes;
                // posting on the confirm view runs the jump on the UI thread.
                confirm.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Closes the activities tracked by XtomActivityManager, this one included,
                        // before the login screen is started.
                        XtomActivityManager.finishAll();
                        Intent it = new Intent(mContext, LoginActivity.class);
                        startActivity(it);
                    }
                }, 2000);
                break;

            default:
                break;
        }

    }

    @Override
    protected void callBackForServerFailed(HemaNetTask netTask, HemaBaseResult baseResult) {
        JuyiHttpInformation information = (JuyiHttpInformation) netTask.getHttpInformation();
        switch (information) {
            case PASSWORD_RESET:
                // The server's own message text is shown in the dialog.
                showTextDialog(baseResult.getMsg());
                break;

            default:
                break;
        }
    }

    @Override
    protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
        JuyiHttpInformation information = (JuyiHttpInformation) netTask
                .getHttpInformation();
        // No request type has a case here, so every failure type ends in the default branch.
        switch (information) {


            default:
                break;
        }
    }

    @Override
    protected void findView() {
        titleLeft = (ImageView) findViewById(R.id.title_left);
        titleTxt = (TextView) findViewById(R.id.title_text);
        titleRight = (Button) findViewById(R.id.title_right);

        pwdEdit = (EditText) findViewById(R.id.reg1_pwd0);
        repeatEdit = (EditText) findViewById(R.id.reg1_pwd1);
        confirm = (Button) findViewById(R.id.reg1_confirm);

    }


    @Override
    protected void getExras() {
        // If the extra is missing, tempToken stays null and is sent that way.
        tempToken = getIntent().getStringExtra("tempToken");
    }


    @Override
    protected void setListener() {
        titleLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleTxt.setText("重设密码");
        titleRight.setVisibility(View.GONE);

        confirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                pwd = pwdEdit.getText().toString();
                repeat = repeatEdit.getText().toString();

                // Only a minimum length of six is checked here, so "abc12" with five characters is
                // rejected.
                if (isNull(pwd) || pwd.length() < 6) {
                    showJuyiToast("请输入6-16位密码");
                    return;
                }
                // An empty confirmation gets its own prompt before the two values are compared.
                if (isNull(repeat)) {
                    showJuyiToast("请确认密码");
                    return;
                }

                // The comparison is exact and case-sensitive, with no trimming, so "abc123" and
                // "abc123 " do not match.
                if (!pwd.equals(repeat)) {
                    showJuyiToast("两次输入密码不一致");
                    return;
                }
                // Sends the token and the new password, and the outcome arrives in the callbacks
                // above.
                getNetWorker().pwdReset(tempToken, "1", pwd);

            }
        });

    }

}
