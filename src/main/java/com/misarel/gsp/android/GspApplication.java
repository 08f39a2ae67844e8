package com.misarel.gsp.android;

import android.app.Application;
import android.util.Log;

import com.misarel.gsp.android.exception.GspException;

/**
 * The application named in the manifest: creates the GSP environment before any activity starts.
 */
public class GspApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            GspEnvironment.create(this);
        } catch (GspException ex) {
            Log.e("GspApplication", "Unable to create GspEnvironment", ex);
        }
    }
}
