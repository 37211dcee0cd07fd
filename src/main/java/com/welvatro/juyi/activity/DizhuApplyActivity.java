/*
 * Lets the user apply for the landlord (地主) role in a community and then refreshes the stored
 * user. Clicking the submit button checks that every field is filled, then sends a DIZHU_APPLY
 * request. When that request succeeds, the screen fetches the current user with CLIENT_GET. When
 * the fetch succeeds, the fresh user is saved in the application context, a success dialog is
 * shown, and the screen closes. Each request opens a progress dialog in callBeforeDataBack, and
 * callAfterDataBack or callBackForGetDataFailed closes it.
 */
package com.welvatro.juyi.activity;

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
import com.welvatro.juyi.JuyiHttpInformation;
import com.welvatro.juyi.R;
import com.welvatro.juyi.model.User;

public class DizhuApplyActivity extends JuyiActivity {
	private ImageView titleLeft;
	private TextView titleTxt;
	private Button titleRight;

	private String commid; // 从别处传递过来的参数
	/**
	 * The user's token authorises both requests. The value taken in onCreate is replaced by the
	 * server copy after CLIENT_GET succeeds.
	 */
	private User user;

	private EditText nameEdit, phoneEdit,qqEdit,emailEdit,scoreEdit;
	private Button btn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_dizhuapply);
		super.onCreate(savedInstanceState);
		user=getApplicationContext().getUser();
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		JuyiHttpInformation info = (JuyiHttpInformation) netTask
				.getHttpInformation();
		switch (info) {
			case CLIENT_GET:
				showProgressDialog("更新积分信息");
				break;
			case DIZHU_APPLY:
				showProgressDialog("正在提交");
				break;
			default:
				break;
		}
	}

	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
		JuyiHttpInformation info = (JuyiHttpInformation) netTask
				.getHttpInformation();
		switch (info) {
			case CLIENT_GET:
			case DIZHU_APPLY:
				cancelProgressDialog();
				break;
			default:
				break;
		}
	}

	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		JuyiHttpInformation info = (JuyiHttpInformation) netTask
				.getHttpInformation();
		// Success runs in two steps: the apply request only starts the refresh, and the refresh
		// reports success to the user.
		switch (info) {
			case CLIENT_GET:
				HemaArrayResult<User> uResult=(HemaArrayResult<User>) baseResult;
				// Assumes the server returns at least one user; only the first is kept.
				user=uResult.getObjects().get(0);
				getApplicationContext().setUser(user);
				
				// The close is delayed 2000 ms on the button's handler so the user can read the
				// dialog first; the button must already be bound by findView.
				showTextDialog("提交成功，等待审核");
				btn.postDelayed(new Runnable() {
					@Override
					public void run() {
						finish();
					}
				}, 2000);
				break;
			case DIZHU_APPLY:
				// Refreshes the user after a successful application, so the screen works with the
				// user data the server holds now.
				getNetWorker().clientGet(user.getToken(),user.getId());
				break;
			default:
				break;
		}
	}

	@Override
	protected void callBackForServerFailed(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		JuyiHttpInformation info = (JuyiHttpInformation) netTask
				.getHttpInformation();
		// Both requests show the server's message on failure and leave the screen open for another
		// try.
		switch (info) {
			case CLIENT_GET:
			case DIZHU_APPLY:
				showTextDialog(baseResult.getMsg());
				break;
			default:
				break;
		}
	}

	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
		JuyiHttpInformation info = (JuyiHttpInformation) netTask
				.getHttpInformation();
		switch (info) {
			case CLIENT_GET:
			case DIZHU_APPLY:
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
		nameEdit = (EditText) findViewById(R.id.dizhuapply_name);
		phoneEdit = (EditText) findViewById(R.id.dizhuapply_phone);
		qqEdit = (EditText) findViewById(R.id.dizhuapply_qq);
		emailEdit = (EditText) findViewById(R.id.dizhuapply_email);
		scoreEdit = (EditText) findViewById(R.id.dizhuapply_score);
		btn = (Button) findViewById(R.id.dizhuapply_btn);
		
	}

	@Override
	protected void getExras() {
		commid = getIntent().getStringExtra("commid");
	}

	@Override
	protected void setListener() {
		titleLeft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				mInputMethodManager.hideSoftInputFromWindow(arg0.getWindowToken(),
						0);
				finish();
			}
		});
		titleTxt.setText("申请地主");
		titleRight.setVisibility(View.GONE);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Only name and email are trimmed; phone, QQ and score are sent as typed.
				String name=nameEdit.getText().toString().trim();
				String phone=phoneEdit.getText().toString();
				String qq=qqEdit.getText().toString();
				String email=emailEdit.getText().toString().trim();
				String score=scoreEdit.getText().toString();
				// Fields are checked in screen order, and only the first empty one is reported, so
				// one click shows at most one prompt.
				if(isNull(name)){
					showTextDialog("请输入姓名");
				}else if(isNull(phone)){
					showTextDialog("请输入电话");
				}else if(isNull(qq)){
					showTextDialog("请输入QQ");
				}else if(isNull(email)){
					showTextDialog("请输入email");
				}else if(isNull(score)){
					showTextDialog("请输入认缴积分");
				}else{
					getNetWorker().dizhuApply(user.getToken(), commid, name, phone, qq, email, score);
				}
				
			}
		});
	}

}
