/*
 * Shows a points mall screen with a row of category tabs, a sliding underline and a grid of goods
 * that loads page by page. onCreate requests the categories. When they arrive, an "all" entry with
 * id "0" is put first, the tabs are built and the first page for type_id is requested. Goods
 * responses replace the grid's list when their page param is "0" and append to it otherwise,
 * keeping only goods whose buyflag is not "0". A successful exchange refetches the user, so the
 * stored user is updated before the success toast.
 */
package com.welvatro.juyi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaArrayResult;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_FrameWork.result.HemaPageArrayResult;
import com.welvatro.hm_FrameWork.view.RefreshLoadmoreLayout;
import com.welvatro.juyi.JuyiActivity;
import com.welvatro.juyi.JuyiHttpInformation;
import com.welvatro.juyi.R;
import com.welvatro.juyi.adapter.MallAdapter;
import com.welvatro.juyi.model.BlogType;
import com.welvatro.juyi.model.Goods;
import com.welvatro.juyi.model.User;

import java.util.ArrayList;

import xtom.frame.util.XtomToastUtil;
import xtom.frame.util.XtomWindowSize;
import xtom.frame.view.XtomRefreshLoadmoreLayout;
import xtom.frame.view.XtomRefreshLoadmoreLayout.OnStartListener;

/**
 * 积分商城
 */
public class MallActivity extends JuyiActivity {
	private ImageView titleLeft;
	private TextView titleTxt;
	private Button titleRight;
	private LinearLayout mLL;
	private ImageView mImg;
	private GridView grid;
	private ProgressBar bar;
	private RefreshLoadmoreLayout layout;
	/**
	 * X offset where the underline last stopped; the next tab animation starts from here.
	 */
	private int endPosition;
	private MallAdapter adapter;
	private User user;
	private ArrayList<TextView> tvs = new ArrayList<TextView>();
	private ArrayList<BlogType> ts = new ArrayList<BlogType>();
	/**
	 * Id of the selected category; "0" matches the "all" entry put at index 0 of ts.
	 */
	private String type_id = "0";
	/**
	 * Zero-based page index sent as a string; load-more raises it before requesting, and a failed
	 * load-more lowers it again.
	 */
	private Integer page = 0;
	private int mScreenWidth, item_width;
	/**
	 * Shown list handed to the adapter; it is cleared and filled in place so the adapter keeps the
	 * same instance.
	 */
	private ArrayList<Goods> gs = new ArrayList<Goods>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_mall);
		super.onCreate(savedInstanceState);
		user = getApplicationContext().getUser();
		getNetWorker().goodsType();
		mScreenWidth = XtomWindowSize.getWidth(mContext);
		// Tab width is a fifth of the screen, rounded: 1078 px gives 215.6 + 0.5, which truncates
		// to 216. setType gives each tab the same width, so the underline spans exactly one tab.
		item_width = (int) (mScreenWidth / 5.0 + 0.5);
		mImg.getLayoutParams().width = item_width;
	}

	private void getList() {
		getNetWorker().goodsList(user.getToken(), type_id, page.toString());
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		JuyiHttpInformation information = (JuyiHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case CLIENT_GET:
			showProgressDialog("更新用户信息");
			break;
		case GOODS_EXCHANGE:
			showProgressDialog("正在兑换");
		default:
			break;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
		JuyiHttpInformation information = (JuyiHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case CLIENT_GET:
		case GOODS_EXCHANGE:
			cancelProgressDialog();
			break;
		// Hides the spinner that setChanged shows and brings back the list.
		case GOODS_LIST:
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
		// Only the exchange success below issues clientGet here, so this success is reported as a
		// finished exchange.
		case CLIENT_GET:
			HemaArrayResult<User> uResult = (HemaArrayResult<User>) baseResult;
			user = uResult.getObjects().get(0);
			getApplicationContext().setUser(user);
			showJuyiToast("兑换成功!");
			break;
		case GOODS_TYPE:
			HemaPageArrayResult<BlogType> tResult = (HemaPageArrayResult<BlogType>) baseResult;
			ts.clear();
			ts.addAll(tResult.getObjects());
			// Index 0 becomes "all" with id "0", matching the default type_id and the tab that
			// setType colours green.
			ts.add(0, new BlogType("0", "全部", ""));
			getList();
			setType();
			break;
		case GOODS_LIST:
			HemaPageArrayResult<Goods> gResult = (HemaPageArrayResult<Goods>) baseResult;
			// This local shadows the field; this.gs is the list on screen.
			ArrayList<Goods> gs = gResult.getObjects();
			// The page param of the finished task, not the current field, decides between refresh
			// and load-more.
			if ("0".equals(netTask.getParams().get("page"))) { // 刷新
				layout.refreshSuccess();
				this.gs.clear();
				checkGs(gs);
				// A full page means more may follow. With a page size of 10, 7 items turn
				// load-more off. The count is taken before checkGs filters.
				if (gs.size() < getApplicationContext().getSysInitInfo()
						.getSys_pagesize()) {
					layout.setLoadmoreable(false);
				} else {
					layout.setLoadmoreable(true);
				}
			} else {
				layout.loadmoreSuccess();
				// An empty page ends load-more.
				if (gs.size() > 0) {
					checkGs(gs);
				} else {
					layout.setLoadmoreable(false);
					XtomToastUtil.showShortToast(mContext, "已经到最后啦");
				}
			}
			break;
		case GOODS_EXCHANGE:
			// Refetches the user so the stored user reflects the exchange.
			getNetWorker().clientGet(user.getToken(), user.getId());
		default:
			break;
		}
	}

	/**
	 * Appends only goods whose buyflag is not "0", then updates the grid. On refresh the caller
	 * has already cleared this.gs.
	 */
	private void checkGs(ArrayList<Goods> gs) {
		for (Goods g : gs) {
			if (!"0".equals(g.getBuyflag())) {
				this.gs.add(g);
			}
		}
		freshData();
	}

	private void setType() {
		mLL.removeAllViews();
		tvs.clear();
		for (int i = 0; i < ts.size(); i++) {
			TextView tv = new TextView(mContext);
			tv.setText(ts.get(i).getName());
			tv.setTextColor(getResources().getColor(R.color.sign_text));
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
					.getDimension(R.dimen.textsize_8));
			tv.setGravity(Gravity.CENTER);
			tv.setPadding(0, 0, 0, 0);
			mLL.addView(tv, (int) (mScreenWidth / 5.0 + 0.5),
					LayoutParams.MATCH_PARENT);
			tvs.add(tv);
			if (i == 0) {
				tv.setTextColor(getResources().getColor(R.color.green_text));
			}
			// The tab index is stored as a tag and read back in onClick to select that tab.
			tv.setTag(i);
			tv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					int ii = (Integer) v.getTag();
					setChanged(ii);
				}
			});
		}
	}

	/**
	 * Recolours the tabs, moves the underline and reloads from page 0 only when a different
	 * category is chosen.
	 */
	private void setChanged(int i) {
		for (int j = 0; j < tvs.size(); j++) {
			if (j == i) {
				tvs.get(j).setTextColor(
						getResources().getColor(R.color.green_text));
			} else {
				tvs.get(j).setTextColor(
						getResources().getColor(R.color.sign_text));
			}
		}
		// The move runs from the old offset to the new tab's offset, so with a width of 216, going
		// from tab 1 to tab 3 moves from 216 to 648. A zero duration with fillAfter makes the
		// underline jump there and stay.
		Animation animation = new TranslateAnimation(endPosition,
				item_width * i, 0, 0);
		animation.setFillAfter(true);
		animation.setDuration(0);
		mImg.startAnimation(animation);
		endPosition = item_width * i;
		if (ts.get(i).getId().equals(type_id)) {
			showJuyiToast("2次一样，不用刷新");
		} else {
			type_id = ts.get(i).getId();
			// Resetting to page 0 makes the response count as a refresh, so it replaces the old
			// category's goods.
			page = 0;
			getList();
			bar.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The adapter is created over this.gs on the first data or failure; later calls only notify
	 * it.
	 */
	private void freshData() {
		if (adapter == null) {
			adapter = new MallAdapter(mContext, gs);
			adapter.setEmptyString("还没有礼品");
			grid.setAdapter(adapter);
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
		case CLIENT_GET:
		case GOODS_EXCHANGE:
			showTextDialog(baseResult.getMsg());
			break;
		case GOODS_TYPE:
			showTextDialog(baseResult.getMsg());
			break;
		case GOODS_LIST:
			String page = netTask.getParams().get("page");
			if ("0".equals(page)) {// 刷新
				layout.refreshFailed();
				// Even a failed refresh sets the adapter, so the empty text shows.
				freshData();
			} else {
				layout.loadmoreFailed();
				// Steps back only if the failed page is still the current one, so the next
				// load-more asks for it again. If page 2 fails, page becomes 1 and the retry
				// requests 2.
				if (this.page.toString().equals(page))
					this.page--;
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
		case CLIENT_GET:
		case GOODS_EXCHANGE:
			cancelProgressDialog();
			break;
		case GOODS_LIST:
			String page = netTask.getParams().get("page");
			// Same rollback as for a server failure, but a failed refresh leaves the grid
			// untouched.
			if ("0".equals(page)) {// 刷新
				layout.refreshFailed();
			} else {
				layout.loadmoreFailed();
				if (this.page.toString().equals(page))
					this.page--;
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
		mLL = (LinearLayout) findViewById(R.id.hsv_content);
		mImg = (ImageView) findViewById(R.id.line_img);
		layout = (RefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
		grid = (GridView) findViewById(R.id.gridview);
		bar = (ProgressBar) findViewById(R.id.progressbar);
	}

	@Override
	protected void getExras() {

	}

	@Override
	protected void setListener() {
		titleLeft.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleTxt.setText("积分商城");
		titleRight.setText("兑换记录");
		titleRight.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(mContext, ExchangeHistoryActivity.class);
				startActivity(it);
			}
		});
		layout.setOnStartListener(new OnStartListener() {

			@Override
			public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
				// Refresh always restarts at page 0, which callBackForServerSuccess treats as a
				// replace.
				page = 0;
				getList();
			}

			@Override
			public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
				// Raised before the request so the task carries the new page; failures undo it.
				page++;
				getList();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			// Request 1 returns the name, phone and address, which go with the adapter's gg id
			// into goodsExchange.
			if (requestCode == 1) {
				String name = data.getStringExtra("name");
				String phone = data.getStringExtra("phone");
				String address = data.getStringExtra("address");
				getNetWorker().goodsExchange(user.getToken(),
						adapter.gg.getId(), name, phone, address);
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
