/*
 * Drives the friend screens of the app under Robolectric and checks both what they show and what
 * the service reached through TestEnv.api records. Each test builds its people with direct service
 * calls (user, befriend, friendGroup) and then logs a fresh account into the app with
 * GroupJobsTest.login. It works the screens with the view helpers imported from GroupJobsTest. A
 * screen opened for a result is handled in three steps: its intent is peeked, the screen is
 * started with next, and its result is handed back with receiveResult. After each test, drain runs
 * GroupJobsTest's teardown, so pending work settles before the next test.
 */
package com.welvatro.juyi;

import static com.welvatro.juyi.GroupJobsTest.data;
import static com.welvatro.juyi.GroupJobsTest.login;
import static com.welvatro.juyi.GroupJobsTest.next;
import static com.welvatro.juyi.GroupJobsTest.press;
import static com.welvatro.juyi.GroupJobsTest.row;
import static com.welvatro.juyi.GroupJobsTest.see;
import static com.welvatro.juyi.GroupJobsTest.seen;
import static com.welvatro.juyi.GroupJobsTest.start;
import static com.welvatro.juyi.GroupJobsTest.tap;
import static com.welvatro.juyi.GroupJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.welvatro.juyi.activity.AddFriendActivity;
import com.welvatro.juyi.activity.ChooseGroupActivity;
import com.welvatro.juyi.activity.ContactActivity;
import com.welvatro.juyi.activity.FriendGroupEditActivity;
import com.welvatro.juyi.activity.FriendSearchActivity;
import com.welvatro.juyi.activity.MyFriendActivity;
import com.welvatro.juyi.activity.RemarknameEditActivity;
import com.welvatro.juyi.activity.SelfInfoActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs F1-F4 (friends), run from the app's start against the web service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FriendJobsTest {
	/**
	 * Counter appended to nicknames so each test makes names the others do not. In f1, n at 0
	 * gives 小七0, then n++ moves it to 1 and gives 小八1.
	 */
	static int n;

	@After
	public void drain() {
		// Reuses GroupJobsTest's teardown, so both classes settle TestEnv the same way.
		// friendInputChecks also calls this in mid-test, before it compares request counts.
		new GroupJobsTest().drain();
	}

	/** A new user named nickname, logged in through the stand-in: {id, token, mobile}. */
	static JSONObject user(String nickname) throws Exception {
		String phone = TestEnv.newUser();
		// data returns the first record of the login reply. The nickname is then saved with
		// client_save, and mobile is put into that same record, so callers read id, token and
		// mobile from one object.
		JSONObject u = data(TestEnv.api("client_login", "username", phone, "password", "123456"));
		TestEnv.api("client_save", "token", u.getString("token"), "keytype", "1", "keyvalue", nickname);
		return u.put("mobile", phone);
	}

	/** a asks b to be friends and b agrees. */
	static void befriend(JSONObject a, JSONObject b) throws Exception {
		TestEnv.api("friend_add", "token", a.getString("token"), "client_id", b.getString("id"), "group_id", "0");
		JSONArray ns = TestEnv.api("notice_list", "token", b.getString("token"), "keytype", "1", "page", "0").getJSONObject("data").getJSONArray("items");
		// Only b's first notice page (page 0) is scanned. Each notice whose keyid is a's id is
		// answered with notice_saveoperate, and each answer must report success.
		for (int i = 0; i < ns.length(); i++)
			if (ns.getJSONObject(i).getString("keyid").equals(a.getString("id")))
				assertTrue(TestEnv.api("notice_saveoperate", "token", b.getString("token"), "id", ns.getJSONObject(i).getString("id"), "keytype", "5",
						"keyid", a.getString("id"), "operatetype", "5", "extra", "0").getBoolean("success"));
	}

	/**
	 * Builds the same id and token shape that user returns, but for the account the app is logged
	 * in as, so befriend and friendGroup can act for it. It is valid only after login.
	 */
	static JSONObject me() throws Exception {
		return new JSONObject().put("id", JuyiApplication.getInstance().getUser().getId()).put("token", JuyiApplication.getInstance().getUser().getToken());
	}

	static String friendGroup(JSONObject u, String name) throws Exception {
		TestEnv.api("friend_group_operate", "token", u.getString("token"), "keytype", "1", "name", name, "id", "0");
		JSONArray gs = TestEnv.api("friend_group_list", "token", u.getString("token")).getJSONObject("data").getJSONArray("items");
		// Takes the last entry of the list as the group just made with id 0, which holds only
		// while friend_group_list lists the newest group last.
		return gs.getJSONObject(gs.length() - 1).getString("id");
	}

	@Test
	public void f1MyFriendsGroupedAndFiltered() throws Exception {
		// qi gets the current n and ba the incremented one, so the two names never share a suffix.
		String qi = "小七" + n++, ba = "小八" + n;
		JSONObject v = user(qi), w = user(ba);
		login(TestEnv.newUser());
		JSONObject me = me();
		// me asks v and w asks me, so the list is checked with friendships made from both sides.
		befriend(me, v);
		befriend(w, me);
		String g = friendGroup(me, "同事");
		// Puts v into the new group, so the list also shows the 同事 group name.
		TestEnv.api("friend_save", "token", me.getString("token"), "client_id", v.getString("id"), "remarkname", "", "group_id", g, "hideflag", "0");
		Activity a = PostJobsTest.fromMe(GroupJobsTest.main, R.id.personal_friend);
		assertTrue(a instanceof MyFriendActivity);
		see(a, qi);
		see(a, ba);
		see(a, "同事");
		type(a, R.id.friend_edit, ba);
		// The filter runs on typed text. The wait passes only once 小七 is gone and 小八 remains.
		TestEnv.idleUntil("filtered", 20000, () -> !seen(a).contains(qi) && seen(a).contains(ba));
		// Typing v's id must find v alone, so the same box also matches by id.
		type(a, R.id.friend_edit, v.getString("id"));
		TestEnv.idleUntil("by 居易号", 20000, () -> seen(a).contains(qi) && !seen(a).contains(ba));
		// Clearing the box must bring the full list back.
		type(a, R.id.friend_edit, "");
		see(a, qi);
		tap(a, R.id.friend_set);
		// getNextStartedActivity takes the intent off the queue, so the second check sees only
		// what friend_add started.
		assertEquals(FriendGroupEditActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		tap(a, R.id.friend_add);
		assertEquals(AddFriendActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	/** The phone book: one row per (name, number). */
	public static class Contacts extends ContentProvider {
		/**
		 * Must be set before the provider is queried. Each entry is {name, number}, and a null
		 * array makes query throw.
		 */
		static String[][] rows;

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The cursor is built on the caller's projection, and every row is filled as name,
			// number, 0, 1. The projection must therefore have exactly four columns, or addRow
			// throws. Selection, arguments and sort order are ignored, so every query returns all
			// rows.
			MatrixCursor c = new MatrixCursor(projection);
			for (String[] r : rows)
				c.addRow(new Object[] { r[0], r[1], 0, 1 });
			return c;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	@Test
	public void f2SearchPeopleAndAddFromPhoneContactsOrInvite() throws Exception {
		String name = "小九" + n++;
		JSONObject v = user(name);
		login(TestEnv.newUser());
		Activity hub = start(AddFriendActivity.class, new Intent());
		tap(hub, R.id.menu_row0);
		Activity s = next(hub);
		assertTrue(s instanceof FriendSearchActivity);
		type(s, R.id.search_edit, name);
		((EditText) s.findViewById(R.id.search_edit)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// The search is sent by the editor action, and the result row appears once its text
		// matches the nickname exactly.
		row(s, name).performClick();
		// The row must start the person's screen with v's id as the id extra.
		assertEquals(v.getString("id"), shadowOf(s).getNextStartedActivity().getStringExtra("id"));

		// Rows are set before the provider is registered under the contacts authority. One contact
		// carries v's mobile as stored by user; 王五 is the one expected to get an invitation.
		Contacts.rows = new String[][] { { name, v.getString("mobile") }, { "王五", "13700000009" } };
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		tap(hub, R.id.menu_row1);
		Activity c = next(hub);
		assertTrue(c instanceof ContactActivity);
		row(c, "王五").findViewById(R.id.contact_btn).performClick();
		Intent sms = shadowOf(c).getNextStartedActivity();
		// The invite goes by smsto to the contact's number and carries the invite text from the
		// app's init info.
		assertEquals("smsto:13700000009", sms.getDataString());
		assertEquals(JuyiApplication.getInstance().getSysInitInfo().getMsg_invite(), sms.getStringExtra("sms_body"));
		row(c, name).findViewById(R.id.contact_btn).performClick();
		// Peeking keeps the intent for receiveResult, because next removes it from the queue.
		Intent asked = shadowOf(c).peekNextStartedActivityForResult().intent;
		Activity choose = next(c);
		assertTrue(choose instanceof ChooseGroupActivity);
		tap(choose, R.id.right);
		// ChooseGroupActivity's result, set by its right button, goes back to the contacts screen
		// as the answer to its request.
		shadowOf(c).receiveResult(asked, Activity.RESULT_OK, shadowOf(choose).getResultIntent());
		see(c, "已提交申请，等待对方回应");
		// v's first notice must come from the logged-in account.
		JSONObject notice = data(TestEnv.api("notice_list", "token", v.getString("token"), "keytype", "1", "page", "0"));
		assertEquals(JuyiApplication.getInstance().getUser().getId(), notice.getString("keyid"));
	}

	@Test
	public void f3PersonAddRemarkGroupBlockAndRemove() throws Exception {
		JSONObject stranger = user("路人" + n++), friend = user("老友" + n);
		login(TestEnv.newUser());
		JSONObject me = me();
		befriend(friend, me);
		String g = friendGroup(me, "同学");

		Activity s = start(SelfInfoActivity.class, new Intent().putExtra("id", stranger.getString("id")));
		see(s, "加好友");
		// On a stranger the deal button sends a friend request, and its label then changes.
		tap(s, R.id.info_deal);
		see(s, "等待对方验证");
		// Ticks info_box, then leaves with title_left. Waiting for isFinishing means the save has
		// been sent before the service is read.
		tap(s, R.id.info_box);
		tap(s, R.id.title_left);
		TestEnv.idleUntil("saved", 20000, s::isFinishing);
		// Checks by contains on the id text of the first hidden entry.
		assertTrue(data(TestEnv.api("client_hide_list", "token", me.getString("token"))).getString("id").contains(stranger.getString("id")));
		Activity s2 = start(SelfInfoActivity.class, new Intent().putExtra("id", stranger.getString("id")));
		see(s2, "加好友");
		// A fresh screen must show the box ticked, now read from the service.
		assertTrue(((android.widget.CheckBox) s2.findViewById(R.id.info_box)).isChecked());

		Activity a = start(SelfInfoActivity.class, new Intent().putExtra("id", friend.getString("id")));
		see(a, "解除好友");
		tap(a, R.id.info_remark_view);
		// Peeked before next, which removes the intent the result must answer.
		Intent asked = shadowOf(a).peekNextStartedActivityForResult().intent;
		Activity r = next(a);
		assertTrue(r instanceof RemarknameEditActivity);
		type(r, R.id.nameedit_edit, "老王");
		tap(r, R.id.title_right);
		shadowOf(a).receiveResult(asked, Activity.RESULT_OK, shadowOf(r).getResultIntent());
		see(a, "老王");
		tap(a, R.id.info_group_view);
		// The group choice is a popup, found as the app's latest PopupWindow. The wait for two
		// entries lets the groups load, and position 1 is then picked; the next step expects it to
		// show 同学.
		final PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		final ListView gl = (ListView) pop.getContentView().findViewById(R.id.pop_group_list);
		TestEnv.idleUntil("the friend groups", 20000, () -> gl.getAdapter().getCount() == 2);
		gl.performItemClick(null, 1, 0);
		see(a, "同学");
		tap(a, R.id.info_box);
		tap(a, R.id.title_left);
		TestEnv.idleUntil("saved", 20000, a::isFinishing);
		// Leaving saves remark name, group and hideflag together, and client_get must show all
		// three.
		JSONObject f = data(TestEnv.api("client_get", "token", me.getString("token"), "id", friend.getString("id")));
		assertEquals("老王", f.getString("remarkname"));
		assertEquals(g, f.getString("group_id"));
		assertEquals("1", f.getString("hideflag"));

		Activity b = start(SelfInfoActivity.class, new Intent().putExtra("id", friend.getString("id")));
		see(b, "解除好友");
		// On a friend the same deal button ends the friendship. The label returns to 加好友 and
		// friendflag reads 0.
		tap(b, R.id.info_deal);
		see(b, "加好友");
		assertEquals("0", data(TestEnv.api("client_get", "token", me.getString("token"), "id", friend.getString("id"))).getString("friendflag"));
	}

	@Test
	public void f4ManageFriendGroups() throws Exception {
		login(TestEnv.newUser());
		final JuyiActivity a = (JuyiActivity) start(FriendGroupEditActivity.class, new Intent());
		// This text shows while only the default group exists.
		see(a, "只有默认分组且不可改");
		tap(a, R.id.add_group);
		// Text goes straight into the activity's groupEditDialog field. press then taps the dialog
		// button with that exact label.
		a.groupEditDialog.edit.setText("家人");
		press("添加");
		see(a, "家人");
		row(a, "家人").findViewById(R.id.group_edit).performClick();
		a.groupEditDialog.edit.setText("亲人");
		press("修改");
		see(a, "亲人");
		// data gives the first listed group, which is the renamed one.
		JSONObject g = data(TestEnv.api("friend_group_list", "token", me().getString("token")));
		assertEquals("亲人", g.getString("name"));
		row(a, "亲人").findViewById(R.id.group_delete).performClick();
		press("删除");
		see(a, "只有默认分组且不可改");
		// Deleting the only added group brings the service total to 0 and the default-only text
		// back.
		assertEquals(0, TestEnv.api("friend_group_list", "token", me().getString("token")).getJSONObject("data").getInt("total"));
		tap(a, R.id.title_left);
		// Leaving with title_left sets RESULT_OK for the caller.
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
	}

	@Test
	public void friendInputChecks() throws Exception {
		login(TestEnv.newUser());
		// An empty remark name is refused: saving leaves the screen open.
		Activity r = start(RemarknameEditActivity.class, new Intent().putExtra("name", ""));
		tap(r, R.id.title_right);
		assertFalse(r.isFinishing());
		final JuyiActivity a = (JuyiActivity) start(FriendGroupEditActivity.class, new Intent());
		see(a, "只有默认分组且不可改");
		// Both counts are taken before the empty inputs. After drain they must be unchanged, so
		// neither the empty group name nor the blank search sent friend_group_operate or
		// client_list.
		int ops = GroupJobsTest.sent("friend_group_operate"), lists = GroupJobsTest.sent("client_list");
		tap(a, R.id.add_group);
		press("添加");
		// After 添加 is pressed on an empty name, the dialog and its 添加分组 title are still showing.
		assertTrue(seen(a).contains("添加分组"));
		Activity s = start(FriendSearchActivity.class, new Intent());
		// A single space counts as empty, so the search must not send client_list.
		type(s, R.id.search_edit, " ");
		((EditText) s.findViewById(R.id.search_edit)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		drain();
		assertEquals(ops, GroupJobsTest.sent("friend_group_operate"));
		assertEquals(lists, GroupJobsTest.sent("client_list"));
	}
}
