/*
 * Checks payment rules without launching an activity: the mapping from result codes to error
 * codes, PaymentResult parsing, LocalOrderStorage's cap and expiry, and OrderInitInfo's resend
 * rules. Robolectric supplies the Context and shared preferences. After each test,
 * resetEnvironment clears the shared environment instance so the next test's application can
 * create it again.
 */
package com.misarel.gsp.android.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.misarel.gsp.android.GspTestBase;
import com.misarel.gsp.android.exception.GspErrorCode;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PaymentRulesTest {

    @After
    public void tearDown() {
        GspTestBase.resetEnvironment();
    }

    @Test
    public void resultCodesMapToErrorCodes() {
        // Sampled points: 0 is success; 10 and 19 are consumer failure, with 13 between them as
        // duplicated order; 20 and 35 are payment-server errors; 40 is a game-server error. 25 and
        // -1 fall to unknown.
        assertEquals(GspErrorCode.SUCCESS, ResultCode.errorCodeFromResultCode(0));
        assertEquals(GspErrorCode.TRANSACTION_CONSUMER_FAILURE, ResultCode.errorCodeFromResultCode(10));
        assertEquals(GspErrorCode.TRANSACTION_DUPLICATED_ORDER, ResultCode.errorCodeFromResultCode(13));
        assertEquals(GspErrorCode.TRANSACTION_CONSUMER_FAILURE, ResultCode.errorCodeFromResultCode(19));
        assertEquals(GspErrorCode.TRANSACTION_GSP_PAYMENT_SERVER_PAY_ERROR, ResultCode.errorCodeFromResultCode(20));
        assertEquals(GspErrorCode.TRANSACTION_GSP_PAYMENT_SERVER_PAY_ERROR, ResultCode.errorCodeFromResultCode(35));
        assertEquals(GspErrorCode.TRANSACTION_GAME_SERVER_ERROR, ResultCode.errorCodeFromResultCode(40));
        assertEquals(GspErrorCode.TRANSACTION_UNKNOWN, ResultCode.errorCodeFromResultCode(25));
        assertEquals(GspErrorCode.TRANSACTION_UNKNOWN, ResultCode.errorCodeFromResultCode(-1));
    }

    @Test
    public void paymentResultParsesEveryOrder() throws Exception {
        // Each element of "results" becomes an OrderResult in the same order. A missing oppositeId
        // reads as null, and an empty array gives an empty list.
        PaymentResult result = PaymentResult.fromJSON("{\"extractResult\":0,\"resultMessage\":\"ok\",\"results\":["
                + "{\"resultType\":0,\"state\":\"SUCCESS\",\"orderId\":\"a\",\"oppositeId\":\"x\"},"
                + "{\"resultType\":15,\"state\":\"NO_ORDER\",\"message\":\"gone\",\"orderId\":\"b\"}]}");
        assertEquals(0, result.getExtractResult());
        assertEquals(2, result.getResults().size());
        OrderResult a = result.getResults().get(0);
        assertEquals(OrderStatus.SUCCESS, a.getState());
        assertEquals("x", a.getOppositeId());
        OrderResult b = result.getResults().get(1);
        assertEquals(15, b.getResultType());
        assertEquals(OrderStatus.NO_ORDER, b.getState());
        assertEquals("gone", b.getMessage());
        assertNull(b.getOppositeId());
        assertTrue(PaymentResult.fromJSON("{\"extractResult\":10,\"results\":[]}").getResults().isEmpty());
    }

    @Test(expected = IllegalArgumentException.class)
    public void orderResultRefusesAnUnknownState() throws Exception {
        // The state string "PAID" is not accepted, so parsing throws IllegalArgumentException.
        PaymentResult.fromJSON("{\"extractResult\":0,\"results\":[{\"resultType\":0,\"state\":\"PAID\",\"orderId\":\"a\"}]}");
    }

    @Test
    public void localOrderStorageDropsTheOldestBeyondFiftyAndExpiredOrders() {
        Context context = RuntimeEnvironment.getApplication();
        LocalOrderStorage storage = new LocalOrderStorage(context, 16);
        // After 51 orders are added to channel 16, a reload holds 50. The first, "o1", is gone,
        // and "o51" keeps its own params.
        for (int i = 1; i <= 51; i++) {
            storage.add("o" + i, "p", "gem_60", null, Collections.singletonMap("k", "v" + i));
        }
        LocalOrderStorage reloaded = new LocalOrderStorage(context, 16);
        assertEquals(50, reloaded.getAll().size());
        assertFalse(reloaded.getAll().containsKey("o1"));
        assertEquals("v51", reloaded.getAll().get("o51").getParams().get("k"));
        // Adding an id that is already stored does not replace it, so "o51" keeps product gem_60.
        reloaded.add("o51", "other", "gem_99", null, null);
        assertEquals("gem_60", reloaded.getAll().get("o51").getProductId());

        // Writes channel 52's preferences directly: one order eight days old and one from now,
        // with lastIndex equal to the highest index.
        long eightDaysAgo = System.currentTimeMillis() - 8L * 24 * 3600 * 1000;
        context.getSharedPreferences("init_orders_52", Context.MODE_PRIVATE).edit().putInt("lastIndex", 2).putString("orders",
                "{\"old\":{\"index\":1,\"time\":" + eightDaysAgo + ",\"state\":1},\"new\":{\"index\":2,\"time\":"
                        + System.currentTimeMillis() + ",\"state\":3}}").commit();
        LocalOrderStorage expiring = new LocalOrderStorage(context, 52);
        // clearTimeoutMessages drops the eight-day-old order and persists the change, as a fresh
        // storage shows. The kept order's stored state reads back as STATE_PENDING.
        expiring.clearTimeoutMessages();
        assertEquals(Collections.singleton("new"), new LocalOrderStorage(context, 52).getAll().keySet());
        assertEquals(OrderInitInfo.STATE_PENDING, expiring.getAll().get("new").getState());
    }

    @Test
    public void ordersAreResentOnlyFromEarlierSessionsOrAfterFifteenMinutes() {
        long now = System.currentTimeMillis();
        // An order from the same session that is only moments old is not resent. A different
        // session, or an age over 15 minutes (here 16), allows it. A pending order may resend its
        // supplement but not its payment process. An order in the payment-server issue state may
        // be resent at once, even in the same session.
        assertFalse(new OrderInitInfo(1, now, "s1", "p", null, null).canResendPaymentProcess("s1"));
        assertTrue(new OrderInitInfo(1, now, "s0", "p", null, null).canResendPaymentProcess("s1"));
        assertTrue(new OrderInitInfo(1, now - 16 * 60 * 1000, "s1", "p", null, null).canResendPaymentProcess("s1"));
        OrderInitInfo pending = new OrderInitInfo(1, now - 16 * 60 * 1000, "s0", "p", null, null);
        pending.setState(OrderInitInfo.STATE_PENDING);
        assertTrue(pending.canResendSuppliment());
        assertFalse(pending.canResendPaymentProcess("s1"));
        OrderInitInfo serverIssue = new OrderInitInfo(1, now, "s1", "p", null, null);
        serverIssue.setState(OrderInitInfo.STATE_GSP_PAYMENT_SREVER_ISSUE);
        assertTrue(serverIssue.canResendPaymentProcess("s1"));
    }
}
