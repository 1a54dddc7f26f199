/*
 * Holds metadata for one photo on its way to being saved, such as its size, orientation, location,
 * date taken and destination path. Each private field has a plain setter that stores the value as
 * given, with no checks, so callers fill in what they know in any order. isTimeWatermark is the
 * one public field and is set directly.
 */
package com.renbenix.camera360.save.processer;

import com.renbenix.lib.location.data.PGLocation;

public class PhotoProcesserItem {
    public boolean isTimeWatermark;
    private int mCameraModeIndex;
    private int mPhotoType;
    private int mTryCount;
    private String mProjectState;
    private int mOrientation;
    private int mWidth;
    private int mHeight;
    private long mElapsedTime;
    private String mVersion;
    /**
     * Kept as a PGLocation, whose toString gives back the exact string it was built from.
     */
    private PGLocation mLocation;
    private long mDateTaken;
    private String mDestPath;
    private String mEffectAlias;

    public void setCameraModeIndex(int cameraModeIndex) {
        mCameraModeIndex = cameraModeIndex;
    }

    public void setPhotoType(int photoType) {
        mPhotoType = photoType;
    }

    public void setTryCount(int tryCount) {
        mTryCount = tryCount;
    }

    public void setProjectState(String projectState) {
        mProjectState = projectState;
    }

    public void setOrientation(int orientation) {
        mOrientation = orientation;
    }

    public void setWidth(int width) {
        mWidth = width;
    }

    public void setHeight(int height) {
        mHeight = height;
    }

    public void setElapsedTime(long elapsedTime) {
        mElapsedTime = elapsedTime;
    }

    public void setVersion(String version) {
        mVersion = version;
    }

    public void setLocation(PGLocation location) {
        mLocation = location;
    }

    public void setDateTaken(long dateTaken) {
        mDateTaken = dateTaken;
    }

    public void setDestPath(String destPath) {
        mDestPath = destPath;
    }

    public void setEffectAlias(String effectAlias) {
        mEffectAlias = effectAlias;
    }
}
