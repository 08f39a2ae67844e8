package com.misarel.gsp.android;

import static org.junit.Assert.assertEquals;

import android.content.ComponentCallbacks2;

import org.junit.Test;

public class ApplicationLifeCycleTest extends GspTestBase {

    private int configRequests() {
        return backend.requestsTo("/gsp/config").size() + backend.requestsTo("/service/config/client").size();
    }

    @Test
    public void backgroundStopsTheTimersAndForegroundStartsThemAgain() throws Exception {
        activity.getApplication().onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        activity.getApplication().onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_BACKGROUND);
        controller.pause().stop();
        Thread.sleep(300);
        int before = configRequests();

        controller.start().resume();
        for (int i = 0; i < 750 && configRequests() < before + 2; i++) {
            Thread.sleep(20);
        }
        Thread.sleep(300);
        assertEquals(before + 2, configRequests());
    }
}
