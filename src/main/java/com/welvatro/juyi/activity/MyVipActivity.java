/*
 * Shows a paged list of shops for the signed-in user, with a membership card header and three
 * drop-down filters for area, shop type and sort order. The filter fields (keytype, area_id,
 * district_id, type_id, second_type_id, orderby, page) are shared state that getList reads on
 * every request. Popup item clicks change that state and reset page before calling getList. The
 * network callbacks, keyed by the request kind, either fill the popups or replace or extend the
 * shop list. After the first shop page for a member, a server time request feeds isEnd, which can
 * show a card renewal dialog.
 */
package com.welvatro.juyi.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.dialog.HemaButtonDialog;
import com.welvatro.hm_FrameWork.result.HemaArrayResult;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_FrameWork.result.HemaPageArrayResult;
import com.welvatro.hm_FrameWork.view.RefreshLoadmoreLayout;
import com.welvatro.juyi.JuyiActivity;
import com.welvatro.juyi.JuyiHttpInformation;
import com.welvatro.juyi.R;
import com.welvatro.juyi.adapter.MyVipAdapter;
import com.welvatro.juyi.model.District;
import com.welvatro.juyi.model.PopItem;
import com.welvatro.juyi.model.Shop;
import com.welvatro.juyi.model.ShopCircle;
import com.welvatro.juyi.model.ShopType;
import com.welvatro.juyi.model.User;
import com.welvatro.juyi.view.OneListPop;
import com.welvatro.juyi.view.TwoListPop;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import xtom.frame.util.XtomSharedPreferencesUtil;
import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

/**
 * 会员列表
 * 
 */
public class MyVipActivity extends JuyiActivity {
	private View vipYes;
	private TextView vipNum, vipNo;
	private ImageView vipFlag;
	private View leftView;
	private TextView leftTxt;
	private View centerView;
	private TextView centerTxt;
	private View rightView;
	private TextView rightTxt;
	private View line;
	private RefreshLoadmoreLayout layout;
	private ProgressBar bar;
	private XtomListView list;
	private TwoListPop districtPop;
	private ArrayList<PopItem> districtItems = new ArrayList<PopItem>();
	private TwoListPop typePop;
	private ArrayList<PopItem> typeItems = new ArrayList<PopItem>();

	private OneListPop orderbyPop;
	private ArrayList<PopItem> orderbyItems = new ArrayList<PopItem>();

	private ImageView backBtn;
	private HemaButtonDialog mDialog;

	/**
	 * Starts as "4", the nearby mode; with area_id set to lnglat in onCreate, the first list
	 * request searches around the stored coordinates.
	 */
	private String keytype = "4";
	private String district_id = "0";
	private String type_id = "0";
	private String second_type_id = "0";
	private String orderby = "1";
	private String memtype;// 会员类型
	private String lnglat;
	/**
	 * Filled only by the TIME_GET response; isEnd must not run before that.
	 */
	private String curDate;// 当前时间 yyyy-MM-dd
	private String area_id;

	/**
	 * Always 0 for a refresh or a new filter; each load-more increments it, and a failed load-more
	 * decrements it again.
	 */
	private Integer page = 0;
	/**
	 * Built once in freshData over the shops field; later changes mutate that same list and only
	 * notify the adapter.
	 */
	private MyVipAdapter adapter;
	private User user;
	private ArrayList<Shop> shops = new ArrayList<Shop>();
	/**
	 * Makes sure the expiry check's time request is sent only after the first successful shop
	 * page, not on every refresh.
	 */
	private boolean firstShow = true;
	/**
	 * Kept from SHOP_TYPE_LIST so a first-level type click can find its subtypes without another
	 * request.
	 */
	private ArrayList<ShopType> sts;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate so that views exist when the base class sets up
		// the screen.
		setContentView(R.layout.activity_myvip);
		super.onCreate(savedInstanceState);

		// Builds "lng,lat" from stored preferences; it serves both as the distance origin and, in
		// nearby mode, as area_id.
		lnglat = XtomSharedPreferencesUtil.get(mContext, "lng") + ","
				+ XtomSharedPreferencesUtil.get(mContext, "lat");
		area_id = lnglat;
		// getList reads user, which is assigned only in setListener and onActivityResult, so
		// setListener must already have run by this point.
		getList();
	}

	/**
	 * 判断会员是否结束
	 */
	private void isEnd() {
		// Gets the gap in milliseconds from curDate to the card end date and divides it down to
		// whole days. For example, 45 days gives 3,888,000,000 ms / 86,400,000 = 45, so no dialog.
		// At 29 days, or an end date already passed (negative), the dialog shows. A date that
		// fails to parse makes doCha return 0, which also shows it.
		long cha = doCha(user.getMemenddate(), curDate);
		long day = cha / (1000 * 60 * 60 * 24);
		if (day < 30) {// 30天倒计时
			showMDialog();
		}
	}

	private void showMDialog() {
		// The dialog is built on first use and reused, so repeated checks only show it again.
		if (mDialog == null) {
			mDialog = new HemaButtonDialog(mContext);
			mDialog.setRightButtonTextColor(getResources().getColor(
					R.color.green_text));
			mDialog.setText("您的会员卡即将到期，请续卡");
			mDialog.setLeftButtonText("取消");
			mDialog.setRightButtonText("续卡");
			mDialog.setButtonListener(new MyButtonListener());
		}
		mDialog.show();
	}

	/**
	 * 自定义倒计时对话框的listener
	 * 
	 */
	private class MyButtonListener implements HemaButtonDialog.OnButtonListener {

		@Override
		public void onLeftButtonClick(HemaButtonDialog dialog) {// 取消
			dialog.cancel();
		}

		@Override
		public void onRightButtonClick(HemaButtonDialog dialog) {// 续卡
			dialog.cancel();
			// Opens the card renewal screen with no result expected, so the header is not
			// refreshed when it returns.
			Intent it = new Intent(mContext, CardReuseActivity.class);
			startActivity(it);
		}
	}

	private void getList() {
		// Sends every current filter in one request; the page is sent as a string, and the
		// callbacks compare it with "0" to tell a refresh from a load-more.
		getNetWorker().shopList(user.getToken(), keytype, getCityName(),
				memtype, area_id, district_id, type_id, second_type_id, orderby,
				lnglat, page.toString());
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		JuyiHttpInformation information = (JuyiHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case SHOP_CIRCLE_LIST:
			// Shows the second-column progress in the district popup while business circles load;
			// callAfterDataBack hides it again.
			districtPop.bar2visible();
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
		case SHOP_CIRCLE_LIST:
			districtPop.bar2gone();
			break;
		case SHOP_LIST:
			// Hides the spinner that filter clicks show and reveals the list, whether the request
			// succeeded or failed.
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
		case DISTRICT_LIST:
			HemaPageArrayResult<District> dResult = (HemaPageArrayResult<District>) baseResult;
			ArrayList<District> ds = dResult.getObjects();
			// Server districts come first, then "nearby" (id "-1") and "hot circles" (id "0") are
			// inserted at positions 0 and 1. The click handler treats these two ids as special.
			for (District d : ds) {
				districtItems.add(new PopItem(0, d.getId(), d.getName(),
						false));
			}
			districtItems.add(0, new PopItem(0, "-1", "附近", false));
			districtItems.add(1,
					new PopItem(0, "0", "热门商圈", false));
			districtPop.setLeftItems(districtItems);
			break;
		case SHOP_TYPE_LIST:
			HemaArrayResult<ShopType> stResult = (HemaArrayResult<ShopType>) baseResult;
			sts = stResult.getObjects();
			for (ShopType st : sts) {
				// Type 2 marks these as first-level type entries for popItemClickListener.
				typeItems.add(new PopItem(2, st.getId(), st.getName(),
						false));
			}
			typePop.setLeftItems(typeItems);
			break;
		case SHOP_CIRCLE_LIST:
			HemaPageArrayResult<ShopCircle> scResult = (HemaPageArrayResult<ShopCircle>) baseResult;
			ArrayList<ShopCircle> scs = scResult.getObjects();
			ArrayList<PopItem> circleItems = new ArrayList<PopItem>();
			for (ShopCircle sc : scs) {
				circleItems.add(new PopItem(1, sc.getId(), sc
						.getName(), false));
			}
			// keytype "1" means circles of one district: a "全部" entry with id "0" leads that list,
			// and the list is cached under the district id sent as keyid. Any other keytype is the
			// hot list, cached under "0" to match the "hot circles" entry.
			if ("1".equals(netTask.getParams().get("keytype"))) {
				circleItems.add(0, new PopItem(1, "0", "全部", false));
			}
			if ("1".equals(netTask.getParams().get("keytype"))) {
				districtPop.addMaps(netTask.getParams().get("keyid"),
						circleItems);
				log_e(netTask.getParams().get("keyid"));
			} else {
				districtPop.addMaps("0", circleItems);// 热门商圈
			}
			districtPop.setList2(circleItems);
			break;
		case SHOP_LIST:
			HemaPageArrayResult<Shop> sResult = (HemaPageArrayResult<Shop>) baseResult;
			// This local list shadows the field, which is why the field is reached through
			// MyVipActivity.this below.
			ArrayList<Shop> shops = sResult.getObjects();
			// On page "0" the field list is replaced in place so the adapter keeps the same list.
			// Fewer items than the system page size means no next page. For example, a page size
			// of 20 with 12 items turns load-more off.
			if ("0".equals(netTask.getParams().get("page"))) {
				layout.refreshSuccess();
				MyVipActivity.this.shops.clear();
				MyVipActivity.this.shops.addAll(shops);
				// 判断是否有下一页
				if (shops.size() < getApplicationContext().getSysInitInfo()
						.getSys_pagesize()) {
					layout.setLoadmoreable(false);
				} else {
					layout.setLoadmoreable(true);
				}
			} else {
				layout.loadmoreSuccess();
				// On a later page, an empty result turns load-more off and tells the user the end
				// has been reached.
				if (shops.size() > 0) {
					MyVipActivity.this.shops.addAll(shops);
				} else {
					layout.setLoadmoreable(false);
					XtomToastUtil
							.showShortToast(mContext, "已经到最后啦");
				}
			}
			freshData();
			// Membertype "0" is a non-member with no end date, so the time request is skipped.
			if (firstShow && !"0".equals(user.getMembertype())) {
				getNetWorker().timeGet();
				firstShow = false;
			}
			break;
		case TIME_GET:
			HemaArrayResult<String> strResult = (HemaArrayResult<String>) baseResult;
			// Only the first element is read, as the current server date in yyyy-MM-dd, the format
			// doCha parses.
			curDate = strResult.getObjects().get(0);
			isEnd();
			break;
		default:
			break;
		}
	}

	private void freshData() {
		// The adapter is created on the first call with the shops field and the list view, and
		// also sets the empty text. Later calls only notify it.
		if (adapter == null) {
			adapter = new MyVipAdapter(mContext, shops, list);
			adapter.setEmptyString("暂无");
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
		case DISTRICT_LIST:
		case SHOP_TYPE_LIST:
		case SHOP_CIRCLE_LIST:
			showTextDialog(baseResult.getMsg());
			break;
		case SHOP_LIST:
			// A failed first page still calls freshData so the adapter and its empty text are
			// shown. A failed load-more undoes the increment from onStartLoadmore so the next try
			// asks for the same page.
			String page = netTask.getParams().get("page");
			if ("0".equals(page)) {
				layout.refreshFailed();
				freshData();
			} else {
				layout.loadmoreFailed();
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
		case SHOP_LIST:
			String page = netTask.getParams().get("page");
			if ("0".equals(page)) {
				layout.refreshFailed();
				freshData();
			} else {
				layout.loadmoreFailed();
				this.page--;
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void findView() {
		backBtn = (ImageView) findViewById(R.id.back_btn);
		vipYes = findViewById(R.id.myvip_yes);
		vipNum = (TextView) findViewById(R.id.myvip_num);
		vipFlag = (ImageView) findViewById(R.id.myvip_flag);
		vipNo = (TextView) findViewById(R.id.myvip_no);

		leftView = findViewById(R.id.myvip_type_left);
		leftTxt = (TextView) findViewById(R.id.myvip_type_left_tv);
		centerView = findViewById(R.id.myvip_type_center);
		centerTxt = (TextView) findViewById(R.id.myvip_type_center_tv);
		rightView = findViewById(R.id.myvip_type_right);
		rightTxt = (TextView) findViewById(R.id.myvip_type_right_tv);
		line = findViewById(R.id.myvip_type_line);
		layout = (RefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
		list = (XtomListView) findViewById(R.id.listview);
		bar = (ProgressBar) findViewById(R.id.progressbar);
	}

	@Override
	protected void getExras() {

	}

	@Override
	protected void setListener() {
		// user is loaded here, before any getList call needs its token.
		user = getApplicationContext().getUser();

		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Membertype "0" hides the card and shows the "get card" prompt but still requests with
		// memtype "1". Type "1" is ordinary and "2" is gold. Any other value leaves memtype
		// unchanged.
		if ("0".equals(user.getMembertype())) {
			vipYes.setVisibility(View.GONE);
			vipNo.setVisibility(View.VISIBLE);
			memtype = "1";// 默认普通会员之类
		} else {
			vipYes.setVisibility(View.VISIBLE);
			vipNo.setVisibility(View.GONE);
			vipNum.setText(user.getMembernum());
			if ("1".equals(user.getMembertype())) {
				vipFlag.setImageResource(R.drawable.shop_ordinary);
				memtype = "1";
			} else if ("2".equals(user.getMembertype())) {
				vipFlag.setImageResource(R.drawable.shop_goldcard);
				memtype = "2";
			}
		}

		vipNo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(mContext, GetCardActivity.class);
				// Request code 1 is matched in onActivityResult to reload the user and the list
				// after a card is obtained.
				startActivityForResult(it, 1);
			}
		});
		leftView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The popup and its district request are created only on the first open; later
				// opens reuse the filled popup. The dismiss listener's type 0 matches the tab it
				// restores.
				if (districtPop == null) {
					districtPop = new TwoListPop(mContext);
					getNetWorker().districtList(getCityId());
					districtPop.setlist1viewclick(popItemClickListener);
					districtPop.setlist2viewclick(popItemClickListener);
					districtPop.setondismisslisener(new OnDismissListener(0));
				}
				leftView.setBackgroundResource(R.drawable.cornerbg_type_left);
				leftTxt.setTextColor(getResources().getColor(R.color.white));
				leftTxt.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.shop_sanjiao_up, 0);
				districtPop.showAsDropDown(line);
			}
		});
		centerView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (typePop == null) {
					typePop = new TwoListPop(mContext);
					// The type list is fetched only once, when this popup is first created; its
					// response fills typeItems and sts.
					getNetWorker().shopTypeList();
					typePop.setlist1viewclick(popItemClickListener);
					typePop.setlist2viewclick(popItemClickListener);
					typePop.setondismisslisener(new OnDismissListener(2));
				}
				centerView
						.setBackgroundResource(R.drawable.cornerbg_type_center);
				centerTxt.setTextColor(getResources().getColor(R.color.white));
				centerTxt.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.shop_sanjiao_up, 0);
				typePop.showAsDropDown(line);
			}
		});
		rightView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (orderbyPop == null) {
					orderbyPop = new OneListPop(mContext);
					// Entry ids are the orderby values sent to the server, so display order and
					// ids differ ("4" before "3"). The first entry starts checked to match the
					// default orderby "1".
					orderbyItems.add(new PopItem(4, "1", "智能排序",
							true));
					orderbyItems.add(new PopItem(4, "2", "距离",
							false));
					orderbyItems.add(new PopItem(4, "4", "点评",
							false));
					orderbyItems.add(new PopItem(4, "3", "访问量",
							false));
					orderbyPop.setItems(orderbyItems);
					orderbyPop.setlistviewclick(popItemClickListener);
					orderbyPop.setondismisslisener(new OnDismissListener(4));
				}
				rightView.setBackgroundResource(R.drawable.cornerbg_type_right);
				rightTxt.setTextColor(getResources().getColor(R.color.white));
				rightTxt.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.shop_sanjiao_up, 0);
				orderbyPop.showAsDropDown(line);
			}
		});

		layout.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {

			@Override
			public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
				// A refresh restarts from page 0; a load-more moves one page forward, and the
				// callbacks undo it on failure.
				page = 0;
				getList();
			}

			@Override
			public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
				page++;
				getList();
			}
		});
	}

	/**
	 * 弹窗条目点击：0 区域一级，1 区域二级，2 类型一级，3 类型二级，4 排序
	 */
	private AdapterView.OnItemClickListener popItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// item.type picks the level. Clicks on types 0 and 2 only fill the second column.
			// Clicks on types 1, 3 and 4 apply the filter, reset page, and reload the list.
			PopItem item = (PopItem) parent.getItemAtPosition(position);
			switch (item.type) {
			case 0:
				// "Nearby" gets a fixed list of radii built here, with ids in km ("0" is the whole
				// city), cached in the popup under "-1".
				if ("-1".equals(item.id)) {// 附近
					ArrayList<PopItem> nearbyItems = districtPop
							.isExist(item.id);
					if (nearbyItems == null) {
						nearbyItems = new ArrayList<>();
						nearbyItems.add(new PopItem(1, "0", "全城",
								false));
						nearbyItems.add(new PopItem(1, "1", "1km",
								false));
						nearbyItems.add(new PopItem(1, "3", "3km",
								false));
						nearbyItems.add(new PopItem(1, "5", "5km",
								false));
						nearbyItems.add(new PopItem(1, "10", "10km",
								false));
						districtPop.addMaps(item.id, nearbyItems);
					}
					districtPop.setList2(nearbyItems);
				} else if ("0".equals(item.id)) {// 热门商圈
					ArrayList<PopItem> hotItems = districtPop.isExist(item.id);
					if (hotItems == null) {
						// Hot circles are requested with keytype "2" for the city; other districts
						// use keytype "1" with the district id. The SHOP_CIRCLE_LIST response
						// fills the second column and the cache.
						getNetWorker().shopCircleList("2", getCityId());
					} else {
						districtPop.setList2(hotItems);
					}
				} else {
					ArrayList<PopItem> otherItems = districtPop
							.isExist(item.id);
					if (otherItems == null) {
						getNetWorker().shopCircleList("1", item.id);
					} else {
						districtPop.setList2(otherItems);
					}
				}
				// Only the clicked first-level item stays checked; case 1 relies on this to find
				// the parent of a second-level pick.
				for (PopItem pi : districtItems) {
					pi.checked = false;
				}
				item.checked = true;
				districtPop.resetList1();
				break;
			case 1:
				PopItem pIt = null;
				for (PopItem pi : districtItems) {
					if (pi.checked) {
						pIt = pi;
						break;
					}
				}
				// Under "nearby", district_id carries the radius id (for example "3" for 3km) and
				// the search stays around lnglat. Otherwise keytype "3" uses the parent entry as
				// area_id and the circle as district_id, and "0" ("全部") labels the tab with the
				// parent's name.
				if (pIt.id.equals("-1")) {
					leftTxt.setText(item.name);
					keytype = "4";// 附近
					area_id = lnglat;
				} else {
					if ("0".equals(item.id)) {
						leftTxt.setText(pIt.name);
					} else {
						leftTxt.setText(item.name);
					}
					keytype = "3";
					area_id = pIt.id;
				}
				district_id = item.id;
				page = 0;
				getList();
				bar.setVisibility(View.VISIBLE);
				districtPop.dimiss();
				break;
			case 2:
				// Subtypes come from the cached sts entry with the same id, with "全部" (id "0") put
				// first. The list is cached so a second click reuses it.
				ArrayList<PopItem> tItems = typePop.isExist(item.id);
				if (tItems == null) {
					ShopType stst = null;
					for (ShopType st : sts) {
						if (st.getId().equals(item.id)) {
							stst = st;
							break;
						}
					}
					tItems = new ArrayList<>();
					if (stst.getTts() != null) {
						for (ShopType.TypeType tt : stst.getTts()) {
							tItems.add(new PopItem(3, tt.getId(), tt
									.getName(), false));
						}
					}
					tItems.add(0, new PopItem(3, "0", "全部", false));
					typePop.addMaps(item.id, tItems);
				}
				typePop.setList2(tItems);
				for (PopItem pi : typeItems) {
					pi.checked = false;
				}
				item.checked = true;
				typePop.resetList1();
				break;
			case 3:
				PopItem tIt = null;
				for (PopItem pi : typeItems) {
					if (pi.checked) {
						tIt = pi;
						break;
					}
				}
				// "全部" labels the tab with the parent type's name; type_id always takes the
				// checked parent and second_type_id the picked subtype, "0" meaning all.
				if ("0".equals(item.id)) {
					centerTxt.setText(tIt.name);
				} else {
					centerTxt.setText(item.name);
				}
				type_id = tIt.id;
				second_type_id = item.id;
				page = 0;
				getList();
				bar.setVisibility(View.VISIBLE);
				typePop.dimiss();
				break;
			case 4:
				// Only one sort entry stays checked, and its id becomes the orderby sent on the
				// reload.
				rightTxt.setText(item.name);
				for (PopItem pi : orderbyItems) {
					pi.checked = false;
				}
				item.checked = true;
				orderbyPop.adapterChange();
				orderby = item.id;
				page = 0;
				getList();
				bar.setVisibility(View.VISIBLE);
				orderbyPop.dimiss();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * type holds the same codes as the popup items (0 area, 2 type, 4 sort) and picks which tab to
	 * restore.
	 */
	private class OnDismissListener implements PopupWindow.OnDismissListener {
		int type;

		public OnDismissListener(int type) {
			this.type = type;
		}

		@SuppressWarnings("deprecation")
		@SuppressLint("NewApi")
		@Override
		public void onDismiss() {
			switch (type) {
			case 0:
				// Removes the highlight set when the popup opened and turns the arrow back down.
				leftView.setBackground(null);
				leftTxt.setTextColor(getResources()
						.getColor(R.color.green_text_l));
				leftTxt.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.shop_sanjiao_down, 0);
				break;
			case 2:
				centerView.setBackground(null);
				centerTxt.setTextColor(getResources().getColor(
						R.color.green_text_l));
				centerTxt.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.shop_sanjiao_down, 0);
				break;
			case 4:
				rightView.setBackground(null);
				rightTxt.setTextColor(getResources().getColor(
						R.color.green_text_l));
				rightTxt.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.shop_sanjiao_down, 0);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 计算两个日期(yyyy-MM-dd)相差的毫秒数
	 */
	private long doCha(String time1, String time2) {
		// Parses both strings as yyyy-MM-dd in the default locale and returns time1 minus time2 in
		// milliseconds, which is positive when time1 is later.
		long cha = 0;
		Date d1 = null;
		Date d2 = null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale
				.getDefault());// 日期格式
		try {
			d1 = sdf.parse(time1);
			d2 = sdf.parse(time2);
		} catch (ParseException e) {
			e.printStackTrace();
			// A parse failure returns 0, which isEnd reads as zero days left.
			return 0;
		}

		cha = d1.getTime() - d2.getTime();

		return cha;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			// After a card is obtained, the user is reloaded and the header and memtype are set by
			// the same rules as setListener. Then a refresh runs through the layout's own
			// listener, so page resets to 0 and the list reloads with the new member type.
			if (requestCode == 1) {
				user = getApplicationContext().getUser();
				if ("0".equals(user.getMembertype())) {
					vipYes.setVisibility(View.GONE);
					vipNo.setVisibility(View.VISIBLE);
					memtype = "1";// 默认普通会员之类
				} else {
					vipYes.setVisibility(View.VISIBLE);
					vipNo.setVisibility(View.GONE);
					vipNum.setText(user.getMembernum());
					if ("1".equals(user.getMembertype())) {
						vipFlag.setImageResource(R.drawable.shop_ordinary);
						memtype = "1";
					} else if ("2".equals(user.getMembertype())) {
						vipFlag.setImageResource(R.drawable.shop_goldcard);
						memtype = "2";
					}
				}
				layout.getOnStartListener().onStartRefresh(layout);
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

}
