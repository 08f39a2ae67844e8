/*
 * Finishes every request at once through the callback stored by init. Login reports success with
 * the fixed id, token and name "1234", and logout reports success.
 */
package com.misarel.gsp.android.he;

import android.app.Activity;

/**
 * 空实现的登陆平台 仅仅用于测试
 */
public class LoginPlatformForStub implements LoginPlatform {

    /**
     * init must run before login or logout, since both call this directly.
     */
    private LoginPlatformCallback callback;

    @Override
    public void init(Activity activity, LoginPlatformCallback callback) {
        this.callback = callback;
    }

    @Override
    public void login() {
        callback.onLoginSuccess("1234","1234","1234");
    }

    @Override
    public void logout() {
        callback.onLogoutSuccess();
    }

    @Override
    public int getIconResId() {
        return 0;
    }

    @Override
    public String getDisplayName() {
        return "stub";
    }
}
