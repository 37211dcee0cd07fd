/*
 * Startup and home screen. It runs a chain of network steps before any tab appears: read the last
 * known location, fetch system init data if missing, pick a city if none is saved, try auto-login,
 * then show the tab bar. Each step's callback starts the next step. A failed city list or failed
 * login still continues to the main screen; a failed init only shows a dialog. Tabs are fragments
 * tagged "tab0" to "tab4", built once and then shown or hidden. Broadcasts can swap the community
 * tab to a given community or close the screen.
 */
package com.welvatro.juyi.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaArrayResult;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_FrameWork.result.HemaPageArrayResult;
import com.welvatro.juyi.JuyiFragmentActivity;
import com.welvatro.juyi.JuyiHttpInformation;
import com.welvatro.juyi.JuyiUtil;
import com.welvatro.juyi.R;
import com.welvatro.juyi.chatutil.ChatFresh;
import com.welvatro.juyi.chatutil.ChatReceiver;
import com.welvatro.juyi.fragment.ActivityFragment;
import com.welvatro.juyi.fragment.CertainCommFragment;
import com.welvatro.juyi.fragment.CommunityFragment;
import com.welvatro.juyi.fragment.NoticeFragment;
import com.welvatro.juyi.fragment.PersonalFragment;
import com.welvatro.juyi.fragment.ShopFragment;
import com.welvatro.juyi.model.District;
import com.welvatro.juyi.model.Group;
import com.welvatro.juyi.model.SysInitInfo;
import com.welvatro.juyi.model.User;
import com.welvatro.juyi.push.PushUtils;

import java.util.ArrayList;

import xtom.frame.util.XtomSharedPreferencesUtil;

/**
 * 启动页兼主界面：初始化、定位、默认城市、自动登录，然后显示五个标签页
 * （社区、活动、消息、商+、我的）
 */
public class MainActivity extends JuyiFragmentActivity implements ChatFresh.ChatFreshListener {
	/**
	 * Radio button ids in tab order; a tab's position here is the index used by showTab, newTab
	 * and the "tab" + i fragment tags.
	 */
	private static final int[] TABS = { R.id.main_tab0, R.id.main_tab1, R.id.main_tab2,
			R.id.main_tab3, R.id.main_tab4 };
	private RadioGroup tabs;
	private View startTxt;
	/**
	 * Index of the tab on screen, -1 before the first tab is shown; showTab sets it before
	 * checking the radio button, so the change listener sees i == current and does not call
	 * showTab again.
	 */
	private int current = -1;
	private String commId;// 社区标签页当前显示的社区，null为社区列表
	/**
	 * False until showMain runs; before that, showComm only records commId and leaves building the
	 * fragment to the first showTab.
	 */
	private boolean ready;

	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.welvatro.juyi.changefragment".equals(action)) {
				showComm(intent.getStringExtra("id"));
			} else if ("com.welvatro.juyi.rechange".equals(action)) {
				showComm(null);
			} else if ("com.welvatro.juyi.clearuser".equals(action)) {
				// 换了用户：本界面的内容都是前一个用户的，关掉（聊天连接随setUser切换）
				finish();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_main);
		super.onCreate(savedInstanceState);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.welvatro.juyi.changefragment");
		filter.addAction("com.welvatro.juyi.rechange");
		filter.addAction("com.welvatro.juyi.clearuser");
		// Registered here and unregistered in onDestroy; the pair must stay together or the
		// receiver outlives the activity.
		registerReceiver(receiver, filter);
		ChatFresh.addChatFreshListener(this);
		locate();
		// When init data is missing, INIT's success callback calls checkCity later, so both
		// branches reach checkCity.
		if (getApplicationContext().getSysInitInfo() == null)
			getNetWorker().init();
		else
			checkCity();
	}

	@Override
	protected void onResume() {
		super.onResume();
		chatFresh();
	}

	/** 有未读消息时消息页签带红点 */
	@Override
	public void chatFresh() {
		((TextView) findViewById(R.id.main_tab2)).setText(PushUtils.getmsgreadflag(mContext) ? "消息●" : "消息");
	}

	@Override
	protected void onDestroy() {
		ChatFresh.removeChatFreshListener(this);
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	/** 设备位置存为lat/lng */
	private void locate() {
		// Of all enabled providers, the fix with the newest timestamp wins. With no permission or
		// no fix, the previously saved lat/lng are left as they were.
		LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		Location loc = null;
		try {
			for (String p : lm.getProviders(true)) {
				Location l = lm.getLastKnownLocation(p);
				if (l != null && (loc == null || l.getTime() > loc.getTime()))
					loc = l;
			}
		} catch (SecurityException e) {
			log_w("no location permission");
		}
		if (loc != null) {
			XtomSharedPreferencesUtil.save(mContext, "lat", String.valueOf(loc.getLatitude()));
			XtomSharedPreferencesUtil.save(mContext, "lng", String.valueOf(loc.getLongitude()));
		}
	}

	/** 没有选过城市时取城市列表，选定位所在的城市，否则第一个 */
	private void checkCity() {
		// An empty saved city id triggers the district list request; its callback goes to
		// pickCity, and a failure goes straight to autoLogin.
		if (isNull(getCityId()))
			getNetWorker().districtList("0");
		else
			autoLogin();
	}

	private void pickCity(final ArrayList<District> ds) {
		String lat = XtomSharedPreferencesUtil.get(mContext, "lat");
		String lng = XtomSharedPreferencesUtil.get(mContext, "lng");
		// With no districts, saveCity(null) saves nothing and just goes on to autoLogin. With no
		// saved position, the first district is used without a lookup.
		if (ds.size() == 0 || isNull(lat) || isNull(lng)) {
			saveCity(ds.size() == 0 ? null : ds.get(0));
			return;
		}
		GeocodeSearch search = new GeocodeSearch(mContext);
		search.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {

			@Override
			public void onRegeocodeSearched(RegeocodeResult result, int code) {
				// Defaults to the first district. The address is matched against districts in list
				// order and the first whose name appears in it wins; with districts A, B, C and an
				// address containing both B and C, B is saved.
				District city = ds.get(0);
				String address = result == null || result.getRegeocodeAddress() == null ? null
						: result.getRegeocodeAddress().getFormatAddress();
				if (address != null)
					for (District d : ds)
						if (address.contains(d.getName())) {
							city = d;
							break;
						}
				saveCity(city);
			}

			@Override
			public void onGeocodeSearched(GeocodeResult result, int code) {
			}
		});
		// Reverse-geocodes the saved lat/lng with a 200 m radius in AMap coordinates; the answer
		// arrives asynchronously in onRegeocodeSearched above.
		search.getFromLocationAsyn(new RegeocodeQuery(new LatLonPoint(Double.parseDouble(lat),
				Double.parseDouble(lng)), 200, GeocodeSearch.AMAP));
	}

	private void saveCity(District city) {
		if (city != null) {
			saveCityName(city.getName());
			saveCityId(city.getId());
		}
		// Called whether or not a city was saved, so startup always continues.
		autoLogin();
	}

	/** 保存了帐号密码且没有关掉自动登录时，像登录页一样登录 */
	private void autoLogin() {
		String username = XtomSharedPreferencesUtil.get(mContext, "username");
		String password = JuyiUtil.getPassword(mContext);
		// Logs in only when nobody is signed in, the "autoLogin" preference is not "no", and both
		// username and password are stored; otherwise the main screen opens as the current user or
		// as a guest.
		if (getApplicationContext().getUser() == null
				&& !"no".equals(XtomSharedPreferencesUtil.get(mContext, "autoLogin"))
				&& !isNull(username) && !isNull(password))
			getNetWorker().login(username, password);
		else
			showMain();
	}

	private void showMain() {
		// Set first so a showComm arriving from now on rebuilds the community tab at once.
		ready = true;
		User user = getApplicationContext().getUser();
		if (user != null) {
			// 聊天屏蔽名单，加入我的群的聊天室（聊天连接由setUser打开）
			getNetWorker().hideClients(user.getToken());
			getNetWorker().hideGroups(user.getToken());
			// Requests page "0" of my groups; the GROUP_LIST callback then asks for page 1, 2 and
			// so on until a page comes back empty.
			getNetWorker().groupList(user.getToken(), "5", "0", "0");
		}
		startTxt.setVisibility(View.GONE);
		tabs.setVisibility(View.VISIBLE);
		showTab(0);
	}

	private Fragment newTab(int index) {
		switch (index) {
		case 0:
			// commId chooses between the community list and one community's page, passing the id
			// in the arguments under "id".
			if (commId == null)
				return new CommunityFragment();
			Fragment f = new CertainCommFragment();
			Bundle b = new Bundle();
			b.putString("id", commId);
			f.setArguments(b);
			return f;
		case 1:
			return new ActivityFragment();
		case 2:
			return new NoticeFragment();
		case 3:
			return new ShopFragment();
		default:
			return new PersonalFragment();
		}
	}

	private void showTab(int index) {
		// Only tabs 2 and 4 need a signed-in user. The radio selection is put back on the current
		// tab, or on tab 0 if none has been shown yet, and the login screen opens.
		if (index >= 2 && index != 3 && getApplicationContext().getUser() == null) {
			// 消息和我的需要登录
			startActivity(new Intent(mContext, LoginActivity.class));
			tabs.check(TABS[current < 0 ? 0 : current]);
			return;
		}
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// The chosen tab's fragment is added on first visit and shown afterwards; every other
		// existing tab is hidden, so tabs keep their state when switching.
		for (int i = 0; i < TABS.length; i++) {
			Fragment f = fm.findFragmentByTag("tab" + i);
			if (i == index) {
				if (f == null)
					ft.add(R.id.main_content, newTab(i), "tab" + i);
				else
					ft.show(f);
			} else if (f != null) {
				ft.hide(f);
			}
		}
		// Allowing state loss lets this commit succeed even when it runs from a network callback
		// after the activity state was saved; executing at once makes the new fragment findable by
		// tag before the next call.
		ft.commitAllowingStateLoss();
		fm.executePendingTransactions();
		current = index;
		tabs.check(TABS[index]);
	}

	/** 社区标签页换成某个社区（id为null时回到社区列表） */
	private void showComm(String id) {
		// Recorded even before ready, so newTab uses it when the first tab is built.
		commId = id;
		if (!ready)
			return;
		FragmentManager fm = getSupportFragmentManager();
		Fragment f = fm.findFragmentByTag("tab0");
		if (f != null) {
			// The old fragment is removed and the removal executed at once so showTab's lookup of
			// "tab0" finds nothing and builds a new fragment with the new commId.
			fm.beginTransaction().remove(f).commitAllowingStateLoss();
			fm.executePendingTransactions();
		}
		showTab(0);
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
	}

	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask, HemaBaseResult baseResult) {
		JuyiHttpInformation information = (JuyiHttpInformation) netTask.getHttpInformation();
		switch (information) {
		case INIT:
			HemaArrayResult<SysInitInfo> sResult = (HemaArrayResult<SysInitInfo>) baseResult;
			getApplicationContext().setSysInitInfo(sResult.getObjects().get(0));
			checkCity();
			break;
		case DISTRICT_LIST:
			pickCity(((HemaPageArrayResult<District>) baseResult).getObjects());
			break;
		case HIDE_CLIENT:
			// Only the first object of the result is used for the shield list; the same holds for
			// the group shield list below.
			ChatReceiver.setShieldIds(((HemaArrayResult<String>) baseResult).getObjects().get(0));
			break;
		case HIDE_GROUP:
			ChatReceiver.setShieldGroupIds(((HemaArrayResult<String>) baseResult).getObjects().get(0));
			break;
		case GROUP_LIST:
			// 我的群逐页加入，直到空页
			ArrayList<Group> gs = ((HemaPageArrayResult<Group>) baseResult).getObjects();
			for (Group g : gs)
				ChatReceiver.joinGroup(g.getId());
			if (!gs.isEmpty())
				getNetWorker().groupList(netTask.getParams().get("token"), "5", "0",
						String.valueOf(Integer.parseInt(netTask.getParams().get("page")) + 1));
			break;
		case LOGIN:
			// 同登录页（启动时没有前一个用户，不必发clearuser）
			HemaArrayResult<User> uResult = (HemaArrayResult<User>) baseResult;
			// Sets the user before showMain so that showMain requests the chat shield lists and
			// groups for this user.
			getApplicationContext().setUser(uResult.getObjects().get(0));
			showMain();
			break;
		default:
			break;
		}
	}

	@Override
	protected void callBackForServerFailed(HemaNetTask netTask, HemaBaseResult baseResult) {
		failed(netTask, baseResult.getMsg());
	}

	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
		failed(netTask, "网络连接失败，请稍后再试");
	}

	private void failed(HemaNetTask netTask, String msg) {
		JuyiHttpInformation information = (JuyiHttpInformation) netTask.getHttpInformation();
		switch (information) {
		case INIT:
			// Init failure shows only a dialog and does not continue the chain, so the tabs stay
			// hidden.
			showTextDialog(msg);
			break;
		case DISTRICT_LIST:
			autoLogin();
			break;
		case LOGIN:
			// 自动登录失败，以游客身份进入
			showMain();
			break;
		default:
			break;
		}
	}

	@Override
	protected void findView() {
		tabs = (RadioGroup) findViewById(R.id.main_tabs);
		startTxt = findViewById(R.id.main_start);
	}

	@Override
	protected void getExras() {
	}

	@Override
	protected void setListener() {
		tabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Maps the checked radio id back to its index and ignores a re-check of the
				// current tab, which is how showTab's own tabs.check avoids recursion.
				for (int i = 0; i < TABS.length; i++)
					if (TABS[i] == checkedId && i != current)
						showTab(i);
			}
		});
	}
}
