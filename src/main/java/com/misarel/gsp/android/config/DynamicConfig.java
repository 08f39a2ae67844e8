/*
 * A config object that reports its version number.
 */
package com.misarel.gsp.android.config;

public interface DynamicConfig {
    int getVersion();
}
