/*
 * Exercises GspUnityProxy, the static bridge that Unity calls. Messages to Unity are dropped until
 * initUnity. Login, switch-account and exit go through the Facebook SDK's current AccessToken.
 * Game-user changes land in GspMetaHive and local storage and post a push registration that the
 * backend records. Asynchronous results are read with awaitUnity, which returns the argument of
 * the named GameManager message, or by polling the activity for the login screen it started.
 */
package com.misarel.gsp.android.unity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import com.misarel.gsp.android.GspLocalStorage;
import com.misarel.gsp.android.GspMetaHive;
import com.misarel.gsp.android.GspTestBase;
import com.misarel.gsp.android.utils.SecretUtils;
import com.misarel.gsp.backend.GspBackendStandIn;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class GspUnityProxyTest extends GspTestBase {

    /**
     * Installs a current Facebook token for user U1 holding TOKEN1, with the given expiry and a
     * refresh time of now; passing a past date makes the token expired.
     */
    private static void setToken(Date expires) {
        AccessToken.setCurrentAccessToken(new AccessToken("TOKEN1", FacebookSdk.getApplicationId(), "U1",
                Arrays.asList("public_profile"), Collections.<String>emptyList(), AccessTokenSource.FACEBOOK_APPLICATION_WEB,
                expires, new Date()));
    }

    /**
     * Polls up to 750 times at 20 ms, about 15 s, running the main looper on each round because
     * the login screen is started from queued work. peek only looks, so get, which removes the
     * intent, is called only once one is there.
     */
    private Intent awaitFacebookLoginScreen() throws InterruptedException {
        for (int i = 0; i < 750; i++) {
            idleMain();
            Intent started = shadowOf(activity).peekNextStartedActivityForResult() == null ? null
                    : shadowOf(activity).getNextStartedActivityForResult().intent;
            if (started != null) {
                return started;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("Facebook's login screen was not started");
    }

    @Test
    public void messagesReachUnityOnlyAfterCallInitAndGetDataReadsByKey() {
        // A message sent before initUnity is not kept for later: only "late" shows up once Unity
        // is initialised.
        GspUnityProxy.callUnity("early", "x");
        assertTrue(unityMessages().isEmpty());
        initUnity();
        GspUnityProxy.callUnity("late", "y");
        // Each message is recorded as GameManager.method(argument).
        assertEquals(Arrays.asList("GameManager.late(y)"), unityMessages());

        // getData returns one string per requested key in the same order, with null for a key it
        // does not know (99) and an empty array for no keys; "30" and "hero" come from data the
        // base class set up.
        assertArrayEquals(new String[]{"30", "hero"}, GspUnityProxy.getData(new int[]{12, 3}));
        assertArrayEquals(new String[]{null, null}, GspUnityProxy.getData(new int[]{12, 99}));
        assertEquals(0, GspUnityProxy.getData(new int[0]).length);
    }

    @Test
    public void loginWithCurrentTokenSucceedsOnceThenFails() throws Exception {
        initUnity();
        setToken(new Date(System.currentTimeMillis() + 3600_000L));
        GspUnityProxy.callLogin();
        // On success Unity gets JSON whose userID and platformToken carry a "facebook:" prefix,
        // with userName "unknown" and an empty extendString.
        assertEquals("{\"userID\":\"facebook:U1\",\"platformToken\":\"facebook:TOKEN1\",\"userName\":\"unknown\",\"extendString\":\"\"}",
                awaitUnity("onLoginSuccess"));

        // The same token does not log in a second time, and the failure carries an empty argument.
        GspUnityProxy.callLogin();
        assertEquals("", awaitUnity("onLoginFailure"));
    }

    @Test
    public void loginWithoutTokenOpensFacebookLogin() throws Exception {
        initUnity();
        GspUnityProxy.callLogin();
        assertEquals(FacebookActivity.class.getName(), awaitFacebookLoginScreen().getComponent().getClassName());
    }

    @Test
    public void expiredTokenIsRefreshedAndOfflineAFreshLoginStarts() throws Exception {
        initUnity();
        // The token expired a second ago; offline its refresh cannot succeed, so the current token
        // ends up null and the Facebook login screen is opened instead.
        setToken(new Date(System.currentTimeMillis() - 1000));
        GspUnityProxy.callLogin();
        assertEquals(FacebookActivity.class.getName(), awaitFacebookLoginScreen().getComponent().getClassName());
        assertNull(AccessToken.getCurrentAccessToken());
    }

    @Test
    public void switchAccountLogsOutAndExitHasNoSdkExit() throws Exception {
        initUnity();
        setToken(new Date(System.currentTimeMillis() + 3600_000L));
        // Switching account logs out, clears the current token and reports onLogoutSuccess with an
        // empty argument.
        GspUnityProxy.callSwitchAccount();
        assertEquals("", awaitUnity("onLogoutSuccess"));
        assertNull(AccessToken.getCurrentAccessToken());
        GspUnityProxy.callExit();
        assertEquals("", awaitUnity("onNoSDKExit"));
    }

    @Test
    public void changeGameUserIdStoresTheUserAndRegistersAStoredPushToken() throws Exception {
        initUnity();
        // The push token is already in local storage before the user changes, and it is that
        // stored value that gets registered.
        GspLocalStorage.setStringValueByKey(activity, GspLocalStorage.KEY.gcm_notification_token, "PUSHTOKEN");
        GspUnityProxy.callChangeGameUserIdForPartitionedGame("u42", "zone2", "s7", "Server 7", "r9", "Hero");
        GspMetaHive hive = GspMetaHive.getInstance();
        assertEquals(Arrays.asList("u42", "zone2", "s7", "Server 7", "r9", "Hero"), Arrays.asList(hive.getGameUserId(),
                hive.getGameZoneId(), hive.getGameServerId(), hive.getGameServerName(), hive.getGameRoleId(), hive.getGameRoleName()));
        assertEquals("u42", GspLocalStorage.getStringValueByKey(activity, GspLocalStorage.KEY.metahive_game_userid));

        List<GspBackendStandIn.Request> pushes = backend.requestsTo("/push/register");
        assertEquals(1, pushes.size());
        GspBackendStandIn.Request push = pushes.get(0);
        assertEquals("kirara_tw", push.form.get("a"));
        assertEquals("u42", push.form.get("u"));
        assertEquals("PUSHTOKEN", push.form.get("t"));
        // The signature is the first 10 hex characters of the MD5 of app id, user id, push token
        // and the push secret, concatenated in that order.
        assertEquals(SecretUtils.getMD5Str("kirara_twu42PUSHTOKENkirara_push_secret").substring(0, 10), push.form.get("s"));

        // The short form replaces only the user id and role name, so the zone stays "zone2". Every
        // user change registers the push token again, which makes 2 requests.
        GspUnityProxy.callChangeGameUserId("u43", "Mage");
        assertEquals("u43", hive.getGameUserId());
        assertEquals("zone2", hive.getGameZoneId());
        assertEquals(2, backend.requestsTo("/push/register").size());
    }

    @Test
    public void emptyGameUserIdIsRefused() {
        // Without initUnity, an empty id given to the partitioned form is ignored silently, while
        // the short form throws IllegalArgumentException; neither stores a user.
        GspUnityProxy.callChangeGameUserIdForPartitionedGame("", "zone2", "s7", "Server 7", "r9", "Hero");
        assertNull(GspMetaHive.getInstance().getGameUserId());
        try {
            GspUnityProxy.callChangeGameUserId("", "Mage");
            fail("an empty id must be refused");
        } catch (IllegalArgumentException expected) {
            assertNull(GspMetaHive.getInstance().getGameUserIdInStorage());
        }
    }

    @Test
    public void platformQueriesAnswerForTheHeBridge() {
        initUnity();
        assertEquals("he", GspUnityProxy.getPlatform());
        assertFalse(GspUnityProxy.getIsUseSdkLogin());
        assertFalse(GspUnityProxy.isSecondSplashNeeded());
        assertFalse(GspUnityProxy.isWXAppInstalled());
        // QQ and WX login and generic SDK calls do nothing on this bridge and send no message to
        // Unity.
        GspUnityProxy.callLoginQQ();
        GspUnityProxy.callLoginWX();
        GspUnityProxy.callSdkFunction("anything", "{}");
        assertTrue(unityMessages().isEmpty());
    }
}
