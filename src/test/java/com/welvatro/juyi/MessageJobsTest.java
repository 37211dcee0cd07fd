/*
 * Drives the chat and notice screens end to end for freshly created users, against the test web
 * service and an XMPP server. user creates and names an account through TestEnv.api and returns
 * its phone, id, token and chat password at indexes 0 to 3. launchAs or logIn bring up the app as
 * that user, and open and next build activities from intents. row, waitGone and dialog poll the
 * visible view tree through collect, and stubLog rereads the service log so a test can wait for
 * the push line that a sent message produces.
 */
package com.welvatro.juyi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.URL;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.MessageBuilder;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.jiveproperties.JivePropertiesManager;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.jxmpp.jid.impl.JidCreate;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.welvatro.juyi.activity.LoginActivity;
import com.welvatro.juyi.activity.MainActivity;
import com.welvatro.juyi.activity.SelfInfoActivity;
import com.welvatro.juyi.activity.ShopDetailActivity;
import com.welvatro.juyi.activity.BlogDetailActivity;
import com.welvatro.juyi.activity.OtherMsgActivity;
import com.welvatro.juyi.activity.SysMsgActivity;
import com.welvatro.juyi.chat.CameraActivity;
import com.welvatro.juyi.chat.ChatGroupActivity;
import com.welvatro.juyi.chat.ChatPrivateActivity;
import com.welvatro.juyi.chatutil.ChatConfig;
import com.welvatro.juyi.videoplayer.PlayActivity;

import xtom.frame.util.XtomSharedPreferencesUtil;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

/** Messages and chat (jobs G1-G5): two users through the web service stand-in and prosody (stubs/chat/prosody.sh start). */
@RunWith(RobolectricTestRunner.class)
public class MessageJobsTest {

	/** A fresh user: phone, id, token. */
	static String[] user(String nickname) {
		// newUser returns a phone number; logging in with it yields the id, token and chatpwd read
		// below, and client_save with keytype 1 then stores the given nickname for that token.
		String phone = TestEnv.newUser();
		JSONObject u = TestEnv.api("client_login", "username", phone, "password", "123456").optJSONArray("data").optJSONObject(0);
		TestEnv.api("client_save", "token", u.optString("token"), "keytype", "1", "keyvalue", nickname);
		// Callers index this array as phone, id, token and chat password; the chat password lets a
		// plain XMPP connection log in as this user.
		return new String[] { phone, u.optString("id"), u.optString("token"), u.optString("chatpwd") };
	}

	/** The app started with the user's saved login. */
	static Activity launchAs(String[] u) throws Exception {
		// The launcher reads the saved username and password at start, so they must be stored
		// before LaunchApp.launch; the fixed password matches the one user logged in with.
		XtomSharedPreferencesUtil.save(RuntimeEnvironment.getApplication(), "username", u[0]);
		JuyiUtil.savePassword(RuntimeEnvironment.getApplication(), "123456");
		return LaunchApp.launch();
	}

	/** Another user logs in on the login screen; returns the main screen it opens. */
	static Activity logIn(String[] u) {
		Activity login = open(LoginActivity.class, new Intent());
		((TextView) login.findViewById(R.id.login_username)).setText(u[0]);
		((TextView) login.findViewById(R.id.login_pwd)).setText("123456");
		// Empties the queue of activities already started by earlier screens, so the only one left
		// after the click is the one the login starts.
		while (shadowOf(login).getNextStartedActivity() != null)
			; // what the first user's screens started
		login.findViewById(R.id.login_btn).performClick();
		// Uses peek rather than get, so next can still take that intent and check that it names
		// MainActivity.
		TestEnv.idleUntil("login", 20000, () -> shadowOf(login).peekNextStartedActivity() != null);
		Activity main = next(login, MainActivity.class);
		TestEnv.idleUntil("the main screen", 20000, () -> main.findViewById(R.id.main_tabs).isShown());
		return main;
	}

	static <T extends Activity> T open(Class<T> c, Intent it) {
		// Sets the component on the given intent, so a bare Intent that only carries extras works,
		// then runs Robolectric's full setup lifecycle.
		return Robolectric.buildActivity(c, it.setClass(RuntimeEnvironment.getApplication(), c)).setup().get();
	}

	/** The activity that from started, checked and set up. */
	static <T extends Activity> T next(Activity from, Class<T> c) {
		// Takes the oldest started intent; the assert compares class names so a different screen
		// fails with a readable message.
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
		// Children are visited in index order, and the first match found anywhere below ends the
		// search.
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
		// Polls for up to 20000 ms; the lambda's result is not kept, so the search is run once
		// more after the wait.
		TestEnv.idleUntil("\"" + prefix + "\" on " + a.getClass().getSimpleName(), 20000, () -> collect(root, null, prefix) != null);
		View v = collect(root, null, prefix);
		// Climbs to the ancestor whose parent is a ListView, which is the row holding the text.
		// Example: a TextView inside a LinearLayout inside a ListView yields that LinearLayout.
		while (v.getParent() instanceof View && !(v.getParent() instanceof ListView))
			v = (View) v.getParent();
		// If the climb reaches the top without meeting a ListView, v is the decor view, so the
		// matching text view is searched again and returned instead.
		return v.getParent() instanceof ListView ? v : collect(root, null, prefix);
	}

	static void waitGone(Activity a, String prefix) {
		TestEnv.idleUntil("\"" + prefix + "\" gone", 20000, () -> collect(a.getWindow().getDecorView(), null, prefix) == null);
	}

	/** The texts of the dialog on top. */
	static List<String> dialog() {
		// Requires isShowing as well, so a dialog that was already dismissed is not read as the
		// current one.
		TestEnv.idleUntil("a dialog", 10000, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
	}

	static void clickDialog(String button) {
		dialog();
		// dialog() waits until one is showing; the button is then found by a text prefix in that
		// dialog's views.
		collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), null, button).performClick();
	}

	/** The stand-in's log (SMS codes, pushes). */
	static String stubLog() {
		try {
			// The path comes from the juyi.stub.log system property, and the whole file is read
			// again on every call, so polling waits see lines appended since the last read.
			return new String(Files.readAllBytes(Paths.get(System.getProperty("juyi.stub.log"))), StandardCharsets.UTF_8);
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}

	@After
	public void settle() {
		TestEnv.settle();
	}

	@Test
	public void g4PrivateChatReachesTheOtherUser() throws Exception {
		// The nanoTime suffix varies the nicknames between runs; aName is read back through
		// client_get so later asserts compare with the nickname the service stores.
		String[] a = user("甲" + System.nanoTime() % 1000), b = user("乙" + System.nanoTime() % 1000);
		String aName = TestEnv.api("client_get", "token", a[2], "id", a[1]).optJSONArray("data").optJSONObject(0).optString("nickname");
		launchAs(a);
		Activity info = open(SelfInfoActivity.class, new Intent().putExtra("id", b[1]));
		row(info, "乙");
		info.findViewById(R.id.info_chat).performClick();
		Activity chat = next(info, ChatPrivateActivity.class);
		TextView edit = (TextView) chat.findViewById(R.id.edittext);
		View send = chat.findViewById(R.id.button);
		// Send starts disabled while the input is empty, is enabled once text is typed and is
		// disabled again right after sending.
		assertFalse(send.isEnabled());
		edit.setText("你好，乙");
		assertTrue(send.isEnabled());
		chat.findViewById(R.id.facebutton).performClick();
		// Lets the face panel finish showing before its views are searched.
		TestEnv.settle();
		ArrayList<View> faces = new ArrayList<View>();
		TestEnv.idleUntil("faces", 10000, () -> {
			// Matches the face by content description; each poll appends to the same list, so only
			// emptiness is checked.
			chat.findViewById(R.id.face).findViewsWithText(faces, "[微笑]", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
			return !faces.isEmpty();
		});
		faces.get(0).performClick();
		send.performClick();
		assertFalse(send.isEnabled());
		// The chosen face's text is appended after the typed text, giving the combined body that
		// both the row and the push line carry.
		row(chat, "你好，乙[微笑]");
		TestEnv.idleUntil("sent", 20000, () -> !chat.findViewById(R.id.progressbar).isShown());
		assertFalse(chat.findViewById(R.id.failed).isShown());
		// Push lines in the log read: PUSH from sender id to receiver id group group id, or 0 for
		// a private chat, then a colon and the body.
		TestEnv.idleUntil("push to " + b[1], 10000, () -> stubLog().contains("PUSH from " + a[1] + " to " + b[1] + " group 0: 你好，乙[微笑]"));

		// the other user: the message list shows the chat with one unread, the chat shows the message
		Activity main = logIn(b);
		main.findViewById(R.id.main_tab2).performClick();
		View conv = row(main, aName);
		// The tab label gains a trailing dot while there is unread chat, and notice_num shows the
		// count of one unread message.
		assertEquals("消息●", ((TextView) main.findViewById(R.id.main_tab2)).getText().toString());
		assertEquals("1", ((TextView) conv.findViewById(R.id.notice_num)).getText().toString());
		assertEquals("你好，乙[微笑]", ((TextView) conv.findViewById(R.id.notice_content)).getText().toString());
		conv.performClick();
		Activity bChat = next(main, ChatPrivateActivity.class);
		assertEquals(aName, ((TextView) bChat.findViewById(R.id.title_text)).getText().toString());
		row(bChat, "你好，乙[微笑]");
	}

	@Test
	public void g4MessageFromAnotherPhoneAppearsOnTheOpenChat() throws Exception {
		String[] a = user("甲"), b = user("乙");
		// b runs the app, and a sends from a separate Smack connection, so the message reaches the
		// already open chat from outside the app.
		launchAs(b);
		// The chat screen is opened directly with the extras it reads for the peer and for the
		// current user's id.
		Activity chat = open(ChatPrivateActivity.class, new Intent().putExtra("to_client_id", a[1]).putExtra("to_nickname", "甲")
				.putExtra("to_avatar", "").putExtra("dxclienttype", "0@").putExtra("dxextend", "").putExtra("from_id", b[1]));
		// the other user's phone: a plain XMPP client sending what the app sends
		XMPPTCPConnection phone = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder().setXmppDomain(ChatConfig.DOMAIN)
				.setHost(ChatConfig.HOST).setPort(ChatConfig.PORT).setUsernameAndPassword(a[1], a[3]).setResource("phone")
				.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled).build());
		// The connection uses a's id and chat password with security disabled, the same host, port
		// and domain the app takes from ChatConfig.
		phone.connect().login();
		MessageBuilder m = phone.getStanzaFactory().buildMessageStanza().ofType(Message.Type.chat)
				.to(JidCreate.entityBareFrom(b[1] + "@" + ChatConfig.DOMAIN)).setBody("现在在线吗");
		// The Jive properties attach metadata to the message alongside its body; dxpackid takes
		// nanoTime so every run sends a distinct packet id.
		String[] props = { "regdatedatetime", "2026-01-02 03:04:05", "dxnickname", "甲", "dxclienttype", "0@", "dxpacktype", "1",
				"dxpackid", "p" + System.nanoTime() };
		for (int i = 0; i < props.length; i += 2)
			JivePropertiesManager.addProperty(m, props[i], props[i + 1]);
		phone.sendStanza(m.build());
		// Disconnects in finally, so a failed wait does not leave the XMPP session open.
		try {
			row(chat, "现在在线吗");
		} finally {
			phone.disconnect();
		}
	}

	@Test
	public void g5GroupMessageReachesAMemberWhoLogsInLater() throws Exception {
		String[] a = user("甲" + System.nanoTime() % 1000), b = user("乙");
		String aName = TestEnv.api("client_get", "token", a[2], "id", a[1]).optJSONArray("data").optJSONObject(0).optString("nickname");
		String gName = "群" + System.nanoTime() % 10000;
		// b creates the group and a joins it through group_operate with keytype 11; the returned
		// id is both the screen's topic_id and the group number in push lines.
		String gid = TestEnv.api("group_add", "token", b[2], "name", gName, "content", "聊天", "district_name", "北京", "address", "无", "lng", "0",
				"lat", "0", "verifyflag", "0", "question", "", "cmty_id", "0").optJSONArray("data").optJSONObject(0).optString("id");
		TestEnv.api("group_operate", "token", a[2], "keytype", "11", "id", gid, "keyid", "0", "content", "");
		// Registers Media under the media authority, so the app's media-store calls during the
		// photo step reach it.
		Robolectric.setupContentProvider(Media.class, "media");
		launchAs(a);
		// Kept as a controller so the screen can later be paused and stopped when the second user
		// logs in.
		org.robolectric.android.controller.ActivityController<ChatGroupActivity> screen = Robolectric.buildActivity(ChatGroupActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ChatGroupActivity.class).putExtra("topic_id", gid).putExtra("topic_name", gName)
						.putExtra("topic_avator", "")).setup();
		Activity chat = screen.get();
		assertEquals(gName, ((TextView) chat.findViewById(R.id.title_text)).getText().toString());
		((TextView) chat.findViewById(R.id.edittext)).setText("大家好");
		chat.findViewById(R.id.button).performClick();
		row(chat, "大家好");
		TestEnv.idleUntil("sent", 20000, () -> !chat.findViewById(R.id.progressbar).isShown());
		TestEnv.idleUntil("push to the group", 10000, () -> stubLog().contains("PUSH from " + a[1] + " to " + gid + " group " + gid + ": 大家好"));
		chat.findViewById(R.id.title_right).performClick();
		// title_right starts a screen carrying the group id in its groupid extra; the intent is
		// only checked and never opened.
		assertEquals(gid, shadowOf(chat).getNextStartedActivity().getStringExtra("groupid"));
		photo(chat);
		// (?s) lets .* span the log's newlines, and the pattern accepts any non-blank file name
		// ending in .jpg.
		TestEnv.idleUntil("picture sent", 20000, () -> stubLog().matches("(?s).*PUSH from " + a[1] + " to " + gid + " group " + gid + ": \\S+\\.jpg.*"));

		// the member logs in later: the main screen joins the group's room, the message list and the chat show it.
		// The login screen covers the first user's chat, as on a phone, so it stops refreshing.
		screen.pause().stop();
		Activity main = logIn(b);
		main.findViewById(R.id.main_tab2).performClick();
		row(main, aName + ": [图片]"); // the room's history comes one message at a time: the row first shows 大家好
		View conv = row(main, gName);
		assertEquals(aName + ": [图片]", ((TextView) conv.findViewById(R.id.notice_content)).getText().toString());
		conv.performClick();
		Activity bChat = next(main, ChatGroupActivity.class);
		row(bChat, "大家好");
		assertTrue(bChat.findViewById(R.id.imagecontent).isShown());
	}

	@Test
	public void g2FriendRequestIsAcceptedFromSystemNotices() throws Exception {
		// The friend_add call from a to b with group_id 0 creates the request notice that b's
		// system notices show.
		String[] a = user("甲" + System.nanoTime() % 1000), b = user("乙");
		String aName = TestEnv.api("client_get", "token", a[2], "id", a[1]).optJSONArray("data").optJSONObject(0).optString("nickname");
		TestEnv.api("friend_add", "token", a[2], "client_id", b[1], "group_id", "0");
		Activity main = launchAs(b);
		main.findViewById(R.id.main_tab2).performClick();
		View sys = row(main, "系统通知");
		assertEquals("1", ((TextView) sys.findViewById(R.id.notice_num)).getText().toString());
		// The row shows the sender's name, a colon, then the notice text, which itself begins with
		// the same name.
		assertEquals(aName + ":" + aName + "请求加您为好友", ((TextView) sys.findViewById(R.id.notice_content)).getText().toString());
		sys.performClick();
		Activity notices = next(main, SysMsgActivity.class);
		View n = row(notices, aName + "请求加您为好友");
		assertTrue(n.findViewById(R.id.sysmsg_more).isShown());
		assertFalse(n.findViewById(R.id.sysmsg_agree).isShown());
		n.findViewById(R.id.sysmsg_more).performClick();
		// The more button opens a popup window, and its agree item is reached through the latest
		// popup Robolectric recorded.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.newjoin_agree).performClick();
		// Agreeing swaps the more button for the agreed marker, and b's friend list on the server,
		// read through client_list keytype 0, then holds one entry.
		TestEnv.idleUntil("agreed", 10000, () -> n.findViewById(R.id.sysmsg_agree).isShown());
		assertFalse(n.findViewById(R.id.sysmsg_more).isShown());
		assertEquals(1, TestEnv.api("client_list", "token", b[2], "keytype", "0", "keyword", "", "page", "0").optJSONObject("data")
				.optJSONArray("items").length());
		// A long press asks for confirmation before deleting; the notice must leave the screen and
		// notice_list keytype 1 on the server must come back empty.
		n.performLongClick();
		assertTrue(dialog().contains("确定删除该通知？"));
		clickDialog("删除");
		waitGone(notices, aName + "请求加您为好友");
		assertEquals(0, TestEnv.api("notice_list", "token", b[2], "keytype", "1", "page", "0").optJSONObject("data").optJSONArray("items").length());
	}

	@Test
	public void g3NewCommentNoticeOpensThePost() throws Exception {
		String[] a = user("甲" + System.nanoTime() % 1000), b = user("乙");
		String aName = TestEnv.api("client_get", "token", a[2], "id", a[1]).optJSONArray("data").optJSONObject(0).optString("nickname");
		// b joins community 21 and posts there; a's reply with keytype 2 on that post produces the
		// new comment notice for b.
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
		// Opening the notice screen marks notices read on the server; the poll reads unread on the
		// first keytype 0 item until it is 0.
		TestEnv.idleUntil("marked read", 10000, () -> TestEnv.api("notice_list", "token", b[2], "keytype", "0", "page", "0").optJSONObject("data")
				.optJSONArray("items").optJSONObject(0).optInt("unread") == 0);
		assertEquals("新评论", ((TextView) notices.findViewById(R.id.title_text)).getText().toString());
		row(notices, aName + "评论了：是啊").performClick();
		// Clicking the comment notice starts the post screen with the post's id in its id extra;
		// the intent is checked and not opened.
		Intent post = shadowOf(notices).getNextStartedActivity();
		assertEquals(BlogDetailActivity.class.getName(), post.getComponent().getClassName());
		assertEquals(blog, post.getStringExtra("id"));
		XtomRefreshLoadmoreLayout more = (XtomRefreshLoadmoreLayout) notices.findViewById(R.id.refreshLoadmoreLayout);
		// Calls the load-more listener directly, as a pull gesture would, then waits for the
		// end-of-list toast.
		more.getOnStartListener().onStartLoadmore(more);
		TestEnv.idleUntil("the end", 10000, () -> "已经到最后啦".equals(ShadowToast.getTextOfLatestToast()));
		row(notices, aName + "评论了：是啊").performLongClick();
		assertTrue(dialog().contains("确定删除？"));
		clickDialog("删除");
		waitGone(notices, aName + "评论了：是啊");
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
			// Restored in finally, so the resend below and every later test reach the configured
			// XMPP server again.
			ChatConfig.PORT = port;
		}
		row(chat, "在吗");
		View failed = chat.findViewById(R.id.failed);
		assertTrue(failed.isShown());
		// Clicking the failed marker resends; the wait needs both the marker and the progress bar
		// hidden before checking for the push line.
		failed.performClick();
		TestEnv.idleUntil("sent again", 20000, () -> !chat.findViewById(R.id.failed).isShown() && !chat.findViewById(R.id.progressbar).isShown());
		TestEnv.idleUntil("push after resend", 10000, () -> stubLog().contains("PUSH from " + a[1] + " to " + b[1] + " group 0: 在吗"));

		main.findViewById(R.id.main_tab2).performClick();
		// Deleting the conversation from the message list leaves the chat screen open, so its
		// messages are still used below.
		row(main, "乙友").performLongClick();
		assertTrue(dialog().contains("确定删除该聊天？"));
		clickDialog("删除");
		waitGone(main, "乙友");

		// The long-press menu's first item copies the text, which is read back through the
		// android.text ClipboardManager.
		row(chat, "在吗").findViewById(R.id.content).performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("在吗", ((ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
		((TextView) chat.findViewById(R.id.edittext)).setText("http://127.0.0.1/a");
		chat.findViewById(R.id.button).performClick();
		// For a link body, a click opens a menu whose first item starts an activity with the URL
		// as its data, and a long press offers delete as item 1.
		View link = row(chat, "http://127.0.0.1/a").findViewById(R.id.content);
		link.performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("http://127.0.0.1/a", shadowOf(chat).getNextStartedActivity().getDataString());
		link.performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		waitGone(chat, "http://127.0.0.1/a");
		// the face panel's delete after a "]" with no "[" removes one character
		android.widget.EditText edit = (android.widget.EditText) chat.findViewById(R.id.edittext);
		edit.setText("a]");
		edit.setSelection(2);
		chat.findViewById(R.id.facebutton).performClick();
		TestEnv.settle();
		// PostJobsTest.find locates the face panel's delete key by its text.
		PostJobsTest.find(chat.findViewById(R.id.face), v -> v instanceof TextView && "删除".equals(((TextView) v).getText().toString())).performClick();
		assertEquals("a", edit.getText().toString());

		// title_right on a private chat asks before clearing the history; after confirming, the
		// remaining message must be gone.
		chat.findViewById(R.id.title_right).performClick();
		assertTrue(dialog().contains("您确定要清空吗？"));
		clickDialog("清空");
		waitGone(chat, "在吗");
	}

	@Test
	public void g4ShopStaffChat() throws Exception {
		String[] a = user("顾客" + System.nanoTime() % 1000);
		String aName = TestEnv.api("client_get", "token", a[2], "id", a[1]).optJSONArray("data").optJSONObject(0).optString("nickname");
		launchAs(a);
		// Shop 71's detail screen must show its name before its staff button is used.
		Activity shop = open(ShopDetailActivity.class, new Intent().putExtra("shopid", "71"));
		row(shop, "老北京火锅");
		shop.findViewById(R.id.shop_waiter).performClick();
		ListView waiters = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.pop_group_list);
		// Item 1 of the staff popup opens a private chat whose title and greeting row are checked
		// before the customer sends.
		shadowOf(waiters).performItemClick(1);
		Activity chat = next(shop, ChatPrivateActivity.class);
		assertEquals("服务员赵六", ((TextView) chat.findViewById(R.id.title_text)).getText().toString());
		row(chat, "订座请找我");
		((TextView) chat.findViewById(R.id.edittext)).setText("有位子吗");
		chat.findViewById(R.id.button).performClick();
		// The push goes to user id 4, the staff member chosen in the popup.
		TestEnv.idleUntil("sent", 20000, () -> stubLog().contains("PUSH from " + a[1] + " to 4 group 0: 有位子吗"));

		// the shop's staff member sees where the customer comes from
		Activity main = logIn(new String[] { "13800000004" });
		main.findViewById(R.id.main_tab2).performClick();
		// The staff member's conversation row appends the shop the customer came from after the
		// nickname.
		View conv = row(main, aName + " 来自:老北京火锅");
		assertEquals("有位子吗", ((TextView) conv.findViewById(R.id.notice_content)).getText().toString());
		conv.performClick();
		row(next(main, ChatPrivateActivity.class), "有位子吗");
	}

	/** The phone's media store: the paths of the files put in, by row id. */
	public static class Media extends ContentProvider {
		static final List<String> paths = new ArrayList<String>();

		public boolean onCreate() {
			return true;
		}

		public Uri insert(Uri uri, ContentValues v) {
			paths.add(v.getAsString(MediaStore.MediaColumns.DATA));
			// The id is the index just appended, so ids start at 0 and follow insertion order.
			return ContentUris.withAppendedId(uri, paths.size() - 1);
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.MediaColumns.DATA });
			String last = uri.getLastPathSegment();
			for (int i = 0; i < paths.size(); i++)
				if (!TextUtils.isDigitsOnly(last) || i == Integer.parseInt(last))
					c.addRow(new Object[] { paths.get(i) }); // the whole collection, or one picture
			return c;
		}

		/** the host's scan of a file given to the camera: the file stays where it is */
		public Bundle call(String method, String arg, Bundle extras) {
			// arg is treated as a file path and handed back as a file URI under EXTRA_STREAM.
			Bundle b = new Bundle();
			b.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return b;
		}

		public String getType(Uri uri) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues v, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * Writes size zero bytes into the app's cache directory; only the length matters to the size
	 * checks on video.
	 */
	private static File file(String name, int size) throws Exception {
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		Files.write(f.toPath(), new byte[size]);
		return f;
	}

	/** Picks a video from the gallery (stored in the media store) and returns the toast. */
	private static void pickVideo(Activity chat, File f) {
		chat.findViewById(R.id.video).performClick();
		IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		ContentValues v = new ContentValues();
		v.put(MediaStore.MediaColumns.DATA, f.getPath());
		// MediaStore's video URI uses the media authority, so the insert reaches Media and the
		// returned URI ends in the row id the app queries back.
		Uri uri = RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, v);
		// Delivers the picked URI as though the gallery had returned RESULT_OK.
		shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
	}

	/** Takes a picture with the camera on a chat screen. */
	private static void photo(Activity chat) throws Exception {
		chat.findViewById(R.id.camera).performClick();
		IntentForResult cam = shadowOf(chat).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cam.intent.getAction());
		// Writes a 40 by 30 JPEG to the path the app requested in EXTRA_OUTPUT, then returns
		// RESULT_OK with no data, as a camera app does.
		try (FileOutputStream o = new FileOutputStream(((Uri) cam.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
		}
		shadowOf(chat).receiveResult(cam.intent, Activity.RESULT_OK, null);
	}

	@Test
	public void g4PictureVoiceAndVideoAreSent() throws Exception {
		String[] a = user("甲"), b = user("乙");
		Robolectric.setupContentProvider(Media.class, "media");
		Activity main = launchAs(a);
		Activity chat = open(ChatPrivateActivity.class, new Intent().putExtra("to_client_id", b[1]).putExtra("to_nickname", "乙")
				.putExtra("to_avatar", "").putExtra("dxclienttype", "0@").putExtra("dxextend", "").putExtra("from_id", a[1]));
		View root = chat.getWindow().getDecorView();

		photo(chat);
		TestEnv.idleUntil("picture sent", 20000, () -> stubLog().matches("(?s).*PUSH from " + a[1] + " to " + b[1] + " group 0: \\S+/uploads/\\S+\\.jpg.*"));
		assertTrue(root.findViewById(R.id.imagecontent).isShown());

		chat.findViewById(R.id.voice).performClick();
		View rec = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		rec.findViewById(R.id.imageview).performClick();
		// The first click on the record image starts recording and the second stops it once the
		// seconds counter starts with 1.
		TestEnv.idleUntil("a second recorded", 10000, () -> ((TextView) rec.findViewById(R.id.second)).getText().toString().startsWith("1"));
		rec.findViewById(R.id.imageview).performClick();
		rec.findViewById(R.id.finish).performClick();
		TestEnv.idleUntil("voice sent", 20000, () -> stubLog().matches("(?s).*PUSH from " + a[1] + " to " + b[1] + " group 0: \\S+/uploads/\\S+\\.mp3.*"));
		assertTrue(root.findViewById(R.id.voicecontent).isShown());

		// A path with no file and a 5300000-byte file are each expected to be refused with their
		// own toast before a real recording is sent.
		pickVideo(chat, new File("/no/such.mp4"));
		TestEnv.idleUntil("missing video", 10000, () -> "视频文件不存在".equals(ShadowToast.getTextOfLatestToast()));
		pickVideo(chat, file("big.mp4", 5300000));
		TestEnv.idleUntil("big video", 10000, () -> "您选择的视频太大了哦，亲".equals(ShadowToast.getTextOfLatestToast()));

		chat.findViewById(R.id.record).performClick();
		IntentForResult record = shadowOf(chat).getNextStartedActivityForResult();
		// CameraActivity is opened from the record intent and starts ACTION_VIDEO_CAPTURE itself;
		// its result is then forwarded to the chat by hand.
		CameraActivity camera = open(CameraActivity.class, record.intent);
		IntentForResult capture = shadowOf(camera).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.intent.getAction());
		File video = file("v.mp4", 2000);
		// ShadowMediaPlayer is given info for the file's path, with a duration of 2500 ms, so a
		// player opened on it can prepare.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getPath()), new ShadowMediaPlayer.MediaInfo(2500, 0));
		shadowOf(camera).receiveResult(capture.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
		assertTrue(camera.isFinishing());
		shadowOf(chat).receiveResult(record.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
		TestEnv.idleUntil("video sent", 20000, () -> stubLog().matches("(?s).*PUSH from " + a[1] + " to " + b[1] + " group 0: \\S+/uploads/\\S+\\.mp4.*"));
		root.findViewById(R.id.videocontent).performClick();
		Intent play = shadowOf(chat).getNextStartedActivity();
		assertEquals(PlayActivity.class.getName(), play.getComponent().getClassName());
		// The play intent's path is a URL serving the upload; reading back 2000 bytes shows the
		// recorded file was sent whole.
		try (InputStream in = new URL(play.getStringExtra("path")).openStream()) {
			assertEquals(2000, in.readAllBytes().length);
		}
		open(PlayActivity.class, play);
		main.findViewById(R.id.main_tab2).performClick();
		// The conversation row shows the video placeholder as the latest content for the chat with
		// b.
		assertEquals("[视频]", ((TextView) row(main, "乙").findViewById(R.id.notice_content)).getText().toString());
	}
}
