package com.welvatro.juyi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.InetAddress;
import java.net.ServerSocket;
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
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.welvatro.juyi.activity.LoginActivity;
import com.welvatro.juyi.activity.MainActivity;
import com.welvatro.juyi.activity.SelfInfoActivity;
import com.welvatro.juyi.activity.BlogDetailActivity;
import com.welvatro.juyi.activity.OtherMsgActivity;
import com.welvatro.juyi.activity.SysMsgActivity;
import com.welvatro.juyi.chat.ChatGroupActivity;
import com.welvatro.juyi.chat.ChatPrivateActivity;
import com.welvatro.juyi.chatutil.ChatConfig;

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

	@Test
	public void g5GroupMessageReachesAMemberWhoLogsInLater() throws Exception {
		String[] a = user("甲" + System.nanoTime() % 1000), b = user("乙");
		String aName = TestEnv.api("client_get", "token", a[2], "id", a[1]).optJSONArray("data").optJSONObject(0).optString("nickname");
		String gName = "群" + System.nanoTime() % 10000;
		String gid = TestEnv.api("group_add", "token", b[2], "name", gName, "content", "聊天", "district_name", "北京", "address", "无", "lng", "0",
				"lat", "0", "verifyflag", "0", "question", "", "cmty_id", "0").optJSONArray("data").optJSONObject(0).optString("id");
		TestEnv.api("group_operate", "token", a[2], "keytype", "11", "id", gid, "keyid", "0", "content", "");
		launchAs(a);
		Activity chat = open(ChatGroupActivity.class, new Intent().putExtra("topic_id", gid).putExtra("topic_name", gName).putExtra("topic_avator", ""));
		assertEquals(gName, ((TextView) chat.findViewById(R.id.title_text)).getText().toString());
		((TextView) chat.findViewById(R.id.edittext)).setText("大家好");
		chat.findViewById(R.id.button).performClick();
		row(chat, "大家好");
		TestEnv.idleUntil("sent", 20000, () -> !chat.findViewById(R.id.progressbar).isShown());
		TestEnv.idleUntil("push to the group", 10000, () -> stubLog().contains("PUSH from " + a[1] + " to " + gid + " group " + gid + ": 大家好"));
		chat.findViewById(R.id.title_right).performClick();
		assertEquals(gid, shadowOf(chat).getNextStartedActivity().getStringExtra("groupid"));

		// the member logs in later: the main screen joins the group's room, the message list and the chat show it
		Activity main = logIn(b);
		main.findViewById(R.id.main_tab2).performClick();
		View conv = row(main, gName);
		assertEquals(aName + ": 大家好", ((TextView) conv.findViewById(R.id.notice_content)).getText().toString());
		conv.performClick();
		row(next(main, ChatGroupActivity.class), "大家好");
	}

	@Test
	public void g2FriendRequestIsAcceptedFromSystemNotices() throws Exception {
		String[] a = user("甲" + System.nanoTime() % 1000), b = user("乙");
		String aName = TestEnv.api("client_get", "token", a[2], "id", a[1]).optJSONArray("data").optJSONObject(0).optString("nickname");
		TestEnv.api("friend_add", "token", a[2], "client_id", b[1], "group_id", "0");
		Activity main = launchAs(b);
		main.findViewById(R.id.main_tab2).performClick();
		View sys = row(main, "系统通知");
		assertEquals("1", ((TextView) sys.findViewById(R.id.notice_num)).getText().toString());
		assertEquals(aName + ":" + aName + "请求加您为好友", ((TextView) sys.findViewById(R.id.notice_content)).getText().toString());
		sys.performClick();
		Activity notices = next(main, SysMsgActivity.class);
		View n = row(notices, aName + "请求加您为好友");
		assertTrue(n.findViewById(R.id.sysmsg_more).isShown());
		assertFalse(n.findViewById(R.id.sysmsg_agree).isShown());
		n.findViewById(R.id.sysmsg_more).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.newjoin_agree).performClick();
		TestEnv.idleUntil("agreed", 10000, () -> n.findViewById(R.id.sysmsg_agree).isShown());
		assertFalse(n.findViewById(R.id.sysmsg_more).isShown());
		assertEquals(1, TestEnv.api("client_list", "token", b[2], "keytype", "0", "keyword", "", "page", "0").optJSONObject("data")
				.optJSONArray("items").length());
	}

	@Test
	public void g3NewCommentNoticeOpensThePost() throws Exception {
		String[] a = user("甲" + System.nanoTime() % 1000), b = user("乙");
		String aName = TestEnv.api("client_get", "token", a[2], "id", a[1]).optJSONArray("data").optJSONObject(0).optString("nickname");
		TestEnv.api("cmty_operate", "token", b[2], "keytype", "1", "cmty_id", "21", "group_id", "0", "answer", "");
		String blog = TestEnv.api("blog_add", "token", b[2], "cmty_id", "21", "type_id", "0", "content", "今天天气好").optJSONArray("data")
				.optJSONObject(0).optString("id");
		TestEnv.api("reply_add", "token", a[2], "keytype", "2", "keyid", blog, "content", "是啊", "replytype", "1", "parentid", "0");
		Activity main = launchAs(b);
		main.findViewById(R.id.main_tab2).performClick();
		View row = row(main, "新评论");
		assertEquals("1", ((TextView) row.findViewById(R.id.notice_num)).getText().toString());
		row.performClick();
		Activity notices = next(main, OtherMsgActivity.class);
		TestEnv.idleUntil("marked read", 10000, () -> TestEnv.api("notice_list", "token", b[2], "keytype", "0", "page", "0").optJSONObject("data")
				.optJSONArray("items").optJSONObject(0).optInt("unread") == 0);
		assertEquals("新评论", ((TextView) notices.findViewById(R.id.title_text)).getText().toString());
		row(notices, aName + "评论了：是啊").performClick();
		Intent post = shadowOf(notices).getNextStartedActivity();
		assertEquals(BlogDetailActivity.class.getName(), post.getComponent().getClassName());
		assertEquals(blog, post.getStringExtra("id"));
	}

	@Test
	public void chatChecksServerDownResendDeleteAndClear() throws Exception {
		String[] a = user("甲"), b = user("乙" + System.nanoTime() % 1000);
		int port = ChatConfig.PORT;
		Activity main, chat;
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			ChatConfig.PORT = s.getLocalPort();
		}
		try {
			main = launchAs(a);
			chat = open(ChatPrivateActivity.class, new Intent().putExtra("to_client_id", b[1]).putExtra("to_nickname", "乙友")
					.putExtra("to_avatar", "").putExtra("dxclienttype", "0@").putExtra("dxextend", "").putExtra("from_id", a[1]));
			((TextView) chat.findViewById(R.id.edittext)).setText("在吗");
			chat.findViewById(R.id.button).performClick();
			TestEnv.idleUntil("no server", 20000, () -> "发送失败，无法连接服务器".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			ChatConfig.PORT = port;
		}
		row(chat, "在吗");
		View failed = chat.findViewById(R.id.failed);
		assertTrue(failed.isShown());
		failed.performClick();
		TestEnv.idleUntil("sent again", 20000, () -> !chat.findViewById(R.id.failed).isShown() && !chat.findViewById(R.id.progressbar).isShown());
		assertTrue(stubLog().contains("PUSH from " + a[1] + " to " + b[1] + " group 0: 在吗"));

		main.findViewById(R.id.main_tab2).performClick();
		row(main, "乙友").performLongClick();
		assertTrue(dialog().contains("确定删除该聊天？"));
		clickDialog("删除");
		waitGone(main, "乙友");

		chat.findViewById(R.id.title_right).performClick();
		assertTrue(dialog().contains("您确定要清空吗？"));
		clickDialog("清空");
		waitGone(chat, "在吗");
	}
}
