package com.welvatro.juyi;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The program's start (README): runs the manifest's launcher against the web service stand-in, prints
 * the main screen's visible texts and saves it as target/screenshots/main.png.
 * Run with: mvn -q test -Dtest=LaunchApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

	/** The launcher activity, started and drained until the main screen's tabs show. */
	static Activity launch() throws Exception {
		TestEnv.start();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo ri = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
		final Activity a = Robolectric.buildActivity(Class.forName(ri.activityInfo.name).asSubclass(Activity.class),
				main).setup().get();
		TestEnv.idleUntil("the main screen", 20000, () -> a.findViewById(R.id.main_tabs).isShown());
		return a;
	}

	/** Drains the looper until the visible texts contain text. */
	static void waitForText(final Activity a, final String text) {
		TestEnv.idleUntil("\"" + text + "\" on screen", 20000, () -> texts(a).contains(text));
	}

	static List<String> texts(Activity a) {
		List<String> out = new ArrayList<String>();
		collect(a.getWindow().getDecorView(), out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (!v.isShown())
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), out);
	}

	@Test
	public void start() throws Exception {
		Activity a = launch();
		// let the first tab's lists arrive: drain until the texts stop changing
		List<String> last = null;
		for (int quiet = 0; quiet < 10;) {
			TestEnv.idleUntil("a moment", 1000, () -> true);
			Thread.sleep(100);
			List<String> now = texts(a);
			quiet = now.equals(last) ? quiet + 1 : 0;
			last = now;
		}
		System.out.println("== " + a.getClass().getSimpleName());
		for (String t : last)
			System.out.println(t);
		View root = a.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bm = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bm));
		File dir = new File("target/screenshots");
		dir.mkdirs();
		File png = new File(dir, "main.png");
		FileOutputStream out = new FileOutputStream(png);
		bm.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screenshot: " + png.getAbsolutePath());
	}
}
