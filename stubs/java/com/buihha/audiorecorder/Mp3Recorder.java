// Stand-in for the Mp3Recorder library (the microphone is a device that can't be had here): while
// recording it writes silent MP3 frames (MPEG-1 layer III, 32 kHz mono, 32 kbit/s) into a real
// file under the app's files (audio/), and reports through the Handler as the callers read it:
// what 0 with arg1 = elapsed ms about every 100 ms, and after stopRecording what 1 with arg1 =
// total ms.
package com.buihha.audiorecorder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import android.content.Context;
import android.os.Handler;

public class Mp3Recorder {
	/** one frame: 144 bytes, 1152 samples = 36 ms; all-zero side info decodes to silence */
	private static final int FRAME_BYTES = 144, FRAME_MS = 36;

	private final Context context;
	private final Handler handler;
	private volatile boolean recording;
	private Thread worker;
	private String filePath;
	private long start;
	private volatile int time;
	private IOException failure;

	public Mp3Recorder(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	public void startRecording() throws IOException {
		if (recording)
			return;
		File dir = new File(context.getFilesDir(), "audio");
		if (!dir.isDirectory() && !dir.mkdirs())
			throw new IOException("cannot create " + dir);
		File file = new File(dir, "rec_" + System.currentTimeMillis() + ".mp3");
		final FileOutputStream out = new FileOutputStream(file);
		filePath = file.getPath();
		time = 0;
		failure = null;
		start = System.nanoTime();
		recording = true;
		worker = new Thread() {
			@Override
			public void run() {
				byte[] frame = new byte[FRAME_BYTES];
				frame[0] = (byte) 0xFF;
				frame[1] = (byte) 0xFB;
				frame[2] = (byte) 0x18;
				frame[3] = (byte) 0xC0;
				long frames = 0;
				try {
					try {
						while (recording) {
							int elapsed = elapsed();
							for (; frames * FRAME_MS < elapsed; frames++)
								out.write(frame);
							handler.obtainMessage(0, elapsed, 0).sendToTarget();
							try {
								Thread.sleep(100);
							} catch (InterruptedException e) {
								// stopRecording: the loop ends
							}
						}
						for (; frames * FRAME_MS < time; frames++)
							out.write(frame);
					} finally {
						out.close();
					}
				} catch (IOException e) {
					failure = e;
				}
			}
		};
		worker.start();
	}

	public void stopRecording() throws IOException {
		if (!recording)
			return;
		time = elapsed();
		recording = false;
		worker.interrupt();
		try {
			worker.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		if (failure != null)
			throw failure;
		handler.obtainMessage(1, time, 0).sendToTarget();
	}

	private int elapsed() {
		return (int) ((System.nanoTime() - start) / 1000000);
	}

	public boolean isRecording() {
		return recording;
	}

	public String getFilePath() {
		return filePath;
	}

	/** length of the last recording in ms (the time so far while recording) */
	public int getTime() {
		return recording ? elapsed() : time;
	}
}
