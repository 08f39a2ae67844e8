/*
 * A singleton that launches MycardPayActivity with the sandbox flag and authCode in a Bundle under
 * the keys "isSanbox" and "authCode". It first stores the caller's callback in that activity's
 * static payCallBack field.
 */
package com.misarel.gsp.android.mycard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class Sdk {

    public interface SdkPayCallBack {
        public void payResult(int requestCode, int resultCode, Intent data);
    }

    protected static Sdk instance = new Sdk();

    protected Sdk(){

    }

    public static Sdk getInstance() {
        return instance;
    }


    public void pay(Activity activity, boolean isSanbox, String authCode,  SdkPayCallBack callBack) {
        // This is set before startActivity so the callback is in place when the result arrives. A
        // later pay call replaces it.
        MycardPayActivity.payCallBack = callBack;
        Bundle bundle = new Bundle();
        bundle.putBoolean("isSanbox", isSanbox);
        bundle.putString("authCode", authCode);
        Intent payIntent = new Intent(activity, MycardPayActivity.class);
        payIntent.putExtras(bundle);
        activity.startActivity(payIntent);
    }
    
}
