/*
 * Sends a crash report to a server as a multipart/form-data POST and removes the local report only
 * after an HTTP 200. The constructor stores three paths and run does all the work, so an instance
 * is meant to be handed to a thread. writePart streams one file as a form part. run writes the
 * report part, then the user config part only when that path is a plain file, then the closing
 * boundary. Every failure is logged and swallowed, which leaves the report on disk.
 */
package com.evmeren.rxjh;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts the crash report (AssertErr.txt) and the user config as a multipart form ("assert",
 * "usercfg") to the assert server, and deletes the report once the server answered 200.
 */
public class AssertUploader implements Runnable {
	/**
	 * Delimits the form parts: each part opens with "--" plus this value, and the body ends with
	 * "--" plus this value plus "--".
	 */
	private static final String BOUNDARY = "----AssertUploaderBoundary";
	private String mAssertFile;
	private String mUserCfgFile;
	private String mServerUrl;

	public AssertUploader(String assertFile, String userCfgFile, String serverUrl) {
		mAssertFile = assertFile;
		mUserCfgFile = userCfgFile;
		mServerUrl = serverUrl;
	}

	@Override
	public void run() {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(mServerUrl).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			OutputStream os = conn.getOutputStream();
			writePart(os, "assert", new File(mAssertFile));
			File cfg = new File(mUserCfgFile);
			if (cfg.isFile()) {
				writePart(os, "usercfg", cfg);
			}
			// Closing delimiter; without it the server cannot tell that the last part has ended.
			os.write(("--" + BOUNDARY + "--\r\n").getBytes());
			os.close();
			// Reading the response code completes the exchange, and only a 200 counts as
			// delivered.
			int code = conn.getResponseCode();
			Log.i(GameView.TAG, "AssertUploader " + mServerUrl + " answered " + code);
			if (code == HttpURLConnection.HTTP_OK) {
				new File(mAssertFile).delete();
			}
		} catch (Exception e) {
			Log.i(GameView.TAG, "AssertUploader failed. " + e.toString());
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private void writePart(OutputStream os, String name, File f) throws Exception {
		// Part header: the boundary line, a disposition naming the field and the file's own name,
		// a generic binary type, then the blank line that separates headers from content.
		os.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + name + "\"; filename=\""
				+ f.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes());
		InputStream is = new FileInputStream(f);
		byte[] buffer = new byte[4096];
		int readNum;
		while ((readNum = is.read(buffer)) != -1) {
			os.write(buffer, 0, readNum);
		}
		is.close();
		// The CRLF ends the content so that the next boundary starts on its own line.
		os.write("\r\n".getBytes());
	}
}
