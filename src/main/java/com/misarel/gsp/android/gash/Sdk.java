/*
 * A singleton that starts GashPayActivity with the token and coid. It first puts the caller's
 * callback in that activity's static field so the result can reach the caller.
 */
package com.misarel.gsp.android.gash;

import android.app.Activity;
import android.content.Intent;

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


    public void pay(Activity activity, String token, String coid, SdkPayCallBack callBack) {
        // This is set before startActivity. A second pay call replaces the earlier callback.
        GashPayActivity.callBack = callBack;
        Intent payIntent = new Intent(activity, GashPayActivity.class);
        payIntent.putExtra("TOKEN",token);
        payIntent.putExtra("COID",coid);
        activity.startActivity(payIntent);
    }

}
