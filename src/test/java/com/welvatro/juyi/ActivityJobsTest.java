/*
 * Robolectric tests that drive the app's activity screens from end to end. Each test creates users
 * and activities through TestEnv.api, then launches or builds screens and taps views found by
 * their shown text. It waits with TestEnv.idleUntil or LaunchApp.waitForText, then checks state
 * read back through the same API. The API helpers (user, login, addAct, act, join, data) set up
 * data, and the navigation helpers (main, next, back) turn started intents into built activities
 * and hand results back. The view helpers (find, in, click, popup, dialog, drag) locate and work
 * the shown views; drain runs after each test.
 */
package com.welvatro.juyi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.welvatro.juyi.activity.ActMemListActivity;
import com.welvatro.juyi.activity.ActivityDetailActivity;
import com.welvatro.juyi.activity.AddActivityActivity;
import com.welvatro.juyi.model.SysInitInfo;
import com.welvatro.juyi.model.User;

import xtom.frame.util.XtomSharedPreferencesUtil;

/** Jobs D1–D10 (activities), driven through the real screens against the web service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ActivityJobsTest {
	/**
	 * The current minute in the "yyyy-MM-dd HH:mm" form that addAct sends for its begin times;
	 * computed once per class load, so every test shares it.
	 */
	private static final String NOW = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	/**
	 * The same string with only the four leading year digits raised by two, so month, day and time
	 * are kept; addAct uses it for the end times.
	 */
	private static final String LATER = (Integer.parseInt(NOW.substring(0, 4)) + 2) + NOW.substring(4);
	/**
	 * Bumped by uniq, so two names built in one run differ even when nanoTime's last three digits
	 * repeat.
	 */
	private static int n;

	@Test
	public void d1BrowseHomeTypeLatestNearby() throws Exception {
		String name = uniq("植树");
		// Type 43 replaces addAct's default 41; the type entry labelled 公益 is expected to list it.
		addAct(user(), name, "type_id", "43");
		Activity main = main(user(), 1);
		LaunchApp.waitForText(main, name);
		// The sign-up button of that row shows because addAct opens sign-up from NOW.
		assertEquals(View.VISIBLE, in(main, name, R.id.activity_baoming).getVisibility());
		in(main, "公益", R.id.activity_type_view).performClick();
		LaunchApp.waitForText(next(main), name);
		main.findViewById(R.id.activity_new).performClick();
		Activity latest = next(main);
		LaunchApp.waitForText(latest, name);
		String paid = uniq("收费课");
		// Added after the latest-activities list has loaded, so it can only appear once the
		// filters below reload that list.
		addAct(user(), paid, "type_id", "43", "paytype", "2", "payprice", "20");
		latest.findViewById(R.id.activity_type_left).performClick();
		click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "公益");
		TestEnv.settle(); // the 公益 list is answered first: requests run in parallel
		latest.findViewById(R.id.activity_type_right).performClick();
		popup("收费");
		// Picking 收费 must drop the free activity made first, so the wait is for find to stop
		// finding its name.
		TestEnv.idleUntil("the free one filtered out", 10000, () -> find(latest.getWindow().getDecorView(), name) == null);
		LaunchApp.waitForText(latest, paid);
		main.findViewById(R.id.activity_nearby).performClick();
		LaunchApp.waitForText(next(main), paid);
	}

	@Test
	public void d2SearchActivities() throws Exception {
		String name = uniq("读书会");
		addAct(user(), name);
		Activity main = main(user(), 1);
		click(main, "搜索活动");
		Activity s = next(main);
		TextView edit = (TextView) s.findViewById(R.id.search_edit);
		edit.setText(name);
		// Fires the search as the keyboard's search key would; typing alone does not start it.
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		TestEnv.idleUntil(name, 10000, () -> find(s.findViewById(R.id.listview), name) != null);
		ViewGroup hot = (ViewGroup) s.findViewById(R.id.gridview);
		// Waits for at least two hot-word cells because the cell at index 1 is the one read and
		// tapped next.
		TestEnv.idleUntil("hot words", 10000, () -> hot.getChildCount() > 1);
		String word = ((TextView) hot.getChildAt(1).findViewById(R.id.at_tv)).getText().toString();
		hot.getChildAt(1).performClick();
		// The hot word fills the result list; the row showing that word opens a screen that must
		// show it too.
		click(s.findViewById(R.id.listview), word);
		LaunchApp.waitForText(next(s), word);
	}

	@Test
	public void d3ViewActivity() throws Exception {
		String name = uniq("音乐节");
		// 50 and 30 are checked below as 50人 and 30元; 一起来运动 and 天安门广场 are addAct's default content
		// and address.
		addAct(user(), name, "paytype", "2", "payprice", "30", "maxmembercount", "50");
		Activity main = main(user(), 1);
		click(main, name);
		Activity d = next(main);
		for (String t : new String[] { "天安门广场", "50人", "30元", "运动", "一起来运动" })
			LaunchApp.waitForText(d, t);
		click(d, "天安门广场");
		LaunchApp.waitForText(next(d), name);
	}

	@Test
	public void d4SignUpWithTheFormAndCancel() throws Exception {
		String[] me = user();
		// The activity belongs to another user, so me signs up as an ordinary member; signuptype
		// asks the form for extra fields.
		String name = uniq("亲子游"), id = addAct(user(), name, "signuptype", "28,1,2");
		Activity main = main(me, 1);
		LaunchApp.waitForText(main, name);
		in(main, name, R.id.activity_baoming).performClick();
		Activity form = next(main);
		form.findViewById(R.id.baoming_finish).performClick();
		// Submitting the empty form first must bring the name prompt, which is dismissed so later
		// dialog lookups do not match it.
		dialog("请填写姓名").dismiss();
		((TextView) in(form, "姓名", R.id.edit_edit)).setText("小明");
		((TextView) in(form, "携带人数", R.id.edit_edit)).setText("2");
		in(form, "性别", R.id.rg_rb1).performClick();
		form.findViewById(R.id.baoming_finish).performClick();
		dialog("报名成功");
		// keytype 3 reads the sign-up records back; data keeps the first item, the one sign-up
		// made here.
		JSONObject m = data(TestEnv.api("activity_client_list", "token", me[1], "id", id, "keytype", "3", "page", "0"));
		assertEquals("姓名:小明,性别:女", m.getString("signcontent"));
		assertEquals("2", m.getString("peoplecount"));

		// The screens below are built directly rather than started from main, so the app's user
		// must be set by hand.
		login(me);
		Activity d = Robolectric.buildActivity(ActivityDetailActivity.class, new Intent().putExtra("activityid", id)).setup().get();
		LaunchApp.waitForText(d, "天安门广场");
		Activity mem = Robolectric.buildActivity(ActMemListActivity.class, new Intent().putExtra("act_id", id)).setup().get();
		click(mem, "取消报名");
		LaunchApp.waitForText(mem, "报名");
		assertEquals("0", act(me, id).getString("joinflag"));
		// the open detail screen hears of it and shows the new count
		String count = act(me, id).getString("membercount") + "人";
		TestEnv.idleUntil("the detail's member count", 10000, () -> count.equals(((TextView) d.findViewById(R.id.ad_membernum)).getText().toString()));
		// signing up again from the list opens the form for its result, so that the list reloads after it
		click(mem, "报名");
		// The started intent is inspected rather than built; a request code of 1 shows the form
		// was started for a result.
		assertEquals(1, shadowOf(mem).getNextStartedActivityForResult().requestCode);
	}

	@Test
	public void d5CreateActivity() throws Exception {
		String[] u = user();
		Activity main = main(u, 1);
		// Waits for the tab's content to exist before reaching for its write button.
		TestEnv.idleUntil("the activities tab", 10000, () -> main.findViewById(R.id.activity_write) != null);
		main.findViewById(R.id.activity_write).performClick();
		Activity add = next(main);
		String title = uniq("徒步");
		type(add, R.id.addact_title, title);
		add.findViewById(R.id.addact_holdtime_before).performClick();
		pickTimes(add);
		add.findViewById(R.id.addact_entertime_before).performClick();
		pickTimes(add);
		add.findViewById(R.id.addact_loc_view).performClick();
		Activity loc = next(add);
		// The place screen first fills actloc_tv on its own; the search is opened only after that.
		TestEnv.idleUntil("the place", 10000, () -> ((TextView) loc.findViewById(R.id.actloc_tv)).length() > 0);
		loc.findViewById(R.id.actloc_search).performClick();
		Activity search = next(loc);
		type(search, R.id.search_edit, "金水桥");
		click(search.findViewById(R.id.listview), "金水桥");
		// Each sub-screen's result is handed back by hand, as Robolectric does not route it
		// between separately built activities.
		back(loc, search);
		// Waits until the progress bar hides, i.e. the address for the picked place has loaded.
		TestEnv.idleUntil("the address", 10000, () -> !loc.findViewById(R.id.progressbar).isShown());
		loc.findViewById(R.id.actloc_write).performClick();
		Activity edit = next(loc);
		String place = "金水桥南侧";
		type(edit, R.id.form_edit0, place);
		edit.findViewById(R.id.form_btn).performClick();
		back(loc, edit);
		loc.findViewById(R.id.title_right).performClick();
		back(add, loc);
		LaunchApp.waitForText(add, place);
		// the album hands the form a copy: the phone's picture stays when the form drops its files
		File jpg = new File(add.getFilesDir(), "wall.jpg");
		// An 8×8 JPEG written into the app's files folder serves as the phone's picture.
		try (java.io.OutputStream o = new java.io.FileOutputStream(jpg)) {
			android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, o);
		}
		// Registers the media provider from MessageJobsTest under the authority "media" and lists
		// the file in it, so the album screen shows it.
		Robolectric.setupContentProvider(MessageJobsTest.Media.class, "media");
		MessageJobsTest.Media.paths.add(jpg.getPath());
		add.findViewById(R.id.img_add).performClick();
		popup("从相册选择");
		Activity album = next(add);
		GridView grid = (GridView) album.findViewById(R.id.album_grid);
		// Clicks the grid cell at the position of the path in the provider's list.
		grid.performItemClick(null, MessageJobsTest.Media.paths.indexOf(jpg.getPath()), 0);
		album.findViewById(R.id.title_right).performClick();
		TestEnv.idleUntil("the copy", 10000, album::isFinishing);
		// The image list returned to the form must not contain the original path: the album hands
		// back a copy.
		assertTrue(!back(add, album).getStringArrayListExtra("images").contains(jpg.getPath()));
		add.findViewById(R.id.addact_type).performClick();
		Activity types = next(add);
		// Picking 聚会 is what the assertion on type_id 42 below checks.
		click(types, "聚会");
		back(add, types);
		type(add, R.id.addact_content, "山里走走");
		add.findViewById(R.id.addact_confirm).performClick();
		dialog("活动发布成功");
		add.findViewById(R.id.addact_others).performClick();
		// After publishing, the first box on the other-settings screen must be disabled.
		assertEquals(false, next(add).findViewById(R.id.addactset_box0).isEnabled());
		// keytype 5 with the title as keyid finds the new activity by name; data takes the first
		// match.
		JSONObject a = data(TestEnv.api("activity_list", "token", u[1], "client_id", u[2], "district_name", "北京", "keytype", "5", "keyid", title,
				"type_id", "0", "paytype", "0", "orderby", "0", "page", "0"));
		assertEquals("42", a.getString("type_id"));
		assertEquals(place, a.getString("district_name"));
		assertEquals(1, act(u, a.getString("id")).getJSONArray("imgItems").length());
		assertEquals("0", a.getString("endflag"));
	}

	@Test
	public void d6EditMyActivity() throws Exception {
		String[] me = user();
		String id = addAct(me, uniq("旧标题")), title = uniq("新标题");
		Activity mine = myActivities(me);
		// The name is tapped first; the change button is then looked for in the same row.
		click(mine, act(me, id).getString("name"));
		in(mine, act(me, id).getString("name"), R.id.activity_change).performClick();
		Activity edit = next(mine);
		LaunchApp.waitForText(edit, "天安门广场");
		type(edit, R.id.addact_title, title);
		edit.findViewById(R.id.addact_holdend_view).performClick();
		Activity t = next(edit);
		// A negative drag moves the year wheel to a later year, which is why the new end time must
		// sort after LATER.
		drag(t.findViewById(R.id.year), -300);
		t.findViewById(R.id.showtime_right).performClick();
		back(edit, t);
		edit.findViewById(R.id.addact_confirm).performClick();
		dialog("活动修改成功");
		JSONObject a = act(me, id);
		assertEquals(title, a.getString("name"));
		assertEquals("天安门广场", a.getString("district_name"));
		assertTrue(a.getString("mainendtime").compareTo(LATER) > 0);
	}

	@Test
	public void d7MyActivitiesHeldAndJoined() throws Exception {
		String[] me = user();
		String held = uniq("我办的"), joined = uniq("我参加的");
		addAct(me, held);
		// joined belongs to another user; me only signs up for it, so it must appear under the
		// joined tab and not among the held ones.
		join(me, addAct(user(), joined));
		Activity mine = myActivities(me);
		LaunchApp.waitForText(mine, held);
		click(mine, "我参加的");
		LaunchApp.waitForText(mine, joined);
	}

	@Test
	public void d8OrganiserAcceptsDutyStaffAndRollCall() throws Exception {
		String[] org = user(), a = user(), b = user(), c = user();
		// signupcheckflag 1 makes each sign-up wait for the organiser's answer.
		String id = addAct(org, uniq("篮球赛"), "signupcheckflag", "1");
		join(a, id);
		join(c, id);
		login(org);
		Activity mem = Robolectric.buildActivity(ActMemListActivity.class, new Intent().putExtra("act_id", id)).setup().get();
		LaunchApp.waitForText(mem, "值班人员");
		click(mem.findViewById(R.id.listview), "活动成员");
		Activity nj = next(mem);
		ViewGroup rows = (ViewGroup) nj.findViewById(R.id.listview);
		// Only a and c signed up, so exactly two rows are expected.
		TestEnv.idleUntil("two sign-ups", 10000, () -> rows.getChildCount() == 2);
		rows.getChildAt(0).findViewById(R.id.newjoin_more).performClick();
		popup("拒绝");
		LaunchApp.waitForText(nj, "已拒绝");
		rows.getChildAt(1).findViewById(R.id.newjoin_more).performClick();
		popup("同意");
		LaunchApp.waitForText(nj, "已同意");
		// The assertions show that row 1, the accepted one, was a's sign-up and row 0, the refused
		// one, was c's.
		assertEquals("1", act(a, id).getString("joinflag"));
		assertEquals("0", act(c, id).getString("checkflag"));
		xtom.frame.view.XtomRefreshLoadmoreLayout pull = (xtom.frame.view.XtomRefreshLoadmoreLayout) mem.findViewById(R.id.refreshLoadmoreLayout);
		// Calls the pull-to-refresh listener directly, as a pull gesture would.
		pull.getOnStartListener().onStartRefresh(pull);
		TestEnv.idleUntil("the header's new count", 10000, () -> {
			List<String> t = LaunchApp.texts(mem);
			// The header's count is the text right after the last 活动成员 label; it must equal the
			// server's membercount.
			return t.get(t.lastIndexOf("活动成员") + 1).equals(actQuiet(org, id, "membercount"));
		});
		nj.findViewById(R.id.excel).performClick();
		dialog("请注意查收");

		click(mem, "值班人员");
		Dialog ed = dialog("添加值班人员");
		((TextView) ed.findViewById(R.id.dialog_edit)).setText(b[2]);
		ed.findViewById(R.id.dialog_right).performClick();
		TestEnv.idleUntil("duty staff", 10000, () -> "1".equals(actQuiet(b, id, "dutyflag")));

		click(mem, "点名");
		Activity dm = next(mem);
		click(dm, "新用户");
		popup("请假");
		LaunchApp.waitForText(dm, "请假");
		// Marks 新用户 as on leave, then enters 1 in the count field.
		type(dm, R.id.dianming_numedit, "1");
		dm.findViewById(R.id.dianming_finish).performClick();
		dialog("提交成功");
		// The roll call must leave status "2" on the organiser's first sign-up record.
		assertEquals("2", data(TestEnv.api("activity_client_list", "token", org[1], "id", id, "keytype", "3", "page", "0")).getString("status"));

		ViewGroup list = (ViewGroup) mem.findViewById(R.id.listview);
		// Waits for more than three rows, which include the duty row; the long press on row 1 then
		// asks to delete a duty member.
		TestEnv.idleUntil("the duty row", 10000, () -> list.getChildCount() > 3);
		list.getChildAt(1).performLongClick();
		find(dialog("确定删除该值班人员？").getWindow().getDecorView(), "删除").performClick();
		TestEnv.idleUntil("duty staff removed", 10000, () -> "0".equals(actQuiet(b, id, "dutyflag")));
	}

	@Test
	public void d9EndAndCloseRecurringActivity() throws Exception {
		String[] org = user();
		String once = addAct(org, uniq("单次")), weekly = addAct(org, uniq("每周跑"), "repeatflag", "1");
		login(org);
		Activity d = Robolectric.buildActivity(ActivityDetailActivity.class, new Intent().putExtra("activityid", once)).setup().get();
		LaunchApp.waitForText(d, "天安门广场");
		// A one-off activity ends at once and shows 活动结束, with endflag 1.
		d.findViewById(R.id.ad_finish).performClick();
		LaunchApp.waitForText(d, "活动结束");
		assertEquals("1", act(org, once).getString("endflag"));

		d = Robolectric.buildActivity(ActivityDetailActivity.class, new Intent().putExtra("activityid", weekly)).setup().get();
		LaunchApp.waitForText(d, "天安门广场");
		d.findViewById(R.id.ad_finish).performClick();
		// For a recurring activity the finish button opens a menu instead; closing the cycle
		// clears repeatflag but leaves endflag 0.
		popup("关闭周期活动");
		TestEnv.idleUntil("closed", 10000, () -> "0".equals(actQuiet(org, weekly, "repeatflag")));
		assertEquals("0", act(org, weekly).getString("endflag"));
	}

	@Test
	public void d10RecurringReminderOnTheMeTab() throws Exception {
		String[] me = user();
		String name = uniq("每周羽毛球"), id = addAct(user(), name, "repeatflag", "1");
		join(me, id);
		// Tab 4 is the Me tab, where the joined recurring activity shows with a reminder icon.
		Activity main = main(me, 4);
		LaunchApp.waitForText(main, name);
		in(main, name, R.id.remind_img).performClick();
		Dialog d = dialog("确定要关闭周期提醒？");
		find(d.getWindow().getDecorView(), "关闭").performClick();
		TestEnv.idleUntil("the reminder closed", 10000, () -> !LaunchApp.texts(main).contains(name));
		// Closing the reminder must also leave the user with no notices for keytype -1.
		assertEquals(0, TestEnv.api("notice_list", "token", me[1], "keytype", "-1", "page", "0").getJSONObject("data").getJSONArray("items").length());
	}

	@Test
	public void checksOfSignUpCreateAndGuests() throws Exception {
		Activity guest = LaunchApp.launch();
		((RadioGroup) guest.findViewById(R.id.main_tabs)).check(R.id.main_tab1);
		click(guest, "最新活动");
		dialog("您还没有登录？");

		String full = uniq("满员"), checked = uniq("需审核"), fullId = addAct(user(), full, "maxmembercount", "1");
		// With maxmembercount 1 and one sign-up already made, the next user's sign-up brings
		// 活动已满员.
		join(user(), fullId);
		addAct(user(), checked, "signupcheckflag", "1");
		Activity main = main(user(), 1);
		in(main, full, R.id.activity_baoming).performClick();
		dialog("活动已满员");
		click(main, checked);
		Activity d = next(main);
		LaunchApp.waitForText(d, "天安门广场");
		d.findViewById(R.id.ad_join).performClick();
		LaunchApp.waitForText(d, "正在审核");

		Activity add = Robolectric.buildActivity(AddActivityActivity.class).setup().get();
		add.findViewById(R.id.addact_confirm).performClick();
		dialog("请输入活动标题").dismiss();
		type(add, R.id.addact_title, "无时间");
		add.findViewById(R.id.addact_confirm).performClick();
		dialog("请选择活动时间").dismiss();
		add.findViewById(R.id.addact_holdtime_before).performClick();
		Activity t = next(add);
		// In pickTimes the first tap accepts the start time and the second the end time; here the
		// end is left unchanged, which must bring the end-time prompt.
		t.findViewById(R.id.showtime_right).performClick();
		t.findViewById(R.id.showtime_right).performClick();
		dialog("请选择结束时间").dismiss();
		// A positive drag turns the year back, putting the end before the start and bringing
		// 时间不正确.
		drag(t.findViewById(R.id.year), 300);
		t.findViewById(R.id.showtime_right).performClick();
		dialog("时间不正确");
		// a day past the new month's end becomes its last day
		Activity s = Robolectric.buildActivity(com.welvatro.juyi.activity.ShowTimeActivity.class, new Intent().putExtra("type", 2)
				.putExtra("start", "2027-01-31 10:00").putExtra("end", "2027-03-01 10:00")).setup().get();
		// Drags the month wheel by 36 dp in pixels, moving it to February; the start day 31
		// becomes 28, as the asserted text shows.
		drag(s.findViewById(R.id.month), -36 * s.getResources().getDisplayMetrics().density);
		assertEquals("开始时间:2月28日10点0分", ((TextView) s.findViewById(R.id.showtime_start)).getText().toString());
	}

	private static Activity myActivities(String[] me) throws Exception {
		Activity main = main(me, 4);
		// The Me tab's 我的活动 entry starts the screen that next builds.
		click(main, "我的活动");
		return next(main);
	}

	private static void join(String[] u, String id) throws Exception {
		// keytype 1 signs u up with no extra people and placeholder content; the reply is not
		// checked.
		TestEnv.api("activity_operate", "token", u[1], "id", id, "keytype", "1", "peoplecount", "0", "content", "无", "keyid", "0");
	}

	/**
	 * Returns null on any failure, so it can be polled inside idleUntil lambdas: a missing key or
	 * failed request just means "not yet".
	 */
	private static String actQuiet(String[] u, String id, String key) {
		try {
			return act(u, id).getString(key);
		} catch (Exception e) {
			return null;
		}
	}

	/** Clicks text in the popup window shown last. */
	private static void popup(String text) {
		// Robolectric records the latest popup window the app showed; the text is searched in its
		// content view.
		find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), text).performClick();
	}

	/**
	 * Builds the time screen just started, accepts the start time, drags the year later, accepts
	 * the end time and hands the result back.
	 */
	private static void pickTimes(Activity add) throws Exception {
		Activity t = next(add);
		t.findViewById(R.id.showtime_right).performClick();
		drag(t.findViewById(R.id.year), -300);
		t.findViewById(R.id.showtime_right).performClick();
		back(add, t);
	}

	/**
	 * Synthetic down, move and up events at x 10, from y 400 to 400 + dy, 10 ms apart; a negative
	 * dy drags upward.
	 */
	private static void drag(View wheel, float dy) {
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 400, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 400 + dy, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, 400 + dy, 0));
	}

	/** The view with id in the row (or group) that shows text. */
	private static View in(Activity a, String text, int id) {
		// Climbs from the view showing text until an ancestor holds id, so the button returned is
		// the one in that row, not another row's.
		LaunchApp.waitForText(a, text);
		View v = find(a.getWindow().getDecorView(), text);
		while (v.findViewById(id) == null)
			v = (View) v.getParent();
		return v.findViewById(id);
	}

	/** Lets the requests a test left running answer within it, not in the next test. */
	@After
	public void drain() {
		TestEnv.settle();
		// Clears the app's user so the next test does not start logged in.
		JuyiApplication.getInstance().setUser(null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** A fresh user logged in through the stand-in: {phone, token, id}. */
	private static String[] user() throws Exception {
		// newUser returns a phone number; every user logs in with the password 123456, returning
		// token and id.
		String phone = TestEnv.newUser();
		JSONObject u = data(TestEnv.api("client_login", "username", phone, "password", "123456"));
		return new String[] { phone, u.getString("token"), u.getString("id") };
	}

	/** u logged in on the app, for screens started directly. */
	private static void login(String[] u) throws Exception {
		// Sets the init info before the user, as the test screens may read both.
		JuyiApplication.getInstance().setSysInitInfo(new SysInitInfo(data(TestEnv.api("init"))));
		JuyiApplication.getInstance().setUser(new User(data(TestEnv.api("client_login", "username", u[0], "password", "123456"))));
	}

	private static JSONObject data(JSONObject envelope) throws Exception {
		// The whole reply is the failure message, so a failed request shows what the server said.
		assertTrue(envelope.toString(), envelope.getBoolean("success"));
		Object d = envelope.get("data");
		// data is either an array, whose first element is kept, or an object whose first items
		// entry is kept.
		return d instanceof JSONArray ? ((JSONArray) d).getJSONObject(0) : ((JSONObject) d).getJSONArray("items").getJSONObject(0);
	}

	/** Creates an activity through the stand-in (open for sign-up now, in 北京); kv overrides the defaults. */
	private static String addAct(String[] u, String name, String... kv) throws Exception {
		// Defaults: open for sign-up from NOW until LATER, free, up to 10000 members, not
		// recurring and needing no approval.
		List<String> p = new ArrayList<String>(Arrays.asList("token", u[1], "id", "0", "name", name, "content", "一起来运动", "type_id", "41",
				"district_name", "北京", "mainbegintime", NOW, "mainendtime", LATER, "signupbegintime", NOW, "signupendtime", LATER,
				"lng", "116.3975", "lat", "39.9087", "address", "天安门广场", "maxmembercount", "10000", "paytype", "1", "payprice", "0",
				"repeatflag", "0", "signupcheckflag", "0", "signupareatype", "1", "areaids", "无", "signuptype", "无"));
		// Each kv pair replaces the value after its key, e.g. ("paytype", "2") sets the entry
		// after "paytype" to "2"; keys must be among the defaults.
		for (int i = 0; i < kv.length; i += 2)
			p.set(p.indexOf(kv[i]) + 1, kv[i + 1]);
		return data(TestEnv.api("activity_add", p.toArray(new String[0]))).getString("id");
	}

	private static JSONObject act(String[] u, String id) throws Exception {
		return data(TestEnv.api("activity_get", "token", u[1], "id", id));
	}

	private static String uniq(String s) {
		// For example 植树 with n becoming 3 and nanoTime ending in 457 yields 植树3457.
		return s + (++n) + System.nanoTime() % 1000;
	}

	/** The app started as its launcher starts it, logged in as u, on tab (1 activities, 4 me). */
	private static Activity main(String[] u, int tab) throws Exception {
		// Saves the name, the password and a location, so the launched app logs in by itself and
		// knows where the user is.
		XtomSharedPreferencesUtil.save(RuntimeEnvironment.getApplication(), "username", u[0]);
		JuyiUtil.savePassword(RuntimeEnvironment.getApplication(), "123456");
		XtomSharedPreferencesUtil.save(RuntimeEnvironment.getApplication(), "lat", "39.9087");
		XtomSharedPreferencesUtil.save(RuntimeEnvironment.getApplication(), "lng", "116.3975");
		Activity a = LaunchApp.launch();
		((RadioGroup) a.findViewById(R.id.main_tabs)).check(tab == 1 ? R.id.main_tab1 : R.id.main_tab4);
		return a;
	}

	/** Builds the screen that from started last, with the intent it was started with. */
	@SuppressWarnings("unchecked")
	private static <T extends Activity> T next(Activity from) throws Exception {
		// getNextStartedActivity consumes the intent; the screen is built from its class name with
		// that same intent, so its extras arrive.
		Intent it = shadowOf(from).getNextStartedActivity();
		return (T) Robolectric.buildActivity(Class.forName(it.getComponent().getClassName()).asSubclass(Activity.class), it).setup().get();
	}

	/** Returns what the screen gave back to its caller and hands it to the caller. */
	private static Intent back(Activity caller, Activity screen) {
		// Delivers the screen's result code and data to the caller's onActivityResult, with the
		// screen's own intent as the request.
		shadowOf(caller).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		return shadowOf(screen).getResultIntent();
	}

	private static TextView find(View v, String text) {
		// Hidden views and their whole subtrees are skipped, so only text a user could see is
		// found.
		if (!v.isShown())
			return null;
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			return (TextView) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				TextView t = find(((ViewGroup) v).getChildAt(i), text);
				if (t != null)
					return t;
			}
		return null;
	}

	/** Clicks the shown text (or the nearest clickable view holding it). */
	private static void click(Activity a, String text) {
		LaunchApp.waitForText(a, text);
		click(a.getWindow().getDecorView(), text);
	}

	private static void click(View root, String text) {
		TestEnv.idleUntil(text, 10000, () -> find(root, text) != null);
		View v = find(root, text);
		View c = v;
		// Climbs to the nearest ancestor with a click listener, stopping at a list row, whose
		// parent is an AdapterView.
		while (!c.hasOnClickListeners() && !(c.getParent() instanceof AdapterView) && c.getParent() instanceof View)
			c = (View) c.getParent();
		// A list row without its own listener is clicked through the list, so the list's
		// item-click handler runs with its position.
		if (c.getParent() instanceof AdapterView && !c.hasOnClickListeners())
			((AdapterView<?>) c.getParent()).performItemClick(c, ((AdapterView<?>) c.getParent()).getPositionForView(c), 0);
		else
			(c.hasOnClickListeners() ? c : v).performClick();
		// Passes a condition that already holds, so the wait ends at once after giving queued work
		// a turn.
		TestEnv.idleUntil("click", 1000, () -> true);
	}

	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/** Waits until a shown dialog (text dialog or button dialog) holds msg; returns that dialog. */
	private static Dialog dialog(final String msg) {
		// Arrays let the lambda hand back the dialog and the messages it saw.
		final Dialog[] found = new Dialog[1];
		final List<String> seen = new ArrayList<String>();
		try {
			TestEnv.idleUntil("dialog " + msg, 15000, () -> {
				seen.clear();
				for (Dialog d : ShadowDialog.getShownDialogs())
					if (d.isShowing()) {
						// Only AlertDialogs have a message; other dialogs add "" and are matched
						// by the text views in their window.
						seen.add(d instanceof AlertDialog ? String.valueOf(shadowOf((AlertDialog) d).getMessage()) : "");
						if (seen.contains(msg) || find(d.getWindow().getDecorView(), msg) != null)
							found[0] = d;
					}
				return found[0] != null;
			});
		} catch (AssertionError e) {
			// On timeout the error lists the messages of the dialogs that were shown.
			throw new AssertionError(e.getMessage() + ", shown: " + seen);
		}
		return found[0];
	}
}
