/*
 * Renews the signed-in user's membership card for a chosen number of years. On creation it
 * requests the price info and builds a year-picker popup. Picking a year stores it in years and
 * shows the price through calculateTotal. The submit button sends the renewal. When that succeeds
 * the user record is fetched again, saved app-wide, and the screen closes two seconds later. Each
 * of the three requests shows a progress dialog while it runs, and that dialog is closed on
 * completion or failure.
 */
package com.welvatro.juyi.activity;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaArrayResult;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_FrameWork.result.HemaPageArrayResult;
import com.welvatro.juyi.JuyiActivity;
import com.welvatro.juyi.JuyiHttpInformation;
import com.welvatro.juyi.R;
import com.welvatro.juyi.model.NormalInfo;
import com.welvatro.juyi.model.User;

/** 续卡
 */
public class CardReuseActivity extends JuyiActivity {

	private ImageView titleLeft;
	private TextView titleTxt;
	private Button titleRight;
	private View top,toptop;

	private PopupWindow mPop;
	private TextView name, num, time, reuse_tv, score;
	private View reuseView;
	private Button btn;

	private NormalInfo ni;
	/**
	 * The number of years chosen for renewal. Zero means none picked yet. While it is zero the
	 * submit button refuses to send and a late price response skips the total.
	 */
	private Integer years = 0;

	private User user;

	private View mView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_cardreuse);
		super.onCreate(savedInstanceState);
		getNetWorker().normalInfoGet();
		initPop();
	}

	/**
	 * Builds the year-picker popup once. The three year options each close it, set years to 1, 2
	 * or 3, and refresh the displayed total.
	 */
	private void initPop() {
		mView = LayoutInflater.from(mContext).inflate(R.layout.popup_year, null);
		mPop = new PopupWindow(mView);
		mPop.setFocusable(true);
		mPop.setBackgroundDrawable(new BitmapDrawable());
		mPop.setOutsideTouchable(true);
		mPop.setAnimationStyle(R.style.PopupAnimation);
		// -1 is PopupWindow's match-parent value, so the popup covers the whole screen and the
		// year_top area acts as a tap-to-close backdrop.
		mPop.setWidth(-1);
		mPop.setHeight(-1);

		View top = mView.findViewById(R.id.year_top);
		TextView one = (TextView) mView.findViewById(R.id.year_one);
		TextView two = (TextView) mView.findViewById(R.id.year_two);
		TextView three = (TextView) mView.findViewById(R.id.year_three);

		top.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mPop.dismiss();
			}
		});
		one.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mPop.dismiss();
				years = 1;
				calculateTotal();
			}
		});
		two.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mPop.dismiss();
				years = 2;
				calculateTotal();
			}
		});
		three.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mPop.dismiss();
				years = 3;
				calculateTotal();
			}
		});
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		JuyiHttpInformation information = (JuyiHttpInformation) netTask
				.getHttpInformation();

		switch (information) {
			case CLIENT_GET:
				showProgressDialog("更新用户信息");
				break;
			case NORMALINFO_GET:
				showProgressDialog("获取续卡信息");
				break;
			case MEMBERCARD_REUSE:
				showProgressDialog("正在提交");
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
			case CLIENT_GET:
			case NORMALINFO_GET:
			case MEMBERCARD_REUSE:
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
			// CLIENT_GET is only sent here after a successful renewal, so reaching this case means
			// the card was renewed. The refreshed first user replaces the stored one.
			case CLIENT_GET:
				showTextDialog("续卡成功");
				HemaArrayResult<User> uResult = (HemaArrayResult<User>) baseResult;
				User u = uResult.getObjects().get(0);
				getApplicationContext().setUser(u);
				// The post on btn delays finish by 2000 ms so the success dialog stays visible
				// before the screen closes.
				btn.postDelayed(new Runnable() {

					@Override
					public void run() {
						finish();
					}
				}, 2000);
				break;
			case NORMALINFO_GET:
				HemaPageArrayResult<NormalInfo> nResult = (HemaPageArrayResult<NormalInfo>) baseResult;
				// Only the first price record is used. If the user picked a year before this
				// arrived, the total is filled in now.
				ni = nResult.getObjects().get(0);
				if (years != 0) {
					calculateTotal();
				}
				break;
			case MEMBERCARD_REUSE:
				// Renewal succeeded, so the updated user (for example, new card dates) is fetched
				// next. Its CLIENT_GET result finishes the flow.
				getNetWorker().clientGet(user.getToken(), user.getId());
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
			case CLIENT_GET:
			case NORMALINFO_GET:
			case MEMBERCARD_REUSE:
				// The server's own message is shown for any of the three requests that the server
				// rejected.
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
			case CLIENT_GET:
			case NORMALINFO_GET:
			case MEMBERCARD_REUSE:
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
		top = findViewById(R.id.card_top);
		toptop = findViewById(R.id.card_top_top);

		name = (TextView) findViewById(R.id.card_name);
		num = (TextView) findViewById(R.id.card_num);
		time = (TextView) findViewById(R.id.card_time);
		reuseView = findViewById(R.id.card_view);
		reuse_tv = (TextView) findViewById(R.id.card_set);
		score = (TextView) findViewById(R.id.card_score);
		btn = (Button) findViewById(R.id.card_btn);

	}

	@Override
	protected void getExras() {

	}

	@Override
	protected void setListener() {
		// Reads the stored user here, so later clicks and calculateTotal work from this snapshot.
		user = getApplicationContext().getUser();

		titleLeft.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleTxt.setText("续卡");
		titleRight.setVisibility(View.GONE);

		// Member type "1" gets the 普卡 styling. Every other value, including null, falls through to
		// 金卡.
		if ("1".equals(user.getMembertype())) {
			top.setBackgroundResource(R.drawable.cornerbg_puka);
			toptop.setBackgroundResource(R.drawable.bg_puka);
			name.setText("普卡");
			time.setTextColor(getResources().getColor(R.color.puka_text));
		} else {
			top.setBackgroundResource(R.drawable.cornerbg_jinka);
			toptop.setBackgroundResource(R.drawable.bg_jinka);
			name.setText("金卡");
			time.setTextColor(getResources().getColor(R.color.jinka_text));
		}

		num.setText("卡号 " + user.getMembernum());
		time.setText("会员卡有效期" + user.getMembegindate() + "至"
				+ user.getMemenddate());

		reuseView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mPop.showAtLocation(mView, Gravity.CENTER, 0, 0);
			}
		});

		btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(years == 0) {
					showTextDialog("请选择续卡时间");
				} else {
					// Sends the stored token, the card type and the chosen years as a string, for
					// example "2".
					getNetWorker().memberCardReuse(user.getToken(),
							user.getMembertype(), years.toString());
				}
			}
		});
	}


	/**
	 * Always updates the years label. The price is set only once the price info has arrived. The
	 * unit price is parsed from the string for the user's card type and multiplied by years. For
	 * example, type "1" with price "300" and years 2 shows 600.
	 */
	private void calculateTotal() {
		reuse_tv.setText(years + "年");
		if (ni == null) {
			return;
		}
		int dan;
		if ("1".equals(user.getMembertype())) {
			dan = Integer.valueOf(ni.getMembertype1price());
		} else {
			dan = Integer.valueOf(ni.getMembertype2price());
		}
		score.setText(years * dan + "");
	}
}
