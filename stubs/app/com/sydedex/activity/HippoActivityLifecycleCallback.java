// Stand-in for the chat SDK's (com.sydedex, not served here) activity tracker: remembers the resumed activity, where chats open.
package com.sydedex.activity;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public class HippoActivityLifecycleCallback implements Application.ActivityLifecycleCallbacks {
    private static Activity resumedActivity;

    public static void register(Application application) {
        application.registerActivityLifecycleCallbacks(new HippoActivityLifecycleCallback());
    }

    public static Activity getResumedActivity() {
        return resumedActivity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        resumedActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (resumedActivity == activity)
            resumedActivity = null;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
