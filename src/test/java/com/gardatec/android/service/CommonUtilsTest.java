package com.gardatec.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;

import com.gardatec.android.models.Cl_Login;
import com.gardatec.android.util.CommonUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;

/** CommonUtils' dialogs, config version, certificate id and amount/file helpers. */
public class CommonUtilsTest extends PluginTestBase {

	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	private final Cl_Login login = new Cl_Login();

	private JSONObject result() throws Exception {
		return new JSONObject(TenpayService.results.get(PID));
	}

	@Test
	public void retryStaysExitEndsAlertPassesTheCode() throws Exception {
		pending.setLogin(login);
		CommonUtils.showRetryDialog(activity, PID);
		assertEquals(activity.getString(2131099880), dialogMessage());
		clickDialog(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(activity.isFinishing() || TenpayService.results.containsKey(PID));

		CommonUtils.showExitDialog(activity, PID);
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals("2", result().getString("statusCode"));
		assertNotNull(pending.getLogin());
		assertTrue(activity.isFinishing());

		CommonUtils.showAlert(activity, "66210035", "版本过低", PID);
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals("66210035", result().getString("statusCode"));
		assertEquals("版本过低", result().getString("info"));
	}

	@Test
	public void configVersionAndCertId() throws Exception {
		pending.setLogin(login);
		login.conf_ver = "3";
		assertTrue(CommonUtils.needsConfigUpdate(activity, "pay", PID));
		CommonUtils.saveConfigVersion(activity, "pay", PID);
		assertFalse(CommonUtils.needsConfigUpdate(activity, "pay", PID));
		login.conf_ver = "4";
		assertTrue(CommonUtils.needsConfigUpdate(activity, "pay", PID));

		login.cert_list = "C7|C8";
		assertFalse(CommonUtils.ensureCertId(activity, PID));
		File key = new File(activity.getFilesDir(), "certs/C9.key");
		key.getParentFile().mkdirs();
		key.createNewFile();
		assertFalse(CommonUtils.ensureCertId(activity, PID));
		key.renameTo(new File(key.getParentFile(), "C7.key"));
		assertTrue(CommonUtils.ensureCertId(activity, PID));
		assertEquals("C7", login.currentCertID);
	}

	@Test
	public void amountAndFileHelpers() {
		assertEquals("123.45", CommonUtils.formatFenAsYuan("12345"));
		assertNull(CommonUtils.formatFenAsYuan("x"));
		assertEquals("29", CommonUtils.yuanToFen("0.29"));
		assertTrue(CommonUtils.isAmountGreater("1,000.5", "999"));
		assertTrue(CommonUtils.isAmountGreater("1", null));
		assertFalse(CommonUtils.isAmountGreater("5", "5"));
		assertFalse(CommonUtils.isAmountGreater("a", "1"));

		String dir = activity.getFilesDir() + "/conf/";
		assertNull(CommonUtils.readFile(dir, "f.txt"));
		CommonUtils.writeFile(dir, "f.txt", "a\nb");
		assertEquals("a\nb", CommonUtils.readFile(dir, "f.txt"));
	}
}
