package com.gardatec.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.gardatec.android.models.Cl_Login;
import com.welviro.guess_cy.R;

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

/**
 * A certificate user without a certificate here applies after the login and pays signed; the
 * limit, and the manager's list and delete.
 */
public class CertTest extends PluginTestBase {

	private GetCertActivity screen;

	private void submit(String code) throws InterruptedException {
		submitCode(screen, code);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void certUserAppliesAfterTheLoginThenPaysSigned() throws Exception {
		server.loginFields.put("is_certuser", "1");
		submitLogin(payToLogin());
		screen = next(GetCertActivity.class);
		PayCenterDetailActivity details = next(PayCenterDetailActivity.class);
		answered(screen);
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
		String cn = pending.getLogin().currentCertID;
		String[] issued = server.certs.get(cn);
		assertEquals("127.0.0.1", issued[2]);
		assertEquals("10001", server.requests.get("cl_cert_interface").get("true_name"));
		Signature check = Signature.getInstance("SHA1withRSA");
		check.initVerify(CertificateFactory.getInstance("X.509")
				.generateCertificate(new ByteArrayInputStream(Base64.getDecoder().decode(issued[6]))).getPublicKey());
		check.update("data".getBytes("UTF-8"));
		assertTrue(check.verify(HexFormat.of().parseHex(CertUtil.getInstance().genUserSig(cn, "data"))));

		quickBank(confirm(details));
		ExecYdtActivity exec = next(ExecYdtActivity.class);
		assertEquals(cn, server.requests.get("cl_ydtchong_sndsms").get("cn"));
		server.markPaid(token());
		submitCode(exec, server.lastCode());
		assertEquals(cn, server.requests.get("clpay_exec_ydt").get("cn"));
		succeeds();
		CertManagerActivity manager = open(CertManagerActivity.class);
		answered(manager);
		assertEquals("127.0.0.1", text(manager.adapter.getView(0, null, null), R.id.t1Layout));
	}

	@Test
	public void atTheLimitTheManagerListsMarksAndDeletes() throws Exception {
		Cl_Login login = new Cl_Login();
		pending.setLogin(login);
		screen = open(GetCertActivity.class);
		answered(screen);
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
