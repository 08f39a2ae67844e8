package com.misarel.gsp.android.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.google.common.io.ByteStreams;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class ContextUtils {

    /**
     * Runs the task on the thread pool, so tasks never wait for each other.
     */
    @SafeVarargs
    public static <P> void executeTask(AsyncTask<P, ?, ?> task, P... params) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }

    /**
     * The raw resource as UTF-8 text.
     */
    public static String getResDataToString(Context context, int rawId) throws IOException {
        InputStream in = context.getResources().openRawResource(rawId);
        try {
            return new String(ByteStreams.toByteArray(in), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }

    /**
     * 0 when the application has no such resource.
     */
    public static int getResIdByString(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
