package tw.com.mycard.paymentsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import tw.com.mycard.paymentsdk.baseLib.Config;

/**
 * Stand-in for the MyCard payment SDK's activity (the SDK is not served). It takes authCode and
 * isSanbox and answers unpaid (RESULT_CANCELED); only a test may set a paid trade number, which
 * answers RESULT_OK with a PaySDK_Result whose returnCode is "1" and payResult "3".
 */
public class PaymentActivity extends Activity {
    public static String paidFacTradeSeq = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (paidFacTradeSeq != null && getIntent().getStringExtra("authCode") != null) {
            String result = "{\"returnCode\":\"1\",\"returnMsg\":\"OK\",\"payResult\":\"3\",\"facTradeSeq\":\"" + paidFacTradeSeq + "\"}";
            setResult(RESULT_OK, new Intent().putExtra(Config.PaySDK_Result, result));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
