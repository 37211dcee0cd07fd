/*
 * Shows one coupon's details and a QR code built from it. onCreate asks for the coupon by quanid.
 * When the coupon arrives, setData fills the views and a second request asks for code info using
 * getid. That reply, plus the coupon's shop name and name, is joined with "@" into qrInfo and
 * drawn as a bitmap in img. Tapping the code opens QuanVerifyActivity with qrInfo and closes this
 * screen, while a failed request turns that tap off.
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
import com.welvatro.juyi.JuyiHttpInformation;
import com.welvatro.juyi.R;
import com.welvatro.juyi.model.CodeInfo;
import com.welvatro.juyi.model.Coupon;
import com.welvatro.juyi.model.User;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;

import xtom.frame.image.load.XtomImageTask;

/**
 * 优惠券详情界面
 */
public class CouponDetailActivity extends JuyiActivity {
    private ImageView titleLeft;
    private TextView titleTxt;
    private Button titleRight;
    private ImageView avatar;
    private TextView name;
    private TextView time;
    private TextView content;
    private ImageView img;
    private User user;
    private String quanid; // 券的quanid
    private Coupon coupon;
    /**
     * Null until the QRCODE_GET reply is handled, so a tap before then passes a null "info" extra.
     */
    private String qrInfo;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_coupondetail);
        super.onCreate(savedInstanceState);
        user = getApplicationContext().getUser();
        // Starts the chain: the reply is handled in callBackForServerSuccess, which then issues
        // the QR request.
        getNetWorker().couponGet(user.getToken(),quanid);//coupon_get获取优惠券信息

    }
    /**
     * Read from the "getid" intent extra and sent as the third argument of the QR request.
     */
    private String getid;
    @Override
    protected void callBeforeDataBack(HemaNetTask netTask) {
        JuyiHttpInformation information = (JuyiHttpInformation) netTask.getHttpInformation();

        // Each of the two requests gets its own progress message; other requests show nothing.
        switch (information) {
            case COUPON_GET:
                showProgressDialog("获取优惠券信息");
                break;
            case QRCODE_GET:
                showProgressDialog("获取二维码信息");
                break;
            default:
                break;
        }
    }
    @Override
    protected void callAfterDataBack(HemaNetTask netTask) {
        JuyiHttpInformation information = (JuyiHttpInformation) netTask.getHttpInformation();
        switch (information) {
            case COUPON_GET:
            // Both requests share one dialog slot, so either reply closes it.
            case QRCODE_GET:
                cancelProgressDialog();
                break;
            default:
                break;

        }
    }
    @Override
    protected void callBackForServerSuccess(HemaNetTask netTask,
                                            HemaBaseResult baseResult) {
        JuyiHttpInformation information = (JuyiHttpInformation) netTask.getHttpInformation();
        switch (information) {
            case COUPON_GET:
                HemaArrayResult<Coupon> cResult = (HemaArrayResult) baseResult;
                // Only the first object is used; an empty list would throw here.
                coupon = cResult.getObjects().get(0);
                setData();
                // The QR request is sent only after the coupon is stored, because qrInfo reads the
                // coupon's shop name and name.
                getNetWorker().get2weicode(user.getToken(),"1",getid,user.getId());
                break;
            case QRCODE_GET:
                HemaArrayResult<CodeInfo> qResult = (HemaArrayResult<CodeInfo>) baseResult;
                CodeInfo qrcode =  qResult.getObjects().get(0);
                // Nine fields in fixed order, "@"-separated; with keytype 1 and keyid 9 the string
                // starts "1@9@" and ends with shop name then coupon name.
                qrInfo = qrcode.getKeytype()+"@"+qrcode.getKeyid()+"@"+qrcode.getClient_id()+"@"
                        +qrcode.getNickname()+"@"+qrcode.getMobile()+"@"+qrcode.getNumber()+"@"
                        +qrcode.getRegdate()+"@"+ coupon.getShop_name()+"@"+coupon.getName();
                log_d(qrInfo);
                try {
                    Bitmap bm = qr_code(qrInfo, BarcodeFormat.QR_CODE);
                    img.setImageBitmap(bm);
                } catch (WriterException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }
    @Override
    protected void callBackForServerFailed(HemaNetTask netTask,
                                           HemaBaseResult baseResult) {
        JuyiHttpInformation information = (JuyiHttpInformation) netTask.getHttpInformation();
        switch (information) {
            case COUPON_GET:
            case QRCODE_GET:
                showTextDialog(baseResult.getMsg());
                // A server-side error shows its message and stops the image from opening the
                // verify screen.
                img.setClickable(false);
                break;
            default:
                break;
        }
    }
    @Override
    protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
        JuyiHttpInformation information = (JuyiHttpInformation) netTask.getHttpInformation();
        switch (information) {
            case COUPON_GET:
            case QRCODE_GET:
                // A transport failure only closes the dialog and disables the tap; no message is
                // shown.
                cancelProgressDialog();
                img.setClickable(false);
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
        avatar = (ImageView) findViewById(R.id.quan_img);
        name = (TextView) findViewById(R.id.quan_name);
        time = (TextView) findViewById(R.id.quan_time);
        img = (ImageView) findViewById(R.id.quan_twoweicode);
        content = (TextView) findViewById(R.id.quan_content);
    }

    @Override
    protected void getExras() {
        quanid = getIntent().getStringExtra("quanid");
        getid = getIntent().getStringExtra("getid");
    }

    @Override
    protected void setListener() {
        titleLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CouponDetailActivity.this.finish();
            }
        });
        titleTxt.setText("优惠券详情");
        titleRight.setVisibility(View.GONE);
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(mContext,QuanVerifyActivity.class);
                i.putExtra("info",qrInfo);
                startActivity(i);
                // Closing right after the start means going back from the verify screen skips this
                // one.
                finish(); // 立即关闭
            }
        });
    }
    private void setData() {
        try {
            // The image loads through imageWorker; a malformed avatar URL clears the view instead.
            imageWorker.loadImage(new XtomImageTask(avatar, new URL(coupon.getAvatar()), mContext));
        } catch (MalformedURLException e) {
            avatar.setImageDrawable(null);
        }
        name.setText(coupon.getShop_name());
        // The label is followed directly by the raw end date with no separator.
        time.setText("优惠券有效期" + coupon.getEnddate());
        content.setText(coupon.getContent());
    }

    /**
     * Encodes content as a code of the given format with UTF-8 hints, then copies each set module
     * into an ARGB pixel array and wraps it in a new Bitmap.
     */
    private Bitmap qr_code(String content, BarcodeFormat format) throws WriterException {

        //生成二维码
        MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
        Hashtable<EncodeHintType, String> hst = new Hashtable<EncodeHintType, String>();
        // UTF-8 lets the non-ASCII nickname and shop name in qrInfo encode correctly.
        hst.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        // 400 by 400 is requested, but the size is read back from the matrix below rather than
        // assumed.
        BitMatrix bitMatrix = multiFormatWriter.encode(content, format, 400, 400, hst);

        //二维码转化为Bitmap
        int width = bitMatrix.getWidth();
        int height = bitMatrix.getHeight();
        // Unset entries stay 0, which is fully transparent, so only the dark modules are painted.
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (bitMatrix.get(x, y)) {
                    // Row-major index: for width 400, the module at x 3, y 2 lands at 2*400+3 =
                    // 803.
                    pixels[y * width + x] = 0xff000000;
                }
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        // Stride equals width because the array holds exactly one row per width entries.
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
