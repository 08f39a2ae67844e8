/*
 * Result codes the SDK reports to the game, each with a fixed number.
 */
package com.misarel.gsp.android.exception;

/**
 * Error codes reported to the game; getValue() is the number Unity receives in "errorCode".
 */
public enum GspErrorCode {
    SUCCESS(0),
    UNKNOWN(1),
    /**
     * Codes from 100 up describe payment transaction outcomes. 0 is success and 1 is an unknown
     * general error.
     */
    TRANSACTION_UNKNOWN(100),
    TRANSACTION_NEED_LOGIN(101),
    TRANSACTION_INIT_FAILURE(102),
    TRANSACTION_CONSUMER_FAILURE(103),
    TRANSACTION_VERIFY_FAILURE(104),
    TRANSACTION_DUPLICATED_ORDER(105),
    TRANSACTION_NO_ORDER(106),
    TRANSACTION_GAME_SERVER_ERROR(107),
    TRANSACTION_GAME_CONFIGURATION_ERROR(108),
    TRANSACTION_GSP_PAYMENT_SERVER_PAY_ERROR(109),
    TRANSACTION_GSP_PAYMENT_SERVER_CHECK_ERROR(110);

    private final int value;

    GspErrorCode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
