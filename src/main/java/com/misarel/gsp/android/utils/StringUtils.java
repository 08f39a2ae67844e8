/*
 * String helpers for URL encoding, joining and empty checks.
 */
package com.misarel.gsp.android.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class StringUtils {

    /**
     * A null string encodes to "".
     */
    public static String urlEnocdeUtf8(String str) {
        if (str == null) {
            return "";
        }
        try {
            // Form encoding: a space becomes "+" and "&" becomes "%26".
            return URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String join(String[] parts, String separator) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            // The test uses the builder's length, so empty leading parts add no separator: {"",
            // "a"} joined by "," gives "a".
            if (sb.length() > 0) {
                sb.append(separator);
            }
            sb.append(part);
        }
        return sb.toString();
    }

    public static boolean isNullOrEmpty(String str) {
        return str == null || str.isEmpty();
    }
}
