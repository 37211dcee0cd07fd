/* Stands in for the xtom base library (xtom.frame): a small working replacement written from its callers. */
package xtom.frame.image.load;

import java.net.URL;

import android.content.Context;
import android.widget.ImageView;

/** Load this image (a URL or a local file) into this ImageView. */
public class XtomImageTask {
	private ImageView imageView;
	private URL url;
	private String path;
	private Context context;
	private Size size;

	public XtomImageTask(ImageView imageView, URL url, Context context) {
		this.imageView = imageView;
		this.url = url;
		this.context = context;
	}

	public XtomImageTask(ImageView imageView, String path, Context context) {
		this.imageView = imageView;
		this.path = path;
		this.context = context;
	}

	public XtomImageTask(ImageView imageView, String path, Context context, Size size) {
		this(imageView, path, context);
		this.size = size;
	}

	public ImageView getImageView() {
		return imageView;
	}

	public URL getUrl() {
		return url;
	}

	public String getPath() {
		return path;
	}

	public Context getContext() {
		return context;
	}

	public Size getSize() {
		return size;
	}

	public static class Size {
		private int width;
		private int height;

		public Size(int width, int height) {
			this.width = width;
			this.height = height;
		}

		public int getWidth() {
			return width;
		}

		public int getHeight() {
			return height;
		}
	}
}
