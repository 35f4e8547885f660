// Stand-in for the SDK's HttpUtil: plain HttpURLConnection GET and POST, answering the body or null on failure.
package com.ad4screen.sdk.common;

import com.ad4screen.sdk.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class HttpUtil {
    public static String get(String url) {
        try {
            return send(url, null, null);
        } catch (IOException e) {
            Log.internal("HttpUtil|GET " + url + " failed", e);
            return null;
        }
    }

    public static String post(String url, byte[] body) {
        try {
            return send(url, body, "application/x-www-form-urlencoded");
        } catch (IOException e) {
            Log.internal("HttpUtil|POST " + url + " failed", e);
            return null;
        }
    }

    /** GET when body is null, else POST; throws on a network error or a status other than 2xx. */
    public static String send(String url, byte[] body, String contentType) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            if (body != null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", contentType);
                OutputStream out = conn.getOutputStream();
                out.write(body);
                out.close();
            }
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code + " from " + url);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            for (int n; (n = in.read(chunk)) != -1; ) {
                buf.write(chunk, 0, n);
            }
            in.close();
            return buf.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }
}
