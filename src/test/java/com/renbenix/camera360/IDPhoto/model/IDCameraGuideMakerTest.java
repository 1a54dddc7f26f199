/*
 * Checks the ID camera guide, drawn first on a blank 300 x 450 canvas and then over a photo, by
 * probing single pixels that the face fractions place on each drawn shape. The face helper's
 * comment gives the key positions. The photo test also confirms that only the arc, cross and oval
 * are drawn over a photo, and that the source bitmap is left untouched.
 */
package com.renbenix.camera360.IDPhoto.model;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IDCameraGuideMakerTest {
    private static final int PHOTO = 0xFF3366CC;

    /** On 300 x 450: head top at y 135, so the arc starts at y 85; eyes at (120, 225) and (180, 225). */
    private static FaceInfoRate face() {
        // A face box of 0.3–0.7 both ways gives x 90–210 and y 135–315 on 300 x 450, and headTop
        // 0.3 also gives y 135.
        final FaceInfoRate face = CutOutModelTest.face(0.3f, 0.3f, 0.7f, 0.7f, 0.3f);
        face.leftEyeY = 0.5f;
        face.rightEyeY = 0.5f;
        return face;
    }

    @Test
    public void guideBitmapDrawsBandArcCrossAndOvalOnGrey() {
        final Bitmap guide = new IDCameraGuideMaker().makeGuideBitmap(300, 450, face());
        assertEquals(300, guide.getWidth());
        assertEquals(450, guide.getHeight());
        // (30, 300) and (10, 440) fall outside every shape and stay grey; (150, 40) lies above the
        // arc and is black; (130, 88) lies on the arc just below its start at y 85.
        assertEquals(Color.GRAY, guide.getPixel(30, 300));
        assertEquals(Color.BLACK, guide.getPixel(150, 40));
        assertEquals(Color.BLACK, guide.getPixel(130, 88));
        // (130, 225) lies on the eye line between the eyes at x 120 and 180; (150, 300) lies
        // inside the face box; (60, 440) lies near the bottom edge.
        assertEquals(Color.WHITE, guide.getPixel(130, 225));
        assertEquals(Color.WHITE, guide.getPixel(150, 300));
        assertEquals(Color.WHITE, guide.getPixel(60, 440));
        assertEquals(Color.GRAY, guide.getPixel(10, 440));
    }

    @Test
    public void guideOverPhotoDrawsArcAndCrossOnACopy() {
        final Bitmap photo = Bitmap.createBitmap(300, 450, Bitmap.Config.ARGB_8888);
        photo.eraseColor(PHOTO);

        final Bitmap guide = new IDCameraGuideMaker().makeGuideBitmap(photo, face());
        // Over a photo the arc, cross and oval still appear at the same points.
        assertEquals(Color.BLACK, guide.getPixel(130, 88));
        assertEquals(Color.WHITE, guide.getPixel(130, 225));
        assertEquals(Color.WHITE, guide.getPixel(150, 300));
        // The points that were black or white on the blank guide at (150, 40) and (60, 440) keep
        // the photo colour here, and the source photo stays unchanged because the drawing goes
        // onto a copy.
        assertEquals(PHOTO, guide.getPixel(150, 40));
        assertEquals(PHOTO, guide.getPixel(60, 440));
        assertEquals(PHOTO, photo.getPixel(130, 88));
        assertEquals(PHOTO, photo.getPixel(130, 225));
    }
}
