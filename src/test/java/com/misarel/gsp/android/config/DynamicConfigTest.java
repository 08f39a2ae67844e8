/*
 * Covers two config managers. GspDynamicConfigManager takes a stored config by its version and
 * prefers a locale-suffixed attribute key. PaymentDynamicConfigManager looks up channel attributes
 * and product details by locale. The manager helper overrides stringFromUrl to record each URL and
 * to either redirect https to the backend over http or fail, so the fetch path can be checked
 * without TLS. Malformed payloads must raise GspFormatException. The default locale, saved at
 * construction, is restored after each test because the tests change it.
 */
package com.misarel.gsp.android.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.misarel.gsp.android.GspEnvironment;
import com.misarel.gsp.android.GspLocalStorage;
import com.misarel.gsp.android.GspTestBase;
import com.misarel.gsp.android.exception.GspFormatException;
import com.misarel.gsp.backend.GspBackendStandIn;

import org.junit.After;
import org.junit.Test;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public class DynamicConfigTest extends GspTestBase {
    private final Locale locale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    @Test
    public void newerStoredConfigWinsAndAttributesPreferTheLocale() throws Exception {
        GspEnvironment env = GspEnvironment.getInstance();
        assertEquals("true", env.getGspDynamicConfigManager().getAttribute("notification.is_open"));
        GspLocalStorage.setStringValueByKey(activity, GspLocalStorage.KEY.gsp_config_info,
                "{\"version\":\"0\",\"greeting\":\"old\"}");
        // A stored config with version "0" is not taken, so a fresh manager has no greeting.
        assertNull(new GspDynamicConfigManager(env).getAttribute("greeting"));

        GspLocalStorage.setStringValueByKey(activity, GspLocalStorage.KEY.gsp_config_info,
                "{\"version\":\"5\",\"greeting\":\"hello\",\"greeting.zh_TW\":\"ni hao\"}");
        GspDynamicConfigManager stored = new GspDynamicConfigManager(env);
        Locale.setDefault(Locale.US);
        assertEquals("hello", stored.getAttribute("greeting"));
        // Under zh_TW the "greeting.zh_TW" key wins; under en_US the lookup falls back to plain
        // "greeting".
        Locale.setDefault(Locale.TAIWAN);
        assertEquals("ni hao", stored.getAttribute("greeting"));

        PaymentDynamicConfigManager payment = PaymentDynamicConfigManager.getInstance();
        // Still under the Taiwan locale: channel 52 gives its localized name while channel 16
        // gives "60 Gems". After switching to US, channel 52 gives "60 Gems" too. An unknown
        // product or channel yields null rather than throwing.
        assertEquals("60 鑽石", payment.getProductInfo(52, "gem_60", "name"));
        assertEquals("60 Gems", payment.getProductInfo(16, "gem_60", "name"));
        assertEquals("MyCard", payment.getAttribute(52, "name"));
        Locale.setDefault(Locale.US);
        assertEquals("60 Gems", payment.getProductInfo(52, "gem_60", "name"));
        assertNull(payment.getProductInfo(52, "gem_999", "name"));
        assertNull(payment.getProductInfo(7, "gem_60", "name"));
    }

    /** Its https requests reach the backend stand-in, as the TLS server that is not here would, or fail as if blocked. */
    private static PaymentDynamicConfigManager manager(final boolean httpsAnswers, final List<String> urls) {
        return new PaymentDynamicConfigManager(GspEnvironment.getInstance()) {
            @Override
            protected String stringFromUrl(String url) throws IOException {
                urls.add(url);
                // Only https URLs fail when httpsAnswers is false, so any retry over plain http
                // would reach the backend and show up in its request log.
                if (!httpsAnswers && url.startsWith("https:")) {
                    throw new IOException("https blocked");
                }
                // Otherwise the scheme is swapped, so the request goes through the http proxy that
                // GspTestBase points at the backend.
                return super.stringFromUrl(url.replaceFirst("^https:", "http:"));
            }
        };
    }

    @Test
    public void serverConfigIsFetchedOverHttpsOnlyAndStored() throws Exception {
        String remote = "{\"version\":\"2\",\"16\":{\"attributes\":{},\"products\":{\"gem_300\":{\"price\":\"750\",\"name\":\"300 Gems\",\"currency\":\"TWD\",\"count\":\"300\"}}}}";
        backend.configs.put("/service/config/client", remote);
        List<String> blocked = new CopyOnWriteArrayList<String>();
        // Constructing the manager starts the fetch. The instance is dropped and only its recorded
        // URLs are checked.
        manager(false, blocked);
        for (int i = 0; i < 750 && blocked.isEmpty(); i++) {
            Thread.sleep(20);
        }
        Thread.sleep(300);
        // One attempted URL, with nothing reaching the backend, shows that no plain-http retry
        // followed the failed https request.
        assertEquals("no plain http fallback", 1, blocked.size());
        assertTrue(backend.requestsTo("/service/config/client").isEmpty());

        PaymentDynamicConfigManager manager = manager(true, new CopyOnWriteArrayList<String>());
        // Polls for up to 15 s until the fetched product shows up.
        for (int i = 0; i < 750 && manager.getProductInfo(16, "gem_300", "price") == null; i++) {
            Thread.sleep(20);
        }
        assertEquals("750", manager.getProductInfo(16, "gem_300", "price"));
        // The fetched body is stored verbatim under payment_config_info.
        assertEquals(remote, GspLocalStorage.getStringValueByKey(activity, GspLocalStorage.KEY.payment_config_info));
        GspBackendStandIn.Request request = backend.requestsTo("/service/config/client").get(0);
        assertEquals("kirara_tw", request.query.get("appId"));
        assertEquals("1", request.query.get("version"));
        assertEquals("he", request.query.get("platform"));
        // A manager built afterwards reads the stored config, which names only channel 16, so it
        // lists one channel.
        assertEquals(1, new PaymentDynamicConfigManager(GspEnvironment.getInstance()).getChannels().length);
    }

    @Test
    public void malformedConfigIsRefused() {
        // Three refused shapes: a non-numeric version, a top-level array, and a channel object
        // with neither attributes nor products.
        for (String bad : new String[]{"{\"version\":\"x\"}", "[1]", "{\"version\":\"1\",\"16\":{}}"}) {
            try {
                PaymentDynamicConfigManager.getInstance().parse(bad);
                fail(bad);
            } catch (GspFormatException expected) {
                assertTrue(expected.getMessage().contains("Unable to parse"));
            }
        }
    }
}
