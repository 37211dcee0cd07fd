/*
 * Starts the app through its launcher in two ways. With no saved login, no user is set, the saved
 * city name is checked and a community name must appear. With saved credentials, the logged-in
 * nickname is checked, and a changefragment broadcast with id 21 must turn tab0 into a
 * CertainCommFragment that shows the community.
 */
package com.welvatro.juyi;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.welvatro.juyi.fragment.CertainCommFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import xtom.frame.util.XtomSharedPreferencesUtil;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@After
	public void settle() {
		TestEnv.settle();
	}

	@Test
	public void guestLandsOnTheSeedCitysCommunities() throws Exception {
		Activity a = LaunchApp.launch();
		assertEquals(null, JuyiApplication.getInstance().getUser());
		assertEquals("北京", XtomSharedPreferencesUtil.get(a, "city_name"));
		LaunchApp.waitForText(a, "阳光社区");
	}

	@Test
	public void savedCredentialsLogInAndChangefragmentShowsTheCommunity() throws Exception {
		XtomSharedPreferencesUtil.save(RuntimeEnvironment.getApplication(), "username", "13800000001");
		JuyiUtil.savePassword(RuntimeEnvironment.getApplication(), "123456");
		final Activity a = LaunchApp.launch();
		assertEquals("张三", JuyiApplication.getInstance().getUser().getNickname());

		// The broadcast's id extra names the community to show; waiting on the tab0 fragment type
		// confirms the swap happened before its text is looked for.
		a.sendBroadcast(new Intent("com.welvatro.juyi.changefragment").putExtra("id", "21"));
		TestEnv.idleUntil("the community tab", 20000, () -> ((FragmentActivity) a).getSupportFragmentManager()
				.findFragmentByTag("tab0") instanceof CertainCommFragment);
		LaunchApp.waitForText(a, "阳光社区");
	}
}
