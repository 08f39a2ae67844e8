/*
 * Drives purchases through GspUnityProxy against the launched activity and the backend. Each test
 * checks what the pay screen receives, which requests the backend records, what Unity is told and
 * what stays in LocalOrderStorage. Tests set the static SdkActivity.paid or
 * PaymentActivity.paidFacTradeSeq to get a paid result, and both are reset after every test
 * because statics outlive it. login sets the partitioned game user u42 after init, and localOrders
 * reads a channel's stored orders afresh.
 */
package com.misarel.gsp.android.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.gashpoint.gpclientsdk.SdkActivity;
import com.misarel.gsp.android.GspTestBase;
import com.misarel.gsp.android.exception.GspConfigurationError;
import com.misarel.gsp.android.gash.GashPayActivity;
import com.misarel.gsp.android.mycard.MycardPayActivity;
import com.misarel.gsp.android.unity.GspUnityProxy;
import com.misarel.gsp.backend.GspBackendStandIn;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

import tw.com.mycard.paymentsdk.PaymentActivity;

public class PaymentTest extends GspTestBase {

    @After
    public void unpaid() {
        SdkActivity.paid = false;
        PaymentActivity.paidFacTradeSeq = null;
    }

    private void login() {
        initUnity();
        GspUnityProxy.callChangeGameUserIdForPartitionedGame("u42", "zone2", "s7", "Server 7", "r9", "Hero");
    }

    private Map<String, OrderInitInfo> localOrders(int channel) {
        return new LocalOrderStorage(activity, channel).getAll();
    }

    private void awaitOrderState(String orderId, int state) throws InterruptedException {
        // Polls every 20 ms for up to 15 s; the assertion afterwards reports the last state seen.
        for (int i = 0; i < 750 && backend.orderStates.get(orderId) != state; i++) {
            Thread.sleep(20);
        }
        assertEquals(state, (int) backend.orderStates.get(orderId));
    }

    @Test
    public void gashUnpaidAbortsAndCancelsTheOrder() throws Exception {
        login();
        // The extend JSON reaches the order init unchanged. The level "30" comes from initUnity's
        // getter for key 12.
        GspUnityProxy.callPayNew("16", "gem_60", 150, "{\"slot\":1}");
        Activity gash = awaitStarted(activity);
        assertTrue(gash instanceof GashPayActivity);
        String orderId = gash.getIntent().getStringExtra("COID");
        // The pay screen gets the order id as "COID" and a token equal to "TK" followed by that
        // id.
        assertEquals("TK" + orderId, gash.getIntent().getStringExtra("TOKEN"));
        Map<String, String> init = backend.orderParams.get(orderId);
        assertEquals("30", init.get("level"));
        assertEquals("gem_60", init.get("product_id"));
        assertEquals("150", init.get("price"));
        assertEquals("{\"slot\":1}", init.get("extend"));
        // The order is stored locally between init and result. After the unpaid result it is
        // cancelled on the backend and removed locally.
        assertTrue(localOrders(16).containsKey(orderId));

        runForResult(gash);
        awaitUnity("onPayAbort", orderId);
        awaitOrderState(orderId, GspBackendStandIn.STATE_CANCELLED);
        assertTrue(localOrders(16).isEmpty());
    }

    @Test
    public void gashPaidIsCheckedOnTheServerAndSucceeds() throws Exception {
        login();
        SdkActivity.paid = true;
        GspUnityProxy.callPayNew("16", "gem_60", 150, "");
        Activity gash = awaitStarted(activity);
        String orderId = gash.getIntent().getStringExtra("COID");
        // Marked paid on the backend before the result comes back, so the single
        // /service/order/check request confirms the payment.
        backend.markPaid(orderId);
        runForResult(gash);
        awaitUnity("onPaySuccess", orderId);
        assertEquals(1, backend.requestsTo("/service/order/check").size());
        assertTrue(localOrders(16).isEmpty());
    }

    @Test
    public void payScreensStartTheirSdkOnceAcrossRotation() {
        ActivityController<GashPayActivity> gash = Robolectric.buildActivity(GashPayActivity.class,
                new Intent().putExtra("TOKEN", "TK16-1").putExtra("COID", "16-1")).setup().recreate();
        assertEquals(SdkActivity.class.getName(), shadowOf(gash.get()).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(gash.get()).getNextStartedActivity());
        ActivityController<MycardPayActivity> mycard = Robolectric.buildActivity(MycardPayActivity.class,
                new Intent().putExtra("authCode", "AC52-1")).setup().recreate();
        assertEquals(PaymentActivity.class.getName(), shadowOf(mycard.get()).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(mycard.get()).getNextStartedActivity());
    }

    @Test
    public void myCardUnpaidAborts() throws Exception {
        login();
        GspUnityProxy.callPayNew("52", "gem_60", 150, "");
        Activity mycard = awaitStarted(activity);
        assertTrue(mycard instanceof MycardPayActivity);
        // The order id is read from the backend, whose only order is this one. The screen's
        // authCode is "AC" plus that id.
        String orderId = backend.orderStates.keySet().iterator().next();
        assertEquals("AC" + orderId, mycard.getIntent().getStringExtra("authCode"));
        assertEquals("true", backend.orderParams.get(orderId).get("isTest"));
        runForResult(mycard);
        awaitUnity("onPayAbort", orderId);
    }

    @Test
    public void myCardPaidSendsTheBalanceRequestAndSucceeds() throws Exception {
        login();
        // A non-null paidFacTradeSeq gives a paid MyCard result. It is sent as facTradeSeq in a
        // pay request whose path contains /he/52/1/pay/.
        PaymentActivity.paidFacTradeSeq = "MC0001";
        GspUnityProxy.callPayNew("52", "gem_60", 150, "");
        Activity mycard = awaitStarted(activity);
        String orderId = backend.orderStates.keySet().iterator().next();
        runForResult(mycard);
        awaitUnity("onPaySuccess", orderId);
        GspBackendStandIn.Request pay = backend.requestsTo("/pay/kirara_tw/u42").get(0);
        assertTrue(pay.path.contains("/he/52/1/pay/"));
        assertEquals(orderId, pay.form.get("orderIds"));
        assertEquals("MC0001", pay.form.get("facTradeSeq"));
        assertEquals("gem_60", pay.form.get("productIds"));
        assertTrue(localOrders(52).isEmpty());
    }

    @Test
    public void payFailsWithoutLoginOrChannelAndFallsBackTo52() throws Exception {
        initUnity();
        GspUnityProxy.callPayNew("16", "gem_60", 150, "");
        // Without a game user, init is refused with error 101 and "noOrderId". An unknown channel
        // id gives 108. callPay without a channel throws GspConfigurationError when two channels
        // are configured.
        awaitUnity("onPayFailure", "{\"errorCode\":101,\"orderId\":\"noOrderId\",\"message\":\"Not ready for payment init\"}");
        GspUnityProxy.callPayNew("99", "gem_60", 150, "");
        awaitUnity("onPayFailure", "{\"errorCode\":108,\"orderId\":\"noOrderId\",\"message\":\"Payment channel not found:99\"}");
        try {
            GspUnityProxy.callPay("gem_60", 150, "");
            fail("two channels are configured");
        } catch (GspConfigurationError expected) {
        }

        login();
        // After login, the channel name "mycard" is accepted and routed to channel 52's init path.
        GspUnityProxy.callPayNew("mycard", "gem_60", 150, "");
        assertTrue(awaitStarted(activity) instanceof MycardPayActivity);
        assertTrue(backend.requestsTo("/init/kirara_tw/u42").get(0).path.contains("/he/52/1/init/"));
    }

    @Test
    public void supplementCheckAndRepayRunOnTheTimerAfterLogin() throws Exception {
        // Seeds earlier-session orders: two channel 16 orders in STATE_SUPPLIER_ISSUE, one paid
        // and one cancelled on the backend, and a paid channel 52 order with extend data.
        LocalOrderStorage gash = new LocalOrderStorage(activity, 16);
        gash.add("16-paid", "earlier-session", "gem_60", "", null);
        gash.updateState("16-paid", OrderInitInfo.STATE_SUPPLIER_ISSUE);
        gash.add("16-dead", "earlier-session", "gem_60", "", null);
        gash.updateState("16-dead", OrderInitInfo.STATE_SUPPLIER_ISSUE);
        new LocalOrderStorage(activity, 52).add("52-paid", "earlier-session", "gem_60", "{\"slot\":2}", null);
        backend.markPaid("16-paid");
        backend.orderStates.put("16-dead", GspBackendStandIn.STATE_CANCELLED);
        backend.markPaid("52-paid");
        // After relaunch and login, the timer runs the supplement check and repay. Both paid
        // orders reach Unity as successes, the repay carries the stored extend, and both local
        // stores end empty, including the cancelled order.
        relaunch();

        login();
        awaitUnity("onPaySuccess", "16-paid");
        awaitUnity("onPaySuccess", "52-paid");
        GspBackendStandIn.Request repay = backend.requestsTo("/he/52/1/pay/kirara_tw/u42").get(0);
        assertEquals("52-paid", repay.form.get("orderIds"));
        assertEquals("{\"slot\":2}", repay.form.get("extend"));
        assertTrue(localOrders(16).isEmpty());
        assertTrue(localOrders(52).isEmpty());
    }

    @Test
    public void repayOfAnOrderStillPendingOnTheServerKeepsIt() throws Exception {
        // An order still in STATE_INIT on the backend is repaid after relaunch. Its outcome is
        // read from the "data" query of /logcenter requests, and a pending outcome must leave the
        // order stored locally.
        new LocalOrderStorage(activity, 52).add("52-pending", "earlier-session", "gem_60", "", null);
        backend.orderStates.put("52-pending", GspBackendStandIn.STATE_INIT);
        relaunch();

        login();
        String outcome = null;
        // Polls for up to 15 s for a log message naming both paymentCallback and this order.
        for (int i = 0; i < 750 && outcome == null; i++) {
            for (GspBackendStandIn.Request track : backend.requestsTo("/logcenter")) {
                String message = track.query.get("data");
                if (message.contains("paymentCallback") && message.contains("52-pending")) {
                    outcome = message;
                }
            }
            Thread.sleep(20);
        }
        assertTrue(String.valueOf(outcome), outcome != null && outcome.contains("payStatus : pending"));
        assertTrue(localOrders(52).containsKey("52-pending"));
    }
}
