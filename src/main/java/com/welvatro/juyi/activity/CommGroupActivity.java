/*
 * Shows a community's groups on a two-page ViewPager and keeps the two title tabs in step with it.
 * Tapping a tab selects a page, and swiping to a page restyles the tabs. The community id from the
 * launching intent goes to the adapter, along with page parameters "0" and "1". The network
 * callbacks act only on GROUP_OPERATE: for keytype "11" a progress dialog is shown before the
 * request and the adapter's list is refreshed on success. The dialog is cancelled once data
 * returns or fetching fails, and a server failure message is shown in a dialog.
 */
package com.welvatro.juyi.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.juyi.JuyiActivity;
import com.welvatro.juyi.JuyiHttpInformation;
import com.welvatro.juyi.R;
import com.welvatro.juyi.adapter.CommGroupVPAdapter;

import java.util.ArrayList;

/**
 * 圈子中的小组
 * 
 */
public class CommGroupActivity extends JuyiActivity {
	private ImageView backBtn, create;
	private TextView titleleft;
	private TextView titleright;
	private View search;
	private String commid;

	private ViewPager vp;
	private CommGroupVPAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// vp and commid are read right after super.onCreate, yet only findView and getExras assign
		// them, so they must already be set by then; the layout is therefore set first so that
		// findViewById can find the views.
		setContentView(R.layout.activity_commgroup);
		super.onCreate(savedInstanceState);
		adapter = new CommGroupVPAdapter(mContext, getParams(),
				commid);
		vp.setAdapter(adapter);
		vp.setCurrentItem(0);
	}

	/**
	 * Page order matters: index 0 pairs with the left title tab and index 1 with the right one in
	 * the listeners below.
	 */
	private ArrayList<CommGroupVPAdapter.Params> getParams() {
		ArrayList<CommGroupVPAdapter.Params> params = new ArrayList<CommGroupVPAdapter.Params>();
		params.add(new CommGroupVPAdapter.Params("0"));
		params.add(new CommGroupVPAdapter.Params("1"));
		return params;
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		JuyiHttpInformation information = (JuyiHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case GROUP_OPERATE:
			String keytype = netTask.getParams().get("keytype");
			// The constant goes first so that a request with no keytype gives false instead of a
			// NullPointerException; only keytype "11" gets the "joining" dialog.
			if ("11".equals(keytype)) {
				showProgressDialog("正在加入");
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
		JuyiHttpInformation information = (JuyiHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case GROUP_OPERATE:
			// The dialog is cancelled whatever the keytype, so any GROUP_OPERATE request that ends
			// here closes it.
			cancelProgressDialog();
			break;

		default:
			break;
		}
	}

	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		JuyiHttpInformation information = (JuyiHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case GROUP_OPERATE:
			String keytype = netTask.getParams().get("keytype");
			if ("11".equals(keytype)) {
				// After a successful join the adapter reloads its list so that the pages show the
				// new membership.
				adapter.freshList();
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void callBackForServerFailed(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		JuyiHttpInformation information = (JuyiHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case GROUP_OPERATE:
			// The message comes from the server's result for this request.
			showTextDialog(baseResult.getMsg());
			break;

		default:
			break;
		}
	}

	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask,
			int failedType) {
		JuyiHttpInformation information = (JuyiHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case GROUP_OPERATE:
			// Covers the case where no server result arrives, so the dialog shown before the
			// request still gets closed.
			cancelProgressDialog();
			break;

		default:
			break;
		}
	}

	@Override
	protected void findView() {
		backBtn = (ImageView) findViewById(R.id.back_btn);
		titleleft = (TextView) findViewById(R.id.commgroup_titleleft);
		titleright = (TextView) findViewById(R.id.commgroup_titleright);
		search = findViewById(R.id.commgroup_search);
		vp = (ViewPager) findViewById(R.id.viewpager);
		create = (ImageView) findViewById(R.id.commgroup_create);
	}

	@Override
	protected void getExras() {
		commid = getIntent().getStringExtra("commid");

	}

	/**
	 * setBackground(null) is an API 16 method; the annotation silences the lint check for it.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void setListener() {
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleleft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This styling mirrors the page-0 branch of onPageSelected, so a change to one
				// must be copied to the other.
				titleleft.setBackgroundResource(R.drawable.cornerbg_type_left);
				titleleft.setTextColor(getResources().getColor(R.color.white));
				titleright.setBackground(null);
				titleright.setTextColor(getResources().getColor(
						R.color.green_text));
				// If the page actually changes, this also fires onPageSelected, which applies the
				// same styling again.
				vp.setCurrentItem(0);
			}
		});
		titleright.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				titleleft.setBackground(null);
				titleleft.setTextColor(getResources()
						.getColor(R.color.green_text));

				titleright
						.setBackgroundResource(R.drawable.cornerbg_type_right);
				titleright.setTextColor(getResources().getColor(R.color.white));
				vp.setCurrentItem(1);
			}
		});
		search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(mContext, GroupSearchActivity.class);
				startActivity(it);
			}
		});
		vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Only two pages exist, so any position other than 0 means the right tab.
				if (position == 0) {
					titleleft
							.setBackgroundResource(R.drawable.cornerbg_type_left);
					titleleft
							.setTextColor(getResources().getColor(R.color.white));
					titleright.setBackground(null);
					titleright.setTextColor(getResources().getColor(
							R.color.green_text));
				} else {
					titleleft.setBackground(null);
					titleleft.setTextColor(getResources().getColor(
							R.color.green_text));
					titleright
							.setBackgroundResource(R.drawable.cornerbg_type_right);
					titleright.setTextColor(getResources()
							.getColor(R.color.white));
				}
			}

			// These are left empty; the listener interface requires them, and only page selection
			// drives the tabs.
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		create.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(mContext, AddGroupActivity.class);
				startActivity(it);
			}
		});

	}

}
