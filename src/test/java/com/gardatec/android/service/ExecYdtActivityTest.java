package com.gardatec.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.widget.TextView;

import com.gardatec.android.models.Cl_Login;
import com.gardatec.android.models.Clpay_Gate;
import com.gardatec.android.models.Ydt_Prepay;
import com.gardatec.android.util.StringEncoder;
import com.welviro.guess_cy.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;
import java.util.Map;

/** The SMS code page: masked number, code checks, resend, signing and paying in each flow. */
public class ExecYdtActivityTest extends PluginTestBase {

	private final Cl_Login login = new Cl_Login();

	private ExecYdtActivity screen;

	@Before
	public void session() {
		login.mobileno = "13812345678";
		Clpay_Gate gate = new Clpay_Gate();
		gate.token_id = "K1";
		gate.time_stamp = "1700000000";
		Ydt_Prepay prepay = new Ydt_Prepay();
		prepay.bank_type = "1001";
		prepay.mobile = "13900001111";
		pending.setLogin(login);
		pending.setPayInfo(gate);
		pending.setPrepay(prepay);
	}

	private void click(int id) throws InterruptedException {
		screen.findViewById(id).performClick();
		answered(screen);
	}

	private Spanned text() {
		return (Spanned) ((TextView) screen.findViewById(R.id.appCount)).getText();
	}

	private void paysOnceMarked(String id) throws InterruptedException {
		submitCode(screen, server.lastCode());
		assertEquals("银行扣款未成功，订单未支付", dialogMessage());
		server.markPaid(id);
		submitCode(screen, server.lastCode());
		assertEquals(PaySuccessActivity.class.getName(), started(screen).getComponent().getClassName());
		assertEquals("paid=" + id, pending.getSpData());
	}

	@Test
	public void fastPaySignsForCertificateUsers() throws Exception {
		login.is_certuser = "1";
		login.currentCertID = "CN1";
		pending.setQqid("10001");
		screen = open(ExecYdtActivity.class, "psd", "123456", "isFastPay", true, "bank_type", "1001");
		assertTrue(text().toString().contains("139****1111"));
		click(R.id.downprogress);
		submitCode(screen, server.lastCode());
		assertEquals(screen.getString(R.string.cert_sign_failed), ShadowToast.getTextOfLatestToast());
		assertNull(server.requests.get("clpay_fastpay_verify"));

		KeyPair pair = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		File key = new File(RuntimeEnvironment.getApplication().getFilesDir(), "certs/CN1.key");
		key.getParentFile().mkdirs();
		Files.write(key.toPath(), Base64.getEncoder().encode(pair.getPrivate().getEncoded()));
		paysOnceMarked(pending.getPrepay().transaction_id);
		Map<String, String> r = server.requests.get("clpay_fastpay_verify");
		Signature sig = Signature.getInstance("SHA1withRSA");
		sig.initVerify(pair.getPublic());
		sig.update(StringEncoder.encode(Base64.getEncoder().encodeToString(("uin|p|verify_code|business_type|transaction_id10001"
				+ r.get("p") + r.get("verify_code") + "2" + r.get("transaction_id")).getBytes("UTF-8"))).getBytes("UTF-8"));
		assertTrue(sig.verify(java.util.HexFormat.of().parseHex(r.get("signstr"))));
		assertEquals("CN1", r.get("cn"));
	}

	@Test
	public void directFastPayForwardsTheRequest() throws Exception {
		screen = open(ExecYdtActivity.class, "psd", "123456", "isDirectFastPay", true, "mobile", "13700002222",
				"req", "token_id=K1&bank_type=1001");
		assertTrue(text().toString().contains("137****2222"));
		click(R.id.downprogress);
		assertEquals("K1", server.requests.get("clpay_fastpay_pay").get("token_id"));
		paysOnceMarked(pending.getPrepay().transaction_id);
		assertNull(server.requests.get("clpay_fastpay_verify").get("cn"));
	}
}
