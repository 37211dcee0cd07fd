/*
 * Shows one gift's details and lets the user exchange it. On creation it sends a GOODS_GET request
 * with the user's token and the intent's id, and the success callback stores the result in g and
 * fills the views through setData. Tapping the exchange view checks membership level, then opens
 * ExchangeActivity for a result. Its name, phone and address drive a GOODS_EXCHANGE request, and
 * once that succeeds a CLIENT_GET request refreshes the stored user and shows the success toast.
 * Each request shows a progress dialog when it starts, which is dismissed after data comes back or
 * the fetch fails.
 */
package com.welvatro.juyi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaArrayResult;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_FrameWork.view.ShowLargeImageView;
import com.welvatro.juyi.JuyiActivity;
import com.welvatro.juyi.JuyiHttpInformation;
import com.welvatro.juyi.R;
import com.welvatro.juyi.model.Goods;
import com.welvatro.juyi.model.User;

import java.net.MalformedURLException;
import java.net.URL;

import xtom.frame.image.load.XtomImageTask;

/**
 * 礼品详情
 * 
 */
public class GoodsDetailActivity extends JuyiActivity {
	/**
	 * Taken from the application context; after an exchange it is replaced with the refreshed copy
	 * and written back.
	 */
	private User user;
	/**
	 * Read from the "id" intent extra and sent with both the detail and the exchange requests.
	 */
	private String id;
	
	private ImageView titleLeft, img;
	private TextView titleTxt, name, num, time, price, content, no, flag;
	private Button titleRight;
	private TextView yes;
	
	/**
	 * Stays null until GOODS_GET succeeds, yet the image and exchange click handlers read it.
	 */
	private Goods g;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_goodsdetail);
		super.onCreate(savedInstanceState);
		user = getApplicationContext().getUser();
		getNetWorker().goodsGet(user.getToken(), id);
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		JuyiHttpInformation information = (JuyiHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case CLIENT_GET:
			showProgressDialog("更新用户信息");
			break;
		case GOODS_GET:
			showProgressDialog("获取详情");
			break;
		case GOODS_EXCHANGE:
			showProgressDialog("正在兑换");
			break;
		}
	}

	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
		JuyiHttpInformation information = (JuyiHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		// No break, so CLIENT_GET falls through to the same dialog dismissal as the other two
		// requests.
		case CLIENT_GET:

		case GOODS_GET:
		case GOODS_EXCHANGE:
			cancelProgressDialog();
			break;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		JuyiHttpInformation information = (JuyiHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case CLIENT_GET:
			HemaArrayResult<User> uResult = (HemaArrayResult<User>) baseResult;
			// Takes the first object, so the result must hold at least one.
			user = uResult.getObjects().get(0);
			getApplicationContext().setUser(user);
			// The success toast appears only after both the exchange and the following user
			// refresh have succeeded.
			showJuyiToast("兑换成功!");
			break;
		case GOODS_GET:
			HemaArrayResult<Goods> gResult = (HemaArrayResult<Goods>) baseResult;
			g = gResult.getObjects().get(0);
			setData();
			break;
		case GOODS_EXCHANGE:
			// Refetches the user so the stored copy matches the server after the exchange.
			getNetWorker().clientGet(user.getToken(), user.getId());
			break;
		}
	}

	private void setData() {
		try {
			// A malformed image URL clears the image instead of loading it.
			imageWorker.loadImage(new XtomImageTask(img, new URL(g.getImgurl()), mContext));
		} catch (MalformedURLException e) {
			img.setImageDrawable(null);
		}
		name.setText(g.getName());
		num.setText(g.getTotalcount());
		time.setText("领取时间: " + g.getBegindate() + "至" + g.getEnddate());
		price.setText(g.getPrice());
		content.setText(g.getContent());
		
		// A null (per isNull) or "0" total count hides the exchange view and shows the unavailable
		// one; any other value, such as "5", does the opposite.
		if (isNull(g.getTotalcount()) || "0".equals(g.getTotalcount())) {
			yes.setVisibility(View.GONE);
			no.setVisibility(View.VISIBLE);
		} else {
			yes.setVisibility(View.VISIBLE);
			no.setVisibility(View.GONE);
		}
		
		// Membertype "1" shows the members-only note, "2" the gold-card-only note, and anything
		// else hides the note.
		if ("1".equals(g.getMembertype())) {
			flag.setVisibility(View.VISIBLE);
			flag.setText("*本商品只有会员才能兑换");
		} else if ("2".equals(g.getMembertype())) {
			flag.setVisibility(View.VISIBLE);
			flag.setText("*本商品只有金卡会员才能兑换");
		} else {
			flag.setVisibility(View.GONE);
		}
	}

	@Override
	protected void callBackForServerFailed(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		JuyiHttpInformation information = (JuyiHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case CLIENT_GET:

		case GOODS_GET:
		case GOODS_EXCHANGE:
			showTextDialog(baseResult.getMsg());
			break;
		}
	}

	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
		JuyiHttpInformation information = (JuyiHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case CLIENT_GET:

		case GOODS_GET:
		case GOODS_EXCHANGE:
			// A failed fetch only dismisses the dialog and shows no message.
			cancelProgressDialog();
			break;
		}
	}

	@Override
	protected void findView() {
		titleLeft = (ImageView) findViewById(R.id.title_left);
		titleTxt = (TextView) findViewById(R.id.title_text);
		titleRight = (Button) findViewById(R.id.title_right);
		img = (ImageView) findViewById(R.id.goods_img);
		name = (TextView) findViewById(R.id.goods_name);
		num = (TextView) findViewById(R.id.goods_num);
		time = (TextView) findViewById(R.id.goods_time);
		price = (TextView) findViewById(R.id.goods_price);
		content = (TextView) findViewById(R.id.goods_content);
		flag = (TextView) findViewById(R.id.goods_flag);
		yes = (TextView) findViewById(R.id.goods_yes);
		no = (TextView) findViewById(R.id.goods_no);
	}

	@Override
	protected void getExras() {
		id = getIntent().getStringExtra("id");
	}

	@Override
	protected void setListener() {
		titleLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleTxt.setText("礼品详情");
		titleRight.setVisibility(View.GONE);
		
		img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShowLargeImageView mv = new ShowLargeImageView(mContext, titleLeft);
				mv.setImageURL(g.getImgurlbig());
				mv.show();
			}
		});

		yes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With goods type "1", users of type "0" are refused; with goods type "2", any
				// user type except "2" is refused. For example, a type "1" user gets the gold-card
				// message on type "2" goods but passes on type "1" goods.
				if ("1".equals(g.getMembertype())
						&& "0".equals(user.getMembertype())) {
					showTextDialog("只有会员可以兑换");
				} else if ("2".equals(g.getMembertype())
						&& !"2".equals(user.getMembertype())) {
					showTextDialog("只有金卡会员可以兑换");
				} else {
					Intent it = new Intent(mContext, ExchangeActivity.class);
					// Request code 1 is the one onActivityResult matches to send the exchange.
					startActivityForResult(it, 1);
					overridePendingTransition(R.anim.bottom_in, R.anim.bottom_out);
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// A result other than RESULT_OK, such as a cancel, sends nothing.
		if (resultCode == RESULT_OK) {
			if (requestCode == 1) {
				String name = data.getStringExtra("name");
				String phone = data.getStringExtra("phone");
				String address = data.getStringExtra("address");
				getNetWorker().goodsExchange(user.getToken(), id, name, phone, address);
			}
			
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
