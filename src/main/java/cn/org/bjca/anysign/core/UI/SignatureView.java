/*
 * Fixed-size Android view that captures handwriting into an off-screen ARGB bitmap, which onDraw
 * copies to the screen. In-bounds touch events grow two bounding boxes and pick a speed-based
 * width in calcStrokeWidth. On ACTION_MOVE they also paint through a StrokeRenderer, and they feed
 * a text point log and, when recording is on, a MemoryMonitor. A lazily created PeriodicTask
 * shares the bitmap and the per-pass bounds with the touch path: touches start or unpause it, and
 * each tick may smooth the bitmap, then invalidates the touched area, resets those bounds and
 * pauses. cropBitmap, getHalfBitmap and the log getters read results, and release stops
 * everything.
 */
package cn.org.bjca.anysign.core.UI;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

import cn.org.bjca.anysign.config.BJCAAnySignConfigManager;
import cn.org.bjca.anysign.core.core.render.PenMode;
import cn.org.bjca.anysign.core.core.stroke.StrokeRenderer;
import cn.org.bjca.anysign.core.util.MemoryMonitor;
import cn.org.bjca.anysign.core.util.PeriodicTask;

import com.fenvavia.xinshoushu.utils.GraphicUtil;

public final class SignatureView extends View {
    /**
     * Operation contract nested in the view; SignatureView itself does not declare that it
     * implements it.
     */
    public interface SignatureOperations {
        int PEN_MIN_SIZE = 40;
        int PEN_MID_SIZE = 25;
        int PEN_MAX_SIZE = 99;

        void reset();

        void clearCanvas();

        void save();

        void undo();

        boolean isEmpty();

        Bitmap getFullBitmap();

        void redo();

        void onPenUp();

        void onPenDown();

        int getStrokeCount();

        void lock();

        void unlock();

        void refresh();

        Bitmap getThumbnail();

        Bitmap getSignBitmap();

        boolean hasChanges();

        boolean isRecording();

        void startRecording();

        void stopRecording();
    }

    private static int MODE_FIRST = 1;
    private static int MODE_SECOND = 2;
    private static int MODE_THIRD = 3;
    private static final int MODE_NONE = 0;
    /**
     * These widths and the move distance start in dp. applyConfig converts minStrokeWidth,
     * baseStrokeWidth, finalStrokeWidth, minMoveDistance and cropMargin to pixels, while
     * tipStrokeWidth and velocityFactor are used exactly as written.
     */
    private float minStrokeWidth = 2.5f;
    /**
     * Width returned for the ACTION_UP point of a stroke; it bypasses both the averaging and the
     * minimum in calcStrokeWidth.
     */
    private float tipStrokeWidth = 0.1f;
    private float baseStrokeWidth = 15.0f;
    private float finalStrokeWidth = 6.0f;
    /**
     * Moves shorter than this keep the current width instead of recomputing it from velocity.
     */
    private float minMoveDistance = 2.0f;
    /**
     * Pixels of width lost per unit of halved, speed-adjusted velocity: at velocity 500 the base
     * width drops by 7.5.
     */
    private float velocityFactor = 0.015f;
    /**
     * X where the inkable area begins in split mode, and the width of each half. applyConfig sets
     * it to width/2 for direction 2 and to width for direction 3; other directions keep 300.
     */
    public int splitPosition = 300;
    /**
     * Height of the region getHalfBitmap copies; applyConfig sets it to the view height.
     */
    public int sectionHeight = 300;
    /**
     * Horizontal shift applied by startScroll; applyConfig sets it to half the width.
     */
    private int scrollOffset = splitPosition;
    /**
     * Fixed view and bitmap size: onMeasure reports exactly these, and touches outside 0..width by
     * 0..height are rejected.
     */
    int width = 600;
    int height = 300;
    private static final String ATTR_NAMESPACE = "http://schemas.android.com/apk/res/bjca";
    private static final String ATTR_SIGNATURE_RECORDER = "signature_recorder";
    private static final String ATTR_ANTIALIAS = "antialias";
    /**
     * Canvas over bitmap; the renderer, drawBitmaps and startScroll all draw through it.
     */
    private Canvas canvas = null;
    private Paint paint = new Paint();
    /**
     * Only receives moveTo calls from split-mode touches; the ink itself is painted by renderer.
     */
    private Path path = new Path();
    /**
     * Previous in-bounds touch position, used for the distance that decides whether
     * calcStrokeWidth recomputes the width.
     */
    private float lastX;
    private float lastY;
    /**
     * Backing image holding all ink; release recycles it, and onDraw checks for that before
     * drawing.
     */
    Bitmap bitmap;
    private Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Copy taken by startScroll, kept so release can recycle it.
     */
    private Bitmap snapshot = null;
    /**
     * Last two widths drawn. calcStrokeWidth averages each new width with both, and ACTION_UP
     * resets both to minStrokeWidth.
     */
    private float currentStrokeWidth = 2.0F;
    private float previousStrokeWidth = 2.0F;
    /**
     * Whole-session ink bounds start inverted (min at the size, max at 0), so the first point sets
     * both sides. The sized constructors, resetBounds and clear reset the mins to width and
     * height, and cropBitmap and updateRect read these bounds.
     */
    private float dirtyMinX = 600.0F;
    private float dirtyMinY = 200.0F;
    private float dirtyMaxX = 0.0F;
    private float dirtyMaxY = 0.0F;
    /**
     * Margin added around the ink when cropping; applyConfig converts it to pixels.
     */
    private float cropMargin = 10.0F;
    /**
     * Stroke bounds cover only the ink since the last smoothing pass. onTick uses them for the
     * redraw rectangle and then sets them back to the inverted state.
     */
    float strokeMinX = 600.0f;
    float strokeMinY = 200.0f;
    float strokeMaxX = 0.0f;
    float strokeMaxY = 0.0f;
    private BJCAAnySignConfigManager configManager;
    /**
     * Obtained on the first touch after each stroke and recycled on ACTION_UP, so it only holds
     * the current stroke's movements.
     */
    private VelocityTracker velocityTracker;
    private StrokeRenderer renderer;
    /**
     * Halved, speed-adjusted velocity from the last time calcStrokeWidth recomputed a width.
     */
    private float velocity;
    private float pressure = 0.0F;
    /**
     * Layout mode: 2 splits the canvas, 3 uses the full width, and 1 only affects the small-device
     * scaling in applyConfig.
     */
    private int direction = 2;
    /**
     * Set once a MOVE event paints ink; cleared by clear.
     */
    public boolean drawn = false;
    public boolean ready;
    private boolean destroyed = false;
    /**
     * True while the last touch was in bounds. It lets an out-of-bounds run record a single
     * pen-lift and renderer reset rather than one per event.
     */
    private boolean touching = false;
    /**
     * Reused by onTick to hold the padded area to invalidate.
     */
    Rect invalidRect = new Rect();
    /**
     * When true, recorder exists and receives every painted point plus pen-lift markers with width
     * -1.
     */
    private boolean recordSignature = false;
    /**
     * When true, onTick runs GraphicUtil.SmoothBitmap over the whole bitmap before invalidating.
     */
    boolean antiAlias = true;
    FinishListener finishListener;
    private static final int DEFAULT_PEN_COLOR = 0xff000000;
    /**
     * Text log of truncated coordinates as "x,y," pairs, with "-1,0," inserted for pauses.
     * resetPointLog replaces the builder rather than emptying it, so a builder returned earlier by
     * getPointLog keeps its contents.
     */
    private StringBuilder pointLog = new StringBuilder();
    /**
     * Wall-clock times of the last two logged events, used only to decide on pause markers.
     */
    private long currentTime;
    private long previousTime;
    /**
     * Created on the first touch and shared by both touch handlers; the touch path starts or
     * unpauses it, and onTick pauses it.
     */
    PeriodicTask smoothThread;
    private int padding = 16;
    /**
     * Exists only when recordSignature is true, so every method that calls it needs recording
     * enabled.
     */
    private MemoryMonitor recorder;

    /**
     * Called at the end of each onTick pass, after the redraw has been posted, from whatever
     * thread runs onTick.
     */
    public interface FinishListener {
        void onFinished();
    }

    /**
     * Ranges 0 to 10 and is set by setSpeed. Each level subtracts 300 from velocity before
     * halving, so higher levels give thicker strokes.
     */
    private int speedLevel = 0;

    /**
     * Ignores the parent's measure specs and always requests the fixed width and height.
     */
    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(width, height);
    }

    /**
     * Copies the ink bitmap at the origin, skipping it once release has recycled it.
     */
    @Override
    protected final void onDraw(final Canvas canvas) {

        if (bitmap != null && !bitmap.isRecycled()) {
            {
                canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
            }
        }

        super.onDraw(canvas);

    }

    @Override
    protected final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    // initialization goes here
    private SignatureView(Context context, AttributeSet attrs)
            throws Throwable {
        // Inflation path: recording and antialias come from XML attributes, while width, height
        // and direction keep their field defaults (600 by 300, direction 2). The dirty and stroke
        // bounds keep their initial field values.
        super(context, attrs);
        recordSignature = attrs.getAttributeBooleanValue(ATTR_NAMESPACE,
                ATTR_SIGNATURE_RECORDER, false);
        antiAlias = attrs.getAttributeBooleanValue(ATTR_NAMESPACE,
                ATTR_ANTIALIAS, true);
        if (recordSignature) {
            recorder = new MemoryMonitor();
        }

        paint.setAntiAlias(true);
        paint.setColor(DEFAULT_PEN_COLOR);
        paint.setDither(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(4);
        paint.setStrokeJoin(Paint.Join.ROUND);

        // applyConfig() reads the config manager, so it has to be set first
        configManager = BJCAAnySignConfigManager.getInstance(context);
        applyConfig();
        try {
            // Allocation failures, including out-of-memory errors, reach the caller unchanged.
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (Throwable e) {
            throw e;
        }
        canvas = new Canvas(bitmap);
        // PaintFlagsDrawFilter with clear bits 0 adds antialiasing and bitmap filtering to every
        // draw on this canvas.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        canvas.drawColor(Color.TRANSPARENT);

        // Created after applyConfig, so the renderer receives the converted and possibly
        // small-device-scaled base width.
        renderer = new StrokeRenderer(context, PenMode.AAROUND,
                baseStrokeWidth);

    }

    /**
     * Programmatic constructor. It stores size, direction and flags before applyConfig, which
     * needs them to place the split and scale widths, then allocates a width-by-height bitmap.
     */
    public SignatureView(Context context, BJCAAnySignConfigManager configManager,
                         int width, int height, boolean recordSignature, int direction,
                         boolean antiAlias) throws Throwable {
        super(context);
        this.direction = direction;
        this.recordSignature = recordSignature;
        if (this.recordSignature) {
            recorder = new MemoryMonitor();
        }
        this.antiAlias = antiAlias;
        this.width = width;
        this.height = height;
        // Dirty bounds start inverted for this size, so the first point sets them.
        dirtyMinX = this.width;
        dirtyMinY = this.height;
        dirtyMaxX = 0.0F;
        dirtyMaxY = 0.0F;
        paint.setAntiAlias(true);
        paint.setColor(DEFAULT_PEN_COLOR);
        paint.setDither(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(4);
        paint.setStrokeJoin(Paint.Join.ROUND);

        this.configManager = configManager;
        applyConfig();
        try {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (Throwable e) {
            throw e;
        }
        canvas = new Canvas(bitmap);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        canvas.drawColor(Color.TRANSPARENT);
        renderer = new StrokeRenderer(context, PenMode.AAROUND,
                baseStrokeWidth);
    }

    /**
     * Repeats the public constructor's steps on an existing view. applyConfig converts the current
     * field values, so each run scales the dp fields again.
     */
    private void init(Context context,
                      BJCAAnySignConfigManager configManager, int width, int height,
                      boolean recordSignature, int direction, boolean antiAlias)
            throws Throwable {

        this.direction = direction;
        this.recordSignature = recordSignature;
        if (recordSignature) {
            recorder = new MemoryMonitor();
        }
        this.antiAlias = antiAlias;
        this.width = width;
        this.height = height;
        dirtyMinX = this.width;
        dirtyMinY = this.height;
        dirtyMaxX = 0.0F;
        dirtyMaxY = 0.0F;
        paint.setAntiAlias(true);
        paint.setColor(DEFAULT_PEN_COLOR);
        paint.setDither(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(4);
        paint.setStrokeJoin(Paint.Join.ROUND);

        this.configManager = configManager;
        applyConfig();
        try {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (Throwable e) {
            throw e;
        }
        canvas = new Canvas(bitmap);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        canvas.drawColor(Color.TRANSPARENT);
        renderer = new StrokeRenderer(context, PenMode.AAROUND,
                baseStrokeWidth);
    }

    /**
     * Puts both bounding boxes back into the inverted empty state for the current size, the same
     * reset that clear performs.
     */
    public final void resetBounds() {
        dirtyMinX = width;
        dirtyMinY = height;
        dirtyMaxX = 0.0f;
        dirtyMaxY = 0.0f;
        strokeMaxX = 0.0f;
        strokeMinX = width;
        strokeMaxY = 0.0f;
        strokeMinY = height;
    }

    public final void setFinishListener(FinishListener listener) {
        this.finishListener = listener;
    }


    /**
     * Rejects the event after release or outside the view. In direction 2, touches left of the
     * split only move the pen without ink. Otherwise the event grows both bounding boxes and gets
     * a width, but only ACTION_MOVE paints through renderer, so ACTION_DOWN merely positions the
     * stroke. Every handled event also starts or unpauses the smoothing task and appends to the
     * point log.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public final boolean onTouchEvent(final MotionEvent event) {
        if (destroyed) {
            return false;
        }
        if (smoothThread == null) {

            // Built lazily here, so the task only exists once touches arrive.
            smoothThread = new PeriodicTask(900) {

                @Override
                public final void onTick() {
                    if (SignatureView.this.antiAlias) {
                        GraphicUtil.SmoothBitmap(bitmap);
                    }

                    // Padding of 16 px per side: for example, ink spanning x 100..140 invalidates
                    // x 84..156.
                    invalidRect.set(
                            Math.round(strokeMinX) - 16,
                            Math.round(strokeMinY) - 16,
                            Math.round(strokeMaxX) + 16,
                            Math.round(strokeMaxY) + 16);
                    // Reset after invalidRect is filled, so the next pass only covers newer ink.
                    strokeMaxX = 0.0f;
                    strokeMinX = width;
                    strokeMaxY = 0.0f;
                    strokeMinY = height;
                    postInvalidate(invalidRect.left, invalidRect.top,
                            invalidRect.right, invalidRect.bottom);
                    // Pauses itself; the next handled touch event unpauses it.
                    pause();
                    if (finishListener != null) {
                        finishListener.onFinished();
                    }
                }
            };
        }
        // Null after each ACTION_UP, so a fresh tracker is obtained for every stroke.
        if (velocityTracker == null) {
            // Acquire a Velocity Tracker object to track the Touch Event.
            velocityTracker = VelocityTracker.obtain();

        }

        float xPos = event.getX();
        float yPos = event.getY();

        final int action = event.getActionMasked();
        // Outside 0..width by 0..height: if a stroke was in progress, one pen-lift is recorded and
        // renderer is reset, so the stroke does not join the next in-bounds point. Returning false
        // on ACTION_DOWN means the view gets no further events of that gesture.
        if (xPos < 0 || yPos < 0 || xPos > width || yPos > height) {
            if (touching) {
                if (SignatureView.this.recordSignature) {
                    recorder.add(roundToInt(xPos),
                            roundToInt(yPos),
                            -1, event.getEventTime());
                }
                renderer.reset();
                touching = false;
            }

            return false;
        }
        touching = true;
        // in split mode, touches left of the split only move the pen; lifting there ends the stroke
        if (direction == 2
                && xPos < splitPosition) {
            path.moveTo(xPos, yPos);
            lastX = xPos;
            lastY = yPos;
            if (action == MotionEvent.ACTION_UP) {
                if (SignatureView.this.recordSignature) {
                    recorder.add(roundToInt(xPos),
                            roundToInt(yPos),
                            -1, event.getEventTime());
                }
                renderer.reset();
            }
            return true;

        }

        // Whole-session bounds, read by cropBitmap and updateRect; only points that pass the
        // checks above widen them.
        if (xPos > dirtyMaxX) {
            dirtyMaxX = xPos;
        }
        if (xPos < dirtyMinX) {
            dirtyMinX = xPos;
        }
        if (yPos > dirtyMaxY) {
            dirtyMaxY = yPos;
        }
        if (yPos < dirtyMinY) {
            dirtyMinY = yPos;
        }

        // Per-pass bounds, shared with onTick, which reads and resets them.
        if (xPos > strokeMaxX) {
            strokeMaxX = xPos;
        }
        if (xPos < strokeMinX) {
            strokeMinX = xPos;
        }
        if (yPos > strokeMaxY) {
            strokeMaxY = yPos;
        }
        if (yPos < strokeMinY) {
            strokeMinY = yPos;
        }

        velocityTracker.addMovement(event);
        // Velocities are in pixels per second, with each axis capped at 3000.
        velocityTracker.computeCurrentVelocity(1000, 3000);

        double distance = GraphicUtil.calculateDistance(xPos, yPos,
                lastX, lastY);
        // isActionMove is true for every action except UP, including DOWN, so in calcStrokeWidth
        // it selects averaging rather than marking real moves.
        boolean isActionUp = action == MotionEvent.ACTION_UP;
        boolean isActionMove = action != MotionEvent.ACTION_UP;
        // This local width shadows the field; it holds the stroke width, not the view width.
        float width = calcStrokeWidth(isActionMove, isActionUp, distance);

        paint.setStrokeWidth(width);
        // Only MOVE paints, so a tap without movement leaves the bitmap unchanged.
        if (action == MotionEvent.ACTION_MOVE) {
            renderer.addPoint(xPos, yPos, event.getEventTime(), width);
            if (SignatureView.this.recordSignature) {
                recorder.add(roundToInt(xPos),
                        roundToInt(yPos),
                        roundToInt(width), event.getEventTime());
            }
            renderer.draw(this, canvas, paint);
            previousStrokeWidth = currentStrokeWidth;
            currentStrokeWidth = width;
            drawn = true;
        }

        // Started on the first handled event; later events only unpause it, so onTick runs again
        // after the new ink.
        if (!smoothThread.isAlive()) {
            smoothThread.start();
        } else {
            smoothThread.unpause();
        }
        // End of stroke: both widths drop to the minimum so the next stroke's averaging starts
        // low. A pen-lift is recorded and the tracker goes back to the pool.
        if (action == MotionEvent.ACTION_UP) {
            previousStrokeWidth = minStrokeWidth;
            currentStrokeWidth = minStrokeWidth;
            paint.setStrokeWidth(finalStrokeWidth);
            if (SignatureView.this.recordSignature) {
                recorder.add(roundToInt(xPos),
                        roundToInt(yPos),
                        -1, event.getEventTime());
            }
            renderer.reset();
            velocityTracker.recycle();
            velocityTracker = null;

        }
        lastX = xPos;
        lastY = yPos;
        // Timestamps come from the wall clock, not the event time. A gap of 250 ms adds the
        // marker, while 50 ms or 1500 ms does not. The first event sees previousTime 0, a gap far
        // over 1000 ms, so it gets no marker.
        previousTime = currentTime;
        currentTime = System.currentTimeMillis();

        // a pause between points is marked in the log
        if (((currentTime - previousTime) >= 100)
                && ((currentTime - previousTime) <= 1000)) {
            pointLog.append("-1").append(",").append("0").append(",");
        }

        // Coordinates are truncated by the int cast here, unlike the rounding used for recorder.
        pointLog.append((int) xPos).append(",").append((int) yPos)
                .append(",");
        return true;
    }

    /**
     * Erases ink, log, both bounds and recorded data; renderer state and the smoothing task are
     * left as they are.
     */
    public final void clear() {

        drawn = false;
        resetPointLog();
        clearBitmap();
        invalidate();
        dirtyMinX = width;
        dirtyMinY = height;
        dirtyMaxX = 0.0f;
        dirtyMaxY = 0.0f;
        strokeMaxX = 0.0f;
        strokeMinX = width;
        strokeMaxY = 0.0f;
        strokeMinY = height;
        if (this.recordSignature) {
            recorder.clear();
        }
    }

    private void clearBitmap() {
        bitmap.eraseColor(android.graphics.Color.TRANSPARENT);
    }

    /**
     * Takes the magnitude and caps it at 10, so -3 becomes 3 and 25 becomes 10.
     */
    public final void setSpeed(int speed) {

        speedLevel = Math.min(Math.abs(speed), 10);

    }

    /**
     * Keeps paint and renderer on the same color.
     */
    public final void setPenColor(int color) {
        paint.setColor(color);
        if (renderer != null) {
            renderer.setColor(color);
        }
    }

    private Bitmap getBitmap() {

        return bitmap;
    }

    /**
     * Fills rect with the whole-session ink bounds grown by cropMargin. Left and top are floored
     * at 0, and width and height are the span plus one margin, trimmed at the bitmap edge. With
     * margin 10, ink across x 50..200 gives left 40 and width 160, so the rect spans x 40..200.
     */
    private void updateRect(final Rect rect) {
        // protect over-draw
        if (rect == null) {
            return;
        }
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();

        int rectX = clampCoord(dirtyMinX, true);
        int rectY = clampCoord(dirtyMinY, true);
        int rectWidth = clampCoord(dirtyMaxX - dirtyMinX, false);
        int rectHeight = clampCoord(dirtyMaxY - dirtyMinY, false);
        if (rectX + rectWidth > bitmapWidth) {
            rectWidth = bitmapWidth - rectX;
        }
        if (rectY + rectHeight > bitmapHeight) {
            rectHeight = bitmapHeight - rectY;
        }
        rect.set(rectX, rectY, rectX + rectWidth, rectY + rectHeight);

    }

    /**
     * Copies the inked area plus cropMargin on each side, clamped to the bitmap. With margin 10 on
     * a 600-wide bitmap, ink across x 50..200 gives left 40 and width 170, and ink across x 5..595
     * gives left 0 and width 600. With the inverted empty bounds the width comes out negative, and
     * Bitmap.createBitmap throws IllegalArgumentException.
     */
    public final Bitmap cropBitmap(final Rect rect) throws Throwable {

        // protect from draw over-area

        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();

        int intDirtyMinX = Math.round(dirtyMinX);
        int intDirtyMinY = Math.round(dirtyMinY);
        int intDirtyMaxX = Math.round(dirtyMaxX);
        int intDirtyMaxY = Math.round(dirtyMaxY);
        int intCropMargin = Math.round(cropMargin);
        int rectX = intDirtyMinX;
        int rectY = intDirtyMinY;
        int rectWidth = intDirtyMaxX;
        int rectHeight = intDirtyMaxY;

        // Left and top offsets: the full margin when it fits, otherwise the distance to the edge,
        // which puts the origin at 0.
        if (intDirtyMinX - intCropMargin < 0) {
            rectX =

                    intDirtyMinX;
        } else {
            rectX =

                    intCropMargin;
        }
        if (intDirtyMinY - intCropMargin < 0) {
            rectY =

                    intDirtyMinY;
        } else {
            rectY =

                    intCropMargin;
        }

        // Right and bottom offsets: the margin when it fits, otherwise the room left to the edge.
        if (intDirtyMaxX + intCropMargin > bitmapWidth) {
            rectWidth =

                    bitmapWidth - intDirtyMaxX;
        } else {
            rectWidth =

                    intCropMargin;
        }
        if (intDirtyMaxY + intCropMargin > bitmapHeight) {
            rectHeight =

                    bitmapHeight - intDirtyMaxY;
        } else {
            rectHeight =

                    intCropMargin;
        }

        // The offsets become the rectangle's origin here, and the size is measured from that
        // origin.
        rectX = intDirtyMinX - rectX;
        rectY = intDirtyMinY - rectY;

        rectWidth = intDirtyMaxX + rectWidth - rectX;
        rectHeight = intDirtyMaxY + rectHeight - rectY;

        try {
            return Bitmap.createBitmap(bitmap, rectX, rectY,
                    rectWidth, rectHeight);
        } catch (Throwable e) {
            throw e;
        }

    }

    /**
     * Direction 2 copies the right half starting at splitPosition, for example x 300..600 on a
     * 600-wide view. Direction 3 copies from x 0 across splitPosition, which equals the full
     * width. Any other direction returns null.
     */
    public final Bitmap getHalfBitmap() throws Throwable {
        Bitmap ret = null;

        try {
            if (direction == 2) {
                ret = Bitmap.createBitmap(bitmap, splitPosition, 0,
                        splitPosition, sectionHeight);
            } else if (direction == 3) {

                ret = Bitmap.createBitmap(bitmap, 0, 0, splitPosition,

                        sectionHeight);

            }

        } catch (Throwable e) {
            throw e;
        }
        return ret;

    }

    /**
     * Replaces the ink with up to two unscaled images, first at x 0 and second at splitPosition,
     * and either may be null. Bounds, log and recorder are left unchanged.
     */
    public final void drawBitmaps(Bitmap first, Bitmap second) {

        clearBitmap();
        if (first != null) {
            canvas.drawBitmap(first, 0, 0, null);

        }
        if (second != null) {
            canvas.drawBitmap(second, splitPosition, 0, null);
        }

        invalidate();
    }

    /**
     * Runs the same steps as onTouchEvent and shares its task, tracker, bounds, log and recorder.
     */
    private boolean handleTouch(final MotionEvent event) {
        if (destroyed) {
            return false;
        }
        if (smoothThread == null) {

            smoothThread = new PeriodicTask(900) {

                @Override
                public final void onTick() {
                    if (SignatureView.this.antiAlias) {
                        GraphicUtil.SmoothBitmap(bitmap);
                    }

                    invalidRect.set(
                            Math.round(strokeMinX) - 16,
                            Math.round(strokeMinY) - 16,
                            Math.round(strokeMaxX) + 16,
                            Math.round(strokeMaxY) + 16);
                    strokeMaxX = 0.0f;
                    strokeMinX = width;
                    strokeMaxY = 0.0f;
                    strokeMinY = height;
                    postInvalidate(invalidRect.left, invalidRect.top,
                            invalidRect.right, invalidRect.bottom);
                    pause();
                    if (finishListener != null) {
                        finishListener.onFinished();
                    }
                }
            };
        }
        if (velocityTracker == null) {
            // Acquire a Velocity Tracker object to track the Touch Event.
            velocityTracker = VelocityTracker.obtain();

        }

        float xPos = event.getX();
        float yPos = event.getY();

        final int action = event.getActionMasked();
        if (xPos < 0 || yPos < 0 || xPos > width || yPos > height) {
            if (touching) {
                if (SignatureView.this.recordSignature) {
                    recorder.add(roundToInt(xPos),
                            roundToInt(yPos),
                            -1, event.getEventTime());
                }
                renderer.reset();
                touching = false;
            }

            return false;
        }
        touching = true;
        // in split mode, touches left of the split only move the pen; lifting there ends the stroke
        if (direction == 2
                && xPos < splitPosition) {
            path.moveTo(xPos, yPos);
            lastX = xPos;
            lastY = yPos;
            if (action == MotionEvent.ACTION_UP) {
                if (SignatureView.this.recordSignature) {
                    recorder.add(roundToInt(xPos),
                            roundToInt(yPos),
                            -1, event.getEventTime());
                }
                renderer.reset();
            }
            return true;

        }

        if (xPos > dirtyMaxX) {
            dirtyMaxX = xPos;
        }
        if (xPos < dirtyMinX) {
            dirtyMinX = xPos;
        }
        if (yPos > dirtyMaxY) {
            dirtyMaxY = yPos;
        }
        if (yPos < dirtyMinY) {
            dirtyMinY = yPos;
        }

        if (xPos > strokeMaxX) {
            strokeMaxX = xPos;
        }
        if (xPos < strokeMinX) {
            strokeMinX = xPos;
        }
        if (yPos > strokeMaxY) {
            strokeMaxY = yPos;
        }
        if (yPos < strokeMinY) {
            strokeMinY = yPos;
        }

        velocityTracker.addMovement(event);
        velocityTracker.computeCurrentVelocity(1000, 3000);

        double distance = GraphicUtil.calculateDistance(xPos, yPos,
                lastX, lastY);
        boolean isActionUp = action == MotionEvent.ACTION_UP;
        boolean isActionMove = action != MotionEvent.ACTION_UP;
        float width = calcStrokeWidth(isActionMove, isActionUp, distance);

        paint.setStrokeWidth(width);
        if (action == MotionEvent.ACTION_MOVE) {
            renderer.addPoint(xPos, yPos, event.getEventTime(), width);
            if (SignatureView.this.recordSignature) {
                recorder.add(roundToInt(xPos),
                        roundToInt(yPos),
                        roundToInt(width), event.getEventTime());
            }
            renderer.draw(this, canvas, paint);
            previousStrokeWidth = currentStrokeWidth;
            currentStrokeWidth = width;
            drawn = true;
        }

        if (!smoothThread.isAlive()) {
            smoothThread.start();
        } else {
            smoothThread.unpause();
        }
        if (action == MotionEvent.ACTION_UP) {
            previousStrokeWidth = minStrokeWidth;
            currentStrokeWidth = minStrokeWidth;
            paint.setStrokeWidth(finalStrokeWidth);
            if (SignatureView.this.recordSignature) {
                recorder.add(roundToInt(xPos),
                        roundToInt(yPos),
                        -1, event.getEventTime());
            }
            renderer.reset();
            velocityTracker.recycle();
            velocityTracker = null;

        }
        lastX = xPos;
        lastY = yPos;
        previousTime = currentTime;
        currentTime = System.currentTimeMillis();

        // a pause between points is marked in the log
        if (((currentTime - previousTime) >= 100)
                && ((currentTime - previousTime) <= 1000)) {
            pointLog.append("-1").append(",").append("0").append(",");
        }

        pointLog.append((int) xPos).append(",").append((int) yPos)
                .append(",");
        return true;

    }

    /**
     * Returns the live builder rather than a copy; later touches keep appending to it until
     * resetPointLog swaps in a new one.
     */
    public final StringBuilder getPointLog() {
        return pointLog;
    }

    private void setPointLog(final StringBuilder pointLog) {
        this.pointLog = pointLog;
    }

    /**
     * Needs recordSignature, since recorder is only created when that flag is set.
     */
    private String getRecordedData() {

        return recorder.getShortString();
    }

    public final void resetPointLog() {
        pointLog = new StringBuilder();
    }

    /**
     * Pauses smoothing without halting it; a later touch unpauses it.
     */
    private void stopSmooth() {
        if (smoothThread != null) {
            smoothThread.pause();
        }
    }

    /**
     * Setting destroyed first makes both touch handlers return false from then on, before the task
     * is halted and the bitmaps are recycled. Afterwards onDraw skips the recycled bitmap, and the
     * methods that draw on or copy the bitmap are not to be called.
     */
    public final void release() {
        destroyed = true;
        if (smoothThread != null) {
            smoothThread.halt();
        }
        if (bitmap != null) {
            bitmap.recycle();
        }
        if (snapshot != null) {
            snapshot.recycle();
        }

    }

    /**
     * Converts the dp fields to pixels and places the split from width and direction. On devices
     * the config manager reports as under 7 inches, it divides the min and base widths by 0.9 of a
     * screen dimension over 600. A 1080-pixel-wide screen in direction 2 gives d = 1.62, so a 30
     * px base width becomes about 18.5 px. Must run after configManager, width, height and
     * direction are set.
     */
    private void applyConfig() {

        BJCAAnySignConfigManager configManager = this.configManager;
        this.cropMargin = configManager.dipToPixel(this.cropMargin);

        this.minStrokeWidth = configManager.dipToPixel(minStrokeWidth);
        this.baseStrokeWidth = configManager.dipToPixel(baseStrokeWidth);
        this.minMoveDistance = configManager.dipToPixel(minMoveDistance);
        this.finalStrokeWidth = configManager.dipToPixel(finalStrokeWidth);
        // direction 2 splits the canvas in half, 3 uses the full width
        if (this.direction == 2) {
            splitPosition = this.width / 2;
        } else if (this.direction == 3) {
            splitPosition = this.width;
        }
        this.sectionHeight = this.height;
        // width / 2 is integer division before ceil, so a 601 px width gives 300.
        this.scrollOffset = (int) Math.ceil(this.width / 2);
        this.padding = configManager.dipToPixel(padding);
        if (this.configManager.isBelow7InchDevice()) {
            float d = 1.0f;
            if (this.direction == 2
                    || this.direction == 3
                    || this.direction == 1) {
                // Direction 1 scales by screen height, while directions 2 and 3 scale by screen
                // width.
                if (this.direction == 1) {
                    d = (float) (this.configManager.getScreenHeightPixals()
                            * 0.9 / 600);
                } else {
                    d = (float) (this.configManager.getScreenWidthPixals()
                            * 0.9 / 600);
                }
                this.minStrokeWidth /= d;
                this.baseStrokeWidth /= d;
            }

        }

    }

    /**
     * Full-size copy of the current ink, independent of later drawing.
     */
    private Bitmap copyBitmap() {
        return Bitmap.createBitmap(bitmap, 0, 0, width, height);
    }

    /**
     * Copies the ink into snapshot. A new thread then clears the bitmap and redraws the copy
     * shifted left by scrollOffset through a copy of the canvas matrix. With width 600 and offset
     * 300, the right half moves to x 0..300 and the left half is dropped. Bounds, log and recorder
     * are not adjusted.
     */
    private void startScroll() {
        snapshot = Bitmap.createBitmap(bitmap, 0, 0, width, height);
        Matrix matrix = canvas.getMatrix();

        Runnable runnable = new Runnable() {

            @Override
            public final void run() {
                clearBitmap();
                matrix.postTranslate(-scrollOffset, 0);
                canvas.drawBitmap(snapshot, matrix, null);
                SignatureView.this.postInvalidate();
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };

        new Thread(runnable).start();

    }

    /**
     * As a lower limit, returns pos minus margin floored at 0: with margin 10, 4 gives 0 and 50
     * gives 40. Otherwise returns pos plus margin, used for sizes. Both results are truncated by
     * the int cast.
     */
    private int clampCoord(float pos, boolean lowerLimit) {
        int ret = 0;
        if (lowerLimit) {
            if ((int) (pos - cropMargin) >= 0) {
                ret = (int) (pos - cropMargin);

            } else {
                ret = 0;
            }
        } else {

            ret = (int) (pos + cropMargin);
        }
        return ret;
    }

    /**
     * Null when recording is off, so callers must handle that case.
     */
    public final String getSignatureData() {
        if (SignatureView.this.recordSignature) {
            return recorder.dump();
        }
        return null;
    }

    private int getRecordedCount() {
        if (SignatureView.this.recordSignature) {
            return recorder.size();
        }
        return 0;
    }

    /**
     * Short non-UP moves keep the current width, at least minStrokeWidth. Otherwise velocity is
     * reduced by speedLevel times 300 and halved, and the width is base minus velocity times
     * 0.015. With base 15, min 2.5, speed 0 and combined velocity 1000: velocity 500 gives width
     * 7.5, and averaging with widths 6 and 6 gives 6.5. At speed 10 the same input gives velocity
     * -1000, width 30. UP returns tipStrokeWidth directly; other results below min are raised to
     * min.
     */
    private float calcStrokeWidth(boolean isActionMove, boolean isActionUp,
                                  double distance) {
        float retval = minStrokeWidth;
        if (distance < minMoveDistance && !isActionUp) {
            retval = Math.max(currentStrokeWidth, minStrokeWidth);
        } else {

            velocity = GraphicUtil.calJoinedVelocity(
                    velocityTracker.getXVelocity(),
                    velocityTracker.getYVelocity());

            velocity = (0.0f + velocity - speedLevel * 300) / 2;

            float width = baseStrokeWidth
                    - velocity * velocityFactor;
            if (isActionUp) {
                return tipStrokeWidth;
            }
            if (isActionMove) {
                width = (width + currentStrokeWidth + previousStrokeWidth) / 3;

            }

            if (width > minStrokeWidth) {
                retval = width;
            } else {
                retval = minStrokeWidth;
            }
        }
        return retval;
    }

    /**
     * Adds 0.5 and truncates, rounding half up for non-negative input: 2.5 gives 3 and 2.4 gives
     * 2. Negative input truncates toward zero, so -1.2 gives 0.
     */
    private static int roundToInt(float input) {
        return (int) (input + 0.5);
    }

    /**
     * On API 11 and above, if the activity's manifest entry enables hardware acceleration,
     * switches this view to a software layer. Below 11, or without the flag, nothing changes, and
     * a missing activity entry is only printed.
     */
    @SuppressLint({"NewApi"})
    private void setLayerForActivity(Activity activity) {
        if (Build.VERSION.SDK_INT < 11) {
            return;
        }
        try {
            ActivityInfo info = activity.getPackageManager()
                    .getActivityInfo(activity.getComponentName(), 0);
            if ((info.flags & ActivityInfo.FLAG_HARDWARE_ACCELERATED) == 0) {
                return;
            }
            setLayerType(SignatureView.LAYER_TYPE_SOFTWARE, null);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }

}
