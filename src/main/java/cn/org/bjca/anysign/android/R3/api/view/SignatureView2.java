/*
 * Signature canvas view that draws finger strokes into an offscreen ARGB bitmap and shows that
 * bitmap in onDraw. onTouchEvent routes events by pointer count and pen mode: several fingers pan
 * the view (with a Scroller fling) when the bitmap is bigger than the view; one finger goes to
 * handlePenEvent, which feeds points and speed-derived widths to a StrokeRenderer, or to
 * handleEraserEvent, which draws CLEAR-mode lines. Pen input grows a whole-drawing bounding box,
 * read by cropBitmap and getSnapshot, and a per-stroke dirty box used for partial invalidation.
 * The bitmap and canvas are created in onSizeChanged, so drawing, reset, setClipRect and the crop
 * methods depend on layout having run first. When recording is on, each pen sample is also added
 * to a MemoryMonitor, with a width of -1 marking a lift.
 */
package cn.org.bjca.anysign.android.R3.api.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.opengl.GLES10;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import cn.org.bjca.anysign.android.R3.api.pen.BasePenView;
import cn.org.bjca.anysign.android.R3.api.mode.DrawMode;
import cn.org.bjca.anysign.core.util.MemoryMonitor;
import cn.org.bjca.anysign.android.R3.api.signpad.StrokeRenderer;
import cn.org.bjca.anysign.android.R3.api.config.ConfigManager;

import com.fenvavia.xinshoushu.utils.GraphicUtil;

public abstract class SignatureView2 extends BasePenView {

	// drawing tools
	private float minStrokeWidth = 6.0f;
	/**
	 * Pen widths start in unscaled units; adjustViewDip rewrites them, together with padding,
	 * eraserWidth, minWidth and maxWidth, through the ConfigManager during initView.
	 */
	private float maxStrokeWidth = 20.0f;
	/**
	 * Margin added around drawn bounds, both when cropping and when building the rectangle passed
	 * to invalidate.
	 */
	private int padding = 16; // used for crop image
	private Bitmap bitmap;
	private Canvas canvas;
	private Paint penPaint = new Paint();
	private Paint eraserPaint = new Paint();
	private static final int COLOR_BLACK = 0xFF000000;
	private static final int ZERO = 0;
	private float eraserWidth = 30.0f;

	private int viewHeight;
	private int viewWidth;

	/**
	 * Size of the offscreen bitmap. It is never smaller than the view, and when it is larger the
	 * view can be panned over it.
	 */
	private int bitmapHeight;
	private int bitmapWidth;

	private Scroller scroller;
	/**
	 * Set once the bitmap exceeds the view in either direction; it enables multi-finger panning
	 * and nothing here clears it.
	 */
	private boolean needsScroll = false;

	/**
	 * Bounds of everything drawn since the last reset. resetBounds inverts them (mins at the
	 * bitmap size, maxes at zero) so the first sample sets all four.
	 */
	private float minX, minY, maxX, maxY;
	/**
	 * Bounds of the current stroke only. They are re-inverted on lift so each stroke invalidates
	 * just the area it touched.
	 */
	private float dirtyMaxX, dirtyMaxY, dirtyMinX, dirtyMinY;
	/**
	 * Reused array handed to setStrokePoints, so each move sample avoids an allocation.
	 */
	private final float[] touchPoint = new float[2];

	private float lastX, lastY;
	private float curX, curY;
	private Rect focusedRect = new Rect();

	private PenMode mode = PenMode.MODE_PEN;
	private VelocityTracker velocityTracker;
	private final Path path = new Path();

	private int minFlingVelocity;
	private final Rect dirtyRect = new Rect();

	private boolean touching = false;

	private StrokeRenderer strokeRenderer;
	private float distanceThreshold = 2.0f;
	private Rect clipRect;
	private String bitmapPath;

	private MemoryMonitor recorder;
	// touches inside this region are ignored by the pen
	private RectF region;

	private SignatureView2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		readAttributes(attrs);
		initView(context);
	}

	private SignatureView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttributes(attrs);
		initView(context);
	}

	private SignatureView2(Context context) {
		super(context);
		initView(context);
	}

	/**
	 * The bitmap size is raised to at least the view size: a view of 800x600 with 1200x400
	 * requested gives a 1200x600 bitmap and turns scrolling on. config is assigned before initView
	 * because adjustViewDip reads it.
	 */
	public SignatureView2(Context context, ConfigManager dpiUtil, int width,
			int height, int width2, int height2, boolean flag) {
		super(context);

		this.viewHeight = height;
		this.viewWidth = width;

		this.bitmapHeight = (height2 < height ? height : height2);
		this.bitmapWidth = (width2 < width ? width : width2);

		this.config = dpiUtil;

		if (this.bitmapHeight > this.viewHeight
				|| this.bitmapWidth > this.viewWidth) {
			needsScroll = true;
		}

		this.recordSignature = flag;
		if (recordSignature) {
			recorder = new MemoryMonitor();
		}

		initView(context);
	}
	private ConfigManager config;
	private boolean recordSignature = false;
	@Override
	protected void onDraw(Canvas canvas) {
		// Draws the whole bitmap at the origin. View scrolling has already translated the canvas,
		// so panning needs no offset here. A bitmap recycled by destroy is skipped.
		final Bitmap _bitmap = bitmap;
		final Paint mPaint = penPaint;

		if (_bitmap != null && !_bitmap.isRecycled()) {
			canvas.drawBitmap(_bitmap, 0, 0, mPaint);
		}

		super.onDraw(canvas);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Measure specs are ignored; the size comes from the constructor or from the last
		// onSizeChanged.
		setMeasuredDimension(viewWidth, viewHeight);
	}

	private void initView(Context context) {

		// resetBounds reads bitmapWidth and bitmapHeight, so the sizes must be set before initView
		// runs.
		resetBounds();
		adjustViewDip();

		minFlingVelocity = ViewConfiguration.get(context)
				.getScaledMinimumFlingVelocity();
		setKeepScreenOn(true);
		scroller = new Scroller(getContext());
		setFocusable(true);
		setFocusableInTouchMode(true);

		penPaint.setAntiAlias(true);
		penPaint.setColor(COLOR_BLACK);
		penPaint.setStyle(Paint.Style.STROKE);
		penPaint.setStrokeCap(Paint.Cap.ROUND);
		penPaint.setStrokeWidth(maxStrokeWidth);
		penPaint.setStrokeJoin(Paint.Join.ROUND);

		// CLEAR transfer mode makes eraser strokes set pixels to fully transparent instead of
		// painting a colour.
		eraserPaint.setAlpha(ZERO);
		eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		eraserPaint.setAntiAlias(true);
		eraserPaint.setStrokeCap(Paint.Cap.ROUND);
		eraserPaint.setStrokeWidth(eraserWidth);

		// The renderer receives the already scaled maxStrokeWidth, since adjustViewDip ran a few
		// lines earlier.
		strokeRenderer = new StrokeRenderer(context, DrawMode.AAROUND,
				maxStrokeWidth);

	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// On the first size change, a bitmap held by the ConfigManager is adopted. Otherwise the
		// current bitmap is recycled and a new blank one is allocated, so earlier drawing is lost.
		if (bitmapFromBuffer == false && config.getBitmapBuffer() != null) {
			bitmap = config.getBitmapBuffer();
			bitmapFromBuffer = true;
		} else {
			if(bitmap!=null)bitmap.recycle();

			// Allocated with the bitmap size from before this call; the size is raised to the new
			// view size only below.
			bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight,
					Bitmap.Config.ARGB_8888);
		}
		canvas = new Canvas(bitmap);
		// The filter clears no flags and adds anti-aliasing and bitmap filtering to every draw
		// through this canvas.
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
				Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		canvas.drawColor(ZERO);

		this.viewHeight = h;
		this.viewWidth = w;
		// The bitmap size only grows to cover the new view size. It never shrinks, so the scroll
		// range can only widen.
		this.bitmapHeight = (bitmapHeight < h ? h : bitmapHeight);
		this.bitmapWidth = (bitmapWidth < w ? w : bitmapWidth);

		if (bitmapHeight > this.viewHeight || bitmapWidth > this.viewWidth) {
			needsScroll = true;
		}
	}

	/**
	 * Reads GL_MAX_TEXTURE_SIZE through GLES10 and reports true when either dimension is larger
	 * than that limit.
	 */
	private static boolean isTextureTooLarge(int width, int height) {
		final int[] maxTextureSize = new int[1];
		GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxTextureSize, 0);
		if (maxTextureSize[0] < height || maxTextureSize[0] < width) {
			return true;
		}
		return false;
	}

	private float velocity;
	private float prevStrokeWidth;
	private float prevStrokeWidth2;
	/**
	 * Width constants for handlePenEvent and computeStrokeWidth. Only minWidth and maxWidth are
	 * rescaled in adjustViewDip; the rest are used as written.
	 */
	private float eraserStrokeWidth = 0.1f;
	private float eraserMaxWidth = 6.0f;
	private float startStrokeWidth = 2.5f;
	private float minWidth = 2.5f;
	private float maxWidth = 15.0f;

	/**
	 * Ensures the ConfigManager's buffer is adopted only once, on the first onSizeChanged.
	 */
	private boolean bitmapFromBuffer = false;

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Obtained lazily, here and in handlePenEvent, because the pen path recycles the tracker
		// and sets it to null on every lift.
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}

		// Panning needs more than one pointer and a bitmap larger than the view. With several
		// pointers down, Android reports ACTION_MOVE here; downs and ups of extra fingers arrive
		// as pointer actions, which none of these cases match.
		if (event.getPointerCount() > 1 && needsScroll) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				handlePanEvent(event);
				break;
			case MotionEvent.ACTION_MOVE:
				handlePanEvent(event);
				break;
			case MotionEvent.ACTION_UP:
				handlePanEvent(event);
				break;
			}

		}

		// A single pointer is routed by mode. The event is always consumed, so the view keeps
		// receiving the rest of the gesture.
		if (event.getPointerCount() == 1 && mode == PenMode.MODE_PEN) {
			handlePenEvent(event);
		} else if (event.getPointerCount() == 1 && mode == PenMode.MODE_ERASER) {
			handleEraserEvent(event);
		}

		return true;
	}

	private void handlePanEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			// Remember where we started (for dragging)
			if (!scroller.isFinished()) {
				scroller.abortAnimation();
			}

			// lastX and lastY are shared with the pen and eraser handlers, so panning and drawing
			// overwrite each other's last point.
			setLastPoint(event);

			final int pointerCount = event.getPointerCount();
			break;
		}

		case MotionEvent.ACTION_MOVE: {
			// The delta is last minus current, so dragging right scrolls the content left.
			// scrollBy goes through the clamping scrollTo override.
			int deltaX = (int) (lastX - event.getX());
			int deltaY = (int) (lastY - event.getY());

			scrollBy(deltaX, deltaY);
			setLastPoint(event);

			velocityTracker.addMovement(event);
			break;
		}
		case MotionEvent.ACTION_UP:
			// With units of 1000 the velocities are in pixels per second. Speed is the vector
			// length, so vX 300 and vY 400 give 500. The fling uses negated velocities because
			// scrolling runs opposite to the finger.
			velocityTracker.computeCurrentVelocity(1000);
			final float vX = velocityTracker.getXVelocity();
			final float vY = velocityTracker.getYVelocity();
			final float speed = (float) Math.pow(Math.pow(vX, 2.0f)
					+ Math.pow(vY, 2.0f), 0.5f);

			if (Math.abs(speed) > minFlingVelocity) {
				// Start scrolling!
				scroller.fling(getScrollX(), getScrollY(), (int) -vX,
						(int) -vY, getMinScrollX(), getMaxScrollX(),
						getMinScrollY(), getMaxScrollY());
			}

			if (velocityTracker != null) {
				velocityTracker.recycle();
				velocityTracker = null;
			}
			invalidate();
			break;
		}
	}

	/**
	 * Draws pen strokes straight onto the canvas as quadratic segments between midpoints of
	 * successive samples. Each segment's width is set from the smoothed finger speed.
	 */
	private void handleDrawTouch(MotionEvent event) {
		Paint mPaint = penPaint;
		curX = event.getX();
		curY = event.getY();
		if (region != null && region.contains(curX, curY)) {
			drawing = false;
			return;
		}
		touchPoint[0] = curX;
		touchPoint[1] = curY;
		if (curX > maxX) {
			maxX = curX;
		}
		if (curX < minX) {
			minX = curX;
		}
		if (curY > maxY) {
			maxY = curY;
		}
		if (curY < minY) {
			minY = curY;
		}
		if (curX > dirtyMaxX) {
			dirtyMaxX = curX;
		}
		if (curX < dirtyMinX) {
			dirtyMinX = curX;
		}
		if (curY > dirtyMaxY) {
			dirtyMaxY = curY;
		}
		if (curY < dirtyMinY) {
			dirtyMinY = curY;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			onTouchEnd(event);
			drawing = true;
			smoothedVelocity = 0;
			path.moveTo(curX, curY);
			lastX = curX;
			lastY = curY;
			return;
		case MotionEvent.ACTION_MOVE:
			if (!drawing)
				return;
			velocityTracker.addMovement(event);
			velocityTracker.computeCurrentVelocity(1000, 3000);
			// Each segment uses the last sample as its control point and ends at the midpoint of
			// the last two samples, so consecutive segments join smoothly. The path is then
			// rewound to start at that midpoint.
			midX = (curX + lastX) / 2;
			midY = (curY + lastY) / 2;

			path.quadTo(lastX, lastY, midX, midY);
			if (curX != lastX && curY != lastY) {
				setStrokePoints(touchPoint);
			}
			final float vX = velocityTracker.getXVelocity();
			final float vY = velocityTracker.getYVelocity();
			velocity = (float) Math.pow(Math.pow(vX, 2.0f)
					+ Math.pow(vY, 2.0f), 0.5f);

			// Speed is averaged with the previous smoothed value, and width falls as speed rises.
			// Example: maxStrokeWidth 20 and a smoothed speed of 300 give 20 - 9.9 = 10.1. That
			// value is averaged with the last two raw widths and floored at minStrokeWidth.
			velocity = (smoothedVelocity + velocity) / 2.0f;
			smoothedVelocity = velocity;
			rawStrokeWidth = maxStrokeWidth - smoothedVelocity * 0.033f;

			rawStrokeWidth = (rawStrokeWidth + prevStrokeWidth + prevStrokeWidth2) / 3;
			strokeWidth = rawStrokeWidth > minStrokeWidth ? rawStrokeWidth
					: minStrokeWidth;

			if(recordSignature){
			// Width is stored as strokeWidth * 51.2 - 256, so a width of 10 is recorded as 256,
			// with time 0.
			recorder.add((int) curX, (int) curY, (int) (strokeWidth * 51.2 - 256), 0l);
			}

			
			mPaint.setStrokeWidth(strokeWidth);
			canvas.drawPath(path, mPaint);
			// pointCount is tested before it is incremented, so hasContent first becomes true on
			// the sixth move of a stroke.
			if (pointCount++ > 4) {
				hasContent = true;
			}
			path.rewind();
			path.moveTo(midX, midY);
			lastX = curX;
			lastY = curY;
			prevStrokeWidth2 = prevStrokeWidth;
			prevStrokeWidth = rawStrokeWidth;
			// The dirty box is padded so that round caps at the stroke edge are included in the
			// redraw.
			dirtyRect.set(Math.round(dirtyMinX) - padding,
					Math.round(dirtyMinY) - padding, Math.round(dirtyMaxX)
							+ padding, Math.round(dirtyMaxY) + padding);
			invalidate(dirtyRect);
			return;
		case MotionEvent.ACTION_UP:

			onTouchStart(event);
			path.reset();
			// Re-inverts the per-stroke box, with mins at the bitmap size and maxes at 0, so the
			// next stroke's first sample sets it.
			dirtyMaxX = 0;
			dirtyMinX = bitmapWidth;
			dirtyMaxY = 0;
			dirtyMinY = bitmapHeight;
			prevStrokeWidth2 = minStrokeWidth;
			prevStrokeWidth = minStrokeWidth;
			mPaint.setStrokeWidth(minStrokeWidth);
			pointCount = 0;
			drawing = false;
			break;
		}
	}

	/**
	 * Erases by drawing CLEAR-mode lines between successive samples and invalidating the padded
	 * box the eraser has covered.
	 */
	private void handleEraserEvent(MotionEvent event) {
		Paint mPaint = eraserPaint;
		final float px = event.getX();
		final float py = event.getY();
		final int p = padding;
		getFocusedRect(focusedRect);
		// getFocusedRect's left and top are, by View's default, the scroll offsets, which shift
		// view coordinates into bitmap coordinates.
		final float x = px + focusedRect.left;
		final float y = py + focusedRect.top;
		if (x > dirtyMaxX) {
			dirtyMaxX = x;
		}
		if (x < dirtyMinX) {
			dirtyMinX = x;
		}
		if (y > dirtyMaxY) {
			dirtyMaxY = y;
		}
		if (y < dirtyMinY) {
			dirtyMinY = y;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastX = x;
			lastY = y;
			return;
		case MotionEvent.ACTION_MOVE:
			canvas.drawLine(lastX, lastY, x, y, mPaint);
			dirtyRect.set(Math.round(dirtyMinX) - p, Math.round(dirtyMinY) - p,
					Math.round(dirtyMaxX) + p, Math.round(dirtyMaxY) + p);
			lastX = x;
			lastY = y;
			invalidate(dirtyRect);
			return;
		case MotionEvent.ACTION_UP:
			dirtyMaxX = 0;
			dirtyMinX = viewWidth;
			dirtyMaxY = 0;
			dirtyMinY = viewHeight;
			// This class's setPosition body is empty, so it keeps nothing from the lift point.
			setPosition(new Point(Math.round(x), Math.round(y)));
			break;
		}
	}

	@Override
	public void scrollTo(int x, int y) {
		// Every scroll is clamped, including scrollBy and fling steps, to the range 0 to bitmap
		// size minus view size. With a 1200-wide bitmap and an 800-wide view, x = 500 becomes 400.
		final int minScrollX = Math.min(Math.max(x, getMinScrollX()),
				getMaxScrollX());
		final int minScrollY = Math.min(Math.max(y, getMinScrollY()),
				getMaxScrollY());
		super.scrollTo(minScrollX, minScrollY);
	}

	@Override
	public void computeScroll() {
		// Called during each redraw while a fling runs; postInvalidate keeps the animation going
		// until the scroller finishes.
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		}
	}

	private static int getMinScrollX() {
		return 0;
	}

	private static int getMinScrollY() {
		return 0;
	}

	private int getMaxScrollY() {
		// Returns zero when the bitmap fits the view, which pins scrolling at the origin.
		final int dH = bitmapHeight - getHeight();
		if (dH < 0) {
			return 0;
		} else {
			return dH;
		}
	}

	private int getMaxScrollX() {
		final int dW = bitmapWidth - getWidth();
		if (dW < 0) {
			return 0;
		} else {
			return dW;
		}
	}

	private void setLastPoint(MotionEvent event) {
		lastX = event.getX();
		lastY = event.getY();
	}

	private void stopScrolling() {
		if (!scroller.isFinished()) {
			scroller.abortAnimation();
		}
	}

	@Override
	public final void setMode(PenMode mode) {
		this.mode = mode;
	}

	@Override
	public final void reset() {
		// Clears every pixel to transparent and empties the drawn bounds, so isModified and
		// cropBitmap report nothing drawn.
		bitmap.eraseColor(0);
		invalidate();
		resetBounds();
		hasContent = false;
	}

	@Override
	public final void setClipRect(Rect clipRect) {

		// Clears the given rectangle of the bitmap to transparent with the CLEAR-mode eraser
		// paint, then redraws that area.
		canvas.drawRect(clipRect, eraserPaint);
		invalidate(clipRect);
	}

	@Override
	public final void setPaint(Paint _paint) {
		// Replaces the pen paint object outright, so the anti-alias, cap and join settings from
		// initView apply only if the caller set them.
		penPaint = _paint;
	}

	@Override
	public final Paint getPaint() {
		return penPaint;
	}

	@Override
	public final Paint getBrushPaint() {
		return eraserPaint;
	}

	@Override
	public final Bitmap getBitmap() {
		return bitmap;
	}

	@Override
	public final Bitmap cropBitmap(Rect clipRect) {
		// Pads the drawn bounds by padding on each side, shrinking a pad where it would leave the
		// bitmap. Returns null until hasContent is set.
		int bw = bitmap.getWidth();
		int bh = bitmap.getHeight();

		int left = Math.round(minX);
		int top = Math.round(minY);
		int right = Math.round(maxX);
		int bottom = Math.round(maxY);
		int pad = Math.round(padding);

		// Example: a bitmap 800 wide with minX 10, maxX 790 and padding 16 gives padLeft 10 and
		// padRight 10. The crop then starts at x 0 and is 800 wide.
		int padLeft = left - pad < 0 ? left : pad;
		int padTop = top - pad < 0 ? top : pad;
		int padRight = right + pad > bw ? bw - right : pad;
		int padBottom = bottom + pad > bh ? bh - bottom : pad;

		int cropX = left - padLeft;
		int cropY = top - padTop;

		Bitmap result = null;
		if (!hasContent) {
			return result;
		} else {
			result = Bitmap.createBitmap(bitmap, cropX, cropY,
					right + padRight - cropX, bottom + padBottom - cropY);
			return result;
		}
	}

	private RectF getRegion() {
		return region;
	}

	public final void setRegion(RectF region) {
		this.region = region;
	}

	private void readAttributes(AttributeSet attrs) {
		// Reads the recorder flag and the bitmap size from the custom attribute namespace; a
		// missing size defaults to 0.
		recordSignature = attrs.getAttributeBooleanValue(
				"http://schemas.android.com/apk/res/bjca", "signature_recorder", false);
		if (recordSignature) {
			recorder = new MemoryMonitor();
		}
		bitmapWidth = attrs.getAttributeIntValue(
				"http://schemas.android.com/apk/res/bjca", "actual_width", 0);
		bitmapHeight = attrs.getAttributeIntValue(
				"http://schemas.android.com/apk/res/bjca", "actual_height", 0);
	}

	@Override
	public void adjustViewDip() {
		// Values are rounded before conversion, so a minWidth of 2.5 is passed as 3.
		maxStrokeWidth = config.getFlexablePxSize(Math.round(maxStrokeWidth));
		minStrokeWidth = config.getFlexablePxSize(Math.round(minStrokeWidth));
		padding = config.getFitPxSize(padding);
		eraserWidth = config.dipToPixel(eraserWidth);
		minWidth = config.getFlexablePxSize(Math.round(minWidth));
		maxWidth = config.getFlexablePxSize(Math.round(maxWidth));
	}

	@Override
	public final Bitmap getSnapshot() {
		// Left and top move out by padding, but not below 0, and right and bottom move out by
		// padding, clipped to the bitmap. With minX 10 and padding 16, left is 0.
		// Returns null when nothing has been drawn since the last reset.
		if (maxX < minX || maxY < minY) {
			return null;
		}
		// After padding, width and height are trimmed so the crop stays inside the bitmap.
		// Example: maxX 790 with padding 16 gives a right edge of 806, so for left 0 on an
		// 800-wide bitmap the width becomes 800.
		int left = scaledCoord(minX, true);
		int top = scaledCoord(minY, true);
		int width = scaledCoord(maxX, false) - left;
		if (left + width > bitmap.getWidth()) {
			width = bitmap.getWidth() - left;
		}
		int height = scaledCoord(maxY, false) - top;
		if (top + height > bitmap.getHeight()) {
			height = bitmap.getHeight() - top;
		}
		return Bitmap.createBitmap(bitmap, left, top, width, height);
	}

	/**
	 * Reports hasContent, which pen moves set and reset clears.
	 */
	public final boolean isModified() {
		return hasContent;
	}

	/**
	 * Builds an inverted box so any real point replaces all four values on the first comparison.
	 */
	private void resetBounds() {
		minX = bitmapWidth;
		minY = bitmapHeight;
		maxX = maxY = ZERO;
	}

	/**
	 * Truncates the coordinate, then either adds padding or subtracts it with a floor of zero.
	 */
	private int scaledCoord(float coord, boolean shouldSubtractPadding) {
		if (!shouldSubtractPadding)
			return (int) coord + padding;
		return ((int) coord - padding) >= ZERO ? ((int) coord - padding) : ZERO;
	}

	@Override
	public void setPosition(Point paramPoint) {

	}

	/**
	 * Returns the Euclidean length of (x, y), the same formula used for the pan fling speed.
	 */
	private static float hypot(final float x, final float y) {

		return (float) Math.pow(Math.pow(x, 2.0f) + Math.pow(y, 2.0f), 0.5f);

	}

	@Override
	public final PenMode getMode() {
		return mode;
	}

	private int pointCount;
	private boolean drawing;
	/**
	 * hasContent decides what cropBitmap and isModified return.
	 */
	private boolean hasContent;
	private int totalPoints;
	private float strokeWidth;
	private float rawStrokeWidth;
	private float velocity2;
	private float smoothedVelocity;
	private float scaleFactor;
	private float midX;
	private float midY;

	@Override
	public void destroy() {
		// After recycling, onDraw skips the bitmap, but the canvas and cropping still refer to it.
		if (bitmap != null && bitmap.isRecycled() == false) {
			bitmap.recycle();
		}
	}

	/**
	 * Main pen path. It returns false only for a sample outside the view bounds and true
	 * otherwise, including samples inside the ignored region.
	 */
	private boolean handlePenEvent(MotionEvent event) {
		final StrokeRenderer renderer = strokeRenderer;
		curX = event.getX();
		curY = event.getY();
		if (region != null && region.contains(curX, curY)) {
			renderer.reset();
			drawing = false;
			return true;
		}

		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		final Paint paint = penPaint;

		final int action = event.getActionMasked();

		// Leaving the view ends the stroke once: touching guards against repeats, recording stores
		// a width of -1 as a break, and the renderer is reset so the next in-bounds sample starts
		// a new stroke.
		if (curX < 0 || curY < 0 || curX > viewWidth || curY > viewHeight) {
			if (touching) {
				if(recordSignature){
				recorder.add((int) (curX + 0.5), (int) (curY + 0.5), -1,
						event.getEventTime());
				}
				renderer.reset();
				touching = false;
			}
			return false;
		}
		touching = true;
		if (curX > maxX) {
			maxX = curX;
		}
		if (curX < minX) {
			minX = curX;
		}
		if (curY > maxY) {
			maxY = curY;
		}
		if (curY < minY) {
			minY = curY;
		}
		if (curX > dirtyMaxX) {
			dirtyMaxX = curX;
		}
		if (curX < dirtyMinX) {
			dirtyMinX = curX;
		}
		if (curY > dirtyMaxY) {
			dirtyMaxY = curY;
		}
		if (curY < dirtyMinY) {
			dirtyMinY = curY;
		}
		touchPoint[0] = curX;
		touchPoint[1] = curY;
		velocityTracker.addMovement(event);
		velocityTracker.computeCurrentVelocity(1000, 3000);

		// Distance to the previous sample. lastX and lastY are updated at the end of every
		// in-bounds event, including the down.
		double dis = GraphicUtil.calculateDistance(curX, curY, lastX, lastY);
		final boolean isLift = action == MotionEvent.ACTION_UP;
		final boolean isDraw = !isLift;
		// Width is computed before the switch, so the paint width is also set on down and up.
		float width = computeStrokeWidth(isDraw, isLift, dis);
		paint.setStrokeWidth(width);
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			onTouchEnd(event);
			break;
		case MotionEvent.ACTION_MOVE:
			renderer.addPoint(curX, curY, event.getEventTime(), width);
			if(recordSignature){
			recorder.add((int) (curX + 0.5), (int) (curY + 0.5),
					(int) (width + 0.5), event.getEventTime());
			}
			renderer.drawStroke(this, canvas, paint);

			if (curX != lastX && curY != lastY) {
				setStrokePoints(touchPoint);
			}

			prevStrokeWidth = width;
			prevStrokeWidth2 = prevStrokeWidth;
			hasContent = true;
			break;
		case MotionEvent.ACTION_UP:
			// Lift resets the width history to startStrokeWidth and drops the tracker, so the next
			// stroke starts fresh.
			prevStrokeWidth = prevStrokeWidth2 = startStrokeWidth;
			paint.setStrokeWidth(eraserMaxWidth);

			if (recordSignature) {
				recorder.add((int) (curX + 0.5), (int) (curY + 0.5), -1,
						event.getEventTime());
			}
			renderer.reset();
			velocityTracker.recycle();
			velocityTracker = null;
			onTouchStart(event);
			break;
		}

		lastX = curX;
		lastY = curY;
		return true;
	}

	/**
	 * Adds 0.5 and truncates. This rounds half up for non-negative values; negative values move
	 * toward zero, so -1.2 becomes 0.
	 */
	private static int roundToInt(float f) {
		return (int) (f + 0.5);
	}

	/**
	 * A sample less than distanceThreshold away keeps the previous width, floored at minWidth.
	 * Otherwise width falls from maxWidth with the speed that GraphicUtil combines from the
	 * tracker's velocities. A lift returns eraserStrokeWidth, and a draw averages with the last
	 * two widths. Example: maxWidth 15 and speed 400 give 9, and with previous widths 9 and 12 the
	 * result is 10.
	 */
	private float computeStrokeWidth(boolean isDraw, boolean isUp, double dis) {
		final float minW = minWidth;

		if (dis < distanceThreshold && !isUp) {
			return Math.max(prevStrokeWidth, minW);
		}
		velocity = GraphicUtil.calJoinedVelocity(velocityTracker.getXVelocity(),
				velocityTracker.getYVelocity());
		float w = maxWidth - velocity * 0.015f;
		if (isUp) {
			return eraserStrokeWidth;
		}
		if (isDraw) {
			w = (w + prevStrokeWidth + prevStrokeWidth2) / 3.0f;
		}
		if (w > minW)
			return w;
		return minW;
	}

}
