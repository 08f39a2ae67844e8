/*
 * Callbacks through which the SDK hands the game its outcomes: login, logout and token refresh,
 * payment results by order id, and SDK exit. It also asks the game for data values by numeric key
 * through getData.
 */
package com.misarel.gsp.android.bridge;

import com.misarel.gsp.android.exception.GspErrorCode;

/**
 * The game's side of the bridge; GspBridgeCallbackWrapper posts every call through postToGameThread.
 */
public interface GspBridgeCallback {
    void postToGameThread(Runnable runnable);

    String[] getData(int[] keys);

    void onSDKExit(boolean isExitYes);

    void onNoSDKExit();

    void onLoginSuccess(String userId, String platformToken, String userName);

    void onLoginFailure();

    void onLoginAbort();

    void onLogoutSuccess();

    void onLogoutFailure();

    void onRefreshToken(String newUserID, String newToken, String newUserName);

    void onPaySuccess(String orderId);

    /**
     * The error's getValue() is the numeric code the game can act on.
     */
    void onPayFailure(GspErrorCode error, String orderId, String errorMsg);

    void onPayAbort(String orderId);

    void onPayPending(String orderId);
}
