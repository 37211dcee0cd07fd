/*
 * Robolectric tests for the city and community screens, started from the main activity as a guest
 * or as a logged-in user. The main field holds the launched activity, which visit, members, tab0
 * and many tests use, so launch must run first. until polls a condition while idling the main
 * looper in 20 ms steps, so the app's posted delays pass. next drains started intents until it
 * finds one of the wanted class, and open builds that screen. Server state is checked through comm
 * and TestEnv.api. B2 changes fixture data with StubData.set and restores it in a finally block.
 */
package com.welvatro.juyi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import com.welvatro.juyi.activity.ApplyCityActivity;
import com.welvatro.juyi.activity.CityActivity;
import com.welvatro.juyi.activity.ComMemGroupEditActivity;
import com.welvatro.juyi.activity.CommAllMemActivity;
import com.welvatro.juyi.activity.CommInfoActivity;
import com.welvatro.juyi.activity.CommListActivity;
import com.welvatro.juyi.activity.CommMemActivity;
import com.welvatro.juyi.activity.CommSearchActivity;
import com.welvatro.juyi.activity.CommSearchResultActivity;
import com.welvatro.juyi.activity.DizhuApplyActivity;
import com.welvatro.juyi.activity.DizhuInfoActivity;
import com.welvatro.juyi.activity.JoinCommVerifyActivity;
import com.welvatro.juyi.activity.MemMsgActivity;
import com.welvatro.juyi.activity.MyCommActivity;
import com.welvatro.juyi.activity.RenzhengApplyActivity;
import com.welvatro.juyi.activity.RenzhengInfoActivity;
import com.welvatro.juyi.fragment.CertainCommFragment;
import com.welvatro.juyi.fragment.CommunityFragment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import xtom.frame.util.XtomSharedPreferencesUtil;

/** Jobs B1-B15: city and communities, run from the app's start against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class CommunityJobsTest {
	/**
	 * Set by launch; the tab and broadcast helpers work on it.
	 */
	private Activity main;

	/** Starts the app, logged in as phone (password 123456) or as a guest when phone is null. */
	private Activity launch(String phone) throws Exception {
		// With a null phone no login is saved, so the app starts as a guest.
		if (phone != null) {
			XtomSharedPreferencesUtil.save(RuntimeEnvironment.getApplication(), "username", phone);
			JuyiUtil.savePassword(RuntimeEnvironment.getApplication(), "123456");
		}
		main = LaunchApp.launch();
		return main;
	}

	/** Lets the requests a test leaves running answer within it, not in the next test. */
	@After
	public void settle() {
		TestEnv.settle();
	}

	private Fragment tab0() {
		// The fragment tagged tab0 is a CommunityFragment on the community list and a
		// CertainCommFragment on one community's home; tests tell the two apart by type.
		return ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("tab0");
	}

	/** Shows community id on the Community tab as "visit" does, and waits for its posts. */
	private void visit(String id, String name) {
		// Sends the app's own broadcast with the community id, then waits until tab0 has switched
		// and shows the community's name.
		main.sendBroadcast(new Intent("com.welvatro.juyi.changefragment").putExtra("id", id));
		until("the community home", () -> tab0() instanceof CertainCommFragment && texts(main.getWindow().getDecorView()).contains(name));
	}

	private static String token() {
		// Only valid once launch has logged a user in.
		return JuyiApplication.getInstance().getUser().getToken();
	}

	private static JSONObject comm(String id) {
		// Reads the first element of the reply's data array, the community with that id.
		return TestEnv.api("cmty_get", "token", token(), "id", id).optJSONArray("data").optJSONObject(0);
	}

	private static void join(String id) {
		// keytype 1 joins the community into group 0 with an empty answer, using the app user's
		// token.
		TestEnv.api("cmty_operate", "token", token(), "keytype", "1", "group_id", "0", "cmty_id", id, "answer", "");
	}

	/** A fresh user who joined community cid through the stand-in: {phone, id}. */
	private static String[] member(String cid) {
		String phone = TestEnv.newUser();
		// The fresh user joins with its own token, not the app's, so the app can later be launched
		// as this user.
		JSONObject u = TestEnv.api("client_login", "username", phone, "password", "123456").optJSONArray("data").optJSONObject(0);
		TestEnv.api("cmty_operate", "token", u.optString("token"), "keytype", "1", "group_id", "0", "cmty_id", cid, "answer", "");
		return new String[] { phone, u.optString("id") };
	}

	/** Community home, its details, then its members, as the user goes. */
	private Activity members(String cid, String name) {
		visit(cid, name);
		click(main, R.id.cc_todetail);
		Activity info = open(CommInfoActivity.class);
		// taps before the community has come wait for it
		info.findViewById(R.id.comminfo_quit).performClick();
		info.findViewById(R.id.comminfo_member).performClick();
		// No.<cid> appears once the details are loaded, e.g. No.21 for community 21; only then is
		// the members tap made to count.
		waitSee(info, "No." + cid);
		click(info, R.id.comminfo_member);
		return open(CommMemActivity.class);
	}

	private static void until(String what, java.util.function.BooleanSupplier b) {
		// the app's own delays (postDelayed) pass as the test waits
		TestEnv.idleUntil(what, 20000, () -> {
			shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
			return b.getAsBoolean();
		});
	}

	/** The next activity the app started (waits for it). */
	private static Intent next(final Class<?> cls) {
		final Intent[] it = new Intent[1];
		until(cls + " started", () -> {
			Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			// Intents for other classes, and intents without a component, are dropped; a null cls
			// takes the first intent of any kind.
			while (i != null && cls != null && (i.getComponent() == null || !i.getComponent().getClassName().equals(cls.getName())))
				i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			it[0] = i;
			return i != null;
		});
		return it[0];
	}

	private static <T extends Activity> T open(Class<T> cls) {
		// Builds the screen with the very intent the app started it with, so its extras arrive.
		return Robolectric.buildActivity(cls, next(cls)).setup().get();
	}

	private static List<String> texts(View v) {
		return MessageJobsTest.texts(v);
	}

	private static View collect(View v, List<String> out, String want) {
		// Hidden views and subtrees are skipped, so only shown text is collected or matched.
		if (!v.isShown())
			return null;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			String t = ((TextView) v).getText().toString();
			// Non-empty texts are added in depth-first order when out is given; with out null the
			// method only searches for want.
			if (out != null)
				out.add(t);
			if (t.equals(want))
				return v;
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = collect(((ViewGroup) v).getChildAt(i), out, want);
				if (f != null)
					return f;
			}
		return null;
	}

	private static boolean sees(Activity a, String t) {
		// Text counts as seen on the screen itself or in any showing dialog.
		return texts(a.getWindow().getDecorView()).contains(t) || dialog(t);
	}

	/** A showing dialog (text dialog, toast) holds text t. */
	private static boolean dialog(String t) {
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing() && texts(d.getWindow().getDecorView()).contains(t))
				return true;
		return false;
	}

	/** The window of the showing dialog that holds text t. */
	private static View dialogWith(String t) {
		for (Dialog d : new ArrayList<Dialog>(ShadowDialog.getShownDialogs()))
			if (d.isShowing() && texts(d.getWindow().getDecorView()).contains(t))
				return d.getWindow().getDecorView();
		throw new AssertionError("no dialog with " + t);
	}

	/** Taps the button t of the showing dialog that holds it. */
	private static void tapDialog(String t) {
		tap(dialogWith(t), t);
	}

	/** The view id in the same row as v. */
	private static View near(View v, int id) {
		// Climbs from v until an ancestor holds id, so the view returned sits in v's own row.
		while (v.findViewById(id) == null)
			v = (View) v.getParent();
		return v.findViewById(id);
	}

	private static void waitSee(Activity a, String t) {
		try {
			until("\"" + t + "\"", () -> sees(a, t));
		} catch (AssertionError e) {
			// On timeout the error also lists every text on the screen.
			throw new AssertionError(e.getMessage() + "; on screen: " + texts(a.getWindow().getDecorView()));
		}
	}

	/** Taps the shown text t under root as a user does: the row of a list, or the nearest clickable view. */
	private static void tap(View root, String t) {
		View v = collect(root, null, t);
		assertTrue("no \"" + t + "\" on screen", v != null);
		// Climbs from the matched view toward the root: a list row is clicked through its list,
		// otherwise the first view with a click listener is clicked; if neither is found nothing
		// happens.
		for (View c = v; c != null; c = c.getParent() instanceof View ? (View) c.getParent() : null) {
			if (c.getParent() instanceof AbsListView) {
				AbsListView l = (AbsListView) c.getParent();
				int p = l.getPositionForView(c);
				// Passes the row's position and adapter item id, as a user's tap on the row would.
				l.performItemClick(c, p, l.getItemIdAtPosition(p));
				return;
			}
			if (c.hasOnClickListeners()) {
				c.performClick();
				return;
			}
		}
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	private static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	private static View popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	// B1
	@Test
	public void pickACityReloadsTheCommunities() throws Exception {
		launch(null);
		waitSee(main, "阳光社区");
		click(main, R.id.frag_comm_city);
		CityActivity city = open(CityActivity.class);
		waitSee(city, "上海");
		tap(city.getWindow().getDecorView(), "上海");
		// Picking a city finishes the city screen at once.
		assertTrue(city.isFinishing());
		// The result is handed to main by hand, as Robolectric does not route it between
		// separately built screens.
		shadowOf(main).receiveResult(new Intent(main, CityActivity.class), Activity.RESULT_OK, null);
		waitSee(main, "浦江社区");
		assertEquals("上海", ((TextView) main.findViewById(R.id.frag_comm_city)).getText().toString());
		// Picking 上海 must also store its id 12.
		assertEquals("12", XtomSharedPreferencesUtil.get(main, "city_id"));
	}

	// B2
	@Test
	public void browseHotNearbyAndMyCommunities() throws Exception {
		// Takes 和平社区 (id 22) off the hot list for this test; the finally block restores it, since
		// B5 expects it there.
		com.welvatro.stub.server.StubData.set("cmty", "22", "hot", "0");
		try {
			launch("13800000001");
			waitSee(main, "阳光社区");
			View hot = main.findViewById(R.id.commfrag_hot_ll), mine = main.findViewById(R.id.commfrag_grid);
			until("my communities", () -> mine.isShown() && texts(mine).contains("阳光社区"));
			until("the hot ones", () -> texts(hot).contains("阳光社区"));
			assertTrue(!texts(hot).contains("和平社区"));
			// Not hot, 和平社区 must still show among the nearby communities.
			assertTrue(texts(main.findViewById(R.id.commfrag_nearby_ll)).contains("和平社区"));
			// the same page as a screen, from a community's home
			visit("21", "阳光社区");
			// The more-communities screen lists them all; tapping one returns to a community home.
			click(main, R.id.cc_morecomm);
			Activity list = open(CommListActivity.class);
			waitSee(list, "和平社区");
			tap(list.getWindow().getDecorView(), "阳光社区");
			until("the home of the tapped community", () -> tab0() instanceof CertainCommFragment);
		} finally {
			com.welvatro.stub.server.StubData.set("cmty", "22", "hot", "1");
		}
	}

	// B3
	@Test
	public void askForTheAppInACityNotOpen() throws Exception {
		// 广州 with id 13 makes the tab show its city-not-open panel, with search disabled.
		XtomSharedPreferencesUtil.save(RuntimeEnvironment.getApplication(), "city_name", "广州");
		XtomSharedPreferencesUtil.save(RuntimeEnvironment.getApplication(), "city_id", "13");
		launch(null);
		until("the city-not-open panel", () -> main.findViewById(R.id.commfrag_unuseable).isShown());
		assertTrue(!main.findViewById(R.id.commfrag_search).isEnabled());
		click(main, R.id.commfrag_apply);
		Activity a = open(ApplyCityActivity.class);
		// The form checks contact, phone and QQ in that order; each tap with one missing shows its
		// own prompt.
		click(a, R.id.applycity_btn);
		waitSee(a, "请填写联系人");
		type(a, R.id.applycity_name, "李四");
		click(a, R.id.applycity_btn);
		waitSee(a, "请填写电话");
		type(a, R.id.applycity_phone, "13900000000");
		click(a, R.id.applycity_btn);
		waitSee(a, "请填写QQ号");
		type(a, R.id.applycity_qq, "12345");
		click(a, R.id.applycity_btn);
		waitSee(a, "申请成功，请等待审核");
	}

	// B4
	@Test
	public void searchCommunitiesKeepsHistory() throws Exception {
		launch(TestEnv.newUser());
		waitSee(main, "阳光社区");
		click(main, R.id.commfrag_search);
		CommSearchActivity s = open(CommSearchActivity.class);
		waitSee(s, "热门搜索");
		waitSee(s, "和平社区");
		EditText e = (EditText) s.findViewById(R.id.search_edit);
		e.setText("和平");
		e.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// The result screen is built by hand from the started intent, after checking its keyword
		// extra.
		Intent it = next(CommSearchResultActivity.class);
		assertEquals("和平", it.getStringExtra("keyword"));
		Activity r = Robolectric.buildActivity(CommSearchResultActivity.class, it).setup().get();
		waitSee(r, "和平社区");
		assertTrue(!sees(r, "阳光社区"));
		// the keyword is kept in the history
		CommSearchActivity s2 = Robolectric.buildActivity(CommSearchActivity.class).setup().get();
		until("the history", () -> texts(s2.findViewById(R.id.search_list)).contains("和平"));
		// a word nobody uses: the no-result view, whose apply button leads to the help community
		Activity none = Robolectric.buildActivity(CommSearchResultActivity.class, new Intent().putExtra("keyword", "无此社区")).setup().get();
		until("no result", () -> none.findViewById(R.id.result_no).isShown());
		click(none, R.id.comm_apply);
		// Consumes the intent that starts the main screen; the running main is expected to switch
		// to the help community.
		next(com.welvatro.juyi.activity.MainActivity.class);
		until("the help community", () -> tab0() instanceof CertainCommFragment && sees(main, "居易客服"));
	}

	// B5
	@Test
	public void joinAnOpenCommunityAndAskToJoinAVerifiedOne() throws Exception {
		launch(TestEnv.newUser());
		View hot = main.findViewById(R.id.commfrag_hot_ll);
		until("the hot list", () -> texts(hot).contains("阳光社区"));
		View row = collect(hot, null, "阳光社区");
		// Climbs from the name to its row, whose id is comm, to reach that row's entry button.
		while (row.getId() != R.id.comm)
			row = (View) row.getParent();
		row.findViewById(R.id.comm_entry).performClick();
		until("the joined community's home", () -> tab0() instanceof CertainCommFragment);
		// An open community is joined at once: joinflag 1.
		assertEquals("1", comm("21").optString("joinflag"));

		// This broadcast takes the tab back to the community list.
		main.sendBroadcast(new Intent("com.welvatro.juyi.rechange"));
		until("the hot list", () -> tab0() instanceof CommunityFragment && texts(main.findViewById(R.id.commfrag_hot_ll)).contains("和平社区"));
		row = collect(main.findViewById(R.id.commfrag_hot_ll), null, "和平社区");
		while (row.getId() != R.id.comm)
			row = (View) row.getParent();
		row.findViewById(R.id.comm_entry).performClick();
		JoinCommVerifyActivity v = open(JoinCommVerifyActivity.class);
		waitSee(v, "你住在几号楼？");
		// Sending without an answer must bring a prompt; joinflag "2" afterwards marks the request
		// as made but not yet accepted.
		click(v, R.id.joincommverify_btn);
		waitSee(v, "请填写问题答案");
		type(v, R.id.joincommverify_edit, "3号楼");
		click(v, R.id.joincommverify_btn);
		waitSee(v, "申请成功，请等待审核");
		assertEquals("2", comm("22").optString("joinflag"));
	}

	// B6
	@Test
	public void browseACommunitysPostsByType() throws Exception {
		launch("13800000001");
		visit("21", "阳光社区");
		AbsListView list = (AbsListView) tab0().getView().findViewById(R.id.listview);
		until("the posts", () -> row(list, v -> texts(v).contains("出一辆八成新的自行车")) != null);
		// Goes back to the first row after row scrolled the list, before tapping the 生活 label.
		list.setSelection(0);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		tap(list, "生活");
		until("the 生活 posts only", () -> row(list, v -> texts(v).contains("出一辆八成新的自行车")) == null
				&& row(list, v -> texts(v).contains("欢迎大家来到阳光社区！")) != null);
	}

	// B7
	@Test
	public void subscribeAndUnsubscribe() throws Exception {
		launch(TestEnv.newUser());
		join("21");
		visit("21", "阳光社区");
		click(main, R.id.cc_operate);
		// The same box in the operations popup both subscribes and unsubscribes; subflag follows
		// each tap.
		View box = popup().findViewById(R.id.comm_more_box);
		box.performClick();
		until("subscribed", () -> "1".equals(comm("21").optString("subflag")));
		box.performClick();
		until("unsubscribed", () -> "0".equals(comm("21").optString("subflag")));
	}

	// B8
	@Test
	public void detailsPhonesAndQuit() throws Exception {
		launch(TestEnv.newUser());
		join("21");
		visit("21", "阳光社区");
		click(main, R.id.cc_todetail);
		Activity info = open(CommInfoActivity.class);
		waitSee(info, "物业服务");
		assertTrue(sees(info, "No.21"));
		// The number shown next to 物业服务 is its count of phones, 2.
		assertEquals("2", ((TextView) near(collect(info.getWindow().getDecorView(), null, "物业服务"), R.id.phone_num)).getText().toString());
		tap(info.getWindow().getDecorView(), "物业服务");
		tap(info.getWindow().getDecorView(), "物业前台");
		// The dial intent has no component, so next is called with null to take whatever was
		// started.
		Intent dial = next(null);
		assertEquals("tel:01061110002", dial.getDataString());
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		click(info, R.id.comminfo_quit);
		assertTrue(dialog("确定退出该社区？"));
		tapDialog("退出");
		// After quitting, the tab falls back to the community list and joinflag returns to 0.
		until("back to the community list", () -> tab0() instanceof CommunityFragment);
		assertEquals("0", comm("21").optString("joinflag"));
	}

	// B9
	@Test
	public void membersAndRoles() throws Exception {
		launch(member("21")[0]);
		Activity m = members("21", "阳光社区");
		// A plain member sees 张三 as landlord and the no-steward view.
		until("the landlord", () -> m.findViewById(R.id.dizhu).isShown() && texts(m.findViewById(R.id.dizhu)).contains("张三"));
		until("no steward", () -> m.findViewById(R.id.mem_no_guanjia).isShown());
		click(m, R.id.mem_all_top);
		Activity all = open(CommAllMemActivity.class);
		waitSee(all, "张三");
		waitSee(all, "新用户");
		// A plain member sees neither the settings button nor the bottom bar of the all-members
		// screen.
		assertTrue(!all.findViewById(R.id.allmem_set).isShown() && !all.findViewById(R.id.allmem_bottom).isShown());
	}

	// B10
	@Test
	public void applyToBeLandlord() throws Exception {
		launch(TestEnv.newUser());
		// The count is read first, since the info screen shows it and the application must raise
		// it by one.
		int before = comm("22").optInt("adminapplycount");
		Activity m = members("22", "和平社区");
		click(m, R.id.mem_dizhu_top);
		Activity info = open(DizhuInfoActivity.class);
		waitSee(info, "目前已有" + before + "人申请");
		click(info, R.id.dizhuinfo_btn);
		Activity a = open(DizhuApplyActivity.class);
		type(a, R.id.dizhuapply_name, "王五");
		type(a, R.id.dizhuapply_phone, "13900000001");
		type(a, R.id.dizhuapply_qq, "10001");
		type(a, R.id.dizhuapply_email, "w@example.com");
		type(a, R.id.dizhuapply_score, "0");
		click(a, R.id.dizhuapply_btn);
		waitSee(a, "提交成功，等待审核");
		assertEquals(before + 1, comm("22").optInt("adminapplycount"));
	}

	// B11
	@Test
	public void applyForResidentCertification() throws Exception {
		launch(member("21")[0]);
		Activity m = members("21", "阳光社区");
		click(m, R.id.mem_renzheng_top);
		Activity info = open(RenzhengInfoActivity.class);
		// The apply button shows for a member of community 21.
		assertTrue(info.findViewById(R.id.rzinfo_btn).isShown());
		click(info, R.id.rzinfo_btn);
		Activity a = open(RenzhengApplyActivity.class);
		type(a, R.id.applycity_name, "赵六");
		type(a, R.id.applycity_phone, "13900000002");
		type(a, R.id.applycity_qq, "10002");
		click(a, R.id.applycity_btn);
		waitSee(a, "申请成功，请等待审核");
	}

	// B12
	@Test
	public void landlordGroupsAndMovesMembers() throws Exception {
		String[] mem = member("21");
		launch("13800000001");
		Activity m = members("21", "阳光社区");
		click(m, R.id.mem_all_top);
		Activity all = open(CommAllMemActivity.class);
		waitSee(all, "张三");
		// a new member group
		click(all, R.id.allmem_set);
		tap(popup(), "编辑分组");
		Activity edit = open(ComMemGroupEditActivity.class);
		// The member's id makes the group name differ between runs.
		String group = "组" + mem[1];
		click(edit, R.id.add_group);
		tapDialog("添加"); // an empty name sends nothing: the dialog stays
		((EditText) collectEdit(dialogWith("添加"))).setText(group);
		tapDialog("添加");
		waitSee(edit, group);
		click(edit, R.id.title_left);
		// Hands the group editor's result back to the members screen by hand, which makes it
		// reload its groups.
		shadowOf(all).receiveResult(new Intent(all, ComMemGroupEditActivity.class), Activity.RESULT_OK, null);
		AbsListView list = (AbsListView) all.findViewById(R.id.allmem_list);
		until("the new group", () -> row(list, v -> texts(v).contains(group)) != null);
		// move the new member into it
		click(all, R.id.allmem_set);
		tap(popup(), "移动成员");
		click(all, R.id.allmem_ok);
		// Confirming a move with no member ticked must bring a prompt.
		waitSee(all, "您没有选择移动的成员");
		memberRow(all, mem[1]).findViewById(R.id.mem_box).performClick();
		click(all, R.id.allmem_ok);
		until("the group list", () -> texts(popup()).contains(group));
		tap(popup(), group);
		// keytype 7 lists members by group; the regex needs the member's id after the group's name
		// with no "]" in between, i.e. inside that group's list.
		until("the member moved", () -> TestEnv.api("client_list", "token", token(), "keytype", "7", "cmty_id", "21").toString()
				.matches(".*\"name\":\"" + group + "\"[^]]*\"id\":\"" + mem[1] + "\".*"));
		// and delete the group again
		click(all, R.id.allmem_set);
		tap(popup(), "编辑分组");
		edit = open(ComMemGroupEditActivity.class);
		waitSee(edit, group);
		View g = collect(edit.findViewById(R.id.listview), null, group);
		near(g, R.id.group_delete).performClick();
		tapDialog("删除");
		final Activity e2 = edit;
		until("the group deleted", () -> !sees(e2, group));
	}

	// B13
	@Test
	public void messageSelectedMembers() throws Exception {
		String[] mem = member("21");
		launch("13800000001");
		Activity m = members("21", "阳光社区");
		click(m, R.id.mem_all_top);
		Activity all = open(CommAllMemActivity.class);
		waitSee(all, "新用户");
		click(all, R.id.allmem_msg);
		click(all, R.id.allmem_ok);
		// As with moving, sending with no member ticked must bring a prompt.
		waitSee(all, "您没有选择成员");
		memberRow(all, mem[1]).findViewById(R.id.mem_box).performClick();
		click(all, R.id.allmem_ok);
		Activity msg = open(MemMsgActivity.class);
		type(msg, R.id.addreply_edit, "今晚开会");
		click(msg, R.id.addreply_gou);
		// Sending finishes the message screen at once; success is shown by toast.
		assertTrue(msg.isFinishing());
		until("sent", () -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
		// The push record is read from the log file named by juyi.stub.log; the sender id is 1 and
		// the group 0.
		until("the push record", () -> log().contains("PUSH from 1 to " + mem[1] + " group 0: 今晚开会"));
	}

	// B14
	@Test
	public void myCommunitiesAndTheDefaultOne() throws Exception {
		String[] mem = member("21");
		// The member also joins community 23, so it has two communities to choose a default from.
		TestEnv.api("cmty_operate", "token", TestEnv.api("client_login", "username", mem[0], "password", "123456").optJSONArray("data")
				.optJSONObject(0).optString("token"), "keytype", "1", "group_id", "0", "cmty_id", "23", "answer", "");
		launch(mem[0]);
		((android.widget.RadioButton) main.findViewById(R.id.main_tab4)).setChecked(true);
		until("the Me tab", () -> main.findViewById(R.id.personal_comm) != null && main.findViewById(R.id.personal_comm).isShown());
		click(main, R.id.personal_comm);
		Activity my = open(MyCommActivity.class);
		waitSee(my, "浦江社区");
		assertTrue(sees(my, "阳光社区"));
		near(collect(my.getWindow().getDecorView(), null, "浦江社区"), R.id.comm_flag).performClick();
		click(my, R.id.title_left);
		// Leaving the screen after ticking 浦江社区 makes 23 the default and clears it on 21.
		until("the new default", () -> "1".equals(comm("23").optString("defaultflag")));
		assertEquals("0", comm("21").optString("defaultflag"));
		click(main, R.id.personal_comm);
		click(open(MyCommActivity.class), R.id.title_left);
		// Reopening and leaving without a change must keep 23 as the default once pending requests
		// finish.
		TestEnv.settle();
		assertEquals("1", comm("23").optString("defaultflag"));
	}

	// B15
	@Test
	public void helpFromTheShopsTabAndTheCommunityMenu() throws Exception {
		launch(TestEnv.newUser());
		((android.widget.RadioButton) main.findViewById(R.id.main_tab3)).setChecked(true);
		until("the Shops tab", () -> main.findViewById(R.id.shop_right) != null && main.findViewById(R.id.shop_right).isShown());
		click(main, R.id.shop_right);
		// The shops menu's help entry opens the city's help community on the community tab.
		popup().findViewById(R.id.pop_shop_help).performClick();
		until("the help community", () -> tab0() instanceof CertainCommFragment && sees(main, "居易客服"));
		visit("21", "阳光社区");
		click(main, R.id.cc_operate);
		popup().findViewById(R.id.comm_more_help).performClick();
		until("the help community", () -> sees(main, "居易客服"));
	}

	/** The row of member id in the all-members list (rows carry the member id as their tag). */
	private static View memberRow(Activity all, String id) {
		// Matches rows by their tag, which holds the member id.
		return row((AbsListView) all.findViewById(R.id.allmem_list), v -> id.equals(v.getTag()));
	}

	/** Scrolls list l until a shown row satisfies p, as a user scrolls; null when none does. */
	private static View row(AbsListView l, java.util.function.Predicate<View> p) {
		// Runs count + 1 rounds: each checks the shown children, then selects position i and idles
		// so new rows are laid out; the last round only checks.
		for (int i = 0; i <= l.getCount(); i++) {
			for (int c = 0; c < l.getChildCount(); c++)
				if (p.test(l.getChildAt(c)))
					return l.getChildAt(c);
			if (i < l.getCount()) {
				l.setSelection(i);
				shadowOf(android.os.Looper.getMainLooper()).idle();
			}
		}
		return null;
	}

	private static String log() {
		try {
			// Any read error returns "", so until keeps polling.
			return new String(java.nio.file.Files.readAllBytes(new java.io.File(System.getProperty("juyi.stub.log")).toPath()), "UTF-8");
		} catch (java.io.IOException e) {
			return "";
		}
	}

	// checks: a guest must log in to search, join or visit
	@Test
	public void guestIsAskedToLogIn() throws Exception {
		launch(null);
		View hot = main.findViewById(R.id.commfrag_hot_ll);
		until("the hot list", () -> texts(hot).contains("阳光社区"));
		assertTrue(main.findViewById(R.id.commfrag_login).isShown() && !main.findViewById(R.id.commfrag_my).isShown());
		click(main, R.id.commfrag_search);
		assertTrue(dialog("请先去登录"));
		// Clears the shown-dialog list so the next check sees only a new prompt.
		ShadowDialog.reset();
		View row = near(collect(hot, null, "阳光社区"), R.id.comm_entry);
		row.performClick();
		assertTrue(dialog("请先去登录"));
		ShadowDialog.reset();
		// A guest's tap on the community itself must also prompt and keep the list on tab0.
		tap(hot, "阳光社区");
		assertTrue(dialog("请先去登录"));
		assertTrue(tab0() instanceof CommunityFragment);
	}

	// checks: a closed community hides its posts from non-members and offers to join
	@Test
	public void closedCommunityOffersToJoin() throws Exception {
		launch(TestEnv.newUser());
		visit("22", "和平社区");
		until("the closed panel", () -> main.findViewById(R.id.commfrag_unuseable).isShown());
		// A new user's entry button on a closed community opens the join request for community 22.
		click(main, R.id.commfrag_entry);
		Intent it = next(JoinCommVerifyActivity.class);
		assertEquals("22", ((com.welvatro.juyi.model.Community) it.getSerializableExtra("comm")).getId());
	}

	// checks: the landlord application form, and a landlord applying again
	@Test
	public void landlordApplicationChecks() throws Exception {
		launch("13800000001");
		Activity m = members("21", "阳光社区");
		click(m, R.id.mem_dizhu_top);
		Activity info = open(DizhuInfoActivity.class);
		click(info, R.id.dizhuinfo_btn);
		// A user who is already landlord must be told so when applying again.
		assertTrue(dialog("您已是地主"));
		Activity a = Robolectric.buildActivity(DizhuApplyActivity.class, new Intent().putExtra("commid", "22")).setup().get();
		int[] ids = { R.id.dizhuapply_name, R.id.dizhuapply_phone, R.id.dizhuapply_qq, R.id.dizhuapply_email, R.id.dizhuapply_score };
		String[] msgs = { "请输入姓名", "请输入电话", "请输入QQ", "请输入email", "请输入认缴积分" };
		// Each tap must prompt for the first empty field, in the form's order; that field is then
		// filled with "1" before the next tap.
		for (int i = 0; i < ids.length; i++) {
			click(a, R.id.dizhuapply_btn);
			waitSee(a, msgs[i]);
			type(a, ids[i], "1");
		}
	}

	// checks: no help community in the city, and no communities joined yet
	@Test
	public void noHelpCommunityAndNoCommunitiesYet() throws Exception {
		// 上海 with id 12 has no help community, so the help entry must bring 暂无帮助.
		XtomSharedPreferencesUtil.save(RuntimeEnvironment.getApplication(), "city_name", "上海");
		XtomSharedPreferencesUtil.save(RuntimeEnvironment.getApplication(), "city_id", "12");
		launch(TestEnv.newUser());
		((android.widget.RadioButton) main.findViewById(R.id.main_tab3)).setChecked(true);
		until("the Shops tab", () -> main.findViewById(R.id.shop_right) != null && main.findViewById(R.id.shop_right).isShown());
		click(main, R.id.shop_right);
		popup().findViewById(R.id.pop_shop_help).performClick();
		until("no help", () -> dialog("暂无帮助"));
		((android.widget.RadioButton) main.findViewById(R.id.main_tab4)).setChecked(true);
		until("the Me tab", () -> main.findViewById(R.id.personal_comm) != null && main.findViewById(R.id.personal_comm).isShown());
		click(main, R.id.personal_comm);
		// A fresh user who joined nothing sees the empty-list text.
		waitSee(open(MyCommActivity.class), "还没有加入社区");
	}

	private static View collectEdit(View v) {
		// Returns the first EditText in depth-first order, shown or not, or null when there is
		// none.
		if (v instanceof EditText)
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = collectEdit(((ViewGroup) v).getChildAt(i));
				if (f != null)
					return f;
			}
		return null;
	}
}
