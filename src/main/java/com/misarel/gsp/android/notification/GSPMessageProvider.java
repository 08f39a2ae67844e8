/*
 * A push message provider that is registered with a context and later destroyed.
 */
package com.misarel.gsp.android.notification;

import android.content.Context;

import com.misarel.gsp.android.exception.GspException;

/**
 * Push message provider created by GspBridge.createMessageProvider.
 */
public interface GSPMessageProvider {
    void register(Context context) throws GspException;

    /**
     * The counterpart of register, called with the context to release.
     */
    void onDestroy(Context context);
}
