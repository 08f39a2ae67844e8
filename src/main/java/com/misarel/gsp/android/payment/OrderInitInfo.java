/*
 * Holds one initiated payment order as LocalOrderStorage stores it. The fields are its insertion
 * index, creation time, process and product ids, extra text, request parameters and a state from
 * the four STATE constants. toJSONObject and fromJSON convert to and from the json-simple form
 * saved in preferences. canResendSuppliment and canResendPaymentProcess decide, from the state,
 * process id and age, whether a stored order may be sent again.
 */
package com.misarel.gsp.android.payment;

import com.misarel.gsp.android.utils.ListUtils;

import java.util.Map;

import org.json.simple.JSONObject;

public class OrderInitInfo {
    public static final int STATE_INIT = 0;
    public static final int STATE_SUPPLIER_ISSUE = 1;
    public static final int STATE_GSP_PAYMENT_SREVER_ISSUE = 2;
    public static final int STATE_PENDING = 3;

    private int index;
    private long time;
    private String processId;
    private String productId;
    private String extend;
    private Map<String, String> params;
    private int state;

    /**
     * Every new instance starts in STATE_INIT; fromJSON and clone overwrite state afterwards.
     */
    public OrderInitInfo(int index, long time, String processId, String productId, String extend, Map<String, String> params) {
        this.index = index;
        this.time = time;
        this.processId = processId;
        this.productId = productId;
        this.extend = extend;
        this.params = params;
        this.state = STATE_INIT;
    }

    public JSONObject toJSONObject() {
        JSONObject obj = new JSONObject();
        obj.put("index", index);
        obj.put("time", time);
        obj.put("processId", processId);
        obj.put("productId", productId);
        obj.put("extend", extend);
        obj.put("state", state);
        // A null params map is left out of the JSON, and fromJSON then reads it back as null.
        if (params != null) {
            JSONObject prmsJson = new JSONObject();
            prmsJson.putAll(params);
            obj.put("params", prmsJson);
        }
        return obj;
    }

    public static OrderInitInfo fromJSON(JSONObject obj) {
        // json-simple parses whole numbers as Long, hence the Long casts before index and state
        // are narrowed to int. params comes back as the parsed JSONObject, which is itself a Map.
        OrderInitInfo order = new OrderInitInfo(
                (int)((long)((Long)obj.get("index"))),
                (Long)obj.get("time"),
                (String)obj.get("processId"),
                (String)obj.get("productId"),
                (String)obj.get("extend"),
                (Map<String, String>)obj.get("params")
        );
        order.state = (int)((long)((Long)obj.get("state")));
        return order;
    }

    @Override
    public OrderInitInfo clone() {
        Map<String, String> newParams = ListUtils.copy(this.params);
        OrderInitInfo newInfo = new OrderInitInfo(this.index, this.time, this.processId, this.productId, this.extend, newParams);
        newInfo.state = this.state;
        return newInfo;
    }

    /**
     * Returns false when the order is in a supplement state, or when it is still STATE_INIT for
     * the same processId and at most 15 minutes (900,000 ms) old; otherwise it returns true. For
     * example, an INIT order created 10 minutes ago with the same processId gives false, while
     * after 20 minutes, or with another processId, it gives true.
     */
    public boolean canResendPaymentProcess(String processId) {
        if (canResendSuppliment()) {
            return false;
        }
        if (this.state == STATE_INIT && processId.equals(this.processId) && System.currentTimeMillis() - this.time <= 15 * 60 * 1000) {
            return false;
        }
        return true;
    }

    /**
     * Only STATE_SUPPLIER_ISSUE and STATE_PENDING allow a supplement resend.
     */
    public boolean canResendSuppliment() {
        if (this.state == STATE_SUPPLIER_ISSUE || this.state == STATE_PENDING) {
            return true;
        }
        return false;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getState() {
        return this.state;
    }

    public int getIndex() {
        return index;
    }

    public long getTime() {
        return time;
    }

    public String getProcessId() {
        return processId;
    }

    public String getProductId() {
        return productId;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public String getExtend() {
        return extend;
    }

}
