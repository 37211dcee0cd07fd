/*
 * Shows the verification question of the group being joined, collects the user's answer and
 * submits it as a GROUP_OPERATE request. The network callbacks for that request show a progress
 * dialog while it runs. On success they show a confirmation and close the screen after two
 * seconds; on a server error they show the server's message. Other request types are ignored by
 * every callback.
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
import com.welvatro.juyi.model.Group;

/**
 * 入群验证界面
 */
public class JoinGroupVerifyActivity extends JuyiActivity {

	private ImageView titleLeft;
	private TextView titleTxt;
	private Button titleRight;

	private TextView question;// 问题
	private EditText edit;// 答案
	private Button btn;

	private Group group;// 待加入的群

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_joingroupverify);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		JuyiHttpInformation information = (JuyiHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case GROUP_OPERATE:
			showProgressDialog("正在提交");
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
		case GROUP_OPERATE:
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
		case GROUP_OPERATE:
			showTextDialog("提交成功，等待对方验证");
			// The close is delayed by 2000 ms on the button's handler so the success dialog stays
			// visible before the activity finishes.
			btn.postDelayed(new Runnable() {
				@Override
				public void run() {
					finish();
				}
			}, 2000);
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
		case GROUP_OPERATE:
			// The server's own message is shown, so the user sees why the request was refused.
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
		case GROUP_OPERATE:
			// When the data could not be fetched, the progress dialog is dismissed without any
			// message being shown.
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

		question = (TextView) findViewById(R.id.joingroupverify_question);
		edit = (EditText) findViewById(R.id.joingroupverify_edit);
		btn = (Button) findViewById(R.id.joingroupverify_btn);
	}

	@Override
	protected void getExras() {
		// The launching intent must carry a Group under the key "group", because setListener reads
		// its question and id without a null check.
		group = (Group) getIntent().getSerializableExtra("group");
	}

	@Override
	protected void setListener() {
		titleLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The soft keyboard is hidden first, since the answer field may still have focus
				// when the screen closes.
				mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(),
						0);
				finish();
			}
		});
		titleTxt.setText("入群验证");
		titleRight.setVisibility(View.GONE);

		question.setText(group.getQuestion());
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The answer is trimmed before the check, so surrounding spaces are never sent.
				String answer = edit.getText().toString().trim();
				if (isNull(answer)) {
					showTextDialog("请填写验证答案");
					return;
				}
				// The user's token, the group id and the answer are sent with the fixed codes "11"
				// and "1". The outcome arrives in the callbacks under GROUP_OPERATE.
				getNetWorker().groupOperate(
						getApplicationContext().getUser().getToken(), "11",
						group.getId(), "1", answer);
			}
		});
	}
}
