/*
 * Smooths signature bitmaps in Java and computes stroke geometry, and it wraps native blur and
 * face detection and recognition from a library loaded when the class initializes. SmoothBitmap
 * checks its input before running the smoothing pass. doFaceDetect validates its arguments and
 * fills the rectangle array before it calls native code.
 */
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
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 边缘平滑：每个像素的透明度取3x3邻域(1-2-1加权)的均值，透明像素取最不透明邻点的颜色
     */
    private static void nSmoothBmp(Bitmap bmp) {
        // Immutable bitmaps are left as they are, because setPixels needs a mutable bitmap.
        if (!bmp.isMutable())
            return;
        int w = bmp.getWidth(), h = bmp.getHeight();
        // Reading from src and writing to dst keeps every average based on the original alphas,
        // whatever the scan order.
        int[] src = new int[w * h], dst = new int[w * h];
        bmp.getPixels(src, 0, w, 0, 0, w, h);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int own = src[y * w + x], rgb = own & 0xFFFFFF, best = own >>> 24, sum = 0, weight = 0;
                for (int dy = -1; dy <= 1; dy++) {
                    for (int dx = -1; dx <= 1; dx++) {
                        if (x + dx < 0 || y + dy < 0 || x + dx >= w || y + dy >= h)
                            continue;
                        // Weights are 4 at the center, 2 at edge neighbors and 1 at corners, 16 in
                        // total inside the image. Border pixels divide by a smaller total, for
                        // example 9 at a corner.
                        int p = src[(y + dy) * w + x + dx], k = (2 - Math.abs(dx)) * (2 - Math.abs(dy));
                        sum += (p >>> 24) * k;
                        weight += k;
                        // Only fully transparent pixels take a neighbor's color, and among equally
                        // opaque neighbors the first in scan order wins.
                        if ((own >>> 24) == 0 && (p >>> 24) > best) {
                            best = p >>> 24;
                            rgb = p & 0xFFFFFF;
                        }
                    }
                }
                // An opaque pixel with transparent neighbors gets an alpha of 255*4/16 = 63.
                dst[y * w + x] = (sum / weight) << 24 | rgb;
            }
        }
        bmp.setPixels(dst, 0, w, 0, 0, w, h);
    }

    public static void SmoothBitmap(Bitmap bmp) {
        if (bmp == null || bmp.getWidth() == 0 || bmp.getHeight() == 0)
            return;
        else
            nSmoothBmp(bmp);
    }

    public native static void gBlur(Bitmap bmpOriginal, int radius, int iterations);

    public static float calJoinedVelocity(float float1, float float2) {
        // Gives the magnitude of the two components, so 3 and 4 give 5.
        return (float) Math.hypot(float1, float2);
    }

    public static double calculateDistance(float x1, float y1, float x2, float y2) {
        return Math.hypot(x1 - x2, y1 - y2);
    }

    /**
     * 二次贝塞尔曲线长度，以十段折线逼近
     */
    public static int nBezierLength(float p1x, float p1y, float p2x, float p2y, float p3x, float p3y) {
        double length = 0;
        float lastX = p1x, lastY = p1y;
        for (int i = 1; i <= 10; i++) {
            // Samples t from 0.1 to 1.0 and sums the chord lengths. The points (0,0), (5,0),
            // (10,0) give x = 10t and a length of 10.
            float t = i / 10f, u = 1 - t;
            float x = u * u * p1x + 2 * u * t * p2x + t * t * p3x;
            float y = u * u * p1y + 2 * u * t * p2y + t * t * p3y;
            length += Math.hypot(x - lastX, y - lastY);
            lastX = x;
            lastY = y;
        }
        return (int) Math.round(length);
    }

    public native static boolean openFaceDetector(String ptModelPath);

    public native static boolean releaseFaceDetector();

    private native static int nDoFaceDetect(Bitmap bitmap, Rect[] rects, float nReductionScale);

    public static int doFaceDetect(Bitmap bitmap, Rect[] rects, float nReductionScale) {
        // Recycled bitmaps and scales outside 0 to 1 return 0 without calling native code.
        if (bitmap == null || bitmap.isRecycled() || rects == null || nReductionScale < 0 || nReductionScale > 1)
            return 0;
        int len = rects.length;
        for (int i = 0; i < len; i++) {
            // Null slots get an empty Rect, so every element handed to native code is a Rect
            // object.
            if (rects[i] == null) rects[i] = new Rect();
        }
        return nDoFaceDetect(bitmap, rects, nReductionScale);
    }

    public native static boolean openFaceRecognizer(String filepath);

    public native static void releaseFaceRecognizer();

    public native static boolean trainFaceRecognizer(Bitmap[] images, int[] labels);

    public native static void recognizeFace(Bitmap image, int[] outLabel);
}
