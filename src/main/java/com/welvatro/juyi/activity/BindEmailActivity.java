/*
 * Binds an email address to the signed-in user through a three-request chain. A send tap checks
 * the address, stores it in email and requests a code (CODE_GET). Success there shows the masked
 * address and starts a 60-second countdown thread that reports to the UI through TimeHandler. A
 * finish tap verifies the typed code against the stored address (CODE_VERIFY), whose success
 * triggers a save with the user's token (CLIENT_SAVE). After the save the address is returned to
 * the caller as the activity result.
 */
package com.welvatro.juyi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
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

public class BindEmailActivity extends JuyiActivity{
	private ImageView titleLeft;
	private TextView titleTxt;
	private Button titleRight;
	
	private EditText phoneEdit;
	private ImageView delete;
	private TextView textView;
	private EditText codeEdit;
	private Button sendcodeBtn;
	private TextView secondTxt;
	private Button finishBtn;
	/**
	 * Replaced by a new thread on each successful code request; onDestroy cancels only the one
	 * held here.
	 */
	private TimeThread timeThread;
	/**
	 * Written only by the send button's listener, then read by verification, the save request and
	 * the result intent, so all three use the same address.
	 */
	private String email;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_changephone);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask mHemaNetTask) {
		// Each request in this screen is identified by a JuyiHttpInformation constant, and this
		// switch only picks the progress message for the three it sends.
		JuyiHttpInformation information = (JuyiHttpInformation) mHemaNetTask.getHttpInformation();
		switch (information) {
		case CODE_GET:
			showProgressDialog("正在获取验证码");
			break;
		case CODE_VERIFY:
			showProgressDialog("正在验证随机码");
			break;
		case CLIENT_SAVE:
			showProgressDialog("正在保存");
			break;
		default:
			break;
		}
	
	}

	@Override
	protected void callAfterDataBack(HemaNetTask mHemaNetTask) {
		JuyiHttpInformation information = (JuyiHttpInformation) mHemaNetTask.getHttpInformation();
		switch (information) {
		case CODE_GET:
		case CODE_VERIFY:
		case CLIENT_SAVE:
			// The progress dialog opened in callBeforeDataBack is closed here for the same three
			// requests, whether the server accepts or rejects them.
			cancelProgressDialog();
			break;
		default:
			break;
		}
		
	}

	@Override
	protected void callBackForServerSuccess(HemaNetTask mHemaNetTask,
			HemaBaseResult baseResult) {
		JuyiHttpInformation information = (JuyiHttpInformation) mHemaNetTask.getHttpInformation();
		switch (information) {
		case CODE_GET:
			// The address is masked by HemaUtil.hide with mode "2" before it is shown, so the full
			// address does not appear in the confirmation text.
			String showPhone = HemaUtil.hide(email, "2");
			textView.setText("验证码已发送到 "+showPhone);
			textView.setVisibility(View.VISIBLE);
			timeThread=new TimeThread(new TimeHandler(this));
			timeThread.start();
			break;
		case CODE_VERIFY:
			// A passed code check leads straight into the save request, passing the user's token,
			// category "7" and the stored address; the user takes no second step.
			String encrypt_id =getApplicationContext().getUser().getToken();
			String category="7";
			getNetWorker().clientSave(encrypt_id, category, email);
			break;
		case CLIENT_SAVE:
			showTextDialog("保存成功");
			// The delay of 2000 ms gives the success dialog time to be seen before the result is
			// set and the screen closes.
			titleTxt.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					// The launching intent is reused as the result, with the bound address under
					// the "email" extra.
					Intent intent = getIntent();
					intent.putExtra("email", email);
					setResult(RESULT_OK, intent);
					finish();
				}
			}, 2000);
			break;

		default:
			break;
		}
		
	}

	@Override
	protected void callBackForServerFailed(HemaNetTask mHemaNetTask,
			HemaBaseResult baseResult) {
		JuyiHttpInformation information = (JuyiHttpInformation) mHemaNetTask.getHttpInformation();
		switch (information) {
		case CODE_GET:
		case CODE_VERIFY:
		case CLIENT_SAVE:
			// A server-side rejection of any step shows the server's own message and leaves the
			// stored address in place, so the user can retry.
			showTextDialog(baseResult.getMsg());
			break;

		default:
			break;
		}
		
	}
	@Override
	protected void callBackForGetDataFailed(HemaNetTask mHemaNetTask,
			int failedType) {
		JuyiHttpInformation information = (JuyiHttpInformation) mHemaNetTask.getHttpInformation();
		switch (information) {
		case CODE_GET:
		case CODE_VERIFY:
		case CLIENT_SAVE:
			// A request that failed before reaching the server only closes the progress dialog; no
			// message is shown.
			cancelProgressDialog();
			break;

		default:
			break;
		}
		
	}

	@Override
	protected void findView() {
		titleLeft=(ImageView)findViewById(R.id.title_left);
		titleTxt=(TextView)findViewById(R.id.title_text);
		titleRight=(Button)findViewById(R.id.title_right);
		
		// The layout's phone-number field and ids are reused; phoneEdit holds the email address on
		// this screen.
		phoneEdit=(EditText)findViewById(R.id.reg0_mobile);
		delete=(ImageView)findViewById(R.id.reg0_delete);
		textView=(TextView)findViewById(R.id.reg0_text);
		codeEdit=(EditText)findViewById(R.id.reg0_code);
		sendcodeBtn=(Button)findViewById(R.id.reg0_sendcode);
		secondTxt=(TextView)findViewById(R.id.second);
		finishBtn=(Button)findViewById(R.id.reg0_next);
	}

	@Override
	protected void getExras() {
		
	}

	@Override
	protected void setListener() {
		titleLeft.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mInputMethodManager.hideSoftInputFromWindow(
						v.getWindowToken(), 0);
				finish();
			}
		});
		titleTxt.setText("绑定邮箱");
		titleRight.setVisibility(View.GONE);
		
		phoneEdit.setHint("请输入邮箱地址");
		phoneEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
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
				// The clear icon is shown only while the field has text; INVISIBLE keeps its space
				// in the layout.
				String phone=phoneEdit.getText().toString();
				if (isNull(phone)) {
					delete.setVisibility(View.INVISIBLE);
				}else{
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
				// The address is stored once it passes the checks. Verification later uses this stored
				// value, not whatever the field holds at that point.
				String input = phoneEdit.getText().toString();
				if (isNull(input)) {
					showJuyiToast("请输入邮箱地址");
					return;
				} else {
					// The only format check is the presence of '@', so "a@" passes and "abc" is
					// rejected.
					boolean isContain = input.contains("@");
					if (!isContain) {
						showJuyiToast("地址格式不正确");
						return;
					}
					email = input;
					getNetWorker().codeGet("1", email);
				}
			}
		});
		finishBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The address stays null until a send tap has passed the checks.
				if(isNull(email)){
					showJuyiToast("请先获取验证码");
					return;
				}
				String code=codeEdit.getText().toString();
				if(isNull(code)){
					showJuyiToast("请输入验证码");
					return;
				}
				String type="0";
				getNetWorker().codeVerify("2", email, type, code);	
			}
		});
		
	}
	/**
	 * Static, holding the activity in a field, and bound to the looper of the thread that
	 * constructs it, so the countdown thread's messages update views on that thread.
	 */
	private static class TimeHandler extends Handler {
		
		BindEmailActivity activity;

		public TimeHandler(BindEmailActivity activity){
			this.activity=activity;
		}
		 
		@Override
		public void handleMessage(Message msg) {
			int what=msg.what;
			switch (what) {
			// -1 marks the end of the countdown and brings the send button back as a resend
			// button.
			case -1:
				activity.sendcodeBtn.setText("重新发送");
				activity.sendcodeBtn.setVisibility(View.VISIBLE);
				break;

			default:
				// Any other value is the remaining seconds; the send button stays hidden while
				// they are shown.
				activity.sendcodeBtn.setVisibility(View.GONE);
				activity.secondTxt.setText(""+msg.what);
				break;
			}
		}
	}
	// Counts down from 60 seconds, posting each remaining second and -1 when done
	private class TimeThread extends Thread{
		private TimeHandler timeHandler;
		private int curr;
		private volatile boolean cancelled;
		public TimeThread(TimeHandler timeHandler) {
			this.timeHandler=timeHandler;
		}
		@Override
		public void run() {
			// Posts 60, 59, …, 1 at one-second intervals; when curr reaches 0 the loop ends and -1
			// follows, 61 messages in all.
			curr=60;
			while (curr>0 && !cancelled) {
				timeHandler.sendEmptyMessage(curr);
				try {
					sleep(1000);
				} catch (InterruptedException e) {
					
				}
				curr-=1;
			}
			timeHandler.sendEmptyMessage(-1);
		}
		/**
		 * Setting the volatile flag ends the loop after the current sleep; the -1 message is still
		 * posted after the loop.
		 */
		void cancel(){
			cancelled=true;
			curr=0;
		}
	}
	@Override
	protected void onDestroy() {
		 // timeThread is null until a code request has succeeded.
		 if (timeThread != null) {
			 timeThread.cancel();
		 }
		super.onDestroy();
	}
}
