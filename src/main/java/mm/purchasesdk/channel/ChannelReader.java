/*
 * Thin pass-through to ParamReader.read with no caching, so each call reads again.
 */
package mm.purchasesdk.channel;

import android.content.Context;

import mm.purchasesdk.config.ParamReader;

/** 每次请求前读取渠道号（同一个渠道文件） */
public class ChannelReader {

	public static String readChannelId(Context ctx) {
		return ParamReader.read(ctx);
	}
}
