/*
 * Checks that sending the application to the background stops the environment's periodic config
 * fetches, and that bringing the activity back starts them again. Before each test, a wrapping
 * ProxySelector is installed that counts each request whose path ends in either config path.
 * Routing is asked for per request, so requests are counted even though nothing answers them.
 * After the test, the saved default selector is put back. The test takes a baseline once the app
 * is in the background, resumes, and expects exactly two new config requests.
 */
package com.misarel.gsp.android;

import static org.junit.Assert.assertEquals;

import android.content.ComponentCallbacks2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class ApplicationLifeCycleTest extends GspTestBase {
    /**
     * The default selector, captured at construction. Every select and connectFailed call is
     * passed on to it, so routing stays as it was.
     */
    private final ProxySelector proxies = ProxySelector.getDefault();
    private final AtomicInteger configRequests = new AtomicInteger();

    /** Counts the config requests as they are routed: they go over https, which no server here answers. */
    @Before
    public void countConfigRequests() {
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // String.valueOf turns a null path into "null", so endsWith cannot throw on a URI
                // without a path.
                String path = String.valueOf(uri.getPath());
                if (path.endsWith("/gsp/config") || path.endsWith("/service/config/client")) {
                    configRequests.incrementAndGet();
                }
                return proxies.select(uri);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
                proxies.connectFailed(uri, address, e);
            }
        });
    }

    @After
    public void restoreProxies() {
        ProxySelector.setDefault(proxies);
    }

    @Test
    public void backgroundStopsTheTimersAndForegroundStartsThemAgain() throws Exception {
        activity.getApplication().onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        activity.getApplication().onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_BACKGROUND);
        controller.pause().stop();
        // Lets any request already in flight when the timers stopped be counted before the
        // baseline is read.
        Thread.sleep(300);
        int before = configRequests.get();

        controller.start().resume();
        // Polls every 20 ms for up to 750 rounds, about 15 s. The extra 300 ms afterwards gives a
        // third request time to arrive, so the equality also catches too many.
        for (int i = 0; i < 750 && configRequests.get() < before + 2; i++) {
            Thread.sleep(20);
        }
        Thread.sleep(300);
        assertEquals(before + 2, configRequests.get());
    }
}
