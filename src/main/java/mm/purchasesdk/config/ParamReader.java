/*
 * Reads the channel id from a bundled asset file and never throws.
 */
package mm.purchasesdk.config;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import mm.purchasesdk.common.Logger;

/** 读取应用 assets 中的渠道文件，文件首行为渠道号 */
public class ParamReader {

	public static final String CHANNEL_FILE = "mmiap/channel.txt";

	/** @return 渠道号；文件缺失或为空时 null */
	public static String read(Context ctx) {
		try {
			// Only the first line is read, and it is trimmed, so a line of spaces counts as empty
			// and yields null.
			BufferedReader in = new BufferedReader(new InputStreamReader(ctx.getAssets().open(CHANNEL_FILE), "UTF-8"));
			String line = in.readLine();
			in.close();
			return line == null || line.trim().length() == 0 ? null : line.trim();
		} catch (Exception e) {
			Logger.info("ParamReader", CHANNEL_FILE + " read failed: " + e);
			return null;
		}
	}
}
