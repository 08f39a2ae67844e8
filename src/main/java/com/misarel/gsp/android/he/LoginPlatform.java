package com.misarel.gsp.android.he;

import android.app.Activity;

/**
 * One login platform of the HE bridge, created by class name from gsp_he_login_platform_*_class_name.
 */
public interface LoginPlatform {

    interface LoginPlatformCallback {
        void onLoginSuccess(String userID, String platformToken, String userName);

        void onRefreshToken(String userID, String platformToken, String userName);

        void onLoginFailure();

        void onLoginAbort();

        void onLogoutSuccess();

        void onLogoutFailure();
    }

    void init(Activity activity, LoginPlatformCallback callback);

    void login();

    void logout();

    int getIconResId();

    String getDisplayName();
}
