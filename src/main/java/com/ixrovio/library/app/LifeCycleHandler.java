package com.ixrovio.library.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Follows the activities of the app: keeps {@link ExitApplication#activityStack} and knows
 * whether the app is in the foreground.
 */
public class LifeCycleHandler implements Application.ActivityLifecycleCallbacks {

    private static int mStarted;
    private static int mStopped;

    /**
     * @return whether no activity of the app is visible
     */
    public static boolean isApplicationBroughtToBackground() {
        return mStarted <= mStopped;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        ExitApplication.getInstance().addActivity(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        mStarted++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        mStopped++;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        ExitApplication.getInstance().removeActivity(activity);
    }
}
