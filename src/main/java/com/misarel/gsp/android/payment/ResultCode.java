/*
 * Defines integer result codes from the payment flow as constants grouped into numeric bands, and
 * translates them into GspErrorCode values. Codes 10 to 19 count as consumer errors and codes 30
 * to 39 as internal errors. The range checks use these inclusive bounds, so unnamed codes inside a
 * band, such as 16 or 35, are still classified by their band.
 */
package com.misarel.gsp.android.payment;

import com.misarel.gsp.android.exception.GspErrorCode;

public class ResultCode
{
    // === public values ===//

    public static final int SUCCESS = 0; // 成功

    /**
     * START and END only mark the band edges: START shares its value with ARGUMENT_ERROR, and END
     * has no meaning of its own.
     */
    public static final int CONSUMER_ERROR_START = 10;       // 用户端错误
    public static final int ARGUMENT_ERROR = 10;             // 参数错误
    public static final int EXTRACT_ERROR = 11;              // 数据提取错误
    public static final int VERIFICATION_ERROR = 12;         // 验证失败
    public static final int DUPLICATE_ORDER = 13;            // 交易过程重复
    public static final int DUPLICATE_OPPOSITEID = 14;       // OppositeId重复
    public static final int ORDER_NOT_FOUND = 15;            // 找不到订单
    public static final int CONSUMER_ERROR_END = 19;

    public static final int THIRD_PARTY_SERVER_ERROR = 20;   // 第三方服务器错误

    public static final int INTENAL_ERROR_START = 30;        // 内部错误
    public static final int DB_ERROR = 31;                   // 数据库错误
    public static final int LOGIC_ERROR = 32;                // 逻辑错误
    public static final int INTENAL_ERROR_END = 39;

    public static final int SUPPLIER_ERROR = 40;             // 厂商服务器错误

    // === public functions ===//

    public static boolean isConsumerError(int errorCode)
    {
        return errorCode >= CONSUMER_ERROR_START && errorCode <= CONSUMER_ERROR_END;
    }

    public static boolean isPaymentServerInternalError(int errorCode)
    {
        return errorCode >= INTENAL_ERROR_START && errorCode <= INTENAL_ERROR_END;
    }

    public static GspErrorCode errorCodeFromResultCode(int resultCode)
    {
        // Anything not matched below, such as 25 or a negative number, ends up as
        // TRANSACTION_UNKNOWN.
        GspErrorCode errorCode = GspErrorCode.TRANSACTION_UNKNOWN;
        switch(resultCode)
        {
            case ResultCode.SUCCESS:
                errorCode = GspErrorCode.SUCCESS;
                break;

            case ResultCode.THIRD_PARTY_SERVER_ERROR:
                errorCode = GspErrorCode.TRANSACTION_GSP_PAYMENT_SERVER_PAY_ERROR;
                break;

            // DUPLICATE_ORDER (13) lies inside the consumer band but is matched here first, so it
            // maps to TRANSACTION_DUPLICATED_ORDER rather than to the generic consumer failure.
            case ResultCode.DUPLICATE_ORDER:
                errorCode = GspErrorCode.TRANSACTION_DUPLICATED_ORDER;
                break;

            case ResultCode.SUPPLIER_ERROR:
                errorCode = GspErrorCode.TRANSACTION_GAME_SERVER_ERROR;
                break;

            default:
                // Band fallback: 15 gives TRANSACTION_CONSUMER_FAILURE, and 31 gives the same
                // payment server error as code 20. Codes 20 and 40 never reach this branch.
                if (isConsumerError(resultCode))
                {
                    errorCode = GspErrorCode.TRANSACTION_CONSUMER_FAILURE;
                }
                else if (isPaymentServerInternalError(resultCode))
                {
                    errorCode = GspErrorCode.TRANSACTION_GSP_PAYMENT_SERVER_PAY_ERROR;
                }
                else
                {
                    errorCode = GspErrorCode.TRANSACTION_UNKNOWN;
                }
                break;
        }

        return errorCode;
    }
}
