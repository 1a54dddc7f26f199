package vStudio.Android.GPhoto;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.renbenix.lib.util.FileUtils;

import java.io.File;
import java.io.IOException;

/**
 * Stand-in for the maker's native cutout library, which can't be had. It cuts out plainly: the
 * guide that CutOutModel.saveAssistPhoto stored as flag_img.jpg, scaled to the photo, marks
 * background with its black pixels; the photo's mean colour under them is the background colour.
 * out_img1.jpg is the photo's own pixels; out_img2.jpg is the mask: black where a pixel lies near
 * the background colour, white elsewhere.
 */
public class GPhotoJNI {
    /** A guide pixel darker than this in every channel marks background. */
    private static final int GUIDE_BLACK_LIMIT = 64;
    /** RGB distance below which a photo pixel counts as background. */
    private static final int BACKGROUND_DISTANCE = 60;

    public boolean DeBackground(Bitmap orgBitmap, String folder, int threads) {
        final Bitmap flag = BitmapFactory.decodeFile(folder + File.separator + "flag_img.jpg");
        if (flag == null) {
            return false;
        }
        final int width = orgBitmap.getWidth();
        final int height = orgBitmap.getHeight();
        final int[] photo = new int[width * height];
        final int[] guide = new int[width * height];
        orgBitmap.getPixels(photo, 0, width, 0, 0, width, height);
        Bitmap.createScaledBitmap(flag, width, height, false).getPixels(guide, 0, width, 0, 0, width, height);

        long red = 0, green = 0, blue = 0, count = 0;
        for (int i = 0; i < photo.length; i++) {
            final int mark = guide[i];
            if (Color.red(mark) < GUIDE_BLACK_LIMIT && Color.green(mark) < GUIDE_BLACK_LIMIT
                    && Color.blue(mark) < GUIDE_BLACK_LIMIT) {
                red += Color.red(photo[i]);
                green += Color.green(photo[i]);
                blue += Color.blue(photo[i]);
                count++;
            }
        }
        if (count == 0) {
            return false;
        }
        final double meanRed = (double) red / count;
        final double meanGreen = (double) green / count;
        final double meanBlue = (double) blue / count;
        final int[] mask = new int[width * height];
        for (int i = 0; i < photo.length; i++) {
            final double dr = Color.red(photo[i]) - meanRed;
            final double dg = Color.green(photo[i]) - meanGreen;
            final double db = Color.blue(photo[i]) - meanBlue;
            mask[i] = Math.sqrt(dr * dr + dg * dg + db * db) < BACKGROUND_DISTANCE ? Color.BLACK : Color.WHITE;
        }
        try {
            FileUtils.saveBitmap(folder + File.separator + "out_img1.jpg", orgBitmap, 100);
            FileUtils.saveBitmap(folder + File.separator + "out_img2.jpg",
                    Bitmap.createBitmap(mask, width, height, Bitmap.Config.ARGB_8888), 100);
        } catch (IOException e) {
            return false;
        }
        return true;
    }
}
