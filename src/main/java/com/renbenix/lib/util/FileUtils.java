package com.renbenix.lib.util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class FileUtils {

    /**
     * Writes the bitmap as a JPEG of the given quality.
     */
    public static void saveBitmap(String path, Bitmap bitmap, int quality) throws IOException {
        try (OutputStream out = new FileOutputStream(path)) {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)) {
                throw new IOException("could not compress " + path);
            }
        }
    }

    /**
     * Makes the folder, with its parents, when it is missing.
     */
    public static void checkFolder(String dir) {
        final File folder = new File(dir);
        if (!folder.exists()) {
            folder.mkdirs();
        }
    }

    /**
     * Removes a file, or a folder with all in it.
     */
    public static void deleteFile(String path) {
        deleteFile(new File(path));
    }

    private static void deleteFile(File file) {
        final File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }
}
