/*
 * Process-wide singleton that wraps the Facebook SDK for login and sharing. FBInitialized must run
 * first to store the activity and start the SDK, and FBregisterCallback routes LoginManager
 * results through the shared callbackManager. Login outcomes go to the LoginPlatformCallback set
 * with setCallback, and share outcomes go to the IShareCallback. lastShareContent links the two
 * flows: while it is set, a login success means a permission request from sendShareContent has
 * finished, so the pending share is sent instead of reporting a login.
 */
package com.misarel.gsp.android.facebook;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.widget.MessageDialog;
import com.facebook.share.widget.SendButton;
import com.facebook.share.widget.ShareDialog;
import com.misarel.gsp.android.dc.GspDcAgent;
import com.misarel.gsp.android.he.LoginPlatform;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Sdk {
    private static String TAG = Sdk.class.getName();
    /**
     * Eager singleton; the protected constructor keeps other classes from creating instances.
     */
    protected static Sdk instance = new Sdk();
    private Activity activity;

    ShareDialog shareDialog;


    private ShareContent lastShareContent;
    private IShareCallback shareCallback;

    private LoginPlatform.LoginPlatformCallback callback;
    /**
     * One manager per Sdk; LoginManager, SendButton and MessageDialog callbacks all register on
     * it.
     */
    private CallbackManager callbackManager = CallbackManager.Factory.create();

    //get Callback
    public LoginPlatform.LoginPlatformCallback getCallback() {
        return callback;
    }

    public void setCallback(LoginPlatform.LoginPlatformCallback callback) {
        this.callback = callback;
    }

    //share Callback
    public void setShareCallback(IShareCallback callback) {
        this.shareCallback = callback;
    }

    protected Sdk() {
    }

    public CallbackManager getCallbackManager() {
        return callbackManager;
    }

    public static Sdk getInstance() {
        return instance;
    }

    /**
     * The activity stored here is used by FBLogin, the share buttons and dialogs, so those need
     * this call first.
     */
    public void FBInitialized(Activity activity, Context context) {
        this.activity = activity;
        FacebookSdk.sdkInitialize(context);
        AppEventsLogger.activateApp(activity.getApplication());
    }

    public void FBregisterCallback() {
        // Register Callback functions
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // Null means an ordinary login; non-null means this login was the
                        // publish-permission request made for a pending share.
                        if (lastShareContent == null) {
                            String token = loginResult.getAccessToken().getToken();
                            String userid = loginResult.getAccessToken().getUserId();
                            // An expired token is only logged; the login callback still receives
                            // it.
                            if (loginResult.getAccessToken().isExpired()) {
                                Log.e(TAG, "facebook token is expired");
                            }
                            Log.i(TAG, "facebook token received");
                            Log.i(TAG, "facebook userid=" + loginResult.getAccessToken().getUserId());

                            getCallback().onLoginSuccess(userid, token, "");
                        } else {
                            resendShareContent();
                        }
                    }

                    @Override
                    public void onCancel() {
                        // Cancelling the permission request drops the pending share without
                        // telling shareCallback.
                        if (lastShareContent == null) {
                            getCallback().onLoginAbort();
                        } else {
                            lastShareContent = null;
                        }
                        Log.i(TAG, "facebook token=cancel");
                    }

                    @Override
                    public void onError(FacebookException error) {
                        // Clears any pending share and reports a login failure even when the
                        // request came from a share; the error text is also logged to GspDcAgent
                        // tracking as a login SDK error.
                        lastShareContent = null;
                        getCallback().onLoginFailure();
                        Log.i(TAG, "facebook token=error" + error);
                        //记录登陆错误日志
                        Map<String, String> dcData = new HashMap<String, String>();
                        dcData.put("error_msg", error.toString());
                        GspDcAgent.getInstance().dcUserTrack_101("login", "login_sdk_error", dcData);
                    }
                });
    }


    public void FBLogin() {

        // Three paths: with no usable token a read-permission login starts; a valid token is
        // reported at once; an expired token is refreshed asynchronously, and if that fails the
        // user is logged out and asked to log in again.
        if (!isLoggedIn()) {
            // Set permissions
            List<String> permissionNeeds = Arrays.asList("public_profile", "email", "user_friends");
            FBlogInWithReadPermissions(activity, permissionNeeds);
        } else {
            //换取新的token
            AccessToken accessToken = getInstance().getCurrentAccessToken();
            if (accessToken.isExpired()) {
                AccessToken.refreshCurrentAccessTokenAsync(new AccessToken.AccessTokenRefreshCallback() {

                    @Override
                    public void OnTokenRefreshed(
                            AccessToken accessToken) {
                        String token = accessToken.getToken();
                        String userid = accessToken.getUserId();
                        getCallback().onLoginSuccess(userid, token, "");
                    }

                    @Override
                    public void OnTokenRefreshFailed(
                            FacebookException exception) {
                        Log.d(TAG, "facebook OnTokenRefreshFailed:" + exception);
                        // Posted to the activity's UI thread before logging out and starting a
                        // fresh login with the same three permissions.
                        getInstance().activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                FBLogout();
                                List<String> permissionNeeds =
                                        Arrays.asList("public_profile", "email", "user_friends");
                                FBlogInWithReadPermissions(activity, permissionNeeds);
                            }

                        });
                    }
                });
            } else {
                String token = accessToken.getToken();
                String userid = accessToken.getUserId();
                getCallback().onLoginSuccess(userid, token, "");

            }
        }
    }

    public boolean isLoggedIn() {
        AccessToken accesstoken = AccessToken.getCurrentAccessToken();
        // Logged in means a current token exists with at least one granted permission; expiry is
        // not checked here.
        return accesstoken != null && !accesstoken.getPermissions().isEmpty();
    }

    public void FBlogInWithReadPermissions(Activity act, List<String> permissions) {
        LoginManager.getInstance().logInWithReadPermissions(act, permissions);
    }

    public void FBLogout() {
        lastShareContent = null;
        LoginManager.getInstance().logOut();
    }

    public AccessToken getCurrentAccessToken() {
        return AccessToken.getCurrentAccessToken();
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * True when every element of subset is in superset; an empty subset gives true.
     */
    private static boolean isSubsetOf(
            Collection<String> subset,
            Collection<String> superset) {
        for (String string : subset) {
            if (!superset.contains(string)) {
                return false;
            }
        }
        return true;
    }


    public void sendShareContent(ShareContent content) {
        AccessToken accessToken = getCurrentAccessToken();
        // Without a token the share fails at once with a "Not Login" error on shareCallback.
        if (null != accessToken) {
            lastShareContent = content;
            List<String> permissions = new ArrayList<>();
            Set<String> grantedPermissions = accessToken.getPermissions();
            permissions.addAll(grantedPermissions);
            // This list is empty, so isSubsetOf returns true and the share goes straight to
            // resendShareContent.
            List<String> PERMISSIONS = Arrays.asList();

            if (!isSubsetOf(PERMISSIONS, permissions)) {
                LoginManager.getInstance()
                        .logInWithPublishPermissions(getInstance().getActivity(),
                                PERMISSIONS);
            } else {
                resendShareContent();
            }
        } else {
            //失败回掉
            shareCallback.onError(new FacebookException("Not Login"));
        }
    }


    private void resendShareContent() {

        // With nothing pending, it only logs and no callback fires.
        if (null == lastShareContent) {
            Log.d("Unity", "Not Exists Share Content");
        } else {
            // ShareApi posts with the current token and shows no UI, forwarding each outcome to
            // shareCallback.
            ShareApi.share(lastShareContent,
                    new FacebookCallback<Sharer.Result>() {
                        @Override
                        public void onSuccess(Sharer.Result result) {
                            shareCallback.onSuccess(result);
                        }

                        @Override
                        public void onCancel() {
                            shareCallback.onCancel();
                        }

                        @Override
                        public void onError(FacebookException error) {
                            shareCallback.onError(error);
                        }

                    });
            // Cleared right after the call, before the async result, so a later login success does
            // not share the same content again.
            lastShareContent = null;
        }

    }


    public void sendButtonContent(ShareContent content) {
        Log.e("Unity", "------------sendButtonContent ");
        // The button is built in code and never added to a layout; callOnClick starts its share
        // flow directly.
        SendButton sendButton = new SendButton(activity);
        sendButton.setShareContent(content);
        sendButton.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                shareCallback.onSuccess(result);
            }

            @Override
            public void onCancel() {
                shareCallback.onCancel();
            }

            @Override
            public void onError(FacebookException error) {
                shareCallback.onError(error);
            }

        });

        sendButton.callOnClick();
    }

    public void messageDialogConent(ShareContent content) {
        // A new dialog and callback registration are made on each call.
        final MessageDialog messageDialog = new MessageDialog(activity);
        messageDialog.registerCallback(callbackManager,
                new FacebookCallback<Sharer.Result>() {
                    @Override
                    public void onSuccess(Sharer.Result result) {
                        shareCallback.onSuccess(result);
                    }

                    @Override
                    public void onCancel() {
                        shareCallback.onCancel();
                    }

                    @Override
                    public void onError(FacebookException error) {
                        shareCallback.onError(error);
                    }

                });


        // If the dialog cannot show this content, onShareNotInstall gets "notInstallMessage"
        // instead of an error.
        if (messageDialog.canShow(content)) {
            messageDialog.show(content);
        } else {
            Log.e("Unity", "not install message");
            shareCallback.onShareNotInstall("notInstallMessage");
        }
    }
}
