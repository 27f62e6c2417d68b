/*
 * Blocking HTTP helpers. sendPost and httpGet form-encode the params and go through request, which
 * answers the body as UTF-8 text or null on any failure. getHeaderParams and Sign build the time
 * and signature headers that callers add before they post.
 */
package com.melredor.sdk.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class MLHttpUtils {

	public static String httpGet(String url, Map<String, String> params) {
		// An empty map still leaves a trailing "?".
		return request(url + "?" + encode(params), null, null);
	}

	/**
	 * 以表单提交，失败时返回 null
	 */
	public static String sendPost(String url, Map<String, String> params, Map<String, String> headers) {
		return request(url, encode(params), headers);
	}

	public static Map<String, String> getHeaderParams() {
		Map<String, String> headers = new HashMap<String, String>();
		// Seconds since the epoch, in a new mutable map each time so callers can add X-App-Sign to
		// it.
		headers.put("X-App-Time", "" + System.currentTimeMillis() / 1000);
		return headers;
	}

	/**
	 * 参数和请求头按 key 排序拼成 k=v&k=v，再接 appKey，取小写 MD5
	 */
	public static String Sign(Map<String, String> params, Map<String, String> headers, String appKey) {
		Map<String, String> all = new TreeMap<String, String>(params);
		// Headers share the sorted map, so a header whose key matches a param replaces that param.
		all.putAll(headers);
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : all.entrySet()) {
			if (sb.length() > 0) {
				sb.append("&");
			}
			// Values are joined raw, not URL-encoded. For example, channelId=3, orderId=o1 and
			// X-App-Time=100 sort to X-App-Time=100&channelId=3&orderId=o1 because uppercase sorts
			// before lowercase; the app key then follows with no separator.
			sb.append(entry.getKey()).append("=").append(entry.getValue());
		}
		sb.append(appKey);
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(sb.toString().getBytes("UTF-8"))) {
				// %02x on a byte gives two hex digits even for negative bytes, so the hash always
				// has 32 characters.
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static String encode(Map<String, String> params) {
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (sb.length() > 0) {
					sb.append("&");
				}
				// String.valueOf turns a null value into the text "null"; form encoding turns "60
				// gems" into 60+gems.
				sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append("=")
						.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return sb.toString();
	}

	private static String request(String url, String body, Map<String, String> headers) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// Connect and read each give up after 10 seconds, which also ends in null.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			if (headers != null) {
				for (Map.Entry<String, String> entry : headers.entrySet()) {
					conn.setRequestProperty(entry.getKey(), entry.getValue());
				}
			}
			// With no body, the connection stays a GET.
			if (body != null) {
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = conn.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			// This throws for an HTTP error status, so those replies also come back as null.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			for (int n; (n = in.read(buffer)) != -1;) {
				bytes.write(buffer, 0, n);
			}
			in.close();
			return bytes.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
