/*
 * Lets the user held in the application context apply for a type "1" or type "2" (gold) membership
 * card. On creation it requests the general info, whose first record supplies the price shown in
 * the score view for the selected card type. The radio group keeps the card type, the two
 * underline views and the price in step. The submit button checks the invite flag and the five
 * form fields, then calls memberAdd. On success that is chained to a client refresh, which stores
 * the new user and closes the screen.
 */
package com.welvatro.juyi.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaArrayResult;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_FrameWork.result.HemaPageArrayResult;
import com.welvatro.juyi.JuyiActivity;
import com.welvatro.juyi.JuyiHttpInformation;
import com.welvatro.juyi.R;
import com.welvatro.juyi.model.NormalInfo;
import com.welvatro.juyi.model.User;

/**
 * 领取会员卡
 * 
 */
public class GetCardActivity extends JuyiActivity {
	private ImageView titleLeft;
	private TextView titleTxt;
	private Button titleRight;

	private RadioGroup rg;
	private View line0, line1;
	private TextView score;
	private EditText nameEdit, phoneEdit, emailEdit, addressEdit, zipEdit;
	private Button btn;

	private User user;
	/**
	 * Sent unchanged to memberAdd; only the radio listener changes it, and the button handler
	 * checks a "2" against the invite flag a second time.
	 */
	private String type = "1";// 默认为类型1，类型2为金卡

	/**
	 * Null until NORMALINFO_GET succeeds, so the radio listener only updates the price once this
	 * is set.
	 */
	private NormalInfo ni;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_getcard);
		super.onCreate(savedInstanceState);
		// Read once here and used for the token and id of later requests; the CLIENT_GET success
		// path replaces the user in the application context but not this field.
		user = getApplicationContext().getUser();
		getNetWorker().normalInfoGet();
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		JuyiHttpInformation info = (JuyiHttpInformation) netTask
				.getHttpInformation();
		switch (info) {
		case CLIENT_GET:
			showProgressDialog("更新用户信息");
			break;
		case NORMALINFO_GET:
			showProgressDialog("获取积分信息");
			break;
		case MEMBER_ADD:
			showProgressDialog("正在领取");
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
		case NORMALINFO_GET:
		case MEMBER_ADD:
			// All three requests share one progress dialog, so each one closes it here whatever it
			// returned.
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
		switch (info) {
		case CLIENT_GET:
			@SuppressWarnings("unchecked")
			HemaArrayResult<User> uResult = (HemaArrayResult<User>) baseResult;
			// The first returned user becomes the application's current user, so the new
			// membership shows up on other screens.
			User u = uResult.getObjects().get(0);
			getApplicationContext().setUser(u);
			showTextDialog("领取成功");
			// The 2000 ms delay keeps the success dialog visible before the screen closes with
			// RESULT_OK for the caller.
			btn.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					setResult(RESULT_OK);
					finish();
				}
			}, 2000);
			break;
		case NORMALINFO_GET:
			@SuppressWarnings("unchecked")
			HemaPageArrayResult<NormalInfo> nResult = (HemaPageArrayResult<NormalInfo>) baseResult;
			ni = nResult.getObjects().get(0);
			score.setText(ni.getMembertype1price());
			break;
		case MEMBER_ADD:
			// A successful MEMBER_ADD does not close the screen itself. The full path is
			// memberAdd, then clientGet, then finish.
			getNetWorker().clientGet(user.getToken(), user.getId());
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
		switch (info) {
		case CLIENT_GET:
		case NORMALINFO_GET:
		case MEMBER_ADD:
			// Errors reported by the server show their message. Network failures below only close
			// the dialog, with no text shown.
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
		case NORMALINFO_GET:
		case MEMBER_ADD:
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

		rg = (RadioGroup) findViewById(R.id.getcard_rg);
		line0 = (View) findViewById(R.id.getcard_line0);
		line1 = (View) findViewById(R.id.getcard_line1);
		score = (TextView) findViewById(R.id.getcard_score);
		nameEdit = (EditText) findViewById(R.id.getcard_name);
		phoneEdit = (EditText) findViewById(R.id.getcard_phone);
		emailEdit = (EditText) findViewById(R.id.getcard_email);
		addressEdit = (EditText) findViewById(R.id.getcard_address);
		zipEdit = (EditText) findViewById(R.id.getcard_zip);
		btn = (Button) findViewById(R.id.getcard_btn);
	}

	@Override
	protected void getExras() {

	}

	@Override
	protected void setListener() {
		titleLeft.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(),
						0);
				finish();
			}
		});
		titleTxt.setText("领取会员卡");
		titleRight.setVisibility(View.GONE);
		rg.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.getcard_rb0:
					line0.setVisibility(View.VISIBLE);
					line1.setVisibility(View.INVISIBLE);
					if (ni != null)
						score.setText(ni.getMembertype1price());
					type = "1";
					break;
				case R.id.getcard_rb1:
					// With flag "0", checking rb0 fires this listener again. The rb0 branch then
					// restores the type to "1" and resets the lines and price, and only after that
					// does the toast appear.
					if("0".equals(user.getMemberinviteflag())){
						rg.check(R.id.getcard_rb0);
						showJuyiToast("金卡会员仅接受邀请申领");
						return;
					}
					line0.setVisibility(View.INVISIBLE);
					line1.setVisibility(View.VISIBLE);
					if (ni != null)
						score.setText(ni.getMembertype2price());
					type = "2";
					break;
				default:
					break;
				}
			}
		});
		btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener already blocks choosing rb1 with flag "0". This check repeats that
				// rule at submit time.
				if("2".equals(type) && "0".equals(user.getMemberinviteflag())){
					showJuyiToast("金卡会员仅接受邀请申领");
					return;
				}
				String name = nameEdit.getText().toString();
				String phone = phoneEdit.getText().toString();
				String email = emailEdit.getText().toString();
				String address = addressEdit.getText().toString();
				String zipcode = zipEdit.getText().toString();
				// Fields are checked in on-screen order, and the first one that isNull reports
				// stops the submit with its own toast.
				if (isNull(name)) {
					showJuyiToast("请输入姓名");
					return;
				}
				if (isNull(phone)) {
					showJuyiToast("请输入电话");
					return;
				}
				if (isNull(email)) {
					showJuyiToast("请输入邮箱");
					return;
				}
				if (isNull(address)) {
					showJuyiToast("请输入地址");
					return;
				}
				if (isNull(zipcode)) {
					showJuyiToast("请输入邮编");
					return;
				}
				// The zip code is passed before the address, which is not the order in which they
				// were read above.
				getNetWorker().memberAdd(user.getToken(), type, name, phone,
						email, zipcode, address);
			}
		});
	}
}
