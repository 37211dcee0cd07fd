/*
 * Lets a signed-in user change their password. The confirm button checks three trimmed fields,
 * then sends the old and new passwords with the user's token through the network worker. Callbacks
 * keyed on PASSWORD_CHANGE show a progress dialog while the request runs and hide it when data
 * comes back or fails. On failure they show the server's message; on success they clear the stored
 * username and password and close the screen two seconds later.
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

import xtom.frame.util.XtomSharedPreferencesUtil;

public class ChangePwdActivity extends JuyiActivity {

	private ImageView backBtn;
	private TextView titleText;
	private Button titleRight;

	private EditText oldEdit,newEdit,repeatEdit;
	private Button confirm;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_changepwd);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		JuyiHttpInformation information = (JuyiHttpInformation) netTask.getHttpInformation();
		switch (information) {
		case PASSWORD_CHANGE:
			showProgressDialog("正在修改密码");
			break;
		default:
			break;
		}
	}

	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
		JuyiHttpInformation information = (JuyiHttpInformation) netTask.getHttpInformation();
		switch (information) {
		case PASSWORD_CHANGE:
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
		case PASSWORD_CHANGE:
			showTextDialog("修改成功");
			// Saved credentials are blanked so the old password is not kept after the change.
			XtomSharedPreferencesUtil.save(mContext, "username", "");
			XtomSharedPreferencesUtil.save(mContext, "password", "");
			// The backBtn view is used only for its message queue; the 2000 ms delay leaves the
			// success dialog visible before the activity finishes.
			backBtn.postDelayed(new Runnable() {
				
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
		case PASSWORD_CHANGE:
			showTextDialog(baseResult.getMsg());
			break;
		default:
			break;
		}
	}

	/**
	 * Getting no data reaches neither server callback, so the progress dialog is cancelled here
	 * too.
	 */
	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
		JuyiHttpInformation information = (JuyiHttpInformation) netTask.getHttpInformation();
		switch (information) {
		case PASSWORD_CHANGE:
			cancelProgressDialog();
			break;
		default:
			break;
		}
	}

	@Override
	protected void findView() {
		backBtn = (ImageView) findViewById(R.id.title_left);
		titleText = (TextView) findViewById(R.id.title_text);
		titleRight = (Button) findViewById(R.id.title_right);
		
		oldEdit = (EditText) findViewById(R.id.changepwd_old);
		newEdit = (EditText) findViewById(R.id.changepwd_new);
		repeatEdit = (EditText) findViewById(R.id.changepwd_repeat);
		confirm = (Button) findViewById(R.id.changepwd_confirm);
	}

	@Override
	protected void getExras() {
	}

	@Override
	protected void setListener() {
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hides the soft keyboard first so it does not stay open after the screen closes.
				mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
				finish();
			}
		});
		titleText.setText("修改密码");
		titleRight.setVisibility(View.GONE);

		confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String oldp = oldEdit.getText().toString().trim();
				String newp = newEdit.getText().toString().trim();
				String repeat = repeatEdit.getText().toString().trim();
				if (isNull(oldp)) {
					showTextDialog("请输入旧密码");
					return;
				}
				// Length is checked after trimming, so " abc12 " becomes "abc12" (5 characters)
				// and is rejected.
				if (isNull(newp)||newp.length()<6) {
					showTextDialog("请输入6-16位新密码");
					return;
				}
				if (isNull(repeat)) {
					showTextDialog("请确认新密码");
					return;
				}
				
				// Compares the trimmed strings, so differences only in leading or trailing spaces
				// are accepted as a match.
				if (!newp.equals(repeat)) {
					showTextDialog("2次密码不一致");
					return;
				}
				// Runs only after every check above has passed, since each failed check returns
				// early with its own dialog.
				getNetWorker().pwdChange(getApplicationContext().getUser().getToken(), "1", oldp, newp);
				

			}
		});
	}
}
