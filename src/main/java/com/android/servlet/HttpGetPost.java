/*
 * Wraps HttpURLConnection for the server calls in three styles. httpPost sends a login form on a
 * new thread and reports through Callback; httpGet sends a GET on a new thread and reports through
 * Handler messages; postUnThread blocks the caller and reports through IRet. Each builds its
 * connection with open, which sets the timeouts, and reads the reply with read, which also closes
 * the stream and disconnects. uploadUtil and UpdateManager reuse open and read for their own
 * requests.
 */
package com.android.servlet;

import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;

/**
 * HTTP calls to the station server. Replies are returned as the body text.
 */
public class HttpGetPost {

	/**
	 * In milliseconds; used for both the connect timeout and the read timeout.
	 */
	private static final int TIMEOUT = 15000;

	public interface Callback {
		void onResult(String rel);
	}

	public interface IRet {
		void onRet(String ret);

		void onErr(String ret);
	}

	/**
	 * Login form POST on a new thread. The callback gets the body, "false" on a timeout and
	 * "netFalse" when the host can't be reached.
	 */
	public static void httpPost(final String url, final String user, final String pwd,
			final String ts, final String key, final String SN, final String VER,
			final Callback callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String rel;
				try {
					// Each value goes through encode, so a null becomes an empty value and '&' or
					// '=' cannot split the form; for example, pwd "a&b" is sent as "a%26b".
					rel = post(url, "user=" + encode(user) + "&pwd=" + encode(pwd) + "&ts="
							+ encode(ts) + "&key=" + encode(key) + "&SN=" + encode(SN)
							+ "&VER=" + encode(VER));
				} catch (SocketTimeoutException e) {
					// This catch sits before IOException, its superclass, so a timeout reports
					// "false" instead of "netFalse".
					rel = "false";
				} catch (IOException e) {
					rel = "netFalse";
				}
				callback.onResult(rel);
			}
		}).start();
	}

	/**
	 * GET url?param on a new thread: message 13 with the body, or 14 on failure.
	 */
	public static void httpGet(final String url, final String param, final Handler handler) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = open(url + "?" + param);
					// The body reaches the handler's thread as msg.obj. Any IOException becomes
					// message 14 with the exception text, and that includes a timeout or an error
					// status that makes getInputStream throw.
					handler.obtainMessage(13, read(conn)).sendToTarget();
				} catch (IOException e) {
					handler.obtainMessage(14, e.toString()).sendToTarget();
				}
			}
		}).start();
	}

	/**
	 * POST param in the calling thread.
	 */
	public static void postUnThread(String url, String param, IRet ret) {
		String body;
		try {
			body = post(url, param);
		} catch (IOException e) {
			// On failure only onErr runs, with the exception text appended to a fixed message;
			// onRet is skipped.
			ret.onErr("网络异常导致上传失败：" + e);
			return;
		}
		ret.onRet(body);
	}

	/**
	 * A connection to url with the app's connect and read timeouts.
	 */
	public static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		return conn;
	}

	private static String post(String url, String form) throws IOException {
		HttpURLConnection conn = open(url);
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		OutputStream out = conn.getOutputStream();
		out.write(form.getBytes("UTF-8"));
		out.close();
		return read(conn);
	}

	static String read(HttpURLConnection conn) throws IOException {
		InputStream in = conn.getInputStream();
		try {
			// All the bytes are gathered before decoding, so a UTF-8 character split across two
			// 4096-byte reads still decodes correctly.
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			int n;
			while ((n = in.read(b)) > 0) {
				buf.write(b, 0, n);
			}
			return buf.toString("UTF-8");
		} finally {
			// Runs on failure too, so callers of read need no cleanup of their own.
			in.close();
			conn.disconnect();
		}
	}

	private static String encode(String value) throws IOException {
		return URLEncoder.encode(value == null ? "" : value, "UTF-8");
	}
}
