/*
 * Shows an explanation page for the community passed in through the intent. Depending on that
 * community's role type, it shows either a confirmation label or a button that opens the
 * application form. No requests are made from this screen, so its network callbacks do nothing.
 * getExras has to fill comm before setListener runs, because setListener reads comm straight away.
 */
package com.welvatro.juyi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_FrameWork.view.HemaWebView;
import com.welvatro.juyi.JuyiActivity;
import com.welvatro.juyi.R;
import com.welvatro.juyi.model.Community;

/**
 * 认证说明
 *
 */
public class RenzhengInfoActivity extends JuyiActivity {
	private ImageView titleLeft;
	private TextView titleTxt,ok,wait;
	private Button titleRight;
	private TextView btn;
	private HemaWebView web;
	private Community comm;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_renzhenginfo);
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
		titleLeft = (ImageView) findViewById(R.id.title_left);
		titleTxt = (TextView) findViewById(R.id.title_text);
		titleRight = (Button) findViewById(R.id.title_right);
		web = (HemaWebView) findViewById(R.id.webview);
		ok = (TextView) findViewById(R.id.rzinfo_ok);
		wait = (TextView) findViewById(R.id.rzinfo_wait);
		btn = (TextView) findViewById(R.id.rzinfo_btn);
	}

	@Override
	protected void getExras() {
		// If the "comm" extra is missing, comm stays null and the role check in setListener
		// throws.
		comm = (Community) getIntent().getSerializableExtra("comm");
	}

	@Override
	protected void setListener() {
		titleLeft.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleTxt.setText("认证说明");
		titleRight.setVisibility(View.GONE);
		
		// Only role type "2" shows the confirmation label. Any other value, including a null role
		// type, shows the apply button instead.
		if ("2".equals(comm.getRoletype())) {
			ok.setVisibility(View.VISIBLE);
		}else {
			btn.setVisibility(View.VISIBLE);
		}
		
		btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent it = new Intent(mContext, RenzhengApplyActivity.class);
				startActivity(it);
			}
		});
		
		// The page address is the web service base from the system init info plus a fixed path.
		// The appended 3 becomes text, so the address ends in "cmtyroletype3" for every community.
		String url = getApplicationContext().getSysInitInfo().getSys_web_service()+"webview/parm/cmtyroletype"+3;
		web.loadUrl(url);
	}

}
