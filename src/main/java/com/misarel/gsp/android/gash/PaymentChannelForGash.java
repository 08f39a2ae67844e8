/*
 * Handles the Gash payment channel. callPay reads the token and coid from the order's JSON and
 * starts the Gash flow through Sdk. It then maps the returned result code to success or abort on
 * the payment callback, keyed by the order id.
 */
package com.misarel.gsp.android.gash;

import android.content.Intent;
import android.util.Log;

import com.misarel.gsp.android.payment.AppOrderId;
import com.misarel.gsp.android.payment.PaymentChannel;

import java.util.Map;

public class PaymentChannelForGash extends PaymentChannel {

    static final String TAG = PaymentChannelForGash.class.getName();

    @Override
    protected void callPay(AppOrderId order, final PaymentCallback paymentCallback, String productId, String extendString, Map<Integer,String> gameData) {
        final String orderID = order.getOrderId();
        Sdk.getInstance().pay(activity,order.getJson().get("token").toString(), order.getJson().get("coid").toString(), new Sdk.SdkPayCallBack(){
            @Override
            public void payResult(int requestCode, int responseCode, Intent data) {
                String sdkResult;
                // Only result code 1 counts as success, and 1 is not Activity.RESULT_OK (-1). Any
                // other code, including RESULT_OK and RESULT_CANCELED, is reported as an abort.
                // The SDKRESULT extra is only logged.
                if(responseCode == 1){
                    sdkResult = data.getStringExtra("SDKRESULT");
                    Log.i(TAG, "SDKRESULT = " + sdkResult);
                    paymentCallback.onPaySuccess(orderID);   //todo: add check result
                }else {
                    paymentCallback.onPayAbort(orderID);
                }
            }
        });
    }

    @Override
    public int getChannelId() {
        return 16;
    }
}
