package com.welvatro.juyi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvatro.juyi.activity.CaptureActivity;
import com.welvatro.juyi.activity.CardDetailActivity;
import com.welvatro.juyi.activity.CardReuseActivity;
import com.welvatro.juyi.activity.CardVerifyActivity;
import com.welvatro.juyi.activity.GetCardActivity;
import com.welvatro.juyi.activity.MyVipActivity;
import com.welvatro.juyi.activity.ShopDetailActivity;

import com.welvatro.stub.server.StubData;

import java.time.LocalDate;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Jobs I1-I5, J1-J5, K1-K2: VIP card, points, mall and merchant, from the Me tab against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class VipMallJobsTest {

	@After
	public void logOut() {
		JuyiApplication.getInstance().setUser(null);
	}

	/** A fresh user with these points and a card (membertype 0 none, 1, 2) ending in days; returns {phone, token, id}. */
	static String[] user(int points, String card, int days) throws Exception {
		String[] u = PostJobsTest.freshUser();
		String id = ((JSONObject) ((JSONArray) PostJobsTest.call("client_login", "username", u[0], "password", "123456")).get(0)).getString("id");
		StubData.set("user", id, "score", points, "membertype", card);
		if (!"0".equals(card))
			StubData.set("user", id, "membernum", "9" + id, "membegindate", LocalDate.now().minusYears(1), "memenddate", LocalDate.now().plusDays(days));
		return new String[] { u[0], u[1], id };
	}

	static JSONObject me(String[] u) throws Exception {
		return ((JSONArray) PostJobsTest.call("client_get", "token", u[1], "id", u[2])).getJSONObject(0);
	}

	/** Launches the app as phone, opens the Me tab and taps the view with this id; returns the screen it starts. */
	static <T extends Activity> T fromMe(String phone, int id, Class<T> c) throws Exception {
		FragmentActivity main = (FragmentActivity) PostJobsTest.launchAs(phone);
		main.findViewById(R.id.main_tab4).performClick();
		TestEnv.idleUntil("the Me tab", 20000, () -> main.getSupportFragmentManager().findFragmentByTag("tab4") != null
				&& main.getSupportFragmentManager().findFragmentByTag("tab4").getView() != null);
		main.getSupportFragmentManager().findFragmentByTag("tab4").getView().findViewById(id).performClick();
		Intent it = shadowOf(main).getNextStartedActivity();
		assertEquals(c.getName(), it.getComponent().getClassName());
		return Robolectric.buildActivity(c, it).setup().visible().get();
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Clicks the nearest clickable view around the shown text. */
	static void click(Activity a, String text) {
		TestEnv.idleUntil(text, 20000, () -> PostJobsTest.shownText(a, text) != null);
		View v = PostJobsTest.shownText(a, text);
		while (!v.hasOnClickListeners())
			v = (View) v.getParent();
		v.performClick();
	}

	static void toast(String text) {
		TestEnv.idleUntil("toast " + text, 20000, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void i2GetCardPaidInPoints() throws Exception {
		String[] u = user(100, "0", 0);
		GetCardActivity a = fromMe(u[0], R.id.personal_getcard, GetCardActivity.class);
		TestEnv.idleUntil("the price", 20000, () -> "100".equals(text(a, R.id.getcard_score)));
		type(a, R.id.getcard_name, "张小");
		type(a, R.id.getcard_phone, u[0]);
		type(a, R.id.getcard_email, "x@example.com");
		type(a, R.id.getcard_address, "北京路1号");
		type(a, R.id.getcard_zip, "100000");
		a.findViewById(R.id.getcard_btn).performClick();
		PostJobsTest.waitDialog("领取成功");
		JSONObject me = me(u);
		assertEquals("1", me.getString("membertype"));
		assertEquals("0", me.getString("score"));
	}

	@Test
	public void i1MyCardAndItsShops() throws Exception {
		MyVipActivity a = fromMe("13800000001", R.id.personal_memberright, MyVipActivity.class);
		LaunchApp.waitForText(a, "老北京火锅");
		assertEquals("100001", text(a, R.id.myvip_num));
		assertTrue(a.findViewById(R.id.myvip_yes).isShown());
	}

	@Test
	public void i3RenewFromTheExpiryWarning() throws Exception {
		String[] u = user(250, "1", 10);
		MyVipActivity v = fromMe(u[0], R.id.personal_memberright, MyVipActivity.class);
		LaunchApp.waitForText(v, "老北京火锅");
		PostJobsTest.tap(v, "续卡");
		CardReuseActivity a = PostJobsTest.start(CardReuseActivity.class, shadowOf(v).getNextStartedActivity());
		assertEquals("卡号 9" + u[2], text(a, R.id.card_num));
		a.findViewById(R.id.card_btn).performClick();
		PostJobsTest.waitDialog("请选择续卡时间");
		a.findViewById(R.id.card_view).performClick();
		PostJobsTest.tap(a, "2年");
		assertEquals("200", text(a, R.id.card_score));
		a.findViewById(R.id.card_btn).performClick();
		PostJobsTest.waitDialog("续卡成功");
		JSONObject me = me(u);
		assertEquals(LocalDate.now().plusDays(10).plusYears(2).toString(), me.getString("memenddate"));
		assertEquals("50", me.getString("score"));
	}

	/** The member's path to a shop's card: Me, VIP card, the shop, its card row. */
	static CardDetailActivity card(String phone) throws Exception {
		MyVipActivity v = fromMe(phone, R.id.personal_memberright, MyVipActivity.class);
		PostJobsTest.tap(v, "老北京火锅");
		Activity shop = PostJobsTest.start(ShopDetailActivity.class, shadowOf(v).getNextStartedActivity());
		click(shop, "普卡九折");
		CardDetailActivity a = PostJobsTest.start(CardDetailActivity.class, shadowOf(shop).getNextStartedActivity());
		TestEnv.idleUntil("the QR code", 20000, () -> ((ImageView) a.findViewById(R.id.quan_twoweicode)).getDrawable() != null);
		return a;
	}

	@Test
	public void i4CardPrivilegesAtAShopAndItsQrCode() throws Exception {
		String[] u = user(0, "1", 100);
		CardDetailActivity a = card(u[0]);
		assertEquals("普卡九折", text(a, R.id.quan_name));
		assertEquals("有效期至2027-12-31", text(a, R.id.quan_time));
		assertEquals("普卡会员全单九折", text(a, R.id.quan_content));
	}

	@Test
	public void i5MerchantScansTheCardAndAwardsPoints() throws Exception {
		String[] u = user(0, "1", 100);
		Bitmap qr = ((BitmapDrawable) ((ImageView) card(u[0]).findViewById(R.id.quan_twoweicode)).getDrawable()).getBitmap();
		logOut();
		FragmentActivity main = (FragmentActivity) PostJobsTest.launchAs("13800000003");
		main.findViewById(R.id.main_tab3).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		main.getSupportFragmentManager().findFragmentByTag("tab3").getView().findViewById(R.id.shop_right).performClick();
		PostJobsTest.shown(main, R.id.pop_shop_scan).performClick();
		CaptureActivity c = PostJobsTest.start(CaptureActivity.class, shadowOf(main).getNextStartedActivity());
		shadowOf(c).receiveResult(shadowOf(c).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().putExtra("data", qr));
		CardVerifyActivity a = PostJobsTest.start(CardVerifyActivity.class, shadowOf(c).getNextStartedActivity());
		assertEquals("9" + u[2], text(a, R.id.cardverify_num));
		assertEquals(u[0], text(a, R.id.cardverify_phone));
		assertEquals("老北京火锅", text(a, R.id.cardverify_shop));
		TestEnv.idleUntil("the points rate", 20000, () -> {
			type(a, R.id.cardverify_money, "120");
			return "+12".equals(text(a, R.id.cardverify_score));
		});
		a.findViewById(R.id.cardverify_ok).performClick();
		PostJobsTest.waitDialog("请输入验证密码");
		type(a, R.id.cardverify_pwd, "123456");
		a.findViewById(R.id.cardverify_ok).performClick();
		TestEnv.idleUntil("the screen closes", 20000, a::isFinishing);
		assertEquals("12", me(u).getString("score"));
	}
}
