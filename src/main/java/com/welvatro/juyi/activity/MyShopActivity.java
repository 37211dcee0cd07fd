/*
 * Shows the current user's shops in a pull-to-refresh, load-more list. A user whose merchant flag
 * is "0" never triggers a request and just sees the list's empty message with the bottom button.
 * Other users request page 0 of the shop list. The request callbacks read the "page" parameter
 * back from the task to choose between refresh and load-more handling, and they keep the shared ss
 * list and the page counter in step. The bottom button opens either the merchant application
 * screen or a web admin page, depending on the same merchant flag.
 */
package com.welvatro.juyi.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welvatro.JuyiConfig;
import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_FrameWork.result.HemaPageArrayResult;
import com.welvatro.hm_FrameWork.view.RefreshLoadmoreLayout;
import com.welvatro.juyi.JuyiActivity;
import com.welvatro.juyi.JuyiHttpInformation;
import com.welvatro.juyi.R;
import com.welvatro.juyi.adapter.MyShopAdapter;
import com.welvatro.juyi.model.Shop;
import com.welvatro.juyi.model.User;

import java.util.ArrayList;

import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

/**
 * 我的店铺
 */
public class MyShopActivity extends JuyiActivity {
	private ProgressBar bar;
	private XtomListView list;
	private MyShopAdapter adapter;
	private ArrayList<Shop> ss = new ArrayList<Shop>();
	private ImageView titleLeft;
	private TextView titleTxt;
	private Button titleRight;
	private RefreshLoadmoreLayout layout;
	private View bottom;
	private TextView btn;
	/**
	 * Zero-based page index sent as a string. A refresh resets it to 0, a load-more increments it,
	 * and a failed load-more rolls it back.
	 */
	private Integer page = 0;
	private User user;

	@Override
	protected void onCreate(Bundle arg0) {
		setContentView(R.layout.activity_myshop);
		super.onCreate(arg0);
		user = getApplicationContext().getUser();
		// For a non-merchant, refresh and load-more are disabled so no request can ever start. The
		// empty adapter still gets bound so its empty message shows.
		if ("0".equals(user.getMerchantflag())) {
			bottom.setVisibility(View.VISIBLE);
			layout.setVisibility(View.VISIBLE);
			bar.setVisibility(View.GONE);
			layout.setRefreshable(false);
			layout.setLoadmoreable(false);
			freshData("您还未取得商家身份");
		} else {
			getList();
		}
	}

	// 获取数据
	private void getList() {
		// Page is the only argument that varies between calls. The callbacks read it back from the
		// task's params to tell a refresh from a load-more.
		getNetWorker()
				.shopList(getApplicationContext().getUser().getToken(), "1",
						"无", "0", "0", "0", "0", "0", "0", "", page.toString());
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {

	}

	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
		JuyiHttpInformation information = (JuyiHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case SHOP_LIST:
			// Hides the progress bar once the list request finishes, whatever its outcome, and
			// reveals the list layout.
			bar.setVisibility(View.GONE);
			layout.setVisibility(View.VISIBLE);
			break;

		default:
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
		case SHOP_LIST:
			HemaPageArrayResult<Shop> sResult = (HemaPageArrayResult<Shop>) baseResult;
			// This local shadows the field. The field this.ss is the list the adapter was built
			// on, so it is changed in place rather than replaced.
			ArrayList<Shop> ss = sResult.getObjects();
			if ("0".equals(netTask.getParams().get("page"))) {
				layout.refreshSuccess();
				this.ss.clear();
				this.ss.addAll(ss);

				// A first page shorter than sys_pagesize means there is nothing more to load. For
				// example, with a page size of 10, getting 7 rows disables load-more, while
				// getting 10 rows keeps it on.
				if (ss.size() < getApplicationContext().getSysInitInfo()
						.getSys_pagesize())
					layout.setLoadmoreable(false);
				else
					layout.setLoadmoreable(true);
			} else {
				layout.loadmoreSuccess();

				// An empty later page ends paging and shows a toast instead of appending anything.
				if (ss.size() > 0)
					this.ss.addAll(ss);
				else {
					layout.setLoadmoreable(false);
					XtomToastUtil.showShortToast(mContext, "已经到最后啦");
				}
			}
			freshData("您还没有发布店铺");
			showAddBtn();
			break;

		default:
			break;
		}
	}

	// 显示和隐藏添加
	private void showAddBtn() {
		// The publish button is shown only while the list holds no shops.
		if (ss.size() == 0) {
			bottom.setVisibility(View.VISIBLE);
			btn.setText("发布店铺");
		} else
			bottom.setVisibility(View.GONE);
	}

	@Override
	protected void callBackForServerFailed(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		JuyiHttpInformation information = (JuyiHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case SHOP_LIST:
			String page = netTask.getParams().get("page");
			if ("0".equals(page)) {
				layout.refreshFailed();
				freshData("您还没有发布店铺");
				showAddBtn();
			} else {
				layout.loadmoreFailed();
				// Rolling the counter back makes the next load-more retry the same page. For
				// example, if page 3 fails, page becomes 2, and the next onStartLoadmore
				// increments it back to 3.
				this.page = Integer.valueOf(page) - 1;
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
		JuyiHttpInformation information = (JuyiHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case SHOP_LIST:
			String page = netTask.getParams().get("page");
			// Unlike a server failure, a failed page 0 here leaves the adapter, the empty message
			// and the button untouched.
			if ("0".equals(page))
				layout.refreshFailed();
			else {
				layout.loadmoreFailed();
				this.page = Integer.valueOf(page) - 1;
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
		bottom = findViewById(R.id.myshop_bottom);
		btn = (TextView) findViewById(R.id.myshop_btn);
	}

	// 刷新数据
	private void freshData(String emptyString) {
		// The adapter is created once around the shared ss list, so later changes to ss only need
		// notifyDataSetChanged.
		if (adapter == null) {
			adapter = new MyShopAdapter(mContext, ss, list);
			adapter.setEmptyString(emptyString);
			list.setAdapter(adapter);
		} else {
			adapter.setEmptyString(emptyString);
			adapter.notifyDataSetChanged();
		}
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
		titleTxt.setText("我的店铺");
		titleRight.setVisibility(View.GONE);

		layout.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {

			@Override
			public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
				page = 0;
				getList();
			}

			@Override
			public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
				page++;
				getList();
			}
		});

		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A flag of "0" opens the merchant application screen. Any other value opens the
				// SYS_ROOT web admin address through ACTION_VIEW, handled by whatever app accepts
				// it.
				if ("0".equals(user.getMerchantflag())) {
					Intent it = new Intent(mContext,
							ShopApplyJoinActivity.class);
					startActivity(it);
				} else {
					String content = JuyiConfig.SYS_ROOT + "web/Webadmin/";
					Intent it = new Intent(Intent.ACTION_VIEW,
							Uri.parse(content));
					startActivity(it);
				}

			}
		});
	}
}
