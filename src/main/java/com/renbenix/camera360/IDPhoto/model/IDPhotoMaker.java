package com.renbenix.camera360.IDPhoto.model;

import android.graphics.Bitmap;

public class IDPhotoMaker {

    /**
     * The photo at exactly width x height: its centre cropped to that aspect ratio, then scaled.
     * Null when orig is null.
     */
    public static Bitmap getTargetBitmap(Bitmap orig, int width, int height) {
        if (orig == null) {
            return null;
        }
        int cropWidth = orig.getWidth();
        int cropHeight = orig.getHeight();
        if ((long) cropWidth * height > (long) cropHeight * width) {
            cropWidth = Math.round((float) cropHeight * width / height);
        } else {
            cropHeight = Math.round((float) cropWidth * height / width);
        }
        final Bitmap cropped = Bitmap.createBitmap(orig, (orig.getWidth() - cropWidth) / 2,
                (orig.getHeight() - cropHeight) / 2, cropWidth, cropHeight);
        return Bitmap.createScaledBitmap(cropped, width, height, true);
    }
}
