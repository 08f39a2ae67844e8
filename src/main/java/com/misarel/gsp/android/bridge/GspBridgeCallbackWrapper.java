/*
 * Adapts a GspBridgeCallback to the login, logout, payment and exit callback interfaces that the
 * bridge and payment channels call. Each method captures its arguments in final locals and hands
 * postToGameThread a Runnable that makes the matching call on the wrapped callback. Results
 * produced on the UI thread, the timer thread or a channel's own thread are thus delivered on the
 * game's thread. The wrapper keeps no state besides the wrapped callback.
 */
package com.misarel.gsp.android.bridge;

import com.misarel.gsp.android.exception.GspErrorCode;
import com.misarel.gsp.android.payment.PaymentChannel;

public class GspBridgeCallbackWrapper implements GspBridge.LoginCallback, GspBridge.LogoutCallback, PaymentChannel.PaymentCallback, GspBridge.ExitCallback {
    /**
     * Receives every forwarded event and also supplies the game thread through postToGameThread.
     */
    private GspBridgeCallback org;

    public GspBridgeCallbackWrapper(GspBridgeCallback org) {
        this.org = org;
    }

    /**
     * Receives the strings gathered by getData.
     */
    public interface DataCollectCallback {
        void onDataCollect(String[] data);
    }

    /**
     * The query and the delivery run inside the same posted Runnable, so the collector is called
     * on the game thread, not on the thread that asked; flags are passed to the wrapped callback
     * unchanged.
     */
    public void getData(final int[] flags, final DataCollectCallback o) {
        org.postToGameThread(new Runnable() {
            @Override
            public void run() {
                String[] ret = org.getData(flags);
                o.onDataCollect(ret);
            }
        });
    }

    /**
     * app_exit is passed through as-is.
     */
    @Override
    public void onSDKExit(final boolean app_exit) {
        org.postToGameThread(new Runnable() {
            @Override
            public void run() {
                org.onSDKExit(app_exit);
            }
        });
    }

    @Override
    public void onNoSDKExit() {
        org.postToGameThread(new Runnable() {
            @Override
            public void run() {
                org.onNoSDKExit();
            }
        });
    }

    @Override
    public void onLoginSuccess(final String userID,
                               final String platformToken,
                               final String userName) {
        org.postToGameThread(new Runnable() {
            @Override
            public void run() {
                org.onLoginSuccess(userID, platformToken, userName);
            }
        });
    }

    @Override
    public void onLoginFailure() {
        org.postToGameThread(new Runnable() {
            @Override
            public void run() {
                org.onLoginFailure();
            }
        });
    }

    @Override
    public void onLoginAbort() {
        org.postToGameThread(new Runnable() {
            @Override
            public void run() {
                org.onLoginAbort();
            }
        });
    }

    @Override
    public void onLogoutSuccess() {
        org.postToGameThread(new Runnable() {
            @Override
            public void run() {
                org.onLogoutSuccess();
            }
        });
    }

    @Override
    public void onLogoutFailure() {
        org.postToGameThread(new Runnable() {
            @Override
            public void run() {
                org.onLogoutFailure();
            }
        });
    }

    /**
     * Forwards the replacement id, token and name in one posted call, so the game receives all
     * three values from the same refresh together.
     */
    @Override
    public void onRefreshToken(final String newUserID,
                               final String newPlatformToken,
                               final String newUserName) {
        org.postToGameThread(new Runnable() {
            @Override
            public void run() {
                org.onRefreshToken(newUserID, newPlatformToken, newUserName);
            }
        });
    }

    @Override
    public void onPaySuccess(final String orderId) {
        org.postToGameThread(new Runnable() {
            @Override
            public void run() {
                org.onPaySuccess(orderId);
            }
        });
    }

    /**
     * All three values are forwarded unchanged; GspBridge.callPay sends a null orderId here when
     * the channel id is unknown.
     */
    @Override
    public void onPayFailure(final GspErrorCode errCode,
                             final String orderId,
                             final String errMsg) {
        org.postToGameThread(new Runnable() {
            @Override
            public void run() {
                org.onPayFailure(errCode, orderId, errMsg);
            }
        });
    }

    @Override
    public void onPayAbort(final String orderId) {
        org.postToGameThread(new Runnable() {
            @Override
            public void run() {
                org.onPayAbort(orderId);
            }
        });
    }

    @Override
    public void onPayPending(final String orderId) {
        org.postToGameThread(new Runnable() {
            @Override
            public void run() {
                org.onPayPending(orderId);
            }
        });
    }

}
