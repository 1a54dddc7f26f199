package com.renbenix.camera360.IDPhoto.model;

/**
 * Where the face lies in a photo: x, left and right are fractions of the photo's width; y, top,
 * bottom and headTop are fractions of its height.
 */
public class FaceInfoRate {
    public float faceLeft;
    public float faceTop;
    public float faceRight;
    public float faceBottom;
    public float headTop;
    public float leftEyeX;
    public float leftEyeY;
    public float rightEyeX;
    public float rightEyeY;

    @Override
    public String toString() {
        return "FaceInfoRate{face:" + faceLeft + "," + faceTop + "," + faceRight + "," + faceBottom
                + ", headTop:" + headTop
                + ", leftEye:" + leftEyeX + "," + leftEyeY
                + ", rightEye:" + rightEyeX + "," + rightEyeY + "}";
    }
}
