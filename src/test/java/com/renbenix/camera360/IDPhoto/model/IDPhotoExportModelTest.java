/*
 * Drives IDPhotoExportModel's export and exportV2 and records each listener callback as a string,
 * so a test can assert the exact order of calls. AsyncTask work runs inline, and finish idles the
 * main looper to deliver the queued callbacks. Each exported file is checked for its size and for
 * a blue corner, which shows the 200 x 100 source was centre-cropped rather than stretched.
 * Further tests cover skipping or overwriting an existing file and failing on a bad photo path.
 */
package com.renbenix.camera360.IDPhoto.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;

import com.renbenix.camera360.cart.CartAdapter;
import com.renbenix.camera360.shop.model.entity.Passport;
import com.renbenix.lib.util.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IDPhotoExportModelTest {
    /**
     * Each callback appends one entry, such as "pre 2", "progress 1/2" or "finish true".
     */
    private final List<String> calls = new ArrayList<>();
    private final IDPhotoExportModel model = new IDPhotoExportModel(new IDPhotoExportModel.OnExportListener() {
        @Override
        public void preStartExport(int total) {
            calls.add("pre " + total);
        }

        @Override
        public void onExportProgress(int current, int total) {
            calls.add("progress " + current + "/" + total);
        }

        @Override
        public void onExportFinish(boolean success) {
            calls.add("finish " + success);
        }
    });
    private File dir;
    private String photoPath;

    /** A 200 x 100 photo: red outer quarters around a blue centre, which a 3:4 export keeps alone. */
    @Before
    public void setUp() throws Exception {
        // Runs AsyncTask work on the calling thread, so a task is done by the time export returns.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        // Both the source photo and the exports live in the app's files dir.
        dir = RuntimeEnvironment.getApplication().getFilesDir();
        final Bitmap photo = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        final Paint paint = new Paint();
        paint.setColor(Color.BLUE);
        new Canvas(photo).drawRect(50, 0, 150, 100, paint);
        photoPath = new File(dir, "id photo.jpg").getPath();
        FileUtils.saveBitmap(photoPath, photo, 100);
    }

    /**
     * Public so IDPhotoExample can reuse it; the size travels as strings under the keys
     * passportWidth and passportHeight, and the exported file gets exactly that size.
     */
    public static Passport passport(int width, int height) {
        final Passport.TemplateData widthData = new Passport.TemplateData();
        widthData.key = "passportWidth";
        widthData.value = String.valueOf(width);
        final Passport.TemplateData heightData = new Passport.TemplateData();
        heightData.key = "passportHeight";
        heightData.value = String.valueOf(height);
        final Passport passport = new Passport();
        passport.templateData = Arrays.asList(widthData, heightData);
        return passport;
    }

    /**
     * exportV2 takes the size from the CartInfo fields and writes the saved path into the attached
     * Passport.
     */
    private static CartAdapter.CartInfo cartInfo(int width, int height) {
        final CartAdapter.CartInfo info = new CartAdapter.CartInfo();
        info.width = width;
        info.height = height;
        info.passport = new Passport();
        return info;
    }

    /**
     * A 3:4 crop of the 200 x 100 photo keeps the centre 75 x 100, about x 62–137, which lies
     * inside the blue band at x 50–150, so the corner pixel must be blue.
     */
    private void assertExported(String path, int width, int height) {
        final Bitmap out = BitmapFactory.decodeFile(path);
        assertEquals(width, out.getWidth());
        assertEquals(height, out.getHeight());
        final int corner = out.getPixel(0, 0);
        assertTrue(Color.blue(corner) > 200 && Color.red(corner) < 50);
    }

    /**
     * Runs the callbacks that the inline task posted to the main looper.
     */
    private void finish() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void exportWritesEachPassportSize() {
        final List<Passport> passports = Arrays.asList(passport(30, 40), passport(60, 80));
        model.export(passports, photoPath, dir.getPath(), false);
        finish();

        // pre reports the two files to write, and progress counts up to that total before finish.
        assertEquals(Arrays.asList("pre 2", "progress 1/2", "progress 2/2", "finish true"), calls);
        // The saved path is the folder plus "/id-photo_" + width + "x" + height + ".jpg".
        assertEquals(dir + "/id-photo_30x40.jpg", passports.get(0).savePath);
        assertExported(passports.get(0).savePath, 30, 40);
        assertExported(passports.get(1).savePath, 60, 80);
    }

    @Test
    public void exportV2WritesEachCartItemSize() {
        final List<CartAdapter.CartInfo> items = Arrays.asList(cartInfo(30, 40), cartInfo(60, 80));
        // Unlike export, exportV2 is given a folder that ends in "/".
        model.exportV2(items, photoPath, dir.getPath() + "/", false);
        finish();

        assertEquals(Arrays.asList("pre 2", "progress 1/2", "progress 2/2", "finish true"), calls);
        assertExported(dir + "/id-photo_30x40.jpg", 30, 40);
        assertExported(items.get(1).passport.savePath, 60, 80);
    }

    @Test
    public void existingFileIsSkippedUnlessOverride() throws Exception {
        final String path = dir + "/id-photo_30x40.jpg";
        // A 1 x 1 file already sits at the path the 30 x 40 export would use.
        FileUtils.saveBitmap(path, Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888), 100);

        // Without override the existing file isn't counted: pre reports 0, no progress follows,
        // and the file keeps its width of 1.
        model.export(Arrays.asList(passport(30, 40)), photoPath, dir.getPath(), false);
        finish();
        assertEquals(Arrays.asList("pre 0", "finish true"), calls);
        assertEquals(1, BitmapFactory.decodeFile(path).getWidth());

        calls.clear();
        // With override the same file is counted, rewritten at 30 x 40 and reported as progress
        // 1/1.
        model.export(Arrays.asList(passport(30, 40)), photoPath, dir.getPath(), true);
        finish();
        assertEquals(Arrays.asList("pre 1", "progress 1/1", "finish true"), calls);
        assertExported(path, 30, 40);
    }

    @Test
    public void emptyPathOrUnreadablePhotoFinishesFalse() {
        // An empty photo path finishes false at once, before the looper is idled and without any
        // pre call.
        model.export(Arrays.asList(passport(30, 40)), "", dir.getPath(), false);
        assertEquals(Arrays.asList("finish false"), calls);

        calls.clear();
        // A path to a missing file gets past the start, so pre 1 comes first, then finish false
        // once the photo can't be read.
        model.export(Arrays.asList(passport(30, 40)), dir + "/missing.jpg", dir.getPath(), false);
        finish();
        assertEquals(Arrays.asList("pre 1", "finish false"), calls);
    }
}
