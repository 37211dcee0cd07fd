/*
 * Shows a paged list of shops that can be filtered by area, by category and by sort order, each
 * picked from a dropdown popup under the tab bar. onCreate builds a "lng,lat" string from stored
 * preferences and requests page 0; getList always sends the current filter fields, so every
 * handler sets those fields before calling it. Server callbacks dispatch on the request kind:
 * district and circle results fill the area popup, and shop results replace or extend the shared
 * shops list before freshData binds or notifies the adapter. A single item listener serves all
 * three popups and dispatches on PopItem.type. Picking a right-column or sort item commits the
 * filter, resets page to 0 and fetches again.
 */
package com.welvatro.juyi.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_FrameWork.result.HemaPageArrayResult;
import com.welvatro.hm_FrameWork.view.RefreshLoadmoreLayout;
import com.welvatro.juyi.JuyiActivity;
import com.welvatro.juyi.JuyiHttpInformation;
import com.welvatro.juyi.R;
import com.welvatro.juyi.adapter.ShopAdapter;
import com.welvatro.juyi.model.District;
import com.welvatro.juyi.model.PopItem;
import com.welvatro.juyi.model.Shop;
import com.welvatro.juyi.model.ShopCircle;
import com.welvatro.juyi.model.ShopType;
import com.welvatro.juyi.view.OneListPop;
import com.welvatro.juyi.view.TwoListPop;

import java.util.ArrayList;

import xtom.frame.util.XtomSharedPreferencesUtil;
import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

/**
 * 商家列表
 * 
 */
public class ShopListActivity extends JuyiActivity {
	private ImageView titleLeft;
	private TextView titleTxt;
	private Button titleRight;
	private View leftView;
	private TextView leftTxt;
	private View centerView;
	private TextView centerTxt;
	private View rightView;
	private TextView rightTxt;
	private View line;
	private RefreshLoadmoreLayout layout;
	private XtomListView list;
	private ShopAdapter adapter;
	/**
	 * Holds "lng,lat". It is sent as the lnglat parameter on every request, and it doubles as
	 * area_id whenever the nearby mode (keytype 4) is active.
	 */
	private String lnglat;
	private ProgressBar bar;

	/**
	 * Left column of the area popup, filled once when DISTRICT_LIST returns. Its checked flags
	 * mark the selected left entry, which case 1 of the item listener reads back.
	 */
	private ArrayList<PopItem> districtItems = new ArrayList<PopItem>();
	private TwoListPop districtPop;
	/**
	 * Left column of the category popup, built from sts on the first click of the center tab.
	 */
	private ArrayList<PopItem> typeItems = new ArrayList<PopItem>();
	private TwoListPop typePop;

	private ArrayList<PopItem> orderbyItems = new ArrayList<PopItem>();
	private OneListPop orderbyPop;

	private String keytype = "4";// 查询方式:3按商圈查询,4按附近查询,默认4
	private String district_id = "0";// 二级商圈; 商圈ID, 为0时查询所有
	private String orderby = "1";// 排序; 1智能排序 2距离 3访问量 4点评, 默认1
	/**
	 * Zero-based page index, sent as a string; a sent value of "0" marks a refresh in every
	 * callback. Load-more increments it before the request, and a failed load-more decrements it
	 * so the next attempt asks for the same page.
	 */
	private Integer page = 0;
	private String area_id;// 当前位置的经纬度或区域的id
	private String type_id;// 商家一级分类id
	private String second_type_id;// 商家二级分类id

	/**
	 * Category tree from the intent. The center tab and case 2 iterate it, so it must be present
	 * before the center tab is clicked.
	 */
	private ArrayList<ShopType> sts;
	private String type_name;

	/**
	 * The one list the adapter displays. It is cleared and refilled in place rather than
	 * reassigned, so the adapter keeps pointing at current data.
	 */
	private ArrayList<Shop> shops = new ArrayList<Shop>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_shoplist);
		super.onCreate(savedInstanceState);
		// area_id starts as the location string, which matches the default keytype 4 (nearby).
		lnglat = XtomSharedPreferencesUtil.get(mContext, "lng") + ","
				+ XtomSharedPreferencesUtil.get(mContext, "lat");
		area_id = lnglat;
		// The first fetch uses the defaults: keytype 4, district 0, orderby 1, page 0, plus the
		// category ids read from the extras.
		getList();
	}

	/**
	 * 获取列表
	 */
	private void getList() {
		// Filter fields are read at call time, so callers must assign them first; the page goes
		// out as its decimal string.
		getNetWorker().shopList(getApplicationContext().getUser().getToken(), keytype,
				getCityName(), "0", area_id, district_id, type_id,
				second_type_id, orderby, lnglat, page.toString());
	}

	/**
	 * The only request announced here is the circle list, which is issued solely from inside the
	 * area popup, so districtPop already exists when this runs.
	 */
	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		JuyiHttpInformation information = (JuyiHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case SHOP_CIRCLE_LIST:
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
		// Hides the progress bar that filter changes show and reveals the list layout.
		case SHOP_LIST:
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
		case DISTRICT_LIST:
			// Each district becomes a type-0 item, so a click on it routes to case 0 of the item
			// listener.
			HemaPageArrayResult<District> dResult = (HemaPageArrayResult<District>) baseResult;
			ArrayList<District> ds = dResult.getObjects();
			for (District d : ds) {
				districtItems.add(new PopItem(0, d.getId(), d.getName(), false));
			}
			// The fixed entries are inserted at the front, giving the order nearby ("-1"), hot
			// ("0"), then the districts.
			districtItems.add(0, new PopItem(0, "-1", "附近", false));
			districtItems.add(1, new PopItem(0, "0", "热门商圈", false));
			districtPop.setLeftItems(districtItems);
			break;
		// keytype "1" results are a district's circles: they get a leading "全部" entry with id "0"
		// and are cached under the district id sent as keyid. keytype "2" results are hot circles,
		// cached under "0" so that case 0's isExist("0") finds them next time.
		case SHOP_CIRCLE_LIST:
			HemaPageArrayResult<ShopCircle> scResult = (HemaPageArrayResult<ShopCircle>) baseResult;
			ArrayList<ShopCircle> scs = scResult.getObjects();
			ArrayList<PopItem> circleItems = new ArrayList<PopItem>();
			for (ShopCircle sc : scs) {
				circleItems.add(new PopItem(1, sc.getId(), sc.getName(), false));
			}
			if ("1".equals(netTask.getParams().get("keytype"))) {
				circleItems.add(0, new PopItem(1, "0", "全部", false));
			}
			if ("1".equals(netTask.getParams().get("keytype"))) {
				districtPop.addMaps(netTask.getParams().get("keyid"),
						circleItems);
				log_e(netTask.getParams().get("keyid"));
			} else {
				districtPop.addMaps("0", circleItems);
			}
			districtPop.setList2(circleItems);
			break;
		// The page parameter decides between replace and append. With a system page size of 20, a
		// first page of 12 shops turns load-more off and a first page of 20 leaves it on. A later
		// page with no shops turns load-more off and shows a toast.
		case SHOP_LIST:
			HemaPageArrayResult<Shop> sResult = (HemaPageArrayResult<Shop>) baseResult;
			// This local variable shadows the field; this.shops is the list the adapter shows.
			ArrayList<Shop> shops = sResult.getObjects();
			if ("0".equals(netTask.getParams().get("page"))) {
				layout.refreshSuccess();
				this.shops.clear();
				this.shops.addAll(shops);
				if (shops.size() < getApplicationContext().getSysInitInfo()
						.getSys_pagesize()) {
					layout.setLoadmoreable(false);
				} else {
					layout.setLoadmoreable(true);
				}
			} else {
				layout.loadmoreSuccess();
				if (shops.size() > 0) {
					this.shops.addAll(shops);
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
	 * Creates the adapter on the first call, bound to the shared list and with its empty-state
	 * text; later calls only notify, because the list itself is mutated in place.
	 */
	private void freshData() {
		if (adapter == null) {
			adapter = new ShopAdapter(mContext, shops, list);
			adapter.setEmptyString("没有符合条件的商家");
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
		case SHOP_CIRCLE_LIST:
			showTextDialog(baseResult.getMsg());
			break;
		case SHOP_LIST:
			String page = netTask.getParams().get("page");
			// When the first page fails, freshData still runs so the adapter exists and can show
			// its empty text; later pages end the load-more state and step the page back.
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
		titleLeft = (ImageView) findViewById(R.id.title_left);
		titleTxt = (TextView) findViewById(R.id.title_text);
		titleRight = (Button) findViewById(R.id.title_right);
		leftView = findViewById(R.id.shop_type_left);
		leftTxt = (TextView) findViewById(R.id.shop_type_left_tv);
		centerView = findViewById(R.id.shop_type_center);
		centerTxt = (TextView) findViewById(R.id.shop_type_center_tv);
		rightView = findViewById(R.id.shop_type_right);
		rightTxt = (TextView) findViewById(R.id.shop_type_right_tv);
		line = findViewById(R.id.shoplist_type_line);
		layout = (RefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
		list = (XtomListView) findViewById(R.id.listview);
		bar = (ProgressBar) findViewById(R.id.progressbar);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void getExras() {
		// type_id and second_type_id from the extras seed the first query; type_name labels the
		// center tab.
		sts = (ArrayList<ShopType>) getIntent().getSerializableExtra("sts");
		type_id = getIntent().getExtras().getString("type_id");
		second_type_id = getIntent().getExtras().getString("second_type_id");
		type_name = getIntent().getStringExtra("type_name");
	}

	@Override
	protected void setListener() {
		titleLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleTxt.setText("商家分类");
		titleRight.setVisibility(View.GONE);
		centerTxt.setText(type_name);
		// The popup is created only once, and its district request is sent at that moment; the
		// callback fills the left column later. Later clicks only restyle the tab and show the
		// existing popup.
		leftView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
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
				// Built once from sts. The category whose id equals type_id is marked checked, its
				// subcategories are cached and shown, and its index preselects the left list. If
				// no id matches, the index stays 0 and no second list is set.
				if (typePop == null) {
					int index = 0;
					typePop = new TwoListPop(mContext);
					for (ShopType st : sts) {
						if (st.getId().equals(type_id)) {
							typeItems.add(new PopItem(2, st.getId(),
									st.getName(), true));
							index = sts.indexOf(st);
							ArrayList<PopItem> tItems = new ArrayList<PopItem>();
							if (st.getTts() != null) {
								for (ShopType.TypeType tt : st.getTts()) {
									// Skipping an existing "0" entry leaves the prepended "全部" as
									// the only item with id "0".
									if (!tt.getId().equals("0")) {
										tItems.add(new PopItem(3, tt.getId(), tt
												.getName(), false));
									}
								}
							}
							tItems.add(0, new PopItem(3, "0", "全部", false));
							typePop.addMaps(st.getId(), tItems);
							typePop.setList2(tItems);
						} else {
							typeItems.add(new PopItem(2, st.getId(), st
									.getName(), false));
						}
					}
					typePop.setLeftItems(typeItems);
					typePop.list1SetIndex(index);
					typePop.setlist1viewclick(popItemClickListener);
					typePop.setlist2viewclick(popItemClickListener);
					typePop.setondismisslisener(new OnDismissListener(2));
				}
				centerView.setBackgroundResource(R.drawable.cornerbg_type_center);
				centerTxt.setTextColor(getResources()
						.getColor(R.color.white));
				centerTxt.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.shop_sanjiao_up, 0);
				typePop.showAsDropDown(line);
			}
		});
		rightView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each item id is sent as orderby, and the rows are listed in id order 1, 2, 4, 3,
				// so row position and id differ: tapping the third row sends orderby "4".
				if (orderbyPop == null) {
					orderbyPop = new OneListPop(mContext);
					orderbyItems
							.add(new PopItem(4, "1", "智能排序", true));
					orderbyItems.add(new PopItem(4, "2", "距离", false));
					orderbyItems.add(new PopItem(4, "4", "点评", false));
					orderbyItems.add(new PopItem(4, "3", "访问量", false));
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
		// A refresh restarts at page 0; load-more increments first, so after page 0 it requests
		// page 1.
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
	}

	/**
	 * Shared by all popups. Item types map as 0 area left, 1 area right, 2 category left, 3
	 * category right and 4 sort.
	 */
	private AdapterView.OnItemClickListener popItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			PopItem item = (PopItem) parent.getItemAtPosition(position);
			switch (item.type) {
			case 0:
				// The nearby radius list is built locally without a request and cached under "-1".
				// Its ids 0, 1, 3, 5 and 10 become district_id when picked in case 1.
				if ("-1".equals(item.id)) {
					ArrayList<PopItem> nearbyItems = districtPop
							.isExist(item.id);
					if (nearbyItems == null) {
						nearbyItems = new ArrayList<PopItem>();
						nearbyItems.add(new PopItem(1, "0", "全城", false));
						nearbyItems.add(new PopItem(1, "1", "1km", false));
						nearbyItems.add(new PopItem(1, "3", "3km", false));
						nearbyItems.add(new PopItem(1, "5", "5km", false));
						nearbyItems.add(new PopItem(1, "10", "10km", false));
						districtPop.addMaps(item.id, nearbyItems);
					}
					districtPop.setList2(nearbyItems);
				} else if ("0".equals(item.id)) {
					ArrayList<PopItem> hotItems = districtPop.isExist(item.id);
					if (hotItems == null) {
						// The hot circle list is not cached yet, so it is fetched with keytype "2"
						// and the city id; the SHOP_CIRCLE_LIST callback caches and shows it.
						getNetWorker().shopCircleList("2", getCityId());
					} else {
						districtPop.setList2(hotItems);
					}
				} else {
					ArrayList<PopItem> otherItems = districtPop
							.isExist(item.id);
					if (otherItems == null) {
						// Fetches the circles of this district with keytype "1" and the district
						// id, which the callback reads back as keyid.
						getNetWorker().shopCircleList("1", item.id);
					} else {
						districtPop.setList2(otherItems);
					}
				}
				// Leaves exactly one checked left entry, which case 1 relies on to know which left
				// entry the chosen right item belongs to.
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
				// With nearby selected, the query stays location based: keytype 4, area_id is the
				// location and district_id is the radius id. Otherwise, picking district "12" and
				// then "全部" sends keytype 3, area_id "12" and district_id "0", and the tab shows
				// the district name.
				if (pIt.id.equals("-1")) {
					leftTxt.setText(item.name);
					keytype = "4";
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
				// Shown until callAfterDataBack hides it for SHOP_LIST.
				bar.setVisibility(View.VISIBLE);
				districtPop.dimiss();
				break;
			case 2:
				// Subcategory lists are cached per category id, so each one is built from sts only
				// on its first visit, with the same "全部"-first rule used when the popup is
				// created.
				ArrayList<PopItem> tItems = typePop.isExist(item.id);
				if (tItems == null) {
					ShopType stst = null;
					for (ShopType st : sts) {
						if (st.getId().equals(item.id)) {
							stst = st;
							break;
						}
					}
					tItems = new ArrayList<PopItem>();
					if (stst.getTts() != null) {
						for (ShopType.TypeType tt : stst.getTts()) {
							if (!tt.getId().equals("0")) {
								tItems.add(new PopItem(3, tt.getId(), tt
										.getName(), false));
							}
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
				// type_id comes from the checked left entry and second_type_id from the clicked
				// item; a "0" pick labels the tab with the parent category name.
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
				rightTxt.setText(item.name);
				// Moves the checked mark to the new row; adapterChange redraws the rows so the
				// mark shows.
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
			}
		}
	};

	/**
	 * Restores a tab's idle look when its popup closes; the type codes 0, 2 and 4 match those
	 * passed when each popup is created. View.setBackground needs API 16, which the lint
	 * suppression covers.
	 */
	@SuppressLint("NewApi")
	private class OnDismissListener implements
			PopupWindow.OnDismissListener {
		int type;

		public OnDismissListener(int type) {
			this.type = type;
		}

		@Override
		public void onDismiss() {
			switch (type) {
			case 0:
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
			}
		}
	}
}
