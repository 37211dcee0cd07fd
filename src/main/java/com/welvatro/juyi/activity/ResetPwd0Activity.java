/*
 * Runs the first step of a password reset: an 11-digit phone number is checked with clientVerify,
 * then codeGet, and the VerifyType the server returns decides whether a phone code, an email code
 * or both must be typed. Each request is started from the success callback of the one before it.
 * CLIENT_VERIFY leads to codeGet, CODE_GET stores vt and calls deal(), and CODE_VERIFY hands the
 * returned token to ResetPwd1Activity. Countdown threads post the seconds left to handlers that
 * hide the send buttons until time runs out.
 */
package com.welvatro.juyi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.HemaUtil;
import com.welvatro.hm_FrameWork.result.HemaArrayResult;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.juyi.JuyiActivity;
import com.welvatro.juyi.JuyiHttpInformation;
import com.welvatro.juyi.R;
import com.welvatro.juyi.model.VerifyType;

/**
 * 找回密码第零步
 */
public class ResetPwd0Activity extends JuyiActivity {
	private ImageView titleLeft, delete;
	private TextView titleTxt, textView0, textView1,
			secondTxt0, secondTxt1;
	private Button titleRight, sendcodeBtn0, sendcodeBtn1,
			nextBtn;
	/**
	 * Null until CODE_GET succeeds; its verifytype "1", "2" or any other value picks the
	 * phone-only, email-only or two-field layout, both in deal() and in the next button.
	 */
	private VerifyType vt;// 验证类型
	private EditText phoneEdit, codeEdit0, codeEdit1;
	/**
	 * username is overwritten by every send press before it is validated; pCode and eCode get "0"
	 * for a channel not in use.
	 */
	private String username, pCode, eCode;
	private View emailView;
	/**
	 * fThread drives sendcodeBtn0 and secondTxt0; sThread drives the email row and is started only
	 * in the two-field layout.
	 */
	private FirstTimeThread fThread;
	private SecondTimeThread sThread;// 计时器

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_resetpwd0);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		// The handlers hold this activity, so the countdowns are stopped before it goes away.
		cancelTimers();
		super.onDestroy();
	}

	/**
	 * Either thread may be null before the first CODE_GET success. cancel() ends the loop and
	 * interrupt() cuts the one-second sleep short, after which each thread still posts -1,
	 * bringing its resend button back.
	 */
	private void cancelTimers() {
		if (fThread != null) {
			fThread.cancel();
			fThread.interrupt();
		}
		if (sThread != null) {
			sThread.cancel();
			sThread.interrupt();
		}
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		JuyiHttpInformation information = (JuyiHttpInformation) netTask.getHttpInformation();
		// Only these three requests show a progress dialog, and callAfterDataBack dismisses it for
		// the same three.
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
				cancelProgressDialog();
				break;
			default:
				break;
		}
	}

	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask, HemaBaseResult baseResult) {
		JuyiHttpInformation information = (JuyiHttpInformation) netTask.getHttpInformation();
		Intent it;
		switch (information) {
			case CLIENT_VERIFY:
				// The phone passed the check, so codes are now requested for the username stored
				// by sendCode().
				getNetWorker().codeGet("2", username);
				break;
			case CODE_GET:
				HemaArrayResult<VerifyType> vResult = (HemaArrayResult<VerifyType>) baseResult;
				// Only the first element of the result is read, and deal() then rebuilds the
				// layout from it.
				vt = vResult.getObjects().get(0);
				deal();
				break;
			case CODE_VERIFY:
				HemaArrayResult<String> sResult = (HemaArrayResult<String>) baseResult;
				// The token goes to the next step under the key "tempToken"; this activity is not
				// finished, so it stays on the back stack.
				String tempToken = sResult.getObjects().get(0);
				it = new Intent(mContext, ResetPwd1Activity.class);
				it.putExtra("tempToken", tempToken);
				startActivity(it);
				break;
			default:
				break;
		}
	}

	@Override
	protected void callBackForServerFailed(HemaNetTask netTask, HemaBaseResult baseResult) {
		JuyiHttpInformation information = (JuyiHttpInformation) netTask.getHttpInformation();
		switch (information) {
			case CLIENT_VERIFY:
			case CODE_GET:
			case CODE_VERIFY:
				// The server's own message for any of the three requests is shown as a dialog.
				showTextDialog(baseResult.getMsg());
				break;
			default:
				break;
		}
	}

	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask,
			int failedType) {
		JuyiHttpInformation information = (JuyiHttpInformation) netTask.getHttpInformation();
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
		phoneEdit = (EditText) findViewById(R.id.resetpwd0_mobile);
		delete = (ImageView) findViewById(R.id.resetpwd0_delete);
		textView0 = (TextView) findViewById(R.id.resetpwd0_text0);
		codeEdit0 = (EditText) findViewById(R.id.resetpwd0_code0);
		sendcodeBtn0 = (Button) findViewById(R.id.resetpwd0_sendcode0);
		secondTxt0 = (TextView) findViewById(R.id.resetpwd0_second0);
		textView1 = (TextView) findViewById(R.id.resetpwd0_text1);
		emailView = findViewById(R.id.resetpwd0_email);
		codeEdit1 = (EditText) findViewById(R.id.resetpwd0_code1);
		sendcodeBtn1 = (Button) findViewById(R.id.resetpwd0_sendcode1);
		secondTxt1 = (TextView) findViewById(R.id.resetpwd0_second1);
		nextBtn = (Button) findViewById(R.id.resetpwd0_next);
	}

	@Override
	protected void getExras() {

	}

	@Override
	protected void setListener() {
		titleLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleTxt.setText("找回密码");
		titleRight.setVisibility(View.GONE);
		phoneEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}

			@Override
			public void afterTextChanged(Editable s) {
				// The clear icon is shown only while the phone field holds text.
				String ss = phoneEdit.getText().toString();
				if (isNull(ss)) {
					delete.setVisibility(View.INVISIBLE);
				} else {
					delete.setVisibility(View.VISIBLE);
				}
			}
		});
		delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				phoneEdit.setText("");
			}
		});
		sendcodeBtn0.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both send buttons restart the whole chain from clientVerify, so a resend ends in
				// deal(), which restarts every countdown and not only this one.
				sendCode();
			}
		});
		sendcodeBtn1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendCode();
			}
		});
		nextBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// vt may still be set from an earlier successful request while username holds the
				// latest typed text.
				if (isNull(username) || vt == null) {
					showJuyiToast("请先验证手机号");
					return;
				}
				// In the email-only case the email code is read from codeEdit0, because the second
				// row is hidden. For example, type "2" with "4821" typed sends pCode "0" and eCode
				// "4821".
				if ("1".equals(vt.getVerifytype())) {
					// 手机验证码
					pCode = codeEdit0.getText().toString();
					eCode = "0";
				} else if ("2".equals(vt.getVerifytype())) {
					// 邮箱验证码
					pCode = "0";
					eCode = codeEdit0.getText().toString();
				} else {
					// 手机验证码跟邮箱验证码
					pCode = codeEdit0.getText().toString();
					eCode = codeEdit1.getText().toString();
				}
				// Because the unused channel holds "0", this check fails only when a field that is
				// actually shown is empty.
				if (isNull(pCode) || isNull(eCode)) {
					showJuyiToast("请输入验证码");
					return;
				}
				getNetWorker().codeVerify(vt.getVerifytype(), username, pCode, eCode);
			}
		});
	}

	/**
	 * 发送验证码
	 */
	private void sendCode() {
		username = phoneEdit.getText().toString();
		if (isNull(username)) {
			showJuyiToast("请输入手机号");
			return;
		}
		// matches() must cover the whole string, so "12345678901" passes, while a leading "+" or a
		// twelfth digit fails.
		String mobile = "\\d{11}";
		if (!username.matches(mobile)) {// 手机号格式不正确
			showJuyiToast("您输入的手机号不正确");
			return;
		}
		getNetWorker().clientVerify(username);
	}

	private void deal() {
		// Old countdowns are cancelled first so that two threads never update the same views after
		// a resend.
		cancelTimers();
		if ("1".equals(vt.getVerifytype())) {
			// 只输入手机验证码
			textView0.setText("验证码已发送到手机号 "
					+ HemaUtil.hide(vt.getUsername(), "1"));
			textView0.setVisibility(View.VISIBLE);
			codeEdit0.setHint("请输入验证码");
			textView1.setVisibility(View.INVISIBLE);
			emailView.setVisibility(View.GONE);
			// Phone-only counts down from 60 seconds and email-only from 120, as set by the type
			// argument.
			fThread = new FirstTimeThread(new FirstTimeHandler(this), 1);
			fThread.start();
		} else if ("2".equals(vt.getVerifytype())) {
			// 只输入邮箱验证码
			textView0.setText("验证码已发送到邮箱 "
					+ HemaUtil.hide(vt.getEmail(), "2"));
			textView0.setVisibility(View.VISIBLE);
			codeEdit0.setHint("请输入验证码");
			textView1.setVisibility(View.INVISIBLE);
			emailView.setVisibility(View.GONE);
			fThread = new FirstTimeThread(new FirstTimeHandler(this), 2);
			fThread.start();
		} else {
			// 两个输入框
			textView0.setText("验证码已发送到手机号 "
					+ HemaUtil.hide(vt.getUsername(), "1"));
			textView0.setVisibility(View.VISIBLE);
			codeEdit0.setHint("请输入手机号验证码");
			textView1.setText("验证码已发送到邮箱 "
					+ HemaUtil.hide(vt.getEmail(), "2"));
			textView1.setVisibility(View.VISIBLE);
			emailView.setVisibility(View.VISIBLE);
			// The two-field case runs the phone countdown for 60 seconds and the email countdown
			// for 120 seconds at once.
			fThread = new FirstTimeThread(new FirstTimeHandler(this), 1);
			fThread.start();
			sThread = new SecondTimeThread(new SecondTimeHandler(this));
			sThread.start();
		}
	}

	/**
	 * msg.what carries the seconds left, or -1 when the countdown is over. The no-argument Handler
	 * constructor binds to the Looper of the thread that creates it, which must be the UI thread
	 * for these view updates.
	 */
	private static class FirstTimeHandler extends Handler {
		ResetPwd0Activity activity;

		public FirstTimeHandler(ResetPwd0Activity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case -1:
					activity.sendcodeBtn0.setText("重新发送");
					activity.sendcodeBtn0.setVisibility(View.VISIBLE);
					break;
				default:
					activity.sendcodeBtn0.setVisibility(View.GONE);
					activity.secondTxt0.setText(msg.what + "");
					break;
			}
		}
	}

	/**
	 * Counts down from 60 or 120 and posts one message per second to its handler.
	 */
	private class FirstTimeThread extends Thread {
		private FirstTimeHandler timeHandler;
		private int curr;
		private volatile boolean cancelled;
		private int type;

		public FirstTimeThread(FirstTimeHandler timeHandler, int type) {
			super();
			this.timeHandler = timeHandler;
			this.type = type;
		}

		/**
		 * Called from the UI thread. curr is not volatile, so the volatile flag is what reliably
		 * stops the loop.
		 */
		void cancel() {
			cancelled = true;
			curr = 0;
		}

		@Override
		public void run() {
			if (type == 1) {
				curr = 60;
			} else {
				curr = 120;
			}
			// For type 1 it posts 60, 59 and so on down to 1 about a second apart, then -1. A
			// cancel breaks out early but still reaches the -1 post.
			while (curr > 0 && !cancelled) {
				timeHandler.sendEmptyMessage(curr);
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {}
				curr--;
			}
			timeHandler.sendEmptyMessage(-1);
		}
	}

	private static class SecondTimeHandler extends Handler {
		ResetPwd0Activity activity;

		public SecondTimeHandler(ResetPwd0Activity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case -1:
					activity.sendcodeBtn1.setText("重新发送");
					activity.sendcodeBtn1.setVisibility(View.VISIBLE);
					break;
				default:
					activity.sendcodeBtn1.setVisibility(View.GONE);
					activity.secondTxt1.setText(msg.what + "");
					break;
			}
		}
	}

	/**
	 * Same countdown as FirstTimeThread, but always 120 seconds, and it drives sendcodeBtn1 and
	 * secondTxt1 of the email row.
	 */
	private class SecondTimeThread extends Thread {
		private SecondTimeHandler timeHandler;
		private int curr;
		private volatile boolean cancelled;

		public SecondTimeThread(SecondTimeHandler timeHandler) {
			super();
			this.timeHandler = timeHandler;
		}

		void cancel() {
			cancelled = true;
			curr = 0;
		}

		@Override
		public void run() {
			curr = 120;
			while (curr > 0 && !cancelled) {
				timeHandler.sendEmptyMessage(curr);
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {}
				curr--;
			}
			timeHandler.sendEmptyMessage(-1);
		}
	}
}
