// Stand-in for the maker's framework class PzJSON: a small working replacement written from the app's callers.
package com.ralrilix.framework.network;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.NameValuePair;

/** Blocking HTTP(S) calls; also used by the framework's request classes. */
public class PzJSON {

	/** Body of a GET, or "" on any failure. */
	public static String getDistantJSON(String url, Context context) {
		String body = request("GET", url, null, null);
		return body == null ? "" : body;
	}

	/** Body (UTF-8) of a 2xx reply, or null. A non-null form is sent as x-www-form-urlencoded. */
	public static String request(String method, String url, Header[] headers, String form) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setRequestMethod(method);
			if (headers != null) {
				for (Header h : headers) {
					if (h.getValue() != null) {
						conn.addRequestProperty(h.getName(), h.getValue());
					}
				}
			}
			if (form != null) {
				byte[] out = form.getBytes(StandardCharsets.UTF_8);
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				conn.setFixedLengthStreamingMode(out.length);
				OutputStream os = conn.getOutputStream();
				os.write(out);
				os.close();
			}
			int code = conn.getResponseCode();
			if (code < 200 || code > 299) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] chunk = new byte[8192];
			for (int n; (n = in.read(chunk)) != -1;) {
				buf.write(chunk, 0, n);
			}
			in.close();
			return new String(buf.toByteArray(), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** name=value pairs joined by '&', UTF-8 percent-encoded. */
	public static String formEncode(List<NameValuePair> params) {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (NameValuePair p : params) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(p.getName(), StandardCharsets.UTF_8)).append('=')
						.append(URLEncoder.encode(p.getValue() == null ? "" : p.getValue(), StandardCharsets.UTF_8));
			}
		}
		return sb.toString();
	}
}
