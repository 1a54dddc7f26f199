package com.renbenix.lib.util;

import android.content.Context;
import android.content.pm.PackageManager;

import com.renbenix.camera360.PgCameraApplication;

public class Util {

    /**
     * The app's version code, or 0 when the package can't be read.
     */
    public static int getVersionCode() {
        final Context context = PgCameraApplication.getAppContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
