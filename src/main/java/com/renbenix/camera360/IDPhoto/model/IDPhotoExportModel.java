/*
 * Exports resized copies of one ID photo, one file per requested size, on a background thread.
 * export and exportV2 report onExportFinish(false) for empty paths. Otherwise they turn the size
 * list into a set of ExportInfo targets, report the set's size through preStartExport on the
 * caller's thread and start an ExportTask. The task decodes the original for each target, scales
 * it through IDPhotoMaker and saves it, sending progress and the final result to the same
 * listener. Targets whose file already exists are skipped unless override_export is set.
 */
package com.renbenix.camera360.IDPhoto.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.renbenix.camera360.cart.CartAdapter;
import com.renbenix.camera360.effect.model.entity.Effect;
import com.renbenix.camera360.save.processer.PhotoProcesserItem;
import com.renbenix.camera360.save.sandbox.SandBoxSql;
import com.renbenix.camera360.shop.model.entity.Passport;
import com.renbenix.lib.location.data.PGLocation;
import com.renbenix.lib.util.FileUtils;
import com.renbenix.lib.util.Util;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class IDPhotoExportModel {

    /**
     * May be null; every callback checks for it first.
     */
    private OnExportListener mListener;

    public IDPhotoExportModel(OnExportListener listener) {
        mListener = listener;
    }

    public IDPhotoExportModel() {

    }

    public void setOnExportListener(OnExportListener listener) {
        mListener = listener;
    }

    public void export(List<Passport> packageItems, String origPicPath, String destDirPath, boolean override_export) {
        // Empty or null paths end the export at once, without starting a task or calling
        // preStartExport.
        if (TextUtils.isEmpty(origPicPath) || TextUtils.isEmpty(destDirPath)) {
            if (mListener != null) {
                mListener.onExportFinish(false);
            }
            return;
        }

        Set<ExportInfo> exportInfoSet = makeExportList(packageItems, destDirPath, origPicPath, override_export);
        if (exportInfoSet == null) {
            if (mListener != null) {
                mListener.preStartExport(0);
            }
        } else if (mListener != null) {
            mListener.preStartExport(exportInfoSet.size());
        }
        // The arguments go in this order because doInBackground reads para[0] as the set and
        // para[1] as the path.
        new ExportTask(mListener).execute(exportInfoSet, origPicPath);
    }

    public void exportV2(List<CartAdapter.CartInfo> packageItems, String origPicPath, String destDirPath, boolean override_export) {
        if (TextUtils.isEmpty(origPicPath) || TextUtils.isEmpty(destDirPath)) {
            if (mListener != null) {
                mListener.onExportFinish(false);
            }
            return;
        }

        Set<ExportInfo> exportInfoSet = makeExportListV2(packageItems, destDirPath, origPicPath, override_export);
        if (exportInfoSet == null) {
            if (mListener != null) {
                mListener.preStartExport(0);
            }
        } else if (mListener != null) {
            mListener.preStartExport(exportInfoSet.size());
        }
        new ExportTask(mListener).execute(exportInfoSet, origPicPath);
    }

    /**
     * Unlike makeExportList, the size comes straight from each cart entry's width and height.
     */
    private Set<ExportInfo> makeExportListV2(List<CartAdapter.CartInfo> list, String exportDir, String orgPath, boolean override_export) {
        Set<ExportInfo> exportInfoSet = new HashSet<ExportInfo>();
        for (CartAdapter.CartInfo cartInfo : list) {
            int exportWidth = cartInfo.width;
            int exportHeight = cartInfo.height;
            String exportPath = getSavePath(exportDir, orgPath, exportWidth, exportHeight);
            // savePath is set on the passport even when the file is then skipped, so the entry
            // still points at the existing output.
            cartInfo.passport.savePath = exportPath;
            if (!override_export && new File(exportPath).exists()) {//不覆盖,并且目标文件存在,跳过该文件
                continue;
            } else {//目标文件不存在,或者覆盖,则接下来导出该文件
                ExportInfo exportInfo = new ExportInfo(exportPath, exportWidth, exportHeight);
                exportInfoSet.add(exportInfo);
            }
        }
        return exportInfoSet;
    }

    private static boolean exportInner(String origPicPath, ExportInfo exportInfo) {
        // The original is decoded again for every target; the scaled bitmap is recycled in finally
        // whether the save succeeds or throws.
        final Bitmap orig = BitmapFactory.decodeFile(origPicPath);
        final Bitmap bitmap = IDPhotoMaker.getTargetBitmap(orig, exportInfo.exportWidth, exportInfo.exportHeight);
        if (bitmap != null) {
            try {
                FileUtils.saveBitmap(exportInfo.exportPath, bitmap, 100);
                return true;
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                bitmap.recycle();
            }
        }
        // Reached when getTargetBitmap returns null or the save throws.
        return false;
    }

    /**
     * Builds a finished sandbox record for an exported file. The taken time and location come from
     * SandBoxSql by the original path; if the time lookup throws, they stay 0 and null, and if
     * only the location lookup throws, the time is kept.
     */
    private static PhotoProcesserItem createSandBoxItem(String origPicPath, String destPath, int width, int height) {
        long dateTaken = 0;
        PGLocation pgLocation = null;
        try {
            dateTaken = SandBoxSql.getInstance().getTakenTimeFromPath(origPicPath);
            pgLocation = new PGLocation(SandBoxSql.getInstance().getLocationFromPath(origPicPath));
        } catch (Exception e) {
            e.printStackTrace();
        }
        final PhotoProcesserItem sandboxItem = new PhotoProcesserItem();
        sandboxItem.setCameraModeIndex(0);
        sandboxItem.setPhotoType(205);
        sandboxItem.setTryCount(0);
        sandboxItem.setProjectState("finished");
        sandboxItem.setOrientation(0);
        sandboxItem.setWidth(width);
        sandboxItem.setHeight(height);
        sandboxItem.setElapsedTime(dateTaken);
        sandboxItem.setVersion(String.valueOf(Util.getVersionCode()));
        sandboxItem.isTimeWatermark = false;
        sandboxItem.setLocation(pgLocation);
        sandboxItem.setDateTaken(dateTaken);
        sandboxItem.setDestPath(destPath);
        sandboxItem.setEffectAlias(Effect.EFFECT_NONE.key);
        return sandboxItem;
    }

    /**
     * Names the output after the original file name up to its first dot, plus the size, with
     * spaces turned into hyphens. E.g. dir /out, input /x/my photo.v2.jpg and 358x441 give
     * /out/my-photo_358x441.jpg; a null argument gives null.
     */
    private String getSavePath(String savePath, String inPath, int exportWidth, int exportHeight) {
        String exportPath = null;
        if (savePath != null && inPath != null) {
            String exportDir = savePath;
            if (!exportDir.endsWith(File.separator)) {
                exportDir += File.separator;
            }
            File inFile = new File(inPath);
            String inPathName = inFile.getName();
            String inPicName = inPathName.split("\\.")[0];
            String outputImgName = inPicName + "_" + exportWidth + "x" + exportHeight + ".jpg";
            outputImgName = outputImgName.replaceAll(" ", "-");
            exportPath = exportDir + outputImgName;
        }
        return exportPath;
    }

    /**
     * Reads the size from the template entries keyed passportWidth and passportHeight; a missing
     * key leaves that side at 0, and a non-numeric value throws NumberFormatException out of
     * export.
     */
    private Set<ExportInfo> makeExportList(List<Passport> list, String exportDir, String orgPath, boolean override_export) {
        Set<ExportInfo> exportInfoSet = new HashSet<ExportInfo>();
        for (Passport passport : list) {
            int exportWidth = 0;
            int exportHeight = 0;
            for (Passport.TemplateData data : passport.templateData) {
                if (data.key.equals("passportWidth")) {
                    exportWidth = Integer.valueOf(data.value);
                } else if (data.key.equals("passportHeight")) {
                    exportHeight = Integer.valueOf(data.value);
                }

            }
            String exportPath = getSavePath(exportDir, orgPath, exportWidth, exportHeight);
            passport.savePath = exportPath;
            if (!override_export && new File(exportPath).exists()) {//不覆盖,并且目标文件存在,跳过该文件
                continue;
            } else {//目标文件不存在,或者覆盖,则接下来导出该文件
                ExportInfo exportInfo = new ExportInfo(exportPath, exportWidth, exportHeight);
                exportInfoSet.add(exportInfo);
            }
        }
        return exportInfoSet;
    }

    /**
     * preStartExport and a failed path check arrive on the caller's thread; progress and finish
     * come from ExportTask on the UI thread.
     */
    public interface OnExportListener {
        public void preStartExport(int total);

        public void onExportProgress(int current, int total);

        public void onExportFinish(boolean success);
    }

    private static final class ExportInfo {
        public String exportPath;
        public int exportWidth;
        public int exportHeight;
        public String color;

        public ExportInfo(String exportPath, int exportWidth, int exportHeight) {
            this.exportPath = exportPath;
            this.exportWidth = exportWidth;
            this.exportHeight = exportHeight;
        }

        /**
         * Hashes only width and height while equals also compares the path, so equal objects
         * always share a hash; since the path is built from the size, two requests of the same
         * size collapse into one target.
         */
        @Override
        public int hashCode() {
            int result = 17;
            result = 31 * result + exportWidth;
            result = 31 * result + exportHeight;
            return result;
        }

        @Override
        public boolean equals(Object other) {
            return this == other || (other instanceof ExportInfo)
                    && (exportPath.equals(((ExportInfo) other).exportPath))
                    && (exportWidth == ((ExportInfo) other).exportWidth)
                    && (exportHeight == ((ExportInfo) other).exportHeight);
        }
    }

    private static class ExportTask extends AsyncTask<Object, Integer, Boolean> {

        private OnExportListener mListener;

        public ExportTask(OnExportListener exportListener) {
            this.mListener = exportListener;
        }

        @Override
        protected Boolean doInBackground(Object... para) {
            Set<ExportInfo> exportInfoSet = (Set<ExportInfo>) para[0];
            String origPicPath = (String) para[1];
            int current = 0;
            int total = exportInfoSet.size();

            // Targets are processed in HashSet order, not list order, and progress is published
            // after each success with a 1-based count.
            for (ExportInfo exportInfo : exportInfoSet) {
                current += 1;
                if (!exportInner(origPicPath, exportInfo)) {
                    return false;
                }
                publishProgress(current, total);
            }

            return true;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            if (mListener != null) {
                mListener.onExportProgress(values[0], values[1]);
            }
        }

        /**
         * Runs on the UI thread with the value doInBackground returned.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            if (mListener != null) {
                mListener.onExportFinish(result);
            }
        }
    }
}
