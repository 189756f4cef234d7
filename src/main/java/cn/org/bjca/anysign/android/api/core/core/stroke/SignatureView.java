/*
 * Custom view that records a signature. Touch events feed StrokeDrawer, which draws each segment
 * into an offscreen 600x300 bitmap, and onDraw only copies that bitmap to the screen. Stroke width
 * shrinks as the finger speeds up, based on a VelocityTracker, a smoothed velocity and the
 * previous width.
 */
package cn.org.bjca.anysign.android.api.core.core.stroke;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

import cn.org.bjca.anysign.android.api.core.core.mode.DrawMode;

public class SignatureView extends View {
    public static final int DEFAULT_PEN_COLOR = 0xffff0000;



    private Bitmap bitmap;
    private Canvas canvas;
    private Paint paint = new Paint();
    private int backgroundColor = Color.TRANSPARENT;
    private StrokeDrawer drawer;
    private VelocityTracker velocityTracker;
    private float minStrokeWidth = 2.5f;
    private float maxStrokeWidth = 18f;

    private float velocity;
    private float prevVelocity = 0;
    private float lastStrokeWidth = 2;
    /**
     * Converts pixels per second of velocity into a reduction of stroke width.
     */
    private final float velocityFactor = 0.0260f;

    /**
     * 签名区域长
     */
    private int canvasWidth = 600;

    /**
     * 签名区域宽
     */
    private int canvasHeight = 300;


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the measure specs and allocates a fresh bitmap, cleared to backgroundColor, on
        // every measure pass.
        bitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);
        canvas.drawColor(backgroundColor);
        setMeasuredDimension(canvasWidth, canvasHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(bitmap, 0, 0, paint);
        super.onDraw(canvas);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if(velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }

        float nowX = event.getX();
        float nowY = event.getY();

        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            lastStrokeWidth = minStrokeWidth;
            paint.setStrokeWidth(14.0f);
            // Resetting here makes the drawer's next addPoint re-seed all its curve points at the
            // new touch, so separate strokes are not joined.
            drawer.reset();
        } else {
            // The point's width is the paint width from before this event's new width is set, and
            // its time is the gesture's down time, which is the same for every point in one touch.
            drawer.addPoint(nowX, nowY, event.getDownTime(), paint.getStrokeWidth());
            switch(action){
                case MotionEvent.ACTION_MOVE:
                    // The width uses the velocity computed on the previous move, because this
                    // event is added to the tracker only afterwards.
                    float strokeWidth = computeStrokeWidth();
                    velocityTracker .addMovement(event);
                    // Units of 1000 give pixels per second, and speeds are capped at 3000.
                    velocityTracker .computeCurrentVelocity(1000, 3000f);
                    paint.setStrokeWidth(strokeWidth);
                    drawer.draw(this, canvas, paint);
                    lastStrokeWidth = strokeWidth;
                    break;
            }
        }



        return true;

    }

    private float vectorLength(float velocityX, float velocityY) {
        return (float) Math.pow(Math.pow(velocityX, 2) + Math.pow(velocityY, 2), 0.5);
    }

    private float computeStrokeWidth() {

        velocity = vectorLength(velocityTracker.getXVelocity(), velocityTracker.getYVelocity());

            /*WidthFilter*/
        velocity = (prevVelocity + velocity) / 2;
        prevVelocity = velocity;
        // Averages the speed-reduced maximum with the last width; e.g. a smoothed speed of 500
        // gives 18 - 13 = 5, and with a last width of 2 that is (5 + 2) / 2 = 3.5. Because speed
        // is never negative and lastStrokeWidth starts at 2, the result stays between
        // minStrokeWidth and maxStrokeWidth.
        float strokeWidth = (maxStrokeWidth - velocity * velocityFactor + lastStrokeWidth) / 2;
        if (strokeWidth <= minStrokeWidth) {
            strokeWidth = minStrokeWidth;
        }
        return strokeWidth;
    }

    public SignatureView(Context context, AttributeSet attrs) {
        super(context, attrs);

        paint.setColor(DEFAULT_PEN_COLOR);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(maxStrokeWidth);
        paint.setAntiAlias(true);
        drawer = new StrokeDrawer(context, DrawMode.PAINT, maxStrokeWidth);

    }

    public SignatureView(Activity _activity) {
        super(_activity);

        paint.setColor(DEFAULT_PEN_COLOR);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(maxStrokeWidth);
        paint.setAntiAlias(true);
        drawer = new StrokeDrawer(_activity, DrawMode.PAINT, maxStrokeWidth);

    }

}
