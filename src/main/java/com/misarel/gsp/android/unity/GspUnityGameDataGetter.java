package com.misarel.gsp.android.unity;

/**
 * Handed in by Unity through GspUnityProxy.callInit.
 */
public interface GspUnityGameDataGetter {
    /**
     * @param keysCsv keys joined by commas, e.g. "3,12"
     * @return a JSON object with one string value per key
     */
    String getData(String keysCsv);
}
