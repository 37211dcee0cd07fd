/*
 * Shows one of six fixed text pages, such as the registration agreement or privacy policy, in a
 * web view under a matching title. The intent's integer "type" picks the page: getExras stores it,
 * then setListener sets the title and loads the server base address joined with that page's path.
 * The back image closes the screen and the right title button is hidden. The data callbacks do
 * nothing here.
 */
package com.welvatro.juyi.activity;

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

/**
 * 注册协议
 * 隐私政策
 * 积分规则
 * 管家说明
 * 群组创建规则
 * 关于商+
 * WebView实现
 */
public class AgreementActivity extends JuyiActivity {
	private ImageView titleLeft;
	private TextView titleTxt;
	private Button titleRight;
	private HemaWebView webView;
	private int type;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_agreement);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {		
	}

	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {		
	}

	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask,HemaBaseResult baseResult) {		
	}

	@Override
	protected void callBackForServerFailed(HemaNetTask netTask,HemaBaseResult baseResult) {		
	}

	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask,int failedType) {		
	}

	@Override
	protected void findView() {
		titleLeft = (ImageView) findViewById(R.id.title_left);
		titleTxt = (TextView) findViewById(R.id.title_text);
		titleRight = (Button) findViewById(R.id.title_right);
		webView = (HemaWebView) findViewById(R.id.webview);
	}

	@Override
	protected void getExras() {
		// A missing extra yields 0, so the registration agreement is the default page.
		type = getIntent().getIntExtra("type", 0);
	}

	@Override
	protected void setListener() {
		titleLeft.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleRight.setVisibility(View.GONE);
		HemaWebView webView = this.webView;
		// Page paths are appended to this base with no separator added, so type 2 loads the base
		// followed directly by "webview/parm/scorerole".
		String serverurl = this.getApplicationContext().getSysInitInfo().getSys_web_service();
		String url = null;
		// Relies on getExras having already set type; any value outside 0 to 5 leaves the title
		// unchanged and url null.
		switch (type) {
		case 0://注册协议
			titleTxt.setText("注册协议");
			url = serverurl + "webview/parm/protocal";
			break;
		case 1://隐私政策
			titleTxt.setText("隐私政策");
			url = serverurl + "webview/parm/privacy";
			break;
		case 2://积分规则
			titleTxt.setText("积分规则");
			url = serverurl + "webview/parm/scorerole";
			break;
		case 3://管家说明
			titleTxt.setText("管家说明");
			url = serverurl + "webview/parm/cmtyroletype2";
			break;
		case 4://群组创建规则
			titleTxt.setText("群组创建规则");
			url = serverurl + "webview/parm/group";
			break;
		case 5://关于商+
			titleTxt.setText("关于商+");
			url = serverurl + "webview/parm/aboutmerchant";
			break;
		default:
			break;
		}
		webView.loadUrl(url);	
	}

}
