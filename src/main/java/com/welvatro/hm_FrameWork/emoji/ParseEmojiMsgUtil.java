package com.welvatro.hm_FrameWork.emoji;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

/**
 * Face codes ([微笑] ...) and their images. An image span covers its code's own characters, so the
 * text under the images is the message with its codes (convertToMsg). Missing art: each face is a
 * plain coloured disc with the code's first character.
 */
public class ParseEmojiMsgUtil {
	/** The faces the panel offers, in order. */
	public static final String[] FACES = { "[微笑]", "[大笑]", "[害羞]", "[调皮]", "[惊讶]", "[难过]", "[大哭]",
			"[生气]", "[晕]", "[睡]", "[酷]", "[亲亲]", "[再见]", "[鼓掌]", "[握手]", "[赞]", "[爱心]", "[心碎]",
			"[玫瑰]", "[蛋糕]", "[太阳]", "[月亮]", "[咖啡]", "[礼物]" };
	private static final int[] COLORS = { 0xFFFFC107, 0xFFFF9800, 0xFFE91E63, 0xFF9C27B0, 0xFF3F51B5,
			0xFF2196F3, 0xFF009688, 0xFFF44336 };
	private static final Pattern CODE = Pattern.compile("\\[[^\\[\\]]{1,4}\\]");

	/** The text with its known face codes shown as images. */
	public static SpannableString getExpressionString(Context context, String text) {
		SpannableString span = new SpannableString(text);
		Matcher m = CODE.matcher(text);
		while (m.find()) {
			Drawable d = getFaceDrawable(context, m.group());
			if (d != null)
				span.setSpan(new ImageSpan(d, ImageSpan.ALIGN_BOTTOM), m.start(), m.end(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return span;
	}

	/** The message text (face codes as text) of what an EditText holds. */
	public static String convertToMsg(CharSequence text, Context context) {
		return text == null ? "" : text.toString();
	}

	/** The placeholder image of a face code, or null when the code is not a face. */
	static Drawable getFaceDrawable(Context context, String code) {
		int i = 0;
		while (i < FACES.length && !FACES[i].equals(code))
			i++;
		if (i == FACES.length)
			return null;
		int size = (int) (22 * context.getResources().getDisplayMetrics().density);
		Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setColor(COLORS[i % COLORS.length]);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, p);
		p.setColor(Color.WHITE);
		p.setTextSize(size * 0.6f);
		p.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(code.substring(1, 2), size / 2f, size * 0.72f, p);
		BitmapDrawable d = new BitmapDrawable(context.getResources(), bitmap);
		d.setBounds(0, 0, size, size);
		return d;
	}
}
