/*
 * Reads the photo path and output folder from system properties and parses nine face fractions,
 * falling back to CENTRED_FACE. It prints the size and colour checks, then writes the camera guide
 * drawn over the photo. Next it stores the assist photo, runs the cutout, composes the result over
 * ID_BLUE and crops it to the standard 3:4 face photo. Finally it exports two passport sizes
 * through IDPhotoExportModel, with AsyncTask work run inline and the main looper idled so the
 * callbacks arrive. Each step must succeed before the next, and check stops the run with a message
 * at the first one that fails.
 */
package com.renbenix.camera360.IDPhoto;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;

import com.renbenix.camera360.IDPhoto.model.CutOutModel;
import com.renbenix.camera360.IDPhoto.model.FaceInfoRate;
import com.renbenix.camera360.IDPhoto.model.IDCameraGuideMaker;
import com.renbenix.camera360.IDPhoto.model.IDPhotoExportModel;
import com.renbenix.camera360.IDPhoto.model.IDPhotoExportModelTest;
import com.renbenix.camera360.shop.model.entity.Passport;
import com.renbenix.lib.util.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * The start a user runs: walks the ID-photo flow once on a photo, in the app that the host
 * (Robolectric) creates from the manifest. Not a test; the plain "mvn -B test" skips it.
 * <pre>
 * mvn -q test -Dtest=IDPhotoExample -Dphoto=PHOTO.jpg -Dout=FOLDER
 *     [-Dface=faceLeft,faceTop,faceRight,faceBottom,headTop,leftEyeX,leftEyeY,rightEyeX,rightEyeY]
 * </pre>
 */
@RunWith(RobolectricTestRunner.class)
public class IDPhotoExample {
    /** A head and shoulders in the middle of the photo. */
    private static final String CENTRED_FACE = "0.3,0.25,0.7,0.6,0.15,0.4,0.4,0.6,0.4";
    /**
     * Colour passed to compose as the new background.
     */
    private static final int ID_BLUE = 0xFF438EDB;

    /**
     * Throws instead of asserting, so a failed step ends the run with the given message.
     */
    private static void check(boolean ok, String failure) {
        if (!ok) {
            throw new IllegalStateException(failure);
        }
    }

    /**
     * Writes a JPEG at quality 95 and returns its path; the standard photo's path is later handed
     * to export.
     */
    private static String save(Bitmap bitmap, String folder, String name) throws Exception {
        final String path = folder + File.separator + name;
        FileUtils.saveBitmap(path, bitmap, 95);
        System.out.println("wrote " + path);
        return path;
    }

    @Test
    public void run() throws Exception {
        // An unreadable or missing file decodes to null, which the next check reports.
        final Bitmap photo = BitmapFactory.decodeFile(System.getProperty("photo"));
        check(photo != null, "can't read the photo " + System.getProperty("photo"));
        final String out = System.getProperty("out");
        // Creates the output folder if it is missing, because every save below writes straight
        // into it.
        FileUtils.checkFolder(out);
        // The values must come in the order of the fields below; fewer than nine makes the
        // indexing below throw.
        final String[] rates = System.getProperty("face", CENTRED_FACE).split(",");
        final FaceInfoRate face = new FaceInfoRate();
        face.faceLeft = Float.parseFloat(rates[0]);
        face.faceTop = Float.parseFloat(rates[1]);
        face.faceRight = Float.parseFloat(rates[2]);
        face.faceBottom = Float.parseFloat(rates[3]);
        face.headTop = Float.parseFloat(rates[4]);
        face.leftEyeX = Float.parseFloat(rates[5]);
        face.leftEyeY = Float.parseFloat(rates[6]);
        face.rightEyeX = Float.parseFloat(rates[7]);
        face.rightEyeY = Float.parseFloat(rates[8]);

        // These two checks only print their result; neither stops the run.
        final CutOutModel model = new CutOutModel();
        System.out.println("couldMakeIdPhoto: " + model.couldMakeIdPhoto(photo.getWidth(), photo.getHeight(), face));
        System.out.println("isBgColorCloseToClothes: " + CutOutModel.isBgColorCloseToClothes(photo, face));
        save(new IDCameraGuideMaker().makeGuideBitmap(photo, face), out, "guide.jpg");

        // Stores the files the cutout reads, so it must come before makeCutoutPic.
        check(CutOutModel.saveAssistPhoto(photo, face), "saveAssistPhoto failed");
        model.makeCutoutPic(photo);
        // The cutout's outcome is judged from the files it left, not from a value returned by
        // makeCutoutPic.
        check(CutOutModel.checkCutoutDone(), "the cutout wrote nothing");
        // The background picture and alpha mask are read back from disk and blended with ID_BLUE.
        final Bitmap composed = CutOutModel.compose(BitmapFactory.decodeFile(CutOutModel.getBgPicPath()),
                BitmapFactory.decodeFile(CutOutModel.getAlphaPicPath()), ID_BLUE);
        save(composed, out, "composed.jpg");
        // Null when the 3:4 box around the face would reach beyond the photo.
        final Bitmap standard = model.clipStandardFaceBitmap(composed, face);
        check(standard != null, "the 3:4 crop would leave the photo");
        final String standardPath = save(standard, out, "standard.jpg");

        // Makes AsyncTask work run on the calling thread, so export's task runs at once; its
        // results still land on the main looper, which is idled below.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        // Two templates, each naming the pixel width and height of one exported file.
        final List<Passport> passports = Arrays.asList(IDPhotoExportModelTest.passport(295, 413),
                IDPhotoExportModelTest.passport(413, 579));
        // One-element array, so the anonymous listener can record the result through a final
        // local.
        final boolean[] exported = {false};
        // The final true tells export to overwrite files of the same size that already exist.
        new IDPhotoExportModel(new IDPhotoExportModel.OnExportListener() {
            @Override
            public void preStartExport(int total) {
                System.out.println("preStartExport(" + total + ")");
            }

            @Override
            public void onExportProgress(int current, int total) {
                System.out.println("onExportProgress(" + current + ", " + total + ")");
            }

            @Override
            public void onExportFinish(boolean success) {
                System.out.println("onExportFinish(" + success + ")");
                exported[0] = success;
            }
        }).export(passports, standardPath, out, true);
        // Delivers the queued progress and finish callbacks; without it exported[0] would stay
        // false.
        shadowOf(Looper.getMainLooper()).idle();
        check(exported[0], "the export failed");
        // export has filled in each passport's savePath by now.
        for (Passport passport : passports) {
            System.out.println("wrote " + passport.savePath);
        }
    }
}
