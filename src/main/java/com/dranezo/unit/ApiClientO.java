/*
 * Sends one blocking HTTP request per call and returns the reply decoded as text, so it runs on a
 * worker thread, as the shown callers do. Parameters are URL-encoded with ApiUrl.ENCODE_TYPE, and
 * every IOException, a refused status included, reaches the caller as AppException.
 */
package com.dranezo.unit;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * The one HTTP client of the app. GET sends the parameters as the query string, POST as a form
 * body; the reply body is returned as text. No caller sends files: the avatar goes up as Base64
 * in the parameters.
 */
public class ApiClientO {
	private final static int TIMEOUT = 15000;

	public static String http(String method, String url, Map<String, String> params, Map<String, File> files) throws AppException {
		HttpURLConnection conn = null;
		try {
			String query = encode(params);
			boolean post = "post".equalsIgnoreCase(method);
			// For GET, "a?x=1" with the query "b=2" becomes "a?x=1&b=2", and "a" becomes "a?b=2";
			// an empty query leaves the URL as it is.
			String target = post || query.isEmpty() ? url : url + (url.contains("?") ? "&" : "?") + query;
			conn = (HttpURLConnection) new URL(target).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (post) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + ApiUrl.ENCODE_TYPE);
				OutputStream out = conn.getOutputStream();
				out.write(query.getBytes(ApiUrl.ENCODE_TYPE));
				out.close();
			}
			int status = conn.getResponseCode();
			// Any status but 200, such as 201 or 404, is treated as a failure.
			if (status != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + status + " from " + url);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// All bytes are gathered before decoding, so a multi-byte character split across two
			// buffers still decodes intact.
			for (int n; (n = in.read(buf)) != -1;) {
				body.write(buf, 0, n);
			}
			in.close();
			return body.toString(ApiUrl.ENCODE_TYPE);
		} catch (IOException e) {
			throw AppException.network(e);
		} finally {
			// Runs on success and on failure alike, releasing the connection.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Null or empty params give "", so a GET URL is left unchanged.
	 */
	private static String encode(Map<String, String> params) throws IOException {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(e.getKey(), ApiUrl.ENCODE_TYPE)).append('=')
						.append(URLEncoder.encode(e.getValue(), ApiUrl.ENCODE_TYPE));
			}
		}
		return sb.toString();
	}
}
