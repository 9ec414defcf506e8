// Stand-in for the maker's activity tracker (com.cysavan.publiclib.base.AppManager):
// fed by the application's real activity lifecycle callbacks.
package com.cysavan.publiclib.base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public final class AppManager implements Application.ActivityLifecycleCallbacks {
    private static final AppManager INSTANCE = new AppManager();
    private final List<Activity> activities = new ArrayList<>();
    private Activity resumed;

    public static AppManager getAppManager() {
        return INSTANCE;
    }

    /** The activity on top, while it is resumed. */
    public Activity currentActivity() {
        return resumed;
    }

    /** The most recently created or resumed activity that is still alive. */
    public Activity getLastActivity() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activities.add(activity);
    }

    @Override public void onActivityResumed(Activity activity) {
        activities.remove(activity);
        activities.add(activity);
        resumed = activity;
    }

    @Override public void onActivityPaused(Activity activity) {
        if (resumed == activity) resumed = null;
    }

    @Override public void onActivityDestroyed(Activity activity) {
        activities.remove(activity);
    }

    @Override public void onActivityStarted(Activity activity) { }

    @Override public void onActivityStopped(Activity activity) { }

    @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
}
