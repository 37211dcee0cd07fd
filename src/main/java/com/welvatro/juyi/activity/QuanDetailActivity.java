/*
 * Shows one coupon's details, fetched by the id passed in the intent extra "quanid". On creation
 * it sends a COUPON_GET request with the user's token, and a progress dialog covers the request.
 * On success the first coupon in the result is stored in quan and copied into the image and text
 * views. A server error shows its message and closes the screen after 2 seconds; a network failure
 * closes it after 1 second with no message. Taps on the image or the receive button do nothing
 * until quan has been loaded.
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
import com.welvatro.hm_FrameWork.result.HemaArrayResult;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_FrameWork.view.ShowLargeImageView;
import com.welvatro.juyi.JuyiActivity;
import com.welvatro.juyi.JuyiHttpInformation;
import com.welvatro.juyi.R;
import com.welvatro.juyi.model.Coupon;

import java.net.MalformedURLException;
import java.net.URL;

import xtom.frame.image.load.XtomImageTask;

/**
 * 优惠券详情
 */
public class QuanDetailActivity extends JuyiActivity {
	//view组件
	private TextView titleTxt;
	private ImageView titleLeft;
	private Button titleRight;
	
	private TextView overdate;
	private TextView sendnum;
	private ImageView img;
	private TextView quanname;
	private TextView quancontent;
	private TextView usedate;
	private TextView score;
	private TextView memo;
	private TextView shopname;
	private TextView shoploc;
	
	private TextView receive;
	
	//传递过来的参数
	private String quanid;
	//优惠券信息
	private Coupon quan;
	//大图加载
	private ShowLargeImageView mView;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate; the request below uses quanid, which getExras
		// fills from the intent.
		setContentView(R.layout.activity_quandetail);
		super.onCreate(savedInstanceState);
		//开始加载信息
		getNetWorker().couponGet(getApplicationContext().getUser().getToken(), quanid);
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		JuyiHttpInformation information = (JuyiHttpInformation) netTask.getHttpInformation();
		switch(information) {
		case COUPON_GET:
			showProgressDialog("正在获取详情");
			break;
		}
	}

	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
		JuyiHttpInformation information = (JuyiHttpInformation) netTask.getHttpInformation();
		switch(information) {
		case COUPON_GET:
			cancelProgressDialog();
			break;
		}
	}

	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		JuyiHttpInformation information = (JuyiHttpInformation) netTask.getHttpInformation();
		switch(information) {
		case COUPON_GET:
			HemaArrayResult<Coupon> cResult = (HemaArrayResult<Coupon>) baseResult;
			// Expects at least one coupon in the array; only the first is used, and setData runs
			// only after quan is non-null.
			quan = cResult.getObjects().get(0);
			//展示数据
			setData();
			break;
		}
	}

	@Override
	protected void callBackForServerFailed(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		JuyiHttpInformation information = (JuyiHttpInformation) netTask.getHttpInformation();
		switch(information) {
		case COUPON_GET:
			// The server's message stays on screen for 2000 ms, then the activity closes, since
			// there is no coupon to show.
			showTextDialog(baseResult.getMsg());
			// titleLeft serves only as a handle for posting the delayed finish on the UI thread.
			titleLeft.postDelayed(new Runnable() {
				@Override
				public void run() {
					finish();
				}
			}, 2000);
			break;
		}
	}

	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
		JuyiHttpInformation information = (JuyiHttpInformation) netTask.getHttpInformation();
		switch(information) {
		case COUPON_GET:
			// Unlike a server error, no message is shown here; the dialog is dismissed and the
			// screen closes after 1000 ms.
			cancelProgressDialog();
			titleLeft.postDelayed(new Runnable() {
				@Override
				public void run() {
					finish();
				}
			}, 1000);
			break;
		}
	}

	@Override
	protected void findView() {
		titleLeft = (ImageView) findViewById(R.id.title_left);
		titleTxt = (TextView) findViewById(R.id.title_text);
		titleRight = (Button) findViewById(R.id.title_right);
		img = (ImageView) findViewById(R.id.quan_img);
		overdate = (TextView) findViewById(R.id.quan_overdate);
		sendnum = (TextView) findViewById(R.id.quan_sendnum);
		quanname = (TextView) findViewById(R.id.quan_name);
		quancontent = (TextView) findViewById(R.id.quan_content);
		usedate = (TextView) findViewById(R.id.quan_usedate);
		score = (TextView) findViewById(R.id.quan_score);
		memo = (TextView) findViewById(R.id.quan_memo);
		shopname = (TextView) findViewById(R.id.quan_shopname);
		shoploc = (TextView) findViewById(R.id.quan_shoploc);
		receive = (TextView) findViewById(R.id.quan_receive);
	}

	@Override
	protected void getExras() {
		quanid = getIntent().getStringExtra("quanid");
	}

	@Override
	protected void setListener() {
		titleLeft.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The title is fixed here and the right-hand title button is hidden, because this screen
		// has no action for it.
		titleTxt.setText("优惠券详情");
		titleRight.setVisibility(View.GONE);
		
		img.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Guards against taps before the response arrives, when quan is still null.
				if (quan == null)
					return;
				mView = new ShowLargeImageView(mContext, img);
				mView.setImageURL(quan.getAvatarbig());
				mView.show();
			}
		});
		
		receive.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (quan == null)
					return;
				Intent it = new Intent(mContext, GetQuanActivity.class);
				// The whole coupon travels as an extra; putExtra accepts it, so Coupon is
				// Serializable or Parcelable.
				it.putExtra("quan", quan);
				startActivity(it);
			}
		});
	}
	
	private void setData() {
		try {
			// The same avatarbig URL is used for the thumbnail and the enlarged view.
			imageWorker.loadImage(new XtomImageTask(img, 
					new URL(quan.getAvatarbig()), mContext));
		} catch (MalformedURLException e) {
			// If avatarbig is not a valid URL, the image is cleared instead of loaded.
			img.setImageDrawable(null);
		}
		// For example, surplusday 3 gives "剩余3天".
		overdate.setText("剩余"+quan.getSurplusday()+"天");
		// For example, sendcount 12 and totalcount 50 give "12人领取(共50张)".
		sendnum.setText(quan.getSendcount()+"人领取(共"+quan.getTotalcount()+"张)");
		quanname.setText(quan.getName());
		quancontent.setText(quan.getContent());
		// Begin and end dates are shown as received, joined by "至".
		usedate.setText("有效期限:" + quan.getBegindate() + "至" + quan.getEnddate());
		score.setText("*每张优惠券需花费 "+quan.getNeedscore()+"积分");
		memo.setText("*" + quan.getMemo());
		shopname.setText(quan.getShop_name());
		shoploc.setText(quan.getDistrict_name());
	}

}
