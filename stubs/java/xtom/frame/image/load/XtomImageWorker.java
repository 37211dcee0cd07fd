/* Stands in for the xtom base library (xtom.frame): a small working replacement written from its callers. */
package xtom.frame.image.load;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

/**
 * Loads images off the UI thread and sets them on it. A newer task for an ImageView replaces an older
 * one for the same ImageView; tasks for other ImageViews go on.
 */
public class XtomImageWorker {
	private static final ExecutorService executor = Executors.newFixedThreadPool(3);
	private static final Handler handler = new Handler(Looper.getMainLooper());
	private static final Map<ImageView, XtomImageTask> current = new WeakHashMap<ImageView, XtomImageTask>();
	private static final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};
	private static final int MAX_SIDE = 1024;

	public XtomImageWorker(Context context) {
	}

	public void loadImage(final XtomImageTask task) {
		final ImageView iv = task.getImageView();
		synchronized (current) {
			current.put(iv, task);
		}
		final String key = key(task);
		Bitmap cached = cache.get(key);
		if (cached != null) {
			set(task, cached);
			return;
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = decode(task);
				if (bitmap != null)
					cache.put(key, bitmap);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (bitmap != null)
							set(task, bitmap);
					}
				});
			}
		});
	}

	private static void set(XtomImageTask task, Bitmap bitmap) {
		synchronized (current) {
			if (current.get(task.getImageView()) != task)
				return;
			current.remove(task.getImageView());
		}
		task.getImageView().setImageBitmap(bitmap);
	}

	private static String key(XtomImageTask task) {
		String k = task.getUrl() != null ? task.getUrl().toString() : task.getPath();
		if (task.getSize() != null)
			k += "@" + task.getSize().getWidth() + "x" + task.getSize().getHeight();
		return k;
	}

	/** Reads and decodes the image, scaled down to the task's size (or a sane maximum). */
	static Bitmap decode(XtomImageTask task) {
		try {
			byte[] data;
			if (task.getUrl() != null) {
				HttpURLConnection conn = (HttpURLConnection) task.getUrl().openConnection();
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(20000);
				try {
					data = readAll(conn.getInputStream());
				} finally {
					conn.disconnect();
				}
			} else {
				data = readAll(new java.io.FileInputStream(task.getPath()));
			}
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, o);
			int w = task.getSize() != null ? task.getSize().getWidth() : MAX_SIDE;
			int h = task.getSize() != null ? task.getSize().getHeight() : MAX_SIDE;
			int sample = 1;
			while (o.outWidth / (sample * 2) >= w && o.outHeight / (sample * 2) >= h)
				sample *= 2;
			o = new BitmapFactory.Options();
			o.inSampleSize = sample;
			return BitmapFactory.decodeByteArray(data, 0, data.length, o);
		} catch (Exception e) {
			return null;
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

	static byte[] readAll(InputStream in) throws java.io.IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0)
				out.write(buf, 0, n);
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}
