/*
 * Shows two push-notification switches and saves each change to the server with clientSave,
 * mirroring the new value into the cached User right away without waiting for a reply. box0 tracks
 * pushflag under key "9" and box1 tracks blogpushflag under key "10". The listeners keep one rule:
 * box1 may be on only while box0 is on, so turning box1 on also turns box0 on, and turning box0
 * off also turns box1 off.
 */
package com.welvatro.juyi.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.juyi.JuyiActivity;
import com.welvatro.juyi.R;
import com.welvatro.juyi.model.User;

public class MsgSetActivity extends JuyiActivity{
	private ImageView titleLeft;
	private TextView titleTxt;
	private Button titleRight;
	/**
	 * box0 mirrors pushflag and box1 mirrors blogpushflag.
	 */
	private CheckBox box0,box1;
	private User user;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_msgset);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		
	}

	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
		
	}

	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		
	}

	@Override
	protected void callBackForServerFailed(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		
	}

	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
		
	}

	@Override
	protected void findView() {
		titleLeft = (ImageView)findViewById(R.id.title_left);
		titleTxt = (TextView)findViewById(R.id.title_text);
		titleRight = (Button)findViewById(R.id.title_right);
		box0 = (CheckBox)findViewById(R.id.msgset_box0);
		box1 = (CheckBox)findViewById(R.id.msgset_box1);
	}

	@Override
	protected void getExras() {
		
	}

	@Override
	protected void setListener() {
		// Fetched here because the initial checkbox states just below read it.
		user = getApplicationContext().getUser();
		titleLeft.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleTxt.setText("消息设置");
		titleRight.setVisibility(View.GONE);

		// Only the exact string "0" shows unchecked; any other value, null included, shows
		// checked.
		if("0".equals(user.getPushflag())){
			box0.setChecked(false);
		}else{
			box0.setChecked(true);
		}
		
		if("0".equals(user.getBlogpushflag())){
			box1.setChecked(false);
		}else{
			box1.setChecked(true);
		}
		
		box0.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// isChecked already holds the new state here, since a CheckBox toggles before
				// calling its click listener.
				if(box0.isChecked()){
					getNetWorker().clientSave(user.getToken(), "9", "1");
					user.setPushflag("1");
				}else{
					getNetWorker().clientSave(user.getToken(), "9", "0");
					user.setPushflag("0");
					// Turning push off forces the blog flag off too, on the server and locally,
					// and unticks box1 so the screen matches.
					getNetWorker().clientSave(user.getToken(), "10", "0");
					user.setBlogpushflag("0");
					box1.setChecked(false);
				}
			}
		});
		
		box1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(box1.isChecked()){
					getNetWorker().clientSave(user.getToken(), "10", "1");
					user.setBlogpushflag("1");
					// Enabling blog push also enables general push, both saved and shown, so the
					// rule between the two boxes holds.
					getNetWorker().clientSave(user.getToken(), "9", "1");
					user.setPushflag("1");
					box0.setChecked(true);
				}else{
					getNetWorker().clientSave(user.getToken(), "10", "0");
					user.setBlogpushflag("0");
				}
			}
		});
	}

}
