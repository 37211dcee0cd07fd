package com.welvatro.juyi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welvatro.juyi.activity.GetCardActivity;
import com.welvatro.juyi.activity.MyVipActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Jobs I1-I5, J1-J5, K1-K2: VIP card, points, mall and merchant, from the Me tab against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class VipMallJobsTest {

	/** A fresh user given points (50 a friend it invited); returns {phone, token, id}. */
	static String[] user(int points) throws Exception {
		String[] u = PostJobsTest.freshUser();
		for (int i = 0; i < points / 50; i++)
			register(u[0]);
		JSONObject me = (JSONObject) ((JSONArray) PostJobsTest.call("client_login", "username", u[0], "password", "123456")).get(0);
		return new String[] { u[0], u[1], me.getString("id") };
	}

	static void register(String inviter) throws Exception {
		String phone = "137" + String.format("%08d", (System.nanoTime() / 1000) % 100000000);
		PostJobsTest.call("code_get", "keytype", "1", "username", phone);
		String temp = ((JSONArray) PostJobsTest.call("code_verify", "keytype", "1", "username", phone, "code", TestEnv.lastCode(phone)))
				.getJSONObject(0).getString("temp_token");
		PostJobsTest.call("client_add", "temp_token", temp, "username", phone, "password", "123456", "nickname", "友" + phone.substring(7), "invitecode", inviter);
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

	static void toast(String text) {
		TestEnv.idleUntil("toast " + text, 20000, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void i2GetCardPaidInPoints() throws Exception {
		String[] u = user(100);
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
}
