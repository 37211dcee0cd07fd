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
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvatro.juyi.activity.CaptureActivity;
import com.welvatro.juyi.activity.CardDetailActivity;
import com.welvatro.juyi.activity.CardReuseActivity;
import com.welvatro.juyi.activity.CardVerifyActivity;
import com.welvatro.juyi.activity.ExchangeActivity;
import com.welvatro.juyi.activity.ExchangeHistoryActivity;
import com.welvatro.juyi.activity.GetCardActivity;
import com.welvatro.juyi.activity.GoodsDetailActivity;
import com.welvatro.juyi.activity.MallActivity;
import com.welvatro.juyi.activity.MyExpActivity;
import com.welvatro.juyi.activity.MyScoreActivity;
import com.welvatro.juyi.activity.MyShopActivity;
import com.welvatro.juyi.activity.MyShopBadActivity;
import com.welvatro.juyi.activity.ShopApplyJoinActivity;
import com.welvatro.juyi.activity.ShopJoinAgreementActivity;
import com.welvatro.juyi.activity.ShopReuseActivity;
import com.welvatro.juyi.activity.MyVipActivity;
import com.welvatro.juyi.activity.RechargeActivity;
import com.welvatro.juyi.activity.ShopDetailActivity;
import com.unionpay.uppay.PayActivity;

import com.welvatro.stub.server.StubData;

import java.io.InputStream;
import java.net.URL;
import java.time.LocalDate;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Jobs I1-I5, J1-J5, K1-K2: VIP card, points, mall and merchant, from the Me tab against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class VipMallJobsTest {

	/**
	 * Runs after every test. settle comes first so that requests still answering land while this
	 * test's user is set; the user is cleared only afterwards, so the next launch starts with no
	 * user left over.
	 */
	@After
	public void logOut() {
		TestEnv.settle();
		JuyiApplication.getInstance().setUser(null);
	}

	/** A fresh user with these points and a card (membertype 0 none, 1, 2) ending in days; returns {phone, token, id}. */
	static String[] user(int points, String card, int days) throws Exception {
		// freshUser supplies u[0] and u[1], which the return line below treats as phone and token.
		// Logging in again with the fixed password 123456 is what yields the record id. The card
		// code is a string: only "0" skips the card fields. Example: user(250, "1", 10) for id 42
		// gives score 250, membertype 1, membernum "942", a start date one year ago and an end
		// date ten days from today.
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
		// The Me tab's fragment is looked up by tag "tab4"; the wait checks both the fragment and
		// its view, because the view may not exist yet even when the fragment does.
		FragmentActivity main = (FragmentActivity) PostJobsTest.launchAs(phone);
		main.findViewById(R.id.main_tab4).performClick();
		TestEnv.idleUntil("the Me tab", 20000, () -> main.getSupportFragmentManager().findFragmentByTag("tab4") != null
				&& main.getSupportFragmentManager().findFragmentByTag("tab4").getView() != null);
		main.getSupportFragmentManager().findFragmentByTag("tab4").getView().findViewById(id).performClick();
		// The tapped entry must have requested exactly class c; the assert fails otherwise. The
		// screen is then built from that same intent: setup runs its lifecycle to resumed, and
		// visible attaches it so that isShown checks work.
		Intent it = shadowOf(main).getNextStartedActivity();
		assertEquals(c.getName(), it.getComponent().getClassName());
		return Robolectric.buildActivity(c, it).setup().visible().get();
	}

	/** Waits until the screen has the prices it loads in onCreate (its field ni). */
	static void priced(Activity a) throws Exception {
		// getDeclaredField looks only at the activity's own class, so every screen passed here
		// must declare a field named ni itself. An access failure counts as not loaded yet, so the
		// wait keeps going.
		java.lang.reflect.Field f = a.getClass().getDeclaredField("ni");
		f.setAccessible(true);
		TestEnv.idleUntil("the prices", 20000, () -> {
			try {
				return f.get(a) != null;
			} catch (IllegalAccessException e) {
				return false;
			}
		});
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Clicks the nearest clickable view around the shown text. */
	static void click(Activity a, String text) {
		// The text is often on a child view; the loop walks up the parents to the first ancestor
		// with a click listener and clicks that.
		TestEnv.idleUntil(text, 20000, () -> PostJobsTest.shownText(a, text) != null);
		View v = PostJobsTest.shownText(a, text);
		while (!v.hasOnClickListeners())
			v = (View) v.getParent();
		v.performClick();
	}

	/** Waits for the screen's toast (JuyiToast, a dialog) with this text. */
	static void toast(Activity a, String text) {
		// This only waits for the text to appear and leaves the dialog open.
		TestEnv.idleUntil("toast " + text, 20000, () -> PostJobsTest.shownText(a, text) != null);
	}

	@Test
	public void i2GetCardPaidInPoints() throws Exception {
		// The card costs 100 points and the user has exactly 100. After the claim, membertype 1
		// and score 0 show that the whole price was taken: 100 - 100 = 0.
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
	public void i2GetCardChecks() throws Exception {
		// With 0 points, the form checks run in order before the points check. Tapping the gold
		// option shows a toast and leaves the first option checked. Each step fills one field by
		// resource name (getIdentifier) and expects the prompt for the next empty one. Only when
		// all six fields are filled does the 100-point price fail against 0 points.
		String[] u = user(0, "0", 0);
		GetCardActivity a = fromMe(u[0], R.id.personal_getcard, GetCardActivity.class);
		TestEnv.idleUntil("the price", 20000, () -> "100".equals(text(a, R.id.getcard_score)));
		a.findViewById(R.id.getcard_rb1).performClick();
		toast(a, "金卡会员仅接受邀请申领");
		assertTrue(((android.widget.CompoundButton) a.findViewById(R.id.getcard_rb0)).isChecked());
		String[][] steps = { { "getcard_name", "张小", "请输入电话" }, { "getcard_phone", u[0], "请输入邮箱" }, { "getcard_email", "x@example.com", "请输入地址" },
				{ "getcard_address", "北京路1号", "请输入邮编" } };
		a.findViewById(R.id.getcard_btn).performClick();
		toast(a, "请输入姓名");
		for (String[] s : steps) {
			type(a, a.getResources().getIdentifier(s[0], "id", a.getPackageName()), s[1]);
			a.findViewById(R.id.getcard_btn).performClick();
			toast(a, s[2]);
		}
		type(a, R.id.getcard_zip, "100000");
		a.findViewById(R.id.getcard_btn).performClick();
		PostJobsTest.waitDialog("您的积分不足");
	}

	@Test
	public void i1MyCardAndItsShops() throws Exception {
		MyVipActivity a = fromMe("13800000001", R.id.personal_memberright, MyVipActivity.class);
		LaunchApp.waitForText(a, "老北京火锅");
		assertEquals("100001", text(a, R.id.myvip_num));
		assertTrue(a.findViewById(R.id.myvip_yes).isShown());
		assertTrue(LaunchApp.texts(a).contains("有效期至2027-12-31"));
	}

	@Test
	public void i3RenewFromTheExpiryWarning() throws Exception {
		// A card ending in ten days makes MyVipActivity offer a renewal. Pressing the button
		// before choosing a length is refused. Two years costs 200, so 250 - 200 leaves 50 points,
		// and the new end date counts from the old one: today + 10 days + 2 years.
		String[] u = user(250, "1", 10);
		MyVipActivity v = fromMe(u[0], R.id.personal_memberright, MyVipActivity.class);
		LaunchApp.waitForText(v, "老北京火锅");
		PostJobsTest.tap(v, "续卡");
		CardReuseActivity a = PostJobsTest.start(CardReuseActivity.class, shadowOf(v).getNextStartedActivity());
		priced(a);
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
		// The route runs Me, VIP card, shop 老北京火锅, then its 普卡九折 row. Returning only once the QR
		// image is set lets callers read the bitmap directly.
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
		// A type-1 card valid for 100 days matches the shop's 普卡 offer. The dates asserted come
		// from the offer's record, not from the user's card.
		String[] u = user(0, "1", 100);
		CardDetailActivity a = card(u[0]);
		assertEquals("普卡九折", text(a, R.id.quan_name));
		assertEquals("有效期至2027-12-31", text(a, R.id.quan_time));
		assertEquals("普卡会员全单九折", text(a, R.id.quan_content));
	}

	@Test
	public void i5MerchantScansTheCardAndAwardsPoints() throws Exception {
		// The member's QR bitmap is taken first; logOut then settles and clears that session
		// before launching as merchant 13800000003.
		String[] u = user(0, "1", 100);
		Bitmap qr = ((BitmapDrawable) ((ImageView) card(u[0]).findViewById(R.id.quan_twoweicode)).getDrawable()).getBitmap();
		logOut();
		FragmentActivity main = (FragmentActivity) PostJobsTest.launchAs("13800000003");
		main.findViewById(R.id.main_tab3).performClick();
		// A single drain here, rather than a wait, is taken as enough for the Shops tab fragment
		// and its view to exist.
		shadowOf(Looper.getMainLooper()).idle();
		main.getSupportFragmentManager().findFragmentByTag("tab3").getView().findViewById(R.id.shop_right).performClick();
		PostJobsTest.shown(main, R.id.pop_shop_scan).performClick();
		CaptureActivity c = PostJobsTest.start(CaptureActivity.class, shadowOf(main).getNextStartedActivity());
		// CaptureActivity asks another screen for a result; the test answers that request with the
		// bitmap in extra "data" in place of a camera scan. That answer is what makes it start
		// CardVerifyActivity.
		shadowOf(c).receiveResult(shadowOf(c).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().putExtra("data", qr));
		CardVerifyActivity a = PostJobsTest.start(CardVerifyActivity.class, shadowOf(c).getNextStartedActivity());
		priced(a);
		assertEquals("9" + u[2], text(a, R.id.cardverify_num));
		assertEquals(u[0], text(a, R.id.cardverify_phone));
		assertEquals("老北京火锅", text(a, R.id.cardverify_shop));
		// The money is typed again on every poll because the points rate arrives later. Once the
		// rate is known, retyping 120 recalculates the award to +12, i.e. one point per 10 spent.
		TestEnv.idleUntil("the points rate", 20000, () -> {
			type(a, R.id.cardverify_money, "120");
			return "+12".equals(text(a, R.id.cardverify_score));
		});
		// The first confirm without a password only prompts; the second, with 123456, submits and
		// closes the screen. The member then has 0 + 12 points.
		a.findViewById(R.id.cardverify_ok).performClick();
		PostJobsTest.waitDialog("请输入验证密码");
		type(a, R.id.cardverify_pwd, "123456");
		a.findViewById(R.id.cardverify_ok).performClick();
		TestEnv.idleUntil("the screen closes", 20000, a::isFinishing);
		assertEquals("12", me(u).getString("score"));
	}

	@Test
	public void j1MyPointsAndTheirHistory() throws Exception {
		String[] u = user(300, "0", 0);
		// Claiming a type-1 card through member_add costs 100 of the 300 points, so the screen
		// shows 200 and the history lists a -100 entry for the claim. The income tab has no
		// entries for this new user.
		PostJobsTest.call("member_add", "token", u[1], "membertype", "1", "name", "甲", "mobile", u[0], "email", "a@b.c", "zipcode", "1", "address", "路");
		MyScoreActivity a = fromMe(u[0], R.id.personal_money_view, MyScoreActivity.class);
		assertEquals("200", text(a, R.id.myscore_score));
		LaunchApp.waitForText(a, "领取会员卡");
		assertTrue(LaunchApp.texts(a).contains("-100"));
		a.findViewById(R.id.myscore_rb1).performClick();
		TestEnv.idleUntil("the income tab", 20000, () -> LaunchApp.texts(a).contains("没有积分记录"));
	}

	@Test
	public void j2RechargeEndsUnpaidWithEitherMethod() throws Exception {
		// Each check answers at once, so dialogText is read without waiting. The order is amount,
		// then method, and TenPay is refused as not available.
		String[] u = user(0, "0", 0);
		MyScoreActivity s = fromMe(u[0], R.id.personal_money_view, MyScoreActivity.class);
		s.findViewById(R.id.title_right).performClick();
		RechargeActivity a = PostJobsTest.start(RechargeActivity.class, shadowOf(s).getNextStartedActivity());
		a.findViewById(R.id.recharge_btn).performClick();
		assertEquals("请输入充值金额", PostJobsTest.dialogText());
		a.findViewById(R.id.recharge_two).performClick();
		a.findViewById(R.id.recharge_btn).performClick();
		assertEquals("请选择支付方式", PostJobsTest.dialogText());
		a.findViewById(R.id.recharge_tenpay).performClick();
		assertEquals("暂未开通", PostJobsTest.dialogText());
		// Alipay: the stand-in answers cancelled
		a.findViewById(R.id.recharge_alipay).performClick();
		a.findViewById(R.id.recharge_btn).performClick();
		PostJobsTest.waitDialog("支付已取消");
		// UnionPay: the stand-in's pay screen answers cancel
		a.findViewById(R.id.recharge_unionpay).performClick();
		a.findViewById(R.id.recharge_btn).performClick();
		TestEnv.idleUntil("the pay screen", 20000, () -> shadowOf(a).peekNextStartedActivityForResult() != null);
		Intent pay = shadowOf(a).getNextStartedActivityForResult().intent;
		Activity p = Robolectric.buildActivity(PayActivity.class, pay).setup().get();
		PostJobsTest.tap(p, "取消支付");
		shadowOf(a).receiveResult(pay, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
		assertEquals("您取消了充值", PostJobsTest.dialogText());
		assertEquals("0", me(u).getString("score"));
		// a payment the test itself reports as made: the user is fetched again and the screen closes
		shadowOf(a).receiveResult(pay, Activity.RESULT_OK, new Intent().putExtra("pay_result", "success"));
		PostJobsTest.waitDialog("充值成功");
	}

	@Test
	public void j3j4ExchangePointsForAGiftAndSeeTheHistory() throws Exception {
		// Card 1 with 300 points: the earphones cost more than 300 and are left out of the list.
		// Tapping 全部 refetches the same items, which the screen reports with a toast. The score
		// falling from 300 to 100 shows the cup costs 200.
		String[] u = user(300, "1", 100);
		MallActivity m = fromMe(u[0], R.id.personal_mall, MallActivity.class);
		LaunchApp.waitForText(m, "保温杯");
		assertTrue("a gift above the points is not offered", !LaunchApp.texts(m).contains("蓝牙耳机"));
		PostJobsTest.tap(m, "全部");
		toast(m, "2次一样，不用刷新");
		PostJobsTest.tap(m, "保温杯");
		GoodsDetailActivity g = PostJobsTest.start(GoodsDetailActivity.class, shadowOf(m).getNextStartedActivity());
		TestEnv.idleUntil("the gift", 20000, () -> "保温杯".equals(text(g, R.id.goods_name)));
		assertEquals("*本商品只有会员才能兑换", text(g, R.id.goods_flag));
		g.findViewById(R.id.goods_yes).performClick();
		Intent it = shadowOf(g).getNextStartedActivityForResult().intent;
		ExchangeActivity e = PostJobsTest.start(ExchangeActivity.class, it);
		type(e, R.id.form_edit0, "张小");
		type(e, R.id.form_edit1, u[0]);
		type(e, R.id.form_edit2, "北京路1号");
		e.findViewById(R.id.form_btn).performClick();
		// ExchangeActivity's finished result is fed back to GoodsDetailActivity, which then
		// reports the exchange.
		shadowOf(g).receiveResult(it, shadowOf(e).getResultCode(), shadowOf(e).getResultIntent());
		toast(g, "兑换成功!");
		assertEquals("100", me(u).getString("score"));
		// J4: the mall's 兑换记录
		m.findViewById(R.id.title_right).performClick();
		Activity h = PostJobsTest.start(ExchangeHistoryActivity.class, shadowOf(m).getNextStartedActivity());
		LaunchApp.waitForText(h, "保温杯");
		assertTrue(LaunchApp.texts(h).contains("待处理"));
	}

	@Test
	public void j3GiftsOnlyForMembers() throws Exception {
		// 1000 points with no card is enough for either gift, so only membership decides. The cup
		// needs any card and the earphones a gold one, and each refusal is a dialog shown at once.
		String[] u = user(1000, "0", 0);
		MallActivity m = fromMe(u[0], R.id.personal_mall, MallActivity.class);
		for (String[] c : new String[][] { { "保温杯", "只有会员可以兑换" }, { "蓝牙耳机", "只有金卡会员可以兑换" } }) {
			PostJobsTest.tap(m, c[0]);
			GoodsDetailActivity g = PostJobsTest.start(GoodsDetailActivity.class, shadowOf(m).getNextStartedActivity());
			TestEnv.idleUntil("the gift", 20000, () -> c[0].equals(text(g, R.id.goods_name)));
			g.findViewById(R.id.goods_yes).performClick();
			assertEquals(c[1], PostJobsTest.dialogText());
		}
	}

	@Test
	public void j5MyLevelAndExperience() throws Exception {
		// One post gives this user a +2 history entry. The experience total is then set to 350
		// directly, and the level name asserted is the one for 350.
		String[] u = user(0, "0", 0);
		PostJobsTest.newPost(u[1], "经验");
		StubData.set("user", u[2], "exp", 350);
		MyExpActivity a = fromMe(u[0], R.id.personal_vip, MyExpActivity.class);
		assertEquals("350", text(a, R.id.myexp_num));
		assertEquals("幼儿园中班", text(a, R.id.myexp_name));
		LaunchApp.waitForText(a, "发帖");
		assertTrue(LaunchApp.texts(a).contains("+2"));
	}
	/** Opens the Shops tab's menu as phone and taps the entry with this id; returns the screen it starts. */
	static <T extends Activity> T fromShopMenu(String phone, int id, Class<T> c) throws Exception {
		// After one drain for the Shops tab, shop_right opens its menu, and PostJobsTest.shown
		// returns the entry with this id from it.
		FragmentActivity main = (FragmentActivity) PostJobsTest.launchAs(phone);
		main.findViewById(R.id.main_tab3).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		main.getSupportFragmentManager().findFragmentByTag("tab3").getView().findViewById(R.id.shop_right).performClick();
		PostJobsTest.shown(main, id).performClick();
		return PostJobsTest.start(c, shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void k1ApplyToBecomeAMerchant() throws Exception {
		// For a new user the form shows its before state. The agreement screen's WebView loads
		// nothing under Robolectric, so the test opens the last URL it was given and reads the
		// page text itself.
		String[] u = user(0, "0", 0);
		ShopApplyJoinActivity a = fromShopMenu(u[0], R.id.pop_shop_join, ShopApplyJoinActivity.class);
		TestEnv.idleUntil("the form", 20000, () -> a.findViewById(R.id.applyjoin_before).isShown());
		a.findViewById(R.id.applyjoin_agreement0).performClick();
		Activity ag = PostJobsTest.start(ShopJoinAgreementActivity.class, shadowOf(a).getNextStartedActivity());
		try (InputStream in = new URL(shadowOf((WebView) ag.findViewById(R.id.webview)).getLastLoadedUrl()).openStream()) {
			assertTrue(new String(in.readAllBytes(), "UTF-8").contains("商家入驻协议"));
		}
		// Each row names the field to fill, its value, and the dialog expected on the next
		// confirm. Ticking the box is the last check before submitting.
		String[][] steps = { { "applyjoin_name_edit", "王小", "电话不能为空" }, { "applyjoin_phone_edit", u[0], "QQ不能为空" },
				{ "applyjoin_qq_edit", "12345", "E-mail不能为空" }, { "applyjoin_email_edit", "w@example.com", "您还没有同意入驻协议" } };
		a.findViewById(R.id.applyjoin_confirm).performClick();
		assertEquals("姓名不能为空", PostJobsTest.dialogText());
		for (String[] s : steps) {
			type(a, a.getResources().getIdentifier(s[0], "id", a.getPackageName()), s[1]);
			a.findViewById(R.id.applyjoin_confirm).performClick();
			assertEquals(s[2], PostJobsTest.dialogText());
		}
		((CheckBox) a.findViewById(R.id.applyjoin_box)).setChecked(true);
		a.findViewById(R.id.applyjoin_confirm).performClick();
		PostJobsTest.waitDialog("已提交申请,请注意查看邮件");
		// the application is shown read-only from then on
		logOut();
		// Launching again as the same user shows the submitted application read-only, with the
		// name and e-mail that were entered.
		ShopApplyJoinActivity b = fromShopMenu(u[0], R.id.pop_shop_join, ShopApplyJoinActivity.class);
		TestEnv.idleUntil("the application", 20000, () -> b.findViewById(R.id.applyjoin_within).isShown());
		assertEquals("王小", text(b, R.id.applyjoin_name_text));
		assertEquals("w@example.com", text(b, R.id.applyjoin_email_text));
		// a merchant sees the join time and the link to the back office
		logOut();
		// Merchant 13800000003 sees the after state with its join time; the back-office link opens
		// an ACTION_VIEW intent.
		ShopApplyJoinActivity c = fromShopMenu("13800000003", R.id.pop_shop_join, ShopApplyJoinActivity.class);
		assertTrue(c.findViewById(R.id.applyjoin_after).isShown());
		assertEquals("2026-01-01 10:00:00", text(c, R.id.applyjoin_time));
		c.findViewById(R.id.applyjoin_addshop).performClick();
		assertEquals(Intent.ACTION_VIEW, shadowOf(c).getNextStartedActivity().getAction());
	}

	@Test
	public void k2MyShopsStatusRenewAndReview() throws Exception {
		// A merchant with 600 points gets four shops covering review status 1, 0 and 2, plus an
		// end date in the past, so each list label appears once.
		String[] u = user(600, "0", 0);
		StubData.set("user", u[2], "merchantflag", "1", "merchanttime", "2026-01-01 10:00:00");
		String soon = LocalDate.now().plusDays(10).toString();
		String[][] shops = { { "快到期小店", "1", soon }, { "审核中小店", "0", "2027-12-31" }, { "未通过小店", "2", "2027-12-31" }, { "过期小店", "1", "2020-01-01" } };
		String soonId = null;
		for (String[] s : shops) {
			String id = StubData.add("shop", "client_id", u[2], "name", s[0], "status", s[1], "begindate", "2019-01-01", "enddate", s[2], "district_name", "北京", "avatar", "",
					"replylevel", "0", "content", "", "membertype1flag", "0", "membertype2flag", "0");
			// Only the first shop's id is kept: the one ending in ten days.
			soonId = soonId == null ? id : soonId;
		}
		MyShopActivity a = fromMe(u[0], R.id.personal_shop, MyShopActivity.class);
		LaunchApp.waitForText(a, "快到期小店");
		for (String t : new String[] { "即将到期", "审核中", "审核失败", "已过期" })
			assertTrue(t, LaunchApp.texts(a).contains(t));
		PostJobsTest.tap(a, "审核中小店");
		LaunchApp.waitForText(PostJobsTest.start(MyShopBadActivity.class, shadowOf(a).getNextStartedActivity()), "您的店铺正在审核中，请耐心等待");
		PostJobsTest.tap(a, "未通过小店");
		MyShopBadActivity bad = PostJobsTest.start(MyShopBadActivity.class, shadowOf(a).getNextStartedActivity());
		PostJobsTest.tap(bad, "重新申请入驻");
		assertEquals(ShopApplyJoinActivity.class.getName(), shadowOf(bad).getNextStartedActivity().getComponent().getClassName());
		// The 即将到期 label itself is clicked; it opens the renewal screen for the shop ending soon.
		PostJobsTest.shownText(a, "即将到期").performClick();
		ShopReuseActivity r = PostJobsTest.start(ShopReuseActivity.class, shadowOf(a).getNextStartedActivity());
		assertEquals("快到期小店", text(r, R.id.shop_name));
		assertEquals("即将到期", text(r, R.id.shop_flag));
		// The fee is 500, so renewal leaves 600 - 500 = 100 points and sets that shop's status to
		// 3.
		TestEnv.idleUntil("the fee", 20000, () -> "500".equals(text(r, R.id.shop_fee)));
		r.findViewById(R.id.shop_btn).performClick();
		PostJobsTest.waitDialog("已提交，等待审核");
		assertEquals("3", ((JSONArray) PostJobsTest.call("shop_get", "token", u[1], "id", soonId)).getJSONObject(0).getString("status"));
		assertEquals("100", me(u).getString("score"));
	}

	@Test
	public void k2NotAMerchantOrNoShop() throws Exception {
		// A user who is not a merchant is sent to the join form. After merchantflag is set and the
		// app is launched again, the same button becomes 发布店铺 and opens an ACTION_VIEW intent.
		String[] u = user(0, "0", 0);
		MyShopActivity a = fromMe(u[0], R.id.personal_shop, MyShopActivity.class);
		LaunchApp.waitForText(a, "您还未取得商家身份");
		a.findViewById(R.id.myshop_btn).performClick();
		assertEquals(ShopApplyJoinActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		logOut();
		StubData.set("user", u[2], "merchantflag", "1");
		MyShopActivity b = fromMe(u[0], R.id.personal_shop, MyShopActivity.class);
		LaunchApp.waitForText(b, "您还没有发布店铺");
		assertEquals("发布店铺", text(b, R.id.myshop_btn));
		b.findViewById(R.id.myshop_btn).performClick();
		assertEquals(Intent.ACTION_VIEW, shadowOf(b).getNextStartedActivity().getAction());
	}
}
