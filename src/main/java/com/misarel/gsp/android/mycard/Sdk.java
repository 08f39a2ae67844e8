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
        MycardPayActivity.payCallBack = callBack;
        Bundle localBundle = new Bundle();
        localBundle.putBoolean("isSanbox", isSanbox);
        localBundle.putString("authCode", authCode);
        Intent payIntent = new Intent(activity, MycardPayActivity.class);
        payIntent.putExtras(localBundle);
        activity.startActivity(payIntent);
    }
    
}
