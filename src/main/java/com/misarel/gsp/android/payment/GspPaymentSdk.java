/*
 * Builds the payment service URLs and sends tracking, order init, pay, cancel and check requests
 * through HttpUtils. The app id and game user id come from the GspMetaHive singleton, and the
 * platform from GspDcAgent, read at call time. Every host argument is joined to its path with no
 * separator, so it is expected to end with a slash. The class holds no state besides instance,
 * which is protected and non-final, so a subclass can assign another object to it.
 */
package com.misarel.gsp.android.payment;

import com.misarel.gsp.android.GspMetaHive;
import com.misarel.gsp.android.dc.GspDcAgent;
import com.misarel.gsp.android.utils.HttpUtils;
import com.misarel.gsp.android.utils.StringUtils;

import java.io.IOException;
import java.util.Date;
import java.util.Map;

import org.json.JSONObject;

public class GspPaymentSdk {
    private static final String TAG = "GspPaymentSdk";

	protected GspPaymentSdk() {

	}

	protected static GspPaymentSdk instance = new GspPaymentSdk();

	public static GspPaymentSdk getInstance() {
		return instance;
	}

    private static final String PAYMENT_CHECK_URL = "service/order/check";


    public void sendDcTrack(String paymentHost, String queryString) throws IOException {
        String app = GspMetaHive.getInstance().getGspAppId();
        // The millisecond timestamp in s makes each request URL distinct. queryString is appended
        // unchanged after the app parameter, so any encoding is up to the caller.
        String url = paymentHost+"dc/t.png?s="+new Date().getTime()+"&app="+app+"&"+queryString;
        HttpUtils.bytesFromUrl(url);
    }

    /**
     * Sends one log record as a GET. The fields go into a JSON object, which is UTF-8 URL-encoded
     * into the data parameter; priority is always "4" and app_name always mobile_payment.
     */
    public void sendLogcenterTrack(String logCenterHost, String msg, String category) throws Exception {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("app_name", "mobile_payment");
        jsonObject.put("user_id", GspMetaHive.getInstance().getGameUserId());
        jsonObject.put("priority", "4");
        jsonObject.put("platform", GspDcAgent.getInstance().getPlatform());
        jsonObject.put("message", msg);
        jsonObject.put("category", category);
        jsonObject.put("app_id", GspMetaHive.getInstance().getGspAppId());
        String url = logCenterHost + "?type=web&data=" + StringUtils.urlEnocdeUtf8(jsonObject.toString());
        HttpUtils.bytesFromUrl(url);
    }

    /**
     * The path is userpayment/v2/platform/channel/1/step/app/user. For example, host "host/",
     * channel 7, step "pay", platform "android", app "A" and user "U" give
     * "host/userpayment/v2/android/7/1/pay/A/U".
     */
    private String getGspPaymentUrl(String paymentHost, int channelId, String step) {
        String app = GspMetaHive.getInstance().getGspAppId();
        String userId = GspMetaHive.getInstance().getGameUserId();
        return paymentHost + "userpayment/v2/" + GspDcAgent.getInstance().getPlatform() + "/" + channelId + "/1/" + step
                + "/" + app + "/" + userId;
    }

    public String getGspPaymentCancelUrl(String paymentHost, int channelId) {
        return getGspPaymentUrl(paymentHost, channelId, "cancel");
    }

    public String getGspPaymentInitUrl(String paymentHost, int channelId) {
        return getGspPaymentUrl(paymentHost, channelId, "init");
    }

    public String getGspPaymentPayUrl(String paymentHost, int channelId) {
        return getGspPaymentUrl(paymentHost, channelId, "pay");
    }

    public String getGspPaymentConfigUrl(String paymentHost) {
        return paymentHost+"service/config/client";
    }


    public String sendPaymentInitRequest(String paymentHost, int channelId, Map<String, String> params) throws IOException {
        String url = getGspPaymentInitUrl(paymentHost, channelId);
        return HttpUtils.stringFromPost(url, params);
    }

    public String sendPaymentPayRequest(String paymentHost, int channelId, Map<String, String> params) throws IOException {
        String url = getGspPaymentPayUrl(paymentHost, channelId);
        return HttpUtils.stringFromPost(url, params);
    }

    public void sendPaymentCancelRequest(String paymentHost, int channelId, String orderId) throws IOException {
        // Cancel is a GET with the order id appended unencoded as order_id; the response body is
        // read and discarded.
        String url = getGspPaymentCancelUrl(paymentHost, channelId) + "?order_id=" + orderId;
        HttpUtils.bytesFromUrl(url);
    }

    public String sendPaymentCheckRequest(String paymentHost, String orderIds) throws IOException {
        // orderIds is inserted as given, so the array overload's comma-joined list reaches the
        // server as one parameter; for example {"o1","o2"} becomes "o1,o2". The current user id is
        // sent alongside it.
        String url = paymentHost+PAYMENT_CHECK_URL+"?orderIds="+orderIds+"&userId="+GspMetaHive.getInstance().getGameUserId();
        return HttpUtils.stringFromUrl(url);
    }

    public String sendPaymentCheckRequest(String paymentHost, String[] orderIds) throws IOException {
        return sendPaymentCheckRequest(paymentHost, StringUtils.join(orderIds, ","));
    }
}
