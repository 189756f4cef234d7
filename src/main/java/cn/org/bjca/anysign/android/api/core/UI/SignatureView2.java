/*
 * Implements a handwriting view that draws pen strokes into an offscreen ARGB bitmap sized to a
 * logical canvas at least as large as the view, paints that bitmap in onDraw, and lets two or more
 * fingers scroll and fling across it when the canvas is larger than the view. onTouchEvent routes
 * single-finger events to handlePenEvent, which sets stroke width from velocity, tracks bounds and
 * renders through StrokeDrawer, or to handleEraser, which draws CLEAR-mode lines. It also appends
 * each pen position to strokeData as comma-separated x,y pairs. When a cell list is attached and
 * its cell has recognition text, lifting the pen arms a timer that, after a quiet pause, runs
 * RecognizeTask on strokeData and updates the cell's written and recognized flags from the result.
 * The flags pendingRedraw, recognizeTapped and stopped carry state between touch handling, the
 * Handler and the task, and decide when the whole area is wiped.
 */
package cn.org.bjca.anysign.android.api.core.UI;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.Scroller;
import android.widget.TextView;
import android.widget.Toast;

import cn.org.bjca.anysign.android.api.config.ConfigManager;
import cn.org.bjca.anysign.android.api.core.GenUtil;
import cn.org.bjca.anysign.android.api.core.GridSignView;
import cn.org.bjca.anysign.android.api.core.UI.Interface.DrawTool;
import cn.org.bjca.anysign.android.api.core.UI.Interface.DrawTool.ToolMode;
import cn.org.bjca.anysign.android.api.core.UI.SignatureView.SignListener;
import cn.org.bjca.anysign.android.api.core.core.mode.DrawMode;
import cn.org.bjca.anysign.android.api.core.core.stroke.StrokeDrawer;
import cn.org.bjca.anysign.core.util.MemoryMonitor;
import cn.org.bjca.anysign.core.BJCAAnySignOCRObj;

import com.fenvavia.xinshoushu.utils.GraphicUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 签名控件
 */
@SuppressLint("ClickableViewAccessibility")
public class SignatureView2 extends DrawTool {


    /**
     * XML attribute names that readAttributes looks up under this namespace; only the two
     * AttributeSet constructors read them.
     */
    private final String bjcaNamespace = "http://schemas.android.com/apk/res/bjca"; // BJCA的xmlns命名空间
    private final String recorderAttr = "signature_recorder";
    private final String actualHeightAttr = "actual_height";
    private final String actualWidthAttr = "actual_width";

    /**
     * DEFAULT_VALUE 0 is what readAttributes stores when an actual size attribute is absent;
     * onSizeChanged then raises the actual size to the measured view size.
     */
    private static final int BLACK_COLOR = 0xFF000000;
    private static final int DEFAULT_VALUE = 0;

    /**
     * The offscreen target that all pen and eraser drawing goes to; onDraw copies it to the
     * screen. onSizeChanged replaces both fields, and destroy recycles the bitmap.
     */
    private Bitmap bitmap;
    private Canvas canvas;

    /**
     * These pixel sizes are rescaled by adjustViewDip, but only when a ConfigManager was passed
     * in.
     */
    private float minStrokeWidth = 6.0F;
    private float strokeWidth = 20.0F; // 设置笔触大小  默认20
    /**
     * Within this class these offsets are only reset to 0, after a recognition result of "1".
     */
    public int offsetX, offsetY;
    /**
     * Padding in pixels added around the dirty bounds for eraser invalidation and around the
     * signature bounds when cropping.
     */
    private int margin = 16;
    private float eraserWidth = 30.0F; // 默认30.0F

    private Paint penPaint = new Paint();
    private Paint eraserPaint = new Paint();

    private ConfigManager configManager; // Device config manager

    /**
     * Created only when recordSignature is true, and every recorder.add call is guarded by that
     * flag, so recorder is never used while it is null.
     */
    private MemoryMonitor recorder;
    private boolean recordSignature = false;

    /*
     * the view's width, height, actualHeight, actualWidth
     */
    private int width, height;
    /**
     * Logical canvas size. Each constructor and onSizeChanged raises it to at least the view size;
     * a value larger than the view in either axis turns on scrolling.
     */
    private int actualHeight, actualWidth;
    private Scroller scroller;
    private boolean scrollable = false;
    /**
     * Bounding box of pen points in content coordinates, scroll offset included. resetBounds
     * inverts it (min at the canvas size, max at 0) so that maxX < minX or maxY < minY means
     * nothing has been drawn.
     */
    private float minX, minY, maxX, maxY; // signature's bounds
    /**
     * Marker value: the pair "-1,0" in strokeData separates strokes and "-1,-1" ends the data,
     * while in the recorder a width of -1 marks a pen-up point.
     */
    private static final int INIT_EVENT_START = -1;

    /*
     * update the dirty area.
     */
    private float dirtyRight, dirtyBottom, dirtyLeft, dirtyTop;
    private final float[] lastPoint = new float[2];
    /**
     * Shared by three paths with different coordinate bases: the eraser stores content
     * coordinates, multi-touch scrolling stores raw view coordinates, and the pen uses them to
     * measure the distance to its previous point.
     */
    private float lastX, lastY, currX, currY;
    private float velocity;
    private Rect focusedRect = new Rect();
    /**
     * When set, pen points falling inside this rectangle are ignored and the current stroke is
     * reset.
     */
    private RectF signRect;

    /**
     * Set on the first pen move and cleared only by clear(); cropSignature returns null while it
     * is false.
     */
    private boolean hasContent;

    private ToolMode drawMode = ToolMode.MODE_PEN;

    // The default width of the stroke.
    private float defaultWidth = 6;

    // The base width of the stroke.
    private float baseWidth = 2.5f;

    /**
     * The two previous stroke widths that computeWidth averages with the new width for smoothing;
     * both go back to baseWidth when a gesture ends.
     */
    private float lastWidth, prevWidth;

    /**
     * Obtained lazily by onTouchEvent and handlePenEvent, then recycled and nulled on pen up or
     * cancel and after a multi-touch fling.
     */
    private VelocityTracker velocityTracker;

    /**
     * Fling threshold in pixels per second; handleMultiTouch compares the combined speed of a lift
     * against it.
     */
    private int minFlingVelocity;

    /**
     * Reused for each eraser invalidation so no Rect is allocated per move event.
     */
    private final Rect clipRect = new Rect();

    /**
     * Whether the stroke is being drawn.
     */
    private boolean drawing = false;

    private StrokeDrawer brush;

    // The minimum distance between events to create a segment.
    private float minDistance = 2.0f;
    // A tiny width which seems to draw no visible line on screen.
    private float tinyWidth = 0.1f;

    /**
     * Inflation constructors: readAttributes runs before initView so the actual size and recording
     * flag are in place. configManager stays null here, so adjustViewDip leaves the sizes
     * unscaled.
     */
    public SignatureView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
        initView(context);
    }

    public SignatureView2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(attrs);
        initView(context);
    }

    /**
     * Prepares the paints, the scroller and the brush. The recognize button is a seventh of the
     * view in each axis, taken from width and height as they stand now; for example a 700x350 view
     * gives a 100x50 button.
     */
    private void initView(Context context) {
        resetBounds();
        adjustViewDip();
        minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
        setKeepScreenOn(true);
        scroller = new Scroller(getContext());
        setFocusable(true);
        setFocusableInTouchMode(true);

        penPaint.setAntiAlias(true);
        penPaint.setColor(BLACK_COLOR);
        penPaint.setStyle(Paint.Style.STROKE);
        penPaint.setStrokeCap(Paint.Cap.ROUND);
        penPaint.setStrokeWidth(strokeWidth);
        penPaint.setStrokeJoin(Paint.Join.ROUND);

        // The CLEAR transfer mode turns every pixel the paint touches fully transparent, whatever
        // its color, which is how erasing removes ink from the bitmap.
        eraserPaint.setAlpha(0);
        eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        eraserPaint.setAntiAlias(true);
        eraserPaint.setStrokeCap(Paint.Cap.ROUND);
        eraserPaint.setStrokeWidth(eraserWidth);

        brush = new StrokeDrawer(context,
                DrawMode.AAROUND, strokeWidth);

        buttonWidth = width / 7;
        buttonHeight = height / 7;
    }

    /**
     * Tints the StrokeDrawer as well, because pen strokes are drawn through it and not through
     * penPaint alone.
     */
    public void setPenColor(int color) {
        penPaint.setColor(color);
        if (brush != null) {
            brush.tint(color);
        }
    }

    /**
     * Recycles the previous bitmap to free its memory, so anything drawn before a size change is
     * discarded.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (null != bitmap)
            bitmap.recycle();
        bitmap = Bitmap.createBitmap(actualWidth, actualHeight, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);
        canvas.setDrawFilter(
                new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        canvas.drawColor(Color.TRANSPARENT);

        this.height = h;
        this.width = w;
        // Example: a 400x300 view with actualHeight 900 stays 400x900 and becomes scrollable, and
        // getMaxScrollY then allows 600 pixels of scroll.
        this.actualHeight = actualHeight >= h ? actualHeight : h;
        this.actualWidth = actualWidth >= w ? actualWidth : w;
        if (actualHeight > this.height || this.actualWidth > this.width) {
            scrollable = true;
        }
    }

    /**
     * Ignores the parent's measure specs and always reports the width and height held in the
     * fields.
     */
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(width, height);
    }

    /**
     * Draws the bitmap at 0,0 in content coordinates; the view's scroll offset shifts it on
     * screen. A recycled bitmap is skipped.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        final Bitmap bitmap = this.bitmap;
        final Paint barPaint = penPaint;
        if (null != bitmap && !bitmap.isRecycled()) {
            canvas.drawBitmap(bitmap, 0, 0, barPaint);
        }
        super.onDraw(canvas);
    }

    /**
     * Dispatches pen, eraser and scroll handling and collects the stroke
     * points used for recognition.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }

        // Holds the first event seen since the last recognition result; handleResult hands it to
        // onStrokeEnd and then clears it.
        if (pendingEvent == null) {
            pendingEvent = event;
        }

        // Both rectangles are rebuilt on each event from the current width and height;
        // recognizeRect is the buttonWidth x buttonHeight corner at the top right.
        fullRect.left = 0;
        fullRect.right = this.width;
        fullRect.top = 0;
        fullRect.bottom = this.height;

        recognizeRect.left = width - buttonWidth;
        recognizeRect.right = width;
        recognizeRect.top = 0;
        recognizeRect.bottom = buttonHeight;

        // pendingRedraw is set after a rectangle is cleared or tinted, or after a no-network
        // notice, so the next touch wipes the whole view before drawing resumes.
        if (pendingRedraw) {
            eraseRect(fullRect);
            pendingRedraw = false;
        }

        // Multi-finger events scroll only when the canvas is larger than the view; single-finger
        // events go to the pen or the eraser according to drawMode.
        if (event.getPointerCount() > 1 && scrollable) {
            handleMultiTouch(event);
        }

        if (event.getPointerCount() == 1
                && drawMode == ToolMode.MODE_PEN) {
            handlePenEvent(event);
        } else if (event.getPointerCount() == 1
                && drawMode == ToolMode.MODE_ERASER) {
            handleEraser(event);
        }

        // These two timestamps drive the stroke separator below and the quiet-period check in the
        // recognition timer.
        prevEventTime = eventTime;
        eventTime = System.currentTimeMillis();

        switch (event.getActionMasked()) {

            case MotionEvent.ACTION_DOWN:
                // A touch landing on the recognize corner clears the drawing and returns false, so
                // the view receives no further events of this gesture.
                if (recognizeRect.contains((int) event.getX(),
                        (int) currY)) {
                    recognizeTapped = true;
                    resetDrawing();
                    return false;
                }
                // a pause between strokes starts a new stroke in the recognition data
                if (eventTime - prevEventTime >= 100 && eventTime - prevEventTime <= 1000)
                    strokeData.append(INIT_EVENT_START).append(",").append("0").append(",");
                // Example: a new touch 300 ms after the previous event appends "-1,0," and then
                // the point; a gap under 100 ms or over 1000 ms appends the point alone.
                strokeData.append((int) currX).append(",").append((int) currY).append(",");
                break;

            case MotionEvent.ACTION_MOVE:
                strokeData.append((int) currX).append(",").append((int) currY).append(",");
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Resets the smoothing history so the next stroke starts its average from
                // baseWidth, and records the lift point with width -1.
                lastWidth = baseWidth;
                prevWidth = baseWidth;
                penPaint.setStrokeWidth(defaultWidth);
                if (recordSignature)
                    recorder.add(roundToInt(currX), roundToInt(currY), INIT_EVENT_START, event.getEventTime());

                brush.reset();
                velocityTracker.recycle();
                velocityTracker = null;
                // onStrokeStart forwards to handleButtonTouch, which may clear the area or reset
                // the cell depending on where the lift happened and on stopped.
                onStrokeStart(event);

                // Each lift schedules a new one-shot timer for 800 ms. Its task recognizes only if
                // more than 600 ms passed since the last event: lifting at t with no more input
                // gives a gap of 800 at t+800 and recognition runs, while a touch at t+500 leaves
                // a gap of 300 and skips it.
                if (buttonsEnabled && buttons != null) {
                    if (!GenUtil.format(recognitionType).equals("")) {
                        // recognize once no further input arrived for a while
                        TimerTask task = new TimerTask() {
                            @Override
                            public void run() {
                                if (System.currentTimeMillis() - eventTime > 600) {
                                    if (!BJCAAnySignOCRObj.getSingleton().isNetworkAvailable(getContext())) {
                                        // Runs on the timer thread, so the no-network notice goes
                                        // through the handler as message 2 rather than touching
                                        // the view directly.
                                        handler.sendEmptyMessage(2);
                                    } else {
                                        if (-1 < buttonIndex && buttonIndex < buttons.size())
                                            buttons.getCell(buttonIndex).setRecognized(false);

                                        recognizeTask = new RecognizeTask();
                                        recognizeTask.execute();
                                    }
                                }
                            }
                        };
                        // With empty recognition text nothing is recognized; the cell is simply
                        // marked as written.
                        recognizeTimer = new Timer();
                        recognizeTimer.schedule(task, 800);
                    } else buttons.getCell(buttonIndex).setWritten(true);
                }
                break;
        }
        return true;
    }

    /**
     * Scrolls and flings the content with multi-touch gestures.
     */
    private void handleMultiTouch(MotionEvent event) {
        // Move scrolls by the finger's travel since the saved point; lift flings when the combined
        // speed, the square root of vx squared plus vy squared, is above the threshold. Example:
        // vx 300 and vy 400 give 500 pixels per second.
        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                stopScroll();
                saveTouchPoint(event);
                event.getPointerCount();
                break;

            case MotionEvent.ACTION_MOVE:
                scrollBy((int) (lastX - event.getX()),
                        (int) (lastY - event.getY()));
                saveTouchPoint(event);
                // The tracker is never null here, because onTouchEvent obtains it before
                // dispatching.
                velocityTracker.addMovement(event);
                break;

            case MotionEvent.ACTION_UP:
                velocityTracker.computeCurrentVelocity(1000);
                float velocity = Math.abs((float) Math.pow(Math
                        .pow(velocityTracker.getXVelocity(), 2)
                        + Math.pow(velocityTracker.getYVelocity(), 2), 1f / 2));
                if (velocity > minFlingVelocity) {
                    // Velocities are negated because content moves opposite to the finger; the
                    // fling is bounded by the same limits scrollTo enforces.
                    scroller.fling(getScrollX(), getScrollY(), (int) -velocityTracker.getXVelocity(),
                            (int) -velocityTracker.getYVelocity(), getMinScrollX(),
                            getMaxScrollX(), getMinScrollY(), getMaxScrollY());
                }
                if (null != velocityTracker) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                // The invalidate causes computeScroll to run each frame while the fling animates.
                invalidate();
                break;
        }
    }

    /**
     * getFocusedRect yields the visible drawing rectangle, whose left and top include the scroll
     * offset, so adding them turns touch points into bitmap coordinates.
     */
    private void handleEraser(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        int margin = this.margin;
        getFocusedRect(focusedRect);
        x += focusedRect.left;
        y += focusedRect.top;

        // The dirty box grows to cover every eraser point of the gesture, and each move
        // invalidates it padded by margin on all sides.
        if (x > dirtyRight) {
            dirtyRight = x;
        }
        if (x < dirtyLeft) {
            dirtyLeft = x;
        }
        if (y > dirtyBottom) {
            dirtyBottom = y;
        }
        if (y < dirtyTop) {
            dirtyTop = y;
        }

        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                lastX = x;
                lastY = y;
                break;

            case MotionEvent.ACTION_MOVE:
                canvas.drawLine(lastX, lastY, x, y, eraserPaint);
                clipRect.set(Math.round(dirtyLeft) - margin, Math
                                .round(dirtyTop) - margin,
                        Math.round(dirtyRight) + margin, Math
                                .round(dirtyBottom) + margin);
                lastX = x;
                lastY = y;
                invalidate(clipRect);
                break;

            case MotionEvent.ACTION_UP:
                // reset the dirty bounds
                dirtyRight = 0;
                // Left and top are set to the far edges and right and bottom to 0, so the next
                // event's comparisons replace all four.
                dirtyLeft = width;
                dirtyBottom = 0;
                dirtyTop = height;

                // Lifting the eraser calls onTap, which runs handleRectSelect over the full view,
                // so the whole area is cleared and the cell is marked unwritten.
                onTap(new Point(Math.round(x), Math.round(y)));

                break;
        }
    }

    @Override
    public void scrollTo(int x, int y) {
        // Clamps both axes to the scroll range. Example: with a maximum of 600, a request of 700
        // becomes 600 and a request of -20 becomes 0.
        int scrollX = Math.min(Math.max(x, getMinScrollX()), getMaxScrollX());
        int scrollY = Math.min(Math.max(y, getMinScrollY()), getMaxScrollY());
        super.scrollTo(scrollX, scrollY);
    }

    @Override
    public void computeScroll() {
        // Advances the scroller during a fling and keeps posting redraws until it reports no more
        // offsets.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
    }

    private int getMinScrollY() {
        return 0;
    }

    private int getMinScrollX() {
        return 0;
    }

    /**
     * Uses the laid-out height from getHeight; a canvas no taller than the view gives 0, so it
     * cannot scroll.
     */
    private int getMaxScrollY() {
        int maxY = actualHeight - this.getHeight();
        maxY = maxY >= 0 ? maxY : 0;
        return maxY;
    }

    private int getMaxScrollX() {
        int maxX = actualWidth - this.getWidth();
        maxX = maxX >= 0 ? maxX : 0;
        return maxX;
    }

    private void saveTouchPoint(MotionEvent event) {
        lastX = event.getX();
        lastY = event.getY();
    }

    private void stopScroll() {
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
        }
    }

    @Override
    public void setDrawMode(ToolMode drawMode) {
        this.drawMode = drawMode;
    }

    @Override
    public void clear() {
        // Erasing the bitmap and resetting the bounds makes getCroppedBitmap return null and
        // cropSignature return null until new ink arrives.
        bitmap.eraseColor(Color.TRANSPARENT);
        invalidate();
        resetBounds();
        hasContent = false;

    }

    @Override
    public void handleRectSelect(Rect rect) {
        // After a tap on the recognize corner, the rectangle is erased, the cell is marked
        // unwritten and the recognition data is emptied. Otherwise drawRectRegion clears and marks
        // the region.
        if (recognizeTapped) {
            canvas.drawRect(rect, eraserPaint);
            invalidate(rect);
            recognizeTapped = false;
            if (buttons != null)
                buttons.getCell(buttonIndex).setWritten(false);
            strokeData = new StringBuilder();
        } else {
            drawRectRegion(rect);
        }
    }

    @Override
    public void setPaint(Paint paint) {
        // Replaces the paint used for width changes and for drawing the bitmap in onDraw; the
        // brush tint and the eraser paint are left as they were.
        this.penPaint = paint;
    }

    @Override
    public Paint getPaint() {
        return penPaint;
    }

    @Override
    public Paint getEraserPaint() {
        return eraserPaint;
    }

    @Override
    public Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    public Bitmap cropSignature(Rect cropRect) {
        // The signature bounds are padded by margin, but a side is padded only as far as the
        // bitmap edge. Example: a 500x400 bitmap with bounds 100,50 to 300,200 and margin 16
        // yields the rectangle 84,34 to 316,216, while minX 10 starts at 0 and maxX 495 ends at
        // 500.
        int bmpWidth = bitmap.getWidth(), bmpHeight = bitmap.getHeight();
        int cropX = Math.round(this.minX), cropY = Math.round(this.minY);
        int newWidth = Math.round(this.maxX), newHeight = Math.round(this.maxY);
        int addMargin = Math.round(this.margin);
        /* crop the rect which can contain the whole signature */
        int marginLeft = cropX - addMargin < 0 ? cropX : addMargin;
        int marginTop = cropY - addMargin < 0 ? cropY : addMargin;
        int marginRight = newWidth + addMargin > bmpWidth ? bmpWidth - newWidth : addMargin;
        int marginBottom = newHeight + addMargin > bmpHeight ? bmpHeight - newHeight : addMargin;
        cropX -= marginLeft;
        cropY -= marginTop;
        newWidth += marginRight - cropX;
        newHeight += marginBottom - cropY;
        // cropRect is filled even when there is no signature, and in that case the method still
        // returns null.
        if (cropRect != null) {
            cropRect.set(cropX, cropY, cropX + newWidth, cropY + newHeight);
        }

        if (!hasContent) {
            return null;
        }
        return Bitmap.createBitmap(bitmap, cropX, cropY, newWidth, newHeight);
    }

    public RectF getSignRect() {
        return signRect;
    }

    public void setSignRect(RectF signRect) {
        this.signRect = signRect;
    }

    /**
     * Values missing from the XML fall back to false and 0.
     */
    private void readAttributes(AttributeSet attrs) {
        this.recordSignature = attrs.getAttributeBooleanValue(bjcaNamespace, recorderAttr,
                false);
        if (recordSignature)
            recorder = new MemoryMonitor();
        this.actualWidth = attrs.getAttributeIntValue(bjcaNamespace, actualWidthAttr, DEFAULT_VALUE);
        this.actualHeight = attrs.getAttributeIntValue(bjcaNamespace, actualHeightAttr, DEFAULT_VALUE);
    }

    @Override
    public void adjustViewDip() {
        // Converts the default sizes to device pixels through the ConfigManager. minWidth and
        // maxWidth are declared further down but already hold their initial values here, because
        // Java runs field initializers before the constructor body.
        if (configManager == null)
            return;
        strokeWidth = configManager.getFlexablePxSize(Math.round(strokeWidth));
        minStrokeWidth = configManager.getFlexablePxSize(Math.round(minStrokeWidth));
        margin = configManager.getFitPxSize(margin);
        eraserWidth = configManager.dipToPixel(eraserWidth);
        minWidth = configManager.getFlexablePxSize(Math.round(minWidth));
        maxWidth = configManager.getFlexablePxSize(Math.round(maxWidth));
    }

    @Override
    public Bitmap getCroppedBitmap() {
        Bitmap result = null;
        // Inverted bounds from resetBounds mean nothing has been drawn, so there is nothing to
        // crop.
        if (maxX < minX || maxY < minY) {
            return result;
        }
        // Left and top step out by margin, clamped at 0, and right and bottom step out by margin,
        // clipped to the bitmap. Example: x from 100 to 400 with margin 16 gives left 84 and width
        // 332, ending at 416.
        int left = computeCoord(minX, true);
        int top = computeCoord(minY, true);
        int width = computeCoord(maxX, false) - left;
        int height = computeCoord(maxY, false) - top;
        // The right and bottom edges from computeCoord can pass the bitmap edge by up to margin,
        // so width and height are cut back to fit.
        if (left + width > bitmap.getWidth()) {
            width = bitmap.getWidth() - left;
        }
        if (top + height > bitmap.getHeight()) {
            height = bitmap.getHeight() - top;
        }
        result = Bitmap.createBitmap(bitmap, left, top, width, height);

        return result;
    }

    public boolean hasSignature() {
        return hasContent;
    }

    /**
     * Starts the bounds inverted so the first pen point sets all four values; the result is empty
     * as long as the canvas size is above 0.
     */
    private void resetBounds() {
        minX = (float) actualWidth;
        minY = (float) actualHeight;
        maxX = 0;
        maxY = 0;
    }

    /**
     * Left and top move out by margin but stop at 0, and right and bottom move out by margin with
     * no upper limit. Example: 10 becomes 0, and 400 becomes 416 for a right edge.
     */
    private int computeCoord(float value, boolean leftTop) {
        if (leftTop) {
            return ((int) value - margin) >= 0 ? ((int) value - margin) : 0;
        }
        return (int) value + margin;
    }

    @Override
    public void onTap(Point point) {
        // Clears the full area and marks the current cell unwritten when the index is in range.
        handleRectSelect(fullRect);
        if (buttons != null && -1 < buttonIndex && buttonIndex < buttons.size()) {
            buttons.getCell(buttonIndex).setWritten(false);
        }
    }

    @Override
    public ToolMode getDrawMode() {
        return drawMode;
    }

    @Override
    public void destroy() {
        // onDraw checks isRecycled, so drawing after destroy shows nothing instead of using the
        // freed bitmap.
        if (null != bitmap && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    private boolean handlePenEvent(MotionEvent event) {

        StrokeDrawer brush = this.brush;

        // Adds the scroll offset so that bounds, brush points and strokeData are all in bitmap
        // coordinates.
        currX = event.getX() + getScrollX();
        currY = event.getY() + getScrollY();

        if (null != signRect && signRect.contains(currX, currY)) {
            brush.reset();
            return true;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }

        final Paint paint = penPaint;

        // Just skip the out-of-range events.
        if (currX < getScrollX() || currY < getScrollY()) {
            // Points outside the visible window end any stroke in progress: a pen-up is recorded
            // and the brush reset, so re-entering the window starts a new stroke instead of
            // drawing a line across the gap.
            if (drawing) {
                if (recordSignature)
                    recorder.add(roundToInt(currX), roundToInt(currY), INIT_EVENT_START, event.getEventTime());

                brush.reset();
                drawing = false;
            }
            return false;
        } else if (currX > width + getScrollX() || currY > height + getScrollY()) {
            if (drawing) {
                if (recordSignature)
                    recorder.add(roundToInt(currX), roundToInt(currY), INIT_EVENT_START, event.getEventTime());

                brush.reset();
                drawing = false;
            }
            return false;
        }
        // Bounds feed cropping; the dirty box is the one the eraser also grows and resets.
        drawing = true;
        if (currX > maxX) {
            maxX = currX;
        }
        if (currX < minX) {
            minX = currX;
        }
        if (currY > maxY) {
            maxY = currY;
        }
        if (currY < minY) {
            minY = currY;
        }
        if (currX > dirtyRight) {
            dirtyRight = currX;
        }
        if (currX < dirtyLeft) {
            dirtyLeft = currX;
        }
        if (currY > dirtyBottom) {
            dirtyBottom = currY;
        }
        if (currY < dirtyTop) {
            dirtyTop = currY;
        }

        lastPoint[0] = currX;
        lastPoint[1] = currY;

        velocityTracker.addMovement(event);
        // Velocity in pixels per second, each axis capped at 3000; computeWidth reads it straight
        // away.
        velocityTracker.computeCurrentVelocity(1000, 3000);

        if (pendingRedraw) {
            eraseRect(fullRect);
            pendingRedraw = false;
        }

        if (recognizeRect.contains((int) currX,
                (int) currY)) {
            if (buttons != null) {
                recognizeTapped = true;
                resetDrawing();
                return false;
            }
        }
        // moving is true for every action except up, and down is true only for up; distance is
        // measured from the previous pen point.
        boolean moving = event.getActionMasked() != MotionEvent.ACTION_UP;
        boolean down = event.getActionMasked() == MotionEvent.ACTION_UP;
        double distance = GraphicUtil.calculateDistance(currX, currY, lastX, lastY);
        float width = computeWidth(moving, down, distance);

        paint.setStrokeWidth(width);

        // Handle the events which make up the stroke.
        switch (event.getActionMasked()) {

            case MotionEvent.ACTION_DOWN:

                if (recognizeRect.contains((int) currX,
                        (int) currY)) {
                    recognizeTapped = true;
                    resetDrawing();
                    return false;
                }
                // Without recognition buttons, putting the pen down is enough to mark the cell as
                // written.
                if (!buttonsEnabled) {
                    if (buttons != null)
                        buttons.getCell(buttonIndex).setWritten(true);
                }

                onStrokeEnd(event);

                break;

            case MotionEvent.ACTION_MOVE:

                // The first point of a stroke enters the brush only on the first move event, since
                // down does not add one.
                brush.addPoint(currX, currY, event.getEventTime(), width);
                if (recordSignature)
                    recorder.add(roundToInt(currX), roundToInt(currY), roundToInt(width), event.getEventTime());
                brush.draw(this, canvas, paint);

                // Both history values end equal to this width, so the next smoothed width is (new
                // + 2 x this) / 3.
                lastWidth = width;
                prevWidth = lastWidth;

                hasContent = true;

                break;

            case MotionEvent.ACTION_UP:
                // released on the recognize button
                if (recognizeRect.contains((int) currX,
                        (int) currY)) {
                    onStrokeStart(event);
                }
                break;
            default:
                break;
        }

        // Saved for the next event's distance check in computeWidth.
        lastX = currX;
        lastY = currY;

        return true;
    }

    public void setCallback(SignListener callback) {

    }

    /**
     * Adds 0.5 and truncates: 2.5 gives 3 and 2.4 gives 2.
     */
    private int roundToInt(float value) {
        return (int) (value + 0.5);
    }

    private float minWidth = 2.5f;

    private float maxWidth = 15f;
    // The factor used to calculate the width using velocity.
    private final float velocityFactor = 0.015f;

    /**
     * Short hops under minDistance keep the last width, and a lift returns tinyWidth. Otherwise
     * the width is maxWidth minus 0.015 per pixel per second, averaged with the two previous
     * widths and kept at least minWidth. Example: 400 px/s gives 15 - 6 = 9, and with both
     * previous widths at 6 the result is 7.
     */
    private float computeWidth(boolean moving, boolean down, double distance) {
        float maxWidth = this.maxWidth;
        float minWidth = this.minWidth;

        // Handle the case that user touches the screen more than once.
        if (distance < minDistance && !down) {
            return Math.max(lastWidth, minWidth);
        }
        velocity = GraphicUtil.calJoinedVelocity(velocityTracker.getXVelocity(), velocityTracker.getYVelocity());
        float newWidth = maxWidth - velocity * velocityFactor;
        if (down) {
            return tinyWidth;
        }
        if (moving) {
            newWidth = (newWidth + lastWidth + prevWidth) / 3;
        }
        return newWidth > minWidth ? newWidth : minWidth;
    }

    public void eraseRect(Rect rect) {
        // Pixels in the rectangle become transparent, and only that rectangle is redrawn.
        canvas.drawRect(rect, eraserPaint);
        canvas.drawColor(Color.TRANSPARENT);
        invalidate(rect);
    }

    private void resetDrawing() {
        // Callers set recognizeTapped first, so handleRectSelect takes its erase path: the whole
        // view is cleared, strokeData is emptied and the cell becomes unwritten.
        handleRectSelect(fullRect);
        invalidate(fullRect);
        stopped = false;
    }

    /**
     * recognize button area
     */

    private Rect recognizeRect = new Rect();
    /**
     * Times in milliseconds of the latest and previous touch event; the recognition timer compares
     * against eventTime.
     */
    private long eventTime;
    private long prevEventTime;
    public String[] tags;
    private boolean recognizeTapped = false;

    /**
     * Set after a recognition result of "1"; the next handleButtonTouch then resets the cell,
     * clears the view and unsets it.
     */
    public boolean stopped;
    private MotionEvent pendingEvent;
    private boolean pendingRedraw = false;
    /**
     * Cells indexed by buttonIndex; the constructor takes the recognition type from this cell's
     * text.
     */
    private GridSignView.CellList buttons;
    private String recognitionType;
    private int buttonIndex;
    private int buttonWidth = 30;
    private int buttonHeight = 30;
    private boolean buttonsEnabled;
    /**
     * Recognition input: x,y pairs joined by commas, "-1,0," between strokes and "-1,-1" appended
     * at the end by onPreExecute.
     */
    private StringBuilder strokeData = new StringBuilder();
    private String recognizeResult;

    /**
     * Set only by the constructor that takes the cell list, and used for the notices in the
     * handler and the task.
     */
    private Context context;
    private Rect fullRect = new Rect();
    private RecognizeTask recognizeTask;

    private PopupWindow bubbleWindow;
    private Timer recognizeTimer;

    /*
     * shows the no-network notice and redraws the writing area
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 2 comes from the recognition timer when no network is available; the notice
            // is followed by clearing the full area.
            switch (msg.what) {
                case 2:
                    Toast.makeText(context.getApplicationContext(), "当前没有可用网络无法识别！",
                            Toast.LENGTH_LONG).show();
                    pendingRedraw = true;
                    handleRectSelect(fullRect);
                    invalidate(fullRect);
                    break;
            }
        }

    };

    /**
     * drawARGB fills the whole canvas, not only rect, with a translucent red at alpha 100 of 255
     * when buttons are enabled; pendingRedraw makes the next touch wipe everything.
     */
    public void drawRectRegion(Rect rect) {
        canvas.drawRect(rect, eraserPaint);
        if (buttonsEnabled)
            canvas.drawARGB(100, 255, 0, 0);
        invalidate(rect);
        pendingRedraw = true;
    }

    /**
     * Three paths. On the recognize corner, any running task is cancelled and the cell is marked
     * recognized: a lift resets the cell and clears the view, and a press shows it pressed.
     * Elsewhere, while not stopped, the cell returns to normal and nothing else changes. When
     * stopped, the cell is reset and the view cleared. Coordinates are raw view coordinates, and
     * exceptions are printed and give false.
     */
    public boolean handleButtonTouch(MotionEvent event) {
        try {
            if (event == null)
                return false;
            int x = Math.round(event.getX());
            int y = Math.round(event.getY());
            if (recognizeRect.contains(x, y)) {
                if (recognizeTask != null && !recognizeTask.isCancelled())
                    recognizeTask.cancel(true);

                if (-1 < buttonIndex && buttonIndex < buttons.size())
                    buttons.getCell(buttonIndex).setRecognized(true);

                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    if (-1 < buttonIndex && buttonIndex < buttons.size())
                        buttons.getCell(buttonIndex).setWritten(false);

                    buttons.getCell(buttonIndex).setState(GridSignView.GridCell.CellState.normal);

                    handleRectSelect(fullRect);
                    invalidate(fullRect);

                    return true;

                } else if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    buttons.getCell(buttonIndex).setState(GridSignView.GridCell.CellState.pressed);
                    invalidate(fullRect);

                    return true;
                }

                return false;
            }

            if (!stopped) {
                if (fullRect.contains(x, y)) {
                    if (buttonIndex > 0 && buttonIndex < buttons.size()) {
                        buttons.getCell(buttonIndex).setState(GridSignView.GridCell.CellState.normal);
                        invalidate(fullRect);
                    }
                }
                return false;
            }
            if (recognizeTask != null && recognizeTask.isCancelled())
                recognizeTask.cancel(true);
            if (-1 < buttonIndex && buttonIndex < buttons.size())
                buttons.getCell(buttonIndex).setRecognized(true);
            if (-1 < buttonIndex && buttonIndex < buttons.size())
                buttons.getCell(buttonIndex).setWritten(false);

            buttons.getCell(buttonIndex).setState(GridSignView.GridCell.CellState.normal);

            pendingRedraw = true;

            handleRectSelect(fullRect);
            invalidate(fullRect);

            stopped = false;
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Runs recognition off the UI thread and applies the outcome in onPostExecute on the UI
     * thread, with status codes passed as strings between them.
     */
    public class RecognizeTask extends AsyncTask<Integer, Integer, String> {

        protected String recognize(Integer... params) {
            // Returns "0" without network and "1" for too little data or a non-"0" service reply;
            // "2" means the service replied "0". Example: seven points plus the four terminator
            // tokens give 18 tokens, under 20, so "1".
            if (!BJCAAnySignOCRObj.getSingleton().isNetworkAvailable(getContext())) {
                return "0";
            }
            String[] tempData = strokeData.toString().split(",");
            if (tempData.length < 20)
                return "1";
            recognizeResult = BJCAAnySignOCRObj.getSingleton().recognition(
                    strokeData, recognitionType);
            if (!recognizeResult.equals("0")) {
                return "1";
            }
            return "2";
        }

        protected void handleResult(String result1) {
            super.onPostExecute(recognizeResult);
            // "0" shows the no-network notice and clears the area. "1" marks the cell recognized
            // but unwritten and sets stopped so onStrokeEnd clears the view. "2" marks the cell
            // recognized and written and keeps the ink.
            if (result1.equals("0")) {
                Toast.makeText(context.getApplicationContext(),
                        "当前没有可用网络无法识别！", Toast.LENGTH_LONG).show();
                pendingRedraw = true;
                handleRectSelect(fullRect);
                invalidate(fullRect);
            } else if (result1.equals("1")) {
                if (-1 < buttonIndex && buttonIndex < buttons.size())
                    buttons.getCell(buttonIndex).setRecognized(true);

                if (-1 < buttonIndex && buttonIndex < buttons.size())
                    buttons.getCell(buttonIndex).setWritten(false);

                // Reply codes other than 0, -1 and 10102 are logged.
                if (recognizeResult != null
                        && !recognizeResult.equals("0")
                        && !recognizeResult.equals("-1")
                        && !recognizeResult.equals("10102")) {
                    Log.e("distinguish error code:", recognizeResult);
                }
                try {
                    stopped = true;
                    SignatureView2.this.onStrokeEnd(pendingEvent);
                    pendingEvent = null;
                    offsetX = 0;
                    offsetY = 0;
                    strokeData = new StringBuilder();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (result1.equals("2")) {
                buttons.getCell(buttonIndex).setRecognized(true);
                buttons.getCell(buttonIndex).setWritten(true);
                strokeData = new StringBuilder();
            }
        }

        @Override
        protected void onPreExecute() {
            // Appends the stroke separator and the terminator before the background step reads
            // strokeData.
            strokeData.append(INIT_EVENT_START).append(",").append("0")
                    .append(",");
            strokeData.append(INIT_EVENT_START).append(",")
                    .append(INIT_EVENT_START);
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {
            handleResult(result);
        }

        @Override
        protected String doInBackground(Integer... params) {
            return recognize(params);
        }

    }

    @Override
    public void onStrokeStart(MotionEvent event) {
        // Both stroke callbacks forward to handleButtonTouch, so beginning and ending a stroke go
        // through the same button and reset logic.
        handleButtonTouch(event);
    }

    @Override
    public void onStrokeEnd(MotionEvent event) {
        handleButtonTouch(event);
    }

    /**
     * Shows the hint in a popup below this view at the given offsets; its background comes from
     * configManager, so that must be set.
     */
    public void showBubble(String hint, int offsetX, int offsetY) {
        TextView textView = new TextView(getContext());
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(20);
        textView.setText(hint);
        textView.setPadding(25, 20, 20, 20);
        bubbleWindow = new PopupWindow(textView);

        bubbleWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        bubbleWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        bubbleWindow.setBackgroundDrawable(configManager.getBubble());

        bubbleWindow.setFocusable(true);
        bubbleWindow.setOutsideTouchable(true);
        bubbleWindow.showAsDropDown(this, offsetX, offsetY);
    }

    public SignatureView2(Context context, ConfigManager configManager,
                          int viewWidth, int viewHeight, int actualViewWidth,
                          int actualViewHeight, boolean enableFeature, boolean enableVoice) {
        // Clamps the actual size to at least the view size and sets configManager before initView,
        // so adjustViewDip scales the defaults and the button size uses the given dimensions.
        super(context);
        this.height = viewHeight;
        this.width = viewWidth;
        this.actualHeight = actualViewHeight >= viewHeight ? actualViewHeight : viewHeight;
        this.actualWidth = actualViewWidth >= viewWidth ? actualViewWidth : viewWidth;
        this.configManager = configManager;
        if (this.actualHeight > this.height || this.actualWidth > this.width) {
            this.scrollable = true;
        }
        this.recordSignature = enableFeature;
        if (recordSignature)
            recorder = new MemoryMonitor();

        initView(context);

    }

    public SignatureView2(Context context, ConfigManager configManager,
                          int viewWidth, int viewHeight, int actualViewWidth,
                          int actualViewHeight, boolean enableFeature, boolean enableVoice,
                          boolean buttonsEnabled, int buttonIndex, GridSignView.CellList buttons) {
        // Like the constructor above, but also attaches the cell list; the cell at buttonIndex
        // must exist, because its text becomes the recognition type.
        super(context);
        this.height = viewHeight;
        this.width = viewWidth;
        this.actualHeight = actualViewHeight >= viewHeight ? actualViewHeight : viewHeight;
        this.actualWidth = actualViewWidth >= viewWidth ? actualViewWidth : viewWidth;
        this.configManager = configManager;
        if (this.actualHeight > this.height || this.actualWidth > this.width) {
            this.scrollable = true;
        }
        this.recordSignature = enableFeature;
        if (recordSignature)
            recorder = new MemoryMonitor();
        this.buttonsEnabled = buttonsEnabled;
        this.buttonIndex = buttonIndex;
        this.buttons = buttons;
        this.recognitionType = buttons.getCell(buttonIndex).getText();
        this.context = context;
        initView(context);
    }

    public SignatureView2(Context context) {
        // No config and no sizes: width and height stay 0 until set elsewhere, and no scaling is
        // applied.
        super(context);
        initView(context);
    }
}
