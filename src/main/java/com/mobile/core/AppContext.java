/*
 * Keeps the running Application in a static field set in onCreate, so code with no Context of its
 * own (LogUtil, PrintFileService, PinyinSource) can reach one.
 */
package com.mobile.core;

import android.app.Application;

import com.mobile.utils.AppConfiguration;

/**
 * The application class: the app's Context for the utility classes.
 */
public class AppContext extends Application {

    private static AppContext sInstance = null;

    /**
     * Get the running application.
     * 
     * @return The application the host created, or null before it did.
     */
    public static AppContext getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before AppConfiguration is initialised, so getInstance already returns this app
        // during that call.
        sInstance = this;
        AppConfiguration.getInstance().initIfNeeded(this);
    }
}
