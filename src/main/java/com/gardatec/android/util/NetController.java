/*
 * Sends one HTTP GET per send call on a new thread, then posts a message of the given type to
 * ResponseHandler, which reads mode, responseData and decryptFlag from this object. On success
 * mode is 1 and responseData holds the body bytes. A non-200 reply leaves its status code in mode
 * and no body. Any exception turns the message into type -1, carrying a network-unavailable text
 * under "msg".
 */
package com.gardatec.android.util;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import com.welviro.guess_cy.R;
import com.gardatec.android.service.NetBaseActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 请求控制器：在后台线程把参数编码后接在地址后发出，应答交给 ResponseHandler 在主线程处理。
 * 系统属性 {@link #SERVER}（如 http://127.0.0.1:8080）设置时，地址中的主机换成它。
 */
public final class NetController {

	/**
	 * 指定服务器地址的系统属性
	 */
	public static final String SERVER = "plugin.server";

	final NetBaseActivity callback;

	final Context context;

	final String pid;

	final int tag;

	/**
	 * 1 表示收到了应答，否则为 HTTP 状态码
	 */
	int mode;

	byte[] responseData;

	/**
	 * 应答是加密文本（非 XML/HTML）时为 1
	 */
	int decryptFlag;

	private final ResponseHandler handler;

	public NetController(NetBaseActivity callback, String pid, int tag) {
		this.callback = callback;
		this.context = callback;
		this.pid = pid;
		this.tag = tag;
		this.handler = new ResponseHandler(this);
	}

	/**
	 * 代码中的地址换到设置的服务器上
	 */
	public static String hosted(String url) {
		String server = System.getProperty(SERVER);
		// The pattern takes the scheme, the host and any port up to the first slash. An address on
		// port 443 therefore keeps its path and query and only swaps its origin.
		return server == null ? url : url.replaceFirst("^https?://[^/]+", server);
	}

	/**
	 * 发出请求；type 为应答消息的类型
	 */
	public void send(final String url, final String params, final int type) {
		new Thread() {
			@Override
			public void run() {
				Message msg = handler.obtainMessage(type);
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(hosted(url)
							+ URLEncoder.encode(params == null ? "" : params, "UTF-8")).openConnection();
					mode = conn.getResponseCode() == 200 ? 1 : conn.getResponseCode();
					if (mode == 1) {
						String contentType = String.valueOf(conn.getContentType());
						// A missing content type becomes the text "null" through String.valueOf,
						// which contains neither word and so sets the flag to 1.
						decryptFlag = contentType.contains("xml") || contentType.contains("html") ? 0 : 1;
						ByteArrayOutputStream out = new ByteArrayOutputStream();
						InputStream in = conn.getInputStream();
						byte[] buf = new byte[4096];
						for (int n; (n = in.read(buf)) > 0;) {
							out.write(buf, 0, n);
						}
						in.close();
						responseData = out.toByteArray();
					}
				} catch (Exception e) {
					// 网络不通：提示后结束
					msg.what = -1;
					Bundle data = new Bundle();
					data.putString("msg", context.getString(R.string.network_unavailable));
					msg.setData(data);
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

}
