/*
 * Sends a string map to a URL by HTTP POST, choosing between a plain form body and a compressed
 * one. respFromPost measures the map and hands it to one of two senders. Small maps go out as
 * url-encoded form fields. Larger maps are joined into key=value text, then deflated, base64'd and
 * URL-encoded, and sent with a "gz: on" header. Both senders pick an HttpUtils client by the URL's
 * "https" prefix and shut down its connection manager once the status is read. Both throw
 * IOException for any status outside 200..299, and the response body is never read.
 */
package com.misarel.gsp.android.dc;

import android.util.Base64;
import android.util.Log;

import com.misarel.gsp.android.utils.HttpUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;
import java.util.zip.DeflaterOutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class DataHelper {

    private static final String LOG_TAG = DataHelper.class.getName();

    /**
     * Dispatch only; network failures and non-2xx statuses from either sender reach the caller as
     * IOException.
     */
    public static void respFromPost(String urlAddress, Map<String, String> params) throws IOException {

        if (needDeflate(params)) {
            respFromPostDeflate(urlAddress, params);
        } else {
            respFromPostOrginal(urlAddress, params);
        }
    }

    //大于320字节的数据进行压缩
    private static boolean needDeflate(Map<String, String> params) {
        // Measures the map's toString, e.g. "{a=1, b=2}", so braces and ", " separators count
        // toward the limit and length() counts chars rather than encoded bytes; 321 chars
        // deflates, 320 does not.
        String paramStr = params.toString();
        return paramStr.length() > 5 * 64;
    }

    private static void respFromPostOrginal(String urlAddress, Map<String, String> params) throws IOException {
        Log.d(LOG_TAG, "respFromPost start...");
        DefaultHttpClient httpClient;
        // Client comes from HttpUtils; the secure variant is chosen only by this prefix test.
        if (urlAddress.startsWith("https")) {
            httpClient = HttpUtils.getHttpsClient();
        } else {
            httpClient = HttpUtils.getHttpClient();
        }

        // Prepare a request object
        HttpPost httpPost = new HttpPost(urlAddress);

        // Form-encoded request body
        ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>(params.size());
        for (Map.Entry<String, String> eh : params.entrySet()) {
            nameValuePairs.add(new BasicNameValuePair(eh.getKey(), eh.getValue()));
        }
        // The entity percent-encodes each pair and joins them with '&'; field order follows the
        // map's iteration order.
        httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

        // Execute
        HttpResponse response = httpClient.execute(httpPost);

        // Status code is copied out before shutdown, so the range check below needs no live
        // connection.
        StatusLine status = response.getStatusLine();
        int code = status.getStatusCode();
        // the client serves this one post: shutting it down closes its connection
        httpClient.getConnectionManager().shutdown();
        if (code >= 200 && code < 300) {
            Log.d(LOG_TAG, "respFromPost code:" + code);
        } else {
            throw new IOException("Response status is " + code + ", not correct");
        }

    }

    /**
     * 通过HTTP POST的方式发送数据
     *
     * @param urlAddress 发送的目标服务器地址
     * @param params     收集的基本信息
     */
    public static void respFromPostDeflate(String urlAddress, Map<String, String> params) throws IOException {
        Log.d(LOG_TAG, "respFromPostDeflate start...");
        DefaultHttpClient httpClient;
        if (urlAddress.startsWith("https")) {
            httpClient = HttpUtils.getHttpsClient();
        } else {
            httpClient = HttpUtils.getHttpClient();
        }

        // Prepare a request object
        HttpPost httpPost = new HttpPost(urlAddress);

        // Build key=value&key=value content, then deflate and base64 it
        StringBuilder contentBuilder = new StringBuilder();
        for (Map.Entry<String, String> eh : params.entrySet()) {
            // '&' goes only between pairs, so {a=1,b=2} becomes "a=1&b=2"; keys and values are not
            // escaped here, so an '&' or '=' inside a value stays raw in the compressed text.
            if (contentBuilder.length() != 0) {
                contentBuilder.append('&');
            }
            contentBuilder.append(eh.getKey());
            contentBuilder.append('=');
            contentBuilder.append(eh.getValue());
        }

        // Base64 output may contain '+', '/' and '=', which URLEncoder turns into %2B, %2F and
        // %3D, so the body is plain ASCII and the ISO-8859-1 charset does not change it.
        String postDataEncode = URLEncoder.encode(deflateAndBase64(contentBuilder.toString()), "ISO-8859-1");
        StringEntity postDataEntity = new StringEntity(postDataEncode, "ISO-8859-1");

        httpPost.setEntity(postDataEntity);
        // Only this sender sets the gz header, so it marks which body format the request carries.
        httpPost.setHeader("gz", "on");
        // Execute
        HttpResponse response = httpClient.execute(httpPost);

        StatusLine status = response.getStatusLine();
        int code = status.getStatusCode();
        // the client serves this one post: shutting it down closes its connection
        httpClient.getConnectionManager().shutdown();
        if (code >= 200 && code < 300) {
            Log.d(LOG_TAG, "respFromPostDeflate code:" + code);
        } else {
            throw new IOException("Response status is " + code + ", not correct");
        }

    }

    /**
     * 把string压缩并转化为base64
     */
    private static String deflateAndBase64(String str) throws IOException {

        // Null or empty input is returned unchanged, so an empty map posts an empty body.
        if (str != null && str.length() != 0) {
            ByteArrayOutputStream byteOutRaw = new ByteArrayOutputStream();

            DeflaterOutputStream gzipOut = new DeflaterOutputStream(byteOutRaw);

            // Input is encoded as UTF-8 before compression.
            gzipOut.write(str.getBytes("utf-8"));
            gzipOut.flush();
            // close finishes the deflate stream and writes its remaining data, so toByteArray must
            // come after it or the output would be cut short.
            gzipOut.close();

            // NO_WRAP keeps the base64 text on one line with no line breaks.
            return Base64.encodeToString(byteOutRaw.toByteArray(), Base64.NO_WRAP);
        } else {
            return str;
        }

    }


}
