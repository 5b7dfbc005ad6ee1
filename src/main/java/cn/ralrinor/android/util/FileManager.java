/*
 * Keeps all ad files in the app's private ad directory and does the SDK's raw I/O. That covers GET
 * requests with 10-second timeouts, writing downloads to files, unzipping, and finding files by
 * suffix. read and copy are shared by the other methods. copy closes both of its streams, so
 * callers never close them.
 */
package cn.ralrinor.android.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 广告文件 (图片, gif, zip 及其解压目录) 都放在应用的 "ad" 目录下
 */
public class FileManager {

	public static File getFile(Context context, String name) {
		return new File(context.getDir("ad", Context.MODE_PRIVATE), name);
	}

	/**
	 * 下载 url 到 file; 失败时不留下文件
	 */
	public static void download(Context context, String url, File file) {
		try {
			byte[] data = read(url);
			OutputStream out = new FileOutputStream(file);
			try {
				out.write(data);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			// A partial file is removed so its length can't pass for a finished download;
			// AdInfo.getGifFile treats any non-empty file as present.
			file.delete();
			AdLog.debug("FileManager", url + ": " + e);
		}
	}

	/**
	 * GET url, 返回内容; 非 200 的应答抛出 IOException
	 */
	static byte[] read(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				// The message carries the status, for example HTTP 404.
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			return copy(conn.getInputStream(), new ByteArrayOutputStream()).toByteArray();
		} finally {
			conn.disconnect();
		}
	}

	private static <T extends OutputStream> T copy(InputStream in, T out) throws IOException {
		try {
			byte[] buf = new byte[8192];
			// For a non-empty buffer, read returns at least one byte or -1, so the > 0 test ends
			// the loop exactly at end of stream.
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
		} finally {
			in.close();
			out.close();
		}
		return out;
	}

	/**
	 * 把 zip 的全部条目解压到 dir 下 (调用者已核对条目不出 dir)
	 */
	public static void unzip(File zip, String dir) throws IOException {
		ZipFile zipFile = new ZipFile(zip);
		try {
			Enumeration<? extends ZipEntry> entries = zipFile.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				File out = new File(dir, entry.getName());
				if (entry.isDirectory()) {
					out.mkdirs();
				} else {
					// Entries may come without their directory entries, so parent directories are
					// made for every file.
					out.getParentFile().mkdirs();
					copy(zipFile.getInputStream(entry), new FileOutputStream(out));
				}
			}
		} finally {
			zipFile.close();
		}
	}

	/**
	 * dir 及其子目录下以 suffix 结尾的文件的绝对路径, 按路径排序; dir 不存在时为 null
	 */
	public static String[] listFiles(String dir, String suffix) {
		File base = new File(dir);
		if (!base.isDirectory()) {
			return null;
		}
		List<String> found = new ArrayList<String>();
		collect(base, suffix, found);
		// Sorting the absolute paths gives the same order on every call, since File.listFiles
		// guarantees no order.
		Collections.sort(found);
		return found.toArray(new String[0]);
	}

	private static void collect(File dir, String suffix, List<String> found) {
		for (File f : dir.listFiles()) {
			if (f.isDirectory()) {
				collect(f, suffix, found);
			} else if (f.getName().endsWith(suffix)) {
				found.add(f.getAbsolutePath());
			}
		}
	}
}
