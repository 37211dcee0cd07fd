package com.welvatro.hm_FrameWork;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import android.content.Context;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.emoji.ParseEmojiMsgUtil;

public class HemaUtil {

	/** Sets content on the view, its face codes ([微笑] ...) shown as images. */
	public static void SetMessageTextView(Context context, TextView textView, String content) {
		textView.setText(ParseEmojiMsgUtil.getExpressionString(context, content == null ? "" : content));
	}

	/** Masks a value for display: type "1" a phone number (138****5678), "2" an e-mail (a***@b.com). */
	public static String hide(String value, String type) {
		if (value == null)
			return "";
		if ("1".equals(type) && value.length() >= 7)
			return value.substring(0, 3) + "****" + value.substring(value.length() - 4);
		if ("2".equals(type)) {
			int at = value.indexOf('@');
			if (at > 0)
				return value.substring(0, 1) + "***" + value.substring(at);
		}
		return value;
	}

	/**
	 * A server time (yyyy-MM-dd HH:mm:ss) for display: 刚刚, N分钟前, N小时前, 昨天 HH:mm, MM-dd HH:mm this
	 * year, else yyyy-MM-dd. An unreadable time comes back as given.
	 */
	public static String transTime(String time) {
		Date date;
		try {
			date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(time);
		} catch (Exception e) {
			return time;
		}
		long diff = (System.currentTimeMillis() - date.getTime()) / 60000;
		if (diff >= 0 && diff < 1)
			return "刚刚";
		if (diff >= 0 && diff < 60)
			return diff + "分钟前";
		Calendar now = Calendar.getInstance();
		Calendar then = Calendar.getInstance();
		then.setTime(date);
		if (diff >= 0 && diff < 24 * 60 && now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR))
			return diff / 60 + "小时前";
		now.add(Calendar.DAY_OF_YEAR, -1);
		if (now.get(Calendar.YEAR) == then.get(Calendar.YEAR)
				&& now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR))
			return "昨天 " + new SimpleDateFormat("HH:mm", Locale.US).format(date);
		if (Calendar.getInstance().get(Calendar.YEAR) == then.get(Calendar.YEAR))
			return new SimpleDateFormat("MM-dd HH:mm", Locale.US).format(date);
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
	}
}
