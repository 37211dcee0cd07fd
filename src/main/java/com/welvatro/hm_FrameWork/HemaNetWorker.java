package com.welvatro.hm_FrameWork;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.welvatro.hm_FrameWork.result.HemaBaseResult;

import xtom.frame.exception.DataParseException;

/**
 * Runs tasks: POSTs the task's form parameters (multipart when files go up) to its URL off the UI
 * thread, parses the reply through the task's parse() and tells the listener on the UI thread:
 * onPreExecute, then onPostExecute followed by onServerSuccess / onServerFailed, or by onExecuteFailed
 * when no usable reply came. On error 102 (login no longer valid) it calls clientLogin(task) and,
 * when that logged in again, repeats the task once; otherwise the listener's onAutoLoginFailed decides.
 */
public class HemaNetWorker {
	/** failedType of onExecuteFailed: no reply (network, HTTP error). */
	public static final int FAILED_NET = 1;
	/** failedType of onExecuteFailed: the reply could not be read. */
	public static final int FAILED_PARSE = 2;
	/** The server's error code for "login no longer valid". */
	public static final int ERROR_LOGIN_INVALID = 102;

	private static final String TAG = "HemaNetWorker";
	private static final ExecutorService executor = Executors.newCachedThreadPool();
	private static final Handler handler = new Handler(Looper.getMainLooper());

	protected Context mContext;
	private HemaNetTaskExecuteListener listener;

	public HemaNetWorker(Context context) {
		this.mContext = context;
	}

	public void setOnTaskExecuteListener(HemaNetTaskExecuteListener listener) {
		this.listener = listener;
	}

	public HemaNetTaskExecuteListener getOnTaskExecuteListener() {
		return listener;
	}

	/** Runs the task in the background; the listener hears of it on the UI thread. */
	public void executeTask(final HemaNetTask task) {
		onUi(new Runnable() {
			@Override
			public void run() {
				if (listener != null)
					listener.onPreExecute(HemaNetWorker.this, task);
			}
		});
		executor.execute(new Runnable() {
			@Override
			public void run() {
				runTask(task);
			}
		});
	}

	/**
	 * The re-login hook for error 102, called off the UI thread: log in again synchronously with the
	 * saved credentials (e.g. through executeTaskSync), keep the new login and put the new token into
	 * failedTask's params. Return true when logged in again (the task is then repeated once), false
	 * when it cannot (nothing saved, auto login off, login refused). The default cannot.
	 */
	protected boolean clientLogin(HemaNetTask failedTask) {
		return false;
	}

	private void runTask(final HemaNetTask task) {
		HemaBaseResult result = null;
		int failedType = 0;
		try {
			result = executeTaskSync(task);
			if (!result.isSuccess() && result.getError_code() == ERROR_LOGIN_INVALID
					&& task.getHttpInformation().getId() >= 0 && relogin(task))
				result = executeTaskSync(task);
		} catch (IOException e) {
			Log.w(TAG, task.getHttpInformation().getDescription() + ": " + e);
			result = null;
			failedType = FAILED_NET;
		} catch (Exception e) {
			Log.w(TAG, task.getHttpInformation().getDescription() + ": " + e);
			result = null;
			failedType = FAILED_PARSE;
		}
		final HemaBaseResult r = result;
		final int f = failedType;
		handler.post(new Runnable() {
			@Override
			public void run() {
				deliver(task, r, f);
			}
		});
	}

	private boolean relogin(HemaNetTask task) {
		try {
			return clientLogin(task);
		} catch (Exception e) {
			Log.w(TAG, "clientLogin: " + e);
			return false;
		}
	}

	private void deliver(HemaNetTask task, HemaBaseResult result, int failedType) {
		if (listener == null)
			return;
		listener.onPostExecute(this, task);
		if (result == null)
			listener.onExecuteFailed(this, task, failedType);
		else if (result.isSuccess())
			listener.onServerSuccess(this, task, result);
		else if (result.getError_code() != ERROR_LOGIN_INVALID
				|| !listener.onAutoLoginFailed(this, task, 0, result))
			listener.onServerFailed(this, task, result);
	}

	/**
	 * Sends the task and parses the reply, on the calling thread. The answer is what the task's parse()
	 * gave, or the plain envelope when parse() gave no result object.
	 */
	public HemaBaseResult executeTaskSync(HemaNetTask task) throws IOException, JSONException, DataParseException {
		String url = task.getHttpInformation().getUrlPath();
		Log.d(TAG, "POST " + url);
		String reply = post(url, task.getParams(), task.getFiles());
		Log.d(TAG, "reply " + reply.length() + " chars");
		JSONObject json = new JSONObject(reply);
		Object parsed = task.parse(json);
		return parsed instanceof HemaBaseResult ? (HemaBaseResult) parsed : new HemaBaseResult(json);
	}

	private static String post(String url, Map<String, String> params, Map<String, String> files) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(60000);
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		try {
			if (files == null || files.isEmpty()) {
				StringBuilder sb = new StringBuilder();
				if (params != null)
					for (Map.Entry<String, String> e : params.entrySet()) {
						if (e.getValue() == null)
							continue;
						if (sb.length() > 0)
							sb.append('&');
						sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
								.append(URLEncoder.encode(e.getValue(), "UTF-8"));
					}
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(sb.toString().getBytes("UTF-8"));
				out.close();
			} else {
				String boundary = "----HemaBoundary" + System.nanoTime();
				conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
				DataOutputStream out = new DataOutputStream(conn.getOutputStream());
				if (params != null)
					for (Map.Entry<String, String> e : params.entrySet()) {
						if (e.getValue() == null)
							continue;
						out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
								+ "\"\r\n\r\n" + e.getValue() + "\r\n").getBytes("UTF-8"));
					}
				for (Map.Entry<String, String> e : files.entrySet()) {
					File f = new File(e.getValue());
					out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
							+ "\"; filename=\"" + f.getName()
							+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
					InputStream in = new FileInputStream(f);
					try {
						copy(in, out);
					} finally {
						in.close();
					}
					out.write("\r\n".getBytes("UTF-8"));
				}
				out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
				out.close();
			}
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK)
				throw new IOException("HTTP " + code + " from " + url);
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			try {
				copy(in, body);
			} finally {
				in.close();
			}
			return body.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0)
			out.write(buf, 0, n);
	}

	private static void onUi(Runnable r) {
		if (Looper.myLooper() == Looper.getMainLooper())
			r.run();
		else
			handler.post(r);
	}
}
