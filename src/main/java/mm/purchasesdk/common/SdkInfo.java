/*
 * Fixed name and version constants; getInfo builds a fresh instance on every call.
 */
package mm.purchasesdk.common;

/** 本 SDK 的名称与版本 */
public class SdkInfo {

	public final String name = "mmiap";
	public final String version = "1.0.0";

	public static SdkInfo getInfo() {
		return new SdkInfo();
	}
}
