/* Stands in for the xtom base library (xtom.frame): a small working replacement written from its callers. */
package xtom.frame.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class XtomTimeUtil {

	/** Reformats a "yyyy-MM-dd HH:mm:ss" time into pattern; an unreadable time comes back as given. */
	public static String TransTime(String time, String pattern) {
		if (time == null)
			return null;
		try {
			Date d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(time);
			return new SimpleDateFormat(pattern, Locale.US).format(d);
		} catch (ParseException e) {
			return time;
		}
	}

	public static String getCurrentTime(String pattern) {
		return new SimpleDateFormat(pattern, Locale.US).format(new Date());
	}
}
