package com.welvatro.juyi.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that steps through three sound frames, one per second, on a worker thread while
 * running.
 */
public class SoundProgressBar extends ImageView {
	Handler mHandler;
	private Runnable mRunnable;
	private volatile Thread mThread;
	private volatile boolean isRun;

	public SoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		set();
	}

	public SoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		set();
	}

	public SoundProgressBar(Context context) {
		super(context);
		set();
	}

	void set() {
		mRunnable = new Runnable() {
			private int i = 1;

			@Override
			public void run() {
				while (isRun && Thread.currentThread() == mThread) {
					// mHandler is assigned by subclasses before they call set(); this class never
					// sets it.
					Message mess = mHandler.obtainMessage();
					mess.what = i;
					mHandler.sendMessage(mess);
					if (i < 3) {
						i++;
					} else {
						i = 1;
					}
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
					}
				}
				// After stop() the loop ends within one sleep, frame 3 is posted as the resting
				// image, and the next start() begins again at 1. A thread already replaced by a
				// newer start() leaves without posting anything.
				if (Thread.currentThread() != mThread) {
					return;
				}
				i = 1;
				Message mess = mHandler.obtainMessage();
				mess.what = 3;
				mHandler.sendMessage(mess);
			}
		};
	}

	public void start() {
		isRun = true;
		mThread = new Thread(mRunnable);
		mThread.start();
	}

	public void stop() {
		isRun = false;
	}

}
