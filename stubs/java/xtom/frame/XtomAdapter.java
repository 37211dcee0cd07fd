/* Stands in for the xtom base library (xtom.frame): a small working replacement written from its callers. */
package xtom.frame;

import android.util.Log;
import android.widget.BaseAdapter;

public abstract class XtomAdapter extends BaseAdapter {

	public boolean isNull(String str) {
		return str == null || str.trim().length() == 0;
	}

	public void log_w(String msg) {
		Log.w(getClass().getSimpleName(), "" + msg);
	}
}
