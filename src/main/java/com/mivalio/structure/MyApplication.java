/*
 * Application subclass whose onCreate initialises Paper storage, the Facebook SDK with debug
 * app-event logging, BlurKit and the Hippo activity lifecycle callbacks, and prints the key hash.
 * It also holds a settable current-activity reference. It keeps a static SuperCategories cache
 * that is loaded lazily from Dependencies and refreshed whenever new data is set.
 */
package com.mivalio.structure;

import android.app.Activity;

import androidx.multidex.MultiDexApplication;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsLogger;
import com.sydedex.activity.HippoActivityLifecycleCallback;
import com.mivalio.appdata.Dependencies;
import com.mivalio.models.SuperCategories;
import com.mivalio.models.superCategories.SuperCategoriesData;
import com.mivalio.utility.Utils;
import com.wonderkiln.blurkit.BlurKit;

import io.paperdb.Paper;

public class MyApplication extends MultiDexApplication {
    private Activity mCurrentActivity = null;

    private static MyApplication instance = new MyApplication();
    private static MyApplication mInstance;
    private static SuperCategories superCategories;

    @Override
    public void onCreate() {
        super.onCreate();
        Paper.init(getApplicationContext());
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);
        BlurKit.init(this);
        Utils.printKeyHash(this);
        HippoActivityLifecycleCallback.register(this);
        FacebookSdk.setIsDebugEnabled(true);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
    }

    public Activity getCurrentActivity() {
        return mCurrentActivity;
    }

    public void setCurrentActivity(Activity mCurrentActivity) {
        this.mCurrentActivity = mCurrentActivity;
    }

    public static MyApplication getInstance() {
        return instance;
    }

    /**
     * Lazy cache: it reads the static field once and loads from Dependencies only when that is
     * null, then stores the result. A null load leaves the cache empty, so the next call tries
     * again.
     */
    public static SuperCategories getSuperCategoriesData() {
        SuperCategories superCategories = MyApplication.superCategories;
        if (superCategories == null) {
            superCategories = Dependencies.getSuperCategoryData(getInstance());
            MyApplication.superCategories = superCategories;
        }
        return superCategories;
    }

    public static void setSuperCategoriesData(SuperCategoriesData supercategoriesdata) {
        // Writes through Dependencies first and then re-reads, so the cache holds the stored form
        // rather than the object passed in.
        Dependencies.setSuperCategoryData(getInstance(), supercategoriesdata);
        superCategories = Dependencies.getSuperCategoryData(getInstance());
    }

}
