package com.misarel.gsp.android.facebook;

import com.facebook.FacebookException;
import com.facebook.share.Sharer;

/**
 * Share outcome listener fed by Sdk's share paths; onShareNotInstall receives a tag naming the
 * dialog that could not be shown.
 */
public interface IShareCallback {
    public void onSuccess(Sharer.Result result);

    public void onCancel();

    public void onError(FacebookException error);


    public void onShareNotInstall(String notInstall);
}
