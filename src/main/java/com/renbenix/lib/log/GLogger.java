/*
 * Forwards debug messages straight to android.util.Log.d under the given tag.
 */
package com.renbenix.lib.log;

import android.util.Log;

public class GLogger {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
