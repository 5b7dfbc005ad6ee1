package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the game's remote-config server, on 127.0.0.1 (port 0: any free one). It answers
 * GET /config with the config JSON it was given, encoded as DZCommon.processRespContentAds decodes
 * it (hex digits of the JSON's GBK bytes, percent-encoded as GBK), and records each request's
 * query params (the fixed params). Point the app at it with the system property
 * "samsoft.config.url" = url().
 */
public class ConfigServer {
	private final HttpServer mServer;
	private volatile String mConfig = "{}";
	public final List<Map<String, String>> requests = Collections.synchronizedList(new ArrayList<>());

	public ConfigServer(int port) throws IOException {
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		mServer.createContext("/config", this::handle);
		mServer.start();
	}

	public String url() {
		return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/config";
	}

	public void setConfig(String json) {
		mConfig = json;
	}

	public void stop() {
		mServer.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		Map<String, String> params = new LinkedHashMap<>();
		String query = ex.getRequestURI().getRawQuery();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			int eq = pair.indexOf('=');
			params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
					eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		requests.add(params);
		StringBuilder hex = new StringBuilder();
		for (byte b : mConfig.getBytes("GBK")) {
			hex.append(String.format("%02x", b & 0xff));
		}
		byte[] body = URLEncoder.encode(hex.toString(), "GBK").getBytes(StandardCharsets.US_ASCII);
		ex.sendResponseHeaders(200, body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}
}
