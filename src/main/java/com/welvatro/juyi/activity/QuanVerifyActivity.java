/*
 * Shows a voucher's details taken from an "@"-separated "info" extra and sends the typed password
 * in an OUTLINE_CONSUME request to verify it. The split fields in ss are shared: setData shows
 * five of them, and the button listener sends ss[1] and ss[2] with the request. The request's
 * progress and outcome come back through the callback overrides. Those open and close a progress
 * dialog, report the server's message on failure, and close the page two seconds after a success.
 */
package com.welvatro.juyi.activity;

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
import com.welvatro.juyi.model.User;

/**
 * 验证页面
 */
public class QuanVerifyActivity extends JuyiActivity{
	private ImageView titleLeft;
    private TextView titleTxt;
    private Button titleRight;
    private TextView num,shop,content,name,time;
    private EditText edit;
    private Button btn;
    private String info;
    private User user;
    /**
     * Needs at least nine entries: indices 1 and 2 feed the request, and 3 and 5–8 feed the text
     * views. A shorter info makes setData throw ArrayIndexOutOfBoundsException.
     */
    private String[] ss;  // info 按 @ 拆分后的字段

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_quanverify);
        super.onCreate(savedInstanceState);
        // User is read once here, but its token is only taken when the verify button is pressed.
        user = this.getApplicationContext().getUser();
        // Splitting on "@" with a negative limit keeps trailing empty fields, so an info ending in
        // an empty field still gives all its parts for ss[8] below. info is only set in getExras
        // and must be non-null here.
        ss = info.split("@", -1);
        setData();
    }
    
    /** 设置  信息 */
    private void setData() {
    	// Fields are copied by position, and indices 0 and 4 are never shown. For
    	// "a@b@c@d@e@f@g@h@i", num shows "f", shop "h", content "i", name "d" and time "g".
    	num.setText(ss[5]);
    	shop.setText(ss[7]);
    	content.setText(ss[8]);
    	name.setText(ss[3]);
    	time.setText(ss[6]);
	}

	@Override
    protected void callBeforeDataBack(HemaNetTask netTask) {
        // Every callback casts the task's HTTP information to JuyiHttpInformation and acts only on
        // OUTLINE_CONSUME. Other values pass through the switch with no effect.
        JuyiHttpInformation interfaceIdentify = (JuyiHttpInformation) netTask.getHttpInformation();
        switch (interfaceIdentify) {
            case OUTLINE_CONSUME:
                // This dialog is closed again in callAfterDataBack or callBackForGetDataFailed.
                showProgressDialog("正在验证");
                break;
        }
    }

    @Override
    protected void callAfterDataBack(HemaNetTask netTask) {
        JuyiHttpInformation interfaceIdentify = (JuyiHttpInformation) netTask.getHttpInformation();
        switch (interfaceIdentify) {
            case OUTLINE_CONSUME:
                cancelProgressDialog();
                break;
        }
    }

    @Override
    protected void callBackForServerSuccess(HemaNetTask netTask, HemaBaseResult baseResult) {
        JuyiHttpInformation interfaceIdentify = (JuyiHttpInformation) netTask.getHttpInformation();
        switch (interfaceIdentify) {
            case OUTLINE_CONSUME:
               showTextDialog("验证成功");
                // Posting through btn's handler delays finish by 2000 ms, so the success dialog
                // stays visible before the page closes.
                btn.postDelayed(new Runnable() {
					public void run() {
						QuanVerifyActivity.this.finish();
					}
				}, 2000);
                
                break;
        }
    }

    @Override
    protected void callBackForServerFailed(HemaNetTask netTask, HemaBaseResult baseResult) {
        JuyiHttpInformation interfaceIdentify = (JuyiHttpInformation) netTask.getHttpInformation();
        switch (interfaceIdentify) {
            case OUTLINE_CONSUME:
                // On a server-side failure the page stays open, so the user can retype the
                // password and press the button again.
                showTextDialog(baseResult.getMsg());
                break;
        }
    }

    @Override
    protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
        JuyiHttpInformation interfaceIdentify = (JuyiHttpInformation) netTask.getHttpInformation();
        switch (interfaceIdentify) {
            case OUTLINE_CONSUME:
            	// A transport failure only closes the progress dialog and shows no message.
            	cancelProgressDialog();
                break;
        }
    }

    @Override
    protected void findView() {
        titleLeft = (ImageView) findViewById(R.id.title_left);
        titleTxt = (TextView) findViewById(R.id.title_text);
        titleRight = (Button) findViewById(R.id.title_right);
        num  = (TextView) findViewById(R.id.quanverify_num);
        shop = (TextView) findViewById(R.id.quanverify_shop);
        content = (TextView) findViewById(R.id.quanverify_content);
        name = (TextView) findViewById(R.id.quanverify_name);
        time = (TextView) findViewById(R.id.quanverify_time);
        edit = (EditText) findViewById(R.id.quanverify_edit);
        btn = (Button) findViewById(R.id.quanverify_btn);
    }

    @Override
    protected void getExras() {  // 获取传入的信息
    	info = this.getIntent().getStringExtra("info");
    }

    @Override
    protected void setListener() {
        titleLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Hides the soft keyboard using the clicked view's window token before closing the
            	// page.
            	mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                QuanVerifyActivity.this.finish();
            }
        });
        titleTxt.setText("验证");
        titleRight.setVisibility(View.GONE);
        btn.setOnClickListener(new View.OnClickListener() {
        	
            @Override
            public void onClick(View v) {
            	String pwd = edit.getText().toString();
            	// When isNull reports the typed text as empty, a prompt is shown and no request is
            	// sent.
            	if (isNull(pwd)) {
					showTextDialog("输入密码");
            	}else {
            		// Sends the token, the fixed values "1", "0" and "0", ss[1], ss[2] and the
            		// password. The result arrives through the callbacks above.
            		getNetWorker().outlineConsume(user.getToken(), "1", ss[1],ss[2], "0", "0", pwd);
				}
            }
        });
    }
}
