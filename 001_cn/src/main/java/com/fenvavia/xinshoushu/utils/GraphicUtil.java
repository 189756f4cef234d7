package com.fenvavia.xinshoushu.utils;

import android.graphics.Bitmap;
import android.graphics.Rect;

/**
 * 图形处理工具类
 */
public class GraphicUtil {
    static {
        try {
            System.loadLibrary("AnySign");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static native void nSmoothBmp(Bitmap bmp);

    public static void SmoothBitmap(Bitmap bmp) {
        if (bmp == null || bmp.getWidth() == 0 || bmp.getHeight() == 0)
            return;
        else
            nSmoothBmp(bmp);
    }

    public native static void gBlur(Bitmap bmpOriginal, int radius, int iterations);

    public native static float calJoinedVelocity(float float1, float float2);

    public native static double calculateDistance(float x1, float y1, float x2, float y2);

    public native static int nBezierLength(float p1x, float p1y, float p2x, float p2y, float p3x, float p3y);

    public native static boolean openFaceDetector(String ptModelPath);

    public native static boolean releaseFaceDetector();

    private native static int nDoFaceDetect(Bitmap bitmap, Rect[] rects, float nReductionScale);

    public static int doFaceDetect(Bitmap bitmap, Rect[] rects, float nReductionScale) {
        if (bitmap == null || bitmap.isRecycled() || rects == null || nReductionScale < 0 || nReductionScale > 1)
            return 0;
        int len = rects.length;
        for (int i = 0; i < len; i++) {
            if (rects[i] == null) rects[i] = new Rect();
        }
        return nDoFaceDetect(bitmap, rects, nReductionScale);
    }

    public native static boolean openFaceRecognizer(String filepath);

    public native static void releaseFaceRecognizer();

    public native static boolean trainFaceRecognizer(Bitmap[] images, int[] labels);

    public native static void recognizeFace(Bitmap image, int[] outLabel);
}
