/*
 * Shows a renewal screen for one shop. The shop comes from the intent and fills the name,
 * district, validity period and an expiry flag. A normal-info request started at creation fills in
 * the renewal fee, and the button sends a renewal request for the shop. Each network callback
 * switches on the request type: the before and after hooks show and dismiss a progress dialog,
 * success fills the fee or confirms the submission, and failures show the server message or only
 * dismiss the dialog.
 */
package com.welvatro.juyi.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_FrameWork.result.HemaPageArrayResult;
import com.welvatro.juyi.JuyiActivity;
import com.welvatro.juyi.JuyiHttpInformation;
import com.welvatro.juyi.R;
import com.welvatro.juyi.model.NormalInfo;
import com.welvatro.juyi.model.Shop;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 店铺续期
 */
public class ShopReuseActivity extends JuyiActivity {
    private ImageView titleLeft;
    private TextView titleTxt;
    private Button titleRight;
    private TextView name, address, time, flag, fee;
    private Button btn;
    private Shop shop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_shopreuse);
        super.onCreate(savedInstanceState);
        // Requested at creation so the fee is filled in by the NORMALINFO_GET success branch.
        getNetWorker().normalInfoGet();
    }

    @Override
    protected void callBeforeDataBack(HemaNetTask netTask) {
        JuyiHttpInformation information = (JuyiHttpInformation) netTask
                .getHttpInformation();
        switch (information) {
            case SHOP_REUSE:
                showProgressDialog("正在提交");
                break;
            case NORMALINFO_GET:
                showProgressDialog("获取续费信息");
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
            case SHOP_REUSE:
            case NORMALINFO_GET:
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
            case SHOP_REUSE:
                showTextDialog("已提交，等待审核");
                // Posting through the button's handler keeps the confirmation dialog visible for
                // 2000 ms before the screen closes.
                btn.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        finish();
                    }
                }, 2000);
                break;
            case NORMALINFO_GET:
                HemaPageArrayResult<NormalInfo> nResult = (HemaPageArrayResult<NormalInfo>) baseResult;
                // Only the first entry is read, so the fee request must return at least one
                // object.
                NormalInfo ni = nResult.getObjects().get(0);
                fee.setText(ni.getShop_price());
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
            case SHOP_REUSE:
            case NORMALINFO_GET:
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
            // A failed fetch only removes the progress dialog and shows no message, unlike a
            // server failure.
            case SHOP_REUSE:
            case NORMALINFO_GET:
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
        name = (TextView) findViewById(R.id.shop_name);
        address = (TextView) findViewById(R.id.shop_address);
        time = (TextView) findViewById(R.id.shop_time);
        flag = (TextView) findViewById(R.id.shop_flag);
        fee = (TextView) findViewById(R.id.shop_fee);
        btn = (Button) findViewById(R.id.shop_btn);

    }

    @Override
    protected void getExras() {
        // setListener reads this field directly, so the intent must carry a Shop under the "shop"
        // key.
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
        titleTxt.setText("店铺续期");
        titleRight.setVisibility(View.GONE);
        name.setText(shop.getName());
        address.setText(shop.getDistrict_name());
        time.setText("有效期：" + shop.getBegindate() + "至" + shop.getEnddate());
        // Status "1" gets the near-expiry check and "4" is marked expired; any other status leaves
        // the flag text as the layout defines it.
        if ("1".equals(shop.getStatus())) {
            // fewer than 30 days left until the end date
            boolean bln = dateDifference(shop.getEnddate(), shop.getNowdate()) / (24 * 60 * 60 * 1000) > 29;
            if (!bln) flag.setText("即将到期");
        } else if ("4".equals(shop.getStatus())) {
            flag.setText("已过期");
        }
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the logged-in user's token with the shop id, and the SHOP_REUSE branches
                // of the callbacks handle the reply.
                getNetWorker().shopReuse(getApplicationContext().getUser().getToken(), shop.getId());
            }
        });
    }

    /**
     * Parses both strings as yyyy-MM-dd dates and returns time1 minus time2 in milliseconds. The
     * result is negative when time1 is the earlier date, and 0 if either string fails to parse.
     */
    private long dateDifference(String time1, String time2) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Date d1 = null;
        Date d2 = null;
        try {
            d1 = sdf.parse(time1);
            d2 = sdf.parse(time2);
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
        return d1.getTime() - d2.getTime();
    }
}
