/*
 * Turns Android memory-trim and activity lifecycle callbacks into two listener streams: app-wide
 * background and foreground events, and per-activity state changes. The constructor registers the
 * instance with the Application, so callbacks start as soon as it is built; BasicEnvironment
 * builds it during init, and getInstance reaches it through that environment. The isBackground
 * flag is the shared state. onTrimMemory sets it and fires onBackground once, and the next
 * onActivityResumed clears it and fires onResume before that activity's Resume state is forwarded.
 * Listeners can only be added; nothing here removes them.
 */
package com.misarel.gsp.android;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 前后台切换判断：
 * <p/>
 * 1、onTrimMemory回调的level表明界面已隐藏或进程在后台时，若isBackground为false，则置为true并广播后台事件
 * <p/>
 * 2、Activity  onResume时若isBackground为true，说明应用回到前台，置为false并广播前台事件
 * <p/>
 * 同时把各Activity的生命周期状态转发给ActivityEventListener
 */
@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class ApplicationLifeCycle implements ComponentCallbacks2, Application.ActivityLifecycleCallbacks {

    private static final String TAG = "ApplicationLifeCycle";

    private static final long DC_TIMER_PERIOD = 5 * 60 * 1000;
    // 标记应用是否在后台
    private boolean isBackground = false;

    /**
     * @Description 在后台的应用整体事件监听
     */
    public interface ApplicationEventListener {
        /**
         * 后台事件
         */
        public void onBackground();

        /**
         * 回到前台事件
         */
        public void onResume();
    }



    /**
     * @Description Activity生命周期状态
     */
    public enum ActivityState {
        Create,
        Resume,
        Pause,
        /**
         * Sent from onActivityDestroyed; the constant keeps this spelling, so listeners must match
         * on Destory.
         */
        Destory,
        Start,
        Stop
    }

    /**
     * @Description Activity生命周期监听
     */
    public interface ActivityEventListener {
        /**
         * savedInstanceState carries the real Bundle only for Create; every other state passes
         * null.
         */
        public void onStateChanged(Activity activity, ActivityState state, Bundle savedInstanceState);
    }

    /**
     * Concurrent queues let a listener be added from any thread, or during a dispatch loop,
     * without the for-each loops throwing ConcurrentModificationException. Duplicates are kept, so
     * a listener added twice runs twice per event.
     */
    private Queue<ApplicationEventListener> appEventListeners;
    private Queue<ActivityEventListener> activityEventListeners;

    public ApplicationLifeCycle(BasicEnvironment environment) {
        appEventListeners = new ConcurrentLinkedQueue<ApplicationEventListener>();
        activityEventListeners = new ConcurrentLinkedQueue<ActivityEventListener>();

        Application app = environment.getApplication();
        // From here on the Application calls this object on each activity transition and trim
        // event; nothing in this class unregisters it.
        app.registerActivityLifecycleCallbacks(this);
        app.registerComponentCallbacks(this);
    }

    /**
     * Returns null when the environment skipped creating the lifecycle below API 14, and throws if
     * the environment was never created.
     */
    public static ApplicationLifeCycle getInstance() {
        return BasicEnvironment.getInstance().getApplicationLifeCycle();
    }

    public void addApplicationEventListener(ApplicationEventListener listener) {
        appEventListeners.add(listener);
    }

    public void addActivityEventListener(ActivityEventListener listener) {
        activityEventListeners.add(listener);
    }

    /**
     * True when the activity was started with ACTION_MAIN, as when opened from the launcher icon;
     * an activity reached through any other intent action returns false.
     */
    public static boolean isLaunchActivity(Activity activity) {
        String action = activity.getIntent().getAction();
        Log.i(TAG, "getIntent:" + action);
        return Intent.ACTION_MAIN.equals(action);
    }

    @Override
    public void onTrimMemory(int level) {
        Log.d(TAG, "onTrimMemory,level:" + level);
        // Only UI_HIDDEN (20), BACKGROUND (40), MODERATE (60) and COMPLETE (80) count as going to
        // background; the RUNNING_* levels, which arrive while the app is still visible, are
        // ignored.
        if (level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN
                || level == ComponentCallbacks2.TRIM_MEMORY_BACKGROUND
                || level == ComponentCallbacks2.TRIM_MEMORY_MODERATE
                || level == ComponentCallbacks2.TRIM_MEMORY_COMPLETE) {
            // The flag makes the event fire once per trip to background: a sequence of 20 then 40
            // sends onBackground only on 20.
            if (!isBackground) {
                isBackground = true;
                for (ApplicationEventListener listener : appEventListeners) {
                    listener.onBackground();
                }
            }

        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onLowMemory() {
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Create is the only state forwarded with the real savedInstanceState.
        for (ActivityEventListener listener : activityEventListeners) {
            listener.onStateChanged(activity, ActivityState.Create, savedInstanceState);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        for (ActivityEventListener listener : activityEventListeners) {
            listener.onStateChanged(activity, ActivityState.Start, null);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // The app-wide onResume runs before activity listeners see Resume, so they can rely on the
        // foreground event having been delivered already.
        if (isBackground) { // 回到前台时执行
            Log.d(TAG, "resumed from background");
            isBackground = false;
            for (ApplicationEventListener listener : appEventListeners) {
                listener.onResume();
            }
        }

        for (ActivityEventListener listener : activityEventListeners) {
            listener.onStateChanged(activity, ActivityState.Resume, null);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        for (ActivityEventListener listener : activityEventListeners) {
            listener.onStateChanged(activity, ActivityState.Pause, null);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        for (ActivityEventListener listener : activityEventListeners) {
            listener.onStateChanged(activity, ActivityState.Stop, null);
        }
    }

    /**
     * Not forwarded; ActivityState has no matching value.
     */
    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        for (ActivityEventListener listener : activityEventListeners) {
            listener.onStateChanged(activity, ActivityState.Destory, null);
        }
    }
}
