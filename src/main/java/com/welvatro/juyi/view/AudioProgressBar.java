/*
 * Shows an audio-playing indicator as an image whose frame is swapped by a Handler: messages with
 * what 1, 2 or 3 select audio_play_1, audio_play_2 or audio_play_3, and any other value leaves the
 * image unchanged.
 */
package com.welvatro.juyi.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;

import com.welvatro.juyi.R;

public class AudioProgressBar extends SoundProgressBar {

	public AudioProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		set();
	}

	public AudioProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		set();
	}

	public AudioProgressBar(Context context) {
		super(context);
		set();
	}
	/**
	 * Every constructor calls this. It shows frame 3 first, then assigns the inherited mHandler
	 * before super.set() runs.
	 */
	void set() {
		setImageResource(R.drawable.audio_play_3);
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					setImageResource(R.drawable.audio_play_1);
					break;
				case 2:
					setImageResource(R.drawable.audio_play_2);
					break;
				case 3:
					setImageResource(R.drawable.audio_play_3);
					break;
				}
				super.handleMessage(msg);
			}
		};
		super.set();
	}

}
