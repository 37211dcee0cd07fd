/*
 * Lets the user claim the coupon passed in the "quan" intent extra. A button tap checks the phone
 * and name fields, then sends a coupon-receive request. When that succeeds, the current user is
 * fetched again and stored, a success dialog is shown, and the screen closes two seconds later.
 * Each of the two requests shows a progress dialog before it runs, which is cancelled when data
 * comes back or the request fails. setListener reads the views set in findView and the coupon set
 * in getExras, so both must run before it.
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
import com.welvatro.juyi.model.Coupon;
import com.welvatro.juyi.model.User;

public class GetQuanActivity extends JuyiActivity {
	private TextView quanname, quandate;
	private EditText phoneEdit, nameEdit;
	/**
	 * Filled on each button tap; only the name is trimmed, so the phone is sent exactly as typed.
	 */
	private String phone, name;
	private Button btn;
	private Coupon quan;

	private ImageView titleLeft;
	private TextView titleTxt;
	private Button titleRight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so views can be looked up as soon as the base
		// setup runs.
		setContentView(R.layout.activity_getquan);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		JuyiHttpInformation info = (JuyiHttpInformation) netTask
				.getHttpInformation();
		switch (info) {
		case COUPON_RECEIVE:
			showProgressDialog("正在提交");
			break;
		case CLIENT_GET:
			showProgressDialog("更新用户信息");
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
		case COUPON_RECEIVE:
		case CLIENT_GET:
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
		case COUPON_RECEIVE:
			// A successful claim is followed by a user refresh, so the cached user reflects the
			// new coupon. The progress dialog is swapped from the submit message to the refresh
			// message along the way.
			User user = getApplicationContext().getUser();
			getNetWorker().clientGet(user.getToken(), user.getId());
			break;
		case CLIENT_GET:
			HemaArrayResult<User> uResult = (HemaArrayResult<User>) baseResult;
			// The first returned user replaces the cached user for the whole application.
			User u = uResult.getObjects().get(0);
			getApplicationContext().setUser(u);
			showTextDialog("领取成功");
			// Posting on the button runs the close on the UI thread, 2000 ms later, leaving time
			// to read the success dialog.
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
		JuyiHttpInformation info = (JuyiHttpInformation) netTask
				.getHttpInformation();
		switch (info) {
		case COUPON_RECEIVE:
		case CLIENT_GET:
			// A server-side rejection of either request shows the server's own message text.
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
		case COUPON_RECEIVE:
		case CLIENT_GET:
			// A network-level failure only clears the progress dialog; no message is shown.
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

		quanname = (TextView) findViewById(R.id.getquan_name);
		quandate = (TextView) findViewById(R.id.getquan_date);
		phoneEdit = (EditText) findViewById(R.id.getquan_phone_edit);
		nameEdit = (EditText) findViewById(R.id.getquan_name_edit);
		btn = (Button) findViewById(R.id.getquan_btn);

	}

	@Override
	protected void getExras() {
		quan = (Coupon) getIntent().getSerializableExtra("quan");
	}

	@Override
	protected void setListener() {
		titleLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(),
						0); // 强制隐藏键盘
				finish();
			}
		});
		titleTxt.setText("领取优惠券");
		titleRight.setVisibility(View.GONE);

		quanname.setText(quan.getName());
		quandate.setText("使用期限:" + quan.getBegindate() + "至"
				+ quan.getEnddate());
		// The phone field is prefilled from the stored user's mobile number but can still be
		// edited before submitting.
		phoneEdit.setText(getApplicationContext().getUser().getMobile());
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				phone = phoneEdit.getText().toString();
				name = nameEdit.getText().toString().trim();
				if (isNull(phone)) {
					showTextDialog("请输入手机号");
				} else if (isNull(name)) {
					showTextDialog("请输入姓名");
				} else {
					// The request carries the user's token, the coupon id and the entered name and
					// phone; the result arrives through the callbacks above.
					getNetWorker().quanReceive(
							getApplicationContext().getUser().getToken(),
							quan.getId(), name, phone);
				}
			}
		});
	}

}
