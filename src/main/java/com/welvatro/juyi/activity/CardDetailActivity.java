/*
 * Shows one shop's membership card and the member's QR code. getExras reads the card type and
 * shop, setListener fills the card texts and image, and onCreate asks the server for the member's
 * code info with key type "2", the shop id and the user id. On success the reply's first record is
 * joined with the shop's name and card title into an "@"-separated string, kept in qrInfo and
 * drawn as a QR image. Tapping the image opens CardVerifyActivity with that string and closes this
 * screen. While qrInfo is null, taps do nothing.
 */
package com.welvatro.juyi.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaArrayResult;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.juyi.JuyiActivity;
import com.welvatro.juyi.R;
import com.welvatro.juyi.model.CodeInfo;
import com.welvatro.juyi.model.Shop;
import com.welvatro.juyi.model.User;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;

import xtom.frame.image.load.XtomImageTask;

/**
 * 商家会员卡详情：卡的内容和会员二维码（商家扫码后在CardVerifyActivity核销）
 */
public class CardDetailActivity extends JuyiActivity {
	private ImageView titleLeft;
	private TextView titleTxt;
	private Button titleRight;
	private ImageView avatar;
	private TextView name;
	private TextView time;
	private TextView content;
	private ImageView img;
	/**
	 * Only 2 selects the member2 fields; any other value, including the default 1, selects
	 * member1.
	 */
	private int type;// 1普卡 2金卡
	private Shop shop;
	private User user;
	/**
	 * Stays null until the server answers successfully, so every failure path leaves the code
	 * image inert.
	 */
	private String qrInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_coupondetail);
		super.onCreate(savedInstanceState);
		user = getApplicationContext().getUser();
		getNetWorker().get2weicode(user.getToken(), "2", shop.getId(), user.getId());
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		showProgressDialog("获取二维码信息");
	}

	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
		cancelProgressDialog();
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask, HemaBaseResult baseResult) {
		// Only the first record of the reply is used.
		CodeInfo c = ((HemaArrayResult<CodeInfo>) baseResult).getObjects().get(0);
		// Nine fields, keytype first. CaptureActivity picks its next screen from the first field
		// and needs at least eight fields, so this order must be kept.
		qrInfo = c.getKeytype() + "@" + c.getKeyid() + "@" + c.getClient_id() + "@" + c.getNickname() + "@"
				+ c.getMobile() + "@" + c.getNumber() + "@" + c.getRegdate() + "@" + shop.getName() + "@"
				+ (type == 2 ? shop.getMember2title() : shop.getMember1title());
		try {
			img.setImageBitmap(qrCode(qrInfo));
		} catch (WriterException e) {
			// If the text cannot be encoded, the image stays empty and clicks on it are turned
			// off.
			img.setClickable(false);
		}
	}

	@Override
	protected void callBackForServerFailed(HemaNetTask netTask, HemaBaseResult baseResult) {
		showTextDialog(baseResult.getMsg());
		// Also turns off clicks on the code image, so nothing is opened without code info.
		img.setClickable(false);
	}

	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
		cancelProgressDialog();
		img.setClickable(false);
	}

	private Bitmap qrCode(String text) throws WriterException {
		Hashtable<EncodeHintType, String> hst = new Hashtable<EncodeHintType, String>();
		hst.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		// The UTF-8 hint lets non-ASCII text such as Chinese names and titles be encoded; the
		// result is requested at 400 by 400.
		BitMatrix m = new MultiFormatWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400, hst);
		int w = m.getWidth(), h = m.getHeight();
		int[] pixels = new int[w * h];
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
				pixels[y * w + x] = m.get(x, y) ? 0xff000000 : 0xffffffff;
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
		return bitmap;
	}

	@Override
	protected void findView() {
		titleLeft = (ImageView) findViewById(R.id.title_left);
		titleTxt = (TextView) findViewById(R.id.title_text);
		titleRight = (Button) findViewById(R.id.title_right);
		avatar = (ImageView) findViewById(R.id.quan_img);
		name = (TextView) findViewById(R.id.quan_name);
		time = (TextView) findViewById(R.id.quan_time);
		img = (ImageView) findViewById(R.id.quan_twoweicode);
		content = (TextView) findViewById(R.id.quan_content);
	}

	@Override
	protected void getExras() {
		type = getIntent().getIntExtra("type", 1);
		// Both the card texts here and the request in onCreate read shop, so this extra must carry
		// a Shop.
		shop = (Shop) getIntent().getSerializableExtra("shop");
	}

	@Override
	protected void setListener() {
		titleLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleTxt.setText(type == 2 ? "金卡详情" : "普卡详情");
		titleRight.setVisibility(View.GONE);
		name.setText(type == 2 ? shop.getMember2title() : shop.getMember1title());
		time.setText("有效期至" + (type == 2 ? shop.getMember2enddate() : shop.getMember1enddate()));
		content.setText(type == 2 ? shop.getMember2content() : shop.getMember1content());
		try {
			// The image URL follows the card type; a malformed URL leaves the avatar empty instead
			// of failing.
			imageWorker.loadImage(new XtomImageTask(avatar,
					new URL(type == 2 ? shop.getMember2imgurl() : shop.getMember1imgurl()), mContext));
		} catch (MalformedURLException e) {
			avatar.setImageDrawable(null);
		}
		img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (qrInfo == null)
					return;
				Intent i = new Intent(mContext, CardVerifyActivity.class);
				i.putExtra("info", qrInfo);
				startActivity(i);
				// The card screen closes once the verification screen is opened.
				finish();
			}
		});
	}
}
