/*
 * Reads a URL's whole response into memory through HttpURLConnection and disconnects in every
 * case, success or failure.
 */
package com.welmelio.buyer148_1.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网络请求工具类
 */
public class NetworkUtils {

	/**
	 * GET请求，返回响应内容；请求失败时返回null
	 */
	public static String request(String path) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(path).openConnection();
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int n;
			// Copies the body in chunks of up to 1024 bytes until read reports the end of the
			// stream.
			while ((n = is.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			is.close();
			return out.toString("UTF-8");
		} catch (IOException e) {
			// An HTTP error status makes getInputStream throw an IOException, so that case also
			// returns null.
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
