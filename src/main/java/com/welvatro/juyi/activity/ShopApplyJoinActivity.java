/*
 * Shows the merchant join screen as one of three panels picked by the user's state. A confirmed
 * merchant sees the after panel with its join time. Otherwise an APPLYJOIN lookup picks either the
 * entry form (before) or a read-only view of an earlier application (within). The confirm button
 * checks the form and sends SHOP_APPLY_JOIN. The framework callbacks below handle each request's
 * progress, success and failure by its HttpInformation value. The user is read once in onCreate,
 * and its token is reused for both requests.
 */
package com.welvatro.juyi.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welvatro.JuyiConfig;
import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_FrameWork.result.HemaPageArrayResult;
import com.welvatro.juyi.JuyiActivity;
import com.welvatro.juyi.JuyiHttpInformation;
import com.welvatro.juyi.R;
import com.welvatro.juyi.model.ShopApplyJoinInfo;
import com.welvatro.juyi.model.User;

/**申请入驻
 * 
 */
public class ShopApplyJoinActivity extends JuyiActivity{
	private ImageView titleLeft;
	private TextView titleTxt;
	private Button titleRight;
	
	/**
	 * These are alternative panels; this code only ever sets them VISIBLE and never hides one
	 * again.
	 */
	private View beforeView,withinView,afterView;
	private EditText nameEdit,phoneEdit,qqEdit,emailEdit;
	private CheckBox box;
	private TextView agreement0,agreement1;
	private Button confirmBtn;
	
	private TextView nameTxt,phoneTxt,qqTxt,emailTxt,time;
	private Button addshop;
	private ShopApplyJoinInfo mInfo;
	private ProgressBar bar;
	private User user;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate because bar, afterView and time are used right
		// after it, so they must be bound by then.
		setContentView(R.layout.activity_shopapplyjoin);
		super.onCreate(savedInstanceState);
		user = getApplicationContext().getUser();
		// A merchant flag of "1" skips the network lookup, so the progress bar is hidden here by
		// hand; no APPLYJOIN callback will hide it.
		if ("1".equals(user.getMerchantflag())) {
			bar.setVisibility(View.GONE);
			afterView.setVisibility(View.VISIBLE);
			time.setText(user.getMerchanttime());
		}else {
			// Any other flag, null included, asks the server for an existing application, and the
			// answer arrives in callBackForServerSuccess.
			getNetWorker().applyJoin(user.getToken());
		}
	}
	
	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		JuyiHttpInformation information = (JuyiHttpInformation) netTask.getHttpInformation();
		// Only submission raises a dialog; the APPLYJOIN lookup relies on the inline progress bar
		// instead.
		switch (information) {
		case SHOP_APPLY_JOIN:
			showProgressDialog("正在提交申请");
			break;

		default:
			break;
		}
	}

	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
		JuyiHttpInformation information = (JuyiHttpInformation) netTask.getHttpInformation();
		// Each request clears only the indicator it started: the bar for the lookup, the dialog
		// for submission.
		switch (information) {
		case APPLYJOIN:
			bar.setVisibility(View.GONE);
			break;
			
		case SHOP_APPLY_JOIN:
			cancelProgressDialog();
			break;
			
		default:
			break;
		}
	}

	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask, HemaBaseResult baseResult) {
		JuyiHttpInformation information = (JuyiHttpInformation) netTask.getHttpInformation();
		switch (information) {
		case APPLYJOIN:
			@SuppressWarnings("unchecked")
			HemaPageArrayResult<ShopApplyJoinInfo> sResult = (HemaPageArrayResult<ShopApplyJoinInfo>)baseResult;
			// A total of zero means no application exists yet, so the form is shown. Otherwise
			// only the first record is displayed; with a total of 2, element 0 is still the one
			// shown.
			if (sResult.getTotalCount()==0) {
				//输入姓名电话等
				beforeView.setVisibility(View.VISIBLE);
				
			}
			else {
				withinView.setVisibility(View.VISIBLE);
				mInfo = sResult.getObjects().get(0);
				nameTxt.setText(mInfo.getName());
				phoneTxt.setText(mInfo.getMobile());
				qqTxt.setText(mInfo.getQq());
				emailTxt.setText(mInfo.getEmail());
			}
			
			break;
			
		case SHOP_APPLY_JOIN:
			showTextDialog("已提交申请,请注意查看邮件");
			// titleLeft only serves as a handle to post on; the 2000 ms delay keeps the message on
			// screen before the activity closes.
			titleLeft.postDelayed(new Runnable() {
				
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
	protected void callBackForServerFailed(HemaNetTask netTask, HemaBaseResult baseResult) {
		JuyiHttpInformation information = (JuyiHttpInformation) netTask.getHttpInformation();
		switch (information) {
		// Server-side rejections of either request show the server's own message.
		case APPLYJOIN:
		case SHOP_APPLY_JOIN:
			showTextDialog(baseResult.getMsg());
			break;

		default:
			break;
		}
	}

	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
		JuyiHttpInformation information = (JuyiHttpInformation) netTask.getHttpInformation();
		switch (information) {
		// A network-level failure only clears the indicator and shows no message; after a failed
		// lookup none of the three panels is made visible by this code.
		case APPLYJOIN:
			bar.setVisibility(View.GONE);
			break;
		case SHOP_APPLY_JOIN:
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
		
		beforeView = findViewById(R.id.applyjoin_before);
		nameEdit = (EditText) findViewById(R.id.applyjoin_name_edit);
		phoneEdit = (EditText) findViewById(R.id.applyjoin_phone_edit);
		qqEdit = (EditText) findViewById(R.id.applyjoin_qq_edit);
		emailEdit = (EditText) findViewById(R.id.applyjoin_email_edit);
		box = (CheckBox) findViewById(R.id.applyjoin_box);
		agreement0 = (TextView) findViewById(R.id.applyjoin_agreement0);
		confirmBtn = (Button) findViewById(R.id.applyjoin_confirm);
		
		withinView = findViewById(R.id.applyjoin_within);
		nameTxt = (TextView) findViewById(R.id.applyjoin_name_text);
		phoneTxt = (TextView) findViewById(R.id.applyjoin_phone_text);
		qqTxt = (TextView) findViewById(R.id.applyjoin_qq_text);
		emailTxt = (TextView) findViewById(R.id.applyjoin_email_text);
		agreement1 = (TextView) findViewById(R.id.applyjoin_agreement1);
		
		afterView = findViewById(R.id.applyjoin_after);
		time = (TextView) findViewById(R.id.applyjoin_time);
		addshop = (Button) findViewById(R.id.applyjoin_addshop);
		
		bar = (ProgressBar) findViewById(R.id.progressbar);
	}

	@Override
	protected void getExras() {
		
	}

	@Override
	protected void setListener() {
		titleLeft.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0); //强制隐藏键盘
				finish();
			}
		});
		titleTxt.setText("申请入驻");
		titleRight.setVisibility(View.GONE);
		
		// Both agreement links, one in the form panel and one in the read-only panel, open the
		// same agreement screen.
		agreement0.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent it = new Intent(mContext,ShopJoinAgreementActivity.class);
				startActivity(it);
			}
		});
		
		agreement1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent it = new Intent(mContext,ShopJoinAgreementActivity.class);
				startActivity(it);
			}
		});
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Name and email are trimmed before the checks, while phone and QQ are checked and
				// sent exactly as typed.
				String name = nameEdit.getText().toString().trim();
				String phone = phoneEdit.getText().toString();
				String qq = qqEdit.getText().toString();
				String email = emailEdit.getText().toString().trim();
				
				// The checks run in order and return at the first failure, so only one message
				// appears; the agreement box is checked last, after all four fields.
				if (isNull(name)) {
					showTextDialog("姓名不能为空");
					return;
				}
				if (isNull(phone)) {
					showTextDialog("电话不能为空");
					return;
				}
				if (isNull(qq)) {
					showTextDialog("QQ不能为空");
					return;
				}
				if (isNull(email)) {
					showTextDialog("E-mail不能为空");
					return;
				}
				if (!box.isChecked()) {
					showTextDialog("您还没有同意入驻协议");
					return;
				}
				// The token comes from the user read in onCreate; the success path then closes the
				// screen after the delay above.
				getNetWorker().shopApplyJoin(user.getToken(), name, phone, qq, email);
			}
		});
		
		addshop.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the web admin path under the system root in an external viewer through
				// ACTION_VIEW.
				String content = JuyiConfig.SYS_ROOT + "web/Webadmin/";
				Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(content));
				startActivity(it);
			}
		});
	}


}
