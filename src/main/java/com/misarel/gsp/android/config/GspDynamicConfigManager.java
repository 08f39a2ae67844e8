/*
 * Concrete manager for the general GSP configuration: a flat JSON object stored under
 * gsp_config_info and bundled as the raw resource gsp_dynamic_config, with URLs taken from
 * GspResConfig. getAttribute reads that object with a locale-specific key first.
 */
package com.misarel.gsp.android.config;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.misarel.gsp.android.GspEnvironment;
import com.misarel.gsp.android.GspLocalStorage;
import com.misarel.gsp.android.R;
import com.misarel.gsp.android.exception.GspFormatException;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class GspDynamicConfigManager extends DynamicConfigManager<GspConfig> {
    private final static String TAG = GspDynamicConfigManager.class.getName();

    public static GspDynamicConfigManager getInstance() {
        // Returns the instance held by GspEnvironment, not one built here.
        return GspEnvironment.getInstance().getGspDynamicConfigManager();
    }

    public GspDynamicConfigManager(GspEnvironment environment) {
        this(environment.getApplication());
    }

    protected GspDynamicConfigManager(Application application) {
        super(application);
    }



    /**
     * Tries key + "." + locale, then the plain key, and returns null if neither exists. For
     * example, key "title" with locale "en_US" looks up "title.en_US" first, then "title". The
     * whole JSON root is stored as the attributes, so "version" can also be read this way.
     */
    public String getAttribute(String key) {
        String value = config.attributes.get(key + "." + getLocale());
        if (value == null) {
            value = config.attributes.get(key);
        }
        return value;
    }

    @Override
    protected GspConfig parse(String str) throws GspFormatException {
        GspConfig config = null;
        if (!TextUtils.isEmpty(str)) {
            Log.d(TAG,"GspConfig parse:"+str);
            try {
                JSONParser parser = new JSONParser();
                JSONObject root = (JSONObject) parser.parse(str);
                config = new GspConfig();
                config.attributes = root;
                config.version = Integer.parseInt((String) root.get("version"));
            } catch (Exception ex) {
                Log.e(TAG, "Unable to parse config", ex);
                throw new GspFormatException("Unable to parse config");
            }
        }
        return config;
    }

    @Override
    protected GspLocalStorage.KEY getStorageKey() {
        return GspLocalStorage.KEY.gsp_config_info;
    }

    @Override
    protected int getResKey() {
        return R.raw.gsp_dynamic_config;
    }

    @Override
    protected String getRemoteUrl(Context context) {
        return GspResConfig.getDynamicConfigUrl(context);
    }

    @Override
    protected String getRemoteUrl_http(Context context) {
        return GspResConfig.getDynamicConfigUrl_http(context);
    }


}
