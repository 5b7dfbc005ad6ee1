package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * Stand-in for the purchase SDK's billing server (mm.purchasesdk.request.RequestManager), on
 * 127.0.0.1. Each action is a POST of form fields answered with form fields, "code" being one of
 * the SDK's status codes:
 * <ul>
 * <li>init (appid, appkey, channel): 100 with a new session as "value"; 112 if one is blank.</li>
 * <li>query (session, paycode[, tradeid]): 101 with orderid, tradeid, leftday when the paycode
 * (or that trade) is ordered, else 122.</li>
 * <li>auth (session, paycode, tradeid, count): 104 with orderid when the trade is already ordered,
 * else 240 with the item's name, count times its price and a new check code; 121 for an unknown
 * paycode.</li>
 * <li>order (session, paycode, tradeid, checkcode): 404 for a wrong check code, 123 (unpaid)
 * unless the paycode is paid, else 104 with a new orderid and leftday.</li>
 * </ul>
 * An unknown session gets 120. Nothing is paid until a test calls {@link #markPaid}. The SDK
 * reaches this server when the system property "mm.purchasesdk.server" is set to {@link #url()}.
 */
public class BillingServer {

	private final HttpServer http;
	private final Random random = new Random();
	private final Map<String, String> sessions = new HashMap<>();
	/** paycode: {name, price} */
	private final Map<String, String[]> items = new HashMap<>();
	/** paycode: days of use a payment gives */
	private final Map<String, Integer> paid = new HashMap<>();
	/** tradeid: {paycode, orderid, leftday}, in order of payment */
	private final Map<String, String[]> orders = new LinkedHashMap<>();
	private final Map<String, String> checkCodes = new HashMap<>();
	private int orderSeq = 0;

	/** Starts on the given port (0: any free port). */
	public BillingServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	/** Sells paycode as the item name at price (yuan). */
	public synchronized void putItem(String paycode, String name, String price) {
		items.put(paycode, new String[] {name, price});
	}

	/** The user pays for paycode (for leftDays days): orders of it go through, and it counts as ordered. */
	public synchronized void markPaid(String paycode, int leftDays) {
		paid.put(paycode, leftDays);
		addOrder("S" + (orderSeq + 1), paycode);
	}

	/** Forgets every payment and order. */
	public synchronized void reset() {
		paid.clear();
		orders.clear();
	}

	private String[] addOrder(String tradeId, String paycode) {
		String[] order = {paycode, String.format("%012d", ++orderSeq), String.valueOf(paid.get(paycode))};
		orders.put(tradeId, order);
		return order;
	}

	private void handle(HttpExchange exchange) throws IOException {
		Map<String, String> in = new HashMap<>();
		for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				in.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		StringBuilder body = new StringBuilder();
		for (Map.Entry<String, String> e : answer(exchange.getRequestURI().getPath().substring(1), in).entrySet()) {
			body.append(body.length() == 0 ? "" : "&").append(e.getKey()).append('=')
					.append(URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8));
		}
		byte[] data = body.toString().getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, data.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(data);
		}
	}

	private synchronized Map<String, String> answer(String action, Map<String, String> in) {
		Map<String, String> out = new LinkedHashMap<>();
		String paycode = in.get("paycode");
		String tradeId = in.get("tradeid");
		if (action.equals("init")) {
			if (blank(in.get("appid")) || blank(in.get("appkey")) || blank(in.get("channel"))) {
				return code(out, 112);
			}
			String session = UUID.randomUUID().toString();
			sessions.put(session, in.get("appid"));
			code(out, 100).put("value", session);
		} else if (!sessions.containsKey(in.get("session"))) {
			code(out, 120);
		} else if (action.equals("query")) {
			String[] found = null;
			for (Map.Entry<String, String[]> e : orders.entrySet()) {
				if (e.getValue()[0].equals(paycode) && (tradeId == null || tradeId.equals(e.getKey()))) {
					found = e.getValue();
					tradeId = e.getKey();
				}
			}
			if (found == null) {
				return code(out, 122);
			}
			putOrder(code(out, 101), found).put("tradeid", tradeId);
		} else if (action.equals("auth")) {
			String[] item = items.get(paycode);
			if (item == null) {
				return code(out, 121);
			}
			if (orders.containsKey(tradeId)) {
				return putOrder(code(out, 104), orders.get(tradeId));
			}
			String checkCode = String.format("%04d", random.nextInt(10000));
			checkCodes.put(tradeId, checkCode);
			code(out, 240).put("name", item[0]);
			out.put("price", new BigDecimal(item[1]).multiply(new BigDecimal(in.get("count"))).toString());
			out.put("checkcode", checkCode);
		} else if (action.equals("order")) {
			if (!in.getOrDefault("checkcode", "").equals(checkCodes.get(tradeId))) {
				return code(out, 404);
			}
			if (!paid.containsKey(paycode)) {
				return code(out, 123);
			}
			checkCodes.remove(tradeId);
			putOrder(code(out, 104), addOrder(tradeId, paycode));
		}
		return out;
	}

	private static Map<String, String> code(Map<String, String> out, int code) {
		out.put("code", String.valueOf(code));
		return out;
	}

	private static Map<String, String> putOrder(Map<String, String> out, String[] order) {
		out.put("orderid", order[1]);
		out.put("leftday", order[2]);
		return out;
	}

	private static boolean blank(String s) {
		return s == null || s.trim().isEmpty();
	}
}
