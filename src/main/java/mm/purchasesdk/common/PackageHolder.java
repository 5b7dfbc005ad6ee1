/*
 * Static holder for the calling app's package name, read by init requests and DeviceUtils; null
 * until set.
 */
package mm.purchasesdk.common;

/** 调用 SDK 的应用包名，初始化时随请求发给服务器 */
public class PackageHolder {

	private static String packageName;

	public static String getPackageName() {
		return packageName;
	}

	public static void setPackageName(String name) {
		packageName = name;
	}
}
