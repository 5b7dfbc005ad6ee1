/*
 * Sends form-encoded POSTs to the configured server and parses form-encoded replies into a
 * Response. prepare must succeed first to set the base address on the shared instance. Each send
 * replaces the stored response and pushes its code into PurchaseCode, so callers read results both
 * from the return value and from response.
 */
package mm.purchasesdk.request;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import mm.purchasesdk.PurchaseCode;
import mm.purchasesdk.common.Logger;
import mm.purchasesdk.j.NetworkUtils;

/**
 * 计费服务器请求：每个请求 POST 到 服务器地址/动作（init、query、auth、order），参数与应答均为
 * 表单编码的键值对；应答的 code 为状态码，value 为主值（如初始化所得的会话号）。
 * 服务器地址取系统属性 {@link #SERVER}（如 http://127.0.0.1:8080）。
 */
public class RequestManager {

	/**
	 * Name of the system property that holds the server's base address.
	 */
	public static final String SERVER = "mm.purchasesdk.server";

	/** 最近一次请求的应答 */
	public static class Response {
		public int code;
		public String value;
		public final HashMap<String, String> fields = new HashMap<String, String>();

		public String get(String key) {
			return fields.get(key);
		}
	}

	/**
	 * Lazily built single instance shared by every processor, which lets prepare's address reach
	 * later sends.
	 */
	private static RequestManager instance;

	/**
	 * Replaced as a whole after each send, so fields from an earlier reply never mix with the new
	 * ones.
	 */
	public Response response = new Response();
	private String server;

	public static synchronized RequestManager getInstance() {
		if (instance == null) {
			instance = new RequestManager();
		}
		return instance;
	}

	/**
	 * 请求前读取服务器地址
	 * @return 0；地址未设置时 113
	 */
	public static int prepare() {
		String url = System.getProperty(SERVER);
		if (url == null || url.trim().length() == 0) {
			Logger.info("RequestManager", SERVER + " is not set");
			return 113;
		}
		getInstance().server = url.trim().replaceAll("/+$", "");
		return 0;
	}

	/**
	 * 发送请求，应答存入 response，其状态码同时成为当前状态码
	 * @return 服务器的状态码；连接失败 113，超时 115
	 */
	public int send(String action, Map<String, String> params) {
		// A fresh Response for each call; a failed request ends with empty fields and only a code.
		Response res = new Response();
		try {
			StringBuilder body = new StringBuilder();
			for (Map.Entry<String, String> e : params.entrySet()) {
				// Null values are skipped and keys are written without encoding; only values are
				// URL-encoded.
				if (e.getValue() != null) {
					body.append(body.length() == 0 ? "" : "&").append(e.getKey()).append('=')
							.append(URLEncoder.encode(e.getValue(), "UTF-8"));
				}
			}
			// If prepare has not succeeded, server is null, the URL starts with "null/" and fails
			// with code 113.
			HttpURLConnection conn = (HttpURLConnection) new URL(server + "/" + action).openConnection();
			conn.setConnectTimeout(NetworkUtils.getConnectTimeout());
			conn.setReadTimeout(NetworkUtils.getSocketTimeout());
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			// Reads until read returns 0 or -1.
			for (int n; (n = in.read(buf)) > 0;) {
				data.write(buf, 0, n);
			}
			in.close();
			for (String pair : data.toString("UTF-8").split("&")) {
				int eq = pair.indexOf('=');
				// A pair without '=' or with an empty key is ignored; "code=101&value=a%20b" gives
				// code 101 and value "a b".
				if (eq > 0) {
					res.fields.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
			// A missing or non-numeric code throws here and ends in 113 through the general catch.
			res.code = Integer.parseInt(res.get("code"));
			res.value = res.get("value");
		} catch (SocketTimeoutException e) {
			Logger.info("RequestManager", action + " timed out");
			res.code = 115;
		} catch (Exception e) {
			Logger.error("RequestManager", action + " failed", e);
			res.code = 113;
		}
		response = res;
		// The status is set on failure too, so connection errors show up as the current code.
		PurchaseCode.setStatusCode(res.code);
		return res.code;
	}
}
