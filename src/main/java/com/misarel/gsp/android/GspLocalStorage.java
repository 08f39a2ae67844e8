/*
 * Reads and writes string settings in an app-private SharedPreferences file, keyed by the KEY
 * enum. Most callers use the default file named by GSPCLIENTCONFIG; the overloads that take
 * localFile use another file with the same keys.
 */
package com.misarel.gsp.android;

import android.content.Context;
import android.content.SharedPreferences;

public class GspLocalStorage {

    private static final String GSPCLIENTCONFIG = "misarel_gsp_local_setting";

    /**
     * Each constant's name is the stored key, so renaming a constant loses access to values
     * written under the old name.
     */
    public enum KEY {
        init_orders,
        pay_failed_orders,
        installKey,
        metahive_game_userid,
        metahive_game_partion,
        metahive_game_serverid,
        metahive_game_roleid,
        dc_user_activate_11,
        dc_start_16,
        gsp_config_info,
        payment_config_info,
        gcm_notification_token
    }

    /**
     * Returns "" when the key is absent. Pass null as defaultValue to tell a missing key from a
     * stored empty string, as GspMetaHive does.
     */
    public static String getStringValueByKey(Context context, KEY stringKey) {
        return getStringValueByKey(context, stringKey, "");
    }

    public static String getStringValueByKey(Context context, KEY stringKey,
                                             String defaultValue) {
        return getStringValueByKey(context, GSPCLIENTCONFIG, stringKey,
                defaultValue);
    }

    public static void setStringValueByKey(Context context, KEY stringKey,
                                           String value) {
        setStringValueByKey(context, GSPCLIENTCONFIG, stringKey, value);
    }

    public static void setStringValueByKey(Context context, String localFile,
                                           KEY stringKey, String value) {
        SharedPreferences pref = context.getSharedPreferences(localFile, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(stringKey.toString(), value);
        // commit writes synchronously on the calling thread, and its boolean result is ignored.
        editor.commit();
    }

    public static String getStringValueByKey(Context context, String localFile,
                                             KEY stringKey, String defaultValue) {
        SharedPreferences preferences = context.getSharedPreferences(localFile,
                Context.MODE_PRIVATE);
        return preferences.getString(stringKey.toString(), defaultValue);
    }

    public static String getStringValueByKey(Context context, String localFile,
                                             KEY stringKey) {
        return getStringValueByKey(context, localFile, stringKey, "");
    }
}
