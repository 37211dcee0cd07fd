/*
 * Verifies an offline card purchase for the card described by the "info" extra, an "@"-separated
 * record whose fields fill the card number, name, phone and shop views. A rate record is fetched
 * when the screen opens, and each typed amount is turned into a score by dividing it by that rate.
 * Confirming sends an offline consume request. Its success triggers a client fetch, which stores
 * the refreshed user in the application context and closes the screen. The four network callbacks
 * switch on the request type to show or cancel progress dialogs and show server messages.
 */
package com.welvatro.juyi.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
 * 验证页面
 *
 */
public class CardVerifyActivity extends JuyiActivity{
	private ImageView titleLeft;
	private TextView titleTxt, num, name, phone, shop, score;
	private Button titleRight;
	private EditText money, pwd;
	private Button btn;
	/**
	 * Fields of info split on "@": indices 1 and 2 go into the consume request, and 3, 4, 5 and 7
	 * are displayed.
	 */
	private String[] ss;
	private String info;
	private User user;
	/**
	 * Rate record from NORMALINFO_GET; it stays null until that reply arrives, and the score stays
	 * +0 until then.
	 */
	private NormalInfo ni;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_cardverify);
		super.onCreate(savedInstanceState);
		user= getApplicationContext().getUser();
		getNetWorker().normalInfoGet();
		// info and the text views are only assigned in getExras and findView, so both must have
		// run by this point. info needs at least eight "@" fields: "a@b@c" splits into three and
		// fails at index 5.
		ss = info.split("@");
		num.setText(ss[5]);
		name.setText(ss[3]);
		phone.setText(ss[4]);
		shop.setText(ss[7]);
	}
	protected void callBeforeDataBack(HemaNetTask netTask) {
		JuyiHttpInformation information = (JuyiHttpInformation) netTask.getHttpInformation();
		switch (information) {
		case CLIENT_GET:
			showProgressDialog("正在更新积分信息");
			break;
		case OUTLINE_CONSUME:
			showProgressDialog("正在验证");
			break;
		case NORMALINFO_GET:
			showProgressDialog("获取积分信息");
			break;
		default:
			break;
		}
	}
	protected void callAfterDataBack(HemaNetTask netTask) {
		JuyiHttpInformation information = (JuyiHttpInformation) netTask.getHttpInformation();
		switch (information) {
		case CLIENT_GET:
		case OUTLINE_CONSUME:
		case NORMALINFO_GET:
			cancelProgressDialog();
			break;
		default:
			break;
		}
	}
	protected void callBackForServerSuccess(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		JuyiHttpInformation information = (JuyiHttpInformation) netTask.getHttpInformation();
		switch (information) {
		case CLIENT_GET:
			@SuppressWarnings("unchecked")
			HemaArrayResult<User> uResult = (HemaArrayResult<User>) baseResult;
			// Only the first returned user is used; it replaces both the field and the user stored
			// in the application context.
			user = uResult.getObjects().get(0);
			getApplicationContext().setUser(user);
			finish();
			break;
		case OUTLINE_CONSUME:
			// A successful consume is followed by reloading the user, and the screen closes only
			// when that reload succeeds.
			getNetWorker().clientGet(user.getToken(),user.getId());
			break;
		case NORMALINFO_GET:
			@SuppressWarnings("unchecked")
			HemaPageArrayResult<NormalInfo> nResult = (HemaPageArrayResult<NormalInfo>) baseResult;
			// Only the first record is used; its score field is the amount per point.
			ni = nResult.getObjects().get(0);
			// An amount typed before the rate came is scored again now.
			money.setText(money.getText().toString());
			// setText moves the cursor back to the start, so it is put at the end again.
			money.setSelection(money.length());
			break;
		default:
			break;
		}
	}
	protected void callBackForServerFailed(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		JuyiHttpInformation information = (JuyiHttpInformation) netTask.getHttpInformation();
		switch (information) {
		case CLIENT_GET:
		case OUTLINE_CONSUME:
		case NORMALINFO_GET:
			showTextDialog(baseResult.getMsg());
			break;
		default:
			break;
		}
	}
	/**
	 * A transport failure only closes the dialog, with no message, unlike a server failure.
	 */
	protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
		JuyiHttpInformation information = (JuyiHttpInformation) netTask.getHttpInformation();
		switch (information) {
		case CLIENT_GET:
		case OUTLINE_CONSUME:
		case NORMALINFO_GET:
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

		num = (TextView) findViewById(R.id.cardverify_num);
		name = (TextView) findViewById(R.id.cardverify_name);
		phone = (TextView) findViewById(R.id.cardverify_phone);
		shop = (TextView) findViewById(R.id.cardverify_shop);
		money = (EditText) findViewById(R.id.cardverify_money);
		score = (TextView) findViewById(R.id.cardverify_score);
		pwd = (EditText) findViewById(R.id.cardverify_pwd);
		btn = (Button) findViewById(R.id.cardverify_ok);
	}
	@Override
	protected void getExras() {
		info = getIntent().getStringExtra("info");
	}
	@Override
	protected void setListener() {
		titleLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
				finish();
			}
		});
		titleTxt.setText("验证");
		titleRight.setVisibility(View.GONE);
		money.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				String m =money.getText().toString();
				// An empty amount, or a rate that has not arrived yet, shows +0 instead of
				// dividing.
				if(isNull(m) || ni == null){
					score.setText("+"+0);
				}else{
					int dan =Integer.valueOf(m);
					int ss = Integer.valueOf(ni.getScore());
					// Integer division drops the remainder: an amount of 250 with a rate of 100
					// shows +2. The amount must be a whole number for Integer.valueOf to parse it.
					score.setText("+"+(dan/ss));
				}
			}
		});
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The score is read back from its view with the leading "+" removed, so "+2" is
				// sent as "2".
				String s = score.getText().toString().replaceFirst("\\+","");
				String fee = money.getText().toString();
				String p = pwd.getText().toString();
				if(isNull(s)){
					showTextDialog("请输入交易积分");
				}else if(isNull(fee)){
					showTextDialog("请输入消费金额");
				}else if(isNull(p)){
					showTextDialog("请输入验证密码");
				}else{
					// The card fields ss[1] and ss[2] go with the user's token, the score, the
					// amount and the password.
					getNetWorker().outlineConsume(user.getToken(), "2",ss[1], ss[2], s,fee, p);
				}
			}
		});
	}
}
