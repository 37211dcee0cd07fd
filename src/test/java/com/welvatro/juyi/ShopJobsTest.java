/*
 * Robolectric tests that drive the shop, coupon and shop-news screens by tapping views, then check
 * both what the screens show and what the service reports through call. shopTab opens the Shops
 * tab and waits for its coupons, and tab reads views inside it. next follows the activity a tap
 * asked to start, and pick taps a list row and lets the request it sends finish. located gives the
 * device a GPS fix; the tests that use it call it before any screen starts. myCoupons, holder and
 * couponDetail set up and read coupon state, and @After settles pending work after every test.
 */
package com.welvatro.juyi;

import static com.welvatro.juyi.PostJobsTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.welvatro.juyi.activity.*;

import java.io.File;
import java.io.OutputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs H1-H11: shops, coupons and news, driven from the main screen against the web service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ShopJobsTest {

	/** Starts the app logged in as phone and opens the Shops tab once its coupons show. */
	static FragmentActivity shopTab(String phone) throws Exception {
		// The cast is needed because the tab's fragment is found through the support fragment
		// manager.
		FragmentActivity a = (FragmentActivity) launchAs(phone);
		a.findViewById(R.id.main_tab3).performClick();
		// The tab counts as ready only when fragment "tab3" exists, has a view, and a coupon title
		// is on screen, meaning its data request has answered.
		TestEnv.idleUntil("the Shops tab", 20000, () -> {
			Fragment f = a.getSupportFragmentManager().findFragmentByTag("tab3");
			return f != null && f.getView() != null && LaunchApp.texts(a).contains("满100减20");
		});
		return a;
	}

	/**
	 * Throws NullPointerException if fragment "tab3" has not been attached and given a view, so
	 * call it only after the Shops tab has been opened.
	 */
	static View tab(FragmentActivity a, int id) {
		return a.getSupportFragmentManager().findFragmentByTag("tab3").getView().findViewById(id);
	}

	/** Starts the screen that activity a started last. */
	static Activity next(Activity a) {
		// Each call takes the next queued start request off the shadow's queue, so an intent read
		// here is not seen again by later calls.
		Intent it = shadowOf(a).getNextStartedActivity();
		// Intents without a component, like the camera's, are skipped; if the queue runs empty the
		// null intent throws here.
		while (it.getComponent() == null) // the camera
			it = shadowOf(a).getNextStartedActivity();
		try {
			// The class is resolved from the intent's component, and asSubclass fails unless it is
			// an Activity; the same intent is passed on so its extras reach the screen.
			return start(Class.forName(it.getComponent().getClassName()).asSubclass(Activity.class), it);
		} catch (ClassNotFoundException e) {
			// Turns the checked exception into a test failure so callers need not declare it.
			throw new AssertionError(e);
		}
	}

	/** Taps the row showing text in a list (item click), on the screen or in a popup, and lets the request it sends answer. */
	static void pick(Activity a, String text) {
		// A one-element array lets the lambda store the row it found, because captured locals must
		// be effectively final.
		View[] row = new View[1];
		TestEnv.idleUntil(text, 20000, () -> {
			// lay out popups whose lists changed (the paused clock runs no frame)
			for (View w : ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(a.getWindowManager())).getViews())
				if (w.isLayoutRequested()) {
					// Popups are measured at a fixed 480 by 800 size so their list rows get bounds
					// and can be found.
					w.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
					w.layout(0, 0, 480, 800);
				}
			row[0] = shownText(a, text);
			// Climbs from the text view to the ancestor whose parent is an AdapterView, which is
			// the list row; if the text is not inside a list this ends at null and the wait tries
			// again.
			while (row[0] != null && !(row[0].getParent() instanceof android.widget.AdapterView))
				row[0] = row[0].getParent() instanceof View ? (View) row[0].getParent() : null;
			return row[0] != null;
		});
		// The row's position and item id are read from the list itself, so performItemClick
		// reaches the list's item-click listener with the same arguments a real tap would.
		android.widget.AdapterView<?> l = (android.widget.AdapterView<?>) row[0].getParent();
		int pos = l.getPositionForView(row[0]);
		l.performItemClick(row[0], pos, l.getItemIdAtPosition(pos));
		TestEnv.settle(); // the list the tap asks for is answered before the next tap asks again
	}

	/** The device knows where it is (Beijing, near the seed's shops). */
	static void located() {
		// Permission, an enabled provider and a last known position together let the app read a
		// "gps" fix without a real device.
		android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
		android.location.Location loc = new android.location.Location("gps");
		loc.setLatitude(39.95);
		loc.setLongitude(116.40);
		loc.setTime(System.currentTimeMillis());
		android.location.LocationManager lm = (android.location.LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled("gps", true);
		// After this, asking the location service for the "gps" last known location returns loc.
		shadowOf(lm).setLastKnownLocation("gps", loc);
	}

	/**
	 * keyid carries the used flag: tests pass "0" to list unused coupons and "1" for used ones, as
	 * the verify tests show when a coupon moves to the "1" list. Only page 0 is read, and the
	 * other filters are zeros and an empty lnglat.
	 */
	static JSONArray myCoupons(String token, String used) throws Exception {
		return ((JSONObject) call("shop_coupon_list", "token", token, "keytype", "5", "keyid", used, "area_id", "0", "district_id", "0",
				"type_id", "0", "second_type_id", "0", "orderby", "0", "lnglat", "", "page", "0")).getJSONArray("items");
	}

	/**
	 * Drains work still queued after each test so callbacks from one test do not run during the
	 * next.
	 */
	@After
	public void settle() {
		TestEnv.settle();
	}

	@Test
	public void h1ShopTabShowsTypesRightsCouponsAndAds() throws Exception {
		FragmentActivity a = shopTab(freshUser()[0]);
		// Waits for the last privilege count to appear before checking the whole set of texts at
		// once.
		LaunchApp.waitForText(a, "1项特权");
		assertTrue(LaunchApp.texts(a).containsAll(java.util.Arrays.asList("美食", "娱乐", "2项特权", "1项特权", "免费饮料", "欢唱两小时")));
		tab(a, R.id.shop_gold).performClick();
		// The gold card button is expected to show a dialog, and its toast_tv text is read.
		assertEquals("仅供金卡用户查看！", ((android.widget.TextView) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.toast_tv)).getText());
		// Coupon rows carry the coupon id as their tag, and the same id must arrive as the
		// "quanid" extra.
		find(tab(a, R.id.shop_ll), v -> "82".equals(v.getTag())).performClick();
		Intent it = shadowOf(a).getNextStartedActivity();
		assertEquals("82", it.getStringExtra("quanid"));
		ViewPager vp = (ViewPager) tab(a, R.id.viewpager);
		vp.setCurrentItem(1);
		// Idling the main looper lets the pager build the views of page 1 before they are
		// searched.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// && binds tighter than ||, so this matches an image tagged with the index 1 or an image
		// tagged with an Advertisement whose link type is "8".
		find(vp, v -> v instanceof ImageView && Integer.valueOf(1).equals(v.getTag(R.id.TAG)) || v instanceof ImageView
				&& v.getTag(R.id.TAG) instanceof com.welvatro.juyi.model.Advertisement
				&& "8".equals(((com.welvatro.juyi.model.Advertisement) v.getTag(R.id.TAG)).getLinktype())).performClick();
		Activity w = next(a);
		assertTrue(w instanceof AdWebActivity);
		LaunchApp.waitForText(w, "详情");
	}

	@Test
	public void h2BrowseShopsByTypeCircleAndOrder() throws Exception {
		located();
		FragmentActivity a = shopTab(freshUser()[0]);
		((android.widget.GridView) tab(a, R.id.shop_gv)).getChildAt(0).performClick();
		Activity l = next(a);
		LaunchApp.waitForText(l, "老北京火锅");
		assertTrue(!LaunchApp.texts(l).contains("欢唱KTV"));
		// The left menu picks a district and then a circle inside it, and that filter is expected
		// to leave no shops.
		l.findViewById(R.id.shop_type_left).performClick();
		pick(l, "海淀区");
		pick(l, "中关村");
		LaunchApp.waitForText(l, "没有符合条件的商家");
		// The center menu picks a type and then a subtype, which brings the KTV back into the
		// list.
		l.findViewById(R.id.shop_type_center).performClick();
		pick(l, "娱乐");
		pick(l, "KTV");
		LaunchApp.waitForText(l, "欢唱KTV");
		l.findViewById(R.id.shop_type_right).performClick();
		pick(l, "点评");
		LaunchApp.waitForText(l, "欢唱KTV");
		tap(l, "欢唱KTV");
		// The KTV row must open its detail with shop id "72".
		assertEquals("72", shadowOf(l).getNextStartedActivity().getStringExtra("shopid"));
		// nearby within 1 km: the KTV is some 7 km away
		l.findViewById(R.id.shop_type_left).performClick();
		pick(l, "附近");
		pick(l, "1km");
		LaunchApp.waitForText(l, "没有符合条件的商家");
	}

	@Test
	public void h3SearchShops() throws Exception {
		FragmentActivity a = shopTab(freshUser()[0]);
		tab(a, R.id.shop_search).performClick();
		Activity s = next(a);
		EditText e = (EditText) s.findViewById(R.id.search_edit);
		e.setText("火锅");
		// The search runs on the keyboard's search action, not on a button; the second query
		// matches nothing and expects the empty-result text.
		e.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
		LaunchApp.waitForText(s, "老北京火锅");
		e.setText("没有这种店");
		e.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
		LaunchApp.waitForText(s, "没有搜索到");
	}

	@Test
	public void h4ViewShopPicturesCouponsStaffAndCollect() throws Exception {
		String[] u = freshUser();
		launchAs(u[0]);
		// The detail screen is started directly with shop id "71"; launchAs beforehand supplies
		// the logged-in user.
		Activity d = start(ShopDetailActivity.class, new Intent().putExtra("shopid", "71"));
		LaunchApp.waitForText(d, "冬季新品");
		assertTrue(LaunchApp.texts(d).containsAll(java.util.Arrays.asList("老北京火锅", "正宗铜锅涮肉", "满100减20", "会员日")));
		d.findViewById(R.id.shop_collect).performClick();
		// The collect is confirmed through the service: the user's collected shops (keytype "2")
		// must list exactly one; a failed call counts as not yet.
		TestEnv.idleUntil("collected", 20000, () -> {
			try {
				return ((JSONObject) call("shop_list", "token", u[1], "keytype", "2", "district_name", "北京", "page", "0")).getJSONArray("items").length() == 1;
			} catch (Exception ex) {
				return false;
			}
		});
		// The first clickable image in the picture pager opens the large-picture screen, checked
		// by class name.
		find(d.findViewById(R.id.viewpager), v -> v instanceof ImageView && v.hasOnClickListeners()).performClick();
		Activity p = next(d);
		assertEquals("com.welvatro.hm_FrameWork.showlargepic.ShowLargePicActivity", p.getClass().getName());
		d.findViewById(R.id.shop0_morequan).performClick();
		Activity q = next(d);
		LaunchApp.waitForText(q, "免费饮料");
		// The staff button opens a popup list; picking a staff member must start a private chat
		// addressed to client id "4".
		d.findViewById(R.id.shop_waiter).performClick();
		pick(d, "服务员赵六");
		Intent chat = shadowOf(d).getNextStartedActivity();
		assertEquals(com.welvatro.juyi.chat.ChatPrivateActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("4", chat.getStringExtra("to_client_id"));
	}

	@Test
	public void h5ShopOnMapAndRoute() throws Exception {
		located();
		String[] u = freshUser();
		launchAs(u[0]);
		Activity d = start(ShopDetailActivity.class, new Intent().putExtra("shopid", "72"));
		LaunchApp.waitForText(d, "欢唱KTV");
		d.findViewById(R.id.shop0_loc).performClick();
		Activity m = next(d);
		assertTrue(LaunchApp.texts(m).containsAll(java.util.Arrays.asList("欢唱KTV", "中关村大街2号")));
		m.findViewById(R.id.ll_address).performClick();
		Activity r = next(m);
		// The route screen must show a line that begins with the route from the user's position to
		// the shop; the full text list is the failure message.
		assertTrue(LaunchApp.texts(r).toString(), LaunchApp.texts(r).stream().anyMatch(t -> t.startsWith("我的位置 → 欢唱KTV")));
		// a group's and an activity's place
		String g = ((JSONArray) call("group_add", "token", u[1], "name", "跑步群", "content", "晨跑", "district_name", "北京", "address", "朝阳公园", "lng", "116.48",
				"lat", "39.94", "verifyflag", "0", "question", "", "cmty_id", "0")).getJSONObject(0).getString("id");
		// The map screen receives a Group model built from the service's group_get answer, so it
		// shows what the service stores.
		Activity gm = start(GroupShowLocActivity.class, new Intent().putExtra("group",
				new com.welvatro.juyi.model.Group(((JSONArray) call("group_get", "token", u[1], "id", g)).getJSONObject(0))));
		assertTrue(LaunchApp.texts(gm).containsAll(java.util.Arrays.asList("跑步群", "朝阳公园")));
		gm.findViewById(R.id.ll_address).performClick();
		assertTrue(LaunchApp.texts(next(gm)).stream().anyMatch(t -> t.startsWith("我的位置 → 跑步群")));
		// An activity is created the same way and its place is shown and routed like the group's.
		String act = ((JSONArray) call("activity_add", "token", u[1], "id", "0", "name", "公园徒步", "district_name", "北京", "lng", "116.47", "lat", "39.93",
				"address", "朝阳公园东门")).getJSONObject(0).getString("id");
		Activity am = start(ActShowLocActivity.class, new Intent().putExtra("act",
				new com.welvatro.juyi.model.MActivity(((JSONArray) call("activity_get", "token", u[1], "id", act)).getJSONObject(0))));
		assertTrue(LaunchApp.texts(am).containsAll(java.util.Arrays.asList("公园徒步", "朝阳公园东门")));
		am.findViewById(R.id.ll_address).performClick();
		assertTrue(LaunchApp.texts(next(am)).stream().anyMatch(t -> t.startsWith("我的位置 → 公园徒步")));
	}

	@Test
	public void h6AllCoupons() throws Exception {
		FragmentActivity a = shopTab(freshUser()[0]);
		tab(a, R.id.shop_morequan).performClick();
		Activity l = next(a);
		LaunchApp.waitForText(l, "欢唱两小时");
		l.findViewById(R.id.shop_type_center).performClick();
		pick(l, "美食");
		pick(l, "火锅");
		// The filter is done when the KTV coupon is gone and the hot-pot coupon remains.
		TestEnv.idleUntil("food coupons only", 20000, () -> !LaunchApp.texts(l).contains("欢唱两小时") && LaunchApp.texts(l).contains("满100减20"));
		tap(l, "满100减20");
		// The remaining coupon row must open coupon "81".
		assertEquals("81", shadowOf(l).getNextStartedActivity().getStringExtra("quanid"));
	}

	@Test
	public void h7ReceiveCoupon() throws Exception {
		String[] u = freshUser();
		launchAs(u[0]);
		Activity d = start(QuanDetailActivity.class, new Intent().putExtra("quanid", "82"));
		// Waiting for the cost line means coupon 82's detail has loaded.
		LaunchApp.waitForText(d, "*每张优惠券需花费 0积分");
		// Any number of takers is accepted as long as the total shown is 50.
		assertTrue(LaunchApp.texts(d).toString(), LaunchApp.texts(d).stream().anyMatch(t -> t.matches("\\d+人领取\\(共50张\\)")));
		d.findViewById(R.id.quan_receive).performClick();
		Activity g = next(d);
		// The receive form starts filled with the logged-in user's phone.
		assertEquals(u[0], ((EditText) g.findViewById(R.id.getquan_phone_edit)).getText().toString());
		((EditText) g.findViewById(R.id.getquan_name_edit)).setText("王小二");
		g.findViewById(R.id.getquan_btn).performClick();
		waitDialog("领取成功");
		// After success the coupon is the first in the user's unused list.
		JSONObject c = myCoupons(u[1], "0").getJSONObject(0);
		assertEquals("免费饮料", c.getString("name"));
	}

	/** A fresh user holding coupon 82; returns {phone, token}. */
	static String[] holder() throws Exception {
		String[] u = freshUser();
		// Receives coupon 82 through the service, skipping the receive screens, so tests start
		// already holding it.
		call("coupon_receive", "token", u[1], "id", "82", "name", "王小二", "mobile", u[0]);
		return u;
	}

	/** My coupons from the Me tab, then the unused coupon's detail with its QR code. */
	static Activity couponDetail(String phone) throws Exception {
		Activity m = fromMe((FragmentActivity) launchAs(phone), R.id.personal_coupon);
		// Exactly one unused coupon is expected, which holds because holder gives a fresh user
		// just one.
		LaunchApp.waitForText(m, "共1张未使用优惠券");
		tap(m, "免费饮料");
		Activity d = next(m);
		// The QR code is ready once the image view has a drawable.
		TestEnv.idleUntil("the QR code", 20000, () -> ((ImageView) d.findViewById(R.id.quan_twoweicode)).getDrawable() != null);
		return d;
	}

	@Test
	public void h8MyCouponsAndQrCode() throws Exception {
		Activity d = couponDetail(holder()[0]);
		assertTrue(LaunchApp.texts(d).containsAll(java.util.Arrays.asList("老北京火锅", "到店赠饮料一瓶")));
	}

	@Test
	public void h9h10VerifyCouponThenReviewIt() throws Exception {
		String[] u = holder();
		// The coupon number is read from the service first so the verify screen can be checked
		// against it.
		String number = myCoupons(u[1], "0").getJSONObject(0).getString("number");
		Activity d = couponDetail(u[0]);
		d.findViewById(R.id.quan_twoweicode).performClick();
		Activity v = next(d);
		assertTrue(LaunchApp.texts(v).containsAll(java.util.Arrays.asList(number, "老北京火锅", "免费饮料")));
		((EditText) v.findViewById(R.id.quanverify_edit)).setText("123456");
		v.findViewById(R.id.quanverify_btn).performClick();
		waitDialog("验证成功");
		// After verification the coupon appears in the used list.
		assertEquals(1, myCoupons(u[1], "1").length());

		// Relaunching reopens the coupon list so it is loaded again after the verification.
		Activity m = fromMe((FragmentActivity) launchAs(u[0]), R.id.personal_coupon);
		((ViewPager) find(m.getWindow().getDecorView(), x -> x instanceof ViewPager)).setCurrentItem(1);
		LaunchApp.waitForText(m, "共1张已使用优惠券");
		// isShown skips copies of this id that are hidden by their own or an ancestor's
		// visibility.
		find(m.getWindow().getDecorView(), x -> x.getId() == R.id.quan_reply_no && x.isShown()).performClick();
		Activity r = next(m);
		r.findViewById(R.id.reply_star3).performClick();
		((EditText) r.findViewById(R.id.reply_edit)).setText("饮料很冰");
		// An 8 by 8 JPEG in the app's files directory serves as the picture the album returns.
		File pic = new File(r.getFilesDir(), "q.jpg");
		try (OutputStream o = new java.io.FileOutputStream(pic)) {
			android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, o);
		}
		// The camera box opens the picture choice, and the album entry starts the intent whose
		// result is answered below with the file's path in "images".
		r.findViewById(R.id.addreply_camera_box).performClick();
		r.findViewById(R.id.addreply_album).performClick();
		Intent album = shadowOf(r).getNextStartedActivity();
		ArrayList<String> imgs = new ArrayList<String>();
		imgs.add(pic.getPath());
		shadowOf(r).receiveResult(album, Activity.RESULT_OK, new Intent().putStringArrayListExtra("images", imgs));
		r.findViewById(R.id.reply_btn).performClick();
		waitDialog("点评成功");
		// The shop's reviews (keytype "7", id "71") must include this text, reply type "4" and one
		// image.
		JSONObject rev = ((JSONObject) call("reply_list", "keytype", "7", "keyid", "71", "page", "0")).getJSONArray("items").getJSONObject(0);
		assertEquals("饮料很冰", rev.getString("content"));
		assertEquals("4", rev.getString("replytype"));
		assertEquals(1, rev.getInt("imgcount"));
		// The reviewed coupon's replyflag becomes "1".
		assertEquals("1", myCoupons(u[1], "1").getJSONObject(0).getString("replyflag"));
	}

	@Test
	public void h9MerchantScansTheCoupon() throws Exception {
		String[] u = holder();
		android.graphics.Bitmap qr = ((android.graphics.drawable.BitmapDrawable) ((ImageView) couponDetail(u[0]).findViewById(R.id.quan_twoweicode)).getDrawable()).getBitmap();
		// the camera sees the code on the phone's white screen
		int[] px = new int[qr.getWidth() * qr.getHeight()];
		// Reads every pixel so the transparent background can be replaced.
		qr.getPixels(px, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
		for (int i = 0; i < px.length; i++)
			px[i] = px[i] == 0 ? 0xffffffff : px[i];
		qr = android.graphics.Bitmap.createBitmap(px, qr.getWidth(), qr.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
		// The holder's session is cleared before logging in as the account that scans.
		JuyiApplication.getInstance().setUser(null);
		FragmentActivity main = (FragmentActivity) launchAs("13800000003");
		main.findViewById(R.id.main_tab3).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		tab(main, R.id.shop_right).performClick();
		// The scan entry lives in a popup opened from the tab's right button.
		shown(main, R.id.pop_shop_scan).performClick();
		Activity c = next(main);
		// The scanner's pending request for a result is answered with the prepared bitmap under
		// "data", as a camera would return it.
		shadowOf(c).receiveResult(shadowOf(c).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().putExtra("data", qr));
		Activity v = next(c);
		// The screen reached from the scan must show the shop and coupon read from the code.
		assertTrue(LaunchApp.texts(v).containsAll(java.util.Arrays.asList("老北京火锅", "免费饮料")));
		((EditText) v.findViewById(R.id.quanverify_edit)).setText("123456");
		v.findViewById(R.id.quanverify_btn).performClick();
		waitDialog("验证成功");
		assertEquals(1, myCoupons(u[1], "1").length());
	}

	@Test
	public void h11ShopNewsFromAdLikeAndReply() throws Exception {
		String[] u = freshUser();
		launchAs(u[0]);
		Activity d = start(ShopDetailActivity.class, new Intent().putExtra("shopid", "71"));
		LaunchApp.waitForText(d, "冬季新品");
		d.findViewById(R.id.shop0_morenews).performClick();
		Activity l = next(d);
		LaunchApp.waitForText(l, "会员日");
		tap(l, "冬季新品");
		Activity n = next(l);
		LaunchApp.waitForText(n, "冬季新品羊肉上市");
		// The like is checked by the count text, and a second tap at the end must remove it.
		n.findViewById(R.id.nd_zan).performClick();
		LaunchApp.waitForText(n, "1人赞过");
		n.findViewById(R.id.nd_reply_writer).performClick();
		Activity r = next(n);
		((EditText) r.findViewById(R.id.addreply_edit)).setText("羊肉不错");
		r.findViewById(R.id.addreply_gou).performClick();
		waitDialog("评论成功");
		// The news item's comments (keytype "9", id "91") must include the new text.
		JSONObject last = ((JSONObject) call("reply_list", "keytype", "9", "keyid", "91", "page", "0")).getJSONArray("items").getJSONObject(0);
		assertEquals("羊肉不错", last.getString("content"));
		n.findViewById(R.id.nd_share).performClick();
		tap(n, "复制链接");
		android.content.ClipboardManager cm = (android.content.ClipboardManager) n.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
		// The copied link must end with the share path for news 91 with keytype "6".
		assertTrue(cm.getPrimaryClip().getItemAt(0).getText().toString().endsWith("share/sdk.php?id=91&keytype=6"));
		n.findViewById(R.id.nd_zan).performClick();
		TestEnv.idleUntil("unliked", 20000, () -> !LaunchApp.texts(n).contains("1人赞过"));
	}

	@Test
	public void h2AllTypesScreenOpensTheListOfASubtype() throws Exception {
		launchAs(freshUser()[0]);
		// The type list comes from the service and is wrapped in ShopType models, the form the
		// all-types screen takes as its extra.
		JSONArray ts = (JSONArray) call("shop_type_list");
		ArrayList<com.welvatro.juyi.model.ShopType> sts = new ArrayList<>();
		for (int i = 0; i < ts.length(); i++)
			sts.add(new com.welvatro.juyi.model.ShopType(ts.getJSONObject(i)));
		Activity m = start(ShopTypeMoreActivity.class, new Intent().putExtra("type", sts));
		TestEnv.idleUntil("KTV", 20000, () -> shownText(m, "KTV") != null);
		shownText(m, "KTV").performClick();
		Activity l = next(m);
		LaunchApp.waitForText(l, "欢唱KTV");
		assertTrue(LaunchApp.texts(l).contains("KTV"));
		// Choosing KTV must list only KTV shops, so the hot-pot shop is absent.
		assertTrue(!LaunchApp.texts(l).contains("老北京火锅"));
	}

	/**
	 * Prefers a showing dialog's text that ends with a full-width question mark; when no dialog
	 * shows, or none of its texts ends that way, it falls back to dialogText.
	 */
	static String dialogTexts() {
		android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		View t = d == null || !d.isShowing() ? null : find(d.getWindow().getDecorView(), v -> v instanceof android.widget.TextView
				&& ((android.widget.TextView) v).getText().toString().endsWith("？"));
		return t == null ? dialogText() : ((android.widget.TextView) t).getText().toString();
	}

	@Test
	public void loginCouponReviewAndVerifyInputsAreChecked() throws Exception {
		// a guest on the Shops tab
		FragmentActivity a = (FragmentActivity) LaunchApp.launch();
		a.findViewById(R.id.main_tab3).performClick();
		TestEnv.idleUntil("the Shops tab", 20000, () -> LaunchApp.texts(a).contains("满100减20"));
		tab(a, R.id.shop_left).performClick();
		// A guest tapping the left button gets the login question.
		assertEquals("您还没有登录？", dialogTexts());

		String[] u = holder();
		launchAs(u[0]);
		Activity d = start(ShopDetailActivity.class, new Intent().putExtra("shopid", "71"));
		LaunchApp.waitForText(d, "金卡八折");
		View card = shownText(d, "金卡八折");
		// Climbs from the card's text to the first ancestor with a click listener; it fails with a
		// null or cast error if none exists.
		while (!card.hasOnClickListeners())
			card = (View) card.getParent();
		card.performClick();
		assertEquals("您还不是金卡会员", dialogText());
		d.findViewById(R.id.shop_reply).performClick();
		// The review button is refused because the user has no unreviewed visits.
		assertEquals("无未评价的会员消费记录", dialogText());

		JSONObject c = myCoupons(u[1], "0").getJSONObject(0);
		JSONObject q = ((JSONArray) call("shop_coupon_get", "token", u[1], "id", "82")).getJSONObject(0);
		Activity g = start(GetQuanActivity.class, new Intent().putExtra("quan", new com.welvatro.juyi.model.Coupon(q)));
		((EditText) g.findViewById(R.id.getquan_phone_edit)).setText("");
		g.findViewById(R.id.getquan_btn).performClick();
		assertEquals("请输入手机号", dialogText());
		((EditText) g.findViewById(R.id.getquan_phone_edit)).setText(u[0]);
		g.findViewById(R.id.getquan_btn).performClick();
		assertEquals("请输入姓名", dialogText());
		((EditText) g.findViewById(R.id.getquan_name_edit)).setText("王小二");
		g.findViewById(R.id.getquan_btn).performClick();
		waitDialog("您已经领取过该优惠券");

		// Both the missing star and the empty text are checked before anything is sent.
		Activity r = start(AddQuanReplyActivity.class, new Intent().putExtra("type", 1).putExtra("quan", new com.welvatro.juyi.model.Coupon(c)));
		r.findViewById(R.id.reply_btn).performClick();
		assertEquals("请选择点评星级", dialogText());
		r.findViewById(R.id.reply_star0).performClick();
		r.findViewById(R.id.reply_btn).performClick();
		assertEquals("点评不能为空", dialogText());

		// Logging in through the service gives the user's client id for the verify data.
		String id = ((JSONArray) call("client_login", "username", u[0], "password", "123456")).getJSONObject(0).getString("id");
		// The info extra joins the coupon's id and number, the user's id, name and phone, and shop
		// and coupon names with "@", opening the verify screen without a scan.
		Activity v = start(QuanVerifyActivity.class, new Intent().putExtra("info", "1@" + c.getString("id") + "@" + id + "@王小二@" + u[0] + "@"
				+ c.getString("number") + "@2026-12-01@老北京火锅@免费饮料"));
		v.findViewById(R.id.quanverify_btn).performClick();
		// An empty password is rejected on the screen before any request.
		assertEquals("输入密码", dialogText());
		((EditText) v.findViewById(R.id.quanverify_edit)).setText("654321");
		v.findViewById(R.id.quanverify_btn).performClick();
		waitDialog("验证密码不正确");
		// A wrong password leaves the coupon unused, so the used list stays empty.
		assertEquals(0, myCoupons(u[1], "1").length());
	}
}
