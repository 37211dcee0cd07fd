/*
 * Shows an about-us page in two parts: a web view loaded by POSTing the current city to the
 * server's about-us page, and contact fields filled from the ABOUT_US request sent in onCreate.
 * When that request succeeds, callBackForServerSuccess keeps the first returned AboutUs in us and
 * copies its mobile, address and url into the text views. The phone and url click handlers read
 * us, so they do nothing until that data has arrived.
 */
package com.welvatro.juyi.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaArrayResult;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_FrameWork.view.HemaWebView;
import com.welvatro.juyi.JuyiActivity;
import com.welvatro.juyi.JuyiHttpInformation;
import com.welvatro.juyi.R;
import com.welvatro.juyi.model.AboutUs;

/**
 * 关于我们界面
 */
public class AboutUsActivity extends JuyiActivity {
	private ImageView titleLeft;
	private TextView titleTxt;
	private Button titleRight;
	private HemaWebView web;

	private TextView phone, address, url;
	/**
	 * Stays null until an ABOUT_US response with at least one object arrives; both click handlers
	 * return early while it is null.
	 */
	private AboutUs us;

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		
	}

	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
	}

	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		JuyiHttpInformation information = (JuyiHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case ABOUT_US:
			// The unchecked cast depends on the ABOUT_US response being parsed as an array result
			// of AboutUs objects.
			HemaArrayResult<AboutUs> aResult = (HemaArrayResult<AboutUs>) baseResult;
			// Only the first object is shown; an empty list (no entry for the city) leaves the page blank.
			if (aResult.getObjects().isEmpty())
				break;
			us = aResult.getObjects().get(0);
			phone.setText(us.getMobile());
			address.setText(us.getAddress());
			url.setText(us.getUrl());
			break;

		default:
			break;
		}
	}

	@Override
	protected void callBackForServerFailed(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		
	}

	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_aboutus);
		super.onCreate(savedInstanceState);
		// The response is delivered to callBackForServerSuccess under the ABOUT_US case, which
		// fills the contact fields.
		getNetWorker().aboutUs(getCityName());
	}

	@Override
	protected void findView() {
		titleLeft = (ImageView) findViewById(R.id.title_left);
		titleTxt = (TextView) findViewById(R.id.title_text);
		titleRight = (Button) findViewById(R.id.title_right);
		web = (HemaWebView) findViewById(R.id.webview);
		phone = (TextView) findViewById(R.id.aboutus_phone);
		address = (TextView) findViewById(R.id.aboutus_address);
		url = (TextView) findViewById(R.id.aboutus_url);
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
		titleTxt.setText("关于我们");
		titleRight.setVisibility(View.GONE);
		String sys_web_service = getApplicationContext().getSysInitInfo()
				.getSys_web_service();

		// No separator is added, so the configured service address must already end with one for
		// the page path to be well formed.
		String path = sys_web_service + "webview/parm/" + "aboutus";
		String param = "city=" + getCityName();
		// The body is form-style text, and getBytes() encodes it with the platform default
		// charset.
		web.postUrl(path, param.getBytes());

		phone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// data not loaded yet
				if (us == null) {
					return;
				}
				// ACTION_DIAL only opens the dialer with the number filled in; the user still has
				// to place the call.
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
						+ us.getMobile()));
				startActivity(intent);
			}
		});

		url.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// data not loaded yet
				if (us == null) {
					return;
				}
				String content = us.getUrl();
				if (!content.contains("http://") && !content.contains("https://")) {
					content = "http://" + content;
				}
				Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(content));
				startActivity(it);
			}
		});
	}

}
