/* Stands in for the xtom base library (xtom.frame): a small working replacement written from its callers. */
package xtom.frame.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class XtomImageUtil {

	/**
	 * Writes a JPEG copy of srcPath into saveDir, scaled to at most maxWidth x maxHeight (keeping the
	 * proportions) at the given quality, and returns its path. Synchronous: call it off the UI thread.
	 */
	public static String compressPictureWithSaveDir(String srcPath, int maxHeight, int maxWidth, int quality,
			String saveDir, Context context) throws IOException {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(srcPath, o);
		if (o.outWidth <= 0 || o.outHeight <= 0)
			throw new IOException("not a picture: " + srcPath);
		int sample = 1;
		while (o.outWidth / (sample * 2) >= maxWidth || o.outHeight / (sample * 2) >= maxHeight)
			sample *= 2;
		o = new BitmapFactory.Options();
		o.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, o);
		if (bitmap == null)
			throw new IOException("cannot decode " + srcPath);
		float scale = Math.min(1f, Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight()));
		if (scale < 1f) {
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
					Math.max(1, (int) (bitmap.getHeight() * scale)), true);
			bitmap.recycle();
			bitmap = scaled;
		}
		File dir = new File(saveDir);
		dir.mkdirs();
		File out = new File(dir, XtomBaseUtil.getFileName() + ".jpg");
		FileOutputStream fos = new FileOutputStream(out);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
		} finally {
			fos.close();
			bitmap.recycle();
		}
		return out.getPath();
	}
}
