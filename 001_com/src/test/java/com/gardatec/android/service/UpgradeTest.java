package com.gardatec.android.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.gardatec.android.models.Cl_Login;
import com.gardatec.android.util.CommonUtils;
import com.welviro.guess_cy.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

/** The upgrade dialog by conf_type, and the download it leads to. */
public class UpgradeTest extends PluginTestBase {

	private NetBaseActivity host() throws InterruptedException {
		pending.setLogin(new Cl_Login());
		NetBaseActivity host = open(GetCertActivity.class);
		answered(host);
		return host;
	}

	private static void show(NetBaseActivity host, String confType) {
		CommonUtils.showUpgradeDialog(host, confType, "cb", "http://127.0.0.1:1/upgrade/p.apk", "2.0", "新功能", PID, "1", "pay");
	}

	private static String dialogText(int id) {
		return ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(id)).getText().toString();
	}

	private static JSONObject result() throws Exception {
		return new JSONObject(TenpayService.results.get(PID));
	}

	@Test
	public void confTypeSaysUpToDateOffersOrForces() throws Exception {
		NetBaseActivity host = host();
		show(host, "0");
		assertEquals(host.getString(R.string.upgrade_none), dialogMessage());
		show(host, "1");
		assertEquals(host.getString(R.string.upgrade_optional), dialogText(R.id.appImage));
		assertEquals("新功能", dialogText(R.id.apprequestLayout));
		clickDialog(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(host.isFinishing());
		assertFalse(TenpayService.results.containsKey(PID));

		show(host, "2");
		assertEquals("当前版本过低，请升级到2.0版本后继续使用", dialogText(R.id.appImage));
		clickDialog(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("2", result().getString("statusCode"));
		assertEquals(host.getString(R.string.upgrade_cancelled), result().getString("info"));
		assertTrue(host.getSharedPreferences("ConfigPref", Context.MODE_PRIVATE).contains("conf_check_timepay"));
		assertTrue(host.isFinishing());
	}

	@Test
	public void acceptedUpgradeDownloadsRetriesAndReportsTheEnd() throws Exception {
		NetBaseActivity host = host();
		show(host, "3");
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		Intent download = started(host);
		assertEquals("http://127.0.0.1:1/upgrade/p.apk", download.getStringExtra("downloadUrl"));
		assertTrue(host.isFinishing());

		DownloadDialogActivity screen = open(DownloadDialogActivity.class, "downloadUrl", server.url() + "/upgrade/p.apk");
		for (int i = 0; i < 7; i++) {
			await(() -> screen.messageText.getVisibility() == View.VISIBLE);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		}
		assertEquals(screen.getString(R.string.download_failed), screen.messageText.getText().toString());
		assertEquals(View.GONE, screen.progressBar.getVisibility());

		byte[] apk = "APK".repeat(10000).getBytes("UTF-8");
		server.files.put("p.apk", apk);
		screen.retryButton.performClick();
		await(screen::isFinishing);
		assertEquals("100%", screen.percentText.getText().toString());
		assertArrayEquals(apk, Files.readAllBytes(Path.of(screen.downloadedFile)));
		Intent install = started(screen);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(screen.getString(R.string.upgrade_downloaded), result().getString("info"));
	}
}
