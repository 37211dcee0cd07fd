/*
 * Base for screens that show one web page under a title bar. Subclasses give the title and the
 * address. setListener wires the back arrow to close the screen, hides the right title button,
 * sets the title and loads the address into the web view.
 */
package com.welvatro.juyi.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.view.HemaWebView;
import com.welvatro.juyi.JuyiActivity;
import com.welvatro.juyi.R;

/**
 * 只显示一个网页的界面共同部分（同AgreementActivity）
 */
public abstract class WebPageActivity extends JuyiActivity {
	private ImageView titleLeft;
	private TextView titleTxt;
	private Button titleRight;
	private HemaWebView webView;

	protected abstract String title();

	protected abstract String url();

	/**
	 * Returns the system web service address held in the application's system init info.
	 */
	protected String webService() {
		return getApplicationContext().getSysInitInfo().getSys_web_service();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Uses the agreement screen's layout, which must contain the title bar ids and the webview
		// that findView looks up.
		setContentView(R.layout.activity_agreement);
		super.onCreate(savedInstanceState);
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
	}

	@Override
	protected void setListener() {
		titleLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleRight.setVisibility(View.GONE);
		titleTxt.setText(title());
		// url() is read once here, so changing it later does not reload the page.
		webView.loadUrl(url());
	}
}
