/*
 * Manages the on-disk workspace for ID-photo background removal and the pixel math around it.
 * saveAssistPhoto writes the photo to process and a guide image into the debackground folder.
 * makeCutoutPic hands a bitmap and that folder to the native DeBackground call. checkReadyToCutout
 * and checkCutoutDone then test for the input and output files at the fixed paths the getters
 * build. compose blends a foreground image with a per-channel weight image over a solid color,
 * while clipStandardFaceBitmap, couldMakeIdPhoto and isBgColorCloseToClothes judge the face and
 * the colors; every folder getter calls FileUtils.checkFolder, so each path lookup touches the
 * file system.
 */
package com.renbenix.camera360.IDPhoto.model;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.renbenix.camera360.PgCameraApplication;
import com.renbenix.lib.image.ImageCache;
import com.renbenix.lib.log.GLogger;
import com.renbenix.lib.util.FileUtils;
import com.renbenix.lib.util.SystemUtils;

import java.io.File;
import java.io.IOException;

import vStudio.Android.GPhoto.GPhotoJNI;

public class CutOutModel {
    public static final String TAG = CutOutModel.class.getSimpleName();
    /**
     * Side in pixels of the square corner samples, and height of the bottom band, that
     * isBgColorCloseToClothes averages; the bitmap must be at least this wide and tall or getPixel
     * goes out of range.
     */
    private final static int BG_COLOR_TEST_LENGTH  = 30;
    /**
     * Exclusive upper bound on the RGB distance for two colors to count as close.
     */
    private final static int COLOR_THRESHOLD = 120;

    public CutOutModel() {
    }

    public void makeCutoutPic(Bitmap orgBitmap) {
        GPhotoJNI gPhotoJNI = new GPhotoJNI();
        long timeStart = System.currentTimeMillis();
        GLogger.d(TAG, "start makeCutoutPic jni cutout");
        // The native call gets the bitmap, the debackground folder and twice the CPU core count;
        // its boolean result is only logged, so callers learn the outcome through checkCutoutDone.
        boolean success = gPhotoJNI.DeBackground(orgBitmap, getDebackgroundCacheFolder(), SystemUtils.getCpuCoresNum() * 2);
        long timeEnd = System.currentTimeMillis();
        GLogger.d(TAG, "makeCutoutPic" + " success:" + success + ", time:" + (timeEnd - timeStart));
    }

    /**
     * Resolves the id_photo_cache folder under the app's disk cache directory; every other path in
     * this class is built on it.
     */
    public static String getCacheFolder() {
        final String cacheDir = ImageCache.getDiskCacheDir(PgCameraApplication.getAppContext(), "id_photo_cache").getAbsolutePath();
        FileUtils.checkFolder(cacheDir);
        return cacheDir;
    }

    public static String getDebackgroundCacheFolder() {
        final String dir = getCacheFolder() + File.separator + "debackground";
        FileUtils.checkFolder(dir);
        return dir;
    }

    public static String getOrgBgPicPath() {
        return getDebackgroundCacheFolder() + File.separator + "org_bg_img.jpg";
    }


    /**
     * Nested inside the debackground folder, which clearCacheFile deletes as a whole.
     */
    public static String getTestDebackgroundFolder() {
        final String dir = getCacheFolder() + File.separator + "debackground" + File.separator + "test";
        FileUtils.checkFolder(dir);
        return dir;
    }

    /**
     * 判断是否做好抠图的准备(是否保存好待抠的图片)
     */
    public boolean checkReadyToCutout() {
        // getInPics lists only flag_img.jpg, so readiness here means the guide image written by
        // saveAssistPhoto exists.
        String[] inPaths = getInPics();
        for (String in : inPaths) {
            File outFile = new File(in);
            if (!outFile.exists()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Removes the whole debackground folder through FileUtils.deleteFile, covering the inputs, the
     * cut-out results and the composed images alike.
     */
    public void clearCacheFile() {
        final String dir = getDebackgroundCacheFolder();
        FileUtils.deleteFile(dir);
    }

    /**
     * True only when both out_img1.jpg and out_img2.jpg exist; getBgPicPath and getAlphaPicPath
     * point at these same two files.
     */
    public static boolean checkCutoutDone(){
        String[] outs = getOutPics();
        for (String out : outs) {
            File outFile = new File(out);
            if (!outFile.exists()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Same file names as getOutPics, but under the test subfolder.
     */
    public static String[] getTestOutPics(){
        final String[] outs = {
                getTestDebackgroundFolder() + File.separator + "out_img1.jpg",
                getTestDebackgroundFolder() + File.separator + "out_img2.jpg"
        };
        return outs;
    }

    public static String[] getOutPics(){
        final String[] outs = {
                getDebackgroundCacheFolder() + File.separator + "out_img1.jpg",
                getDebackgroundCacheFolder() + File.separator + "out_img2.jpg"
        };
        return outs;
    }

    public static String[] getInPics(){
        final String[] ins = {
                getDebackgroundCacheFolder() + File.separator + "flag_img.jpg",
        };
        return ins;
    }

    /**
     * Same file as the second entry of getOutPics.
     */
    public static String getAlphaPicPath(){
        return getDebackgroundCacheFolder() + File.separator + "out_img2.jpg";
    }

    public static String getBgPicPath(){
        return getDebackgroundCacheFolder() + File.separator + "out_img1.jpg";
    }


    public static  String getOrgPicWithSkinEffectPath(){
        return getDebackgroundCacheFolder() + File.separator + "org_img_with_skin_effect.jpg";
    }

    public static String getAlphaPicWithSkinEffectPath(){
        return getDebackgroundCacheFolder() + File.separator + "out_img2_with_skin_effect.jpg";
    }

    public static String getBgPicWithSkinEffectPath(){
        return getDebackgroundCacheFolder() + File.separator + "out_img1_with_skin_effect.jpg";
    }


    public static String getFlagPicPath(){
        return getDebackgroundCacheFolder() + File.separator + "flag_img.jpg";
    }
    public static String getMadePicPath(){
        return getDebackgroundCacheFolder() + File.separator + "made_img.jpg";
    }
    public static String getMadePicWithoutSkinEffectPath(){
        return getDebackgroundCacheFolder() + File.separator + "made_img_no_skin_effect.jpg";
    }
    /**
     * Returns true only if both files are written. The photo goes to made_img.jpg (getMadePicPath)
     * and the guide goes to flag_img.jpg (getFlagPicPath, the file checkReadyToCutout looks for),
     * both at quality 100; a null argument writes nothing and returns false.
     */
    public static boolean saveAssistPhoto(Bitmap bitmapToCutout, FaceInfoRate faceInfoRate) {
        boolean success = false;
        if(bitmapToCutout != null && faceInfoRate != null){
            GLogger.d(TAG, "saveAssistPhoto, width:" + bitmapToCutout.getWidth() + ", height:" + bitmapToCutout.getHeight() + ",face:" + faceInfoRate);
            IDCameraGuideMaker guideMaker = new IDCameraGuideMaker();
            // The guide is drawn at a third of the photo size per side with integer division, e.g.
            // 1200x1600 gives 400x533.
            Bitmap guideBitmap = guideMaker.makeGuideBitmap(bitmapToCutout.getWidth() / 3, bitmapToCutout.getHeight() / 3, faceInfoRate);
            //存储待抠的原图和标志图
            final String folder = getDebackgroundCacheFolder();
            String guidePicPath = folder + File.separator + "flag_img.jpg";
            String madePicPath = folder + File.separator + "made_img.jpg";
            // If the first save throws, the guide is never written; if the second throws,
            // made_img.jpg stays on disk while the method still returns false.
            try {
                FileUtils.saveBitmap(madePicPath, bitmapToCutout, 100);
                FileUtils.saveBitmap(guidePicPath, guideBitmap, 100);
                success = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return success;
    }

    /**
     * 将抠好的前背景图和原图一起合成出来证件照
     * @param aOrgImage 计算后留下的前景,aAlphaImage:0-255分别代表跟存储的证件照背景色的占比,与aOrgImage合并出正确的证件照
     */
    public final static Bitmap compose(Bitmap aOrgImage, Bitmap aAlphaImage, int color) {
        // Blends per channel as out = a/255 * original + (1 - a/255) * color, where a is the same
        // channel of aAlphaImage. For a weight of 128, original red 200 and background red 0, out
        // is 128/255*200 ≈ 100.4, truncated to 100. aAlphaImage must be at least as large as
        // aOrgImage, and the input alpha bytes are ignored.
        final int aWidth = aOrgImage.getWidth();
        final int aHeight = aOrgImage.getHeight();
        final int[] colors = new int[aWidth * aHeight];
        for (int y = 0; y < aHeight; y++) {
            for (int x = 0; x < aWidth; x++) {
                final int orgPixel = aOrgImage.getPixel(x, y);
                final int alphaPixel = aAlphaImage.getPixel(x, y);
                final int oRed = (orgPixel & 0xFF0000) >> 16;
                final int oGreen = (orgPixel & 0xFF00) >> 8;
                final int oBlue = (orgPixel & 0xFF);

                final int aRed = (alphaPixel & 0xFF0000) >> 16;
                final int aGreen = (alphaPixel & 0xFF00) >> 8;
                final int aBlue = (alphaPixel & 0xFF);

                final int outRed = (int) ((float) aRed / 255 * oRed + (1 - (float) aRed / 255) * ((color & 0xFF0000) >> 16));
                final int outGreen = (int) ((float) aGreen / 255 * oGreen + (1 - (float) aGreen / 255) * ((color & 0xFF00) >> 8));
                final int outBlue = (int) ((float) aBlue / 255 * oBlue + (1 - (float) aBlue / 255) * (color & 0xFF));

                // Alpha is forced to 0xFF, so the result is always opaque; each channel stays
                // within 0..255, so the additions cannot carry into a neighbor.
                final int outPixel = 0xFF000000 + (outRed << 16) + (outGreen << 8) + outBlue;
                colors[y * aWidth + x] = outPixel;
            }
        }
        return Bitmap.createBitmap(colors, aWidth, aHeight, Bitmap.Config.ARGB_8888);
    }

    /**
     * make size to the standard idphoto
     */
    public Bitmap clipStandardFaceBitmap(final Bitmap oriBitmap, FaceInfoRate faceInfoRate){
        Bitmap aimBitmap = null;
        // Builds a 3:4 crop in which the face takes 56% of the width and the crop top sits at
        // headTop. Example: width 1000, faceLeft 0.3 and faceRight 0.58 give faceWidth 280, crop
        // width round(280/0.56) = 500, left 300 - (500-280)/2 = 190 and height 500*800/600 = 666.
        final int oriWidth = oriBitmap.getWidth();
        final int oriHeight = oriBitmap.getHeight();
        final int faceWidth = Math.round(oriWidth * (faceInfoRate.faceRight - faceInfoRate.faceLeft));
        final int widthClipDelta = Math.round(faceWidth / 0.56f);
        final int leftClipOri = Math.round(oriWidth * faceInfoRate.faceLeft);
        final int left = leftClipOri - (widthClipDelta - faceWidth) / 2;
        final int width = widthClipDelta;
        final int height = width * 800 / 600;
        final int top = Math.round(oriHeight * faceInfoRate.headTop);
        // Returns null rather than clipping when the crop would leave the source bitmap on any
        // side.
        if(left >= 0 && top >= 0 && (left + width) <= oriWidth && (top + height) <= oriHeight){
            aimBitmap = Bitmap.createBitmap(oriBitmap, left, top, width, height);
        }
        return aimBitmap;
    }

    /**
     * 返回true原图能按照比例制作证件照。
     */
    public boolean couldMakeIdPhoto(int oriWidth, int oriHeight,
                                    FaceInfoRate faceInfoRate) {
        boolean enableSave = false;
        // Face box size in source pixels, truncated; it must reach both 336 wide and 480 tall,
        // e.g. a face 0.3 of a 1000-px width gives 300 and fails.
        final int faceWidth = (int) (oriWidth * (faceInfoRate.faceRight - faceInfoRate.faceLeft));
        final int faceHeight = (int) (oriHeight * (faceInfoRate.faceBottom - faceInfoRate.faceTop));
        if(faceWidth >= 336 && faceHeight >= 480){
            enableSave = true;
        }

        return enableSave;
    }

    /**
     * Averages the top-left and top-right 30x30 corners as the background and a 30-pixel band
     * along the full bottom edge as the clothes, then returns true when the two are within
     * COLOR_THRESHOLD. A null bitmap returns false, and the isRecycled checks skip sampling on a
     * recycled bitmap.
     */
    public static boolean isBgColorCloseToClothes(final Bitmap bitmap, FaceInfoRate face){
        boolean isCloseTo = false;
        if(null != bitmap){
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            Rect leftBgRect = new Rect(0, 0, BG_COLOR_TEST_LENGTH, BG_COLOR_TEST_LENGTH);
            Rect rightBgRect = new Rect(width - BG_COLOR_TEST_LENGTH, 0, width, BG_COLOR_TEST_LENGTH);
            int[] leftColor = null;
            int[] rightColor = null;
            int[] bgColor = null;
            if(!bitmap.isRecycled()){
                leftColor = computeAverageColor(leftBgRect, bitmap);
                rightColor = computeAverageColor(rightBgRect, bitmap);
                bgColor = computeAverageColor(leftColor, rightColor);
            }
            Rect clothesBgRect = new Rect(0, height - BG_COLOR_TEST_LENGTH,
                    width, height);
            if(!bitmap.isRecycled()){
                int[] clothesColor = computeAverageColor(clothesBgRect, bitmap);
                isCloseTo = isColorWithinThreshold(bgColor, clothesColor);
            }
        }
        return isCloseTo;
    }

    /**
     * Returns true when the RGB Euclidean distance is below COLOR_THRESHOLD, meaning the colors
     * are close. For example, (200,200,200) against (100,100,100) is about 173, so it returns
     * false.
     */
    private static boolean isColorWithinThreshold(int[] color1, int[] color2){
        int tr = color1[0] - color2[0];
        int tg = color1[1] - color2[1];
        int tb = color1[2] - color2[2];
        double th = Math.sqrt(tr * tr + tg * tg + tb * tb);
        GLogger.d(TAG, "comput color threshold:" + th);
        return th < COLOR_THRESHOLD;
    }
    //生成一个数组表现rgb三种颜色的平均值
    private static int[] computeAverageColor(int[] color1, int[] color2){
        int[] color = null;
        // Returns null unless both inputs are non-null three-element arrays; channel means use
        // integer division, e.g. 201 and 100 give 150.
        if(null != color1 && null != color2 && color1.length == 3 && color2.length == 3  ) {
            color = new int[]{
                (color1[0] + color2[0]) / 2,
                    (color1[1] + color2[1]) / 2,
                    (color1[2] + color2[2]) / 2
            };
            GLogger.d(TAG, "computeAverage color1 and color2," +
                    " r:" + color[0] +
                    ", g:" + color[1] +
                    "b:" + color[2]);
        }
        return color;
    }
    /**
     * Sums the RGB channels over the rect in floats, column by column, and truncates each mean to
     * int; alpha is ignored.
     */
    private static int[] computeAverageColor(Rect rect, Bitmap bitmap){
        float r = 0;
        float g = 0;
        float b = 0;
        int pixelsCount = 0;
        for(int x = rect.left; x < rect.right; x++){
            for(int y = rect.top; y < rect.bottom; y++){
                int pixel = bitmap.getPixel(x, y);
                r += (pixel & 0xFF0000) >> 16;
                g += (pixel & 0xFF00) >> 8;
                b += (pixel & 0xFF);
                pixelsCount++;
            }
        }
        // An empty rect leaves pixelsCount at 0, so 0/0 gives NaN, which the int cast turns into
        // 0.
        r /= pixelsCount;
        g /= pixelsCount;
        b /= pixelsCount;
        GLogger.d(TAG, "computeAverageColor," +
                " r:" + r +
                ", g:" + g +
                "b:" + b);
        return new int[] {(int) r, (int) g, (int) b};
    }

}
