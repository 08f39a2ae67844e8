/*
 * Holds the result for one order in a payment response, with no setters. fromJSON builds it from a
 * json-simple object: resultType arrives as a Long, the state text is passed to
 * OrderStatus.valueOf, and message, orderId and oppositeId are strings.
 */
package com.misarel.gsp.android.payment;

import org.json.simple.JSONObject;

public class OrderResult {
    private int resultType;
    private OrderStatus state;
    private String message;
    private String orderId;
    private String oppositeId;

    public OrderResult(int type, OrderStatus state, String msg, String orderId, String oppositeId) {
        this.resultType = type;
        this.state = state;
        this.message = msg;
        this.orderId = orderId;
        this.oppositeId = oppositeId;
    }

    public int getResultType() {
        return resultType;
    }

    public OrderStatus getState() {
        return state;
    }

    public String getMessage() {
        return message;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getOppositeId() {
        return oppositeId;
    }

    /**
     * A missing resultType or state makes the cast or toString throw, so both keys are required;
     * missing strings come back as null.
     */
    public static OrderResult fromJSON(JSONObject json) {
        return new OrderResult(
                (int) ((Long)(json.get("resultType"))).longValue(),
                OrderStatus.valueOf(json.get("state").toString()),
                (String)json.get("message"),
                (String)json.get("orderId"),
                (String)json.get("oppositeId")
        );
    }
}
