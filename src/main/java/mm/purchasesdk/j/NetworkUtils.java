/*
 * Connect and read timeouts in milliseconds, 30000 each by default, read by RequestManager on
 * every send, so new values apply from the next request.
 */
package mm.purchasesdk.j;

/** 请求计费服务器所用的超时（毫秒） */
public class NetworkUtils {

	private static int connectTimeout = 30000;
	private static int socketTimeout = 30000;

	/** 设置连接超时与读应答超时 */
	public static void setTimeout(int connectTimeOut, int socketTimeOut) {
		connectTimeout = connectTimeOut;
		socketTimeout = socketTimeOut;
	}

	public static int getConnectTimeout() {
		return connectTimeout;
	}

	public static int getSocketTimeout() {
		return socketTimeout;
	}
}
