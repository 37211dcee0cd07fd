/* Stands in for the xtom base library (xtom.frame): a small working replacement written from its callers. */
package xtom.frame.media;

import java.io.File;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import xtom.frame.fileload.XtomFileDownLoader;
import xtom.frame.util.XtomFileUtil;

/**
 * Plays a voice clip from a local file or a URL. A URL is downloaded first by start() (load* callbacks);
 * it does not play then: the caller calls start() again in loadSuccess. Callbacks run on the UI thread.
 */
public class XtomVoicePlayer {
	private static final Handler handler = new Handler(Looper.getMainLooper());
	private Context context;
	private String path;
	private String localPath;
	private MediaPlayer player;
	private XtomVoicePlayListener listener;
	private boolean loading;
	private final Runnable ticker = new Runnable() {
		@Override
		public void run() {
			if (player != null && isPlaying()) {
				if (listener != null)
					listener.onPlaying(XtomVoicePlayer.this);
				handler.postDelayed(this, 200);
			}
		}
	};

	public XtomVoicePlayer(Context context, String path) {
		this.context = context;
		this.path = path;
		if (path != null && !path.startsWith("http://") && !path.startsWith("https://"))
			localPath = path;
		else if (path != null) {
			File f = cacheFile();
			if (f.exists())
				localPath = f.getPath();
		}
	}

	private File cacheFile() {
		return new File(XtomFileUtil.getTempFileDir(context) + "voice" + File.separator
				+ Integer.toHexString(path.hashCode()) + "_" + new File(path).getName());
	}

	public void setXtomVoicePlayListener(XtomVoicePlayListener listener) {
		this.listener = listener;
	}

	public void start() {
		if (localPath == null) {
			download();
			return;
		}
		try {
			if (player == null) {
				player = new MediaPlayer();
				player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						handler.removeCallbacks(ticker);
						if (listener != null)
							listener.onComplete(XtomVoicePlayer.this);
					}
				});
				player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
					@Override
					public boolean onError(MediaPlayer mp, int what, int extra) {
						handler.removeCallbacks(ticker);
						if (listener != null)
							listener.onError(XtomVoicePlayer.this);
						return true;
					}
				});
				player.setDataSource(localPath);
				player.prepare();
			}
			player.start();
			if (listener != null)
				listener.onStart(this);
			handler.removeCallbacks(ticker);
			handler.post(ticker);
		} catch (Exception e) {
			release();
			if (listener != null)
				listener.onError(this);
		}
	}

	private void download() {
		if (loading)
			return;
		loading = true;
		final File f = cacheFile();
		final XtomFileDownLoader loader = new XtomFileDownLoader(context, path, f.getPath());
		if (listener != null)
			listener.loadStart(this, loader);
		new Thread() {
			@Override
			public void run() {
				boolean ok;
				try {
					loader.download(new Runnable() {
						@Override
						public void run() {
							post(1, loader);
						}
					});
					ok = true;
				} catch (Exception e) {
					ok = false;
				}
				post(ok ? 2 : 3, loader);
			}
		}.start();
	}

	private void post(final int what, final XtomFileDownLoader loader) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (what == 2) {
					loading = false;
					localPath = loader.getSavePath();
				} else if (what == 3)
					loading = false;
				if (listener == null)
					return;
				if (what == 1)
					listener.loading(XtomVoicePlayer.this, loader);
				else if (what == 2)
					listener.loadSuccess(XtomVoicePlayer.this, loader);
				else
					listener.loadFailed(XtomVoicePlayer.this, loader);
			}
		});
	}

	public void stop() {
		handler.removeCallbacks(ticker);
		if (player != null) {
			try {
				player.stop();
			} catch (IllegalStateException e) {
				// not started
			}
			player.release();
			player = null;
		}
		if (listener != null)
			listener.onStop(this);
	}

	public void release() {
		handler.removeCallbacks(ticker);
		if (player != null) {
			player.release();
			player = null;
		}
	}

	public boolean isPlaying() {
		try {
			return player != null && player.isPlaying();
		} catch (IllegalStateException e) {
			return false;
		}
	}

	/** Milliseconds played. */
	public int getCurrentPosition() {
		try {
			return player == null ? 0 : player.getCurrentPosition();
		} catch (IllegalStateException e) {
			return 0;
		}
	}

	public String getPath() {
		return path;
	}

	public interface XtomVoicePlayListener {
		void loadStart(XtomVoicePlayer player, XtomFileDownLoader loader);

		void loading(XtomVoicePlayer player, XtomFileDownLoader loader);

		void loadSuccess(XtomVoicePlayer player, XtomFileDownLoader loader);

		void loadFailed(XtomVoicePlayer player, XtomFileDownLoader loader);

		void onStart(XtomVoicePlayer player);

		void onPause(XtomVoicePlayer player);

		void onPlaying(XtomVoicePlayer player);

		void onStop(XtomVoicePlayer player);

		void onComplete(XtomVoicePlayer player);

		void onError(XtomVoicePlayer player);
	}
}
