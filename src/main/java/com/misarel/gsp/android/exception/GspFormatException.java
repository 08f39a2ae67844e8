package com.misarel.gsp.android.exception;

/**
 * Config or server data that cannot be parsed.
 */
public class GspFormatException extends GspException {
    public GspFormatException(String message) {
        super(message);
    }
}
