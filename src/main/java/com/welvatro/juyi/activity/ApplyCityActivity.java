/*
 * Collects a contact name, phone number, QQ number and note, and submits them as a city
 * application through the network worker. The submit button checks the required fields in order
 * and, once all are filled, starts the APPLY_CITY request with the current city name. The data
 * callbacks handle only APPLY_CITY. A progress dialog opens before the request and closes after it
 * or on a failed fetch. A server failure shows the server's message, and success shows a
 * confirmation, then closes the screen two seconds later.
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
 * 提交申请
 * ApplyCityActivity
 */
public class ApplyCityActivity extends JuyiActivity {
	private ImageView titleLeft;
	private TextView titleTxt;
	private Button titleRight;
	private EditText nameEdit;
	private EditText phoneEdit;
	private EditText qqEdit;
	private EditText noteEdit;
	private Button btn;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_applycity);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {		
		JuyiHttpInformation information = (JuyiHttpInformation) netTask.getHttpInformation();
		// Callbacks for any other request fall through to default and do nothing.
		switch (information) {
		case APPLY_CITY:
			showProgressDialog("正在提交申请");
			break;

		default:
			break;
		}
	}

	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {		
		JuyiHttpInformation information = (JuyiHttpInformation) netTask.getHttpInformation();
		switch (information) {
		case APPLY_CITY:
			cancelProgressDialog();			
			break;

		default:
			break;
		}
	}

	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask,HemaBaseResult baseResult) {		
		JuyiHttpInformation information = (JuyiHttpInformation) netTask.getHttpInformation();
		switch (information) {
		case APPLY_CITY:
			showTextDialog("申请成功，请等待审核");
			// Posting on the title view delays finish by 2000 ms, leaving the confirmation visible
			// until the screen closes.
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
	protected void callBackForServerFailed(HemaNetTask netTask,HemaBaseResult baseResult) {		
		JuyiHttpInformation information = (JuyiHttpInformation) netTask.getHttpInformation();
		switch (information) {
		case APPLY_CITY:
			showTextDialog(baseResult.getMsg());
			break;

		default:
			break;
		}
	}

	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask,int failedType) {		
		JuyiHttpInformation information = (JuyiHttpInformation) netTask.getHttpInformation();
		switch (information) {
		case APPLY_CITY:
			// A failed fetch only closes the dialog; no message is shown to the user here.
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
				// Hides any open soft keyboard before finishing.
				mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
				finish();
			}
		});
		titleTxt.setText("提交申请");
		titleRight.setVisibility(View.GONE);
		btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only name and note are trimmed; phone and QQ are checked and sent as typed.
				String name = nameEdit.getText().toString().trim();
				String phoneNum = phoneEdit.getText().toString();
				String qqnum = qqEdit.getText().toString();
				String note = noteEdit.getText().toString().trim();
				// Fields are checked in order and only the first empty one is reported, so nothing
				// is sent until all three required fields are filled; the note may be empty.
				if(isNull(name)){
					showTextDialog("请填写联系人");
				}else if(isNull(phoneNum)) {
					showTextDialog("请填写电话");
				}else if(isNull(qqnum)) {
					showTextDialog("请填写QQ号");
				}else {
					// Passes an empty string and "1" before the form values, with the current city
					// name last; the result arrives through the callbacks above.
					getNetWorker().applyCity("","1",name,phoneNum,qqnum,note,getCityName());					
				}
			}
		});

	}

}
