/*
 * Downloads a new version and shows how far the download has got. The activity creates a
 * DownloadThread that writes into the app's private "upgrade" directory and reports to a
 * DownloadProgressHandler. The handler calls back into updateProgress and handleDownloadResult on
 * the main thread. The retry listener can start the download again once the thread has set
 * canRetry. The payment ends with code "2" by two paths: a finished download goes through
 * handleDownloadResult, and the back key goes through onKeyDown. On both paths endPayment releases
 * the caller's pending payment before returning the result.
 */
package com.gardatec.android.service;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welviro.guess_cy.R;
import com.gardatec.android.util.CommonUtils;
import com.gardatec.android.util.PendingPayment;

import java.io.File;

/**
 * 下载新版本（extras CallingPid、downloadUrl）：显示进度，失败后 3 秒自动重试，重试次数
 * 用完后可点重试。下载完成打开安装，本次支付结束（"2"）；中途退出也结束本次支付。
 */
public class DownloadDialogActivity extends BaseActivity {

	/**
	 * 下载失败后才可重试（由下载线程置上）
	 */
	volatile boolean canRetry;

	TextView messageText;

	TextView statusText;

	ProgressBar progressBar;

	View progressLayout;

	TextView percentText;

	TextView sizeText;

	Button retryButton;

	DownloadThread downloadThread;

	String downloadUrl;

	String savePath;

	String downloadedFile;

	Handler handler;

	int retryCount = 7;

	private String callingPid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dz_download);
		setTitle(R.string.download_title);
		callingPid = getIntent().getStringExtra("CallingPid");
		downloadUrl = getIntent().getStringExtra("downloadUrl");
		// Files go under getFilesDir(), so the path is private to the app. The download thread
		// creates the directory itself before it writes.
		savePath = new File(getFilesDir(), "upgrade").getPath();

		messageText = (TextView) findViewById(R.id.download_message);
		statusText = (TextView) findViewById(R.id.download_status);
		progressBar = (ProgressBar) findViewById(R.id.download_bar);
		progressLayout = findViewById(R.id.download_progress);
		percentText = (TextView) findViewById(R.id.download_percent);
		sizeText = (TextView) findViewById(R.id.download_size);
		retryButton = (Button) findViewById(R.id.download_retry);
		retryButton.setOnClickListener(new DownloadRetryClickListener(this));

		// The handler must exist before the thread starts, because the thread posts every progress
		// and failure message to it.
		handler = new DownloadProgressHandler(this);
		downloadThread = new DownloadThread(this, downloadUrl, handler, savePath);
		downloadThread.start();
	}

	/**
	 * 显示进度（百分比）和已下载/总大小
	 */
	void updateProgress(int progress) {
		progressBar.setProgress(progress);
		percentText.setText(progress + "%");
		// Reads the thread's volatile counters. For example, done 204800 and total 1048576 show
		// "200K/1024K". An unknown total (-1) shows only "200K".
		long total = downloadThread.total;
		sizeText.setText(downloadThread.done / 1024 + "K" + (total > 0 ? "/" + total / 1024 + "K" : ""));
	}

	/**
	 * 下载完成（result 为 0）：打开安装，把结束告诉等待的调用方
	 */
	void handleDownloadResult(int result) {
		statusText.setText(R.string.download_done);
		Intent install = new Intent(Intent.ACTION_VIEW)
				.setDataAndType(Uri.fromFile(new File(downloadedFile)), "application/vnd.android.package-archive")
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(install);
		// Installation is only handed to the system installer. The payment ends here anyway with
		// the "downloaded" message.
		endPayment(R.string.upgrade_downloaded);
	}

	/**
	 * 返回键：放弃升级，结束本次支付
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key is taken over. Returning true stops the default handling, so the
		// activity closes through endPayment alone.
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}
		endPayment(R.string.upgrade_cancelled);
		return true;
	}

	private void endPayment(int msgId) {
		// The lookup tolerates a caller that has no pending payment. Release is skipped, but the
		// result "2" is still returned to the service before the page closes.
		PendingPayment pending = TenpayService.pendingPayments.get(callingPid);
		if (pending != null) {
			pending.release();
		}
		CommonUtils.returnToService("2", getString(msgId), null, callingPid);
		finish();
	}

	@Override
	protected void onDestroy() {
		// Interrupting stops the thread's reporting. Clearing the handler drops any progress or
		// result messages already queued, so none reach views after the page is gone.
		downloadThread.interrupt();
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

}
