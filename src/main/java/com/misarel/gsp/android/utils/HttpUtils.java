/*
 * Fetches URLs and posts forms over HttpURLConnection. open applies the timeouts, and read checks
 * the status, reads the body and always disconnects. Each helper opens its own connection. The
 * Apache client helpers return a DefaultHttpClient whose route planner asks the default
 * ProxySelector.
 */
package com.misarel.gsp.android.utils;

import com.google.common.io.ByteStreams;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProxySelector;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * HTTP helpers. Every client follows the JVM's proxy settings (http.proxyHost, https.proxyHost).
 * A status outside 2xx is an IOException.
 */
public class HttpUtils {
    /**
     * In milliseconds, applied separately to connecting and to reading, so one call can take up to
     * about 30 s.
     */
    private static final int TIMEOUT = 15000;

    public static DefaultHttpClient getHttpClient() {
        DefaultHttpClient client = new DefaultHttpClient();
        // The route planner picks a proxy for each request from ProxySelector.getDefault().
        client.setRoutePlanner(new ProxySelectorRoutePlanner(client.getConnectionManager().getSchemeRegistry(), ProxySelector.getDefault()));
        return client;
    }

    /**
     * The same client: its scheme registry has https as well.
     */
    public static DefaultHttpClient getHttpsClient() {
        return getHttpClient();
    }

    public static byte[] bytesFromUrl(String url) throws IOException {
        return read(open(url));
    }

    public static String stringFromUrl(String url) throws IOException {
        return new String(bytesFromUrl(url), StandardCharsets.UTF_8);
    }

    /**
     * Opens a new connection for each call, as every helper here does.
     */
    public static String newStringFromUrl(String url) throws IOException {
        return stringFromUrl(url);
    }

    /**
     * Posts params as a UTF-8 form body and returns the response text.
     */
    public static String stringFromPost(String url, Map<String, String> params) throws IOException {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> en : params.entrySet()) {
            // '&' goes before every pair but the first, so {a=1, b=2} gives "a=1&b=2" in the map's
            // iteration order.
            if (body.length() > 0) {
                body.append('&');
            }
            // Null keys or values become empty strings through urlEnocdeUtf8.
            body.append(StringUtils.urlEnocdeUtf8(en.getKey())).append('=').append(StringUtils.urlEnocdeUtf8(en.getValue()));
        }
        HttpURLConnection conn = open(url);
        conn.setRequestMethod("POST");
        // setDoOutput must be set before getOutputStream, or no request body can be written.
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        // The body is fully written and closed before read asks for the response code.
        OutputStream out = conn.getOutputStream();
        try {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        } finally {
            out.close();
        }
        return new String(read(conn), StandardCharsets.UTF_8);
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        return conn;
    }

    private static byte[] read(HttpURLConnection conn) throws IOException {
        try {
            int code = conn.getResponseCode();
            // Only 200 to 299 pass. For example, 204 returns an empty body, while 304 and 404
            // throw, and no body is read.
            if (code < 200 || code >= 300) {
                throw new IOException("Response status is " + code + " for " + conn.getURL());
            }
            InputStream in = conn.getInputStream();
            try {
                return ByteStreams.toByteArray(in);
            } finally {
                in.close();
            }
        } finally {
            // Disconnect even when the status check throws, so no connection stays open.
            conn.disconnect();
        }
    }
}
