/*
 * End-to-end checks of posting: the app's screens run under Robolectric against a local web
 * service that TestEnv starts, while direct service calls do the setup and read back the results.
 * call posts form fields and returns the envelope's data. freshUser chains registration, login and
 * joining community 21. openCommunity and launchAs store the login before LaunchApp starts the
 * main screen. tap, shown, shownText and find look for views across the activity's windows and
 * popups, and waitDialog polls the latest alert. Screens the app starts are never run
 * automatically, so each test builds the next activity from the captured intent and passes results
 * back with receiveResult.
 */
package com.welvatro.juyi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.welvatro.juyi.activity.AddBlogActivity;
import com.welvatro.juyi.fragment.CertainCommFragment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import xtom.frame.util.XtomSharedPreferencesUtil;

/** Jobs C1-C9: posts, driven from the main screen against the web service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PostJobsTest {
	/**
	 * Added to the time-based phone number, so that two users created within the same microsecond
	 * still get different numbers.
	 */
	private static int seq;

	/** Answers still under way from an earlier test reach no screen of this one, and this test's reach none of the next. */
	@org.junit.Before
	@org.junit.After
	public void drain() {
		TestEnv.start();
		TestEnv.settle();
	}

	/** Calls the stand-in directly (setup and checks only) and returns the envelope's data. */
	static Object call(String svc, String... kv) throws Exception {
		// kv alternates keys and values. Only the values are URL-encoded, and an odd length throws
		// at kv[i + 1]. Example: ("a","1","b","x y") gives a=1&b=x+y.
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2)
			b.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		// The value from TestEnv.start() is the base that the service path is appended to
		// directly.
		HttpURLConnection c = (HttpURLConnection) new URL(TestEnv.start() + "index.php/webservice/index/" + svc).openConnection();
		// Turning on output makes HttpURLConnection send the form body as a POST.
		c.setDoOutput(true);
		try (OutputStream o = c.getOutputStream()) {
			o.write(b.toString().getBytes("UTF-8"));
		}
		JSONObject env = new JSONObject(new String(c.getInputStream().readAllBytes(), "UTF-8"));
		// The whole envelope is the failure message, so a refused call shows the service's msg and
		// error_code.
		assertTrue(env.toString(), env.getBoolean("success"));
		// opt gives null when the envelope has no data. Callers cast the result to JSONArray or
		// JSONObject, depending on the service.
		return env.opt("data");
	}

	/** A new user who has joined community 21; returns {phone, token, id}. */
	static String[] freshUser() throws Exception {
		// Builds "139" plus 8 zero-padded digits from microseconds plus seq, modulo 10^8, which
		// gives an 11-digit number. Example: a sum ending in 1234567 gives 13901234567.
		String phone = "139" + String.format("%08d", (System.nanoTime() / 1000 + seq++) % 100000000);
		call("code_get", "keytype", "1", "username", phone);
		// code_verify needs the code that TestEnv recorded for this phone. It returns a temp_token
		// that client_add then requires.
		String temp = ((JSONArray) call("code_verify", "keytype", "1", "username", phone, "code", TestEnv.lastCode(phone)))
				.getJSONObject(0).getString("temp_token");
		// The nickname ends with the last four digits of the phone. Tests later look for that text
		// as the name shown for this user.
		call("client_add", "temp_token", temp, "username", phone, "password", "123456", "nickname", "发帖人" + phone.substring(7), "invitecode", "");
		JSONObject me = ((JSONArray) call("client_login", "username", phone, "password", "123456")).getJSONObject(0);
		String token = me.getString("token");
		// Joins community 21. openCommunity and the posts made by newPost assume the user is a
		// member.
		call("cmty_operate", "token", token, "keytype", "1", "group_id", "0", "cmty_id", "21", "answer", "");
		return new String[] { phone, token, me.getString("id") };
	}

	/** Starts the app logged in as phone and opens community 21's home; returns the main screen. */
	static FragmentActivity openCommunity(String phone) throws Exception {
		// The app reads these saved credentials to log in at launch. The password must match the
		// one freshUser registered.
		XtomSharedPreferencesUtil.save(RuntimeEnvironment.getApplication(), "username", phone);
		JuyiUtil.savePassword(RuntimeEnvironment.getApplication(), "123456");
		final FragmentActivity a = (FragmentActivity) LaunchApp.launch();
		// The broadcast tells the main screen to show community 21 in its first tab.
		a.sendBroadcast(new Intent("com.welvatro.juyi.changefragment").putExtra("id", "21"));
		// Loading is done only when tab0 holds the community fragment, its write button is
		// visible, the name has arrived and the horizontal strip has more than one child.
		TestEnv.idleUntil("the community home", 20000, () -> {
			Fragment f = a.getSupportFragmentManager().findFragmentByTag("tab0");
			return f instanceof CertainCommFragment && f.getView() != null && f.getView().findViewById(R.id.cc_write).isShown()
					&& "阳光社区".equals(((android.widget.TextView) f.getView().findViewById(R.id.cc_name)).getText().toString())
					&& ((ViewGroup) f.getView().findViewById(R.id.hsv_content)).getChildCount() > 1;
		});
		return a;
	}


	/** Starts the app logged in as phone; returns the main screen. */
	static Activity launchAs(String phone) throws Exception {
		XtomSharedPreferencesUtil.save(RuntimeEnvironment.getApplication(), "username", phone);
		JuyiUtil.savePassword(RuntimeEnvironment.getApplication(), "123456");
		return LaunchApp.launch();
	}

	static String newPost(String token, String text) throws Exception {
		// relaytype and relay_id are 0, so this is an original post and not a forward. The new
		// post's id is returned.
		return ((JSONArray) call("blog_add", "token", token, "content", text, "type_id", "0", "cmty_id", "21", "relaytype", "0", "relay_id", "0"))
				.getJSONObject(0).getString("id");
	}

	static <T extends Activity> T start(Class<T> c, Intent it) {
		// setup takes the activity to resumed, and visible attaches its window so that isShown
		// checks can pass.
		return Robolectric.buildActivity(c, it).setup().visible().get();
	}

	/** A view with this id in the activity or in a popup window it shows. */
	static View shown(Activity a, int id) {
		// Idling first lets popups requested by the previous click get attached. Windows are
		// scanned newest first, so the latest popup wins.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		java.util.List<View> ws = ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(a.getWindowManager())).getViews();
		for (int i = ws.size() - 1; i >= 0; i--)
			if (ws.get(i).findViewById(id) != null && ws.get(i).isShown())
				return ws.get(i).findViewById(id);
		return null;
	}

	/** Taps the list row (or view) that shows this text, on the screen or else in its newest window that has it. */
	static void tap(Activity a, String text) {
		// Waits until the text is shown. The view is then climbed until its parent is an
		// AdapterView, so that a list row is clicked and fires the item listener. Outside a list,
		// the text view itself is clicked.
		TestEnv.idleUntil(text, 20000, () -> shownText(a, text) != null);
		View v = shownText(a, text), row = v;
		while (row.getParent() instanceof View && !(row.getParent() instanceof android.widget.AdapterView))
			row = (View) row.getParent();
		(row.getParent() instanceof android.widget.AdapterView ? row : v).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** A shown text view with this text on the activity's screen, else in the newest of its popups and dialogs that has it. */
	static View shownText(Activity a, String text) {
		java.util.List<View> ws = new ArrayList<View>(((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow
				.extract(a.getWindowManager())).getViews());
		// The decor view is added last, and the scan runs from the end, so the activity's own
		// screen is searched before any popup.
		ws.add(a.getWindow().getDecorView());
		for (int i = ws.size() - 1; i >= 0; i--) {
			View v = find(ws.get(i), x -> x instanceof android.widget.TextView && x.isShown() && text.equals(((android.widget.TextView) x).getText().toString()));
			// Unwrapping ContextWrappers finds the activity that owns the view. A view whose chain
			// never reaches a is skipped, so a window belonging to another activity is passed
			// over.
			android.content.Context c = v == null ? null : v.getContext();
			while (c != a && c instanceof android.content.ContextWrapper)
				c = ((android.content.ContextWrapper) c).getBaseContext();
			if (c == a)
				return v;
		}
		return null;
	}

	/**
	 * Depth-first, pre-order search that returns the first match. Leaves end the recursion because
	 * the loop needs a ViewGroup.
	 */
	static View find(View v, java.util.function.Predicate<View> p) {
		if (p.test(v))
			return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View r = find(((ViewGroup) v).getChildAt(i), p);
			if (r != null)
				return r;
		}
		return null;
	}

	static View frag(FragmentActivity a, int id) {
		// tab0 is the fragment openCommunity waited for. Calling this before that point fails with
		// a NullPointerException.
		return a.getSupportFragmentManager().findFragmentByTag("tab0").getView().findViewById(id);
	}

	static String dialogText() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Returns null when no alert has been shown or the latest one is closed, so waitDialog
		// keeps polling.
		return d == null || !d.isShowing() ? null : String.valueOf(shadowOf(d).getMessage());
	}

	static void waitDialog(String text) {
		TestEnv.idleUntil("dialog " + text, 20000, () -> text.equals(dialogText()));
	}

	static JSONObject myPost(String token) throws Exception {
		// Lists the user's own posts across all communities. getJSONObject(0) throws when the list
		// is empty, and the polling lambdas treat that as "not yet".
		JSONArray l = ((JSONObject) call("blog_list", "token", token, "keytype", "4", "keyid", "0", "cmty_id", "0", "district_name", "无", "page", "0"))
				.getJSONArray("items");
		return l.getJSONObject(0);
	}

	@Test
	public void c1WritePostWithTypeEmojiPictureAndVoice() throws Exception {
		String[] u = freshUser();
		FragmentActivity main = openCommunity(u[0]);
		// The write button starts AddBlogActivity through an intent. The test captures it and
		// builds the screen itself.
		frag(main, R.id.cc_write).performClick();
		Intent it = shadowOf(main).getNextStartedActivity();
		AddBlogActivity a = Robolectric.buildActivity(AddBlogActivity.class, it).setup().get();
		((EditText) a.findViewById(R.id.addblog_edit)).setText("卖旧书");
		// topic type: the second page of the pager is the first grid
		a.findViewById(R.id.addblog_tab_box).performClick();
		// Lets the pager fill its grids before the type at position 1 is picked. The final
		// assertion on name expects that type.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		((GridView) find(a.findViewById(R.id.tab_viewpager), v -> v instanceof GridView)).performItemClick(null, 1, 0);
		// emoji
		a.findViewById(R.id.addblog_face_box).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// Picks the first emoji image, which is why the stored content must start with the text
		// followed by a bracket.
		find(a.findViewById(R.id.addblog_face_view), v -> v instanceof ImageView && v.getContentDescription() != null).performClick();
		// a picture from the album
		File pic = new File(a.getFilesDir(), "p.jpg");
		android.graphics.Bitmap bm = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888);
		try (OutputStream o = new java.io.FileOutputStream(pic)) {
			bm.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, o);
		}
		a.findViewById(R.id.addblog_camera_box).performClick();
		// Registers the media content provider that the camera path needs before the camera button
		// is pressed.
		Robolectric.setupContentProvider(MessageJobsTest.Media.class, "media");
		a.findViewById(R.id.addblog_camera).performClick();
		Intent cam = shadowOf(a).getNextStartedActivity();
		assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, cam.getAction());
		// Acts as the camera: copies the picture into the file named by EXTRA_OUTPUT, then returns
		// RESULT_OK.
		java.nio.file.Files.copy(pic.toPath(), new File(((android.net.Uri) cam.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT)).getPath()).toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		shadowOf(a).receiveResult(cam, Activity.RESULT_OK, null);
		LaunchApp.waitForText(a, "1张图片");
		a.findViewById(R.id.addblog_album).performClick();
		Intent album = shadowOf(a).getNextStartedActivity();
		ArrayList<String> imgs = new ArrayList<String>();
		// late.jpg does not exist yet. It is written only after the first send, so that send can
		// upload just the two existing files.
		File late = new File(a.getFilesDir(), "late.jpg");
		imgs.add(pic.getPath());
		imgs.add(late.getPath());
		shadowOf(a).receiveResult(album, Activity.RESULT_OK, new Intent().putStringArrayListExtra("images", imgs));
		// press and hold to record
		a.findViewById(R.id.addblog_luyin_box).performClick();
		ImageView mic = (ImageView) a.findViewById(R.id.addblog_microphone);
		// The long click starts recording. About 1.2 s of real time passes before the release, and
		// the check on duration expects 1.
		mic.performLongClick();
		Thread.sleep(1200);
		long t = SystemClock.uptimeMillis();
		mic.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
		// The trash icon appears only once a recording exists, which shows the release ended the
		// take.
		TestEnv.idleUntil("recorded", 5000, () -> a.findViewById(R.id.addblog_trash).getVisibility() == View.VISIBLE);
		a.findViewById(R.id.title_right).performClick();
		// the last picture is missing when its turn comes: the second tap sends only what is left
		TestEnv.idleUntil("two pictures up", 10000, () -> {
			try {
				return myPost(u[1]).getInt("imgcount") == 2;
			} catch (Exception e) {
				return false;
			}
		});
		// Lets the first send finish completely before the missing file appears, so the second tap
		// is a separate retry.
		TestEnv.settle();
		java.nio.file.Files.copy(pic.toPath(), late.toPath());
		a.findViewById(R.id.title_right).performClick();
		waitDialog("发帖成功");
		JSONObject b = myPost(u[1]);
		assertTrue(b.getString("content"), b.getString("content").startsWith("卖旧书["));
		assertEquals("21", b.getString("cmty_id"));
		// Three pictures after the retry. A total of 1 shows the retry added to the same post
		// instead of creating a second one.
		assertEquals(3, b.getInt("imgcount"));
		assertEquals(1, ((JSONObject) call("blog_list", "token", u[1], "keytype", "4", "keyid", "0", "cmty_id", "0", "district_name", "无", "page", "0")).getInt("total"));
		assertTrue(b.getString("audiourl").contains("/uploads/"));
		assertEquals("1", b.getString("duration"));
		assertEquals("二手", b.getString("name"));
	}

	@Test
	public void c2ReadPostWithRepliesAndLikers() throws Exception {
		String[] u = freshUser(), v = freshUser();
		String id = newPost(u[1], "有人一起跑步吗");
		// v's operation counts as a like here: the detail screen must show one liker, and the
		// likers page must list v's nickname.
		call("blog_saveoperate", "token", v[1], "id", id, "keytype", "2");
		call("reply_add", "token", v[1], "keytype", "2", "keyid", id, "content", "我来", "parentid", "0", "parentcontent", "无", "replytype", "1");
		call("reply_add", "token", u[1], "keytype", "2", "keyid", id, "content", "我也来", "parentid", "0", "parentcontent", "无", "replytype", "1");
		FragmentActivity main = openCommunity(u[0]);
		tap(main, "有人一起跑步吗");
		Intent it = shadowOf(main).getNextStartedActivity();
		assertEquals(id, it.getStringExtra("id"));
		Activity d = start(com.welvatro.juyi.activity.BlogDetailActivity.class, it);
		// Waiting for the like count also ensures the replies have loaded before the floor labels
		// are read.
		LaunchApp.waitForText(d, "1人赞过");
		java.util.List<String> t = LaunchApp.texts(d);
		assertEquals(t.toString(), "我来", t.get(t.indexOf("沙发") + 1)); // the first reply's floor
		d.findViewById(R.id.blog_zan_view).performClick();
		Activity z = start(com.welvatro.juyi.activity.DianzanActivity.class, shadowOf(d).getNextStartedActivity());
		LaunchApp.waitForText(z, "发帖人" + v[0].substring(7));
	}

	@Test
	public void c3ReplyToPostAndFloor() throws Exception {
		String[] u = freshUser();
		String id = newPost(u[1], "求推荐理发店");
		launchAs(u[0]);
		Activity d = start(com.welvatro.juyi.activity.BlogDetailActivity.class, new Intent().putExtra("id", id));
		LaunchApp.waitForText(d, "求推荐理发店");
		d.findViewById(R.id.bd_reply_writer).performClick();
		Intent it = shadowOf(d).getNextStartedActivity();
		Activity r = start(com.welvatro.juyi.activity.AddReplyActivity.class, it);
		((EditText) r.findViewById(R.id.addreply_edit)).setText("楼下那家");
		r.findViewById(R.id.addreply_gou).performClick();
		waitDialog("评论成功");
		// Advances the looper 2 seconds so the delayed finish after the success dialog can run.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
		assertTrue(r.isFinishing());
		// Hands the reply screen's result back to the detail screen, which then reloads its
		// replies.
		shadowOf(d).receiveResult(it, Activity.RESULT_OK, shadowOf(r).getResultIntent());
		LaunchApp.waitForText(d, "沙发");
		assertTrue(LaunchApp.texts(d).contains("楼下那家"));
		// Replies to the first floor, so the stored parentcontent must start with that floor's
		// label.
		d.findViewById(R.id.reply_reply).performClick();
		Activity f = start(com.welvatro.juyi.activity.AddReplyActivity.class, shadowOf(d).getNextStartedActivity());
		((EditText) f.findViewById(R.id.addreply_edit)).setText("哪家？");
		f.findViewById(R.id.addreply_gou).performClick();
		waitDialog("评论成功");
		JSONArray replies = ((JSONObject) call("reply_list", "keytype", "2", "keyid", id, "page", "0")).getJSONArray("items");
		JSONObject last = replies.getJSONObject(replies.length() - 1);
		assertEquals("哪家？", last.getString("content"));
		assertTrue(last.getString("parentcontent"), last.getString("parentcontent").startsWith("回复沙发"));
	}

	@Test
	public void c4LikeCollectSubscribeAndDeletePost() throws Exception {
		String[] u = freshUser();
		String id = newPost(u[1], "周末市集");
		launchAs(u[0]);
		Activity d = start(com.welvatro.juyi.activity.BlogDetailActivity.class, new Intent().putExtra("id", id));
		LaunchApp.waitForText(d, "周末市集");
		// Liking must update the count on screen. The collect and subscribe actions after it are
		// checked through the flags in the service's list.
		d.findViewById(R.id.bd_zan).performClick();
		LaunchApp.waitForText(d, "1人赞过");
		d.findViewById(R.id.bd_share).performClick();
		TestEnv.idleUntil("collected", 20000, () -> {
			try {
				return myPost(u[1]).getString("loveflag").equals("1");
			} catch (Exception e) {
				return false;
			}
		});
		d.findViewById(R.id.bd_more).performClick();
		shown(d, R.id.blogmore_ding).performClick();
		waitDialog("订阅成功");
		JSONObject b = myPost(u[1]);
		assertEquals("1", b.getString("goodflag"));
		assertEquals("1", b.getString("subflag"));
		d.findViewById(R.id.bd_more).performClick();
		shown(d, R.id.blogmore_delete).performClick();
		// Taps the confirm choice of the delete prompt.
		tap(d, "删除");
		waitDialog("已删除");
		// After deletion the user's own list is empty.
		assertEquals(0, ((JSONObject) call("blog_list", "token", u[1], "keytype", "4", "keyid", "0", "cmty_id", "0", "district_name", "无", "page", "0")).getJSONArray("items").length());
	}

	@Test
	public void c5ForwardPostToCommunityAndCopyLink() throws Exception {
		String[] u = freshUser();
		String id = newPost(u[1], "转我一下");
		launchAs(u[0]);
		Activity d = start(com.welvatro.juyi.activity.BlogDetailActivity.class, new Intent().putExtra("id", id));
		LaunchApp.waitForText(d, "转我一下");
		d.findViewById(R.id.bd_zhuan).performClick();
		tap(d, "复制链接");
		android.content.ClipboardManager cm = (android.content.ClipboardManager) d.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
		// The copied link must end with the share path for this post id and keytype 2.
		assertTrue(cm.getPrimaryClip().getItemAt(0).getText().toString().endsWith("share/sdk.php?id=" + id + "&keytype=2"));
		d.findViewById(R.id.bd_zhuan).performClick();
		tap(d, "居易");
		// Gives the share popup 300 ms to appear after the app choice is tapped.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
		shown(d, R.id.blogzhuan_comm).performClick();
		Intent it = shadowOf(d).getNextStartedActivity();
		Activity c = start(com.welvatro.juyi.activity.SelectCommActivity.class, it);
		tap(c, "阳光社区");
		assertTrue(c.isFinishing());
		// The picker finishes by itself once a community is tapped. Its result is handed back so
		// the forward dialog opens.
		shadowOf(d).receiveResult(it, Activity.RESULT_OK, shadowOf(c).getResultIntent());
		TestEnv.idleUntil("forward dialog", 5000, () -> shown(d, R.id.dialog_edit) != null);
		shown(d, R.id.dialog_right).performClick();
		waitDialog("转发成功");
		JSONObject b = myPost(u[1]);
		// The dialog text was left untouched, and the forward stores it as content with relaytype
		// 1 pointing at the original post.
		assertEquals("转发分享", b.getString("content"));
		assertEquals("1", b.getString("relaytype"));
		assertEquals(id, b.getString("relay_id"));
		assertEquals("转我一下", b.getString("relay_content"));
	}

	@Test
	public void c6SearchPostsInCommunity() throws Exception {
		FragmentActivity main = openCommunity(freshUser()[0]);
		frag(main, R.id.cc_operate).performClick();
		shown(main, R.id.comm_more_share).performClick();
		Activity s = start(com.welvatro.juyi.activity.BlogSearchActivity.class, shadowOf(main).getNextStartedActivity());
		EditText e = (EditText) s.findViewById(R.id.shareselect_edit);
		// A blank query must not start a search, so the progress bar stays hidden.
		e.setText(" ");
		e.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
		assertEquals(View.GONE, s.findViewById(R.id.progressbar).getVisibility());
		e.setText("自行车");
		e.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
		// Relies on a post with this text already existing on the service.
		LaunchApp.waitForText(s, "出一辆八成新的自行车");
		e.setText("没有这种帖子");
		e.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
		LaunchApp.waitForText(s, "没有搜索到");
	}

	/** Opens a page of the Me tab through its entry; returns the screen it starts. */
	static Activity fromMe(FragmentActivity main, int entry) {
		// main_tab4 opens the Me tab. Its fragment is tagged tab4 and is waited for until the
		// entry is visible.
		main.findViewById(R.id.main_tab4).performClick();
		TestEnv.idleUntil("the Me tab", 20000, () -> {
			Fragment f = main.getSupportFragmentManager().findFragmentByTag("tab4");
			return f != null && f.getView() != null && f.getView().findViewById(entry).isShown();
		});
		main.getSupportFragmentManager().findFragmentByTag("tab4").getView().findViewById(entry).performClick();
		Intent it = shadowOf(main).getNextStartedActivity();
		try {
			// Builds whichever activity the entry started, resolved by the class name in the
			// intent.
			return start(Class.forName(it.getComponent().getClassName()).asSubclass(Activity.class), it);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void c7c9CollectionsOpenPromotedPost() throws Exception {
		String[] u = freshUser();
		// Adds shop 71 and promoted post 37 to the user's collections, which the collection screen
		// then lists.
		call("shop_operate", "token", u[1], "id", "71", "keytype", "1");
		call("blog_saveoperate", "token", u[1], "id", "37", "keytype", "3");
		Activity c = fromMe((FragmentActivity) launchAs(u[0]), R.id.personal_collect);
		LaunchApp.waitForText(c, "老北京火锅");
		((android.support.v4.view.ViewPager) find(c.getWindow().getDecorView(), v -> v instanceof android.support.v4.view.ViewPager)).setCurrentItem(1);
		tap(c, "社区便民服务上线啦");
		Activity d = start(com.welvatro.juyi.activity.SpreadDetailActivity.class, shadowOf(c).getNextStartedActivity());
		assertTrue(LaunchApp.texts(d).containsAll(java.util.Arrays.asList("居易推广", "社区便民服务上线啦")));
		// The promoted post has no video, so the video view must be gone.
		assertEquals(View.GONE, d.findViewById(R.id.blog_video).getVisibility());
		call("blog_saveoperate", "token", u[1], "id", "37", "keytype", "5");
	}

	@Test
	public void c8MyPosts() throws Exception {
		String[] u = freshUser();
		String id = newPost(u[1], "我的第一帖");
		Activity m = fromMe((FragmentActivity) launchAs(u[0]), R.id.personal_topic);
		LaunchApp.waitForText(m, "我的第一帖");
		// Likes the post from the list. Settling first lets the request reach the service before
		// goodcount is read.
		m.findViewById(R.id.blog_good).performClick();
		TestEnv.settle();
		assertEquals(1, ((JSONArray) call("blog_get", "token", u[1], "id", id)).getJSONObject(0).getInt("goodcount"));
		assertTrue(LaunchApp.texts(m).contains("我的第一帖"));
		tap(m, "我的第一帖");
		Intent it = shadowOf(m).getNextStartedActivity();
		// Tapping the row in the user's own list must open the post's detail screen.
		assertEquals(com.welvatro.juyi.activity.BlogDetailActivity.class.getName(), it.getComponent().getClassName());
	}

	@Test
	public void emptyPostReplyAndLikersAreRefused() throws Exception {
		String[] u = freshUser();
		String id = newPost(u[1], "没人理");
		launchAs(u[0]);
		java.util.ArrayList<com.welvatro.juyi.model.BlogType> types = new java.util.ArrayList<>();
		types.add(new com.welvatro.juyi.model.BlogType("0", "最新", "21"));
		Activity a = start(AddBlogActivity.class, new Intent().putExtra("commid", "21").putExtra("blogtype", types));
		// Sending with no text shows the refusal dialog at once, without waiting on the network.
		a.findViewById(R.id.title_right).performClick();
		assertEquals("帖子不能为空", dialogText());
		Activity r = start(com.welvatro.juyi.activity.AddReplyActivity.class, new Intent().putExtra("keytype", "2").putExtra("id", id)
				.putExtra("title", "楼主").putExtra("parentId", "0").putExtra("parentCon", "无"));
		r.findViewById(R.id.addreply_gou).performClick();
		assertEquals("回复不能为空", dialogText());
		Activity z = start(com.welvatro.juyi.activity.DianzanActivity.class, new Intent().putExtra("id", id));
		LaunchApp.waitForText(z, "还没人点赞");
		// The refused reply never reached the service.
		assertEquals(0, ((JSONObject) call("reply_list", "keytype", "2", "keyid", id, "page", "0")).getJSONArray("items").length());
		// unsent text is kept as a draft
		((EditText) a.findViewById(R.id.addblog_edit)).setText("没写完");
		// Leaving with unsent text finishes the screen. A new screen for the same community must
		// show the text again.
		a.findViewById(R.id.title_left).performClick();
		assertTrue(a.isFinishing());
		types.add(new com.welvatro.juyi.model.BlogType("0", "最新", "21"));
		Activity again = start(AddBlogActivity.class, new Intent().putExtra("commid", "21").putExtra("blogtype", types));
		assertEquals("没写完", ((EditText) again.findViewById(R.id.addblog_edit)).getText().toString());
	}

	/** The stand-in's log holds this chat push line. */
	static void waitPush(String line) {
		TestEnv.idleUntil("push " + line, 20000, () -> {
			try {
				// The log path comes from the juyi.stub.log system property. A read failure counts
				// as "not yet".
				return java.nio.file.Files.readAllLines(new File(System.getProperty("juyi.stub.log")).toPath()).stream().anyMatch(l -> l.endsWith(line));
			} catch (java.io.IOException e) {
				return false;
			}
		});
	}

	@Test
	public void c5SharePostToFriendAndGroupAsChat() throws Exception {
		String[] u = freshUser(), v = freshUser();
		// v adds u as a friend, and u then acts on the first notice with v's id, so that v appears
		// in u's friend picker.
		call("friend_add", "token", v[1], "client_id", u[2], "group_id", "0");
		String n = ((JSONObject) call("notice_list", "token", u[1], "keytype", "1", "page", "0")).getJSONArray("items").getJSONObject(0).getString("id");
		call("notice_saveoperate", "token", u[1], "id", n, "keytype", "5", "keyid", v[2], "operatetype", "5", "extra", "0");
		// u creates a group in community 21, so the group picker has a row named after u's id.
		String g = ((JSONArray) call("group_add", "token", u[1], "name", "跑团" + u[2], "content", "无", "district_name", "北京", "address", "无", "lng", "116.4",
				"lat", "39.9", "verifyflag", "0", "question", "无", "cmty_id", "21")).getJSONObject(0).getString("id");
		String id = newPost(u[1], "分享给朋友");
		launchAs(u[0]);
		Activity d = start(com.welvatro.juyi.activity.BlogDetailActivity.class, new Intent().putExtra("id", id));
		LaunchApp.waitForText(d, "分享给朋友");
		int[] entries = { R.id.blogzhuan_friend, R.id.blogzhuan_group };
		String[] rows = { "发帖人" + v[0].substring(7), "跑团" + u[2] };
		// Each expected push line starts with its target: v's id with group 0 for the friend, or
		// an empty client with the new group's id for the group.
		String[] to = { v[2] + " group 0", " group " + g };
		for (int i = 0; i < 2; i++) {
			d.findViewById(R.id.bd_zhuan).performClick();
			tap(d, "居易");
			shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
			shown(d, entries[i]).performClick();
			Intent it = shadowOf(d).getNextStartedActivity();
			Activity pick = start(Class.forName(it.getComponent().getClassName()).asSubclass(Activity.class), it);
			tap(pick, rows[i]);
			shadowOf(d).receiveResult(it, Activity.RESULT_OK, shadowOf(pick).getResultIntent());
			// The pushed line joins the target, the post id, a share marker and the post text.
			waitPush(to[i] + ": " + id + "@话题分享@@分享给朋友");
			assertEquals("分享成功", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void c5ForwardCommunityFromItsHome() throws Exception {
		String[] u = freshUser();
		FragmentActivity main = openCommunity(u[0]);
		frag(main, R.id.cc_operate).performClick();
		shown(main, R.id.comm_more_zhuan).performClick();
		tap(main, "居易");
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
		shown(main, R.id.blogzhuan_comm).performClick();
		Intent it = shadowOf(main).getNextStartedActivity();
		Activity c = start(com.welvatro.juyi.activity.SelectCommActivity.class, it);
		tap(c, "阳光社区");
		shadowOf(main).receiveResult(it, Activity.RESULT_OK, shadowOf(c).getResultIntent());
		TestEnv.idleUntil("forward dialog", 5000, () -> shown(main, R.id.dialog_edit) != null);
		((EditText) shown(main, R.id.dialog_edit)).setText("好社区");
		shown(main, R.id.dialog_right).performClick();
		waitDialog("转发成功");
		JSONObject b = myPost(u[1]);
		// A community forward stores relaytype 4, with the community name as relay_content and the
		// typed text as content.
		assertEquals("4", b.getString("relaytype"));
		assertEquals("好社区", b.getString("content"));
		assertEquals("阳光社区", b.getString("relay_content"));
	}
}
