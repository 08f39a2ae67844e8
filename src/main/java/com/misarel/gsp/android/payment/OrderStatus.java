package com.misarel.gsp.android.payment;

/**
 * State of an order on the payment server; OrderResult reads it by constant name.
 */
public enum OrderStatus {
    INIT,
    SUCCESS,
    CHARGE_BACK,
    CANCELLED,
    FRAUD,
    GAME_SERVER_FAILURE,
    NO_ORDER,
    UNKNOWN
}
