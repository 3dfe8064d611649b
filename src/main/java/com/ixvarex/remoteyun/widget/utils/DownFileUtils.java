/*
 * Copies an HTTP response body into a local file over a blocking HttpURLConnection, returning 1 on
 * success and 0 on failure.
 */
package com.ixvarex.remoteyun.widget.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载文件到本地（在 AsyncTask 的后台线程中调用）
 */
public class DownFileUtils {

	/**
	 * Downloads urlStr into file. Returns 1 when the whole body was written, 0 on any failure.
	 */
	public int downFileByPath(String urlStr, File file) {
		HttpURLConnection conn = null;
		InputStream input = null;
		OutputStream output = null;
		try {
			conn = (HttpURLConnection) new URL(urlStr).openConnection();
			// 10 seconds to connect, 30 seconds for any single read.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			// Any status other than 200 returns 0 before the file is opened.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return 0;
			}
			input = conn.getInputStream();
			output = new FileOutputStream(file);
			byte[] buffer = new byte[4096];
			int len;
			while ((len = input.read(buffer)) != -1) {
				output.write(buffer, 0, len);
			}
			output.flush();
			return 1;
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		} finally {
			try {
				if (output != null) {
					output.close();
				}
				if (input != null) {
					input.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
