/* Stands in for the xtom base library (xtom.frame): a small working replacement written from its callers. */
package xtom.frame;

import java.util.ArrayList;

import android.app.Activity;

/** Keeps the live framework activities (they add themselves in onCreate, remove themselves in onDestroy). */
public class XtomActivityManager {
	private static final ArrayList<Activity> activities = new ArrayList<Activity>();

	public static void add(Activity activity) {
		activities.add(activity);
	}

	public static void remove(Activity activity) {
		activities.remove(activity);
	}

	/** Finishes every live activity, the caller's too. */
	public static void finishAll() {
		for (Activity a : new ArrayList<Activity>(activities))
			a.finish();
		activities.clear();
	}

	/** The live instance of that class, or null. */
	public static Activity getActivityByClass(Class<?> cls) {
		for (Activity a : activities)
			if (a.getClass().equals(cls))
				return a;
		return null;
	}
}
