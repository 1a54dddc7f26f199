/*
 * Draws a guide image that marks the head and eye positions from a FaceInfoRate, whose fields are
 * used as fractions of the bitmap width and height. Each makeGuideBitmap call first stores the
 * size, the face and the face-center x in fields, then runs the private draw helpers, which read
 * those fields and share one Paint. The helpers therefore depend on that setup, and every call
 * overwrites the previous call's state.
 */
package com.renbenix.camera360.IDPhoto.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

/**
 * 在图上画出与人脸位置相对应的标志图。
 */
public class IDCameraGuideMaker {

    private Paint mPaint;
    private FaceInfoRate mFace;
    private int mWidth;
    private int mHeight;
    /**
     * Horizontal midpoint between the eyes in pixels, e.g. eye rates 0.4 and 0.6 on a 300-px width
     * give 150.
     */
    private float mFaceCenterX;

    private final static int GUIDE_LINE_STROKE_WIDTH = 10;
    //估算的比头部大得多的白色区域
    private static final int EVALUATE_HEAD_TOP_ERROR = 50;

    public IDCameraGuideMaker(){
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(GUIDE_LINE_STROKE_WIDTH);
    }

    /**
     * 在原来的图上画上导航线，返回复制的图，不进行模糊。
     */
    public Bitmap makeGuideBitmap(Bitmap bitmap, FaceInfoRate faceInfoRate){
        // Draws on a mutable ARGB_8888 copy, so the passed bitmap is left as it was; only the head
        // outline and the eye cross go on this copy.
        Bitmap newBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        mWidth = newBitmap.getWidth();
        mHeight = newBitmap.getHeight();
        mFace = faceInfoRate;
        float eyeLeftRightDistance = faceInfoRate.rightEyeX - faceInfoRate.leftEyeX;
        mFaceCenterX = (faceInfoRate.leftEyeX + eyeLeftRightDistance / 2) * mWidth;

        final Canvas canvas = new Canvas(newBitmap);
        drawHeadArc(canvas);
        drawEyeCross(canvas);
        return newBitmap;
    }

    /**
     * create a new bitmap
     */
    public Bitmap makeGuideBitmap(int width, int height, FaceInfoRate faceInfoRate){
        final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        mWidth = width;
        mHeight = height;
        mFace = faceInfoRate;
        float eyeLeftRightDistance = faceInfoRate.rightEyeX - faceInfoRate.leftEyeX;
        mFaceCenterX = (faceInfoRate.leftEyeX + eyeLeftRightDistance / 2) * mWidth;

        final Canvas canvas = new Canvas(bitmap);
        // Order matters: drawColor covers the whole canvas, so the gray fill must come first,
        // followed by the black top area, the black head outline, the white eye cross and the
        // white bottom oval.
        drawBg(canvas);
        drawTopRect(canvas);
        drawHeadArc(canvas);
        drawEyeCross(canvas);
        drawBottom(canvas);
        return bitmap;
    }
    private void drawBg(Canvas canvas){
        canvas.drawColor(Color.GRAY);
    }
    private void drawTopRect(Canvas canvas){
        mPaint.setColor(Color.BLACK);
        mPaint.setStyle(Paint.Style.FILL);
        //最多留一部分最长的白色空隙为了好看
        final  float headTop = mFace.headTop * mHeight - EVALUATE_HEAD_TOP_ERROR;
        canvas.drawRect(0, 0, mWidth, headTop, mPaint);

    }

    private void drawHeadArc(Canvas canvas){
        mPaint.setColor(Color.BLACK);
        mPaint.setStyle(Paint.Style.STROKE);
        //最多留一部分最长的白色空隙为了好看
        final  float headTop = mFace.headTop * mHeight - EVALUATE_HEAD_TOP_ERROR;
        // Clamps to the top edge when the head top is less than EVALUATE_HEAD_TOP_ERROR pixels
        // from it.
        final float headArcY = headTop >= 0 ? headTop : 0;
        final float eyeLeftY = mFace.leftEyeY * mHeight;
        final float eyeRightY = mFace.rightEyeY * mHeight;
        Path p = new Path();
        // Two quadratic curves start at the face center on the top line and bend through the top
        // corners down to the left and right edges, each at that eye's height.
        p.moveTo(mFaceCenterX, headArcY);
        p.quadTo(0, headArcY, 0, eyeLeftY);
        p.moveTo(mFaceCenterX, headArcY);
        p.quadTo(mWidth, headArcY, mWidth, eyeRightY);
        canvas.drawPath(p, mPaint);
    }

    private void drawEyeCross(Canvas canvas){
        mPaint.setColor(Color.WHITE);
        mPaint.setStyle(Paint.Style.STROKE);
        canvas.drawLine(mFace.leftEyeX * mWidth, mFace.leftEyeY * mHeight,
                mFace.rightEyeX * mWidth, mFace.rightEyeY * mHeight, mPaint);
        // The vertical line starts at the unshifted head top and runs to the bottom edge.
        canvas.drawLine(mFaceCenterX, mFace.headTop * mHeight, mFaceCenterX, mHeight, mPaint);
    }


    private void drawBottom(Canvas canvas){
        mPaint.setColor(Color.WHITE);
        mPaint.setStyle(Paint.Style.FILL);
        final float evaluateWidthRate = 0.9f;
        final float evaluateHeightRate = 0.2f;
        final int width = (int) (mWidth * evaluateWidthRate);
        final int height = (int) (mHeight * evaluateHeightRate);
        final int left =  (mWidth - width) / 2;
        final int top = mHeight - height;
        // The oval is 90% of the width and 20% of the height, centered, and shifted down by half
        // its height so only its upper half shows; e.g. 400x600 gives RectF(20, 540, 380, 660),
        // visible from 540 to 600.
        final RectF rectF = new RectF(left, top + height / 2, left + width, mHeight + height / 2);
        canvas.drawOval(rectF, mPaint);
    }

}
