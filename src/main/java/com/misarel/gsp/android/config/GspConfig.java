/*
 * A config made of a version number and a map of string attributes.
 */
package com.misarel.gsp.android.config;

import java.util.Map;

class GspConfig implements DynamicConfig {

    @Override
    public int getVersion() {
        return version;
    }

    int version;
    Map<String, String> attributes;
}
