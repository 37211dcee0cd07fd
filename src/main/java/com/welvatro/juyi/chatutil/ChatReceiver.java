/*
 * Keeps one XMPP connection for the logged-in user and runs every connection task on a single
 * daemon thread. login records the user and queues connection(), which builds the connection, logs
 * in and joins rooms; joinGroup and send queue work on the same thread and reuse or rebuild the
 * connection. Incoming stanzas go to receive on the connection's own thread, which filters blocked
 * senders, stores the message, bumps the conversation's unread count and calls ChatFresh.fresh.
 * The groups set and the two shield sets are shared between caller threads and these threads.
 */
package com.welvatro.juyi.chatutil;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.filter.MessageWithBodiesFilter;
import org.jivesoftware.smack.filter.OrFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.MessageBuilder;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.jiveproperties.JivePropertiesManager;
import org.jivesoftware.smackx.muc.MucEnterConfiguration;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.jxmpp.jid.Jid;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.jid.parts.Resourcepart;

import android.content.Context;
import android.content.SharedPreferences;

import com.welvatro.juyi.push.PushUtils;

/**
 * 当前登录用户的聊天连接（XMPP，全应用一个）：登录、加入群聊房间、发送，并接收消息：
 * 去掉屏蔽的人和群，存库，更新会话未读数，置新消息标记，通知界面刷新
 */
public class ChatReceiver {
	/**
	 * With a single thread, connection, connectedCid and since are only touched in queue order.
	 * Making it a daemon means it does not keep the process alive.
	 */
	private static final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "chat");
		t.setDaemon(true);
		return t;
	});
	/**
	 * Group ids to join, in insertion order. It is synchronized because joinGroup adds from caller
	 * threads while connection() copies it on the executor.
	 */
	private static final Set<String> groups = Collections.synchronizedSet(new LinkedHashSet<String>());
	/**
	 * Each set is replaced whole rather than changed in place, so receive on the connection thread
	 * always reads a complete set.
	 */
	private static volatile Set<String> shieldIds = new HashSet<String>(), shieldGroupIds = new HashSet<String>();
	private static volatile Context app;
	/** 仅在 executor 线程使用 */
	private static XMPPTCPConnection connection;
	private static String connectedCid;
	/** 上次在线的时间（毫秒），0 为首次 */
	private static long since;

	/** 屏蔽的用户 id，逗号分隔 */
	public static void setShieldIds(String ids) {
		shieldIds = split(ids);
	}

	/** 屏蔽的群 id，逗号分隔 */
	public static void setShieldGroupIds(String ids) {
		shieldGroupIds = split(ids);
	}

	private static Set<String> split(String ids) {
		// null gives an empty set and "a, b ,c" gives {a, b, c}. An empty string gives a set
		// holding one empty id.
		return new HashSet<String>(Arrays.asList(ids == null ? new String[0] : ids.split("\\s*,\\s*")));
	}

	/**
	 * 登录用户设定后调用（可重复调用）：用户变了则关闭原连接，在后台用 cid 和它的聊天密码打开连接；cid 为 null（游客）只关闭
	 */
	public static synchronized void login(Context context, String cid, String password) {
		app = context.getApplicationContext();
		// When the same user logs in again, only the context is refreshed and a new password for
		// that cid is not stored.
		if (cid == null ? ChatConfig.LOGIN_CID == null : cid.equals(ChatConfig.LOGIN_CID))
			return;
		ChatConfig.LOGIN_CID = cid;
		ChatConfig.LOGIN_PWD = password;
		groups.clear();
		shieldIds = new HashSet<String>();
		shieldGroupIds = new HashSet<String>();
		// Resets the new-message flag for the incoming user.
		PushUtils.savemsgreadflag(app, false, "0");
		// The old connection is closed on the executor, because connection() sees connectedCid
		// differ from the new LOGIN_CID.
		executor.execute(ChatReceiver::connection);
	}

	/** 加入群聊房间（群 id），以收到群消息；连接断开重连后自动再加入 */
	public static void joinGroup(final String groupId) {
		// Recorded before the queued join, so a failed join is retried whenever the connection is
		// rebuilt.
		groups.add(groupId);
		executor.execute(() -> {
			XMPPTCPConnection c = connection();
			if (c != null)
				try {
					join(c, groupId);
				} catch (Exception e) {
					// 下次连接或发送时再加入
				}
		});
	}

	/** executor 线程：当前用户已登录的连接，无法连接时为 null */
	private static XMPPTCPConnection connection() {
		String cid = ChatConfig.LOGIN_CID;
		// Drops a connection that has lost its session or belongs to the previous user.
		if (connection != null && (!connection.isAuthenticated() || !connection.isConnected() || !connectedCid.equals(cid))) {
			connection.disconnect();
			connection = null;
		}
		if (connection != null || cid == null)
			return connection;
		XMPPTCPConnection c = null;
		try {
			c = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder().setXmppDomain(ChatConfig.DOMAIN)
					.setHost(ChatConfig.HOST).setPort(ChatConfig.PORT)
					.setUsernameAndPassword(cid, ChatConfig.LOGIN_PWD).setResource("android")
					.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled).setConnectTimeout(5000).build());
			c.setReplyTimeout(5000);
			// 登录前注册，离线消息在登录时即到
			c.addSyncStanzaListener(s -> receive(s, cid), new AndFilter(MessageWithBodiesFilter.INSTANCE,
					new OrFilter(MessageTypeFilter.CHAT, MessageTypeFilter.GROUPCHAT)));
			// connect and login throw on failure, which lands in the catch with connection still
			// null, so callers get null.
			c.connect().login();
			connection = c;
			connectedCid = cid;
			// since gets the previous online time, while the current time is stored for the next
			// login.
			since = seen(cid);
			// 有会话的群也加入
			for (FirPagCount f : FirPagDBClient.get(app).select())
				if (ChatFunction.isGroup(f.getdxgroupid()))
					groups.add(f.getdxgroupid());
			// Copied to an array because join adds to the same set while the loop runs.
			for (String g : groups.toArray(new String[0]))
				join(c, g);
		} catch (Exception e) {
			// A join that throws after connection was set also lands here. Then c is disconnected,
			// so the next call finds it not connected and rebuilds it.
			if (c != null)
				c.disconnect();
		}
		return connection;
	}

	/** 加入群 id 命名的房间（昵称为用户 id），取本用户上次在线以后的群消息（首次登录取服务器保留的最近消息） */
	private static MultiUserChat join(XMPPTCPConnection c, String groupId) throws Exception {
		groups.add(groupId);
		MultiUserChat muc = MultiUserChatManager.getInstanceFor(c)
				.getMultiUserChat(JidCreate.entityBareFrom(groupId + "@conference." + ChatConfig.DOMAIN));
		if (!muc.isJoined()) {
			MucEnterConfiguration.Builder b = muc.getEnterConfigurationBuilder(Resourcepart.from(connectedCid));
			// since is 0 on first login; then no history limit is requested and the server's
			// default applies.
			if (since > 0)
				b.requestHistorySince(new Date(since));
			muc.join(b.build());
		}
		return muc;
	}

	/** 记下本用户在线的时间 */
	private static long seen(String cid) {
		// Returns the previous time, or 0 if there is none, and stores now, so each call moves the
		// mark forward.
		SharedPreferences sp = app.getSharedPreferences("juyi_chat", Context.MODE_PRIVATE);
		long last = sp.getLong("seen" + cid, 0);
		sp.edit().putLong("seen" + cid, System.currentTimeMillis()).apply();
		return last;
	}

	/** 后台发送，结果在主线程回调 */
	static void send(final ChatMessage m, final ChatSendListener l) {
		executor.execute(() -> {
			XMPPTCPConnection c = connection();
			boolean ok = false;
			if (c != null)
				try {
					MessageBuilder b;
					// Group messages go through the room, joining it first if needed; private ones
					// go to tojid@DOMAIN.
					if (ChatFunction.isGroup(m.getdxgroupid()))
						b = join(c, m.getdxgroupid()).buildMessage();
					else
						b = c.getStanzaFactory().buildMessageStanza().ofType(Message.Type.chat)
								.to(JidCreate.entityBareFrom(m.getTojid() + "@" + ChatConfig.DOMAIN));
					b.setBody(m.getStanza());
					// Every non-local field travels as a Jive property, with null sent as "",
					// which matches how receive reads them back.
					for (int i = 0; i < ChatMessage.KEYS.length; i++)
						if (!ChatMessage.isLocal(i))
							JivePropertiesManager.addProperty(b, ChatMessage.KEYS[i], m.v[i] == null ? "" : m.v[i]);
					c.sendStanza(b.build());
					ok = true;
				} catch (Exception e) {
					ok = false;
				}
			// The outcome is saved on the row as issend "1" or "0" before the listener is told.
			m.setIssend(ok ? "1" : "0");
			ChatDBClient.get(app).update(m.getFromjid(), m);
			final boolean connected = c != null, sent = ok;
			// noConnect means no connection could be made, and failed means sending threw. noStart
			// is not called here.
			ChatFunction.onMain(() -> {
				if (sent)
					l.sucess(m);
				else if (connected)
					l.failed(m);
				else
					l.noConnect(m);
			});
		});
	}

	/** 收到消息（连接线程） */
	private static void receive(Stanza s, String cid) {
		// A message for a user who has since logged out is dropped.
		if (!cid.equals(ChatConfig.LOGIN_CID))
			return;
		Message msg = (Message) s;
		Jid from = msg.getFrom();
		ChatMessage m = new ChatMessage();
		for (int i = 0; i < ChatMessage.KEYS.length; i++)
			if (!ChatMessage.isLocal(i)) {
				Object p = JivePropertiesManager.getProperty(msg, ChatMessage.KEYS[i]);
				// Missing properties become "", so later length checks and comparisons never see
				// null.
				m.v[i] = p == null ? "" : p.toString();
			}
		m.v[ChatMessage.STANZA] = msg.getBody();
		m.v[ChatMessage.ISSEND] = "1";
		if (msg.getType() == Message.Type.groupchat) {
			// Room messages without a resource come from the room itself rather than from a
			// member, and are skipped.
			if (from.getResourceOrNull() == null)
				return;
			m.v[ChatMessage.FROM] = from.getResourceOrNull().toString();
			// In group chat the resource is the sender's nickname and the room's localpart is the
			// group id, which is stored as both TO and GID.
			m.v[ChatMessage.TO] = m.v[ChatMessage.GID] = from.getLocalpartOrNull().toString();
		} else {
			m.v[ChatMessage.FROM] = from.getLocalpartOrNull().toString();
			m.v[ChatMessage.TO] = cid;
		}
		// Drops the room's echo of the user's own messages, messages from blocked users and
		// messages from blocked groups.
		if (cid.equals(m.getFromjid()) || shieldIds.contains(m.getFromjid())
				|| ChatFunction.isGroup(m.getdxgroupid()) && shieldGroupIds.contains(m.getdxgroupid()))
			return;
		// A message without a pack id gets a locally made one.
		if (m.getdxpackid().length() == 0)
			m.v[ChatMessage.PACKID] = ChatFunction.getPackIdStr();
		// When insert reports false nothing after it runs: the unread count, the flag and the
		// refresh are all skipped.
		if (!ChatDBClient.get(app).insert(cid, m))
			return;
		FirPagDBClient.get(app).save(cid, m, true);
		// Moves the online mark forward, so the next room join asks only for history after this
		// message.
		seen(cid);
		PushUtils.savemsgreadflag(app, true, "1");
		ChatFresh.fresh();
	}
}
