/*
 * Shows one shop's coupons in a list that supports pull-to-refresh and load-more. getList asks the
 * network worker for one page, using the shopid from the intent and the page counter. The server
 * callbacks read the "page" parameter back from the task to tell a refresh from a load-more. They
 * then replace or append to the shared cs list, and freshData pushes that list to the adapter.
 * Refresh resets the page counter, load-more advances it, and a failed load-more rolls it back.
 */
package com.welvatro.juyi.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_FrameWork.result.HemaPageArrayResult;
import com.welvatro.hm_FrameWork.view.RefreshLoadmoreLayout;
import com.welvatro.juyi.JuyiActivity;
import com.welvatro.juyi.JuyiHttpInformation;
import com.welvatro.juyi.R;
import com.welvatro.juyi.adapter.ShopQuanAdapter;
import com.welvatro.juyi.model.Coupon;

import java.util.ArrayList;

import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

/**
 * 门店优惠券列表
 */
public class ShopQuanListActivity extends JuyiActivity {

	private RefreshLoadmoreLayout layout;
	private ShopQuanAdapter adapter;
	private XtomListView list;
	private ProgressBar bar;

	// title
	private ImageView titleLeft;
	private TextView titleTxt;
	private Button titleRight;

	// 门店id
	private String shopid;
	
	// 优惠券
	private ArrayList<Coupon> cs = new ArrayList<Coupon>();
	// 页码
	private Integer page = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_shopquanlist);
		super.onCreate(savedInstanceState);
		getList();
	}
	
	private void getList() {
		// The page is sent as a string, and the callbacks compare that string against "0" and
		// against this counter.
		getNetWorker().couponList(getApplicationContext().getUser().getToken(), "2", shopid, "0", "0", "0", "0", "0","", page.toString());
	}
	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		JuyiHttpInformation information = (JuyiHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		default:
			break;
		}
	}

	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
		JuyiHttpInformation information = (JuyiHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case COUPON_LIST:
			// The progress bar gives way to the list once a coupon request returns.
			bar.setVisibility(View.GONE);
			layout.setVisibility(View.VISIBLE);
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
		case COUPON_LIST:// 获取优惠券列表
			HemaPageArrayResult<Coupon> cResult = (HemaPageArrayResult<Coupon>) baseResult;
			// This local shadows the field; this.cs below is the displayed list.
			ArrayList<Coupon> cs = cResult.getObjects();
			if ("0".equals(netTask.getParams().get("page"))) {
				// 刷新
				layout.refreshSuccess();
				this.cs.clear();
				this.cs.addAll(cs);
				// A short first page means there is nothing more to load, e.g. 7 results with a
				// page size of 10 turns load-more off.
				if (cs.size() < getApplicationContext().getSysInitInfo()
						.getSys_pagesize()) {
					layout.setLoadmoreable(false);
				} else {
					layout.setLoadmoreable(true);
				}
			} else {
				// 加载更多
				layout.loadmoreSuccess();
				// An empty page ends paging. A page that is merely short is still appended, and
				// load-more stays on.
				if (cs.size() > 0) {
					this.cs.addAll(cs);
				} else {
					layout.setLoadmoreable(false);
					XtomToastUtil.showShortToast(mContext, "已经到最后啦");
				}
			}

			freshData();
			break;

		default:
			break;
		}
	}
	/**
	 * Builds the adapter on the first call and only notifies it afterwards, since it already holds
	 * cs.
	 */
	private void freshData() {
		if (adapter == null) {
			adapter = new ShopQuanAdapter(mContext, cs,list);
			adapter.setEmptyString("该商家无优惠券");
			list.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}
	@Override
	protected void callBackForServerFailed(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		JuyiHttpInformation information = (JuyiHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case COUPON_LIST:
			String page = netTask.getParams().get("page");
			if ("0".equals(page)) {
				// 刷新
				layout.refreshFailed();
				// A failed refresh still calls freshData, so the list gets an adapter even when
				// the first load fails.
				freshData();
			} else {
				// 加载更多
				layout.loadmoreFailed();
				// Undoes the increment only if no newer request has moved the counter. For
				// example, if page 2 fails the counter returns to 1, and the next load-more asks
				// for 2 again.
				if (this.page.toString().equals(page))
					this.page = this.page - 1;
			}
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
		case COUPON_LIST:
			String page = netTask.getParams().get("page");
			if ("0".equals(page)) {
				// 刷新
				layout.refreshFailed();
				freshData();
			} else {
				// 加载更多
				layout.loadmoreFailed();
				// Same rollback as for server failures, applied when the request itself fails.
				if (this.page.toString().equals(page))
					this.page = this.page - 1;
			}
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
		layout = (RefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
		list = (XtomListView) findViewById(R.id.listview);
		bar = (ProgressBar) findViewById(R.id.progressbar);
	}

	@Override
	protected void getExras() {
		// getList sends this id, so it must be set before any request.
		shopid = getIntent().getStringExtra("shopid");
	}

	@Override
	protected void setListener() {
		// 标头
		titleLeft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		titleTxt.setText("优惠券");
		titleRight.setVisibility(View.GONE);
		layout.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {
			public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
				page = 0;
				getList();
			}
			public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
				// Advances before requesting. A failure callback steps the counter back.
				page = page + 1;
				getList();
			}
		});
	}

}
