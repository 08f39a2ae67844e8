/*
 * Defines the abstract base for a payment channel, which runs a purchase from the login check to
 * the final result and later re-checks orders that were left unresolved. makePayment collects game
 * data through the callback wrapper, and makePaymentWithGameData sends an init request to the
 * payment server. It then records the order in localOrderStorage and hands it to the subclass's
 * callPay. Every outcome goes through the private paymentCallback_* wrappers, which update the
 * stored order, send tracking and then forward to globalPaymentCallback. The Runnable from
 * getPaymentCheckTimer re-checks stored orders and sends repay requests in the background. Each
 * server call tries paymentHost first and falls back to paymentHost_http only on IOException, and
 * init must run before any other instance method because it sets every field.
 */
package com.misarel.gsp.android.payment;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.misarel.gsp.android.GspMetaHive;
import com.misarel.gsp.android.GspMetaInfo;
import com.misarel.gsp.android.R;
import com.misarel.gsp.android.bridge.GspBridge;
import com.misarel.gsp.android.bridge.GspBridgeCallbackWrapper;
import com.misarel.gsp.android.bridge.ProgressUtil;
import com.misarel.gsp.android.config.GspResConfig;
import com.misarel.gsp.android.config.PaymentDynamicConfigManager;
import com.misarel.gsp.android.dc.GspDcAgent;
import com.misarel.gsp.android.exception.GspErrorCode;
import com.misarel.gsp.android.exception.GspException;
import com.misarel.gsp.android.utils.ContextUtils;
import com.misarel.gsp.android.utils.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * Base class for all kinds of payment channels.
 */
public abstract class PaymentChannel {
    /**
     * Log tag used by every Log call in this class.
     */
    private static final String TAG = "PaymentChannel";

    /**
     * Activity.
     */
    protected Activity activity;
    /**
     * Bridge for GSP and application.
     */
    protected GspBridge bridge;
    /**
     * Local storage for order records.
     */
    protected LocalOrderStorage localOrderStorage;
    /**
     * Payment server host.
     */
    protected String paymentHost;
    /**
     * fall back url, can't use https
     */
    protected String paymentHost_http;
    /**
     * Log center host.
     */
    protected String logCenterHost;
    /**
     * Payment callback.
     *
     * An final payment instance received from upper layer is stored here, with wrappers for some error checking and
     * caching, etc.
     */
    protected PaymentCallback globalPaymentCallback;

    /**
     * Initialization.
     */
    public void init(Activity activity, GspBridge bridge, PaymentCallback paymentCallback) {
        // All fields are set here, so any method called before init sees nulls.
        this.activity = activity;
        this.bridge = bridge;
        this.globalPaymentCallback = paymentCallback;
        // The store is keyed by the abstract getChannelId(), so the subclass must already return
        // its id when init runs.
        this.localOrderStorage = new LocalOrderStorage(activity, this.getChannelId());
        // Hosts are read from the resource config once; later payment, check and tracking calls
        // use these cached values until init is called again.
        this.paymentHost = GspResConfig.getPaymentHost(activity);
        this.paymentHost_http = GspResConfig.getPaymentHost_http(activity);
        this.logCenterHost = GspResConfig.getLogCenterHost(activity);
    }

    /**
     * Send payment track.
     */
    protected void sendPaymentTrack(final String queryString) {
        // The track is sent on a background task, and any exception is only logged, so a failed
        // track never changes the payment flow or reaches a callback.
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    GspPaymentSdk.getInstance().sendDcTrack(paymentHost, queryString);
                } catch (Exception ex) {
                    Log.e(TAG, "Unable to send payment track to ", ex);
                }
                return null;
            }
        };

        // doInBackground ignores its arguments, so an empty Void array is passed.
        ContextUtils.executeTask(task, new Void[0]);
    }

    /**
     * Send log center track.
     */
    protected void sendLogcenterTrack(final String msg, final String category) {
        // Same pattern as sendPaymentTrack, but aimed at logCenterHost with a category; failures
        // are logged and swallowed.
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    GspPaymentSdk.getInstance().sendLogcenterTrack(logCenterHost, msg, category);
                } catch (Exception ex) {
                    Log.e(TAG, "Unable to send logcenter track to ", ex);
                }
                return null;
            }
        };

        ContextUtils.executeTask(task, new Void[0]);
    }

    /**
     * If an payment channel needs to send additional parameters when initializing an order, override
     * this function and return a set of key/value pairs.
     */
    public Map<String, String> getAdditionalParametersToInitRequest() {
        // Null means no extra parameters, and sendPaymentInitRequest skips putAll in that case.
        // Returned entries are merged after the standard keys, so a key such as "price" here
        // replaces the standard value.
        return null;
    }

    /**
     * Helper function for product info lookup.
     *
     * @return The configured value, empty or null if it is missing.
     */
    public static String getProductInfo(int channelId, String productId, String infoField) {
        // An empty or null result is only logged, not replaced, so callers must handle missing
        // values themselves.
        String ret = PaymentDynamicConfigManager.getInstance().getProductInfo(channelId, productId, infoField);
        if (TextUtils.isEmpty(ret)) {
            Log.e(TAG,
                  String.format("Config error: Unable to find '%s' for product '%s' in channel %d",
                                infoField, productId, channelId));
        }

        return ret;
    }

    public static int getProductPrice(int channelId, String productId) {
        // A missing price makes Integer.parseInt throw NumberFormatException, because the lookup
        // returns null or an empty string. In makePaymentWithGameData this becomes a
        // TRANSACTION_INIT_FAILURE. For example, a configured "499" yields 499.
        return Integer.parseInt(getProductInfo(channelId, productId, "price"));
    }

    public static String getProductName(int channelId, String productId) {
        return getProductInfo(channelId, productId, "name");
    }

    public static String getProductCurrency(int channelId, String productId) {
        return getProductInfo(channelId, productId, "currency");
    }

    /**
     * Unlike getProductPrice, a missing or non-integer count falls back to 0 instead of throwing.
     * For example, "abc" is logged and 0 is returned.
     */
    public static int getProductCount(int channelId, String productId) {
        int ret = 0;

        String countInString = getProductInfo(channelId, productId, "count");
        if (!TextUtils.isEmpty(countInString)) {
            try {
                ret = Integer.parseInt(countInString);
            } catch (Exception ex) {
                Log.e(TAG,
                      String.format("Config error for 'count' for product '%s' in channel %d, must be integer",
                                    productId, channelId), ex);
            }
        }

        return ret;
    }

    /**
     * wrapper for pay failed
     *
     * @param errorCode
     * @param orderId
     * @param message
     */
    private void paymentCallback_onPayFailure(GspErrorCode errorCode, String orderId, String message,
                                              boolean inGspPaymentCallback) {
        // The switch runs only when orderId is not empty, because init failures pass null and have
        // no stored order to update. A payment-server pay error keeps the record and marks it as a
        // server issue. Game-server, duplicate-order and check errors first run the
        // dealPaymentCallback hook and then mark a supplier issue. Every other code removes the
        // record.
        String userId = GspMetaHive.getInstance().getGameUserId();
        if (!TextUtils.isEmpty(orderId)) {
            switch (errorCode) {
                case TRANSACTION_GSP_PAYMENT_SERVER_PAY_ERROR:
                    localOrderStorage.updateState(orderId, OrderInitInfo.STATE_GSP_PAYMENT_SREVER_ISSUE);
                    break;
                case TRANSACTION_GAME_SERVER_ERROR:
                case TRANSACTION_DUPLICATED_ORDER:
                case TRANSACTION_GSP_PAYMENT_SERVER_CHECK_ERROR:
                    dealPaymentCallback(orderId);
                    localOrderStorage.updateState(orderId, OrderInitInfo.STATE_SUPPLIER_ISSUE);
                    break;
                default:
                    localOrderStorage.remove(orderId);
                    break;
            }
        }
        // The message is URL-encoded before it enters the query string; errorCode is appended
        // through its toString().
        sendPaymentTrack("channel=" + getChannelId() + "&user=" + userId + "&result=failed&ecode=" + errorCode + "&emsg=" +
                         StringUtils.urlEnocdeUtf8(message));
        sendLogcenterTrack("paymentCallback onPayFailure orderId:" + orderId + "errorCode:" + errorCode + "errorMsg:" +
                           message, "callback");

        // Failures raised by the background repay path set inGspPaymentCallback, so the
        // application callback is not called for them; tracking and storage updates still happen.
        if (!inGspPaymentCallback) {
            this.globalPaymentCallback.onPayFailure(errorCode, orderId, message);
        }
    }

    /**
     * payStatus is compared with equals, so it must not be null. Only the three wrappers below
     * call this method, each with a literal status. Tracking is sent first for every status.
     */
    private void paymentCallback_onPayStatus(String orderId, String payStatus, boolean inGspPaymentCallback) {
        String userId = GspMetaHive.getInstance().getGameUserId();
        sendPaymentTrack("channel=" + getChannelId() + "&user=" + userId + "&result=" + payStatus);
        sendLogcenterTrack("paymentCallback onPayStatus payment callback orderId : " + orderId + " payStatus : " +
                           payStatus, "callback");
        // On success the record is removed before the dealPaymentCallback hook runs. orderId is
        // not checked for emptiness on this branch.
        if (payStatus.equals("success")) {
            localOrderStorage.remove(orderId);
            dealPaymentCallback(orderId);
            if (!inGspPaymentCallback) {
                this.globalPaymentCallback.onPaySuccess(orderId);
            }
        } else if (payStatus.equals("abort")) {
            // An abort without an order id skips both the local removal and the server cancel, but
            // the application is still told about the abort.
            if (!TextUtils.isEmpty(orderId)) {
                localOrderStorage.remove(orderId);
                AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        try {
                            // The cancel request is retried against the http host only when the
                            // https attempt throws IOException. Any failure of the retry is logged
                            // and dropped.
                            GspPaymentSdk.getInstance().sendPaymentCancelRequest(paymentHost, getChannelId(), orderId);
                        } catch (IOException e) {
                            Log.e(TAG, "Unable to send payment cancel request from https server", e);
                            try {
                                GspPaymentSdk.getInstance().sendPaymentCancelRequest(paymentHost_http, getChannelId(),
                                                                                     orderId);
                            } catch (Exception ex) {
                                Log.e(TAG, "Unable to send payment cancel request", ex);
                            }
                        }
                        return null;
                    }
                };

                ContextUtils.executeTask(task, new Void[0]);
            }
            if (!inGspPaymentCallback) {
                this.globalPaymentCallback.onPayAbort(orderId);
            }
        } else if (payStatus.equals("pending")) {
            // Channels whose pay request is sent from the client keep the stored state unchanged.
            // Other channels mark the record as STATE_PENDING.
            if (!isPaymentPaySendFromFrontEnd()) {
                localOrderStorage.updateState(orderId, OrderInitInfo.STATE_PENDING);
            }
            if (!inGspPaymentCallback) {
                this.globalPaymentCallback.onPayPending(orderId);
            }
        }
    }

    private void paymentCallback_onPaySuccess(String orderId) {
        // Success always reports to the application, even when reached from the repay path.
        paymentCallback_onPayStatus(orderId, "success", false);
    }

    private void paymentCallback_onPayAbort(String orderId, boolean inGspPaymentCallback) {
        paymentCallback_onPayStatus(orderId, "abort", inGspPaymentCallback);
    }

    private void paymentCallback_onPayPending(String orderId, boolean inGspPaymentCallback) {
        paymentCallback_onPayStatus(orderId, "pending", inGspPaymentCallback);
    }

    /**
     * Get payment timer to perform periodic payment check.
     */
    public Runnable getPaymentCheckTimer() {
        // The timer clears timed-out messages on every tick, even when no user is logged in.
        return new Runnable() {
            @Override
            public void run() {
                // clean out all timed out messages in the cache so
                // the next batch can be sent
                localOrderStorage.clearTimeoutMessages();

                // only perform payment check if already login
                String userId = GspMetaHive.getInstance().getGameUserId();
                // Order checks run only while a game user id is set, matching the isPayReady rule.
                if (!TextUtils.isEmpty(userId)) {
                    try {
                        // check local order records
                        sendPaymentSupplementCheckRequest();
                    } catch (Exception ex) {
                        Log.e(TAG, "Unable to check payment status", ex);
                        // If the supplement check throws, this tick skips the repay request too;
                        // the next tick tries both again.
                        return;
                    }

                    try {
                        // send repay info
                        sendRepayRequest();
                    } catch (Exception ex) {
                        Log.e(TAG, "Unable to send repay request", ex);
                    }
                }
            }
        };
    }

    /**
     * Perform payment init request and return order id in return.
     */
    protected AppOrderId sendPaymentInitRequest(String productId, int productPrice, String productCurrency,
                                                String extendInJsonString,
                                                Map<Integer, String> gameDataMap) throws IOException, GspException {
        // the current time in milliseconds serves as the random value
        String randomString = String.valueOf(new Date().getTime());

        // The random value is the current time in milliseconds, so two inits in the same
        // millisecond share it. HashMap accepts null values, so a missing meta value is stored as
        // a null parameter rather than failing here.
        Map<String, String> params = new HashMap<String, String>(20);
        params.put("random", randomString);
        params.put("product_id", productId);
        params.put("price", String.valueOf(productPrice));
        // String.valueOf on a null currency gives the text "null" instead of throwing.
        params.put("currency", String.valueOf(productCurrency));
        params.put("client", "Android");
        params.put("client_version", GspMetaInfo.getInstance().getApkVersion());
        params.put("client_detail", GspMetaInfo.getInstance().getPackageName());
        params.put("locale", GspMetaInfo.getInstance().getCountry());
        params.put("language", GspMetaInfo.getInstance().getLanguage());
        params.put("platform", GspDcAgent.getInstance().getPlatform());
        params.put("server_id", GspMetaHive.getInstance().getGameServerId());
        params.put("zone_id", GspMetaHive.getInstance().getGameZoneId());
        params.put("dcsession_id", GspMetaInfo.getInstance().getSessionUuid());
        // Index 12 is always requested by makePayment. The value is still null when the collected
        // data did not match the requested indexes, because the map is then left empty.
        params.put("level", gameDataMap.get(12));
        params.put("udid", GspMetaInfo.getInstance().getUdid());

        // for specified payment channel
        Map<String, String> addp = getAdditionalParametersToInitRequest();
        if (addp != null) {
            // Channel extras are merged after the standard keys and before "extend", so they can
            // replace standard keys but not the extend data.
            params.putAll(addp);
        }

        // Fill in the caller's extend data
        if (!TextUtils.isEmpty(extendInJsonString)) {
            params.put("extend", extendInJsonString);
        }

        // Send request and save result in an AppOrderId instance
        String initReturn;
        try {
            // If the http retry also throws IOException, it propagates to makePaymentWithGameData,
            // which reports TRANSACTION_INIT_FAILURE.
            initReturn = GspPaymentSdk.getInstance().sendPaymentInitRequest(paymentHost, getChannelId(), params);
        } catch (IOException e) {
            // if the https connection fails, try again with http
            Log.d(TAG, "can't init order from https server");
            initReturn =
                    GspPaymentSdk.getInstance().sendPaymentInitRequest(paymentHost_http, getChannelId(), params);
        }
        // The raw server reply is sent to the log center before it is parsed, so malformed replies
        // are still recorded.
        this.sendLogcenterTrack("init order return : " + initReturn, "init");

        return AppOrderId.fromJson(initReturn);
    }

    /**
     * Check payment from GSP payment server, and return.
     */
    protected void checkPaymentStatusForMakePayment(final String orderId) {
        // The progress dialog is started from the UI thread. Its runnable performs the status
        // check and turns the resulting OrderStatus into one of the wrapper calls.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Just show progress
                ProgressUtil.showAsync(activity, R.string.title_payment_check, R.string.body_payment_check,
                                       new Runnable() {
                                           @Override
                                           public void run() {
                                               OrderStatus result;

                                               try {
                                                   result =
                                                           sendPaymentCheckRequestForMakePayment(
                                                                   orderId);
                                               } catch (ParseException e) {
                                                   Log.e(TAG,
                                                         "Unable to check payment status, " + e.getMessage(),
                                                         e);

                                                   // A parse failure is reported as a check error,
                                                   // which runs dealPaymentCallback and keeps the
                                                   // record marked as a supplier issue instead of
                                                   // removing it.
                                                   paymentCallback_onPayFailure(
                                                           GspErrorCode.TRANSACTION_GSP_PAYMENT_SERVER_CHECK_ERROR,
                                                           orderId, "Parse payment server return error", false);
                                                   return;
                                               } catch (Exception e) {
                                                   Log.e(TAG,
                                                         "Unable to check payment status, " + e.getMessage(),
                                                         e);

                                                   // Any other exception, including a failed http retry
                                                   // or a bad cast on the reply, is reported as a pay
                                                   // error, which keeps the record marked as a server
                                                   // issue.
                                                   paymentCallback_onPayFailure(
                                                           GspErrorCode.TRANSACTION_GSP_PAYMENT_SERVER_PAY_ERROR,
                                                           orderId, "Connect payment server error", false);
                                                   return;
                                               }

                                               // Charge-back and cancellation both become an abort,
                                               // which removes the record and sends a cancel
                                               // request to the server. INIT becomes pending.
                                               switch (result) {
                                                   case SUCCESS:
                                                       paymentCallback_onPaySuccess(orderId);
                                                       break;
                                                   case CHARGE_BACK:
                                                   case CANCELLED:
                                                       paymentCallback_onPayAbort(orderId, false);
                                                       break;
                                                   case INIT:
                                                       paymentCallback_onPayPending(orderId, false);
                                                       break;
                                                   case FRAUD:
                                                       paymentCallback_onPayFailure(
                                                               GspErrorCode.TRANSACTION_VERIFY_FAILURE, orderId,
                                                               "Fraud order", false);
                                                       break;
                                                   case GAME_SERVER_FAILURE:
                                                       paymentCallback_onPayFailure(
                                                               GspErrorCode.TRANSACTION_GAME_SERVER_ERROR, orderId,
                                                               "Game server error", false);
                                                       break;
                                                   case NO_ORDER:
                                                       paymentCallback_onPayFailure(
                                                               GspErrorCode.TRANSACTION_NO_ORDER, orderId,
                                                               "No such order", false);
                                                       break;
                                                   case UNKNOWN:
                                                       paymentCallback_onPayFailure(GspErrorCode.TRANSACTION_UNKNOWN,
                                                                                    orderId, "Unknown State", false);
                                                       break;
                                               }
                                           }
                                       }
                );
            }
        });
    }

    /**
     * The tests run in a fixed order, so earlier bits take priority. For example, 7 has bit 4 set
     * and maps to CHARGE_BACK, 3 maps to SUCCESS, and 9 has bit 1 without bit 2 and maps to
     * GAME_SERVER_FAILURE before bit 8 is tested. 24 maps to FRAUD, and 2 falls through to
     * UNKNOWN. Non-numeric text throws NumberFormatException.
     */
    private static OrderStatus paymentResultFromString(String status) {
        int stateValue = Integer.parseInt(status);

        if (stateValue == 0) {
            return OrderStatus.INIT;
        } else if ((stateValue & 4) == 4) {
            return OrderStatus.CHARGE_BACK;
        } else if ((stateValue & 3) == 3) {
            return OrderStatus.SUCCESS;
        } else if ((stateValue & 1) == 1) {
            return OrderStatus.GAME_SERVER_FAILURE;
        } else if ((stateValue & 8) == 8) {
            return OrderStatus.FRAUD;
        } else if ((stateValue & 16) == 16) {
            return OrderStatus.CANCELLED;
        } else {
            return OrderStatus.UNKNOWN;
        }
    }

    /**
     * Throws IOException only when the http retry fails too. ParseException is thrown for a reply
     * that is not JSON.
     */
    protected OrderStatus sendPaymentCheckRequestForMakePayment(String orderId) throws IOException, ParseException {
        OrderStatus orderStatus;
        String checkReturn;
        try {
            checkReturn =
                    GspPaymentSdk.getInstance().sendPaymentCheckRequest(paymentHost, orderId);
        } catch (IOException e) {
            Log.d(TAG, "can't check order from https server");
            checkReturn =
                    GspPaymentSdk.getInstance().sendPaymentCheckRequest(paymentHost_http, orderId);
        }
        JSONParser parser = new JSONParser();

        JSONObject checkResultObject = (JSONObject) parser.parse(checkReturn);
        if ("success".equals(checkResultObject.get("result"))) {
            JSONArray orderListArray = (JSONArray) checkResultObject.get("orders");
            // Only the first entry of "orders" is examined, and an empty list counts as NO_ORDER.
            if (orderListArray.size() > 0) {
                JSONObject orderObj = (JSONObject) orderListArray.get(0);
                orderStatus = paymentResultFromString((String) orderObj.get("state"));
            } else {
                orderStatus = OrderStatus.NO_ORDER;
            }
        } else {
            // A reply whose result is not "success" is logged and also reported as NO_ORDER, so it
            // cannot be told apart from an empty order list.
            Log.e(TAG, "Unable to get order '" + orderId + "' status:" + checkResultObject.get("message"));
            orderStatus = OrderStatus.NO_ORDER;
        }
        return orderStatus;
    }

    /**
     * Send payment request to GSP payment server.
     */
    protected PaymentResult sendPaymentRequestToGspPaymentServer(Map<String, String> parameters)
            throws IOException, ParseException {
        // The https attempt either assigns result or throws, so the null initialiser is replaced
        // before use.
        String result = null;
        try {
            result = GspPaymentSdk.getInstance().sendPaymentPayRequest(paymentHost, getChannelId(), parameters);
        } catch (IOException e) {
            Log.d(TAG, "can't pay from https server");
            result = GspPaymentSdk.getInstance().sendPaymentPayRequest(paymentHost_http, getChannelId(), parameters);
        }
        Log.d(TAG, "result from payment server:" + result);
        // The raw reply is sent to the log center before parsing, as in sendPaymentInitRequest.
        this.sendLogcenterTrack("result from payment server:" + result, "callback");
        return PaymentResult.fromJSON(result);
    }

    /**
     * Sends a payment request to the GSP payment server and reports the outcome of every returned order
     * through the given callback.
     *
     * @param callback       Event callback.
     * @param paymentOrderId Order id reported when no order-specific result is available.
     * @param parameters     Parameters required by the payment server.
     */
    protected void sendPaymentRequestToGspPaymentServer(PaymentCallback callback, String paymentOrderId,
                                                        Map<String, String> parameters) {
        // Everything runs inside one try block. A null result, a failed extract code, or any
        // exception, including one thrown by a callback method, is reported once against
        // paymentOrderId, which may be null.
        try {
            PaymentResult result = sendPaymentRequestToGspPaymentServer(parameters);
            if (result == null) {
                callback.onPayFailure(GspErrorCode.TRANSACTION_GSP_PAYMENT_SERVER_PAY_ERROR,
                                      paymentOrderId,
                                      "Unable to request from payment server");
            } else {
                // Only when the overall extract code maps to SUCCESS are the per-order results
                // examined.
                GspErrorCode errorCode = ResultCode.errorCodeFromResultCode(result.getExtractResult());
                if (errorCode != GspErrorCode.SUCCESS) {
                    // extract call fails
                    callback.onPayFailure(errorCode, paymentOrderId, result.getResultMessage());
                } else {
                    // Counts results that carry an order id. Entries with a null id are skipped
                    // silently and not counted.
                    int numValidOrderIds = 0;
                    if (result.getResults() != null) {
                        for (OrderResult or : result.getResults()) {
                            String orderId = or.getOrderId();
                            if (orderId != null) {
                                ++numValidOrderIds;
                                // A per-order error code takes priority over that order's state.
                                errorCode = ResultCode.errorCodeFromResultCode(or.getResultType());
                                if (errorCode != GspErrorCode.SUCCESS) {
                                    // some part of the call fails
                                    callback.onPayFailure(errorCode, orderId, or.getMessage());
                                } else {
                                    switch (or.getState()) {
                                        case SUCCESS: {
                                            callback.onPaySuccess(orderId);
                                        }
                                        break;
                                        case CHARGE_BACK:
                                        case CANCELLED: {
                                            callback.onPayAbort(orderId);
                                        }
                                        break;
                                        case INIT: {
                                            callback.onPayPending(orderId);
                                        }
                                        break;
                                        case FRAUD: {
                                            // Fraud is reported here as
                                            // TRANSACTION_CONSUMER_FAILURE, whereas
                                            // checkPaymentStatusForMakePayment reports it as
                                            // TRANSACTION_VERIFY_FAILURE.
                                            callback.onPayFailure(GspErrorCode.TRANSACTION_CONSUMER_FAILURE,
                                                                  orderId,
                                                                  "Fraud order");
                                        }
                                        break;
                                        default: {
                                            callback.onPayFailure(GspErrorCode.TRANSACTION_UNKNOWN, orderId,
                                                                  "Unknown return state: " + or.getState());
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                    }

                    // If no result had an order id, a single TRANSACTION_UNKNOWN failure is raised
                    // with the server's message. For example, results containing one entry with a
                    // null id produce no per-order call and then this failure.
                    if (numValidOrderIds == 0) {
                        callback.onPayFailure(GspErrorCode.TRANSACTION_UNKNOWN, paymentOrderId,
                                              result.getResultMessage());
                    }
                }
            }
        } catch (Exception e) {
            this.sendLogcenterTrack("Unable to request from payment server ,exception:" + e.getMessage(), "callback ");
            callback.onPayFailure(GspErrorCode.TRANSACTION_GSP_PAYMENT_SERVER_PAY_ERROR,
                                  paymentOrderId,
                                  "Unable to request from payment server");
        }
    }

    /**
     * Whether the pay request of this channel is sent from the client side.
     *
     * @return false by default
     */
    protected boolean isPaymentPaySendFromFrontEnd() {
        // This flag decides three things: whether callPay success is trusted directly or verified
        // with the server, whether pending orders keep their stored state, and whether the repay
        // request is sent at all.
        return false;
    }

    /**
     * By default the repay request is sent exactly when the pay request is sent from the client.
     */
    protected boolean needSendRepayRequest() {
        // A repay is requested when the pay request is sent from the client side
        return isPaymentPaySendFromFrontEnd();
    }

    /**
     * Check whether channel want to Uses LocalOrderStorage
     *
     * 如果支付渠道支付时需要从后台服务器重新获取支付信息(比如说signature或者其它特定字段),则此函数返回false,
     * 否则默认返回true
     *
     * @return 是否使用LocalOrderStorage
     */
    public boolean isUseLocalOrderStorage() {
        // When this returns true, sendRepayRequest stops early if no orders are stored. When it
        // returns false, the request can go ahead with parameters built by
        // constructRepayRequestParameters even if storage is empty.
        return true;
    }

    /**
     * Hook called on success and on game-server, duplicate-order and check-error failures before
     * the record is changed; the default does nothing.
     */
    protected void dealPaymentCallback(String paymentOrderId) {
        return;
    }

    protected Map<String, String> constructRepayRequestParameters(Map<String, OrderInitInfo> orderInfos) {
        // The default returns null, so a repay is sent only when at least one stored order
        // qualifies for resending.
        return null;
    }

    // Send repay request
    protected void sendRepayRequest() throws IOException, ParseException {
        // Only channels that need it send repay requests. The whole store is read, and eligibility
        // is decided per record below.
        if (needSendRepayRequest()) {
            // We use getAll instead of getUnsent
            Map<String, OrderInitInfo> allOrderInfos = localOrderStorage.getAll();
            if (isUseLocalOrderStorage() && (allOrderInfos == null || allOrderInfos.size() == 0)) {
                return;
            }

            // Only records that allow a resend for the current session uuid are kept, so the
            // decision depends on OrderInitInfo.canResendPaymentProcess.
            Map<String, OrderInitInfo> orderInfos = new HashMap<String, OrderInitInfo>(allOrderInfos.size());
            for (Map.Entry<String, OrderInitInfo> entry : allOrderInfos.entrySet()) {
                if (entry.getValue().canResendPaymentProcess(GspMetaInfo.getInstance().getSessionUuid())) {
                    orderInfos.put(entry.getKey(), entry.getValue());
                }
            }

            Map<String, String> parameters = constructRepayRequestParameters(orderInfos);
            // A request goes out if any record qualified or the channel built non-empty parameters
            // itself.
            if (orderInfos.size() > 0 || (parameters != null && parameters.size() > 0)) {
                // Repay goes through the same API as payment
                sendPaymentRequestToGspPaymentServer(
                        new PaymentCallback() {
                            @Override
                            public void onPaySuccess(String orderId) {
                                // Unlike failure and pending on this path, success goes through
                                // the full wrapper, so the application callback is called for
                                // orders recovered by repay.
                                paymentCallback_onPaySuccess(orderId);
                            }

                            @Override
                            public void onPayAbort(String orderId) {
                                // An abort during repay only drops the local record; no cancel
                                // request, tracking or application call is made.
                                localOrderStorage.remove(orderId);
                            }

                            @Override
                            public void onPayFailure(GspErrorCode errorCode, String orderId, String message) {
                                // Passing true records the failure and sends tracking without
                                // notifying the application.
                                paymentCallback_onPayFailure(errorCode, orderId, message, true);
                            }

                            @Override
                            public void onPayPending(String orderId) {
                                // Make sure local orders remain pending
                                paymentCallback_onPayPending(orderId, true);
                            }
                        },
                        null,   // on this layer we just post replay request, so we don't have an order id here
                        parameters);

            }
        }
    }

    // Send payment supplement requests,  this function assumes a normal state of a payment channel
    // Override it for channels with a different payment flow
    protected void sendPaymentSupplementCheckRequest() throws IOException, ParseException {
        // Nothing is sent when the store is empty, so the timer makes no network call for users
        // without open orders.
        Map<String, OrderInitInfo> orderInfos = localOrderStorage.getAll();
        if (orderInfos == null || orderInfos.size() == 0) {
            return;
        }

        // The stored order ids that still allow a supplement check are joined with commas for one
        // batched check request; for example, ids a and b give "a,b". The capacity of 16 per id is
        // only an initial size.
        StringBuilder orders = new StringBuilder(orderInfos.size() * 16);
        for (Map.Entry<String, OrderInitInfo> entry : orderInfos.entrySet()) {
            if (entry.getValue().canResendSuppliment()) {
                if (orders.length() > 0) {
                    orders.append(',');
                }
                orders.append(entry.getKey());
            }
        }
        if (orders.length() > 0) {
            String checkReturn;
            try {
                checkReturn =
                        GspPaymentSdk.getInstance().sendPaymentCheckRequest(paymentHost, orders.toString());
            } catch (IOException e) {
                Log.e(TAG, "can't supplement check from https server");
                checkReturn =
                        GspPaymentSdk.getInstance().sendPaymentCheckRequest(paymentHost_http, orders.toString());
            }
            JSONParser parser = new JSONParser();
            JSONObject checkResultObject = (JSONObject) parser.parse(checkReturn);
            if ("success".equals(checkResultObject.get("result"))) {
                JSONArray orderListArray = (JSONArray) checkResultObject.get("orders");
                List<String> deadOrders = new ArrayList<String>(orderListArray.size());
                for (Object orderObj : orderListArray) {
                    JSONObject obj = (JSONObject) orderObj;
                    int orderStatus = Integer.parseInt((String) obj.get("state"));
                    String orderId = (String) obj.get("order_id");
                    if (!TextUtils.isEmpty(orderId)) {
                        // States are compared exactly here rather than decoded with
                        // paymentResultFromString. Only 3 counts as success, 0 and 1 are left
                        // untouched for a later tick, and any other value, such as 7, is treated
                        // as dead and removed.
                        if (orderStatus == 3) {
                            // success order
                            paymentCallback_onPaySuccess(orderId);
                        } else if (orderStatus == 0 || orderStatus == 1) {
                            continue;
                        } else {
                            deadOrders.add(orderId);
                        }
                    }
                }
                // Dead orders are removed in one batch after the loop rather than while iterating
                // over the reply.
                if (deadOrders.size() > 0) {
                    localOrderStorage.remove(deadOrders);
                }
            } else {
                // A failed reply is only logged; no stored order is changed, so the same ids are
                // checked again on the next tick.
                Log.e(TAG, "Unable to get orders status:" + checkResultObject.get("message"));
            }
        }
    }

    /**
     * default getProductExtendParametersToLocalOrderStorage do nothing and please overwrite it when necessary
     */
    protected Map<String, String> getProductExtendParametersToLocalOrderStorage(String productId,
                                                                                String extenedString) {
        // The default null is passed straight to localOrderStorage.add as the order's extra
        // parameters.
        return null;
    }

    /**
     * Whether pay is ready.
     */
    public boolean isPayReady() {
        // A payment counts as ready exactly when a game user id is set, the same condition the
        // timer uses.
        String userId = GspMetaHive.getInstance().getGameUserId();
        return !TextUtils.isEmpty(userId);
    }

    /**
     * Method for a payment channel to specify game data indexes wanted for payment.
     * <p/>
     * The level index (12) is always collected for every payment.
     */
    protected int[] getGameDataIndexForChannel() {
        // Null or an empty array means only the level index is collected.
        return null;
    }

    /**
     * Init, validate and start a payment.
     *
     * @param productId  product id
     * @param extendData an user-defined string to let your callback return the same string.
     */
    public void makePayment(final String productId, final String extendData) {
        // This failure goes directly to the application callback with a null order id, bypassing
        // the wrapper, so no tracking is sent.
        if (!isPayReady()) {
            // If we are not ready, fail right here
            globalPaymentCallback.onPayFailure(GspErrorCode.TRANSACTION_NEED_LOGIN, null, "Not ready for payment init");
            return;
        }

        // First collect necessary data, like the gamedata field and so on.
        int gameDataIndexes[] = getGameDataIndexForChannel();
        // Always append the level index (12) to collection
        if (gameDataIndexes == null || gameDataIndexes.length <= 0) {
            // When the channel asks for nothing, only index 12 is collected.
            gameDataIndexes = new int[]{12};
        } else {
            // Linear search for 12. If it is absent, the array is copied with 12 appended; for
            // example, {3, 5} becomes {3, 5, 12}, while {12, 3} is left as it is.
            int i = 0;
            for (; i < gameDataIndexes.length; ++i) {
                if (gameDataIndexes[i] == 12) {
                    break;
                }
            }
            if (i >= gameDataIndexes.length) {
                int[] newGameDataIndexesForChannel = new int[gameDataIndexes.length + 1];
                System.arraycopy(gameDataIndexes, 0, newGameDataIndexesForChannel, 0, gameDataIndexes.length);
                newGameDataIndexesForChannel[gameDataIndexes.length] = 12;
                gameDataIndexes = newGameDataIndexesForChannel;
            }
        }
        // The final copy is what the callback uses to pair indexes with values. The cast below
        // requires the callback given to init to be a GspBridgeCallbackWrapper, otherwise it
        // throws ClassCastException.
        final int[] constIndex = gameDataIndexes;
        ((GspBridgeCallbackWrapper)globalPaymentCallback).getData(gameDataIndexes, new GspBridgeCallbackWrapper.DataCollectCallback() {
            @Override
            public void onDataCollect(String[] gameData) {
                // Values are paired with indexes by position, and only when both arrays have the
                // same length. For example, {3, 12} with ["a", "40"] gives {3: "a", 12: "40"}; a
                // length mismatch leaves the map empty and the payment still proceeds.
                final Map<Integer, String> gameDataMap = new HashMap<Integer, String>(gameData.length);
                if (constIndex.length == gameData.length) {
                    for (int i = 0; i < gameData.length; ++i) {
                        gameDataMap.put(Integer.valueOf(constIndex[i]), gameData[i]);
                    }
                }

                // show progress before starting payment
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The progress dialog is shown from the UI thread. The init request,
                        // storage write and callPay all run inside its runnable.
                        ProgressUtil.showAsync(activity, R.string.title_payment_init, R.string.body_payment_init,
                                               new Runnable() {
                                                   @Override
                                                   public void run() {
                                                       makePaymentWithGameData(productId, extendData, gameDataMap);
                                                   }
                                               });
                    }
                });
            }
        });
    }

    /**
     * Make a payment with the collected game data.
     *
     * @param productId      product id
     * @param extendData     user-defined extend data
     * @param gameDataValues collected game data by index
     */
    protected void makePaymentWithGameData(final String productId, final String extendData,
                                           final Map<Integer, String> gameDataValues) {
        // Any exception before callPay, such as a missing price, a failed init request or a
        // storage error, ends as TRANSACTION_INIT_FAILURE.
        try {
            // get payment params
            final int channelId = getChannelId();
            // A missing or non-integer price throws NumberFormatException, which reaches the catch
            // below.
            int productPrice = getProductPrice(channelId, productId);
            String productCurrency = getProductCurrency(channelId, productId);

            // init request to payment server
            final AppOrderId order = sendPaymentInitRequest(productId, productPrice, productCurrency, extendData,
                                                            gameDataValues);
            // add order
            localOrderStorage.add(order.getOrderId(), GspMetaInfo.getInstance().getSessionUuid(),
                                  productId, extendData,
                                  getProductExtendParametersToLocalOrderStorage(productId, extendData));

            // call pay
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // callPay is started on the UI thread, and the subclass reports every outcome
                    // through this callback.
                    callPay(order, new PaymentCallback() {
                        @Override
                        public void onPaySuccess(String paymentOrderId) {
                            // Client-side channels treat the callPay success as final. Other
                            // channels confirm it with the payment server, which may turn it into
                            // abort, pending or failure.
                            if (isPaymentPaySendFromFrontEnd()) {
                                paymentCallback_onPaySuccess(paymentOrderId);
                            } else {
                                checkPaymentStatusForMakePayment(paymentOrderId);
                            }
                        }

                        @Override
                        public void onPayFailure(GspErrorCode errorCode, String orderId, String message) {
                            paymentCallback_onPayFailure(errorCode, orderId, message, false);
                        }

                        @Override
                        public void onPayAbort(String orderId) {
                            paymentCallback_onPayAbort(orderId, false);
                        }

                        @Override
                        public void onPayPending(String orderId) {
                            paymentCallback_onPayPending(orderId, false);
                        }
                    }, productId, extendData, gameDataValues);
                }
            });
        } catch (Exception ex) {
            // With a null order id the failure wrapper changes no stored order, but it still sends
            // tracking and notifies the application.
            paymentCallback_onPayFailure(GspErrorCode.TRANSACTION_INIT_FAILURE, null, ex.getMessage(), false);
        }
    }

    /**
     * Override the function to start a payment with given channel.
     *
     * @param order          order returned by the init request.
     * @param cb             payment callback
     * @param productId      product id
     * @param extendData     user-defined extend data
     * @param gameDataValues collected game data by index
     */
    protected abstract void callPay(AppOrderId order, PaymentCallback cb, String productId, String
            extendData, Map<Integer, String> gameDataValues);

    /**
     * Implement the function to get the channel id.
     *
     * @return                      channel id corresponding to the channel instance.
     */
    public abstract int getChannelId();

    /**
     * Payment callback interface
     */
    public interface PaymentCallback {
        /**
         * Outcome events of a payment, raised by channels, by the wrappers and by the
         * server-result dispatcher.
         */
        void onPaySuccess(String orderId);
        void onPayAbort(String orderId);
        /**
         * orderId may be null, as in failures raised before an order exists and in the repay
         * path's overall errors.
         */
        void onPayFailure(GspErrorCode errorCode, String orderId, String message);
        void onPayPending(String orderId);
    }
}
