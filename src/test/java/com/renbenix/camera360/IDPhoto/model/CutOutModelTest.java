/*
 * Checks each step of CutOutModel on synthetic bitmaps under Robolectric: storing the assist
 * photo, the cutout and compose, the 3:4 face crop, the minimum-size check, the background against
 * clothes colour test, and cache cleanup. The face helper builds a FaceInfoRate from fractions
 * with fixed eyes. portrait draws a plain background with a solid figure block, so the cutout has
 * a clear edge to find. Compose results are compared within a tolerance, because the pictures pass
 * through JPEG files on the way.
 */
package com.renbenix.camera360.IDPhoto.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.renbenix.camera360.PgCameraApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CutOutModelTest {
    /**
     * Two clearly different colours, so the cutout mask can tell the figure from the background.
     */
    private static final int BACKGROUND = 0xFF80C080;
    private static final int FIGURE = 0xFFD02020;

    private final CutOutModel model = new CutOutModel();

    /**
     * Package-visible so other tests reuse it; the eyes are fixed at 0.4 and 0.6 across and 0.75
     * down, so only the face box and headTop vary.
     */
    static FaceInfoRate face(float left, float top, float right, float bottom, float headTop) {
        final FaceInfoRate face = new FaceInfoRate();
        face.faceLeft = left;
        face.faceTop = top;
        face.faceRight = right;
        face.faceBottom = bottom;
        face.headTop = headTop;
        face.leftEyeX = 0.4f;
        face.leftEyeY = 0.75f;
        face.rightEyeX = 0.6f;
        face.rightEyeY = 0.75f;
        return face;
    }

    /** A plain background with a figure filling the middle third from 60% of the height down. */
    private static Bitmap portrait() {
        // The figure rectangle covers x 100–200 of 300, the middle third, and y 270–450 of 450,
        // from 60% of the height down.
        final Bitmap photo = Bitmap.createBitmap(300, 450, Bitmap.Config.ARGB_8888);
        photo.eraseColor(BACKGROUND);
        final Paint paint = new Paint();
        paint.setColor(FIGURE);
        new Canvas(photo).drawRect(100, 270, 200, 450, paint);
        return photo;
    }

    /**
     * Allows 12 per channel because compose reads pictures the cutout saved as JPEG, which shifts
     * colours slightly.
     */
    private static void assertColorNear(int expected, int actual) {
        assertEquals(Color.red(expected), Color.red(actual), 12);
        assertEquals(Color.green(expected), Color.green(actual), 12);
        assertEquals(Color.blue(expected), Color.blue(actual), 12);
    }

    @Test
    public void saveAssistPhotoMakesCutoutReady() {
        // Before any assist photo is saved the model is not ready, and a null photo returns false
        // without making it ready.
        assertFalse(model.checkReadyToCutout());
        assertFalse(CutOutModel.saveAssistPhoto(null, face(0.3f, 0.6f, 0.7f, 0.9f, 0.6f)));
        assertFalse(model.checkReadyToCutout());

        assertTrue(CutOutModel.saveAssistPhoto(portrait(), face(0.3f, 0.6f, 0.7f, 0.9f, 0.6f)));
        assertTrue(model.checkReadyToCutout());
        // The made picture keeps the photo's height of 450.
        assertEquals(450, BitmapFactory.decodeFile(CutOutModel.getMadePicPath()).getHeight());
        // The flag picture is 100 x 150, a third of the 300 x 450 photo on each side.
        final Bitmap flag = BitmapFactory.decodeFile(CutOutModel.getFlagPicPath());
        assertEquals(100, flag.getWidth());
        assertEquals(150, flag.getHeight());
    }

    @Test
    public void cutoutThenComposePutsColourWhereBackgroundWas() {
        final Bitmap photo = portrait();
        CutOutModel.saveAssistPhoto(photo, face(0.3f, 0.6f, 0.7f, 0.9f, 0.6f));
        // Saving the assist photo alone does not count as a finished cutout.
        assertFalse(CutOutModel.checkCutoutDone());

        model.makeCutoutPic(photo);
        assertTrue(CutOutModel.checkCutoutDone());

        final Bitmap composed = CutOutModel.compose(BitmapFactory.decodeFile(CutOutModel.getBgPicPath()),
                BitmapFactory.decodeFile(CutOutModel.getAlphaPicPath()), Color.BLUE);
        // (20, 20) and (40, 400) lie in the background, outside x 100–200, so they must take the
        // new colour; (150, 380) lies inside the figure and keeps its colour.
        assertColorNear(Color.BLUE, composed.getPixel(20, 20));
        assertColorNear(Color.BLUE, composed.getPixel(40, 400));
        assertColorNear(FIGURE, composed.getPixel(150, 380));
    }

    @Test
    public void composeBlendsEachChannelByAlpha() {
        final Bitmap org = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        org.eraseColor(0xFFFF0000);
        final Bitmap alpha = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        alpha.eraseColor(0xFFFF0080);

        // Blue expects 127 ± 1: the mask's blue channel is 0x80, about half of 255, so the result
        // lies midway between the foreground's 0 and the colour's 255.
        final int out = CutOutModel.compose(org, alpha, 0xFF00FFFF).getPixel(0, 0);
        // red: all foreground; green: all colour; blue: half and half
        assertEquals(255, Color.red(out));
        assertEquals(255, Color.green(out));
        assertEquals(127, Color.blue(out), 1);
    }

    @Test
    public void clipStandardFaceBitmapCropsThreeByFourOrGivesNull() {
        // The pixels at (190, 200) and (689, 865) mark where the crop's top-left and bottom-right
        // corners must land.
        final Bitmap photo = Bitmap.createBitmap(1000, 1000, Bitmap.Config.ARGB_8888);
        photo.setPixel(190, 200, Color.RED);
        photo.setPixel(689, 865, Color.GREEN);

        // Expected box: 500 wide and 666 high (500 × 4 / 3, rounded down). Its left edge is 190,
        // which is the face centre x of (300 + 580) / 2 = 440 minus 250. Its top is headTop 0.2 ×
        // 1000 = 200.
        final Bitmap crop = model.clipStandardFaceBitmap(photo, face(0.3f, 0.3f, 0.58f, 0.6f, 0.2f));
        assertEquals(500, crop.getWidth());
        assertEquals(666, crop.getHeight());
        assertEquals(Color.RED, crop.getPixel(0, 0));
        assertEquals(Color.GREEN, crop.getPixel(499, 665));

        // With headTop at 0.4 the top would be 400, and 400 + 666 = 1066 passes the photo's 1000
        // rows, so null is expected.
        assertNull(model.clipStandardFaceBitmap(photo, face(0.3f, 0.3f, 0.58f, 0.6f, 0.4f)));
    }

    @Test
    public void couldMakeIdPhotoNeedsFaceOf336By480() {
        // A face half the photo's size: 672 × 0.5 = 336 and 960 × 0.5 = 480 just pass, while 670
        // gives 335 and 958 gives 479, each one pixel short.
        final FaceInfoRate face = face(0f, 0f, 0.5f, 0.5f, 0f);
        assertTrue(model.couldMakeIdPhoto(672, 960, face));
        assertFalse(model.couldMakeIdPhoto(670, 960, face));
        assertFalse(model.couldMakeIdPhoto(672, 958, face));
    }

    @Test
    public void isBgColorCloseToClothesComparesTopCornersWithBottomStrip() {
        // White top with a strip from y 70 down, below the face box that ends at y 60. The strip's
        // first colour is one the test expects to count as close to the background; Color.DKGRAY
        // then must not.
        final Bitmap photo = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.WHITE);
        final Paint paint = new Paint();
        paint.setColor(0xFFE0E0E0);
        new Canvas(photo).drawRect(0, 70, 100, 100, paint);
        assertTrue(CutOutModel.isBgColorCloseToClothes(photo, face(0.3f, 0.3f, 0.7f, 0.6f, 0.2f)));

        paint.setColor(Color.DKGRAY);
        new Canvas(photo).drawRect(0, 70, 100, 100, paint);
        assertFalse(CutOutModel.isBgColorCloseToClothes(photo, face(0.3f, 0.3f, 0.7f, 0.6f, 0.2f)));
    }

    @Test
    public void cacheFoldersLieInAppCacheAndClearRemovesDebackground() throws Exception {
        // Robolectric builds the app from the manifest, so getAppContext is set; the debackground
        // folder must lie under the app's cache dir in id_photo_cache, and a file placed in the
        // test folder must vanish with it on clearCacheFile.
        final Context app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof PgCameraApplication);
        final File debackground = new File(CutOutModel.getDebackgroundCacheFolder());
        assertTrue(debackground.isDirectory());
        assertTrue(debackground.getPath().startsWith(app.getCacheDir().getPath() + "/id_photo_cache/"));
        assertTrue(new File(CutOutModel.getTestDebackgroundFolder(), "out_img1.jpg").createNewFile());

        model.clearCacheFile();
        assertFalse(debackground.exists());
    }
}
