/* Stands in for the xtom base library (xtom.frame): a small working replacement written from its callers. */
package xtom.frame.util;

import android.content.Context;
import android.widget.Toast;

public class XtomToastUtil {

	public static void showShortToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void showLongToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}
}
