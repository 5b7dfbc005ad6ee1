/*
 * Drops the server session and the last order results through Global.resetSession, and nothing
 * else.
 */
package mm.purchasesdk.j;

import mm.purchasesdk.common.Global;

/** 设置应用信息前调用：换了应用信息，上一个会话不再可用 */
public class SdkInitializer {

	public static void initialize() {
		Global.resetSession();
	}
}
