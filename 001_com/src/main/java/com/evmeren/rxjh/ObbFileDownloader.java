/*
 * Fetches the resource archive over HTTP and unpacks it, reporting progress as Messages to
 * InitresView.sHandler. execute starts a thread that downloads into resDir/downloadDir/obb.zip
 * and, only if that succeeds, unpacks it under resDir/unzipDir. copy moves the bytes for both
 * steps and sends progress. A failed download makes execute send one MSG_ERROR with
 * ERR_DOWNLOAD_OBB, and unzipObbFile sends the same for its own failure. Messages are dropped
 * while no handler is set.
 */
package com.evmeren.rxjh;

import android.os.Message;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Downloads the resource package (obb.zip) and unzips it, reporting to InitresView.sHandler:
 * MSG_DOWNLOAD_OBB_PROG and MSG_DOWNLOAD_OBB_UNZIP (arg1 done, arg2 total bytes), then
 * MSG_DOWNLOAD_OBB_DONE, or MSG_ERROR with ERR_DOWNLOAD_OBB. Each execute runs on a new thread,
 * so the retry button can run it again.
 */
public class ObbFileDownloader {

	public void execute(final String url, final String downloadDir, final String unzipDir) {
		new Thread(new Runnable() {
			public void run() {
				String resDir = InitresView.getResDir();
				// Both directory arguments are relative to the resource root that InitresView
				// gives.
				File zipFile = new File(resDir + "/" + downloadDir + "/" + GlobalSettings.mObbFilename);
				if (download(url, zipFile)) {
					unzipObbFile(zipFile.getPath(), resDir + "/" + unzipDir);
				} else {
					send(InitresView.MSG_ERROR, InitresView.ERR_DOWNLOAD_OBB, 0, null);
				}
			}
		}).start();
	}

	private boolean download(String srcUrl, File dst) {
		HttpURLConnection conn = null;
		try {
			Log.i(GameView.TAG, "ObbFileDownloader download " + srcUrl + " to " + dst);
			// Creates the download folder first, because FileOutputStream fails when the folder is
			// missing.
			dst.getParentFile().mkdirs();
			conn = (HttpURLConnection) new URL(srcUrl).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			// Any status other than 200 becomes an exception, so it ends in the same false return
			// as a network error.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new Exception("HTTP " + conn.getResponseCode());
			}
			int totalSize = conn.getContentLength();
			InputStream is = conn.getInputStream();
			int curSize = copy(is, new FileOutputStream(dst), InitresView.MSG_DOWNLOAD_OBB_PROG, totalSize);
			// With no Content-Length (-1), any complete stream passes; otherwise a short read,
			// such as 1000000 of 1048576 bytes, is a failure.
			return totalSize <= 0 || curSize == totalSize;
		} catch (Exception e) {
			Log.e(GameView.TAG, "ObbFileDownloader download failed. " + e.toString());
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** Unzips zipFile into dstDir, then reports MSG_DOWNLOAD_OBB_DONE (or the error). */
	public boolean unzipObbFile(String zipFile, String dstDir) {
		ZipFile zip = null;
		try {
			zip = new ZipFile(zipFile);
			// Sums the uncompressed sizes for the progress total; an entry of unknown size reports
			// -1 and lowers the sum.
			int totalSize = 0;
			for (Enumeration<? extends ZipEntry> en = zip.entries(); en.hasMoreElements();) {
				totalSize += en.nextElement().getSize();
			}
			int curSize = 0;
			for (Enumeration<? extends ZipEntry> en = zip.entries(); en.hasMoreElements();) {
				ZipEntry entry = en.nextElement();
				File f = new File(dstDir, entry.getName());
				if (entry.isDirectory()) {
					f.mkdirs();
					continue;
				}
				f.getParentFile().mkdirs();
				// Reported before each file, with the bytes done so far and the entry name.
				send(InitresView.MSG_DOWNLOAD_OBB_UNZIP, curSize, totalSize, entry.getName());
				curSize += copy(zip.getInputStream(entry), new FileOutputStream(f), 0, 0);
			}
			// The final report carries the full count and an empty name.
			send(InitresView.MSG_DOWNLOAD_OBB_UNZIP, curSize, totalSize, "");
			send(InitresView.MSG_DOWNLOAD_OBB_DONE, 0, 0, null);
			return true;
		} catch (Exception e) {
			Log.e(GameView.TAG, "ObbFileDownloader unzip " + zipFile + " failed. " + e.toString());
			send(InitresView.MSG_ERROR, InitresView.ERR_DOWNLOAD_OBB, 0, null);
			return false;
		} finally {
			try {
				if (zip != null) {
					zip.close();
				}
			} catch (Exception e) {
			}
		}
	}

	// Copies and closes both streams; with a progress id, reports each 64K step.
	private int copy(InputStream is, OutputStream out, int progressMsg, int totalSize) throws Exception {
		OutputStream os = new BufferedOutputStream(out);
		byte[] buffer = new byte[16 * 1024];
		int curSize = 0;
		int readNum;
		try {
			while ((readNum = is.read(buffer)) != -1) {
				os.write(buffer, 0, readNum);
				// Reports only when the running count crosses a 64 KiB boundary. With 16 KiB
				// reads, going from 49152 to 65536 shifts from 0 to 1 and sends, while the three
				// reads before it do not.
				if (progressMsg != 0 && (curSize >> 16) != ((curSize + readNum) >> 16)) {
					send(progressMsg, curSize + readNum, totalSize, null);
				}
				curSize += readNum;
			}
			// A last report gives the exact final size, which rarely falls on a boundary.
			if (progressMsg != 0) {
				send(progressMsg, curSize, totalSize, null);
			}
		} finally {
			// Both streams are closed even on an exception, so a failed copy leaves no open file.
			os.close();
			is.close();
		}
		return curSize;
	}

	private void send(int what, int arg1, int arg2, Object obj) {
		// A null handler means no screen is listening, so the message is dropped.
		if (InitresView.sHandler != null) {
			Message msg = new Message();
			msg.what = what;
			msg.arg1 = arg1;
			msg.arg2 = arg2;
			msg.obj = obj;
			InitresView.sHandler.sendMessage(msg);
		}
	}
}
