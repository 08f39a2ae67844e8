/*
 * Adapts the Sdk singleton to the LoginPlatform interface. init stores the activity and hands the
 * login callback to Sdk, and login and logout delegate to Sdk. logout reports success right away
 * without waiting for any confirmation.
 */
package com.misarel.gsp.android.facebook;

import android.app.Activity;

import com.misarel.gsp.android.he.LoginPlatform;

public class LoginPlatformForFacebook implements LoginPlatform {
    private static final String TAG = LoginPlatformForFacebook.class.getName();
    private Activity activity;

    @Override
    public void init(Activity activity, LoginPlatformCallback callback) {
        this.activity = activity;
        Sdk.getInstance().setCallback(callback);
    }

    @Override
    public void login() {
        Sdk.getInstance().FBLogin();
    }

    @Override
    public void logout() {
        Sdk.getInstance().FBLogout();
        // Uses the callback given in init, so logout must follow init.
        Sdk.getInstance().getCallback().onLogoutSuccess();
    }

    @Override
    public int getIconResId() {
        return R.drawable.gsp_he_login_platform_facebook_icon;
    }

    @Override
    public String getDisplayName() {
        // activity is set only in init, so this must run after init.
        return activity.getResources().getString(R.string.gsp_he_login_platform_facebook_display_name);
    }
}
