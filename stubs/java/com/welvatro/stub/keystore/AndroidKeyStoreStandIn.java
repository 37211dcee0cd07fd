package com.welvatro.stub.keystore;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.KeyStoreSpi;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import android.security.keystore.KeyGenParameterSpec;

/**
 * Stand-in for the phone's Android Keystore, a device facility that the host here (Robolectric) lacks: a
 * security provider named "AndroidKeyStore" whose KeyStore holds the AES keys that its KeyGenerator made,
 * under the alias of their KeyGenParameterSpec. The keys stay in this process's memory. The tests' application
 * installs it; a phone has the real one.
 */
public final class AndroidKeyStoreStandIn extends Provider {
	private static final long serialVersionUID = 1L;
	static final Map<String, Key> keys = new ConcurrentHashMap<String, Key>();

	/** Puts this provider in place of any earlier one of the same name. */
	public static void install() {
		Security.removeProvider("AndroidKeyStore");
		Security.addProvider(new AndroidKeyStoreStandIn());
	}

	@SuppressWarnings("deprecation")
	private AndroidKeyStoreStandIn() {
		super("AndroidKeyStore", 1.0, "stand-in for the Android Keystore");
		put("KeyStore.AndroidKeyStore", Store.class.getName());
		put("KeyGenerator.AES", Generator.class.getName());
	}

	public static final class Generator extends KeyGeneratorSpi {
		private String alias;

		@Override
		protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) {
			alias = ((KeyGenParameterSpec) params).getKeystoreAlias();
		}

		@Override
		protected void engineInit(SecureRandom random) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected void engineInit(int keysize, SecureRandom random) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected SecretKey engineGenerateKey() {
			byte[] b = new byte[32];
			new SecureRandom().nextBytes(b);
			SecretKey key = new SecretKeySpec(b, "AES");
			keys.put(alias, key);
			return key;
		}
	}

	public static final class Store extends KeyStoreSpi {
		@Override
		public void engineLoad(InputStream stream, char[] password) {
		}

		@Override
		public boolean engineContainsAlias(String alias) {
			return keys.containsKey(alias);
		}

		@Override
		public Key engineGetKey(String alias, char[] password) {
			return keys.get(alias);
		}

		// not called by the app
		@Override
		public boolean engineIsKeyEntry(String alias) {
			throw new UnsupportedOperationException();
		}

		@Override
		public Enumeration<String> engineAliases() {
			throw new UnsupportedOperationException();
		}

		@Override
		public int engineSize() {
			throw new UnsupportedOperationException();
		}

		@Override
		public void engineDeleteEntry(String alias) {
			throw new UnsupportedOperationException();
		}

		@Override
		public Certificate[] engineGetCertificateChain(String alias) {
			throw new UnsupportedOperationException();
		}

		@Override
		public Certificate engineGetCertificate(String alias) {
			throw new UnsupportedOperationException();
		}

		@Override
		public Date engineGetCreationDate(String alias) {
			throw new UnsupportedOperationException();
		}

		@Override
		public boolean engineIsCertificateEntry(String alias) {
			throw new UnsupportedOperationException();
		}

		@Override
		public String engineGetCertificateAlias(Certificate cert) {
			throw new UnsupportedOperationException();
		}

		@Override
		public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
			throw new UnsupportedOperationException();
		}

		@Override
		public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
			throw new UnsupportedOperationException();
		}

		@Override
		public void engineSetCertificateEntry(String alias, Certificate cert) {
			throw new UnsupportedOperationException();
		}

		@Override
		public void engineStore(OutputStream stream, char[] password) {
			throw new UnsupportedOperationException();
		}
	}
}
