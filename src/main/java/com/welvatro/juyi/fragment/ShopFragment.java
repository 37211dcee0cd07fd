/*
 * The shop tab screen loads its sections through a chain of four requests: ad list, shop type
 * list, coupon list, then member rights. Each request is started from the previous one's callback,
 * and the first three continue the chain even when they fail, so later sections still load. The
 * results fill the ad pager, the category grid, up to ten coupon rows and two privilege counts. A
 * popup menu on the top-right button opens the about, join and scan screens, or asks the server
 * for a help id that is broadcast to switch fragments. Most click handlers check the user cached
 * at creation and show one reusable login dialog when that user is null.
 */
package com.welvatro.juyi.fragment;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.dialog.HemaButtonDialog;
import com.welvatro.hm_FrameWork.result.HemaArrayResult;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_FrameWork.result.HemaPageArrayResult;
import com.welvatro.juyi.JuyiApplication;
import com.welvatro.juyi.JuyiFragment;
import com.welvatro.juyi.JuyiHttpInformation;
import com.welvatro.juyi.R;
import com.welvatro.juyi.activity.AgreementActivity;
import com.welvatro.juyi.activity.CaptureActivity;
import com.welvatro.juyi.activity.CouponListActivity;
import com.welvatro.juyi.activity.LoginActivity;
import com.welvatro.juyi.activity.MyVipActivity;
import com.welvatro.juyi.activity.QuanDetailActivity;
import com.welvatro.juyi.activity.ShopApplyJoinActivity;
import com.welvatro.juyi.activity.ShopListActivity;
import com.welvatro.juyi.activity.ShopSearchActivity;
import com.welvatro.juyi.adapter.ShopTypeGridAdapter;
import com.welvatro.juyi.adapter.TopAdAdapter;
import com.welvatro.juyi.model.Advertisement;
import com.welvatro.juyi.model.Coupon;
import com.welvatro.juyi.model.MemRight;
import com.welvatro.juyi.model.ShopType;
import com.welvatro.juyi.model.User;
import com.welvatro.juyi.view.JuyiGridView;
import com.welvatro.juyi.view.JuyiViewPager;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import xtom.frame.image.load.XtomImageTask;

public class ShopFragment extends JuyiFragment {

	private ImageView shopLeft;
	private TextView shopSearch;
	private TextView shopRight;
	private View vpView;
	private JuyiViewPager vp;
	private JuyiGridView gv;
	private View ordinary;
	private TextView ordinary_num;
	private View gold;
	private TextView gold_num;
	private View moreQuan;
	private LinearLayout quanLL;

	private PopupWindow mPop;
	private ArrayList<Coupon> cs;
	private HemaButtonDialog loginDialog;
	private User user;

	private ArrayList<ShopType> sts;
	private TopAdAdapter mAdapter;
	private ArrayList<Advertisement> ads;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.fragment_shop);
		super.onCreate(savedInstanceState);
		// The user is read only here. Every login check below tests this cached value, and no
		// shown code refreshes it after the login screen returns.
		user = JuyiApplication.getInstance().getUser();
		// ads, then shop types, coupons and rights are loaded one after another
		getNetWorker().adList("3", getCityName(), "");
		initPop();
	}

	private void initPop() {
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.popup_shop, null);
		mPop = new PopupWindow(view);
		mPop.setFocusable(true);
		// On the Android versions this support-library code targets, a PopupWindow only reacts to
		// outside touches and the back key when it has a background drawable. The empty
		// BitmapDrawable lets setOutsideTouchable dismiss the menu.
		mPop.setBackgroundDrawable(new BitmapDrawable());
		mPop.setOutsideTouchable(true);
		mPop.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		mPop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		TextView about = (TextView) view.findViewById(R.id.pop_shop_about);
		TextView join = (TextView) view.findViewById(R.id.pop_shop_join);
		TextView help = (TextView) view.findViewById(R.id.pop_shop_help);
		TextView scan = (TextView) view.findViewById(R.id.pop_shop_scan);
		about.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mPop.dismiss();
				// 关于居易
				Intent it = new Intent(getActivity(), AgreementActivity.class);
				it.putExtra("type", 5);
				startActivity(it);
			}
		});
		join.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mPop.dismiss();
				// 加入居易
				Intent it = new Intent(getActivity(), ShopApplyJoinActivity.class);
				startActivity(it);
			}
		});
		help.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The help entry fetches data instead of opening a screen. The reply is handled
				// under SERVICE_COMM_GET, which either reports no help or broadcasts the returned
				// id.
				getNetWorker().serviceCommGet(getCityName());
				mPop.dismiss();
			}
		});
		scan.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mPop.dismiss();
				// 扫码
				Intent it = new Intent(getActivity(), CaptureActivity.class);
				startActivity(it);
			}
		});
	}

	@Override
	public void onDestroy() {
		// The pager is told to stop through stopNext before the fragment is torn down. This runs
		// after findView has assigned vp.
		vp.stopNext();
		super.onDestroy();
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		JuyiHttpInformation information = (JuyiHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case AD_LIST:
			showProgressDialog("获取内容");
			break;
		case SERVICE_COMM_GET:
			showProgressDialog("请稍候");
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
		case SERVICE_COMM_GET:
			cancelProgressDialog();
			break;
		case COUPON_LIST:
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
		// The ad adapter is built on vpView, which holds the pager area and its indicator. The
		// page listener then keeps the indicator in step, and the shop type request starts next.
		case AD_LIST:
			HemaPageArrayResult<Advertisement> aResult = (HemaPageArrayResult<Advertisement>) baseResult;
			ads = aResult.getObjects();
			mAdapter = new TopAdAdapter(getActivity(), vpView, ads);
			vp.setAdapter(mAdapter);
			vp.setOnPageChangeListener(new PageChangeListener());
			getType();
			break;
		case SERVICE_COMM_GET:
			HemaArrayResult<String> sResult = (HemaArrayResult<String>) baseResult;
			// Only the first element is read. A value of "0" means no help content, so a text
			// dialog is shown and nothing is broadcast. Any other id is sent with the
			// changefragment action for a receiver elsewhere to act on.
			String scId = sResult.getObjects().get(0);
			if ("0".equals(scId)) {
				showTextDialog("暂无帮助");
				return;
			}
			Intent in = new Intent();
			in.setAction("com.welvatro.juyi.changefragment");
			in.putExtra("id", scId);
			getActivity().sendBroadcast(in);
			break;
		case SHOP_TYPE_LIST:
			HemaArrayResult<ShopType> stResult = (HemaArrayResult<ShopType>) baseResult;
			// The type list is kept in sts because the shop list and coupon list screens receive
			// it as an extra.
			sts = stResult.getObjects();
			ShopTypeGridAdapter stAdapter = new ShopTypeGridAdapter(this, sts);
			gv.setAdapter(stAdapter);
			getQuan();
			break;
		case COUPON_LIST:
			HemaPageArrayResult<Coupon> cResult = (HemaPageArrayResult<Coupon>) baseResult;
			// The coupons are rendered, then the privilege counts are requested, which is the last
			// step of the chain.
			cs = cResult.getObjects();
			setQuan();
			getRightNum();
			break;
		case RIGHT_GET:
			HemaArrayResult<MemRight> rResult = (HemaArrayResult<MemRight>) baseResult;
			// The first MemRight supplies both counts. For example, counts 3 and 8 display as
			// "3项特权" and "8项特权".
			MemRight mr = rResult.getObjects().get(0);
			ordinary_num.setText(mr.getMembertype1count() + "项特权");
			gold_num.setText(mr.getMembertype2count() + "项特权");
			break;
		default:
			break;
		}
	}

	private void getType() {
		getNetWorker().shopTypeList();
	}

	private void getQuan() {
		getNetWorker().couponList("", "1", getCityName(), "0", "0", "0", "0",
				"0", "", "0");
	}

	private void getRightNum() {
		getNetWorker().rightGet();
	}

	@Override
	protected void callBackForServerFailed(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		JuyiHttpInformation information = (JuyiHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case AD_LIST:
			showTextDialog(baseResult.getMsg());
			getType();
			break;
		case SERVICE_COMM_GET:
			showTextDialog(baseResult.getMsg());
			break;
		case SHOP_TYPE_LIST:
			showTextDialog(baseResult.getMsg());
			getQuan();
			break;
		case COUPON_LIST:
			getRightNum();
			showTextDialog(baseResult.getMsg());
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
		case AD_LIST:
			getType();
			break;
		case SERVICE_COMM_GET:
			cancelProgressDialog();
			break;
		case SHOP_TYPE_LIST:
			getQuan();
			break;
		case COUPON_LIST:
			getRightNum();
			cancelProgressDialog();
			break;
		default:
			break;
		}
	}

	@Override
	protected void findView() {
		shopLeft = (ImageView) findViewById(R.id.shop_left);
		shopSearch = (TextView) findViewById(R.id.shop_search);
		shopRight = (TextView) findViewById(R.id.shop_right);

		vpView = findViewById(R.id.vp_top);
		vp = (JuyiViewPager) findViewById(R.id.viewpager);

		gv = (JuyiGridView) findViewById(R.id.shop_gv);
		ordinary = findViewById(R.id.shop_ordinary);
		ordinary_num = (TextView) findViewById(R.id.ordinary_num);
		gold = findViewById(R.id.shop_gold);
		gold_num = (TextView) findViewById(R.id.gold_num);
		moreQuan = findViewById(R.id.shop_morequan);
		quanLL = (LinearLayout) findViewById(R.id.shop_ll);
	}

	@Override
	protected void setListener() {
		shopLeft.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Without a login the dialog is shown. Otherwise the shop list opens with type ids
				// "0" and the name "全部", which are the values used for the unfiltered view.
				if (user == null) {
					showLoginDialog();
				} else {
					Intent it = new Intent(getActivity(), ShopListActivity.class);
					it.putExtra("sts", sts);
					it.putExtra("type_id", "0");
					it.putExtra("second_type_id", "0");
					it.putExtra("type_name", "全部");
					startActivity(it);
				}
			}
		});
		shopSearch.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (user == null) {
					showLoginDialog();
				} else {
					Intent it = new Intent(getActivity(), ShopSearchActivity.class);
					startActivity(it);
				}
			}
		});
		shopRight.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (user == null) {
					showLoginDialog();
				} else {
					// The popup is anchored under the button that opens it.
					mPop.showAsDropDown(shopRight);
				}
			}
		});
		ordinary.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (user == null) {
					showLoginDialog();
				} else {
					Intent it = new Intent(getActivity(), MyVipActivity.class);
					startActivity(it);
				}
			}
		});
		gold.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (user == null) {
					showLoginDialog();
				} else {
					// Only a membertype of "2" may open the gold-card screen. Any other value,
					// including null, gets the toast instead.
					if (!"2".equals(user.getMembertype())) {
						showJuyiToast("仅供金卡用户查看！");
					} else {
						Intent it = new Intent(getActivity(),
								MyVipActivity.class);
						startActivity(it);
					}
				}
			}
		});
		moreQuan.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (user == null) {
					showLoginDialog();
				} else {
					Intent it = new Intent(getActivity(),
							CouponListActivity.class);
					// The coupon list screen receives the same type list as the shop list. It is
					// whatever the last type request stored, and that may be null if the request
					// failed.
					it.putExtra("sts", sts);
					startActivity(it);
				}
			}
		});
	}

	/**
	 * The dialog is built on first use and then reused, so its texts and listener are set only
	 * once.
	 */
	public void showLoginDialog() {
		if (loginDialog == null) {
			loginDialog = new HemaButtonDialog(getActivity());
			loginDialog.setRightButtonTextColor(getResources().getColor(
					R.color.green_text_l));
			loginDialog.setText("您还没有登录？");
			loginDialog.setLeftButtonText("取消");
			loginDialog.setRightButtonText("登录");
			loginDialog.setButtonListener(new ButtonLoginListener());
		}
		loginDialog.show();
	}

	private class ButtonLoginListener implements HemaButtonDialog.OnButtonListener {

		@Override
		public void onLeftButtonClick(HemaButtonDialog dialog) {
			dialog.cancel();
		}

		@Override
		public void onRightButtonClick(HemaButtonDialog dialog) {
			// Both buttons cancel the dialog. The right one also opens the login screen.
			dialog.cancel();
			Intent it = new Intent(getActivity(), LoginActivity.class);
			startActivity(it);
		}
	}

	/**
	 * The rows are rebuilt from cs on each call. removeAllViews keeps a repeated load from
	 * stacking duplicate rows.
	 */
	private void setQuan() {
		// show at most 10 coupons
		int size = 10;
		// For example, 15 coupons give size 10, 4 give 4, and an empty list leaves the container
		// empty.
		if (cs.size() <= 10) {
			size = cs.size();
		}
		quanLL.removeAllViews();
		if (size > 0) {
			View quanView;
			QuanHolder holder;
			for (int i = 0; i < size; i++) {
				// Each row is inflated fresh with its own holder. Nothing is recycled, which is
				// why the count is capped above.
				quanView = LayoutInflater.from(getActivity()).inflate(
						R.layout.listitem_quan, null);
				holder = new QuanHolder();
				findQuanView(holder, quanView);
				setQuanData(holder, cs.get(i), quanView);
				quanLL.addView(quanView);
			}
		}
	}

	private void setQuanData(QuanHolder h, Coupon c, View v) {
		try {
			// The avatar loads asynchronously into the row image. A string that is not a valid URL
			// clears the image instead of loading it.
			imageWorker.loadImage(new XtomImageTask(h.img, new URL(c
					.getAvatar()), getActivity()));
		} catch (MalformedURLException e) {
			h.img.setImageDrawable(null);
		}
		h.name.setText(c.getName());
		h.district.setText(c.getDistrict_name());
		h.enddate.setText("有效期至" + c.getEnddate());
		h.sendnum.setText(c.getSendcount() + "人已认领");
		// The coupon id rides on the row's tag. The click handler reads it back from the clicked
		// view rather than capturing c.
		v.setTag(c.getId());
		v.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (user == null) {
					showLoginDialog();
				} else {
					String id = (String) v.getTag();
					Intent it = new Intent(getActivity(), QuanDetailActivity.class);
					it.putExtra("quanid", id);
					startActivity(it);
				}
			}
		});
	}

	/**
	 * Wires a holder to the child views of one listitem_quan row. It must run before setQuanData,
	 * which writes through these fields.
	 */
	private void findQuanView(QuanHolder h, View v) {
		h.img = (ImageView) v.findViewById(R.id.quan_img);
		h.name = (TextView) v.findViewById(R.id.quan_name);
		h.district = (TextView) v.findViewById(R.id.quan_district);
		h.enddate = (TextView) v.findViewById(R.id.quan_enddate);
		h.sendnum = (TextView) v.findViewById(R.id.quan_num);
	}

	/**
	 * Holds the views of a single coupon row. It lives only while that row is being filled.
	 */
	private class QuanHolder {
		ImageView img;
		TextView name;
		TextView district;
		TextView enddate;
		TextView sendnum;
	}

	private class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		/**
		 * The radio button at the selected page index in the adapter's indicator group is checked.
		 * The null checks cover a page change before the adapter exists, an adapter with no
		 * indicator, or fewer indicator buttons than pages.
		 */
		@Override
		public void onPageSelected(int arg0) {
			if (mAdapter != null) {
				ViewGroup indicator = mAdapter.getIndicator();
				if (indicator != null) {
					RadioButton rbt = (RadioButton) indicator.getChildAt(arg0);
					if (rbt != null) {
						rbt.setChecked(true);
					}
				}
			}
		}
	}
}
