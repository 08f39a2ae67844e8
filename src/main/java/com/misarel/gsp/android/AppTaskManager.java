package com.misarel.gsp.android;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Runs a fresh task from the factory on a timer. Unless runInBackground is set, the task is
 * cancelled when the application goes to the background and a new one is scheduled when it comes
 * back.
 */
public class AppTaskManager implements ApplicationLifeCycle.ApplicationEventListener {

    public interface TaskFactory {
        TimerTask createTask();
    }

    private final Timer timer;
    private final TaskFactory factory;
    private final long delay;
    private final long period;
    private final boolean runInBackground;
    private TimerTask task;

    public AppTaskManager(Timer timer, TaskFactory factory, long delay, long period, boolean runInBackground) {
        this.timer = timer;
        this.factory = factory;
        this.delay = delay;
        this.period = period;
        this.runInBackground = runInBackground;
    }

    /**
     * Below API 14 there is no ApplicationLifeCycle, and the task simply keeps running.
     */
    public void addApplicationEventListener() {
        ApplicationLifeCycle lifeCycle = ApplicationLifeCycle.getInstance();
        if (lifeCycle != null) {
            lifeCycle.addApplicationEventListener(this);
        }
    }

    public synchronized void schdule() {
        if (task == null) {
            task = factory.createTask();
            timer.schedule(task, delay, period);
        }
    }

    @Override
    public synchronized void onBackground() {
        if (!runInBackground && task != null) {
            task.cancel();
            task = null;
        }
    }

    @Override
    public void onResume() {
        schdule();
    }
}
