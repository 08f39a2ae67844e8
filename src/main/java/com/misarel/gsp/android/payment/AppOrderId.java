/*
 * Parses the init response into an order id, and keeps the whole JSON object for the channel SDK's
 * extra fields.
 */
package com.misarel.gsp.android.payment;

import com.misarel.gsp.android.exception.GspException;
import com.misarel.gsp.android.exception.GspFormatException;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * Order created by the payment server's init request: {"result":"success","order_id":...} plus the
 * fields the channel's SDK needs (Gash "token"/"coid", MyCard "authCode").
 */
public class AppOrderId {
    private final String orderId;
    private final JSONObject json;

    private AppOrderId(String orderId, JSONObject json) {
        this.orderId = orderId;
        this.json = json;
    }

    public static AppOrderId fromJson(String initReturn) throws GspException {
        JSONObject json;
        try {
            // A reply that parses to an array or a scalar fails the cast, and is reported as a
            // format error like unparsable text.
            json = (JSONObject) new JSONParser().parse(initReturn);
        } catch (ParseException | ClassCastException ex) {
            throw new GspFormatException("Unable to parse init order return: " + initReturn);
        }
        Object orderId = json.get("order_id");
        // Both checks are needed: "result" must be exactly "success", and order_id must be
        // present. If "message" is absent, the exception text ends in "null".
        if (!"success".equals(json.get("result")) || orderId == null) {
            throw new GspException("Unable to init order: " + json.get("message"));
        }
        // order_id may be a number or a string in the JSON; toString turns either into text.
        return new AppOrderId(orderId.toString(), json);
    }

    public String getOrderId() {
        return orderId;
    }

    public JSONObject getJson() {
        return json;
    }
}
