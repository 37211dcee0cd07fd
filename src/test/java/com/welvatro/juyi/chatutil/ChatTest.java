/*
 * Tests chat between freshly registered users on a local XMPP server: newUser creates each
 * account, send logs the sender in and sends through ChatClient, and screen stands in for a chat
 * screen fed by ChatMessageHelper. Every ChatFresh listener that screen registers is recorded in
 * screens and removed after each test. The port test swaps the static ChatConfig.PORT and restores
 * it in a finally block so later tests reach the real server.
 */
package com.welvatro.juyi.chatutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.iqregister.AccountManager;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.jid.parts.Localpart;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;

import com.welvatro.juyi.TestEnv;
import com.welvatro.juyi.push.PushUtils;

/** Chat over the local prosody (stubs/chat/prosody.sh start); the XMPP tests fail without it. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
	private final Context ctx = RuntimeEnvironment.getApplication();
	/**
	 * Shared counter that keeps ids made within the same millisecond distinct.
	 */
	private static int next;
	private final List<ChatFresh.ChatFreshListener> screens = new ArrayList<ChatFresh.ChatFreshListener>();

	@After
	public void closeScreens() {
		for (ChatFresh.ChatFreshListener l : screens)
			ChatFresh.removeChatFreshListener(l);
	}

	/** A new user id with its chat account (made here as the web service stand-in would). */
	private static String newUser() throws Exception {
		// Keeps the last eight digits of the clock and appends the counter, e.g. millis ending
		// 12345678 with next at 3 gives id 123456783.
		String id = String.valueOf(System.currentTimeMillis() % 100000000L * 10 + next++);
		XMPPTCPConnection c = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
				.setXmppDomain(ChatConfig.DOMAIN).setHost(ChatConfig.HOST).setPort(ChatConfig.PORT)
				.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled).build());
		try {
			c.connect();
		} catch (Exception e) {
			throw new AssertionError("no XMPP server on port " + ChatConfig.PORT + ": run stubs/chat/prosody.sh start", e);
		}
		AccountManager am = AccountManager.getInstance(c);
		// Security is disabled in the configuration above, so account creation must be allowed
		// over a plain connection.
		am.sensitiveOperationOverInsecureConnection(true);
		try {
			// The password is "pw" plus the id, the same pair that send and the tests pass to
			// ChatReceiver.login.
			am.createAccount(Localpart.from(id), "pw" + id);
		} catch (XMPPException.XMPPErrorException e) {
			// exists
		}
		c.disconnect();
		return id;
	}

	/** Records the send results. */
	private static class Results implements ChatSendListener {
		/**
		 * Callbacks add while the test polls this list, so it uses a thread-safe list.
		 */
		final List<String> got = new CopyOnWriteArrayList<String>();

		public void noStart(ChatMessage m) {
			// Records the callback name with the message's send flag, so one assertion checks
			// both, e.g. "[sucess 1]".
			got.add("noStart " + m.getIssend());
		}

		public void noConnect(ChatMessage m) {
			got.add("noConnect " + m.getIssend());
		}

		public void sucess(ChatMessage m) {
			got.add("sucess " + m.getIssend());
		}

		public void failed(ChatMessage m) {
			got.add("failed " + m.getIssend());
		}
	}

	/** The messages a chat screen shows: the helper's pages, refreshed on ChatFresh. */
	private ArrayList<ChatMessage> screen(ChatMessageHelper h) {
		final ArrayList<ChatMessage> shown = new ArrayList<ChatMessage>();
		h.setHelperListener(new ChatMessageHelper.HelperListener() {
			public void onNextPage(ArrayList<ChatMessage> messages) {
			}

			public void onNewMessages(ArrayList<ChatMessage> messages) {
				shown.addAll(messages);
			}

			public void onUpdate(ChatMessage message) {
			}
		});
		// Each ChatFresh event makes the helper fetch new messages; the direct call below picks up
		// messages already stored.
		ChatFresh.ChatFreshListener l = h::getNewMessages;
		ChatFresh.addChatFreshListener(l);
		screens.add(l);
		h.getNewMessages();
		return shown;
	}

	private void send(String from, String to, String text) {
		ChatReceiver.login(ctx, from, "pw" + from);
		Results r = new Results();
		new ChatClient(to, "0@", "甲" + from, "http://127.0.0.1/a.png", r, ctx).sendImage_siliao(text,
				"http://127.0.0.1/big.jpg", "", to, "http://127.0.0.1/b.png", "乙", "");
		// Waits up to 10000 ms for the first callback.
		TestEnv.idleUntil("send result", 10000, () -> !r.got.isEmpty());
		// Expects exactly one callback: success, with the send flag at 1.
		assertEquals("[sucess 1]", r.got.toString());
	}

	@Test
	public void messageReachesTheOtherUsersScreen() throws Exception {
		String a = newUser(), b = newUser();
		send(a, b, "http://127.0.0.1/small.jpg");
		ChatReceiver.login(ctx, b, "pw" + b);
		ArrayList<ChatMessage> shown = screen(ChatMessageHelper.getSINInstance(ctx, b, a, "0@"));
		TestEnv.idleUntil("message at " + b, 10000, () -> !shown.isEmpty());
		ChatMessage m = shown.get(0);
		assertEquals(a, m.getFromjid());
		assertEquals(b, m.getTojid());
		assertEquals("http://127.0.0.1/small.jpg", m.getStanza());
		assertEquals("http://127.0.0.1/big.jpg", m.getdxdetail());
		assertEquals("2", m.getdxpacktype());
		assertEquals("甲" + a, m.getdxnickname());
		assertEquals("http://127.0.0.1/a.png", m.getdxavatar());
		assertEquals("0@", m.getdxclienttype());
		// The pack id must be 32 characters long.
		assertEquals(32, m.getdxpackid().length());
		FirPagCount f = FirPagDBClient.get(ctx).select().get(0);
		// Joins id, name and count into one string so a single assertion checks the first
		// FirPagCount row.
		assertEquals(a + " 甲" + a + " 1", f.getdxclientid() + " " + f.getdxclientname() + " " + f.getcount());
		assertTrue(PushUtils.getmsgreadflag(ctx));
	}

	@Test
	public void shieldedSendersMessageIsDropped() throws Exception {
		String a = newUser(), c = newUser(), b = newUser();
		send(a, b, "from a");
		send(c, b, "from c");
		ChatReceiver.login(ctx, b, "pw" + b);
		// Sender a is in the shield list, so only c's message should reach b.
		ChatReceiver.setShieldIds("1," + a);
		ArrayList<ChatMessage> fromC = screen(ChatMessageHelper.getSINInstance(ctx, b, c, "0@"));
		TestEnv.idleUntil("message from " + c, 10000, () -> !fromC.isEmpty());
		// Checked once c's later message is visible, which gives a's message time to have arrived.
		assertEquals(0, screen(ChatMessageHelper.getSINInstance(ctx, b, a, "0@")).size());
	}

	@Test
	public void withoutServerTheSenderGetsNoConnect() throws Exception {
		int port = ChatConfig.PORT;
		// Port 0 yields a free port; once the socket closes nothing listens there.
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			ChatConfig.PORT = s.getLocalPort();
		}
		try {
			ChatReceiver.login(ctx, "noserver" + System.nanoTime(), "pw");
			ArrayList<ChatMessage> shown = screen(ChatMessageHelper.getSINInstance(ctx, ChatConfig.LOGIN_CID, "2", "0@"));
			Results r = new Results();
			new ChatClient("2", "0@", "甲", "", r, ctx).sendText_siliao("hello", "2", "", "乙", "");
			TestEnv.idleUntil("send result", 10000, () -> !r.got.isEmpty());
			// The send fails with noConnect, and the send flag stays at 0.
			assertEquals("[noConnect 0]", r.got.toString());
			TestEnv.idleUntil("stored row", 10000, () -> !shown.isEmpty());
			// The unsent message is still stored and shown, with send flag 0.
			assertEquals("hello 0", shown.get(0).getStanza() + " " + shown.get(0).getIssend());
		} finally {
			// Restores the static port so the other tests use the running server.
			ChatConfig.PORT = port;
		}
	}
}
