/* Stands in for the xtom base library (xtom.frame): a small working replacement written from its callers. */
package xtom.frame.util;

import java.io.File;

import android.content.Context;

public class XtomFileUtil {

	/** The app's temp directory, ending with a separator (it may not exist yet). */
	public static String getTempFileDir(Context context) {
		return context.getExternalCacheDir() != null ? context.getExternalCacheDir().getPath() + File.separator + "temp" + File.separator
				: context.getCacheDir().getPath() + File.separator + "temp" + File.separator;
	}
}
