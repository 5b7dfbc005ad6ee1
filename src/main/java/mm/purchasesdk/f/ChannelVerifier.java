/*
 * Gives the version from the SdkInfo stored in Global, or null while Global.setParam(SdkInfo) has
 * not run.
 */
package mm.purchasesdk.f;

import android.content.Context;

import mm.purchasesdk.common.Global;
import mm.purchasesdk.common.SdkInfo;

/** SDK 版本：首次初始化时记下，之前为 null */
public class ChannelVerifier {

	public static String getSdkVersion(Context context) {
		SdkInfo info = Global.getSdkInfo();
		return info == null ? null : info.version;
	}
}
