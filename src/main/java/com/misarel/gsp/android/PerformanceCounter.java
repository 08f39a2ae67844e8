package com.misarel.gsp.android;

import android.os.SystemClock;
import android.util.Log;

/**
 * Times start-up steps: each add logs the label with the milliseconds since the previous step and
 * since the first one.
 */
public class PerformanceCounter {
    private static final String TAG = "PerformanceCounter";
    private static final PerformanceCounter instance = new PerformanceCounter();

    private long first = 0;
    private long last = 0;

    public static PerformanceCounter getInstance() {
        return instance;
    }

    public synchronized void add(String label) {
        long now = SystemClock.elapsedRealtime();
        if (first == 0) {
            first = now;
            last = now;
        }
        Log.d(TAG, label + ": +" + (now - last) + " ms, total " + (now - first) + " ms");
        last = now;
    }
}
