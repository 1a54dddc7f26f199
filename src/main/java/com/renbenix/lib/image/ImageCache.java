package com.renbenix.lib.image;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class ImageCache {

    /**
     * The named folder inside the external cache dir when external storage is mounted, else
     * inside the internal cache dir.
     */
    public static File getDiskCacheDir(Context context, String uniqueName) {
        final File cacheDir = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                ? context.getExternalCacheDir() : context.getCacheDir();
        return new File(cacheDir, uniqueName);
    }
}
