package com.welvatro.stub.server;

import java.net.InetAddress;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.iqregister.AccountManager;
import org.jxmpp.jid.parts.Localpart;

/**
 * Part of the stand-in for the app's backend web service: as the real backend does, it creates the
 * chat (XMPP) account of every user it creates, on the local prosody (127.0.0.1, port from env
 * XMPP_C2S_PORT, default 15222, domain "localhost"), by in-band registration. The account is the user
 * id with the password "pw" + user id. Without a running prosody it logs that and goes on.
 */
final class Chat {
	static String password(String userId) {
		return "pw" + userId;
	}

	static void register(Base b, String userId) {
		String port = System.getenv("XMPP_C2S_PORT");
		XMPPTCPConnection c = null;
		try {
			c = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder().setXmppDomain("localhost")
					.setHostAddress(InetAddress.getByName("127.0.0.1")).setPort(port == null ? 15222 : Integer.parseInt(port))
					.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled).setConnectTimeout(3000).build());
			c.connect();
			AccountManager am = AccountManager.getInstance(c);
			am.sensitiveOperationOverInsecureConnection(true);
			try {
				am.createAccount(Localpart.from(userId), password(userId));
			} catch (XMPPException.XMPPErrorException e) {
				// conflict: the account exists already
			}
			b.log("CHAT account " + userId);
		} catch (Exception e) {
			b.log("CHAT no account for " + userId + " (is prosody running?): " + e);
		} finally {
			if (c != null)
				c.disconnect();
		}
	}
}
