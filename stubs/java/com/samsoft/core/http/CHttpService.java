package com.samsoft.core.http;

import android.os.Handler;
import android.os.Looper;

import com.samsoft.core.idl.IHttpService;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Stand-in for the app framework's HTTP service (com.samsoft, served by no registry): the fixed
 * params go in the query string; the request runs on its own thread and the answer is posted to
 * the main looper.
 */
public class CHttpService implements IHttpService {
	@Override
	public IHttpRequest createHttpRequest() {
		return new Request();
	}

	private static class Request implements IHttpRequest {
		private final StringBuilder mParams = new StringBuilder();

		@Override
		public void addFixedParam(String key, String value) {
			try {
				mParams.append(mParams.length() > 0 ? "&" : "").append(URLEncoder.encode(key, "UTF-8"))
						.append('=').append(URLEncoder.encode(value, "UTF-8"));
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}

		@Override
		public void requestUrl(final String url, final String body, int flags, final IHttpRequestEvent event) {
			final Handler main = new Handler(Looper.getMainLooper());
			final String full = mParams.length() == 0 ? url : url + (url.contains("?") ? "&" : "?") + mParams;
			new Thread(() -> {
				int code = -1;
				String resp = null;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(full).openConnection();
					if (body != null && body.length() > 0) {
						conn.setDoOutput(true);
						try (OutputStream os = conn.getOutputStream()) {
							os.write(body.getBytes("UTF-8"));
						}
					}
					code = conn.getResponseCode();
					if (code == HttpURLConnection.HTTP_OK) {
						try (InputStream is = conn.getInputStream()) {
							ByteArrayOutputStream bos = new ByteArrayOutputStream();
							is.transferTo(bos);
							resp = bos.toString("UTF-8");
						}
					}
				} catch (IOException e) {
					code = -1;
				}
				final int fCode = code;
				final String fResp = resp;
				main.post(() -> {
					if (fResp != null) {
						event.onHttpRequestSucc(fResp);
					} else {
						event.onHttpRequestFail(fCode);
					}
				});
			}, "CHttpService").start();
		}
	}
}
