/*
 * Runs the login screen: the user types a phone number and password, and a login request goes out
 * only when the number is exactly 11 digits and the password is 6 to 16 characters long. The
 * request callbacks show a progress dialog while the LOGIN request is running and close it when
 * the request ends or fails. On success the user is stored on the application, the credentials are
 * saved, and MainActivity is started. An auto-login checkbox is kept in shared preferences under
 * "autoLogin" as "yes" or "no".
 */
package com.welvatro.juyi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaArrayResult;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.juyi.JuyiActivity;
import com.welvatro.juyi.JuyiHttpInformation;
import com.welvatro.juyi.JuyiUtil;
import com.welvatro.juyi.R;
import com.welvatro.juyi.model.User;

import xtom.frame.XtomActivityManager;
import xtom.frame.util.XtomSharedPreferencesUtil;

public class LoginActivity extends JuyiActivity {
	private ImageView titleLeft;
	private TextView titleTxt;
	private Button titleRight;
	
	private EditText usernameEdit;
	private EditText pwdEdit;
	private Button loginBtn;
	private CheckBox box;
	private TextView forgetTxt;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_login);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		JuyiHttpInformation information = (JuyiHttpInformation) netTask.getHttpInformation();
		switch (information) {
			case LOGIN:
				// Only LOGIN requests get a dialog; any other request type passes through with no
				// UI change.
				showProgressDialog("正在登录");
				break;

			default:
				break;
		}
	}

	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
		JuyiHttpInformation information = (JuyiHttpInformation) netTask.getHttpInformation();
		switch (information) {
			case LOGIN:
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
			case LOGIN:
				//广播
				Intent it = new Intent();
				// Sent before the new user is stored, so any receiver that clears the old user
				// runs ahead of setUser below.
				it.setAction("com.welvatro.juyi.clearuser");
				sendBroadcast(it);
				HemaArrayResult<User> uResult = (HemaArrayResult<User>) baseResult;
				// Expects the result to hold at least one User; an empty list would throw here.
				User user = uResult.getObjects().get(0);
				// Every activity the manager tracks is finished before MainActivity is started, so
				// MainActivity becomes the only screen after login.
				XtomActivityManager.finishAll();
				getApplicationContext().setUser(user);
				// Saves what the user typed, not values from the server; these are the same
				// strings checkNextable validated.
				XtomSharedPreferencesUtil.save(mContext, "username",
						usernameEdit.getText().toString());
				JuyiUtil.savePassword(mContext, pwdEdit.getText().toString());
				Intent i = new Intent(mContext, MainActivity.class);
				startActivity(i);
				
				break;

			default:
				break;
		}
	}

	@Override
	protected void callBackForServerFailed(HemaNetTask netTask, HemaBaseResult baseResult) {
		JuyiHttpInformation information = (JuyiHttpInformation) netTask.getHttpInformation();
		switch (information) {
			case LOGIN:
				// Shows the server's message as given; no text is built locally.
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
			case LOGIN:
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
		
		usernameEdit = (EditText) findViewById(R.id.login_username);
		pwdEdit = (EditText) findViewById(R.id.login_pwd);
		loginBtn = (Button) findViewById(R.id.login_btn);
		box = (CheckBox) findViewById(R.id.login_box);
		forgetTxt = (TextView) findViewById(R.id.login_forget);
		
	}

	@Override
	protected void getExras() {

	}

	@Override
	protected void setListener() {
		titleLeft.setVisibility(View.GONE);
		
		titleTxt.setText("登录");
		
		titleRight.setText("注册");
		titleRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(mContext,Register0Activity.class);
				startActivity(it);
			}
		});
		
		loginBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				checkNextable();
			}
		});
		
		forgetTxt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent it = new Intent(mContext,ResetPwd0Activity.class);
				startActivity(it);
			}
		});
		
		// An unset value counts as "yes", so a first run shows the box checked and saves "yes"
		// below; any value other than "yes" leaves it unchecked.
		String autoLogin = XtomSharedPreferencesUtil.get(mContext, "autoLogin");
		if ("yes".equals(autoLogin) || isNull(autoLogin)) {
			box.setChecked(true);
		} else {
			box.setChecked(false);
		}
		
		if (isNull(autoLogin)) {
			XtomSharedPreferencesUtil.save(mContext, "autoLogin", "yes");
		}
		
		box.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// By the time onClick runs the box has already toggled, so isChecked gives the new
				// state to save.
				if (box.isChecked()) {//如果打钩为自动登陆
					XtomSharedPreferencesUtil.save(mContext, "autoLogin", "yes");
				} else {
					XtomSharedPreferencesUtil.save(mContext, "autoLogin", "no");
				}
			}
		});
	}

	private void checkNextable() {
		String username = usernameEdit.getText().toString();
		String password = pwdEdit.getText().toString();
		
		boolean mobileValid=false;
		// String.matches must match the whole string, so "13800138000" passes, while 10 digits, 12
		// digits or a leading "+" fail.
		String mobileRegex = "\\d{11}";
		if(!isNull(username)&&username.matches(mobileRegex)){
			mobileValid=true;
		}
		
		// The phone is checked first, so when both fields are bad only the phone-format toast
		// appears.
		if (mobileValid) {
			// Length bounds are inclusive: "abc12" (5 characters) is rejected, and a 16-character
			// password is accepted.
			if (!isNull(password) && password.length() >= 6 && password.length() <= 16) {
				getNetWorker().login(username, password);
			} else {
				showJuyiToast("密码输入不正确，请输入6-16位密码");
			}
		} else {
			showJuyiToast("手机号格式不正确");
		}
	}
}
