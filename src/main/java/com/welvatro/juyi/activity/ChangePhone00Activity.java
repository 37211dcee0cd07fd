/*
 * First step of changing the account phone number: the user enters their password and it is
 * checked with the server before going on. Tapping the right title button sends a PWD_VERIFY
 * request with the current user's token. The callbacks below react only to that request: they show
 * and close a progress dialog, open ChangePhone1Activity on success, and show the server's message
 * on failure.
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

/**
 * 更换手机号——输入密码
 */
public class ChangePhone00Activity extends JuyiActivity {

	private ImageView titleLeft;
	private TextView titleTxt;
	private Button titleRight;
	
	private EditText pwdEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so the views already exist if the base class
		// looks them up during its own creation.
		setContentView(R.layout.activity_changephone00);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		JuyiHttpInformation information = (JuyiHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case PWD_VERIFY:
			showProgressDialog("正在验证密码");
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
		case PWD_VERIFY:
			// The dialog is closed once any reply arrives, whether the server then reports success
			// or failure.
			cancelProgressDialog();
			break;
		default:
			break;
		}
	}

	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		JuyiHttpInformation information = (JuyiHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case PWD_VERIFY:
			// finish() removes this password screen, so going back from the next step does not
			// return here.
			Intent it = new Intent(mContext, ChangePhone1Activity.class);
			startActivity(it);
			finish();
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
		case PWD_VERIFY:
			// The screen stays open, so the user can correct the password and try again.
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
		switch (information) {
		case PWD_VERIFY:
			// Here no reply arrived, so the dialog is closed without any message.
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
		pwdEdit = (EditText) findViewById(R.id.changephone_pwdedit);
	}

	@Override
	protected void getExras() {}

	@Override
	protected void setListener() {
		titleLeft.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 隐藏软键盘
				mInputMethodManager.hideSoftInputFromWindow(
						v.getWindowToken(), 0);
				finish();
			}
		});
		titleTxt.setText("更换手机号");
		titleRight.setText("下一步");
		// 下一步
		titleRight.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 密码
				String pwd = pwdEdit.getText().toString().trim();
				// Input is trimmed first, so surrounding spaces never reach the request.
				if(isNull(pwd)) {
					showTextDialog("请输入密码");
				} else {
					// The result comes back through the callbacks above.
					getNetWorker().pwdVerify(getApplicationContext().getUser().getToken(), pwd);
				}
			}
		});
	}

}
