/*
 * Animates a voice icon with the chat_sound_my frames. set() installs a Handler that maps codes 1,
 * 2 and 3 to the three frames, then calls the base set(). That builds the runnable which posts
 * those codes once a second while running.
 */
package com.welvatro.juyi.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;

import com.welvatro.juyi.R;

public class SoundProgressBarMy extends SoundProgressBar {

	public SoundProgressBarMy(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		set();
	}

	public SoundProgressBarMy(Context context, AttributeSet attrs) {
		super(context, attrs);
		set();
	}

	public SoundProgressBarMy(Context context) {
		super(context);
		set();
	}

	@Override
	void set() {
		// Frame 3 is also the code the base runnable posts after stop(), so the idle and stopped
		// icons match.
		setImageResource(R.drawable.chat_sound_my_3);
		// Bound to the constructing thread's Looper, so the frames change on that thread; codes
		// other than 1 to 3 are ignored.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					setImageResource(R.drawable.chat_sound_my_1);
					break;
				case 2:
					setImageResource(R.drawable.chat_sound_my_2);
					break;
				case 3:
					setImageResource(R.drawable.chat_sound_my_3);
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		};
		super.set();
	}
}
