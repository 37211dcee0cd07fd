/*
 * Binds a new phone number to the signed-in user through a chain of server calls driven by the
 * base activity's callbacks. A send-code tap checks for eleven digits and calls clientVerify. A
 * server failure for that check is taken to mean the number is free and triggers codeGet, while a
 * success means it is already registered. A sent code starts a 60-second countdown thread that
 * posts ticks through a Handler. The submit tap calls codeVerify, its success calls clientSave,
 * and a successful save broadcasts the number and closes the screen.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.HemaUtil;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.juyi.JuyiActivity;
import com.welvatro.juyi.JuyiHttpInformation;
import com.welvatro.juyi.R;

public class ChangePhone1Activity extends JuyiActivity {
	private ImageView titleLeft, delete;
	private TextView titleTxt, textView, secondTxt;
	private Button titleRight, sendcodeBtn, finishBtn;
	private EditText phoneEdit, codeEdit;

	/**
	 * Set only when a send-code tap passes the eleven-digit check; the code, verify and save
	 * requests all reuse it.
	 */
	private String phone;
	/**
	 * Created anew each time a code is sent, and kept so onDestroy can stop the countdown.
	 */
	private TimeThread timeThread;

	/**
	 * Shows a progress dialog naming the step for each of the four requests this screen makes; any
	 * other request type gets no dialog.
	 */
	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		JuyiHttpInformation information = (JuyiHttpInformation) netTask
				.getHttpInformation();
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
		case CLIENT_SAVE:
			showProgressDialog("正在保存");
			break;
		}
	}

	/**
	 * Closes the dialog opened in callBeforeDataBack once any of the four requests returns.
	 */
	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
		JuyiHttpInformation information = (JuyiHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case CLIENT_VERIFY:
		case CODE_GET:
		case CODE_VERIFY:
		case CLIENT_SAVE:
			cancelProgressDialog();
			break;
		}
	}

	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		JuyiHttpInformation information = (JuyiHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case CLIENT_VERIFY:
			// A success for the check means the number is already taken, so the flow stops here
			// and no code is requested.
			showJuyiToast("该手机号已经被注册了");
			break;
		case CODE_GET:
			textView.setText("验证码已发送到 " + HemaUtil.hide(phone, "1"));
			textView.setVisibility(View.VISIBLE);
			// Each tick message carries the seconds left in what, from 60 down to 1, then -1 when
			// the count ends.
			timeThread = new TimeThread(new TimeHandler(this));
			timeThread.start();
			break;
		case CODE_VERIFY:
			// A verified code moves straight on to saving, using the token of the user read from
			// the application context.
			getNetWorker().clientSave(getApplicationContext().getUser().getToken(),
					"6", phone);
			break;
		// Listeners for the "com.welvatro.juyi.changephone" action receive the new number in the
		// "phone" extra; closing is delayed 2000 ms so the toast stays visible.
		case CLIENT_SAVE:
			showJuyiToast("新手机号绑定成功");
			Intent it = new Intent();
			it.setAction("com.welvatro.juyi.changephone");
			it.putExtra("phone", phone);
			sendBroadcast(it);
			titleTxt.postDelayed(new Runnable() {
				@Override
				public void run() {
					finish();
				}
			}, 2000);
			break;
		}
	}

	/**
	 * For CLIENT_VERIFY a server failure is the path forward; for the other three requests the
	 * server's message is shown in a dialog.
	 */
	@Override
	protected void callBackForServerFailed(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		JuyiHttpInformation information = (JuyiHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case CLIENT_VERIFY:
			// The registration check failing means the number is free, so the verification code is
			// requested for it here.
			getNetWorker().codeGet("1", phone);
			break;
		case CODE_GET:
		case CODE_VERIFY:
		case CLIENT_SAVE:
			showTextDialog(baseResult.getMsg());
			break;
		}
	}

	/**
	 * When no data comes back at all, the dialog is only closed; no message is shown and phone
	 * keeps its value.
	 */
	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
		JuyiHttpInformation information = (JuyiHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case CLIENT_VERIFY:
		case CODE_GET:
		case CODE_VERIFY:
		case CLIENT_SAVE:
			cancelProgressDialog();
			break;
		}
	}

	@Override
	protected void getExras() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_changephone);
		super.onCreate(savedInstanceState);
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
		finishBtn = (Button) findViewById(R.id.reg0_next);
	}

	@Override
	protected void setListener() {
		titleLeft.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0); 
				finish();
			}
		});
		titleTxt.setText("绑定新手机号");
		titleRight.setVisibility(View.GONE);
		phoneEdit.setHint("请输入新手机号");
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
				// Shows the clear button only while the field has text, as judged by isNull.
				String str = phoneEdit.getText().toString();
				if (isNull(str))
					delete.setVisibility(View.INVISIBLE);
				else
					delete.setVisibility(View.VISIBLE);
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
				String input = phoneEdit.getText().toString();
				if (isNull(input))
					showJuyiToast("请输入手机号");
				else {
					// matches must fit the whole string, so exactly eleven digits pass:
					// 12345678901 is accepted, while 1234567890 (ten digits) or a number with
					// spaces is rejected.
					String mobile = "\\d{11}"; // 手机号的Regex
					if (!input.matches(mobile)) {
						showJuyiToast("您输入的手机号不正确");
					} else {
						phone = input;
						getNetWorker().clientVerify(phone);
					}
				}
			}
		});

		finishBtn.setText("提交");
		finishBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// phone is the number taken at the last send-code tap that passed the check, not
				// what the field shows now.
				if (isNull(phone)) {
					showJuyiToast("请先验证手机号");
					return;
				}
				String code = codeEdit.getText().toString();
				if (isNull(code)) {
					showJuyiToast("请输入验证码");
				} else {
					getNetWorker().codeVerify("1", phone, code, "0");
				}
			}
		});
	}

	/**
	 * 手机验证码倒数
	 */
	private static class TimeHandler extends Handler {
		/**
		 * Built with the no-argument Handler constructor, so its messages run on the thread that
		 * created it, which must have a Looper. A -1 restores the send button as a resend button;
		 * any other value hides the button and shows the seconds left.
		 */
		ChangePhone1Activity activity;

		public TimeHandler(ChangePhone1Activity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -1:
				activity.sendcodeBtn.setText("重新发送");
				activity.sendcodeBtn.setVisibility(View.VISIBLE);
				break;
			default:
				activity.sendcodeBtn.setVisibility(View.GONE);
				activity.secondTxt.setText(msg.what + "");
				break;
			}
		}
	}

	/**
	 * 60秒
	 */
	private class TimeThread extends Thread {
		/**
		 * Written by both run and cancel; cancel sets cancelled and zeroes curr, and either one
		 * ends the loop at its next check.
		 */
		private int curr;
		private volatile boolean cancelled;
		private TimeHandler timeHandler;

		public TimeThread(TimeHandler handler) {
			timeHandler = handler;
		}

		void cancel() {
			cancelled = true;
			curr = 0;
		}

		@Override
		public void run() {
			// Sends 60, 59, … 1 one second apart, then -1. An interrupt is swallowed, so that tick
			// just comes early. After a cancel, -1 is still sent.
			for (curr = 60; curr > 0 && !cancelled; curr--) {
				timeHandler.sendEmptyMessage(curr);
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
				}
			}
			timeHandler.sendEmptyMessage(-1);
		}
	}

	@Override
	protected void onDestroy() {
		// Ends the countdown at its next loop check; the final -1 message may still be posted.
		if (timeThread != null)
			timeThread.cancel();
		super.onDestroy();
	}

}
