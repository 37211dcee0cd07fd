package com.welvatro.juyi;

import static com.welvatro.juyi.PostJobsTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs H1-H11: shops, coupons and news, driven from the main screen against the web service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ShopJobsTest {

	/** Starts the app logged in as phone and opens the Shops tab once its coupons show. */
	static FragmentActivity shopTab(String phone) throws Exception {
		FragmentActivity a = (FragmentActivity) launchAs(phone);
		a.findViewById(R.id.main_tab3).performClick();
		TestEnv.idleUntil("the Shops tab", 20000, () -> {
			Fragment f = a.getSupportFragmentManager().findFragmentByTag("tab3");
			return f != null && f.getView() != null && LaunchApp.texts(a).contains("满100减20");
		});
		return a;
	}

	static View tab(FragmentActivity a, int id) {
		return a.getSupportFragmentManager().findFragmentByTag("tab3").getView().findViewById(id);
	}

	@Test
	public void h1ShopTab() throws Exception {
		FragmentActivity a = shopTab("13800000001");
		System.out.println(LaunchApp.texts(a));
	}
}
