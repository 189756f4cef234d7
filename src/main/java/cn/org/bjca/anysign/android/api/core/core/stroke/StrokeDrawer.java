/*
 * Renders a touch stroke as a chain of quadratic Bezier curves. addPoint keeps four points, so
 * each curve runs from the midpoint of the two samples before to the midpoint of the last two,
 * with the previous sample as control. draw walks that curve in small steps, either plotting
 * points with the paint or stamping a scaled brush bitmap. addPoint must come before draw, because
 * the points are null until its first call.
 */
package cn.org.bjca.anysign.android.api.core.core.stroke;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import cn.org.bjca.anysign.android.api.config.ConfigManager;
import cn.org.bjca.anysign.android.api.core.core.mode.DrawMode;
import cn.org.bjca.anysign.android.api.exceptions.AnySignLogger;

import com.fenvavia.xinshoushu.utils.GraphicUtil;

public class StrokeDrawer {

    private final static int MIN_SEGMENTS = 20;

    private Bitmap brushBitmap;
    private DrawMode mode;
    private Matrix matrix;
    private int segmentCount;

    private boolean needsInit = true;

    private TouchPoint oldPoint;
    private TouchPoint midPoint;
    private TouchPoint ctrlPoint;
    private TouchPoint newPoint;

    /**
     * Only AAROUND loads a brush, the configured pen cap scaled to a square of strokeWidth pixels
     * truncated to int; in PAINT mode, brushBitmap and matrix stay null.
     */
    public StrokeDrawer(Context context, DrawMode dMode, float strokeWidth) {
        mode = dMode;
        switch(mode) {
            case AAROUND:
                brushBitmap = ((BitmapDrawable) ConfigManager.getInstance(context).getAARoundPenCap()).getBitmap();
                matrix = new Matrix();
                brushBitmap = Bitmap.createScaledBitmap(brushBitmap, (int) strokeWidth, (int) strokeWidth, true);
                GraphicUtil.SmoothBitmap(brushBitmap);
                break;
        }
    }

    /**
     * Keeps each brush pixel's alpha and replaces its RGB with that of color; e.g. pixel
     * 0x80123456 tinted with 0xFFABCDEF becomes 0x80ABCDEF. Any throwable, including one from a
     * null brush in PAINT mode, is caught and returns false, with brushBitmap left as it was.
     */
    public boolean tint(int color) {
        try {
            Bitmap sourceBitmap = brushBitmap;
            int w = sourceBitmap.getWidth();
            int h = sourceBitmap.getHeight();
            Bitmap tintedBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

            for(int x = 0 ; x < w ; x++) {
                for(int y = 0 ; y < h ; y++) {
                    int pixel = sourceBitmap.getPixel(x, y);
                    int tintedPixel = (pixel&0xff000000) | (color&0x00ffffff);
                    tintedBitmap.setPixel(x, y, tintedPixel);
                }
            }
            brushBitmap.recycle();
            brushBitmap = tintedBitmap;
        } catch (Throwable t) {
            AnySignLogger.w_full("out of memory error.");
            return false;
        }
        return true;
    }

    public void draw(View view, Canvas canvas, Paint paint) {
        float startWidth = oldPoint.width;
        float endWidth = ctrlPoint.width;
        drawSegments(view, canvas, paint, startWidth, endWidth);
    }

    private void updateSegmentCount() {
        float CPL = 4.0f;
        float minStrokeWidth = Math.min(oldPoint.width, ctrlPoint.width);
        // Gives about four steps per stroke width of curve length and never fewer than
        // MIN_SEGMENTS; e.g. length 100 with a thinner end width of 5 gives 80 steps, while length
        // 10 gives 8, raised to 20.
        this.segmentCount = (int) Math.max((curveLength(oldPoint, midPoint, ctrlPoint) * CPL / minStrokeWidth), MIN_SEGMENTS);
    }

    private static float curveLength(TouchPoint start, TouchPoint control, TouchPoint end) {
        return GraphicUtil.nBezierLength(start.x, start.y, control.x, control.y, end.x, end.y);
    }

    private void drawSegments(View view, Canvas canvas, Paint paint, float startWidth, float endWidth) {

        // Restored at the end because PAINT mode changes the stroke width on each step, and
        // SignatureView reads the width back as the next point's width.
        final float origStrokeWidth = paint.getStrokeWidth();
        final float segmentWidthDiff = endWidth - startWidth;
        updateSegmentCount();

        TouchPoint two = oldPoint;
        TouchPoint one = ctrlPoint;
        TouchPoint ctrl = midPoint;
        int segments = this.segmentCount;

        switch(mode) {
            case PAINT:
                for(int i = 0 ; i < segments ; i++) {
                    // t runs from 0 up to (segments - 1) / segments, so the end point is not drawn
                    // here; the next curve starts from it.
                    final float t = i / (float)segments;
                    final float u = 1.0f-t;
                    final float tt = t*t;
                    final float uu = u*u;
                    final float ut2 = 2*u*t;

                    final float x = uu*two.x + ut2*ctrl.x + tt*one.x;
                    final float y = uu*two.y + ut2*ctrl.y + tt*one.y;
                     // Width follows t² rather than t; e.g. widths 4 to 8 at t 0.5 give 5.
                     final float width = startWidth + tt*segmentWidthDiff;

                    paint.setStrokeWidth(width);
                    canvas.drawPoint(x, y, paint);
                    // Invalidates only a box of one width around the step, so the view redraws
                    // just that area.
                    view.invalidate((int)(x-width), (int)(y-width), (int)(x+width), (int)(y+width));
                }
                break;
            case AAROUND:
                Bitmap baseBitmap = brushBitmap;
                final float bw = (float)baseBitmap.getWidth();
                final Matrix m = matrix;

                for(int i = 0 ; i < segments ; i++) {
                    final float t = i / (float)segments;
                    final float u = 1.0f-t;
                    final float tt = t*t;
                    final float uu = u*u;
                    final float ut2 = 2*u*t;

                    final float x = uu*two.x + ut2*ctrl.x + tt*one.x;
                    final float y = uu*two.y + ut2*ctrl.y + tt*one.y;

                    final float width = startWidth + tt*segmentWidthDiff;
                    final float scaleValue = width/bw;

                    // Reset on each step because postScale and postTranslate accumulate onto the
                    // matrix.
                    m.reset();
                    m.postScale(scaleValue, scaleValue);
                    // Shifts the scaled brush so it is centred on the curve point.
                    m.postTranslate(x - width/2.0f, y - width/2.0f);

                    canvas.drawBitmap(baseBitmap, m, paint);
                    view.invalidate(
                            Math.round(x - width),
                            Math.round(y - width),
                            Math.round(x + width),
                            Math.round(y + width));
                }
                break;
        }

        paint.setStrokeWidth(origStrokeWidth);
    }


    public void addPoint(float x, float y, long time, float pressure) {
        if (needsInit) {
            oldPoint = new TouchPoint(x, y, time, pressure);
            midPoint = new TouchPoint(x, y, time, pressure);
            ctrlPoint = new TouchPoint(x, y, time, pressure);
            newPoint = new TouchPoint(x, y, time, pressure);
            needsInit = false;
        }
        // The local names cross over: mid refers to ctrlPoint and ctrl refers to midPoint.
        TouchPoint old = oldPoint;
        TouchPoint mid = ctrlPoint;
        TouchPoint ctrl = midPoint;
        TouchPoint ne = newPoint;

        old.copyFrom(mid);
        ctrl.copyFrom(ne);
        // For example, samples (0,0), (10,0) and (20,10) leave the curve running from (5,0)
        // through control (10,0) to (15,5); this midpoint takes the previous sample's time.
        mid.setAll((ne.x + x) / 2.0f, (ne.y + y) / 2.0f, ne.time, (ne.width + pressure) / 2.0f);
        ne.setAll(x, y, time, pressure);
    }

    public void reset() {
        needsInit = true;
    }
}
