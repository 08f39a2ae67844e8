/*
 * Shows ProgressDialogs built from strings or resource ids, returning null instead of throwing
 * when one cannot be shown. It also runs a Runnable on an AsyncTask behind such a dialog. Callers
 * must handle a null dialog, which dismiss accepts.
 */
package com.misarel.gsp.android.bridge;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import com.misarel.gsp.android.utils.ContextUtils;

public class ProgressUtil {
    private static final String TAG = "ProgressUtil";

    /**
     * Runs the runnable off the UI thread while a dialog is shown. The dialog, if it could be
     * shown, is cancelled from the background thread once the runnable returns.
     */
    public static void showAsync(Activity activity, int titleId, int contentId, final Runnable runnable) {
        // Created before the dialog so the dialog's cancel listener can refer to it; cancelling
        // the dialog calls cancel(true), which interrupts the worker thread but does not undo work
        // the runnable has already done.
        final AsyncTask<ProgressDialog, Void, Void> task = new AsyncTask<ProgressDialog, Void, Void>() {
            @Override
            protected Void doInBackground(ProgressDialog... params) {
                runnable.run();
                if (params[0] != null) {
                    params[0].cancel();
                }
                return null;
            }
        };
        // May be null if the dialog could not be shown; the task still runs, and its null check
        // then skips the cancel.
        ProgressDialog pd = ProgressUtil.show(activity
                , titleId
                , contentId, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        task.cancel(true);
                    }
                });

        // The dialog is passed as the single task parameter, which is why doInBackground reads
        // params[0].
        ContextUtils.executeTask(task, new ProgressDialog[]{pd});


    }

    /**
     * Cancelable, with no cancel listener; any exception while building or showing the dialog is
     * logged and null is returned.
     */
    public static ProgressDialog show(Context context,
                                      String title, String message) {
        ProgressDialog pd = null;
        try {
            pd = new ProgressDialog(context);
            pd.setTitle(title);
            pd.setMessage(message);
            pd.setCancelable(true);
            pd.show();
            return pd;
        } catch (Exception e) {
            Log.e(TAG, "Unable to show process dialog", e);
            return null;
        }
    }


    public static ProgressDialog show(Context context,
                                      int titleId, int messageId, DialogInterface.OnCancelListener cancelListener) {
        ProgressDialog pd = null;
        try {
            pd = new ProgressDialog(context);
            pd.setTitle(titleId);
            // The message id is resolved through the context, while the title id is handed to
            // setTitle directly.
            pd.setMessage(context.getText(messageId));
            pd.setCancelable(true);
            pd.setOnCancelListener(cancelListener);
            pd.show();
            return pd;
        } catch (Exception e) {
            Log.e(TAG, "Unable to show process dialog", e);
            return null;
        }
    }

    /**
     * Does nothing for a null, hidden or window-less dialog; an exception from dismiss is logged
     * and swallowed.
     */
    public static void dismiss(ProgressDialog pd) {
        if (pd != null && pd.isShowing() && pd.getWindow() != null) {
            try {
                pd.dismiss();
            } catch (Exception e) {
                Log.e(TAG, "Unable to dismiss process dialog", e);
            }
        }
    }

}
