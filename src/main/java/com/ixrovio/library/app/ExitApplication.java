package com.ixrovio.library.app;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * The open activities of the app (oldest first), to find the current one or close them all.
 */
public class ExitApplication {

    /** Open activities, the most recently created last. */
    public static Stack<Activity> activityStack = new Stack<>();

    private static ExitApplication mInstance;

    public static ExitApplication getInstance() {
        if (mInstance == null) {
            synchronized (ExitApplication.class) {
                if (mInstance == null) {
                    mInstance = new ExitApplication();
                }
            }
        }
        return mInstance;
    }

    private ExitApplication() {
    }

    public void addActivity(Activity activity) {
        if (activity != null && !activityStack.contains(activity)) {
            activityStack.add(activity);
        }
    }

    public void removeActivity(Activity activity) {
        activityStack.remove(activity);
    }

    /**
     * @return the most recently opened activity still open, or null
     */
    public Activity currentActivity() {
        return activityStack.isEmpty() ? null : activityStack.lastElement();
    }

    /**
     * Finishes every open activity.
     */
    public void exit() {
        List<Activity> activities = new ArrayList<>(activityStack);
        activityStack.clear();
        for (Activity activity : activities) {
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
