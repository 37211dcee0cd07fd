package com.welvatro.juyi;

import com.welvatro.stub.keystore.AndroidKeyStoreStandIn;

/** The application under Robolectric (robolectric.properties): the phone's keystore stand-in first, then the app. */
public class TestJuyiApplication extends JuyiApplication {
	@Override
	public void onCreate() {
		AndroidKeyStoreStandIn.install();
		super.onCreate();
	}
}
