/*
 * Stores the application context in a static field when the app starts, so code without a Context
 * of its own can reach it through getAppContext.
 */
package com.renbenix.camera360;

import android.app.Application;
import android.content.Context;

public class PgCameraApplication extends Application {
    private static Context sAppContext;

    @Override
    public void onCreate() {
        super.onCreate();
        sAppContext = getApplicationContext();
    }

    /**
     * Returns null until onCreate has run.
     */
    public static Context getAppContext() {
        return sAppContext;
    }
}
