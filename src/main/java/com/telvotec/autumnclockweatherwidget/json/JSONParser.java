/*
 * Sends one GET or POST request built from name/value pairs and returns a 200 answer's body as a
 * JSONObject, leaving the status in the public code field. For "POST" the pairs go into a form
 * body; for any other method, including null, they go into the URL. Any exception returns null,
 * and the connection is disconnected in finally.
 */
package com.telvotec.autumnclockweatherwidget.json;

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
 * Makes one HTTP request and parses the answer as a JSON object; null when the request fails, the
 * status isn't 200 or the body isn't a JSON object.
 */
public class JSONParser {
    /** The last request's HTTP status; 0 when no answer came. */
    public int code;

    public JSONObject makeHttpRequest(String url, String method, List<NameValuePair> params) {
        HttpURLConnection conn = null;
        // Reset first, so a failure before any answer arrives leaves 0 rather than the previous
        // request's status.
        code = 0;
        try {
            StringBuilder query = new StringBuilder();
            if (params != null) {
                for (NameValuePair pair : params) {
                    if (query.length() > 0) query.append('&');
                    // Example: the pairs q="New York" and units=null give "q=New+York&units=",
                    // because URLEncoder turns a space into + and a null value is sent empty.
                    query.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
                }
            }
            boolean post = "POST".equals(method);
            if (!post && query.length() > 0) {
                url += (url.contains("?") ? "&" : "?") + query;
            }
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            if (post) {
                byte[] body = query.toString().getBytes("UTF-8");
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                // The body length is known before sending, so the body is streamed with a fixed
                // Content-Length; an empty pair list sends a zero-length body.
                conn.setFixedLengthStreamingMode(body.length);
                OutputStream out = conn.getOutputStream();
                out.write(body);
                out.close();
            }
            code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) != -1; ) {
                bytes.write(buf, 0, n);
            }
            in.close();
            // The bytes are decoded as UTF-8; a body that is not a JSON object throws here and the
            // catch below returns null.
            return new JSONObject(bytes.toString("UTF-8"));
        } catch (Exception e) {
            return null;
        } finally {
            if (conn != null) conn.disconnect();
        }
    }
}
