/*
 * Checks the state right after launch: GspEnvironment holds the GspApplication and a
 * GspBridgeForHe bound to the launched activity, the channels are 16 and 52, the Facebook SDK is
 * initialized and the data agent reports platform "he". A second FacebookActivity finishes itself
 * during create, while getInstance keeps returning the first.
 */
package com.misarel.gsp.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.facebook.FacebookSdk;
import com.misarel.gsp.android.he.GspBridgeForHe;
import com.misarel.kirara.FacebookActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

public class StartTest extends GspTestBase {

    @Test
    public void launchSetsUpTheSdkAndASecondInstanceFinishes() {
        GspEnvironment env = GspEnvironment.getInstance();
        assertTrue(env.getApplication() instanceof GspApplication);
        assertTrue(env.getBridge() instanceof GspBridgeForHe);
        assertTrue(env.getBridge().isSameActivity(activity));
        int[] channels = env.getBridge().getSupportPaymentChannelIds();
        // Sorted first, so the order in which the bridge lists its channel ids does not matter.
        Arrays.sort(channels);
        assertArrayEquals(new int[]{16, 52}, channels);
        assertTrue(FacebookSdk.isInitialized());
        assertSame(activity, FacebookActivity.getInstance());
        assertFalse(activity.isFinishing());

        FacebookActivity second = Robolectric.buildActivity(FacebookActivity.class).create().get();
        assertTrue(second.isFinishing());
        assertSame(activity, FacebookActivity.getInstance());
        assertEquals("he", env.getDcAgent().getPlatform());
    }
}
