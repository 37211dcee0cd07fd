/*
 * Shows the landlord (地主) role description and opens the application screen. The page is loaded
 * into a web view from the system web service address. A label shows how many people have already
 * applied to the community, taken from the Community passed in the intent. This screen sends no
 * network requests of its own, so every network callback is empty.
 */
package com.welvatro.juyi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_FrameWork.view.HemaWebView;
import com.welvatro.juyi.JuyiActivity;
import com.welvatro.juyi.R;
import com.welvatro.juyi.model.Community;

public class DizhuInfoActivity extends JuyiActivity {
	private ImageView titleLeft;
	private TextView titleTxt;
	private Button titleRight;

	private Community comm; // 从别处传递过来的参数

	private HemaWebView web;
	private TextView tv,btn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_dizhuinfo);
		super.onCreate(savedInstanceState);
		// The page path is appended to the configured web service base, so that base must end with
		// its own separator.
		String url=getApplicationContext().getSysInitInfo().getSys_web_service()+"webview/parm/cmtyroletype1";
		web.loadUrl(url);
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
		tv = (TextView) findViewById(R.id.dizhuinfo_tv);
		btn = (TextView) findViewById(R.id.dizhuinfo_btn);
		
	}

	@Override
	protected void getExras() {
		// setListener dereferences this value, so callers must put a Community under "comm".
		comm = (Community) getIntent().getSerializableExtra("comm");
	}

	@Override
	protected void setListener() {
		titleLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleTxt.setText("地主说明");
		titleRight.setVisibility(View.GONE);
		tv.setText("目前已有"+comm.getAdminapplycount()+"人申请");
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// A role type of "4" means the user already holds the role: a toast is shown and
				// nothing is opened.
				if("4".equals(comm.getRoletype())){
					showJuyiToast("您已是地主");
					return;
				}
				Intent it=new Intent(mContext,DizhuApplyActivity.class);
				it.putExtra("commid", comm.getId());
				startActivity(it);
				// The info screen closes, so going back from the application screen skips it.
				finish();
			}
		});
	}

}
