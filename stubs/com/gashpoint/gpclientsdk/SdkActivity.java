package com.gashpoint.gpclientsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the Gash payment SDK's activity (the SDK is not served). It takes TOKEN and COID
 * and answers unpaid (RESULT_CANCELED); only a test may set paid, which answers result code 1
 * with an SDKRESULT extra.
 */
public class SdkActivity extends Activity {
    public static boolean paid = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String coid = getIntent().getStringExtra("COID");
        if (paid && getIntent().getStringExtra("TOKEN") != null && coid != null) {
            setResult(1, new Intent().putExtra("SDKRESULT", "{\"COID\":\"" + coid + "\",\"PAY_STATUS\":\"S\"}"));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
