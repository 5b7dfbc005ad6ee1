/*
 * Background download worker for DownloadDialogActivity. It opens an HTTP connection through
 * NetController.hosted, streams the body in 8 KB chunks into a file named after the URL's last
 * path segment, and keeps the byte counters the activity reads for display. A progress message is
 * sent only when the whole percentage changes. A normal end sends a final 100% and then a
 * completion message. Every failure path goes through fail, which marks the activity retryable.
 * Once the thread is interrupted it sends nothing more.
 */
package com.gardatec.android.service;

import android.os.Handler;

import com.gardatec.android.util.NetController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

/**
 * 把 url 的文件下载到目录 savePath，向 handler 报告：0 进度（arg1 百分比，obj 文件路径），
 * 1 完成（arg1 为 0）；失败时 3 网络出错、5 超时、6 文件无法保存，并允许重试。被中断时不再报告。
 */
final class DownloadThread extends Thread {

	private final DownloadDialogActivity activity;

	private final String url;

	private final Handler handler;

	private final String savePath;

	/**
	 * 已下载和总字节数（总数未知时为 -1）
	 */
	volatile long done;

	volatile long total = -1;

	DownloadThread(DownloadDialogActivity activity, String url, Handler handler, String savePath) {
		this.activity = activity;
		this.url = url;
		this.handler = handler;
		this.savePath = savePath;
	}

	@Override
	public void run() {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(NetController.hosted(url)).openConnection();
			// Both the connect and read limits are 15 seconds. A read that stalls past the limit
			// throws SocketTimeoutException and is reported as code 5.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			// A non-200 status is turned into an IOException, so it ends in fail(3) like any
			// network error.
			if (conn.getResponseCode() != 200) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			// getContentLength returns -1 when the length is unknown. The percentage then stays at
			// 0 until the final 100.
			total = conn.getContentLength();
			// A url ending in "/dl/app.apk" saves to savePath/app.apk. A url with no '/' keeps its
			// whole text as the file name, because lastIndexOf returns -1 and the substring starts
			// at 0.
			File file = new File(savePath, url.substring(url.lastIndexOf('/') + 1));
			file.getParentFile().mkdirs();
			OutputStream out;
			try {
				out = new FileOutputStream(file);
			} catch (IOException e) {
				// A file that cannot be opened is reported as code 6, not as a network error. The
				// method returns before the response body is read.
				fail(6);
				return;
			}
			// The try-with-resources closes both the input stream and the output file (through the
			// alias o), even when a write fails.
			try (InputStream in = conn.getInputStream(); OutputStream o = out) {
				byte[] buf = new byte[8192];
				int percent = -1;
				// The loop ends at the end of the stream or as soon as the thread is interrupted.
				// A partial file is then left, and no completion message is sent.
				for (int n; (n = in.read(buf)) > 0 && !isInterrupted();) {
					out.write(buf, 0, n);
					done += n;
					// For example, done 4096 and total 8192 give 50. Starting percent at -1 makes
					// the first chunk always report.
					int now = total > 0 ? (int) (done * 100 / total) : 0;
					if (now != percent) {
						percent = now;
						handler.obtainMessage(0, now, 0, file.getPath()).sendToTarget();
					}
				}
			}
			// Completion is reported only for an uninterrupted run. The 100% message comes first,
			// so the bar is full before code 1 arrives.
			if (!isInterrupted()) {
				handler.obtainMessage(0, 100, 0, file.getPath()).sendToTarget();
				handler.obtainMessage(1, 0, 0).sendToTarget();
			}
		} catch (SocketTimeoutException e) {
			fail(5);
		} catch (IOException e) {
			fail(3);
		}
	}

	private void fail(int what) {
		// canRetry is set before the message is sent, so the retry action is allowed by the time
		// the handler shows the failure.
		if (!isInterrupted()) {
			activity.canRetry = true;
			handler.sendEmptyMessage(what);
		}
	}

}
