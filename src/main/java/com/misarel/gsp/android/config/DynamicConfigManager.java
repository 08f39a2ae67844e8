/*
 * Keeps one parsed configuration of type T, chosen at construction from the stored copy and the
 * copy bundled in the app's raw resources, and then refreshes it from a remote server on a timer.
 * The constructor sets config through getLocalConfig and, if the remote URL is not empty, hands
 * AppTaskManager a factory for tasks that call downloadConfigAndUpdate, with CHECK_PERIOD as the
 * interval. A successful download replaces config, saves the raw text under the subclass's storage
 * key and notifies the registered listeners. Subclasses supply parsing, the storage key, the
 * resource id and the two remote URLs.
 */
package com.misarel.gsp.android.config;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.misarel.gsp.android.AppTaskManager;
import com.misarel.gsp.android.GspLocalStorage;
import com.misarel.gsp.android.GspMetaInfo;
import com.misarel.gsp.android.exception.GspException;
import com.misarel.gsp.android.exception.GspFormatException;
import com.misarel.gsp.android.utils.ContextUtils;
import com.misarel.gsp.android.utils.HttpUtils;

import java.io.IOException;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;

public abstract class DynamicConfigManager<T extends DynamicConfig> {
    private final static String TAG = DynamicConfigManager.class.getName();
    /**
     * A concurrent queue lets the timer thread iterate while addListener runs on another thread.
     * Duplicates are kept, so a listener added twice is notified twice.
     */
    private Queue<ConfigListener> listeners = new ConcurrentLinkedQueue<>();

    public DynamicConfigManager(Application app) {
        try {
            // The constructor calls the abstract overrides, which run before the subclass's own
            // constructor body, so they must not rely on the subclass's instance fields.
            config = getLocalConfig(app);
        } catch (Exception ex) {
            Log.e(TAG, "Unable to get local config", ex);
            // If no start config can be built, the process ends with status 1, so a constructed
            // manager always holds the config that getLocalConfig returned.
            System.exit(1);
        }
        final String configUrl = getRemoteUrl(app);
        if (!TextUtils.isEmpty(configUrl)) {
            // The second argument makes this a daemon timer, so it does not keep the process
            // alive. Its thread is named after the concrete class.
            Timer timer = new Timer(getClass().getName(), true);
            final String appId = GspResConfig.getGspAppId(app);
            final String platform = GspResConfig.getDcPlatform(app);
            AppTaskManager taskManager = new AppTaskManager(timer, new AppTaskManager.TaskFactory() {
                @Override
                public TimerTask createTask() {
                    return new TimerTask() {

                        @Override
                        public void run() {
                            // The version is read from the config held at each run, so after an
                            // update the next request reports the new version. For example, base
                            // URL B, appId a, version 3 and platform p give
                            // B?appId=a&version=3&platform=p. The values are not URL-encoded.
                            String url = configUrl + "?appId=" + appId + "&version=" + config.getVersion() + "&platform="+platform;
                            try {
                                // Only an IOException from the fetch reaches the fallback below.
                                // Parse failures are caught and logged inside
                                // downloadConfigAndUpdate.
                                downloadConfigAndUpdate(url, app);
                            } catch (IOException ex) {
                                Log.e(TAG, "can't get remote config from https server." + url, ex);
                                // fall back to the second address only when it is https: config read over
                                // plain http could be altered on the way, then applied and persisted
                                String configUrl_http = getRemoteUrl_http(app);
                                if(!TextUtils.isEmpty(configUrl_http) && configUrl_http.startsWith("https:")) {
                                    url = configUrl_http + "?appId=" + appId + "&version=" + config.getVersion() + "&platform=" + platform;
                                    try {
                                        downloadConfigAndUpdate(url, app);
                                    } catch (IOException fallbackEx) {
                                        Log.e(TAG, "Unable to get  remote config from " + url, fallbackEx);
                                    }
                                }
                            }
                        }
                    };
                }
            }, 0, CHECK_PERIOD, false);
            taskManager.addApplicationEventListener();
            taskManager.schdule();
        }
    }


    /**
     * A listener receives only updates that arrive after it is added. It is never told about the
     * config chosen at construction.
     */
    public void addListener(ConfigListener listener) {
        listeners.add(listener);
    }


    /**
     * A stored copy that is missing or fails to parse is logged and ignored. The bundled copy must
     * exist and parse. A GspFormatException from parsing it is not caught by the IOException
     * handler, so it reaches the constructor.
     */
    private T getLocalConfig(Application app) throws GspException {
        T localConfig = null;
        try {
            String str = GspLocalStorage.getStringValueByKey(app, getStorageKey());
            if (!TextUtils.isEmpty(str)) {
                localConfig = parse(str);
            }
        } catch (Exception ex) {
            Log.e(TAG, "Unable to parse local config in local settings", ex);
        }
        try {
            String str = ContextUtils.getResDataToString(app, getResKey());
            if (TextUtils.isEmpty(str)) {
                throw new GspException("Unable to find correct apk config");
            }
            T apkConfig = parse(str);
            if (localConfig != null) {
                // The stored copy wins only if its version is strictly higher, and a tie goes to
                // the bundled copy. For example, stored 5 and bundled 5 give bundled; stored 6 and
                // bundled 5 give stored.
                if (localConfig.getVersion() <= apkConfig.getVersion()) {
                    localConfig = apkConfig;
                }
            } else {
                localConfig = apkConfig;
            }
            return localConfig;
        } catch (IOException ex) {
            String msg = "Unable to read raw config in apk";
            Log.e(TAG, msg, ex);
            throw new GspException(msg);
        }
    }

    protected String stringFromUrl(String url) throws IOException {
        return HttpUtils.newStringFromUrl(url);
    }

    /**
     * An IOException from the fetch propagates so that the caller can fall back to the second
     * address. If parsing fails or returns null (for an empty response), config and storage stay
     * unchanged. config is replaced before saving and notifying, so listeners that read the
     * manager see the new value. An exception thrown by a listener is caught by the same handler,
     * and the listeners after it are not called for that update.
     */
    protected void downloadConfigAndUpdate(String url, Context app) throws IOException {
        Log.d(TAG, "get config from " + url);
        String str = stringFromUrl(url);
        try {
            T rc = parse(str);
            if (rc != null) {
                config = rc;
                GspLocalStorage.setStringValueByKey(app, getStorageKey(), str);
                for (ConfigListener listener : listeners) {
                    listener.onConfigChanged(rc);
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, "Unable to or parse remote config from " + url, ex);
        }
    }

    /**
     * Joins language and country with an underscore, for example "zh" and "CN" give "zh_CN".
     * Subclasses use it as a key suffix.
     */
    protected static String getLocale() {
        return GspMetaInfo.getInstance().getLanguage() + "_" + GspMetaInfo.getInstance().getCountry();
    }

    /**
     * In the subclasses shown, empty input returns null and malformed input throws
     * GspFormatException.
     */
    protected abstract T parse(String str) throws GspFormatException;

    protected abstract GspLocalStorage.KEY getStorageKey();

    protected abstract int getResKey();

    protected abstract String getRemoteUrl(Context context);
    protected abstract String getRemoteUrl_http(Context context);

    protected T config;
    /**
     * 10 × 60 × 1000 ms is 600000 ms, or ten minutes.
     */
    private static final long CHECK_PERIOD = 10 * 60 * 1000L;

    public static interface ConfigListener<T> {
        void onConfigChanged(T newConfig);
    }


}
