package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import tencent.com.cftutils.DesDecUtil;

/**
 * Stand-in for the pay plug-in's server (com.gardatec.android), on 127.0.0.1. A request for
 * /cgi-bin/clientv1.0/NAME.cgi is answered by the handler put in {@link #cgis} under NAME, given
 * the request's fields (the query's, and those inside req_text; REMOTE_ADDR is the address it came
 * from). Answers are XML models (see {@link #xml}), sent DES-encrypted as the plug-in's DesDecUtil
 * decrypts them: those to the requests a client sends before its login ({@link #BEFORE_LOGIN})
 * under key 0, the others under the session key {@link #transSeq}; an answer starting with
 * "&lt;html" is sent as a plain page; no handler gives 404. It is a billing server: every payment
 * stays unpaid until a test calls {@link #markPaid}. The plug-in reaches it when the system
 * property "plugin.server" is {@link #url()}.
 */
public class PluginServer {

	/** Answers one cgi from the request's fields. */
	public interface Cgi {
		String answer(Map<String, String> request);
	}

	/** The handlers by cgi name: put one to add or replace a cgi. */
	public final Map<String, Cgi> cgis = new ConcurrentHashMap<>();

	/** The last request each cgi got. */
	public final Map<String, Map<String, String>> requests = new ConcurrentHashMap<>();

	/** The key answers are encrypted with: the session's trans_seq (0 before login). */
	public volatile int transSeq;

	/** The user's bound mobile number, where the SMS codes go. */
	public volatile String mobile = "13812345678";

	private final Set<String> paid = ConcurrentHashMap.newKeySet();
	private final AtomicInteger serial = new AtomicInteger(7000);
	private final SecureRandom random = new SecureRandom();
	private volatile String code;
	private final HttpServer http;

	/** Starts on the given port (0: any free port). */
	public PluginServer(int port) throws IOException {
		// account
		cgis.put("cl_login", this::login);
		cgis.put("cl_register", this::register);
		cgis.put("cl_suggest", this::suggest);
		// quick bank pay: the prepay sends an SMS code and opens a transaction
		cgis.put("clpay_fastpay_bindpay", this::prepay);
		cgis.put("clpay_fastpay_pay", this::prepay);
		cgis.put("cl_ydtchong_resndsms", r -> {
			sendCode();
			return xml("retcode", "0");
		});
		// paying with the code: by transaction (fast pay) or by the order's token
		cgis.put("clpay_fastpay_verify", r -> pay(r, r.get("transaction_id")));
		cgis.put("clpay_exec_ydt", r -> pay(r, r.get("token_id")));
		// the bank page's result: by transaction or, merged orders, by token
		cgis.put("cl_query_transid", r -> confirm(r.get("transaction_id")));
		cgis.put("cl_merge_query_transid", r -> confirm(r.get("token_id")));
		cgis.put("cl_bankcharge", r -> xml("retcode", "0", "transaction_id", newId("T"),
				"bank_url", encode(url() + "/cgi-bin/clientv1.0/clpay_bank.cgi?amount=" + r.get("amount"))));
		cgis.put("clpay_bank", r -> "<html><body>bank " + r + "</body></html>");
		// recharge: the quick-bank banks, SMS and charge; the phone-card types and submit
		cgis.put("cl_ydtchong_banklist", r -> list("bank", BANKS, "bank_type", "bank_name", "charge_oncelimit"));
		cgis.put("cl_ydtchong_sndsms", this::ydtCharge);
		cgis.put("cl_cardchong_type", r -> list("card", CARDS, "card_type", "name", "rate"));
		cgis.put("cl_cardchong", this::cardCharge);
		// the order's pay info
		cgis.put("clpay_gate", this::gate);
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
		// certificates: the certificate interface (3301 code, 2301 apply), list, delete; upgrade files
		cgis.put("cl_cert_interface", this::certInterface);
		cgis.put("cl_cert_list", r -> list("cert_detail", certs.values().toArray(new String[0][]),
				"cn", "crt_type", "client_ip", "user_ip", "create_time", "state"));
		cgis.put("cl_cert_del", this::deleteCert);
		http.createContext("/upgrade/", this::upgradeFile);
		http.start();
	}

	/** This server's base URL, e.g. http://127.0.0.1:40123. */
	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	/** Marks a transaction (or an order's token) paid: only a test calls this. */
	public void markPaid(String id) {
		paid.add(id);
	}

	public boolean isPaid(String id) {
		return paid.contains(id);
	}

	/** The last SMS code sent to {@link #mobile}, as the user reads it. */
	public String lastCode() {
		return code;
	}

	/** Sends a new SMS code. */
	public void sendCode() {
		code = String.format("%06d", random.nextInt(1000000));
	}

	/** A new transaction or token id. */
	public String newId(String prefix) {
		return prefix + serial.incrementAndGet();
	}

	public void stop() {
		http.stop(0);
	}

	/** An XML model answer of the names and values given in turn (null values left out). */
	public static String xml(String... fields) {
		StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><root>");
		for (int i = 0; i + 1 < fields.length; i += 2) {
			if (fields[i + 1] != null) {
				out.append('<').append(fields[i]).append('>')
						.append(fields[i + 1].replace("&", "&amp;").replace("<", "&lt;"))
						.append("</").append(fields[i]).append('>');
			}
		}
		return out.append("</root>").toString();
	}

	public static String encode(String text) {
		return URLEncoder.encode(text, StandardCharsets.UTF_8);
	}

	private String prepay(Map<String, String> r) {
		sendCode();
		String id = newId("T");
		return xml("retcode", "0", "transaction_id", id, "token", newId("K"), "mobile", mobile,
				"auth_params", "auth" + id, "bank_type", r.get("bank_type"), "bank_data", "data" + id, "pay_type", "1",
				"request_text", "req" + id, "bank_sign", "sign" + id, "bargainor_id", BARGAINOR, "confirm_url", url() + "/confirm");
	}

	private String pay(Map<String, String> r, String id) {
		if (code == null || !code.equals(r.get("verify_code"))) {
			return xml("retcode", "66210018", "retmsg", "短信验证码错误");
		}
		if (!isPaid(id)) {
			return xml("retcode", "66210019", "retmsg", "银行扣款未成功，订单未支付");
		}
		return xml("retcode", "0", "sp_data", "paid=" + id, "callback_url", encode(url() + "/notify?id=" + id));
	}

	private String confirm(String id) {
		if (!isPaid(id)) {
			return xml("retcode", "0", "pay_result", "1", "pay_info", "订单尚未支付");
		}
		return xml("retcode", "0", "pay_result", "0", "sp_data", "paid=" + id,
				"callback_url", encode(url() + "/notify?id=" + id));
	}

	// recharge
	/** The quick-bank banks: type, name, once-limit (fen). */
	private static final String[][] BANKS = { { "1001", "招商银行", "500000" }, { "1002", "工商银行", "100000" },
			{ "1003", "建设银行", "200000" } };

	/** The phone-card types: type, name, fee rate (percent). */
	private static final String[][] CARDS = { { "1", "移动充值卡", "5" }, { "2", "联通充值卡", "4" }, { "3", "电信充值卡", "6" } };

	private static String[] row(String[][] rows, String key) {
		for (String[] row : rows) {
			if (row[0].equals(key)) {
				return row;
			}
		}
		return null;
	}

	/** A list answer: one element named item per row, its fields named as given. */
	private static String list(String item, String[][] rows, String... names) {
		return items(xml("retcode", "0"), item, rows, names);
	}

	/** The answer with one element named item per row added, its fields named as given. */
	private static String items(String answer, String item, String[][] rows, String... names) {
		StringBuilder out = new StringBuilder();
		for (String[] row : rows) {
			out.append('<').append(item).append('>');
			for (int i = 0; i < names.length; i++) {
				out.append('<').append(names[i]).append('>').append(row[i]).append("</").append(names[i]).append('>');
			}
			out.append("</").append(item).append('>');
		}
		return answer.replace("</root>", out + "</root>");
	}

	// the order's pay info
	/** The merchant's id and name, the payee of every order. */
	public static final String BARGAINOR = "1900000109";
	public static final String PAYEE = "成语故事汇";

	/** The orders by token: a row each (desc, payee, total_fee in fen), several for a merged order. */
	public final Map<String, String[][]> orders = new ConcurrentHashMap<>();

	/** The pay info of the order given by its token, or of a new order opened from order_id, title and total_fee. */
	private String gate(Map<String, String> r) {
		String token = r.get("token_id");
		if (token == null) {
			token = newId("K");
			orders.put(token, new String[][] { { r.get("title"), PAYEE, r.get("total_fee") } });
		}
		String[][] rows = orders.get(token);
		if (rows == null) {
			return xml("retcode", "66210040", "retmsg", "订单不存在");
		}
		long total = 0;
		for (String[] row : rows) {
			total += Long.parseLong(row[2]);
		}
		String answer = xml("retcode", "0", "token_id", token, "time_stamp", Long.toString(System.currentTimeMillis() / 1000),
				"bargainor_id", BARGAINOR, "bargainor_true_name", PAYEE, "desc", rows[0][0], "total_fee", Long.toString(total));
		return rows.length > 1 ? items(answer, "order_info", rows, "desc", "bargainor_true_name", "total_fee") : answer;
	}

	/** The quick-bank charge: a known bank and an amount within its once-limit get an SMS code. */
	private String ydtCharge(Map<String, String> r) {
		String[] bank = row(BANKS, r.get("bank_type"));
		if (bank == null) {
			return xml("retcode", "66210030", "retmsg", "不支持该银行");
		}
		long amount;
		try {
			amount = Long.parseLong(r.get("amount"));
		} catch (NumberFormatException e) {
			amount = 0;
		}
		if (amount <= 0 || amount > Long.parseLong(bank[2])) {
			return xml("retcode", "66210031", "retmsg", "充值金额超过银行单笔限额");
		}
		return prepay(r);
	}

	/** The phone-card submit: a known type with number and password; the order (token) unpaid until marked paid. */
	private String cardCharge(Map<String, String> r) {
		String card = r.getOrDefault("card_no", "");
		if (row(CARDS, r.get("card_type")) == null || card.isEmpty() || r.getOrDefault("card_pwd", "").isEmpty()) {
			return xml("retcode", "66210032", "retmsg", "充值卡信息有误");
		}
		String token = r.get("token_id");
		if (!isPaid(token)) {
			return xml("retcode", "66210033", "retmsg", "充值卡尚未到账，请稍后查询");
		}
		return xml("retcode", "0", "sp_data", "paid=" + token, "callback_url", encode(url() + "/notify?id=" + token));
	}

	private static void fields(String text, Map<String, String> into) {
		for (String pair : text == null ? new String[0] : text.split("&")) {
			String[] kv = pair.split("=", 2);
			into.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String name = path.substring(path.lastIndexOf('/') + 1).replace(".cgi", "");
		Map<String, String> request = new HashMap<>();
		request.put("REMOTE_ADDR", exchange.getRemoteAddress().getAddress().getHostAddress());
		fields(exchange.getRequestURI().getRawQuery(), request);
		fields(request.get("req_text"), request);
		requests.put(name, request);
		Cgi cgi = cgis.get(name);
		String answer = cgi == null ? null : cgi.answer(request);
		byte[] body = new byte[0];
		int status = answer == null ? 404 : 200;
		try {
			if (answer != null && answer.startsWith("<html")) {
				exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
				body = answer.getBytes(StandardCharsets.UTF_8);
			} else if (answer != null) {
				Cipher des = Cipher.getInstance("DES/ECB/PKCS5Padding");
				des.init(Cipher.ENCRYPT_MODE, DesDecUtil.key(BEFORE_LOGIN.contains(name) ? "0" : Integer.toString(transSeq)));
				StringBuilder hex = new StringBuilder();
				for (byte b : des.doFinal(answer.getBytes(StandardCharsets.UTF_8))) {
					hex.append(String.format("%02X", b));
				}
				exchange.getResponseHeaders().set("Content-Type", "text/plain");
				body = hex.toString().getBytes(StandardCharsets.US_ASCII);
			}
		} catch (Exception e) {
			status = 500;
		}
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	// account
	/** The cgis a client sends before its login: answered under key 0. */
	public static final Set<String> BEFORE_LOGIN = Set.of("cl_login", "cl_register", "cl_suggest");

	/**
	 * The login answer's further fields, set by a test: conf_ver (newer than the app's saved one:
	 * the upgrade dialog) with conf_type, callback_url, href_url, version, upgrade_desc and
	 * cancel_type; is_certuser ("1": a certificate user).
	 */
	public final Map<String, String> loginFields = new ConcurrentHashMap<>(Map.of("conf_ver", "0", "is_certuser", "0"));

	/** The server's own accounts: account → password (register adds one). */
	public final Map<String, String> accounts = new ConcurrentHashMap<>();

	/** The feedback received, each with its subject, content and mobile. */
	public final java.util.List<Map<String, String>> suggestions = new java.util.concurrent.CopyOnWriteArrayList<>();

	/** The password in a request's p: BCD time stamp, fixed text, the password DES-encrypted under the time stamp. */
	private static String password(String p) {
		int at = p == null ? -1 : p.indexOf("F0150A0CD84CE5F0F72582B6266727A67D5473B7");
		return at < 0 ? null : new DesDecUtil().decDesWithStringKey(p.substring(0, at), p.substring(at + 40));
	}

	/**
	 * A login opens a new session (later answers go out under its trans_seq). Its answer names the
	 * account as the purchaser, the address the request came from and the account's certificates.
	 */
	private String login(Map<String, String> r) {
		transSeq = 0;
		String password = accounts.get(String.valueOf(r.get("uin")));
		if (password == null || !password.equals(password(r.get("p")))) {
			return xml("retcode", "66210001", "retmsg", "帐号或密码错误");
		}
		transSeq = serial.incrementAndGet();
		List<String> fields = new ArrayList<>(List.of("retcode", "0", "trans_seq",
				Integer.toString(transSeq), "cftuid", r.get("uin"), "mobileno", mobile, "purchaser_true_name", r.get("uin"),
				"client_ip", r.get("REMOTE_ADDR"), "cert_list", String.join(",", certs.keySet())));
		loginFields.forEach((name, value) -> Collections.addAll(fields, name, value));
		return xml(fields.toArray(new String[0]));
	}

	private String register(Map<String, String> r) {
		String password = password(r.get("p"));
		if (r.get("uin") == null || password == null) {
			return xml("retcode", "66210003", "retmsg", "注册信息不完整");
		}
		if (accounts.putIfAbsent(r.get("uin"), password) != null) {
			return xml("retcode", "66210002", "retmsg", "该帐号已被注册");
		}
		return xml("retcode", "0");
	}

	private String suggest(Map<String, String> r) {
		if (r.getOrDefault("subject", "").isEmpty() || r.getOrDefault("content", "").isEmpty()) {
			return xml("retcode", "66210004", "retmsg", "请填写反馈主题和内容");
		}
		suggestions.add(r);
		return xml("retcode", "0");
	}

	// certificates
	/**
	 * The account's certificates by cn, in issue order: cn, crt_type, client_ip, user_ip,
	 * create_time, state (1 valid), the certificate (Base64 X.509).
	 */
	public final Map<String, String[]> certs = Collections.synchronizedMap(new LinkedHashMap<>());

	/** How many certificates the account may hold. */
	public volatile int certLimit = 3;

	/** The files served as /upgrade/NAME (the upgrade package). */
	public final Map<String, byte[]> files = new ConcurrentHashMap<>();

	private KeyPair ca;

	/** 3301 sends a code; 2301 checks it and the request's signature and issues a certificate. */
	private synchronized String certInterface(Map<String, String> r) {
		if ("3301".equals(r.get("request_type"))) {
			sendCode();
			return xml("retcode", "0");
		}
		if (code == null || !code.equals(r.get("verifycode"))) {
			return xml("retcode", "66210018", "retmsg", "短信验证码错误");
		}
		if (certs.size() >= certLimit) {
			return xml("retcode", "66221151", "retmsg", "证书数量已达上限");
		}
		try {
			byte[] csr = Base64.getDecoder().decode(r.getOrDefault("crt_csr", ""));
			PKCS10CertificationRequest request = new PKCS10CertificationRequest(csr);
			if (!request.isSignatureValid(new JcaContentVerifierProviderBuilder().build(request.getSubjectPublicKeyInfo()))) {
				return xml("retcode", "66221150", "retmsg", "证书申请无效");
			}
			if (ca == null) {
				ca = KeyPairGenerator.getInstance("RSA").generateKeyPair();
			}
			String cn = newId("C");
			Instant now = Instant.now();
			X509v3CertificateBuilder builder = new X509v3CertificateBuilder(new X500Name("CN=plug-in stand-in CA"),
					new BigInteger(cn.substring(1)), Date.from(now), Date.from(now.plus(Duration.ofDays(365))), new X500Name("CN=" + cn),
					request.getSubjectPublicKeyInfo());
			String crt = Base64.getEncoder().encodeToString(
					builder.build(new JcaContentSignerBuilder("SHA1withRSA").build(ca.getPrivate())).getEncoded());
			certs.put(cn, new String[] { cn, r.getOrDefault("crt_type", ""), r.getOrDefault("client_ip", ""), "127.0.0.1",
					LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")), "1", crt });
			return xml("retcode", "0", "crt", crt);
		} catch (Exception e) {
			return xml("retcode", "66221150", "retmsg", "证书申请无效");
		}
	}

	private String deleteCert(Map<String, String> r) {
		if (certs.remove(r.getOrDefault("cn", "")) == null) {
			return xml("retcode", "66221152", "retmsg", "证书不存在");
		}
		return xml("retcode", "0");
	}

	private void upgradeFile(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] body = files.get(path.substring(path.lastIndexOf('/') + 1));
		exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body == null ? new byte[0] : body);
		}
	}
}
