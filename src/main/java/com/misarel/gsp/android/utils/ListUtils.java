package com.misarel.gsp.android.utils;

import java.util.HashMap;
import java.util.Map;

public class ListUtils {

    /**
     * A shallow copy, or null for null.
     */
    public static Map<String, String> copy(Map<String, String> map) {
        return map == null ? null : new HashMap<String, String>(map);
    }
}
