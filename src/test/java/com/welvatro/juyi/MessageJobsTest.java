package com.welvatro.juyi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.welvatro.juyi.activity.LoginActivity;
import com.welvatro.juyi.activity.MainActivity;
import com.welvatro.juyi.activity.SelfInfoActivity;
import com.welvatro.juyi.chat.ChatPrivateActivity;

import xtom.frame.util.XtomSharedPreferencesUtil;

/** Messages and chat (jobs G1-G5): two users through the web service stand-in and prosody (stubs/chat/prosody.sh start). */
@RunWith(RobolectricTestRunner.class)
public class MessageJobsTest {

	/** A fresh user: phone, id, token. */
	static String[] user(String nickname) {
		String phone = TestEnv.newUser();
		JSONObject u = TestEnv.api("client_login", "username", phone, "password", "123456").optJSONArray("data").optJSONObject(0);
		TestEnv.api("client_save", "token", u.optString("token"), "keytype", "1", "keyvalue", nickname);
		return new String[] { phone, u.optString("id"), u.optString("token") };
	}

	/** The app started with the user's saved login. */
	static Activity launchAs(String[] u) throws Exception {
		XtomSharedPreferencesUtil.save(RuntimeEnvironment.getApplication(), "username", u[0]);
		XtomSharedPreferencesUtil.save(RuntimeEnvironment.getApplication(), "password", "123456");
		return LaunchApp.launch();
	}

	/** Another user logs in on the login screen; returns the main screen it opens. */
	static Activity logIn(String[] u) {
		Activity login = open(LoginActivity.class, new Intent());
		((TextView) login.findViewById(R.id.login_username)).setText(u[0]);
		((TextView) login.findViewById(R.id.login_pwd)).setText("123456");
		login.findViewById(R.id.login_btn).performClick();
		TestEnv.idleUntil("login", 20000, () -> shadowOf(login).peekNextStartedActivity() != null);
		Activity main = next(login, MainActivity.class);
		TestEnv.idleUntil("the main screen", 20000, () -> main.findViewById(R.id.main_tabs).isShown());
		return main;
	}

	static <T extends Activity> T open(Class<T> c, Intent it) {
		return Robolectric.buildActivity(c, it.setClass(RuntimeEnvironment.getApplication(), c)).setup().get();
	}

	/** The activity that from started, checked and set up. */
	static <T extends Activity> T next(Activity from, Class<T> c) {
		Intent it = shadowOf(from).getNextStartedActivity();
		assertEquals(c.getName(), it.getComponent().getClassName());
		return open(c, it);
	}

	static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		collect(v, out, null);
		return out;
	}

	/** Shown views whose text starts with prefix (with out null), or all shown texts. */
	private static View collect(View v, List<String> out, String prefix) {
		if (!v.isShown())
			return null;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			String t = ((TextView) v).getText().toString();
			if (out != null)
				out.add(t);
			else if (t.startsWith(prefix))
				return v;
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = collect(((ViewGroup) v).getChildAt(i), out, prefix);
				if (f != null)
					return f;
			}
		return null;
	}

	/** Waits for a shown text starting with prefix; returns its list row (or the view itself). */
	static View row(Activity a, String prefix) {
		View root = a.getWindow().getDecorView();
		TestEnv.idleUntil("\"" + prefix + "\" on " + a.getClass().getSimpleName(), 20000, () -> collect(root, null, prefix) != null);
		View v = collect(root, null, prefix);
		while (v.getParent() instanceof View && !(v.getParent() instanceof ListView))
			v = (View) v.getParent();
		return v.getParent() instanceof ListView ? v : collect(root, null, prefix);
	}

	static void waitGone(Activity a, String prefix) {
		TestEnv.idleUntil("\"" + prefix + "\" gone", 20000, () -> collect(a.getWindow().getDecorView(), null, prefix) == null);
	}

	/** The texts of the dialog on top. */
	static List<String> dialog() {
		TestEnv.idleUntil("a dialog", 10000, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
	}

	static void clickDialog(String button) {
		dialog();
		collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), null, button).performClick();
	}

	/** The stand-in's log (SMS codes, pushes). */
	static String stubLog() {
		try {
			return new String(Files.readAllBytes(Paths.get(System.getProperty("juyi.stub.log"))), StandardCharsets.UTF_8);
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}

	@Test
	public void g4PrivateChatReachesTheOtherUser() throws Exception {
		String[] a = user("甲" + System.nanoTime() % 1000), b = user("乙" + System.nanoTime() % 1000);
		String aName = TestEnv.api("client_get", "token", a[2], "id", a[1]).optJSONArray("data").optJSONObject(0).optString("nickname");
		launchAs(a);
		Activity info = open(SelfInfoActivity.class, new Intent().putExtra("id", b[1]));
		row(info, "乙");
		info.findViewById(R.id.info_chat).performClick();
		Activity chat = next(info, ChatPrivateActivity.class);
		TextView edit = (TextView) chat.findViewById(R.id.edittext);
		View send = chat.findViewById(R.id.button);
		assertFalse(send.isEnabled());
		edit.setText("你好，乙");
		assertTrue(send.isEnabled());
		send.performClick();
		assertFalse(send.isEnabled());
		row(chat, "你好，乙");
		TestEnv.idleUntil("sent", 20000, () -> !chat.findViewById(R.id.progressbar).isShown());
		assertFalse(chat.findViewById(R.id.failed).isShown());
		TestEnv.idleUntil("push to " + b[1], 10000, () -> stubLog().contains("PUSH from " + a[1] + " to " + b[1] + " group 0: 你好，乙"));

		// the other user: the message list shows the chat with one unread, the chat shows the message
		Activity main = logIn(b);
		main.findViewById(R.id.main_tab2).performClick();
		View conv = row(main, aName);
		assertEquals("1", ((TextView) conv.findViewById(R.id.notice_num)).getText().toString());
		assertEquals("你好，乙", ((TextView) conv.findViewById(R.id.notice_content)).getText().toString());
		conv.performClick();
		Activity bChat = next(main, ChatPrivateActivity.class);
		assertEquals(aName, ((TextView) bChat.findViewById(R.id.title_text)).getText().toString());
		row(bChat, "你好，乙");
	}
}
