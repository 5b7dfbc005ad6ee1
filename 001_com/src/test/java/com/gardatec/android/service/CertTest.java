package com.gardatec.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.gardatec.android.models.Cl_Login;
import com.welviro.guess_cy.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.util.Arrays;
import java.util.Base64;
import java.util.HexFormat;

import tencent.com.cftutils.CertUtil;

/** Applying for a certificate with the SMS code, the limit, and the manager's list and delete. */
public class CertTest extends PluginTestBase {

	private final Cl_Login login = new Cl_Login();

	private GetCertActivity screen;

	@Before
	public void session() throws Exception {
		login.mobileno = "13812345678";
		login.cftuid = "U1";
		login.client_ip = "10.0.0.8";
		pending.setLogin(login);
		screen = open(GetCertActivity.class);
		answered(screen);
	}

	private void submit(String code) throws InterruptedException {
		((TextView) screen.findViewById(R.id.txt_downinfo)).setText(code);
		screen.findViewById(R.id.txt_downprogress).performClick();
		answered(screen);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void rightCodeImportsTheCertificateThatSigns() throws Exception {
		assertTrue(text(screen.getWindow().getDecorView(), R.id.appCount).contains("138****5678"));
		submit("123");
		assertEquals(screen.getString(R.string.verify_code_too_short), ShadowToast.getTextOfLatestToast());
		Object sent = server.requests.get("cl_cert_interface");
		screen.findViewById(R.id.downprogress).performClick();
		answered(screen);
		assertNotSame(sent, server.requests.get("cl_cert_interface"));
		submit(server.lastCode() + "9");
		assertEquals("短信验证码错误", dialogMessage());

		submit(server.lastCode());
		assertTrue(screen.isFinishing());
		String cn = login.currentCertID;
		String[] issued = server.certs.get(cn);
		assertEquals("10.0.0.8", issued[2]);
		Signature check = Signature.getInstance("SHA1withRSA");
		check.initVerify(CertificateFactory.getInstance("X.509")
				.generateCertificate(new ByteArrayInputStream(Base64.getDecoder().decode(issued[6]))).getPublicKey());
		check.update("data".getBytes("UTF-8"));
		assertTrue(check.verify(HexFormat.of().parseHex(CertUtil.getInstance().genUserSig(cn, "data"))));
	}

	@Test
	public void atTheLimitTheManagerListsMarksAndDeletes() throws Exception {
		server.certs.put("C1", new String[] { "C1", "2", "10.0.0.1", "", "2024-01-02 10:00:00", "1", "" });
		server.certs.put("C2", new String[] { "C2", "2", "", "192.168.0.2", "2024-02-03 11:00:00", "2", "" });
		server.certs.put("C3", new String[] { "C3", "2", "", "", "", "", "" });
		login.currentCertID = "C1";
		File local = new File(screen.getFilesDir(), "certs/C2.key");
		local.getParentFile().mkdirs();
		local.createNewFile();
		submit(server.lastCode());
		assertEquals(screen.getString(R.string.cert_limit_msg), dialogMessage());
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals(CertManagerActivity.class.getName(), started(screen).getComponent().getClassName());
		submit(server.lastCode());
		clickDialog(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(screen.isFinishing());

		CertManagerActivity manager = open(CertManagerActivity.class);
		answered(manager);
		View[] rows = new View[3];
		for (int i = 0; i < 3; i++) {
			rows[i] = manager.adapter.getView(i, null, null);
		}
		assertEquals("10.0.0.1", text(rows[0], R.id.t1Layout));
		assertEquals("有效（当前使用）", text(rows[0], R.id.appsafe));
		assertEquals("创建时间：2024-01-02", text(rows[0], R.id.appSize));
		assertEquals("192.168.0.2", text(rows[1], R.id.t1Layout));
		assertEquals("已冻结（本机）", text(rows[1], R.id.appsafe));
		assertEquals("未知", text(rows[2], R.id.appsafe));

		rows[1].findViewById(R.id.intrLayout).performClick();
		assertEquals(manager.getString(R.string.cert_delete_prompt), dialogMessage());
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		answered(manager);
		assertEquals(Arrays.asList("C1", "C3"), Arrays.asList(server.certs.keySet().toArray()));
		assertEquals(2, manager.adapter.getCount());
	}
}
