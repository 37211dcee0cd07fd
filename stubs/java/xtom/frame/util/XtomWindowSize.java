/* Stands in for the xtom base library (xtom.frame): a small working replacement written from its callers. */
package xtom.frame.util;

import android.content.Context;

public class XtomWindowSize {

	/** Screen width in px. */
	public static int getWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}
