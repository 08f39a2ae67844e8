package com.misarel.gsp.android.exception;

/**
 * The SDK is used against its configuration, e.g. a single-channel call with several channels.
 */
public class GspConfigurationError extends RuntimeException {
    public GspConfigurationError(String message) {
        super(message);
    }
}
