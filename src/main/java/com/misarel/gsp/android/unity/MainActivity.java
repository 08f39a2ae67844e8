/*
 * Unity player activity that connects the platform GspBridge to the Unity relay in GspUnityProxy.
 * onCreate fetches the bridge from GspEnvironment and gives it, the application context and the
 * configured platform to the proxy. It then registers a callback that forwards each bridge event
 * to the matching proxy method, and only after that calls init(), so the callback is in place
 * before initialisation starts. The other lifecycle overrides only log, and for one bridge class
 * activity results are handed to the bridge.
 */
package com.misarel.gsp.android.unity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.misarel.gsp.android.GspEnvironment;
import com.misarel.gsp.android.bridge.GspBridge;
import com.misarel.gsp.android.bridge.GspBridgeCallback;
import com.misarel.gsp.android.config.GspResConfig;
import com.misarel.gsp.android.exception.GspErrorCode;

import java.lang.reflect.Method;

public class MainActivity extends UnityPlayerActivity {
    private static String TAG = "MainActivity";
    /**
     * Null until onCreate runs; onActivityResult relies on it being set.
     */
    protected GspBridge gspBridge = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gspBridge = GspEnvironment.getInstance().getBridge();
        GspUnityProxy.setGspBridge(gspBridge, getApplicationContext());
        String platform = GspResConfig.getDcPlatform(getApplicationContext());
        GspUnityProxy.setDcPlatform(platform);
        gspBridge.registerCallback(this, new GspBridgeCallback() {
            @Override
            public void postToGameThread(Runnable runnable) {
                // Runs the task at once on the calling thread; the move to the UI thread happens
                // later, inside UnityHelper.unitySendMessage.
                runnable.run();
            }

            @Override
            public String[] getData(int[] keys) {
                return GspUnityProxy.getData(keys);
            }

            @Override
            public void onSDKExit(boolean isExitYes) {
                GspUnityProxy.onSDKExit(isExitYes);
            }

            @Override
            public void onNoSDKExit() {
                GspUnityProxy.onNoSDKExit();
            }

            @Override
            public void onLoginSuccess(String userId, String platformToken, String userName) {
                Log.i("LOGIN", "userID=" + userId + ",userName="+userName);
                String extendString = "";
                // for the Tencent bridge, userName carries the login type
                if (gspBridge.getClass().getName().equals("com.misarel.gsp.android.tencent.GspBridgeForTencent")) {
                    // The login type is wrapped as JSON by string concatenation, so a userName of
                    // X gives {"loginType":"X"}.
                    extendString = "{\"loginType\":\"" + userName + "\"}";
                }
                // Unity always receives "unknown" as the user name, and for other bridges
                // extendString stays empty.
                GspUnityProxy.onLoginSuccess(userId, platformToken, "unknown", extendString);
            }

            @Override
            public void onLoginFailure() {
                GspUnityProxy.onLoginFailure();
            }

            @Override
            public void onLoginAbort() {
                GspUnityProxy.onLoginAbort();
            }

            @Override
            public void onLogoutSuccess() {
                GspUnityProxy.onLogoutSuccess();
            }

            @Override
            public void onLogoutFailure() {
                // A failed logout reaches Unity as the same onLoginFailure message as a failed
                // login.
                GspUnityProxy.onLoginFailure();
            }

            @Override
            public void onRefreshToken(String newUserID, String newToken, String newUserName) {
                // No extra data accompanies a token refresh, so extendString is empty.
                GspUnityProxy.onRefreshToken(newUserID, newToken, newUserName, "");
            }

            @Override
            public void onPaySuccess(String orderId) {
                GspUnityProxy.onPaySuccess(orderId);
            }

            @Override
            public void onPayFailure(GspErrorCode error, String orderId, String errorMsg) {
                GspUnityProxy.onPayFailure(error, orderId, errorMsg);
            }

            @Override
            public void onPayAbort(String orderId) {
                GspUnityProxy.onPayAbort(orderId);
            }

            @Override
            public void onPayPending(String orderId) {
                GspUnityProxy.onPayPending(orderId);
            }
        });
        gspBridge.init();
    }

    /**
     * The lifecycle overrides below only log after delegating to UnityPlayerActivity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "gsp----MainActivity onDestroy...");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "gsp----MainActivity onResume...");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "gsp----MainActivity onPause...");
    }

   @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For that one bridge class, the result goes only to the bridge's own onActivityResult
        // through reflection, and super is skipped. A lookup or invocation error is printed and
        // swallowed. Every other bridge leaves the result to UnityPlayerActivity.
        if (gspBridge.getClass().getName().equals("com.misarel.gsp.android.tencent.GspBridgeForTencent")) {
            try {
                Method testMethod = gspBridge.getClass().getMethod("onActivityResult", int.class, int.class, Intent.class);
                testMethod.invoke(gspBridge, requestCode, resultCode, data);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
