/* Stands in for the xtom base library (xtom.frame): a small working replacement written from its callers. */
package xtom.frame.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

public class XtomBaseUtil {
	private static final AtomicInteger counter = new AtomicInteger();

	/** A unique file base name without extension. */
	public static String getFileName() {
		return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date()) + "_"
				+ counter.incrementAndGet();
	}
}
