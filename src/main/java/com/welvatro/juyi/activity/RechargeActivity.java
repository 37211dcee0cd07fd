/*
 * Runs a recharge screen where the user enters an amount, picks Alipay or UnionPay, and the server
 * is asked for a trade for that amount. When the server replies, the matching payment SDK starts.
 * Alipay runs on a worker thread and reports back through AlipayHandler, while UnionPay returns
 * through onActivityResult. A payment judged successful calls refresh, which reloads the user with
 * CLIENT_GET, stores it in the application context and closes the screen with RESULT_OK. Each of
 * the three requests shows a progress dialog before data comes back and cancels it afterwards or
 * on failure.
 */
package com.welvatro.juyi.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alipay.android.app.sdk.AliPay;
import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaArrayResult;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.juyi.JuyiActivity;
import com.welvatro.juyi.JuyiHttpInformation;
import com.welvatro.juyi.R;
import com.welvatro.juyi.alipay.Result;
import com.welvatro.juyi.model.AlipayTrade;
import com.welvatro.juyi.model.UnionTrade;
import com.welvatro.juyi.model.User;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

public class RechargeActivity extends JuyiActivity {
	private ImageView titleLeft;
	private TextView titleTxt;
	private Button titleRight;
	private TextView name;
	private TextView one;
	private TextView two;
	private TextView three;
	private TextView five;
	private EditText edit;
	private View alipayView;
	private View unionpayView;
	private View tenpayView;
	private CheckBox box0;
	private CheckBox box1;
	private CheckBox box2;
	private Button btn;

	private User user;
	private String fee;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate so that any findViewById calls made during the
		// base class setup find these views; name is used straight after super returns.
		setContentView(R.layout.activity_recharge);
		super.onCreate(savedInstanceState);
		// Cached once here; its token and id are sent with every alipay, unionpay and clientGet
		// request on this screen.
		user = getApplicationContext().getUser();
		name.setText(user.getNickname());
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		JuyiHttpInformation info = (JuyiHttpInformation) netTask.getHttpInformation();
		switch (info) {
		case CLIENT_GET:
			showProgressDialog("更新积分");
			break;
		case ALIPAY:
		case UNIONPAY:
			showProgressDialog("请稍候");
			break;
		default:
			break;
		}
	}

	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
		JuyiHttpInformation info = (JuyiHttpInformation) netTask.getHttpInformation();
		switch (info) {
		case CLIENT_GET:
		case ALIPAY:
		case UNIONPAY:
			cancelProgressDialog();
			break;
		default:
			break;
		}
	}

	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask, HemaBaseResult baseResult) {
		JuyiHttpInformation info = (JuyiHttpInformation) netTask.getHttpInformation();
		switch (info) {
		case CLIENT_GET:
			// CLIENT_GET is only sent by refresh after a payment counts as successful, so its
			// success is taken as the recharge being credited; the updated user is the first
			// object of the array result.
			showTextDialog("充值成功");
			HemaArrayResult<User> mResult = (HemaArrayResult<User>) baseResult;
			User u = mResult.getObjects().get(0);
			getApplicationContext().setUser(u);
			// The two-second delay keeps the success dialog visible before the screen finishes,
			// and RESULT_OK lets the caller know the user was updated.
			titleTxt.postDelayed(new Runnable() {

				@Override
				public void run() {
					setResult(Activity.RESULT_OK);
					finish();
				}
			}, 2000);
			break;
		case ALIPAY:
			HemaArrayResult<AlipayTrade> aResult = (HemaArrayResult<AlipayTrade>) baseResult;
			AlipayTrade trade = aResult.getObjects().get(0);
			// The signed order string from the server goes to the Alipay SDK on its own thread,
			// because pay returns its result directly and would otherwise hold the UI thread while
			// it waits.
			String orderInfo = trade.getAlipaysign();
			new AlipayThread(orderInfo).start();
			break;
		case UNIONPAY:
			Class<PayActivity> c = PayActivity.class;
			HemaArrayResult<UnionTrade> uResult = (HemaArrayResult<UnionTrade>) baseResult;
			UnionTrade uTrade = uResult.getObjects().get(0);
			String uInfo = uTrade.getTn();
			// The trade number starts the UnionPay SDK activity, and its outcome comes back to
			// onActivityResult as the "pay_result" extra.
			UPPayAssistEx.startPayByJAR(this, c, null, null, uInfo, "00");
			break;
		default:
			break;
		}
	}

	@Override
	protected void callBackForServerFailed(HemaNetTask netTask, HemaBaseResult baseResult) {
		JuyiHttpInformation info = (JuyiHttpInformation) netTask.getHttpInformation();
		switch (info) {
		case CLIENT_GET:
		case ALIPAY:
		case UNIONPAY:
			// Only server-side failures reach here and show the server's message; the progress
			// dialog was already cancelled in callAfterDataBack.
			showTextDialog(baseResult.getMsg());
			break;
		default:
			break;
		}
	}

	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
		JuyiHttpInformation info = (JuyiHttpInformation) netTask.getHttpInformation();
		switch (info) {
		case CLIENT_GET:
		case ALIPAY:
		case UNIONPAY:
			// On a transport failure the dialog is cancelled but no message is shown.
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
		name = (TextView) findViewById(R.id.recharge_name);
		one = (TextView) findViewById(R.id.recharge_one);
		two = (TextView) findViewById(R.id.recharge_two);
		three = (TextView) findViewById(R.id.recharge_three);
		five = (TextView) findViewById(R.id.recharge_five);
		edit = (EditText) findViewById(R.id.recharge_edit);
		alipayView = findViewById(R.id.recharge_alipay);
		unionpayView = findViewById(R.id.recharge_unionpay);
		tenpayView = findViewById(R.id.recharge_tenpay);
		box0 = (CheckBox) findViewById(R.id.recharge_box0);
		box1 = (CheckBox) findViewById(R.id.recharge_box1);
		box2 = (CheckBox) findViewById(R.id.recharge_box2);
		btn = (Button) findViewById(R.id.recharge_btn);
	}

	@Override
	protected void getExras() {

	}

	@Override
	protected void setListener() {
		titleLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mInputMethodManager.hideSoftInputFromWindow(arg0.getWindowToken(), 0);
				finish();
			}
		});
		titleTxt.setText("充值");
		titleRight.setVisibility(View.GONE);

		// Preset amounts only overwrite the text field, so the user can still edit the value
		// before paying.
		one.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				edit.setText("100");
			}
		});
		two.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				edit.setText("200");
			}
		});
		three.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				edit.setText("300");
			}
		});
		five.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				edit.setText("500");
			}
		});
		// The payment rows act like a radio group: tapping a row checks its own box and clears the
		// others, and the btn listener reads those boxes.
		alipayView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mInputMethodManager.hideSoftInputFromWindow(arg0.getWindowToken(), 0);
				box0.setChecked(true);
				box1.setChecked(false);
				box2.setChecked(false);
			}
		});
		unionpayView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mInputMethodManager.hideSoftInputFromWindow(arg0.getWindowToken(), 0);
				box0.setChecked(false);
				box1.setChecked(true);
				box2.setChecked(false);
			}
		});
		tenpayView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mInputMethodManager.hideSoftInputFromWindow(arg0.getWindowToken(), 0);
				// The third row checks no box and only shows a dialog, so it never leads to a
				// request.
				showTextDialog("暂未开通");
			}
		});
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The amount is sent exactly as typed; isNull is the only check before the
				// request, and if both boxes were somehow checked, box0 takes priority.
				fee = edit.getText().toString();
				if (isNull(fee)) {
					showTextDialog("请输入充值金额");
				} else if (box0.isChecked()) {
					getNetWorker().alipay(user.getToken(), "1", "1", "0", fee);
				} else if (box1.isChecked()) {
					getNetWorker().unionpay(user.getToken(), "2", "1", "0", fee);
				} else {
					showTextDialog("请选择支付方式");
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// requestCode and resultCode are not checked, so any result that carries data is read as a
		// UnionPay result.
		if (data == null) {
			return;
		}
		String msg = "";
		String str = data.getExtras().getString("pay_result");
		// On success the only feedback comes later from the CLIENT_GET callbacks; "fail" and
		// "cancel" set their own messages here.
		if (str.equalsIgnoreCase("success")) {
			refresh();
		} else if (str.equalsIgnoreCase("fail")) {
			msg = "充值失败！";
		} else if (str.equalsIgnoreCase("cancel")) {
			msg = "您取消了充值";
		}
		showTextDialog(msg);
	}

	private void refresh() {
		getNetWorker().clientGet(user.getToken(), user.getId());
	}

	/**
	 * Static, so it holds the activity through an explicit field; it is built with the no-argument
	 * Handler constructor in AlipayThread's constructor, so handleMessage runs on the looper of
	 * the thread that created the AlipayThread.
	 */
	private static class AlipayHandler extends Handler {
		RechargeActivity activity;

		public AlipayHandler(RechargeActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg == null) {
				activity.showTextDialog("充值失败");
				return;
			}
			// Result parses the raw SDK string; status 9000 is the only case that calls refresh to
			// reload the user, and any other status leaves the user data unchanged.
			Result result = new Result((String) msg.obj);
			activity.showTextDialog(result.getResult());
			int staus = result.getResultStatus();
			switch (staus) {
			case 9000:
				activity.refresh();
				break;

			default:
				activity.showTextDialog(result.getResult());
				break;
			}
		}
	}

	private class AlipayThread extends Thread {
		String orderInfo;
		AlipayHandler alipayHandler;

		public AlipayThread(String orderInfo) {
			this.orderInfo = orderInfo;
			// The handler is created here and not in run, so it binds to the creating thread's
			// looper instead of the worker thread, which has no looper.
			alipayHandler = new AlipayHandler(RechargeActivity.this);
		}

		@Override
		public void run() {
			AliPay alipay = new AliPay(RechargeActivity.this, alipayHandler);
			// pay returns the raw SDK result string on this worker thread, and it is passed back
			// through the handler as msg.obj.
			String result = alipay.pay(orderInfo);
			log_i("result = " + result);
			Message msg = new Message();
			msg.obj = result;
			alipayHandler.sendMessage(msg);
		}
	}
}
