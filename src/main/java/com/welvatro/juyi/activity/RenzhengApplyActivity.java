/*
 * Collects a contact name, phone, QQ number and note, and submits them as an APPLY_CITY request
 * together with the current user's token. The APPLY_CITY request is followed through the
 * callbacks. A progress dialog opens before the request is sent. It closes once data comes back or
 * the fetch fails. On success a notice appears and the screen closes two seconds later. On a
 * server-side failure the server's own message is shown, and the user stays on the form to retry.
 */
package com.welvatro.juyi.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.juyi.JuyiActivity;
import com.welvatro.juyi.JuyiHttpInformation;
import com.welvatro.juyi.R;

/**
 * 认证申请
 *
 */
public class RenzhengApplyActivity extends JuyiActivity {
	private ImageView titleLeft;
	private TextView titleTxt;
	private Button titleRight;
	private EditText nameEdit,phoneEdit,qqEdit,noteEdit;
	private Button btn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_applycity);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		JuyiHttpInformation info = (JuyiHttpInformation) netTask
				.getHttpInformation();
		switch (info) {
		case APPLY_CITY:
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
		case APPLY_CITY:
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
		case APPLY_CITY:
			showTextDialog("申请成功，请等待审核");
			// The title view serves only to post the delayed close. The 2000 ms pause gives the
			// success notice time to be read before finish() runs.
			titleTxt.postDelayed(new Runnable() {
				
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
		case APPLY_CITY:
			// The server's message is shown as it comes, so the user sees why the application was
			// rejected.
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
		case APPLY_CITY:
			// A failed fetch can leave the dialog opened in callBeforeDataBack on screen, so it is
			// cancelled here as well as in callAfterDataBack.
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
		nameEdit = (EditText) findViewById(R.id.applycity_name);
		phoneEdit = (EditText) findViewById(R.id.applycity_phone);
		qqEdit = (EditText) findViewById(R.id.applycity_qq);
		noteEdit = (EditText) findViewById(R.id.applycity_note);
		btn = (Button) findViewById(R.id.applycity_btn);
	}

	@Override
	protected void getExras() {
	}

	@Override
	protected void setListener() {
		titleLeft.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0); // 强制隐藏键盘
				finish();
			}
		});
		titleTxt.setText("认证申请");
		titleRight.setVisibility(View.GONE);
		
		btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only the name and the note are trimmed. The phone and QQ values are checked and
				// sent exactly as typed.
				String name = nameEdit.getText().toString().trim();
				String phone = phoneEdit.getText().toString();
				String qq = qqEdit.getText().toString();
				String note = noteEdit.getText().toString().trim();
				
				// Fields are checked in order: name, then phone, then QQ. Only the first empty one
				// is reported, and nothing is sent until all three are filled. The note is
				// optional.
				if (isNull(name)) {
					showTextDialog("请填写联系人");
				}else if (isNull(phone)) {
					showTextDialog("请填写电话");
				}else if (isNull(qq)) {
					showTextDialog("请填写QQ号");
				}else {
					// The fixed values "2" and "无" are sent with every application, around the
					// user's fields.
					getNetWorker().applyCity(getApplicationContext().getUser().getToken(), "2", name, phone, qq, note,"无");
				}
			}
		});
	}

}
