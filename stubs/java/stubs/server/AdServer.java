package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the ad SDK's ad server (cn.ralrinor.android.util.AdManager), on 127.0.0.1. It
 * serves only what its caller gives it: the update info (GET /update), one ad per type and spot
 * (GET /ad?type=&amp;spot=, 404 when none) and files (GET /files/NAME: images and zips). The SDK
 * reaches it when the system property "ad.server" is set to {@link #url(String) url("")}.
 */
public class AdServer {

	private final HttpServer http;
	private final Map<String, String> ads = new ConcurrentHashMap<>();
	private final Map<String, byte[]> files = new ConcurrentHashMap<>();
	private final Map<String, Integer> hits = new ConcurrentHashMap<>();
	private volatile String update = "{}";

	/** Starts on the given port (0: any free port). */
	public AdServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	/** This server's URL for path, e.g. url("") is the base and url("files/a.png") a file. */
	public String url(String path) {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/" + path;
	}

	/** The update info as a JSON object: needUpdate, downUrl, updateWord. */
	public void setUpdate(String json) {
		update = json;
	}

	/** The ad (a JSON object keyed by AdInfo's field names) for a request type and spot size. */
	public void putAd(int type, String spot, String json) {
		ads.put(type + "/" + spot, json);
	}

	/** Serves data as /files/name and returns its URL. */
	public String putFile(String name, byte[] data) {
		files.put(name, data);
		return url("files/" + name);
	}

	/** How many times /files/name was fetched. */
	public int hits(String name) {
		return hits.getOrDefault(name, 0);
	}

	public void stop() {
		http.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = new HashMap<>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			String[] kv = pair.split("=", 2);
			query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
		byte[] body = null;
		if (path.equals("/update")) {
			body = update.getBytes(StandardCharsets.UTF_8);
		} else if (path.equals("/ad")) {
			String ad = ads.get(query.get("type") + "/" + query.get("spot"));
			body = ad == null ? null : ad.getBytes(StandardCharsets.UTF_8);
		} else if (path.startsWith("/files/")) {
			String name = path.substring("/files/".length());
			hits.merge(name, 1, Integer::sum);
			body = files.get(name);
		}
		if (body == null) {
			exchange.sendResponseHeaders(404, -1);
		} else {
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		}
		exchange.close();
	}
}
