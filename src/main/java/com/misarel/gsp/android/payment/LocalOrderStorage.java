/*
 * Keeps a per-channel record of initiated payment orders in a private SharedPreferences file named
 * init_orders_ plus the channel number. It holds at most 50 OrderInitInfo entries keyed by order
 * id. The constructor loads the map and the running index once. Each mutating method changes the
 * in-memory map and, when something changed, rewrites the whole map as one JSON string together
 * with lastIndex. The public methods are synchronized on the instance, but two instances for the
 * same channel each hold their own copy, and the last save wins.
 */
package com.misarel.gsp.android.payment;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.misarel.gsp.android.utils.ListUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class LocalOrderStorage {
    private static final String TAG = "LocalOrderStorage";
    private static final String FILE_PREFIX = "init_orders_";
    private static final int MAX_INIT_ORDER_STORAGES_COUNT = 50;
    /**
     * Seven days in milliseconds, 604,800,000, which fits in an int before it is widened to long.
     */
    public static final long MAX_INIT_ORDER_STORAGES_LAST_PERIOD = 7 * 24 * 3600 * 1000;

    /**
     * The highest index handed out so far. add pre-increments it, so stored indexes start at 1 and
     * keep growing across restarts, because lastIndex is saved with the orders.
     */
    private int lastIndex;
    private Context context;
    private String fileName;
    private Map<String, OrderInitInfo> localOrderInfoMap;

    public LocalOrderStorage(Context context, int channel) {
        this.context = context;
        fileName = FILE_PREFIX + channel;
        Storage storage = load(context, fileName);
        this.localOrderInfoMap = storage.localOrderInfoMap;
        this.lastIndex = storage.lastIndex;
    }

    private void save() {
        JSONObject json = new JSONObject();
        for (Map.Entry<String, OrderInitInfo> entry: this.localOrderInfoMap.entrySet()) {
            json.put(entry.getKey(), entry.getValue().toJSONObject());
        }
        // commit writes synchronously, so the file is up to date when a mutating method returns.
        SharedPreferences pref = this.context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("lastIndex", this.lastIndex);
        editor.putString("orders", json.toJSONString());
        editor.commit();
    }

    private static class Storage {
        int lastIndex = 0;
        Map<String, OrderInitInfo> localOrderInfoMap = new HashMap<String, OrderInitInfo>();
    }

    private static Storage load(Context context, String fileName) {
        SharedPreferences preferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        Storage storage = new Storage();
        storage.lastIndex = preferences.getInt("lastIndex", 0);
        String s = preferences.getString("orders", null);
        // A missing or empty value leaves an empty map. A parse or cast failure is logged and
        // keeps only the entries read before it, while lastIndex keeps its stored value.
        if (!TextUtils.isEmpty(s)) {
            try {
                JSONParser parser = new JSONParser();
                JSONObject json = (JSONObject) parser.parse(s);
                for (Map.Entry<String, JSONObject> entry: ((Set<Map.Entry<String, JSONObject>>)json.entrySet())) {
                    storage.localOrderInfoMap.put(entry.getKey(), OrderInitInfo.fromJSON(entry.getValue()));
                }
            } catch (Exception ex) {
                Log.e(TAG, "Failed to parse local storage initOrderIds", ex);
            }
        }
        return storage;
    }

    public synchronized void remove(String orderId) {
        if (TextUtils.isEmpty(orderId) || !this.localOrderInfoMap.containsKey(orderId)) {
            return;
        }
        this.localOrderInfoMap.remove(orderId);
        save();
    }

    /**
     * Unknown ids are skipped, and the file is written once, only if at least one id was removed.
     */
    public synchronized void remove(List<String> orderIds) {
        boolean modified = false;
        for (String orderId: orderIds) {
            if (!this.localOrderInfoMap.containsKey(orderId)) {
                continue;
            }
            this.localOrderInfoMap.remove(orderId);
            modified = true;
        }
        if (modified) {
            save();
        }
    }

    public synchronized void clearTimeoutMessages() {
        long now = System.currentTimeMillis();
        // Expired keys are collected first and removed afterwards, because removing from the map
        // while iterating its entry set would throw ConcurrentModificationException.
        List<String> deleted = new ArrayList<String>(MAX_INIT_ORDER_STORAGES_COUNT);
        for (Map.Entry<String, OrderInitInfo> entry: this.localOrderInfoMap.entrySet()) {
            long time = entry.getValue().getTime();
            if (now > time + MAX_INIT_ORDER_STORAGES_LAST_PERIOD) {
                deleted.add(entry.getKey());
            }
        }
        if (deleted.size() > 0) {
            for (String key: deleted) {
                this.localOrderInfoMap.remove(key);
            }
            save();
        }
    }

    public synchronized void add(String orderId, String processId, String productId, String extend, Map<String, String> params) {
        // An empty id, or one already stored, is ignored, so the first add for an order keeps its
        // original index, time and params.
        if (TextUtils.isEmpty(orderId) || this.localOrderInfoMap.containsKey(orderId)) {
            return;
        }
        long now = System.currentTimeMillis();
        // When the map is full, every expired entry is dropped; only if none has expired is the
        // single entry with the smallest index evicted. For example, with 50 fresh entries indexed
        // 3 to 52, index 3 is removed and the new order gets 53.
        if (this.localOrderInfoMap.size() >= MAX_INIT_ORDER_STORAGES_COUNT) {
            int min = 0;
            String minKey = null;
            List<String> deleted = new ArrayList<String>(MAX_INIT_ORDER_STORAGES_COUNT);
            for (Map.Entry<String, OrderInitInfo> entry: this.localOrderInfoMap.entrySet()) {
                long time = entry.getValue().getTime();
                int index = entry.getValue().getIndex();
                // min 0 means no candidate yet, which works because real indexes start at 1.
                if (min == 0 || min > index) {
                    min = index;
                    minKey = entry.getKey();
                }
                if (now > time + MAX_INIT_ORDER_STORAGES_LAST_PERIOD) {
                    deleted.add(entry.getKey());
                }
            }
            if (deleted.size() == 0) {
                this.localOrderInfoMap.remove(minKey);
            } else {
                for (String key: deleted) {
                    this.localOrderInfoMap.remove(key);
                }
            }
        }
        // The new entry starts in STATE_INIT with the current time, and the whole map is saved at
        // once.
        this.localOrderInfoMap.put(orderId, new OrderInitInfo(++lastIndex, now, processId, productId, extend, ListUtils.copy(params)));
        save();
    }

    public synchronized void updateState(String orderId, int state) {
        OrderInitInfo localOrderInfo = this.localOrderInfoMap.get(orderId);
        // Unknown ids and unchanged states return early, so no write happens.
        if (localOrderInfo == null || localOrderInfo.getState() == state) {
            return;
        }
        localOrderInfo.setState(state);
        save();
    }

    /**
     * Returns new OrderInitInfo objects made by clone in a new map, so callers change neither the
     * stored entries nor the map itself.
     */
    public synchronized Map<String, OrderInitInfo> getAll() {
        Map<String, OrderInitInfo> ret = new HashMap<String, OrderInitInfo>();
        for (Map.Entry<String, OrderInitInfo> entry: this.localOrderInfoMap.entrySet()) {
            ret.put(entry.getKey(), entry.getValue().clone());
        }
        return ret;
    }

}
