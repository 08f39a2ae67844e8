/*
 * Links Facebook sharing results to Unity messages. The single lazily created instance is
 * installed by FacebookActivity as the Sdk's IShareCallback, and each callback sends Unity
 * "onShareSuccess", "onShareUserCancel", "onShareFailure" or "onShareNotInstall". SharePhoto shows
 * a ShareDialog on the held FacebookActivity with its own callback that sends the same messages,
 * while ShareWithURL hands link content to the Sdk's message dialog. Both static share methods
 * need FacebookActivity to have gone through onCreate, which installs the Sdk callbacks.
 */
package com.misarel.kirara;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.misarel.gsp.android.facebook.IShareCallback;
import com.misarel.gsp.android.facebook.Sdk;
import com.misarel.gsp.android.unity.GspUnityProxy;

public class ShareProxy implements IShareCallback {

    /**
     * Created on the first getInstance call and kept for the whole process.
     */
    private static ShareProxy m_shareProxy;
    private static String TAG = "Unity";
    /**
     * Set by FacebookActivity.onCreate.
     */
    private Activity mActivity;

    public static ShareProxy getInstance()
    {
        if(m_shareProxy == null)
        {
            m_shareProxy = new ShareProxy();
        }
        return m_shareProxy;
    }

    public void setActivity(Activity activity)
    {
        mActivity = activity;
    }

    @Override
    public void onSuccess(Sharer.Result result)
    {
        // Only the post id is logged; Unity always gets the fixed argument "Share".
        Log.d(TAG, "on share success:"+ result.getPostId());
        GspUnityProxy.callUnity("onShareSuccess", "Share");
    }

    @Override
    public void onCancel()
    {
        GspUnityProxy.callUnity("onShareUserCancel", "Share");
    }

    @Override
    public void onError(FacebookException error)
    {
        // Unity gets the exception's toString text as the failure argument.
        GspUnityProxy.callUnity("onShareFailure", error.toString());
    }

    @Override
    public void onShareNotInstall(String msg) {
        GspUnityProxy.callUnity("onShareNotInstall", msg);
    }

    public static void SharePhoto(String imgPath)
    {
        // decodeFile gives null for a missing or undecodable file; that is only logged, and the
        // share goes on with a null bitmap.
        Bitmap image = BitmapFactory.decodeFile(imgPath);
        if(image == null)
            Log.e(TAG, "Share Image is Null");

        SharePhoto photo = new SharePhoto.Builder()
                .setBitmap(image)
                .build();
        SharePhotoContent content = new SharePhotoContent.Builder()
                .addPhoto(photo)
                .build();

        // Built on the held FacebookActivity, so this needs that activity to exist.
        ShareDialog shareDialog = new ShareDialog(FacebookActivity.getInstance());
        // A new callback is registered on the shared callback manager for each call; its results
        // arrive through FacebookActivity.onActivityResult.
        shareDialog.registerCallback(Sdk.getInstance().getCallbackManager(), new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result)
            {
                Log.d(TAG, "on share success:"+ result.getPostId());
                GspUnityProxy.callUnity("onShareSuccess", "Share");
            }
            @Override
            public void onCancel()
            {
                Log.d(TAG, "on share cancel");
                GspUnityProxy.callUnity("onShareUserCancel", "Share");
            }
            @Override
            public void onError(FacebookException error)
            {
                Log.d(TAG, "on onShareFailure");
                GspUnityProxy.callUnity("onShareFailure", error.toString());
            }
        });
        shareDialog.show(content);
    }

    /**
     * Shares the link through the SDK's message dialog; a null url is logged and nothing is shared.
     */
    public static void ShareWithURL(String url)
    {
        Log.e(TAG, "------------ShareWithURL ");
        if(url == null) {
            Log.e(TAG, "contentURL is null");
            return;
        }

        ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(url))
                .build();

        // Delivery and results are left to the Sdk's message dialog, which reports back through
        // the IShareCallback methods above.
        Sdk.getInstance().messageDialogConent(content);
    }
}
