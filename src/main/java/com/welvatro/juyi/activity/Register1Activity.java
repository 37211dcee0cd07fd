/*
 * Collects a nickname and a password (typed twice) for an account whose username, temporary token
 * and invite value arrive as intent extras, then registers it and logs straight in. Pressing
 * confirm validates the fields and sends clientAdd. A CLIENT_ADD success triggers login with the
 * same username and password. A LOGIN success stores the user and opens the main screen. The
 * before and after callbacks show and hide a progress dialog around each of the two requests. A
 * failed login on either path clears the activity stack and falls back to the login screen.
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
import com.welvatro.hm_FrameWork.result.HemaArrayResult;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.juyi.JuyiActivity;
import com.welvatro.juyi.JuyiApplication;
import com.welvatro.juyi.JuyiHttpInformation;
import com.welvatro.juyi.JuyiUtil;
import com.welvatro.juyi.R;
import com.welvatro.juyi.model.User;

import xtom.frame.XtomActivityManager;
import xtom.frame.util.XtomSharedPreferencesUtil;

/**
 * 注册界面1
 * 
 */
public class Register1Activity extends JuyiActivity {
	/**
	 * Title bar views: back closes the screen, and the right button is hidden for this screen.
	 */
	private ImageView titleLeft;
	private TextView titleTxt;
	private Button titleRight;

	private EditText nicknameEdit;
	private EditText pwdEdit;
	private EditText repeatEdit;
	private Button confirm;

	/**
	 * Last values read from the form on confirm; pwd is reused for the follow-up login and then
	 * saved.
	 */
	private String nickname;
	private String pwd;
	private String repeat;

	/**
	 * Read from the launching intent; username is sent on both requests and saved after login.
	 */
	private String username;
	private String tempToken;
	private String invite;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_register1);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		JuyiHttpInformation information = (JuyiHttpInformation) netTask.getHttpInformation();
		switch (information) {
			case LOGIN:
				showProgressDialog("正在登录");
				break;
			case CLIENT_ADD:
				showProgressDialog("正在保存注册信息");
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
			case LOGIN:
			case CLIENT_ADD:
				cancelProgressDialog();
				break;

			default:
				break;
		}
	}

	/**
	 * Chains the two requests: CLIENT_ADD success fires LOGIN with the fields kept from the form,
	 * and LOGIN ends the flow.
	 */
	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask,
											HemaBaseResult baseResult) {
		JuyiHttpInformation information = (JuyiHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
			case LOGIN:
				// Broadcasts the clearuser action before the new user is installed in the
				// application.
				Intent it=new Intent();
				it.setAction("com.welvatro.juyi.clearuser");
				sendBroadcast(it);
				HemaArrayResult<User> uResult = (HemaArrayResult<User>) baseResult;
				// Takes only the first object of the array result as the logged-in user.
				User user = uResult.getObjects().get(0);
				JuyiApplication.getInstance().setUser(user);
				XtomSharedPreferencesUtil.save(mContext, "username", username);
				JuyiUtil.savePassword(mContext, pwd);
				toMain();
				break;
			case CLIENT_ADD:
				getNetWorker().login(username, pwd);
				break;

			default:
				break;
		}
	}

	/**
	 * The two failures take different paths: a refused CLIENT_ADD keeps the form open with the
	 * server's message, while a refused LOGIN abandons this screen for the login screen.
	 */
	@Override
	protected void callBackForServerFailed(HemaNetTask netTask,
										   HemaBaseResult baseResult) {
		JuyiHttpInformation information = (JuyiHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
			case LOGIN:
				toLogin();
				break;
			case CLIENT_ADD:
				showTextDialog(baseResult.getMsg());
				break;

			default:
				break;
		}
	}

	/**
	 * Cancels the dialog here as well as in callAfterDataBack, so a transport failure never leaves
	 * it showing.
	 */
	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
		JuyiHttpInformation information = (JuyiHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
			case LOGIN:
				cancelProgressDialog();
				toLogin();
				break;
			case CLIENT_ADD:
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

		nicknameEdit = (EditText) findViewById(R.id.reg1_nickname);
		pwdEdit = (EditText) findViewById(R.id.reg1_pwd0);
		repeatEdit = (EditText) findViewById(R.id.reg1_pwd1);
		confirm = (Button) findViewById(R.id.reg1_confirm);
	}

	@Override
	protected void getExras() {
		username = getIntent().getExtras().getString("username");
		tempToken = getIntent().getStringExtra("tempToken");
		invite = getIntent().getStringExtra("invite");
	}

	@Override
	protected void setListener() {
		titleLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleTxt.setText("设置密码");
		titleRight.setVisibility(View.GONE);

		confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the nickname is trimmed, so spaces typed in the password fields count as
				// characters.
				nickname = nicknameEdit.getText().toString().trim();
				pwd = pwdEdit.getText().toString();
				repeat = repeatEdit.getText().toString();
				if (isNull(nickname)) {
					showJuyiToast("请输入昵称");
					return;
				}
				// Rejects only lengths under 6: "abc12" (5) stops here and "abc123" (6) passes on
				// to the repeat check.
				if (isNull(pwd) || pwd.length()<6) {
					showJuyiToast("请输入6-16位密码");
					return;
				}
				if (isNull(repeat)) {
					showJuyiToast("请确认密码");
					return;
				}
				if (!pwd.equals(repeat)) {
					showJuyiToast("两次输入密码不一致");
					return;
				}
				getNetWorker().clientAdd(tempToken, username, pwd,
						nickname, invite);
			}
		});

	}

	/**
	 * 跳转登录
	 */
	private void toLogin() {
		// Finishes every tracked activity first, so the new screen starts on an emptied back
		// stack.
		XtomActivityManager.finishAll();
		Intent it = new Intent(mContext, LoginActivity.class);
		startActivity(it);
	}

	/**
	 * 跳转主页
	 */
	private void toMain() {
		XtomActivityManager.finishAll();
		Intent it = new Intent(mContext, MainActivity.class);
		startActivity(it);
	}

}
