/*
 * Handles the MyCard payment channel. callPay builds request parameters for the order and launches
 * the MyCard SDK through Sdk with a sandbox flag and the order's authCode. On a successful SDK
 * result it adds the trade sequence to those parameters and sends them to the GSP payment server
 * in a background task. constructRepayRequestParameters merges one or more orders into
 * comma-joined id lists plus game and client metadata. The sandbox flag comes from a boolean
 * resource and is also reported in the init request parameters.
 */
package com.misarel.gsp.android.mycard;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.misarel.gsp.android.GspMetaHive;
import com.misarel.gsp.android.GspMetaInfo;
import com.misarel.gsp.android.exception.GspErrorCode;
import com.misarel.gsp.android.gash.mycard.R;
import com.misarel.gsp.android.payment.AppOrderId;
import com.misarel.gsp.android.payment.OrderInitInfo;
import com.misarel.gsp.android.payment.PaymentChannel;
import com.misarel.gsp.android.utils.ContextUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import tw.com.mycard.paymentsdk.baseLib.Config;

public class PaymentChannelForMycard extends  PaymentChannel {

    private static final String TAG = PaymentChannelForMycard.class.getName();

    /**
     * Reads the same resource that callPay passes to the SDK as isSanbox.
     */
    private boolean isTest (){
        return activity.getResources().getBoolean(R.bool.gsp_mycard_isSanbox);
    }

    /**
     * The server call runs in doInBackground rather than on the UI thread that delivered the SDK
     * result. The task returns nothing to onPostExecute.
     */
    private void sendBalanceRequest(final PaymentCallback callback, final String orderId, final  Map<String, String> params){
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                sendPaymentRequestToGspPaymentServer(callback,orderId,params);
                return null;
            }
        };

        ContextUtils.executeTask(task, new Void[0]);
    }

    /**
     * Wraps the single order in a one-entry map so the shared builder produces its parameters.
     * Because the map is never empty, the result is not null.
     */
    private Map<String,String> getRequestParameters(String orderId, String productId, String extendString){
        Map<String, OrderInitInfo> orderInfo = new HashMap<String, OrderInitInfo>(1);
        orderInfo.put(orderId, new OrderInitInfo(0, 1L, null, productId, extendString, null));
        return constructRepayRequestParameters(orderInfo);
    }

    /**
     * Returns null for a null or empty map. Otherwise it joins order ids and product ids with
     * commas in the map's iteration order. For example, orders A and B with products p1 and p2
     * give "A,B" and "p1,p2".
     */
    @Override
    protected Map<String, String> constructRepayRequestParameters(Map<String, OrderInitInfo> orderInfo) {

        Map<String, String> params = null;

        if (orderInfo != null && orderInfo.size() != 0) {

        long latestTime = 0;
        String extendString = null;
        StringBuilder orderBuilder = new StringBuilder();
        StringBuilder productBuilder = new StringBuilder();

        for (Map.Entry<String, OrderInitInfo> entry : orderInfo.entrySet()) {
            // A comma goes before every entry but the first, in both builders together, so
            // positions in the two lists match.
            if (orderBuilder.length() > 0) {
                orderBuilder.append(',');
                productBuilder.append(',');
            }
            orderBuilder.append(entry.getKey());
            OrderInitInfo info = entry.getValue();
            productBuilder.append(info.getProductId());
            // The extend string comes from the entry with the greatest time. Because the
            // comparison is strict, equal times keep the first entry seen. If every time is 0 or
            // less, extend stays null.
            if (info.getTime() > latestTime) {
                latestTime = info.getTime();
                extendString = info.getExtend();
            }
        }

        Log.i(TAG,"orderBuilder:"+orderBuilder.toString()+",productBuilder:"+productBuilder.toString());
        params = new HashMap<String, String>();
        // Game server, zone and user come from GspMetaHive; client version, package, locale,
        // session and udid come from GspMetaInfo.
        params.put("serverId", GspMetaHive.getInstance().getGameServerId());
        params.put("zoneId", GspMetaHive.getInstance().getGameZoneId());
        params.put("userId", GspMetaHive.getInstance().getGameUserId());
        params.put("client", "Android");
        params.put("client_version", GspMetaInfo.getInstance().getApkVersion());
        params.put("client_detail", GspMetaInfo.getInstance().getPackageName());
        params.put("locale", GspMetaInfo.getInstance().getCountry());
        params.put("dcsession_id", GspMetaInfo.getInstance().getSessionUuid());
        params.put("udid", GspMetaInfo.getInstance().getUdid());
        params.put("orderIds", orderBuilder.toString());
        params.put("productIds", productBuilder.toString());
        params.put("extend", extendString);
        }

        return params;
    }

    @Override
    protected boolean isPaymentPaySendFromFrontEnd() {
        return true;
    }

    @Override
    protected void callPay(AppOrderId order, final PaymentCallback paymentCallback, String productId, String extendString,Map<Integer,String> gameData) {
        final String orderId = order.getOrderId();
        boolean isSanbox = activity.getResources().getBoolean(R.bool.gsp_mycard_isSanbox);
        // The order's JSON must hold authCode as a String, because it is cast directly.
        String authCode =  (String)order.getJson().get("authCode");
        final Map<String, String> params = getRequestParameters(orderId,productId,extendString);
        if(params == null){
            paymentCallback.onPayFailure(GspErrorCode.TRANSACTION_NEED_LOGIN,orderId,"用户所在平台不明，可能没有登录");
        }else{
            Sdk.getInstance().pay(activity, isSanbox,authCode, new Sdk.SdkPayCallBack() {

                @Override
                public void payResult(int requestCode, int resultCode, Intent data) {
                    Log.i(TAG,"pay result requestCode : "+requestCode+",resultCode : "+resultCode+",data : "+data);
                    // A result under any other request code is reported as a failure.
                    if (requestCode == 9999) {
                        if (resultCode == Activity.RESULT_OK) {
                            try {
                                String result = data.getStringExtra(Config.PaySDK_Result);
                                Log.i(TAG,"pay result : "+result);
                                JSONObject jsonObject = new JSONObject(result);
                                // Only RESULT_OK together with returnCode "1" and payResult "3"
                                // leads to the server request. Other values are reported as
                                // failures with the raw result text.
                                if("1".equals(jsonObject.getString("returnCode")) && "3".equals(jsonObject.getString("payResult"))){
                                    // params is the same map built before the SDK launched, so the
                                    // server request carries the order fields plus facTradeSeq.
                                    params.put("facTradeSeq",jsonObject.getString("facTradeSeq"));
                                    sendBalanceRequest(paymentCallback,orderId,params);
                                }else{
                                    paymentCallback.onPayFailure(GspErrorCode.TRANSACTION_CONSUMER_FAILURE,orderId,"orderId:" + orderId +
                                    ",errorCode:" + requestCode + "errorMsg:"+result);
                                }
                            } catch (JSONException e) {
                                // JSONObject.getString also throws JSONException for a missing
                                // key, so an absent field ends up here too.
                                paymentCallback.onPayFailure(GspErrorCode.UNKNOWN,orderId,"orderId:" + orderId + ",errorCode:" + requestCode + "errorMsg:"+data);
                            }
                        } else if(resultCode == Activity.RESULT_CANCELED) {
                            // A user cancel is reported as an abort, not a failure.
                            paymentCallback.onPayAbort(orderId);
                        }else {
                            paymentCallback.onPayFailure(GspErrorCode.UNKNOWN,orderId,"orderId:" + orderId + ",errorCode:" + requestCode + "errorMsg:"+data);
                        }
                    } else {
                        paymentCallback.onPayFailure(GspErrorCode.UNKNOWN,orderId,"orderId:" + orderId + ",errorCode:" + requestCode + "errorMsg:"+data);
                    }
                }
            });
        }
    }

    @Override
    public int getChannelId() {
        return 52;
    }

    @Override
    public Map<String,String> getAdditionalParametersToInitRequest(){
        Map<String,String> add = new HashMap<String, String>(1);
        // The sandbox flag is sent as the string "true" or "false".
        add.put("isTest",isTest()?"true":"false");
        return add;
    }
}
