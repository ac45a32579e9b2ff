/*
 * Builds a UTF-8 form from the pairs and sends it. For POST it goes in the body; for any other
 * method it goes as a query string. The whole answer is read and parsed as JSON. This call blocks,
 * and any exception, including a null list, gives null.
 */
package com.cysavio.android;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * Sends a form-encoded request and parses the answer as a JSONObject. Any failure gives null.
 */
public class JSONParser {

	public JSONObject makeHttpRequest(String url, String method, List<NameValuePair> params) {
		try {
			StringBuilder form = new StringBuilder();
			for (NameValuePair pair : params) {
				// Pairs a=1 and b="x y" become "a=1&b=x+y", because URLEncoder turns spaces into
				// '+'.
				if (form.length() > 0) {
					form.append('&');
				}
				form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
						.append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
			}
			boolean post = "POST".equals(method);
			// For a non-POST request with params, the URL becomes url?a=1&b=x+y; an empty form
			// leaves the URL unchanged.
			HttpURLConnection conn = (HttpURLConnection) new URL(post || form.length() == 0 ? url
					: url + "?" + form).openConnection();
			// Both timeouts are 15 seconds. A timeout throws, so the caller gets null.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			if (post) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(form.toString().getBytes("UTF-8"));
				out.close();
			}
			// An HTTP error status makes getInputStream throw, which also ends in null.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1;) {
				body.write(buffer, 0, n);
			}
			in.close();
			// The body is decoded as UTF-8 whatever the response headers say.
			return new JSONObject(body.toString("UTF-8"));
		} catch (Exception e) {
			return null;
		}
	}
}
