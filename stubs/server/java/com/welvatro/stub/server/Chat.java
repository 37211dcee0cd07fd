package com.welvatro.stub.server;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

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
 * id with a password that only the service can make (an HMAC of the id under its secret) and that it tells
 * only the user himself, as "chatpwd" beside his token. Without a running prosody it logs that and goes on.
 */
final class Chat {
	/** the service's secret: made once at random and kept beside the chat server's data ($XMPP_RUN_DIR) */
	private static final byte[] SECRET = secret();

	private static byte[] secret() {
		String dir = System.getenv("XMPP_RUN_DIR");
		Path f = Paths.get(dir == null ? "/tmp/juyi-xmpp" : dir, "chat-secret");
		try {
			if (!Files.exists(f)) {
				Files.createDirectories(f.getParent());
				Files.write(f, UUID.randomUUID().toString().getBytes(StandardCharsets.UTF_8));
			}
			return Files.readAllBytes(f);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	static String password(String userId) {
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(SECRET, "HmacSHA256"));
			return new BigInteger(1, mac.doFinal(userId.getBytes(StandardCharsets.UTF_8))).toString(16);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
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
