/*
 * Lets the user replace the account's phone number in a chain of network calls, each started from
 * the previous call's callback. Tapping send checks the number's format, then asks the server to
 * verify it; a failed verify means the number is free, so a code is requested and a 60-second
 * countdown starts. Tapping finish verifies the typed code; success saves the number. After the
 * save succeeds, the activity returns the number to its caller. The field phone is set only when
 * send passes validation, and finish reads it, so send must come first.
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
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.juyi.JuyiActivity;
import com.welvatro.juyi.JuyiHttpInformation;
import com.welvatro.juyi.R;

public class ChangePhoneActivity extends JuyiActivity {
	private ImageView titleLeft;
	private TextView titleTxt;
	private Button titleRight;
	private EditText phoneEdit;
	private ImageView delete;
	private TextView textView;
	private EditText codeEdit;
	private Button sendcodeBtn;
	private Button finishBtn;
	private TimeThread timeThread;
	private TextView secondTxt;
	private String phone;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_changephone);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		JuyiHttpInformation info = (JuyiHttpInformation) netTask
				.getHttpInformation();
		switch (info) {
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

	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
		JuyiHttpInformation info = (JuyiHttpInformation) netTask
				.getHttpInformation();
		switch (info) {
		case CLIENT_VERIFY:
		case CODE_GET:
		case CODE_VERIFY:
		case CLIENT_SAVE:
			cancelProgressDialog();
			break;
		}
	}

	/**
	 * A server success on CLIENT_VERIFY means the number is already registered, so the chain stops
	 * there with a toast.
	 */
	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		JuyiHttpInformation info = (JuyiHttpInformation) netTask
				.getHttpInformation();
		switch (info) {
		case CLIENT_VERIFY:
			showJuyiToast("该手机号已经被注册了");
			break;
		case CODE_GET:
			// Only started after a code was sent, so onDestroy finds timeThread null if no code
			// was ever requested.
			textView.setText("验证码已发送到 " + HemaUtil.hide(phone, "1"));
			textView.setVisibility(View.VISIBLE);
			timeThread = new TimeThread(new TimeHandler(ChangePhoneActivity.this));
			timeThread.start();
			break;
		case CODE_VERIFY:
			getNetWorker().clientSave(getApplicationContext().getUser().getToken(),
					"6", phone);
			break;
		// The result intent carries the new number under "phone"; the 2000 ms delay lets the toast
		// be seen before finish closes the screen.
		case CLIENT_SAVE:
			showJuyiToast("新手机号绑定成功");
			titleTxt.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					Intent it = getIntent();
					it.putExtra("phone", phone);
					setResult(RESULT_OK, it);
					finish();
				}
			}, 2000);
			
			break;
		}
	}

	@Override
	protected void callBackForServerFailed(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		JuyiHttpInformation info = (JuyiHttpInformation) netTask
				.getHttpInformation();
		// Here a failed CLIENT_VERIFY is the expected path: it means the number is not yet
		// registered, so the code request follows.
		switch (info) {
		case CLIENT_VERIFY:
			getNetWorker().codeGet("1", phone);
			break;
		case CODE_GET:
		case CODE_VERIFY:
		case CLIENT_SAVE:
			showTextDialog(baseResult.getMsg());
			break;
		}
	}

	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
		JuyiHttpInformation info = (JuyiHttpInformation) netTask
				.getHttpInformation();
		switch (info) {
		case CLIENT_VERIFY:
		case CODE_GET:
		case CODE_VERIFY:
		case CLIENT_SAVE:
			cancelProgressDialog();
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
		finishBtn = (Button) findViewById(R.id.reg0_next);
	}

	@Override
	protected void getExras() {

	}

	@Override
	protected void setListener() {
		titleLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(),
						0); // 强制隐藏键盘
				ChangePhoneActivity.this.finish();
			}
		});
		// The title is set in setListener, so it depends on findView having run first.
		titleTxt.setText("更换手机号");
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

			// The delete icon tracks whether the field has text, so it is hidden again after the
			// delete button clears the field.
			@Override
			public void afterTextChanged(Editable s) {
				String str = phoneEdit.getText().toString();
				if (isNull(str)) {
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
		sendcodeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String input = phoneEdit.getText().toString();
				if (isNull(input)){
					showJuyiToast("请输入手机号");
				} else {
					// Exactly eleven digits, e.g. "13800000000" passes while "1380000000" (ten
					// digits) or "+8613800000000" fails; nothing else is checked on the device.
					String mobile = "\\d{11}";
					if (!input.matches(mobile)){
						showJuyiToast("您输入的手机号不正确");
					} else {
						phone = input;
						getNetWorker().clientVerify(phone);
					}
				}
			}
		});
		finishBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// phone is null until send has passed validation, so this stops code checks before
				// any code was requested.
				if (isNull(phone)){
					showJuyiToast("请先验证手机号");
				} else {
					String code = codeEdit.getText().toString();
					if (isNull(code)){
						showJuyiToast("请输入验证码");
					} else {
						getNetWorker().codeVerify("1", phone, code,"0");
					}
				}
			}
		});
	}
	@Override
	protected void onDestroy() {
		if (timeThread != null) {
			timeThread.cancel();
		}
		super.onDestroy();
	}
	/**
	 * Declared static and given the activity explicitly, so the handler class itself holds no
	 * implicit outer reference.
	 */
	private static class TimeHandler extends Handler {
		ChangePhoneActivity activity;

		public TimeHandler(ChangePhoneActivity activity) {
			super();
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			// what carries either the seconds remaining (60 down to 1), which hides the send
			// button and shows the count, or -1, which brings the button back as a resend button.
			switch (msg.what) {
			case -1:
				activity.sendcodeBtn.setText("重新发送");
				activity.sendcodeBtn.setVisibility(View.VISIBLE);
				break;
			default:
				activity.sendcodeBtn.setVisibility(View.GONE);
				activity.secondTxt.setText(msg.what+"");
				break;
			}
		}
	}

	private class TimeThread extends Thread {
		private int curr;
		private volatile boolean cancelled;
		private TimeHandler timeHandler;
		public TimeThread(TimeHandler timeHandler) {
			super();
			this.timeHandler = timeHandler;
		}
		/**
		 * Setting cancelled makes the loop exit at its next check, within about a second; curr is
		 * zeroed as well, which also ends the loop.
		 */
		void cancel() {
			cancelled = true;
			curr = 0;
		}
		@Override
		public void run() {
			curr = 60;
			while (curr > 0 && !cancelled) {
				timeHandler.sendEmptyMessage(curr);
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
				}
				curr--;
			}
			timeHandler.sendEmptyMessage(-1);
		}
	}
}
