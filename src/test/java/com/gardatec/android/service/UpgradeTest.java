/*
 * Checks the upgrade dialog from CommonUtils.showUpgradeDialog for conf_type 0 (up to date), 1
 * (optional) and 2 (forced). The dialog is raised either directly or by a login whose answer
 * carries config version 2. Each choice is judged by the payment's next screen or by the JSON
 * result stored in TenpayService.results under the caller's pid.
 */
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
import java.util.Map;

/** The upgrade dialog after a login with a newer config version, by conf_type, and the download. */
public class UpgradeTest extends PluginTestBase {

	private static void show(NetBaseActivity host, String confType) {
		// No test downloads from this link: the conf_type 0 dialog is only acknowledged, and the
		// forced one is refused.
		CommonUtils.showUpgradeDialog(host, confType, "cb", "http://127.0.0.1:1/upgrade/p.apk", "2.0", "新功能", PID, "1", "pay");
	}

	/** Logs in from the entry with the login answer's config version 2 and conf_type given. */
	private LoginActivity loginWithNewerConfig(String confType) throws Exception {
		// The login answer carries these fields, so the login itself raises the dialog with the
		// texts and version the tests assert.
		server.loginFields.putAll(Map.of("conf_ver", "2", "conf_type", confType, "callback_url", "cb",
				"href_url", server.url() + "/upgrade/p.apk", "version", "2.0", "upgrade_desc", "新功能", "cancel_type", "1"));
		LoginActivity login = payToLogin();
		submitLogin(login);
		return login;
	}

	private static String dialogText(int id) {
		return ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(id)).getText().toString();
	}

	private static JSONObject result() throws Exception {
		return new JSONObject(TenpayService.results.get(PID));
	}

	@Test
	public void optionalUpgradeAtTheLoginCanWaitAndThePaymentGoesOn() throws Exception {
		LoginActivity login = loginWithNewerConfig("1");
		assertEquals(login.getString(R.string.upgrade_optional), dialogText(R.id.appImage));
		assertEquals("新功能", dialogText(R.id.apprequestLayout));
		// Choosing to wait lets the payment go on to the details and records the check, so
		// needsConfigUpdate no longer asks for cl_login.
		clickDialog(DialogInterface.BUTTON_NEGATIVE);
		next(PayCenterDetailActivity.class);
		assertFalse(CommonUtils.needsConfigUpdate(login, "cl_login", PID));
	}

	@Test
	public void upToDateGoesOnAndGivingUpAForcedUpgradeEndsThePayment() throws Exception {
		pending.setLogin(new Cl_Login());
		LoginActivity host = open(LoginActivity.class, "money", "6.00");
		show(host, "0");
		assertEquals(host.getString(R.string.upgrade_none), dialogMessage());
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		next(PayCenterDetailActivity.class);

		// Refusing a forced upgrade ends the payment with statusCode 2 and the upgrade_cancelled
		// info, saves a check time and finishes the host.
		show(host, "2");
		clickDialog(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("2", result().getString("statusCode"));
		assertEquals(host.getString(R.string.upgrade_cancelled), result().getString("info"));
		assertTrue(host.getSharedPreferences("ConfigPref", Context.MODE_PRIVATE).contains("conf_check_timepay"));
		assertTrue(host.isFinishing());
	}

	@Test
	public void forcedUpgradeAtTheLoginDownloadsRetriesAndReportsTheEnd() throws Exception {
		LoginActivity login = loginWithNewerConfig("2");
		assertEquals("当前版本过低，请升级到2.0版本后继续使用", dialogText(R.id.appImage));
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		DownloadDialogActivity screen = next(DownloadDialogActivity.class);
		assertTrue(login.isFinishing());
		// The file is not on the server yet. Each round waits for the message to show and then
		// idles 3 s; after seven rounds the failure message stays and the progress bar is gone.
		for (int i = 0; i < 7; i++) {
			await(() -> screen.messageText.getVisibility() == View.VISIBLE);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		}
		assertEquals(screen.getString(R.string.download_failed), screen.messageText.getText().toString());
		assertEquals(View.GONE, screen.progressBar.getVisibility());

		// The server then serves 30000 bytes ("APK" ten thousand times). The retry must write
		// exactly these bytes, reach 100%, finish, and start the package installer intent.
		byte[] apk = "APK".repeat(10000).getBytes("UTF-8");
		server.files.put("p.apk", apk);
		screen.retryButton.performClick();
		await(screen::isFinishing);
		assertEquals("100%", screen.percentText.getText().toString());
		assertArrayEquals(apk, Files.readAllBytes(Path.of(screen.downloadedFile)));
		Intent install = started(screen);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The caller is told that the upgrade was downloaded.
		assertEquals(screen.getString(R.string.upgrade_downloaded), callerResult().getString("info"));
	}
}
