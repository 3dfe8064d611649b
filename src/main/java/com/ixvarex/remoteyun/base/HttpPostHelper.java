package com.ixvarex.remoteyun.base;

import com.ixvarex.remoteyun.widget.utils.Constants;

import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.apache.commons.httpclient.params.HttpMethodParams;
import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * 与服务器通讯（同步，调用者在自己的线程中调用）。失败时download与postHttp_stream返回null。
 */
public class HttpPostHelper {

	private static final String CHARSET = "UTF-8";
	private static final int DEFAULT_TIMEOUT = 20000;

	/**
	 * 以表单提交参数到 SERVER_BASE_URL + WSDL + method，返回服务器的回复
	 */
	public static String download(String method, List<NameValuePair> params) {
		return download(method, params, DEFAULT_TIMEOUT);
	}

	public static String download(String method, List<NameValuePair> params, int timeout) {
		try {
			StringBuilder form = new StringBuilder();
			for (NameValuePair pair : params) {
				if (form.length() > 0) {
					form.append('&');
				}
				form.append(URLEncoder.encode(pair.getName(), CHARSET)).append('=')
						.append(URLEncoder.encode(pair.getValue(), CHARSET));
			}
			HttpURLConnection conn = open(Constants.SERVER_BASE_URL + Constants.WSDL + method, timeout);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + CHARSET);
			try {
				OutputStream out = conn.getOutputStream();
				try {
					out.write(form.toString().getBytes(CHARSET));
				} finally {
					out.close();
				}
			} catch (IOException e) {
				conn.disconnect();
				throw e;
			}
			return readReply(conn);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 以multipart提交文字与文件到 SERVER_BASE_URL + WSDL + method，文字按UTF-8发送
	 */
	public static String postHttp_stream(String method, Part[] parts) {
		try {
			for (Part part : parts) {
				if (part instanceof StringPart) {
					((StringPart) part).setCharSet(CHARSET);
				}
			}
			MultipartRequestEntity entity = new MultipartRequestEntity(parts, new HttpMethodParams());
			HttpURLConnection conn = open(Constants.SERVER_BASE_URL + Constants.WSDL + method, DEFAULT_TIMEOUT);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", entity.getContentType());
			try {
				OutputStream out = conn.getOutputStream();
				try {
					entity.writeRequest(out);
				} finally {
					out.close();
				}
			} catch (IOException e) {
				conn.disconnect();
				throw e;
			}
			return readReply(conn);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 读取机构的宣传页地址；没有或失败时返回"1"
	 */
	public static String downloadIntroduce(String customerId) {
		try {
			HttpURLConnection conn = open(Constants.BASE_INTRODUCE_URL + customerId, DEFAULT_TIMEOUT);
			String result = readReply(conn);
			if (result == null || result.trim().length() == 0) {
				return "1";
			}
			return result.trim();
		} catch (IOException e) {
			e.printStackTrace();
			return "1";
		}
	}

	private static HttpURLConnection open(String url, int timeout) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(timeout);
		conn.setReadTimeout(timeout);
		return conn;
	}

	/**
	 * HTTP 200时返回回复内容，否则返回null
	 */
	private static String readReply(HttpURLConnection conn) throws IOException {
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, len);
			}
			in.close();
			return new String(bytes.toByteArray(), CHARSET);
		} finally {
			conn.disconnect();
		}
	}
}
