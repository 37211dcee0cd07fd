/*
 * Screen-level tests for login, registration, password reset, profile edits, security and the
 * settings pages. Each test opens activities, types into and clicks their views, and idles the
 * main looper through TestEnv.idleUntil until a toast, dialog, text or started activity appears.
 * It then checks what the server stored by logging in again through TestEnv.api. Every activity
 * goes through open, which adds its controller to the static opened list so tearDown can destroy
 * them all. tearDown then joins the app's own threads and clears the user, so that no screen,
 * posted work or login carries into the next test.
 */
package com.welvatro.juyi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welvatro.juyi.activity.*;
import com.welvatro.juyi.model.SysInitInfo;
import com.welvatro.juyi.model.User;

import xtom.frame.util.XtomSharedPreferencesUtil;

/** Jobs A1-A4, L1-L5, M1-M4: account, profile and settings, driven through their screens against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
	/**
	 * Cast to the app's own class so tests can set and read its user and init info directly.
	 */
	private JuyiApplication app;
	/** The screens this test opened, closed at its end. */
	private static final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

	@Before
	public void setUp() throws Exception {
		TestEnv.start();
		app = (JuyiApplication) RuntimeEnvironment.getApplication();
		app.setSysInitInfo(new SysInitInfo(TestEnv.api("init").getJSONArray("data").getJSONObject(0)));
		// Screens that pick a place start from this saved city; the place test expects its first
		// selection to fall in it.
		XtomSharedPreferencesUtil.save(app, "city_name", "北京");
	}

	/**
	 * Lets answers still on their way arrive in this test, closes its screens, then logs out, which also ends its chat
	 * connection. Closing a screen stops its code countdown, whose thread would otherwise post a tick to the main
	 * looper every second into the next tests, even while Robolectric sets the next test up.
	 */
	@After
	public void tearDown() throws Exception {
		TestEnv.settle();
		for (ActivityController<?> c : opened)
			c.destroy();
		opened.clear();
		// a stopped countdown posts its end after the second it is sleeping: let that arrive in this test
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getClass().getName().startsWith("com.welvatro.juyi."))
				t.join(5000);
		// A second settle runs what the joined threads posted, before the user is cleared.
		TestEnv.settle();
		app.setUser(null);
	}

	// ---- helpers: screens, texts, the stand-in ----

	private static <T extends Activity> T open(Class<T> c, Intent it) {
		// setup() takes the activity through create, start and resume, so its views and listeners
		// exist before the test touches them. Recording the controller is what lets tearDown
		// destroy it.
		ActivityController<T> controller = Robolectric.buildActivity(c, it).setup();
		opened.add(controller);
		return controller.get();
	}

	private <T extends Activity> T open(Class<T> c) {
		// A plain explicit intent without extras; screens that need extras use the two-argument
		// form.
		return open(c, new Intent(app, c));
	}

	/** Waits for the next screen the app starts and opens it with the app's intent. */
	private <T extends Activity> T next(Class<T> c) {
		return open(c, started(c));
	}

	private Intent started(Class<?> c) {
		// One-slot array so the lambda can hand the intent out, since captured locals must be
		// effectively final.
		Intent[] it = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so each started screen can be
		// taken only once, and in the order the screens were started.
		TestEnv.idleUntil(c.getSimpleName(), 10000, () -> (it[0] = shadowOf(app).getNextStartedActivity()) != null);
		// The first screen found must be c, so an unexpected earlier start fails here instead of
		// being skipped.
		assertEquals(c.getName(), it[0].getComponent().getClassName());
		return it[0];
	}

	/** Hands the result of a finished screen back to the one that started it for a result. */
	private static void back(Activity from, IntentForResult asked, Activity to) {
		// Replays from's result code and data as the answer to the request the test captured,
		// which is how to's onActivityResult is reached.
		shadowOf(to).receiveResult(asked.intent, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}

	private static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The text of the latest toast (JuyiToast) or message dialog. */
	private static String said() {
		Dialog d = ShadowDialog.getLatestDialog();
		if (d == null)
			return null;
		// Message dialogs are AlertDialogs; any other dialog is read as the toast layout through
		// toast_tv, and gives null if that view is missing.
		if (d instanceof AlertDialog)
			return String.valueOf(shadowOf((AlertDialog) d).getMessage());
		TextView t = (TextView) d.findViewById(R.id.toast_tv);
		return t == null ? null : t.getText().toString();
	}

	private static void waitSaid(String s) {
		// Whole-text match on the latest dialog, so it passes only once that dialog shows exactly
		// s.
		TestEnv.idleUntil(s, 10000, () -> s.equals(said()));
	}

	private static void waitText(Activity a, int id, String prefix) {
		// A prefix match lets tests check the fixed start of texts whose tail varies, such as a
		// masked number.
		TestEnv.idleUntil(prefix, 10000, () -> text(a, id).startsWith(prefix));
	}

	private static void later(long ms) {
		// Moves the main looper's clock on by ms and runs what falls due; this reaches finishes
		// and screen starts that are delayed after a toast. 0 only runs what is already due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static JSONObject first(JSONObject envelope) {
		// When success is false this fails with the server's msg as the assertion message.
		assertTrue(envelope.optString("msg"), envelope.optBoolean("success"));
		return envelope.optJSONArray("data").optJSONObject(0);
	}

	/** The user as the stand-in stores it, seen through a fresh login. */
	private static JSONObject stored(String phone, String pwd) {
		// Reading through a login means that a test which changes the password must pass the new
		// one here.
		return first(TestEnv.api("client_login", "username", phone, "password", pwd));
	}

	/** Logs a fresh user in the way LoginActivity leaves it (the application holds the user). */
	private User logIn(String phone) throws Exception {
		// The User is built from a real login reply, so its token is one the server issued.
		User u = new User(stored(phone, "123456"));
		app.setUser(u);
		return u;
	}

	/** The program's start (saved credentials of phone when given, as after a login) with the Me tab touched. */
	private static Activity meTab(String phone) throws Exception {
		// meTab(null) leaves no saved credentials, so the Me tab leads to LoginActivity. With a
		// phone, the avatar leads to PersonalCenterActivity instead.
		if (phone != null) {
			XtomSharedPreferencesUtil.save(RuntimeEnvironment.getApplication(), "username", phone);
			JuyiUtil.savePassword(RuntimeEnvironment.getApplication(), "123456");
		}
		Activity main = LaunchApp.launch();
		click(main, R.id.main_tab4);
		return main;
	}

	// ---- A. Account ----

	@Test
	public void a1LogInWithPhoneAndPassword() throws Exception {
		meTab(null);
		LoginActivity a = next(LoginActivity.class);
		type(a, R.id.login_username, "13800000002");
		type(a, R.id.login_pwd, "123456");
		click(a, R.id.login_btn);
		// The login reply arrives asynchronously, so the looper is idled until the application
		// holds a user.
		TestEnv.idleUntil("login", 10000, () -> app.getUser() != null);
		assertEquals("李四", app.getUser().getNickname());
		assertEquals("13800000002", XtomSharedPreferencesUtil.get(app, "username"));
		// Together with the next check: the stored preference differs from the typed password, yet
		// JuyiUtil.getPassword returns it.
		assertNotEquals("123456", XtomSharedPreferencesUtil.get(app, "password"));
		assertEquals("123456", JuyiUtil.getPassword(app));
		assertEquals("yes", XtomSharedPreferencesUtil.get(app, "autoLogin"));
		started(MainActivity.class);
		// A call that succeeds with the new token shows the server accepts this session.
		assertTrue(TestEnv.api("client_get", "token", app.getUser().getToken(), "id", "2").optBoolean("success"));
	}

	@Test
	public void a2RegisterWithSmsCodeAndReferral() throws Exception {
		// The inviter's record is read before registering, so the referral bonus can be checked
		// against it at the end.
		String inviter = TestEnv.newUser(), phone = TestEnv.newPhone();
		JSONObject before = stored(inviter, "123456");
		Register0Activity r0 = open(Register0Activity.class);
		// Waits until the fee text shows 50 coins, the same amount the inviter's score must rise
		// by.
		waitText(r0, R.id.reg0_fee, "50金币");
		type(r0, R.id.reg0_mobile, phone);
		click(r0, R.id.reg0_sendcode);
		// Only the first three digits of the number appear before the mask.
		waitText(r0, R.id.reg0_text, "验证码已发送到 " + phone.substring(0, 3) + "****");
		// lastCode fetches the code the server issued to this phone, so no real message is needed.
		type(r0, R.id.reg0_code, TestEnv.lastCode(phone));
		click(r0, R.id.reg0_sanjiao);
		assertEquals(View.VISIBLE, r0.findViewById(R.id.reg0_tuijian).getVisibility());
		// The referral field takes the inviter's user id.
		type(r0, R.id.reg0_tuijian_edit, before.getString("id"));
		click(r0, R.id.reg0_next);
		Register1Activity r1 = next(Register1Activity.class);
		type(r1, R.id.reg1_nickname, "王五");
		type(r1, R.id.reg1_pwd0, "abcdef");
		type(r1, R.id.reg1_pwd1, "abcdef");
		click(r1, R.id.reg1_confirm);
		TestEnv.idleUntil("login", 10000, () -> app.getUser() != null);
		assertEquals("王五", app.getUser().getNickname());
		assertNotEquals("abcdef", XtomSharedPreferencesUtil.get(app, "password"));
		assertEquals("abcdef", JuyiUtil.getPassword(app));
		started(MainActivity.class);
		assertEquals("王五", stored(phone, "abcdef").getString("nickname"));
		// A score of 100 before registering must be 150 after.
		assertEquals(before.getInt("score") + 50, stored(inviter, "123456").getInt("score"));
	}

	@Test
	public void a3ResetForgottenPassword() {
		String phone = TestEnv.newUser();
		ResetPwd0Activity r0 = open(ResetPwd0Activity.class);
		type(r0, R.id.resetpwd0_mobile, phone);
		click(r0, R.id.resetpwd0_sendcode0);
		waitText(r0, R.id.resetpwd0_text0, "验证码已发送到手机号 ");
		// A user with no bound email gets only the phone code row.
		assertEquals(View.GONE, r0.findViewById(R.id.resetpwd0_email).getVisibility());
		type(r0, R.id.resetpwd0_code0, TestEnv.lastCode(phone));
		click(r0, R.id.resetpwd0_next);
		ResetPwd1Activity r1 = next(ResetPwd1Activity.class);
		type(r1, R.id.reg1_pwd0, "654321");
		type(r1, R.id.reg1_pwd1, "654321");
		click(r1, R.id.reg1_confirm);
		waitSaid("重设密码成功");
		// The screen starts LoginActivity only some time after the success toast, so the clock is
		// moved on two seconds.
		later(2000);
		started(LoginActivity.class);
		// The check is that a login with the new password succeeds; first() fails otherwise.
		stored(phone, "654321");
	}

	@Test
	public void a4ReadAgreementAndPrivacyPages() throws Exception {
		Register0Activity r0 = open(Register0Activity.class);
		click(r0, R.id.reg0_agreement);
		AgreementActivity a = next(AgreementActivity.class);
		assertEquals("注册协议", text(a, R.id.title_text));
		// The privacy link is clicked on the registration screen, not on the agreement page, and
		// starts a second AgreementActivity with another title.
		click(r0, R.id.reg0_privacy);
		a = next(AgreementActivity.class);
		assertEquals("隐私政策", text(a, R.id.title_text));
		String url = shadowOf((WebView) a.findViewById(R.id.webview)).getLastLoadedUrl();
		assertTrue(url, url.endsWith("webview/parm/privacy"));
		// Fetches the page itself to check that the server really serves the privacy text.
		try (InputStream in = new URL(url).openStream()) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("隐私"));
		}
	}

	@Test
	public void accountInputChecks() {
		LoginActivity l = open(LoginActivity.class);
		// Ten digits fail the format check before the password is looked at.
		type(l, R.id.login_username, "1380000000");
		click(l, R.id.login_btn);
		// Checks read the message right after the click, because these refusals happen before any
		// request; refusals that come from the server use waitSaid.
		assertEquals("手机号格式不正确", said());
		type(l, R.id.login_username, "13800000002");
		type(l, R.id.login_pwd, "123");
		click(l, R.id.login_btn);
		assertEquals("密码输入不正确，请输入6-16位密码", said());
		// Seven characters pass the length rule, so a request goes out and the server refuses the
		// wrong password.
		type(l, R.id.login_pwd, "1234567");
		click(l, R.id.login_btn);
		waitSaid("用户名或密码错误");

		Register0Activity r0 = open(Register0Activity.class);
		click(r0, R.id.reg0_next);
		assertEquals("请先验证手机号", said());
		click(r0, R.id.reg0_sendcode);
		assertEquals("请输入手机号", said());
		type(r0, R.id.reg0_mobile, "1380000000a");
		click(r0, R.id.reg0_sendcode);
		assertEquals("您输入的手机号不正确", said());
		// This number already belongs to a user, so the server refuses to send a code.
		type(r0, R.id.reg0_mobile, "13800000001");
		click(r0, R.id.reg0_sendcode);
		waitSaid("该手机号已经被注册了");
		click(r0, R.id.reg0_next);
		assertEquals("请输入验证码", said());
		type(r0, R.id.reg0_code, "1234");
		((CheckBox) r0.findViewById(R.id.reg0_box)).setChecked(false);
		// With the box unchecked, next refuses even though a code is filled in.
		click(r0, R.id.reg0_next);
		assertEquals("您还没有同意用户协议", said());

		// Opened directly with the username extra that the first step would pass on.
		Register1Activity r1 = open(Register1Activity.class, new Intent(app, Register1Activity.class).putExtra("username", "13900000000"));
		click(r1, R.id.reg1_confirm);
		assertEquals("请输入昵称", said());
		type(r1, R.id.reg1_nickname, "王五");
		type(r1, R.id.reg1_pwd0, "12345");
		click(r1, R.id.reg1_confirm);
		assertEquals("请输入6-16位密码", said());
		type(r1, R.id.reg1_pwd0, "123456");
		click(r1, R.id.reg1_confirm);
		assertEquals("请确认密码", said());
		type(r1, R.id.reg1_pwd1, "123457");
		click(r1, R.id.reg1_confirm);
		assertEquals("两次输入密码不一致", said());

		ResetPwd0Activity p0 = open(ResetPwd0Activity.class);
		click(p0, R.id.resetpwd0_next);
		assertEquals("请先验证手机号", said());
		// A fresh, unregistered number makes the server refuse the reset code.
		type(p0, R.id.resetpwd0_mobile, TestEnv.newPhone());
		click(p0, R.id.resetpwd0_sendcode0);
		waitSaid("该用户名还没有注册");
	}

	// ---- L. Profile and security ----

	@Test
	public void l1EditNicknameSexAndBirthday() throws Exception {
		String phone = TestEnv.newUser();
		click(meTab(phone), R.id.personal_avatar);
		PersonalCenterActivity pc = next(PersonalCenterActivity.class);
		assertEquals("新用户", text(pc, R.id.pc_name));
		click(pc, R.id.pc_name_view);
		// The name row starts the editor for a result. The test opens that exact intent and later
		// hands the result back with back().
		IntentForResult asked = shadowOf(pc).getNextStartedActivityForResult();
		NicknameEditActivity ne = open(NicknameEditActivity.class, asked.intent);
		assertEquals("新用户", text(ne, R.id.nameedit_edit));
		type(ne, R.id.nameedit_edit, "小明");
		click(ne, R.id.title_right);
		waitSaid("保存成功");
		// The editor finishes only some time after its toast, so the clock is moved on before
		// isFinishing is checked.
		later(2000);
		assertTrue(ne.isFinishing());
		back(ne, asked, pc);
		assertEquals("小明", text(pc, R.id.pc_name));

		click(pc, R.id.pc_sex_view);
		// The sex choice appears in a popup window, whose button is clicked directly.
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.sex_woman).performClick();
		waitText(pc, R.id.pc_sex, "女");

		click(pc, R.id.pc_birthday_view);
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		((DatePicker) d.findViewById(R.id.datepicker)).updateDate(1990, 4, 20);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs what the button's click posted, so the birthday text is updated before it is read.
		later(0);
		assertEquals("1990-05-20", text(pc, R.id.pc_birthday));
		// The save is sent asynchronously, so the stored record is polled until the birthday
		// appears.
		TestEnv.idleUntil("birthday saved", 10000, () -> "1990-05-20".equals(stored(phone, "123456").optString("birthday")));
		JSONObject u = stored(phone, "123456");
		assertEquals("小明", u.getString("nickname"));
		assertEquals("女", u.getString("sex"));
	}

	@Test
	public void l1EditPlacesAndAvatar() throws Exception {
		String phone = TestEnv.newUser();
		logIn(phone);
		PersonalCenterActivity pc = open(PersonalCenterActivity.class);
		click(pc, R.id.pc_liveplace_view);
		IntentForResult asked = shadowOf(pc).getNextStartedActivityForResult();
		CityPickerActivity cp = open(CityPickerActivity.class, asked.intent);
		assertEquals("居住地", text(cp, R.id.citypicker_title));
		// Confirming without changing anything returns the picker's starting place, which the test
		// expects to lie in the city saved in setUp.
		click(cp, R.id.citypicker_ok);
		back(cp, asked, pc);
		waitText(pc, R.id.pc_liveplace, "北京市 北京市 东城区");
		assertEquals("北京市 北京市 东城区", stored(phone, "123456").getString("district_name"));

		click(pc, R.id.pc_avatar_view);
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.imageway_album).performClick();
		asked = shadowOf(pc).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, asked.intent.getAction());
		// Plays the gallery returning a picked image uri; the screen answers by starting a crop
		// request.
		shadowOf(pc).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		IntentForResult crop = shadowOf(pc).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		// A short byte array written as the crop output; after the upload only its length is
		// compared.
		byte[] jpeg = { (byte) 0xFF, (byte) 0xD8, 9, 8, 7, (byte) 0xFF, (byte) 0xD9 };
		// Writes where the crop intent's EXTRA_OUTPUT points, as a crop app would, then reports
		// success with no data.
		write(crop.intent, jpeg);
		shadowOf(pc).receiveResult(crop.intent, Activity.RESULT_OK, null);
		// The upload counts as done once the avatar url contains the uploads path.
		TestEnv.idleUntil("avatar", 10000, () -> app.getUser().getAvatar().contains("/uploads/"));
		assertEquals(app.getUser().getAvatar(), stored(phone, "123456").getString("avatar"));
		// Downloads the avatar to check the server kept exactly the bytes written.
		try (InputStream in = new URL(app.getUser().getAvatar()).openStream()) {
			assertEquals(jpeg.length, in.readAllBytes().length);
		}

		// Registers MediaScan under the media authority, so the camera branch's provider call gets
		// an answer.
		Robolectric.setupContentProvider(MediaScan.class, "media");
		String first = app.getUser().getAvatar();
		click(pc, R.id.pc_avatar_view);
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.imageway_camera).performClick();
		asked = shadowOf(pc).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, asked.intent.getAction());
		// The capture reply carries no data, so the crop must be of the file the photo was to be
		// written to, the path MediaScan recorded.
		shadowOf(pc).receiveResult(asked.intent, Activity.RESULT_OK, null);
		crop = shadowOf(pc).getNextStartedActivityForResult();
		assertEquals(MediaScan.photo, crop.intent.getData().getPath());
		write(crop.intent, jpeg);
		shadowOf(pc).receiveResult(crop.intent, Activity.RESULT_OK, null);
		// The second upload must replace the first avatar url.
		TestEnv.idleUntil("camera avatar", 10000, () -> !app.getUser().getAvatar().equals(first));
	}

	/** The device's media provider, as far as the camera's intent needs it: it scans the photo file the camera is to write. */
	public static class MediaScan extends ContentProvider {
		/**
		 * Static because the provider instance is created by the framework, while the test reads
		 * the value from outside it.
		 */
		static String photo;

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			// Keeps arg as the photo path and answers with a fixed content uri under EXTRA_STREAM.
			// The other methods of this provider return empty answers.
			photo = arg;
			Bundle b = new Bundle();
			b.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/file/1"));
			return b;
		}

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			return null;
		}

		public String getType(Uri u) {
			return null;
		}

		public Uri insert(Uri u, ContentValues v) {
			return null;
		}

		public int delete(Uri u, String s, String[] a) {
			return 0;
		}

		public int update(Uri u, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	/** What the camera or the crop writes to the file the intent names. */
	private static void write(Intent it, byte[] b) throws Exception {
		// Takes the file path from the EXTRA_OUTPUT uri and throws if the intent carries none.
		try (FileOutputStream o = new FileOutputStream(new File(((Uri) it.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()))) {
			o.write(b);
		}
	}

	@Test
	public void l2ChangePassword() throws Exception {
		String phone = TestEnv.newUser();
		// A saved password is set first, so the test can check that the change clears it.
		JuyiUtil.savePassword(app, "123456");
		logIn(phone);
		ChangePwdActivity c = open(ChangePwdActivity.class);
		type(c, R.id.changepwd_old, "123456");
		type(c, R.id.changepwd_new, "abc123");
		type(c, R.id.changepwd_repeat, "abc123");
		click(c, R.id.changepwd_confirm);
		waitSaid("修改成功");
		assertEquals("", XtomSharedPreferencesUtil.get(app, "password"));
		stored(phone, "abc123");
	}

	@Test
	public void l3ChangePhoneNumber() throws Exception {
		logIn(TestEnv.newUser());
		String phone = TestEnv.newPhone();
		PersonalCenterActivity pc = open(PersonalCenterActivity.class);
		click(pc, R.id.pc_phone_view);
		ChangePhone00Activity c0 = next(ChangePhone00Activity.class);
		// Changing the number asks for the current password first.
		type(c0, R.id.changephone_pwdedit, "123456");
		click(c0, R.id.title_right);
		ChangePhone1Activity c1 = next(ChangePhone1Activity.class);
		type(c1, R.id.reg0_mobile, phone);
		click(c1, R.id.reg0_sendcode);
		waitText(c1, R.id.reg0_text, "验证码已发送到 ");
		type(c1, R.id.reg0_code, TestEnv.lastCode(phone));
		click(c1, R.id.reg0_next);
		waitSaid("新手机号绑定成功");
		// The shown number keeps its first three and last four digits, with four stars between
		// them.
		TestEnv.idleUntil("phone shown", 10000, () -> text(pc, R.id.pc_phone).equals(phone.substring(0, 3) + "****" + phone.substring(7)));
		// The saved login name follows the new number.
		assertEquals(phone, XtomSharedPreferencesUtil.get(app, "username"));
		assertEquals(phone, stored(phone, "123456").getString("mobile"));
	}

	@Test
	public void l4BindEmail() throws Exception {
		String phone = TestEnv.newUser(), email = "u" + phone + "@example.com";
		logIn(phone);
		PersonalCenterActivity pc = open(PersonalCenterActivity.class);
		assertEquals("未绑定", text(pc, R.id.pc_email_flag));
		click(pc, R.id.pc_email_view);
		IntentForResult asked = shadowOf(pc).getNextStartedActivityForResult();
		BindEmailActivity b = open(BindEmailActivity.class, asked.intent);
		type(b, R.id.reg0_mobile, email);
		click(b, R.id.reg0_sendcode);
		// The address is masked to its first character, three stars and the domain.
		waitText(b, R.id.reg0_text, "验证码已发送到 u***@example.com");
		type(b, R.id.reg0_code, TestEnv.lastCode(email));
		click(b, R.id.reg0_next);
		waitSaid("保存成功");
		later(2000);
		back(b, asked, pc);
		assertEquals("更换", text(pc, R.id.pc_email_flag));
		assertEquals("u***@example.com", text(pc, R.id.pc_email));
		assertEquals(email, stored(phone, "123456").getString("email"));
	}

	@Test
	public void l5ForgottenPasswordVerifiedByPhoneAndEmail() throws Exception {
		String phone = TestEnv.newUser(), email = "s" + phone + "@example.com";
		User u = logIn(phone);
		SafeCenterActivity s = open(SafeCenterActivity.class);
		// A new user starts with the first verification option marked.
		assertEquals(View.VISIBLE, s.findViewById(R.id.safecenter_img1).getVisibility());
		click(s, R.id.safecenter_both);
		// Verifying by both ways needs a bound email, so the first try is refused.
		assertEquals("您还没有绑定邮箱", said());
		// Binds the email directly through the api and mirrors it on the local User, so the
		// reopened screen sees it.
		TestEnv.api("client_save", "token", u.getToken(), "keytype", "7", "keyvalue", email);
		u.setEmail(email);
		s = open(SafeCenterActivity.class);
		click(s, R.id.safecenter_both);
		waitSaid("保存成功");
		assertEquals(View.VISIBLE, s.findViewById(R.id.safecenter_img3).getVisibility());
		assertEquals("3", stored(phone, "123456").getString("verifytype"));

		ResetPwd0Activity r0 = open(ResetPwd0Activity.class);
		type(r0, R.id.resetpwd0_mobile, phone);
		click(r0, R.id.resetpwd0_sendcode0);
		waitText(r0, R.id.resetpwd0_text1, "验证码已发送到邮箱 s***@example.com");
		assertEquals(View.VISIBLE, r0.findViewById(R.id.resetpwd0_email).getVisibility());
		type(r0, R.id.resetpwd0_code0, TestEnv.lastCode(phone));
		click(r0, R.id.resetpwd0_next);
		// Once both codes are required, the phone code alone is refused.
		assertEquals("请输入验证码", said());
		type(r0, R.id.resetpwd0_code1, TestEnv.lastCode(email));
		click(r0, R.id.resetpwd0_next);
		started(ResetPwd1Activity.class);
	}

	/** How many requests of this interface the stand-in has answered, after a moment for any on their way. */
	private static long sent(String name) throws Exception {
		// The sleep and idle give requests that are already posted time to reach the server's log.
		// The count is of lines in the file named by juyi.stub.log that contain "REQ name ".
		Thread.sleep(500);
		later(0);
		return Files.readAllLines(Paths.get(System.getProperty("juyi.stub.log"))).stream().filter(l -> l.contains("REQ " + name + " ")).count();
	}

	@Test
	public void profileInputChecks() throws Exception {
		User u = logIn(TestEnv.newUser());
		// The user is already male, so picking male again changes nothing; together with the blank
		// name, it must add no client_save.
		u.setSex("男");
		PersonalCenterActivity pc = open(PersonalCenterActivity.class);
		long saves = sent("client_save");
		click(pc, R.id.pc_sex_view);
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.sex_man).performClick();
		NicknameEditActivity ne = open(NicknameEditActivity.class, new Intent(app, NicknameEditActivity.class).putExtra("name", "新用户"));
		// Whitespace alone must neither be saved nor close the editor.
		type(ne, R.id.nameedit_edit, "  ");
		click(ne, R.id.title_right);
		assertEquals(saves, sent("client_save"));
		assertFalse(ne.isFinishing());

		ChangePwdActivity c = open(ChangePwdActivity.class);
		click(c, R.id.changepwd_confirm);
		assertEquals("请输入旧密码", said());
		// The old password is wrong on purpose: the length and repeat checks come first, and only
		// the server then refuses it.
		type(c, R.id.changepwd_old, "654321");
		type(c, R.id.changepwd_new, "12345");
		click(c, R.id.changepwd_confirm);
		assertEquals("请输入6-16位新密码", said());
		type(c, R.id.changepwd_new, "123456");
		click(c, R.id.changepwd_confirm);
		assertEquals("请确认新密码", said());
		type(c, R.id.changepwd_repeat, "1234567");
		click(c, R.id.changepwd_confirm);
		assertEquals("2次密码不一致", said());
		type(c, R.id.changepwd_repeat, "123456");
		click(c, R.id.changepwd_confirm);
		waitSaid("旧密码不正确");

		ChangePhone00Activity c0 = open(ChangePhone00Activity.class);
		click(c0, R.id.title_right);
		assertEquals("请输入密码", said());
		type(c0, R.id.changephone_pwdedit, "654321");
		click(c0, R.id.title_right);
		waitSaid("密码不正确");
		ChangePhone1Activity c1 = open(ChangePhone1Activity.class);
		click(c1, R.id.reg0_next);
		assertEquals("请先验证手机号", said());
		type(c1, R.id.reg0_mobile, "13800000001");
		click(c1, R.id.reg0_sendcode);
		waitSaid("该手机号已经被注册了");

		BindEmailActivity b = open(BindEmailActivity.class);
		click(b, R.id.reg0_next);
		assertEquals("请先获取验证码", said());
		click(b, R.id.reg0_sendcode);
		assertEquals("请输入邮箱地址", said());
		type(b, R.id.reg0_mobile, "a.example.com");
		click(b, R.id.reg0_sendcode);
		assertEquals("地址格式不正确", said());
		// A rejected address still leaves next asking for a code first.
		click(b, R.id.reg0_next);
		assertEquals("请先获取验证码", said());
	}

	// ---- M. Settings, help, about ----

	@Test
	public void m1SettingsHub() throws Exception {
		click(meTab(TestEnv.newUser()), R.id.personal_set);
		SettingActivity s = next(SettingActivity.class);
		assertEquals("设置", text(s, R.id.title_text));
		// Each row starts a screen while settings stays open, so started() takes them in order.
		click(s, R.id.menu_row0);
		started(MsgSetActivity.class);
		click(s, R.id.menu_row1);
		started(HelpCenterActivity.class);
		click(s, R.id.menu_row2);
		started(AboutUsActivity.class);
	}

	@Test
	public void m2MessagePushSettings() throws Exception {
		String phone = TestEnv.newUser();
		logIn(phone);
		MsgSetActivity m = open(MsgSetActivity.class);
		CheckBox push = (CheckBox) m.findViewById(R.id.msgset_box0), blog = (CheckBox) m.findViewById(R.id.msgset_box1);
		assertTrue(push.isChecked() && blog.isChecked());
		// The boxes are linked: turning push off also unchecks blog push, and turning blog push on
		// checks push again.
		push.performClick();
		assertFalse(blog.isChecked());
		// The two flags are joined into one string, so "00" means both are off on the server.
		TestEnv.idleUntil("both off", 10000, () -> "00".equals(stored(phone, "123456").optString("pushflag") + stored(phone, "123456").optString("blogpushflag")));
		// A freshly opened screen must show the stored flags.
		assertFalse(((CheckBox) open(MsgSetActivity.class).findViewById(R.id.msgset_box1)).isChecked());
		blog.performClick();
		assertTrue(push.isChecked());
		TestEnv.idleUntil("both on", 10000, () -> "11".equals(stored(phone, "123456").optString("pushflag") + stored(phone, "123456").optString("blogpushflag")));
		assertTrue(((CheckBox) open(MsgSetActivity.class).findViewById(R.id.msgset_box0)).isChecked());
	}

	@Test
	public void m3HelpCenter() throws Exception {
		logIn(TestEnv.newUser());
		HelpCenterActivity h = open(HelpCenterActivity.class);
		ListView list = (ListView) h.findViewById(R.id.listview);
		LaunchApp.waitForText(h, "如何获得积分？");
		assertEquals(View.GONE, h.findViewById(R.id.progressbar).getVisibility());
		assertFalse(LaunchApp.texts(h).contains("在社区页选择城市，找到社区后点击加入。"));
		// Clicking the first question shows its answer, which was absent before.
		list.getChildAt(0).performClick();
		LaunchApp.waitForText(h, "在社区页选择城市，找到社区后点击加入。");
	}

	@Test
	public void m4AboutUs() {
		AboutUsActivity a = open(AboutUsActivity.class);
		waitText(a, R.id.aboutus_phone, "01088886666");
		assertEquals("北京市朝阳区阳光大街1号", text(a, R.id.aboutus_address));
		click(a, R.id.aboutus_url);
		// The url click's intent is taken before the phone click, because each read removes the
		// intent it returns.
		Intent web = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://www.example.com", web.getDataString());
		click(a, R.id.aboutus_phone);
		Intent dial = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:01088886666", dial.getDataString());
	}
}
