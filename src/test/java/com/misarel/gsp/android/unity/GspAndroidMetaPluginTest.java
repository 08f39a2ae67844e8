/*
 * Checks that each static getter of GspAndroidMetaPlugin answers from the device, the default
 * locale, the clock or the app's package data, by comparing it with formats and values the test
 * works out itself. The download-URL check shows the plugin's query appended after the caller's
 * own parameters. The battery check sends a sticky broadcast first, so the level the plugin
 * reports is known in advance.
 */
package com.misarel.gsp.android.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.BatteryManager;

import com.misarel.gsp.android.GspTestBase;

import org.junit.Test;

import java.util.Locale;
import java.util.TimeZone;

public class GspAndroidMetaPluginTest extends GspTestBase {

    @Test
    public void gettersAnswerFromTheDeviceAndTheApp() {
        String udid = GspAndroidMetaPlugin.getUdid();
        // The udid must be 32 lowercase hex characters. The session id must be 36 characters of
        // hex and dashes, which is the length of a hyphenated UUID string.
        assertTrue(udid, udid.matches("[0-9a-f]{32}"));
        assertTrue(GspAndroidMetaPlugin.getDcSessionId().matches("[0-9a-f-]{36}"));
        String installKey = GspAndroidMetaPlugin.getInstallKey();
        assertFalse(installKey.isEmpty());
        assertEquals(installKey, GspAndroidMetaPlugin.getInstallKey());
        assertEquals("com.misarel.estars.twgoogle", GspAndroidMetaPlugin.getAppName());
        assertEquals("2.1.8", GspAndroidMetaPlugin.getAppVersion());
        assertEquals("698135", GspAndroidMetaPlugin.getBuildVersion());
        assertFalse(GspAndroidMetaPlugin.getDeviceId().isEmpty());
        assertEquals("", GspAndroidMetaPlugin.getIDFA());
        assertTrue(GspAndroidMetaPlugin.getMacAddress() != null);
        assertFalse(GspAndroidMetaPlugin.isRootOrJailBroken());
        assertFalse(GspAndroidMetaPlugin.isEmulator());
        assertEquals(Locale.getDefault().getCountry(), GspAndroidMetaPlugin.getCountry());
        assertEquals(Locale.getDefault().getLanguage(), GspAndroidMetaPlugin.getLanguage());
        assertTrue(GspAndroidMetaPlugin.getCurTime().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        // The zone is whole hours of the current offset, because integer division drops the
        // remainder: an offset of 19800000 ms gives "5".
        assertEquals(String.valueOf(TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 3600000),
                GspAndroidMetaPlugin.getCurTimeZone());
        assertTrue(Long.parseLong(GspAndroidMetaPlugin.getDeviceBootTime()) <= System.currentTimeMillis() / 1000);
        assertEquals("", GspAndroidMetaPlugin.getGoogleAid());
        // The parameters are joined with & because the base URL already has a query. The udid read
        // above is expected again, so getUdid must give the same value on every call.
        assertEquals("https://cdn.example/pack.zip?v=1&appId=kirara_tw&udid=" + udid + "&version=2.1.8&versionCode=698135",
                GspAndroidMetaPlugin.getCompleteDownloadUrl("https://cdn.example/pack.zip?v=1"));
        int network = GspAndroidMetaPlugin.getNetWorkType();
        assertTrue(network >= -1 && network <= 1);

        // The broadcast is sticky, so it stays available to any later registration for
        // ACTION_BATTERY_CHANGED, and the level 77 is expected back unchanged.
        activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 77));
        assertEquals(77, GspAndroidMetaPlugin.getBattery());
    }
}
