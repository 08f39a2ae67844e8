package com.misarel.kirara;

import android.os.Bundle;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Event parameters that Unity sends as a JSON object.
 */
public class UnityParams {
    private final JSONObject json;

    private UnityParams(JSONObject json) {
        this.json = json;
    }

    /**
     * Malformed JSON gives no parameters.
     */
    public static UnityParams parse(String params) {
        try {
            return new UnityParams(new JSONObject(params));
        } catch (JSONException e) {
            Log.e(FB.TAG, "UnityParams parse error: " + params, e);
            return new UnityParams(new JSONObject());
        }
    }

    /**
     * Every value as a string, under its key.
     */
    public Bundle getStringParams() {
        Bundle bundle = new Bundle();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            bundle.putString(key, json.optString(key));
        }
        return bundle;
    }
}
