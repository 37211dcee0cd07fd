/*
 * Drives the group screens of the app under Robolectric and checks what they show and what the
 * service reached through TestEnv.api records; it also holds the helpers FriendJobsTest imports.
 * Tests build owners and groups with direct service calls (token, group, groupGet). login then
 * puts a fresh account into the app's saved preferences, along with a simulated location, and
 * launches the app. The view helpers walk view trees: seen gathers visible texts, find and row
 * locate a view by exact text, and see and row wait through TestEnv.idleUntil until it appears.
 * next starts the screen a tap queued, and sent counts requests in the log named by the
 * juyi.stub.log property, to show that invalid input sent nothing.
 */
package com.welvatro.juyi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.welvatro.juyi.activity.ActivityLocationActivity;
import com.welvatro.juyi.activity.AddGroupActivity;
import com.welvatro.juyi.activity.CommGroupActivity;
import com.welvatro.juyi.activity.GroupDetailActivity;
import com.welvatro.juyi.activity.GroupSearchActivity;
import com.welvatro.juyi.activity.JoinGroupVerifyActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import xtom.frame.util.XtomSharedPreferencesUtil;

/** Jobs E1-E9 (groups), run from the app's start against the web service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GroupJobsTest {

	/** Starts the app logged in as phone (password 123456), the phone being in Beijing; returns the user's token. */
	static String login(String phone) throws Exception {
		// Credentials and the simulated location are in place before LaunchApp.launch, so the app
		// finds both when it starts.
		XtomSharedPreferencesUtil.save(RuntimeEnvironment.getApplication(), "username", phone);
		JuyiUtil.savePassword(RuntimeEnvironment.getApplication(), "123456");
		android.location.Location here = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
		here.setLatitude(39.90);
		here.setLongitude(116.40);
		here.setTime(System.currentTimeMillis());
		shadowOf((android.location.LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE))
				.simulateLocation(here);
		// Kept for tests that begin at the main screen, such as e8 here and f1 in FriendJobsTest.
		main = (android.support.v4.app.FragmentActivity) LaunchApp.launch();
		return JuyiApplication.getInstance().getUser().getToken();
	}

	/** the main screen of the last login */
	static android.support.v4.app.FragmentActivity main;

	static String token(String phone) throws Exception {
		// Logs in through the service only, for accounts that own or join groups but never use the
		// app.
		return data(TestEnv.api("client_login", "username", phone, "password", "123456")).getString("token");
	}

	static JSONObject data(JSONObject envelope) throws Exception {
		// The reply must have success true; otherwise the assertion fails with the whole reply as
		// its message.
		assertTrue(envelope.toString(), envelope.getBoolean("success"));
		Object d = envelope.get("data");
		// When data is an object, the record is items[0]; otherwise data is read as an array and
		// element 0 is taken. An empty list throws JSONException.
		return d instanceof JSONObject ? ((JSONObject) d).getJSONArray("items").getJSONObject(0) : envelope.getJSONArray("data").getJSONObject(0);
	}

	/**
	 * Suffix that keeps group names apart between tests. In e8, n gives the joined group's name,
	 * and the incremented n is shared by the managed and created ones.
	 */
	static int n;

	/** A group made through the stand-in by the user of token; returns its id. */
	static String group(String token, String name, String verifyflag) throws Exception {
		// Every group gets the same place fields, community 21, the question 暗号？ and the given
		// verifyflag. e1 relies on the 21 link and on the 天安门 address.
		return data(TestEnv.api("group_add", "token", token, "name", name, "content", "简介", "district_name", "北京", "address", "天安门",
				"lng", "116.41", "lat", "39.91", "verifyflag", verifyflag, "question", "暗号？", "cmty_id", "21")).getString("id");
	}

	static JSONObject groupGet(String token, String id) throws Exception {
		return data(TestEnv.api("group_get", "token", token, "id", id));
	}

	/** How many requests of this interface the stand-in has had. */
	static int sent(String name) throws Exception {
		int c = 0;
		// The whole log is read on each call. A line counts when it holds " REQ " followed by the
		// name and a space, so a count for client_list skips a client_list2 line. Without the
		// property, new File(null) throws NullPointerException.
		for (String l : java.nio.file.Files.readAllLines(new java.io.File(System.getProperty("juyi.stub.log")).toPath()))
			if (l.contains(" REQ " + name + " "))
				c++;
		return c;
	}

	static <T extends Activity> T start(Class<T> c, Intent it) {
		// setClass replaces any component on the intent with c, so next can pass a started intent
		// as it is. setup brings the activity up to resumed and visible.
		return Robolectric.buildActivity(c, it.setClass(RuntimeEnvironment.getApplication(), c)).setup().get();
	}

	/** The screen a tap on the previous one started, started with the same intent. */
	static Activity next(Activity from) throws Exception {
		// getNextStartedActivity removes the intent from the queue, so a tap's screen can be taken
		// only once. Tests that must answer a for-result request therefore peek its intent first.
		// asSubclass throws ClassCastException when the named class is not an Activity.
		Intent it = shadowOf(from).getNextStartedActivity();
		return start(Class.forName(it.getComponent().getClassName()).asSubclass(Activity.class), it);
	}

	/** Visible texts of the screen and of the dialogs it shows. */
	static List<String> seen(Activity a) {
		List<String> out = new ArrayList<String>(LaunchApp.texts(a));
		// isShowing skips dialogs that were shown earlier but are now closed.
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing())
				collect(d.getWindow().getDecorView(), out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		// An invisible view is skipped together with its whole subtree. EditText is a TextView, so
		// typed text counts here, unlike in find.
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), out);
	}

	/** Taps the view showing text in the dialog on top. */
	static void press(String text) {
		List<Dialog> ds = ShadowDialog.getShownDialogs();
		// Searches from the last shown dialog back, so the dialog on top wins when two show the
		// same label. The first match gets the click, and the search stops.
		for (int i = ds.size() - 1; i >= 0; i--)
			if (ds.get(i).isShowing() && find(ds.get(i).getWindow().getDecorView(), text) != null) {
				find(ds.get(i).getWindow().getDecorView(), text).performClick();
				return;
			}
		throw new AssertionError("no dialog shows " + text);
	}

	static void see(final Activity a, final String text) {
		// Polls the visible texts until one equals text exactly, failing with the text in the
		// message.
		TestEnv.idleUntil("\"" + text + "\" shown", 20000, () -> seen(a).contains(text));
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static void tap(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** The row of a list that shows text, once it shows. */
	static View row(final Activity a, final String text) {
		// find runs once more after the wait to return the view. The texts in the failure message
		// are the ones seen when row was called.
		TestEnv.idleUntil("a row \"" + text + "\" in " + seen(a), 20000, () -> find(a.getWindow().getDecorView(), text) != null);
		return find(a.getWindow().getDecorView(), text);
	}

	private static View find(View v, String text) {
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View c = ((ViewGroup) v).getChildAt(i);
				// Depth-first and in child order, and the first match wins. When the match lies
				// inside a child of an AdapterView, that list item itself is returned. For
				// ListView > row > TextView 小六, the row comes back, so callers can click it or
				// look up its buttons.
				if (c.getParent() instanceof android.widget.AdapterView && find(c, text) != null)
					return c;
				View r = find(c, text);
				if (r != null)
					return r;
			}
		}
		// EditText never matches, so text typed into a search box is not taken for a result.
		return v instanceof TextView && !(v instanceof EditText) && text.equals(((TextView) v).getText().toString()) ? v : null;
	}

	@org.junit.After
	public void drain() {
		// Also reused by FriendJobsTest, and called in mid-test before request counts are
		// compared.
		TestEnv.settle();
	}

	@Test
	public void e1CommunityGroupsAndNearbyGroupsJoin() throws Exception {
		String name = "E1群" + n++;
		// Another account makes an open group (verifyflag 0), which group links to community 21,
		// the one the list then opens.
		String gid = group(token(TestEnv.newUser()), name, "0");
		String me = login(TestEnv.newUser());
		Activity a = start(CommGroupActivity.class, new Intent().putExtra("commid", "21"));
		// performClick returns true only when the join button has a click listener.
		assertTrue(row(a, name).findViewById(R.id.group_btn).performClick());
		// Polls the service. An exception while the join is pending counts as not yet joined.
		TestEnv.idleUntil("joined", 20000, () -> {
			try {
				return "1".equals(groupGet(me, gid).getString("joinflag"));
			} catch (Exception e) {
				return false;
			}
		});
		// The row click is repeated inside the wait until the started intent carries gid as
		// topic_id.
		TestEnv.idleUntil("the row opens the chat", 20000, () -> {
			row(a, name).performClick();
			return gid.equals(shadowOf(a).getNextStartedActivity().getStringExtra("topic_id"));
		});
		// After the title's right button, 天安门, the address group gave, must show.
		tap(a, R.id.commgroup_titleright);
		see(a, "天安门");
	}

	@Test
	public void e2SearchGroupsAndJoin() throws Exception {
		String name = "E2群" + n++;
		String gid = group(token(TestEnv.newUser()), name, "0");
		String me = login(TestEnv.newUser());
		Activity a = start(GroupSearchActivity.class, new Intent());
		// A name no group has must give 没有搜索到 before the real name is searched.
		type(a, R.id.search_edit, "没有这样的群");
		((EditText) a.findViewById(R.id.search_edit)).onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
		see(a, "没有搜索到");
		type(a, R.id.search_edit, name);
		((EditText) a.findViewById(R.id.search_edit)).onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
		assertTrue(row(a, name).findViewById(R.id.group_btn).performClick());
		see(a, "加入成功");
		assertEquals("1", groupGet(me, gid).getString("joinflag"));
	}

	@Test
	public void e3CreateGroupWithItsPlace() throws Exception {
		String me = login(TestEnv.newUser());
		Activity list = start(CommGroupActivity.class, new Intent().putExtra("commid", "21"));
		tap(list, R.id.commgroup_create);
		Activity a = next(list);
		assertTrue(a instanceof AddGroupActivity);
		String name = "E3群" + n++;
		type(a, R.id.addgroup_name, name);
		tap(a, R.id.addgroup_loc_view);
		// The location screen is opened for a result, so its intent is peeked before next removes
		// it. The test waits for a place in actloc_tv, then hands back title_right's result, and
		// the same place must appear in addgroup_loc_tv.
		Intent asked = shadowOf(a).peekNextStartedActivityForResult().intent;
		final Activity loc = next(a);
		assertTrue(loc instanceof ActivityLocationActivity);
		TestEnv.idleUntil("a place", 20000, () -> ((TextView) loc.findViewById(R.id.actloc_tv)).getText().length() > 0);
		String place = ((TextView) loc.findViewById(R.id.actloc_tv)).getText().toString();
		tap(loc, R.id.title_right);
		shadowOf(a).receiveResult(asked, Activity.RESULT_OK, shadowOf(loc).getResultIntent());
		assertEquals(place, ((TextView) a.findViewById(R.id.addgroup_loc_tv)).getText().toString());
		type(a, R.id.addgroup_introduce, "一起玩");
		// addgroup_box is the box groupInputChecks reaches last; without it, creation stops at
		// 请阅读并同意创建规则.
		tap(a, R.id.addgroup_box);
		tap(a, R.id.addgroup_btn);
		see(a, "创建成功");
		// The first group of this list must be the one just created, with the picked place as its
		// address.
		JSONObject g = data(TestEnv.api("group_list", "token", me, "keytype", "1", "keyid", "1", "page", "0"));
		assertEquals(name, g.getString("name"));
		assertEquals(place, g.getString("address"));
		assertEquals("0", g.getString("verifyflag"));
	}

	@Test
	public void e4ViewJoinWithAnswerQuitDismissAndMap() throws Exception {
		String owner = token(TestEnv.newUser());
		String name = "E4群" + n++;
		// Both groups have the same owner: gid asks joiners for an answer (verifyflag 1), and open
		// does not.
		String gid = group(owner, name, "1");
		String open = group(owner, name + "开", "0");
		String me = login(TestEnv.newUser());
		Activity a = start(GroupDetailActivity.class, new Intent().putExtra("groupid", gid));
		see(a, "加入群组");
		assertEquals("1", ((TextView) a.findViewById(R.id.gd_online)).getText().toString()); // the owner is logged in
		tap(a, R.id.gd_btn);
		Activity v = next(a);
		assertTrue(v instanceof JoinGroupVerifyActivity);
		see(v, "暗号？");
		type(v, R.id.joingroupverify_edit, "三号楼");
		tap(v, R.id.joingroupverify_btn);
		see(v, "提交成功，等待对方验证");

		// The map is opened from the detail screen, and the group name must show there.
		tap(a, R.id.gd_loc);
		Activity map = next(a);
		see(map, name);

		Activity b = start(GroupDetailActivity.class, new Intent().putExtra("groupid", open));
		see(b, "加入群组");
		// On an open group, gd_btn joins at once and then reads 删除并退出. A second tap quits and
		// closes the screen, and joinflag then reads 0.
		tap(b, R.id.gd_btn);
		see(b, "删除并退出");
		tap(b, R.id.gd_btn);
		TestEnv.idleUntil("the screen closes", 20000, b::isFinishing);
		assertEquals("0", groupGet(me, open).getString("joinflag"));
	}

	@Test
	public void e4OwnerDismissesGroup() throws Exception {
		String me = login(TestEnv.newUser());
		String name = "E4解散" + n++;
		String gid = group(me, name, "0");
		Activity a = start(GroupDetailActivity.class, new Intent().putExtra("groupid", gid));
		see(a, "解散群组");
		tap(a, R.id.gd_btn);
		TestEnv.idleUntil("the screen closes", 20000, a::isFinishing);
		// After dismissal, group_get must fail. It is called once for the message and once for the
		// check.
		assertTrue(TestEnv.api("group_get", "token", me, "id", gid).toString(), !TestEnv.api("group_get", "token", me, "id", gid).getBoolean("success"));
	}

	/** The edit screen a tap opened for a result, with text typed and saved, handed back to from. */
	static void edit(Activity from, String text) throws Exception {
		// Peeked before next removes it. The wait for isFinishing lets the edit screen set its
		// result intent before it is handed back.
		Intent asked = shadowOf(from).peekNextStartedActivityForResult().intent;
		Activity e = next(from);
		type(e, R.id.groupedit_edit, text);
		tap(e, R.id.title_right);
		TestEnv.idleUntil("saved", 20000, e::isFinishing);
		shadowOf(from).receiveResult(asked, Activity.RESULT_OK, shadowOf(e).getResultIntent());
	}

	@Test
	public void e5EditGroupInfoAndSettings() throws Exception {
		String me = login(TestEnv.newUser());
		String gid = group(me, "E5群" + n++, "0");
		Activity a = start(GroupDetailActivity.class, new Intent().putExtra("groupid", gid));
		see(a, "解散群组");
		tap(a, R.id.gd_name);
		// Uses the n that group left after its increment, so the final check compares the same
		// name.
		edit(a, "新群名" + n);
		see(a, "新群名" + n);
		// gd_join_box1 turns on verification, which the final check reads as verifyflag 1.
		tap(a, R.id.gd_join_box1);
		tap(a, R.id.gd_question_view);
		edit(a, "几号楼？");
		see(a, "几号楼？");
		// The wait needs both the service's hideflag at 1 and the box unticked on screen.
		tap(a, R.id.gd_msg_box1);
		TestEnv.idleUntil("saved", 20000, () -> {
			try {
				return "1".equals(groupGet(me, gid).getString("hideflag")) && !((android.widget.CheckBox) a.findViewById(R.id.gd_msg_box1)).isChecked();
			} catch (Exception e) {
				return false;
			}
		});
		tap(a, R.id.gd_avatar);
		android.widget.PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		pop.getContentView().findViewById(R.id.imageway_album).performClick();
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		// The album choice starts a pick for result, which is answered with a content uri.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(android.net.Uri.parse("content://media/external/images/media/1")));
		// The app then starts a crop for result. The test writes fixed bytes from a base64 literal
		// to the crop's EXTRA_OUTPUT path before answering the crop.
		Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
		java.nio.file.Files.write(new java.io.File(((android.net.Uri) crop.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT)).getPath()).toPath(),
				java.util.Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg=="));
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent());
		// The upload counts as done once imgurl starts with http.
		TestEnv.idleUntil("the avatar stored", 20000, () -> {
			try {
				return groupGet(me, gid).getString("imgurl").startsWith("http");
			} catch (Exception e) {
				return false;
			}
		});
		tap(a, R.id.gd_back);
		TestEnv.idleUntil("the screen closes", 20000, a::isFinishing);
		// Leaving with gd_back saves the settings, and the group must be first in group_hide_list.
		assertEquals(gid, data(TestEnv.api("group_hide_list", "token", me)).getString("id"));
		JSONObject g = groupGet(me, gid);
		assertEquals("新群名" + n, g.getString("name"));
		assertEquals("1", g.getString("verifyflag"));
		assertEquals("几号楼？", g.getString("question"));
	}

	@Test
	public void e6MembersAndAdmins() throws Exception {
		// This member logs in only through the service. Its token and id are kept for the join,
		// the admin dialog and the final check.
		JSONObject other = data(TestEnv.api("client_login", "username", TestEnv.newUser(), "password", "123456"));
		String ot = other.getString("token"), oid = other.getString("id");
		String me = login(TestEnv.newUser());
		String gid = group(me, "E6群" + n++, "0");
		// group_operate with keytype 11 is the same call e8 uses to join groups. Here it makes
		// other a member, and client_save names it 小六 for the rows.
		TestEnv.api("group_operate", "token", ot, "keytype", "11", "id", gid, "keyid", "0", "content", "");
		TestEnv.api("client_save", "token", ot, "keytype", "1", "keyvalue", "小六");
		Activity d = start(GroupDetailActivity.class, new Intent().putExtra("groupid", gid));
		see(d, "解散群组");
		tap(d, R.id.gd_mem_view);
		Activity a = next(d);
		row(a, "小六");
		// The owners-and-admins row opens a dialog. other's id typed into dialog_edit plus
		// dialog_right makes other an admin, which shows as the cancel button on its row.
		row(a, "群主和群管理员").performClick();
		see(a, "添加管理员");
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_edit)).setText(oid);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_right).performClick();
		TestEnv.idleUntil("an admin", 20000, () -> row(a, "小六").findViewById(R.id.groupmem_cancel).isShown());
		// Cancelling asks for confirmation; 解除 removes the admin and the button hides again.
		row(a, "小六").findViewById(R.id.groupmem_cancel).performClick();
		see(a, "确定解除TA的管理员权限？");
		press("解除");
		TestEnv.idleUntil("no admin", 20000, () -> !row(a, "小六").findViewById(R.id.groupmem_cancel).isShown());

		// Members are removed in a separate screen, by a long click and a confirmation. The row
		// goes, and the service reports joinflag 0 for other.
		tap(d, R.id.gd_delete);
		Activity del = next(d);
		row(del, "小六").performLongClick();
		see(del, "确定删除该成员？");
		press("删除");
		TestEnv.idleUntil("removed", 20000, () -> !seen(del).contains("小六"));
		assertEquals("0", groupGet(ot, gid).getString("joinflag"));
	}

	@Test
	public void e7LinkGroupToCommunities() throws Exception {
		String me = login(TestEnv.newUser());
		String gid = group(me, "E7群" + n++, "0");
		Activity d = start(GroupDetailActivity.class, new Intent().putExtra("groupid", gid));
		see(d, "解散群组");
		tap(d, R.id.gd_comm);
		final Activity a = next(d);
		// The new group starts linked to one community, shown as 阳光社区.
		see(a, "阳光社区");
		// Typing community id 22 and tapping groupcomm_img links it, which shows as 和平社区.
		type(a, R.id.groupcomm_edit, "22");
		tap(a, R.id.groupcomm_img);
		see(a, "和平社区");
		// Each linked community is a child of groupcomm_ll with its own comm_cancel, so the child
		// holding 阳光社区 is found and its cancel tapped.
		ViewGroup ll = (ViewGroup) a.findViewById(R.id.groupcomm_ll);
		for (int i = 0; i < ll.getChildCount(); i++)
			if (find(ll.getChildAt(i), "阳光社区") != null)
				ll.getChildAt(i).findViewById(R.id.comm_cancel).performClick();
		see(a, "确定取消关联社区？");
		press("确定");
		TestEnv.idleUntil("unlinked", 20000, () -> !seen(a).contains("阳光社区"));
		// The service must then list only community 22 for the group.
		JSONObject c = TestEnv.api("cmty_list", "keytype", "5", "keyid", gid, "district_name", "无", "client_id", "0", "page", "0").getJSONObject("data");
		assertEquals(1, c.getInt("total"));
		assertEquals("22", c.getJSONArray("items").getJSONObject(0).getString("id"));
	}

	@Test
	public void e8MyGroupsCreatedJoinedManaged() throws Exception {
		String other = token(TestEnv.newUser());
		String joined = "E8加入" + n++, managed = "E8管理" + n;
		// other owns both groups. me joins each with keytype 11, and other then sends keytype 8 on
		// m with me's id, after which m is expected on the managed page.
		String j = group(other, joined, "0"), m = group(other, managed, "0");
		String me = login(TestEnv.newUser());
		String mine = "E8创建" + n;
		group(me, mine, "0");
		TestEnv.api("group_operate", "token", me, "keytype", "11", "id", j, "keyid", "0", "content", "");
		TestEnv.api("group_operate", "token", me, "keytype", "11", "id", m, "keyid", "0", "content", "");
		TestEnv.api("group_operate", "token", other, "keytype", "8", "id", m, "keyid", JuyiApplication.getInstance().getUser().getId(), "content", "");
		Activity a = PostJobsTest.fromMe(main, R.id.personal_group);
		// Pages 0, 1 and 2 of the ViewPager hold created, joined and managed groups.
		see(a, mine);
		((android.support.v4.view.ViewPager) a.findViewById(R.id.viewpager)).setCurrentItem(1);
		see(a, joined);
		((android.support.v4.view.ViewPager) a.findViewById(R.id.viewpager)).setCurrentItem(2);
		see(a, managed);
		// A row on the joined page must open the chat with the group id as topic_id.
		row(a, joined).performClick();
		assertEquals(j, shadowOf(a).getNextStartedActivity().getStringExtra("topic_id"));
	}

	@Test
	public void e9GroupActivities() throws Exception {
		String other = token(TestEnv.newUser());
		String empty = group(other, "E9空" + n++, "0");
		String me = login(TestEnv.newUser());
		String gid = group(me, "E9群" + n, "0");
		String act = "E9活动" + n;
		// The activity is made by the logged-in owner through activity_add, and data asserts the
		// call succeeded.
		data(TestEnv.api("activity_add", "token", me, "id", "0", "name", act, "content", "一起跑步", "type_id", "1", "district_name", "北京",
				"mainbegintime", "2030-01-01 08:00:00", "mainendtime", "2030-01-01 10:00:00", "signupbegintime", "2026-01-01 08:00:00",
				"signupendtime", "2029-12-31 08:00:00", "lng", "116.4", "lat", "39.9", "address", "公园", "maxmembercount", "10", "paytype", "1",
				"payprice", "0", "repeatflag", "0", "signupcheckflag", "0", "signupareatype", "1", "areaids", "无", "signuptype", "28"));
		Activity d = start(GroupDetailActivity.class, new Intent().putExtra("groupid", gid));
		see(d, "解散群组");
		tap(d, R.id.gd_activity);
		see(next(d), act);
		// The other owner's group has no activities and must show the empty message.
		see(start(com.welvatro.juyi.activity.GroupActsActivity.class, new Intent().putExtra("groupid", empty)), "该群组还没有活动");
	}

	@Test
	public void groupInputChecks() throws Exception {
		login(TestEnv.newUser());
		Activity a = start(AddGroupActivity.class, new Intent());
		// Each tap of addgroup_btn stops at the first missing input, in this order: name, place,
		// introduction, question when verification is on, and last the rules agreement.
		tap(a, R.id.addgroup_btn);
		see(a, "请输入群名称");
		type(a, R.id.addgroup_name, "群");
		tap(a, R.id.addgroup_btn);
		see(a, "请选择群地点");
		tap(a, R.id.addgroup_loc_view);
		// The place is answered straight into the pending request with lng, lat and address,
		// without starting the location screen. getNextStartedActivityForResult removes the
		// request from the queue.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("lng", "116.4").putExtra("lat", "39.9").putExtra("address", "天安门"));
		tap(a, R.id.addgroup_btn);
		see(a, "请输入群简介");
		type(a, R.id.addgroup_introduce, "简介");
		// box1 turns verification on, so a question becomes required; box0 turns it off again so
		// the check moves on.
		tap(a, R.id.addgroup_box1);
		tap(a, R.id.addgroup_btn);
		see(a, "请输入验证问题");
		tap(a, R.id.addgroup_box0);
		tap(a, R.id.addgroup_btn);
		see(a, "请阅读并同意创建规则");

		// A Group built from only an id and a question is enough for the verify screen.
		com.welvatro.juyi.model.Group g = new com.welvatro.juyi.model.Group(new JSONObject().put("id", "1").put("question", "问题"));
		Activity v = start(JoinGroupVerifyActivity.class, new Intent().putExtra("group", g));
		tap(v, R.id.joingroupverify_btn);
		see(v, "请填写验证答案");
		String gid = group(JuyiApplication.getInstance().getUser().getToken(), "查验群", "0");
		// Taken before the empty community link and the empty admin dialog. After drain the count
		// must be unchanged.
		int ops = sent("group_operate");
		Activity c = start(com.welvatro.juyi.activity.GroupCommActivity.class, new Intent().putExtra("groupid", gid));
		see(c, "阳光社区");
		// groupcomm_edit is still empty when the link button is tapped.
		tap(c, R.id.groupcomm_img);
		Activity m = start(com.welvatro.juyi.activity.GroupMemActivity.class, new Intent().putExtra("group", new com.welvatro.juyi.model.Group(groupGet(
				JuyiApplication.getInstance().getUser().getToken(), gid))));
		row(m, "群主和群管理员").performClick();
		// dialog_right with an empty field must leave the dialog showing.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_right).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		drain();
		assertEquals(ops, sent("group_operate"));
		// With str empty, saving must show 输入不能为空 rather than send anything.
		Activity e = start(com.welvatro.juyi.activity.GroupEditActivity.class, new Intent().putExtra("type", 1).putExtra("str", "").putExtra("groupid", "1"));
		tap(e, R.id.title_right);
		see(e, "输入不能为空");
	}
}
