/*
 * Records a handwritten signature on an offscreen bitmap and crops or exports it on demand. Each
 * touch point inside the view updates two bounding boxes, gets a pen width from the tracked
 * velocity through computePenWidth, and is drawn as Bezier segments onto cacheBitmap, which onDraw
 * copies to the screen. An InputTimer is restarted by every accepted touch, and when it fires it
 * smooths the bitmap, repaints the region written since the last firing, and notifies
 * OnInputTimeUpListener. Points are also appended as "x,y," text to strings, and, when recording
 * is enabled, passed with their width and event time to a PointsRecorder.
 */
package cn.org.bjca.anysign.core.UI;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.WindowManager;

import cn.org.bjca.anysign.config.BJCAAnySignConfigManager;
import cn.org.bjca.anysign.core.support.InputTimer;
import cn.org.bjca.anysign.core.support.PointsRecorder;
import cn.org.bjca.anysign.core.core.bezierline.BJCAAnySignBezierLine;
import cn.org.bjca.anysign.core.core.graphics.BJCAAnySignStrokeCap;

import com.fenvavia.xinshoushu.utils.GraphicUtil;

public class BJCAAnySignCmd526TouchViewForApi extends View {

	private static final int TOUCH_MODE_NONE = 0;

	
	/**
	 * Size of the area returned by getFixedBitmap; applyConfig sets it to half the view width in
	 * TOUCH_MODE_MASS and the full width in TOUCH_MODE_SIGNATURE, and the height to the view
	 * height.
	 */
	public  int INPUT_AREA_WIDTH=300;
	public  int INPUT_AREA_HEIGHT=300;

	private int touchIndex ;
	
	/**
	 * Fixed view and bitmap size; onMeasure reports it regardless of the parent's constraints, and
	 * refreshView replaces it with the display size.
	 */
	int viewWidth = 600;
	int viewHeight = 300; // 手写区域大小
	private static final String ATTR_NAMESPACE = "http://schemas.android.com/apk/res/bjca";
	private static final String SIGNATURE_RECORDER_ATTR = "signature_recorder";

	private static final int DEFAULT_PEN_COLOR = 0xFF000000;
	

	// 手写画笔
	private Canvas drawCanvas = null;
	private Paint strokePaint = new Paint();
	private Path strokePath = new Path();
	/**
	 * Previous accepted touch point, used as the start of the distance measured for the next
	 * point.
	 */
	private float lastX;
	private float lastY;// 当前手指触发的点的坐标

	// 缓存图片
	Bitmap cacheBitmap;
	private Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Bitmap previewBitmap = null;

	// 上次的笔宽（用于平滑手写的宽度）
	private float lastWidth = 2.0f;
	/**
	 * Widths of the two previous points; computePenWidth averages them with the new width so a
	 * stroke's thickness changes gradually.
	 */
	private float secondLastWidth = 2.0f;

	// 裁剪区域的x表示
	private float boundMaxX = 0.0f;
	/**
	 * Bounding box of everything drawn since the last clear, used by getInterceptBitmap; min
	 * values start at the view size and max values at zero, so the box is inverted until a point
	 * arrives.
	 */
	private float boundMaxY = 0.0f;
	private float boundMinX = 600.0f;
	private float boundMinY = 200.0f;
	private float interceptPadding = 10.0f;

	// 裁剪区域的x表示，每行字重置一次
	float resetMinX = 600.0f;
	/**
	 * Second bounding box, reset each time the smoothing timer fires, so it covers only the
	 * strokes written since then and limits the repaint region.
	 */
	float resetMinY = 200.0f;
	float resetMaxX = 0.0f;
	float resetMaxY = 0.0f;

	/**
	 * 最小笔宽[写字部分]
	 */
	private float minPenWidth = 2.5f;

	/**
	 * 最小笔宽[尾部]
	 */
	private float tailPenWidth = 0.1f;

	/**
	 * 最大笔宽
	 */
	private float maxPenWidth = 15.0f;

	/**
	 * 完成效果笔宽
	 */
	private float finishPenWidth = 6.0f;

	/**
	 * 最小移动距离
	 */
	private float minMoveDistance = 2.0f;

	/**
	 * 速度系数
	 */
	private float velocityFactor = 0.015f;

	/**
	 * 当前手指触发的速度坐标
	 */
	private float velocity;

	// 上次速度的坐标
	private float lastSpeed = 0.0f;

	/**
	 * Obtained lazily on the first touch and recycled and nulled on ACTION_UP, so each stroke
	 * starts with fresh velocity history.
	 */
	private VelocityTracker velocityTracker;
	private BJCAAnySignBezierLine bezierLine;
	private BJCAAnySignConfigManager configManager;

	// 触摸模式
	private int touchMode = TOUCH_MODE_MASS;
	/**
	 * TOUCH_MODE_MASS ignores touches in the left INPUT_AREA_WIDTH pixels; TOUCH_MODE_SINGLE and
	 * TOUCH_MODE_SIGNATURE draw anywhere in the view.
	 */
	public final static int TOUCH_MODE_SINGLE = 1;
	public final static int TOUCH_MODE_MASS = 2;
	public final static int TOUCH_MODE_SIGNATURE = 3;

	// 是否已经签名/绘制
	public boolean isDrawn = false;
	public boolean isMoving = false;

	// 是否已经销毁
	private boolean destroyed = false;

	// 是否开始手写
	private boolean touching = false;

	Rect invalidateRect = new Rect();

	// 是否要记录所有的签名点
	private boolean recordPoints = false;
	
	//当前输入时间(ms)
	private long currentTime;
	
	//上次输入时间(ms)
	private long lastTime;
	
	/**
	 * Point text in the form "x,y," per event, with "-1,0," inserted when consecutive events are
	 * 100 to 1000 ms apart.
	 */
	private StringBuilder strings = new StringBuilder();

	OnInputTimeUpListener inputTimeUpListener;
	/**
	 * Created on the first touch; the 900 passed to InputTimer is the idle period after which
	 * onTimeout runs.
	 */
	InputTimer smoothTimer;

	/**
	 * 默认边距
	 */
	private int defaultPadding = 16;

	/**
	 * Non-null only when recordPoints is true, and every access is guarded by that flag.
	 */
	private PointsRecorder pointsRecorder;
	
	private boolean customSignature = false;
	
	/**
	 * Top-left corner of the last crop made by getInterceptBitmap, returned by getmX and getmY.
	 */
	private int interceptLeft;
	private int interceptTop;
	
	//画笔宽度(15个等级,默认等级0)
	private int penSizeLevel = 0;
	
	public void setIsCustomSignatrue(boolean is) {
		customSignature = is;
	}
	
	public boolean getIsCustomSignatrue() {
		return customSignature;
	}
	
	
	/**
	 * Ignores both measure specs, so layout parameters cannot resize the view; the size comes only
	 * from the constructor or refreshView.
	 */
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(viewWidth, viewHeight);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// Skips drawing after destroy has recycled the bitmap, since drawing a recycled bitmap
		// throws.
		if(cacheBitmap!=null && !cacheBitmap.isRecycled()) {
			canvas.drawBitmap(cacheBitmap, 0 , 0, bitmapPaint);
		}
		
		super.onDraw(canvas);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}

	/**
	 * Inflation path: keeps the default 600 by 300 size and TOUCH_MODE_MASS, and reads only the
	 * point-recording flag from the custom attribute namespace; attrs must be non-null.
	 */
	public BJCAAnySignCmd526TouchViewForApi(Context context, AttributeSet attrs) {
		super(context, attrs);
		recordPoints = attrs.getAttributeBooleanValue(ATTR_NAMESPACE,
				SIGNATURE_RECORDER_ATTR, false);
		if (recordPoints) {
			pointsRecorder = new PointsRecorder();
		}
		strokePaint.setAntiAlias(true);
		strokePaint.setColor(DEFAULT_PEN_COLOR);
		strokePaint.setDither(true);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeCap(Paint.Cap.ROUND);
		strokePaint.setStrokeWidth(4);
		strokePaint.setStrokeJoin(Paint.Join.ROUND);
		
		configManager = BJCAAnySignConfigManager.getInstance(context);

		// Must run before the bitmap and the Bezier line are created, because it converts the pen
		// widths to pixels and the line is built with the converted maxPenWidth.
		applyConfig();

		try {
			cacheBitmap = Bitmap.createBitmap(viewWidth, viewHeight,
					Bitmap.Config.ARGB_8888); // 缓存大小
		} catch (Throwable e) {
			throw e;
		}

		drawCanvas = new Canvas(cacheBitmap);

		// 抗锯齿
		drawCanvas.setDrawFilter(new PaintFlagsDrawFilter(0,
				Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG));
		// Colour 0 is fully transparent, so the bitmap starts empty rather than white.
		drawCanvas.drawColor(0);

		bezierLine = new BJCAAnySignBezierLine(context,
				BJCAAnySignStrokeCap.AAROUND, maxPenWidth);
	}

	public BJCAAnySignCmd526TouchViewForApi(
			Context context,
			BJCAAnySignConfigManager configManager,
			final int width,
			final int height,
			boolean recordPoint,
			int mode) {
		super(context);
		// Programmatic path: size, touch mode and recording are supplied by the caller instead of
		// defaults.
		initialize(context, configManager, width, height, recordPoint, mode);
	}

	
	private void initialize(Context ctx,
			BJCAAnySignConfigManager configManager,
			final int width, // 宽度
			final int height, // 高度
			boolean recordPoint,// 是否记录签名点
			int mode // 触摸模式
	) {
		// touchMode and the view size are set before applyConfig, which derives INPUT_AREA_WIDTH
		// and INPUT_AREA_HEIGHT from them.
		touchMode = mode;
		recordPoints = recordPoint;

		if (recordPoints) {
			pointsRecorder = new PointsRecorder();
		}

		viewWidth = width;
		viewHeight = height;

		// Inverted box, so the first point becomes both min and max.
		boundMinX = width;
		boundMinY = height;
		boundMaxX = 0.0f;
		boundMaxY = 0.0f;

		strokePaint.setAntiAlias(true);
		strokePaint.setColor(DEFAULT_PEN_COLOR);
		strokePaint.setDither(true);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeCap(Paint.Cap.ROUND);
		strokePaint.setStrokeWidth(4);
		strokePaint.setStrokeJoin(Paint.Join.ROUND);
		this.configManager = configManager;

		applyConfig();

		try {
			cacheBitmap = Bitmap.createBitmap(width, height,
					Bitmap.Config.ARGB_8888);
		} catch (Throwable e) {
			throw e;
		}
		
		drawCanvas = new Canvas(cacheBitmap);

		// 抗锯齿
		drawCanvas.setDrawFilter(new PaintFlagsDrawFilter(0,
				Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG));
		drawCanvas.drawColor(0);
		
		// Created after applyConfig so it receives maxPenWidth already scaled to pixels and to the
		// device size.
		bezierLine = new BJCAAnySignBezierLine(
				ctx, BJCAAnySignStrokeCap.AAROUND, maxPenWidth);
	}
	
	/**
	 * Resets both bounding boxes without erasing the bitmap, so later crops cover only strokes
	 * drawn after this call.
	 */
	public void resetCorners() {
		boundMinX = viewWidth;
		boundMinY = viewHeight;
		boundMaxX = 0.0f;
		boundMaxY = 0.0f;
		resetMaxX = 0.0f;
		resetMinX = viewWidth;
		resetMaxY = 0.0f;
		resetMinY = viewHeight;
	}
	
    public void setOnInputTimeUpListener(OnInputTimeUpListener l) {
    	inputTimeUpListener = l;
    }

	/**
	 * <b>签名touch监听</b><br/>
	 * 
	 * @param event
	 */
	public boolean onTouchEvent(MotionEvent event) {
		if (destroyed) {
			return false;
		}
		if (smoothTimer == null) {
			smoothTimer = new InputTimer(900) {

				@Override
				public void onTimeout() {

			    	// Runs after the writer pauses: smooths the whole bitmap, then repaints only
			    	// the box written since the previous timeout, widened by 16 px on each side.
			    	GraphicUtil.SmoothBitmap(cacheBitmap);

			    	invalidateRect.set(
							Math.round(resetMinX) - 16,
							Math.round(resetMinY) - 16,
							Math.round(resetMaxX) + 16,
							Math.round(resetMaxY) + 16);

			    	// Resetting here starts a new per-word box, so the next timeout repaints only
			    	// newer strokes.
			    	resetMinX = viewWidth;
			    	resetMinY = viewHeight;
			    	resetMaxX = 0.0f;
			    	resetMaxY = 0.0f;
			    	postInvalidate(invalidateRect.left, invalidateRect.top,
							invalidateRect.right, invalidateRect.bottom);
					// Paused rather than stopped, so the next touch can resume it through
					// restartTimer.
					smoothTimer.pauseTimer();
					//当输入完成一个字输出提示
					if(null != inputTimeUpListener)
					{
						inputTimeUpListener.onInputTimeUp();
					}
				}
			};
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}

		Paint paint = strokePaint;
		BJCAAnySignBezierLine line = bezierLine;

		float x = event.getX();
		float y = event.getY();
		int action = event.getActionMasked();

		// A point outside the view ends the current stroke: a pen-up marker of width -1 is
		// recorded, the Bezier line is cleared so the next point does not join this one, and the
		// event is refused.
		if (x < 0 || y < 0 || x > viewWidth || y > viewHeight) {
			if (touching) {
				if (recordPoints) {
					pointsRecorder.addPoint(roundToInt(x),
							roundToInt(y), -1, event.getEventTime());
				}
				line.clear();
				touching = false;
				return false;
			}
			return false;
		}
		// Marks a stroke as in progress so the next out-of-bounds point knows it must end it.
		touching = true;

		// 连体模式 记录x手写区域
		if (touchMode == TOUCH_MODE_MASS && x < INPUT_AREA_WIDTH) {
			// In TOUCH_MODE_MASS the left half only moves the start position and is never drawn,
			// added to the bounds or timed.
			strokePath.moveTo(x, y);
			lastX = x;
			lastY = y;
			return true;
		}

		// Example: the first point (120, 40) in a 600 by 300 view turns the box from (600, 300, 0,
		// 0) into (120, 40, 120, 40).
		if (x > boundMaxX) {
			boundMaxX = x;
		}
		if (x < boundMinX) {
			boundMinX = x;
		}
		if (y > boundMaxY) {
			boundMaxY = y;
		}
		if (y < boundMinY) {
			boundMinY = y;
		}

		if (x > resetMaxX) {
			resetMaxX = x;
		}
		if (x < resetMinX) {
			resetMinX = x;
		}
		if (y > resetMaxY) {
			resetMaxY = y;
		}
		if (y < resetMinY) {
			resetMinY = y;
		}

		velocityTracker.addMovement(event);
		// Velocity in pixels per second, capped at 3000 per axis.
		velocityTracker.computeCurrentVelocity(1000, 3000);

		float penWidth;
		
		// 亚像素移动距离
		double moveDistance = GraphicUtil.calculateDistance(x, y, lastX, lastY);

		// Both flags depend only on ACTION_UP: an up event is the stroke end with no averaging,
		// and every other action averages with the previous widths.
		boolean isStartPoint = action == MotionEvent.ACTION_UP;
		boolean isInterval = action != MotionEvent.ACTION_UP;

		// Computed for every action, though only ACTION_MOVE draws with it; ACTION_DOWN only sets
		// the paint width and starts the timer.
		penWidth = computePenWidth(isInterval,isStartPoint,moveDistance);
		
		paint.setStrokeWidth(penWidth);

		if (action == MotionEvent.ACTION_MOVE) {
			line.addPoint(x, y, event.getEventTime(), penWidth);

			if (recordPoints) {
				pointsRecorder.addPoint(roundToInt(x), roundToInt(y),
						roundToInt(penWidth), event.getEventTime());
			}

			line.drawBezier(BJCAAnySignCmd526TouchViewForApi.this, drawCanvas, paint);

			// Shifts the width history so the next point averages with the last two drawn widths.
			secondLastWidth = lastWidth;
			lastWidth = penWidth;

			isDrawn = true;
		}

		// Every accepted event postpones the timeout, so it fires only after input stops for the
		// full period.
		if (!(smoothTimer.isAlive())) {
			smoothTimer.start();
		}
		else {
			smoothTimer.restartTimer();
		}

		// 抬笔
		if (action == MotionEvent.ACTION_UP) {
			// Resets the width history to the minimum so the next stroke starts thin, then
			// recycles the tracker.
			secondLastWidth = minPenWidth;
			lastWidth = minPenWidth;
			paint.setStrokeWidth(finishPenWidth);

			if (recordPoints) {
				pointsRecorder.addPoint(roundToInt(x), roundToInt(y), -1,
						event.getEventTime());
			}
			line.clear();
			velocityTracker.recycle();
			velocityTracker = null;
		}
		lastX = x;
		lastY = y;
		
		// currentTime starts at 0, so the first event's gap is far above 1000 ms and gets no
		// separator.
		lastTime = currentTime;
		currentTime = System.currentTimeMillis();
		
		// Example: events at 5000 and 5300 ms give a 300 ms gap, so "-1,0," is written before the
		// new "x,y,"; a 16 ms gap writes only "x,y,".
		if( currentTime - lastTime >= 100 && currentTime - lastTime <= 1000) {
			strings.append("-1,0,");
		}
		
		strings.append((int)x).append(",").append((int)y).append(",");
		return true;
	}

	/**
	 * Erases the drawing, point text, both bounding boxes and recorded points, but keeps pen
	 * colour, size level and touch mode.
	 */
	public void clearDrawing() {
		isDrawn = false;
		resetStrings();
		clearBitmap();// 清除画板

		invalidate();

		boundMinX = viewWidth;
		boundMinY = viewHeight;
		boundMaxX = 0.0f;
		boundMaxY = 0.0f;
		
		resetMinX = viewWidth;
		resetMinY = viewHeight;
		resetMaxX = 0.0f;
		resetMaxY = 0.0f;

		if (recordPoints) {
			pointsRecorder.clear();
		}
	}

	private void clearBitmap() {
		cacheBitmap.eraseColor(0);
	}
	
	public void setPenSize(int level){
		// Uses the magnitude capped at 15: -3 gives 3 and 20 gives 15.
		penSizeLevel = Math.min(Math.abs(level), 15);
	}
	
	public void setPenColor(int color){
		strokePaint.setColor(color);
		if(bezierLine != null){
			bezierLine.setTrackColor(color);
		}
	}
	
	/**
	 * Crops the drawn bounding box plus interceptPadding on each side, shrinking the padding where
	 * it would cross the bitmap edge, writes the crop rectangle into r when r is given, and
	 * remembers the top-left corner for getmX and getmY.
	 */
	public Bitmap getInterceptBitmap(Rect r) {

		int bitmapWidth = cacheBitmap.getWidth();
		int bitmapHeight = cacheBitmap.getHeight();

		int boundLeft = Math.round(boundMinX);
		int boundTop = Math.round(boundMinY);
		int boundRight = Math.round(boundMaxX);
		int boundBottom = Math.round(boundMaxY);

		int interceptLeftPadding = Math
				.round(interceptPadding);
		int interceptTopPadding = Math
				.round(interceptPadding);
		int interceptRightPadding = Math
				.round(interceptPadding);
		int interceptBottomPadding = Math
				.round(interceptPadding);

		// Example: boundLeft 5 with padding 10 gives a left padding of 5, so the crop starts at x
		// = 0.
		if ((boundLeft - interceptLeftPadding) < 0) {
			interceptLeftPadding = boundLeft;
		}
		if ((boundTop - interceptTopPadding) < 0) {
			interceptTopPadding = boundTop;
		}
		if (boundRight + interceptRightPadding > bitmapWidth) {
			interceptRightPadding = bitmapWidth - boundRight;
		}
		if (boundBottom + interceptBottomPadding > bitmapHeight) {
			interceptBottomPadding = bitmapHeight - boundBottom;
		}

		int cutX = boundLeft - interceptLeftPadding;
		int cutY = boundTop - interceptTopPadding;
		// Left padding is added because it was already subtracted to get cutX; example: left 5,
		// right 100, paddings 5 and 10 give width 110, spanning 0 to 110.
		int cutWidth = boundRight + interceptRightPadding
				- boundLeft + interceptLeftPadding;
		int cutHeight = boundBottom + interceptBottomPadding
				- boundTop + interceptTopPadding;

		interceptLeft = cutX;
		interceptTop = cutY;

		if (r != null) {
			r.set(cutX, cutY, cutX + cutWidth, cutY + cutHeight);
		}
		
		try {
			// With nothing drawn the box is still inverted, the width is negative, and
			// Bitmap.createBitmap throws IllegalArgumentException, so call this only after
			// drawing.
			return Bitmap.createBitmap(cacheBitmap, cutX, cutY, cutWidth, cutHeight);
		} catch (Throwable e) {
			throw e;
		}
	}
	
	
	public Bitmap getFixedBitmap(){
		try {
			// MASS returns the right half, the drawable part; SIGNATURE returns the whole area
			// starting at the origin.
			if(touchMode == TOUCH_MODE_MASS){
				return Bitmap.createBitmap(
						cacheBitmap, INPUT_AREA_WIDTH, 0, INPUT_AREA_WIDTH, INPUT_AREA_HEIGHT);
			}
			else if(touchMode == TOUCH_MODE_SIGNATURE){
				return Bitmap.createBitmap(
						cacheBitmap, 0, 0, INPUT_AREA_WIDTH, INPUT_AREA_HEIGHT);
			}
		} catch (Throwable e) {
			throw e;
		}
		// TOUCH_MODE_SINGLE and any other mode give null.
		return null;
	}

	/**
	 * 显示设计预览图
	 */
	public void setImagePreview(Bitmap imagePreview, Bitmap sealPreview) {
		
		// Replaces the drawing with the previews; bounds, isDrawn and point text are left
		// unchanged.
		clearBitmap();
		if(imagePreview != null){
			drawCanvas.drawBitmap(imagePreview, 0, 0, null);
		}
		if(sealPreview != null){
			// Anchors the seal's bottom-right corner to the bottom-right corner of the view.
			drawCanvas.drawBitmap(sealPreview, viewWidth - sealPreview.getWidth(),
					viewHeight - sealPreview.getHeight(), null);
		}
		
		invalidate();
	}

	/**
	 * Runs the same steps as onTouchEvent and shares its fields, timer and tracker.
	 */
	private boolean handleTouch(MotionEvent event) {
		if (destroyed) {
			return false;
		}
		if (smoothTimer == null) {
			smoothTimer = new InputTimer(900) {

				@Override
				public void onTimeout() {

			    	GraphicUtil.SmoothBitmap(cacheBitmap);

			    	invalidateRect.set(
							Math.round(resetMinX) - 16,
							Math.round(resetMinY) - 16,
							Math.round(resetMaxX) + 16,
							Math.round(resetMaxY) + 16);

			    	resetMinX = viewWidth;
			    	resetMinY = viewHeight;
			    	resetMaxX = 0.0f;
			    	resetMaxY = 0.0f;
			    	postInvalidate(invalidateRect.left, invalidateRect.top,
							invalidateRect.right, invalidateRect.bottom);
					smoothTimer.pauseTimer();
					//当输入完成一个字输出提示
					if(null != inputTimeUpListener)
					{
						inputTimeUpListener.onInputTimeUp();
					}
				}
			};
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}

		Paint paint = strokePaint;
		BJCAAnySignBezierLine line = bezierLine;

		float x = event.getX();
		float y = event.getY();
		int action = event.getActionMasked();

		if (x < 0 || y < 0 || x > viewWidth || y > viewHeight) {
			if (touching) {
				if (recordPoints) {
					pointsRecorder.addPoint(roundToInt(x),
							roundToInt(y), -1, event.getEventTime());
				}
				line.clear();
				touching = false;
				return false;
			}
			return false;
		}
		touching = true;

		// 连体模式 记录x手写区域
		if (touchMode == TOUCH_MODE_MASS && x < INPUT_AREA_WIDTH) {
			strokePath.moveTo(x, y);
			lastX = x;
			lastY = y;
			return true;
		}

		if (x > boundMaxX) {
			boundMaxX = x;
		}
		if (x < boundMinX) {
			boundMinX = x;
		}
		if (y > boundMaxY) {
			boundMaxY = y;
		}
		if (y < boundMinY) {
			boundMinY = y;
		}

		if (x > resetMaxX) {
			resetMaxX = x;
		}
		if (x < resetMinX) {
			resetMinX = x;
		}
		if (y > resetMaxY) {
			resetMaxY = y;
		}
		if (y < resetMinY) {
			resetMinY = y;
		}

		velocityTracker.addMovement(event);
		velocityTracker.computeCurrentVelocity(1000, 3000);

		float penWidth;
		
		// 亚像素移动距离
		double moveDistance = GraphicUtil.calculateDistance(x, y, lastX, lastY);

		boolean isStartPoint = action == MotionEvent.ACTION_UP;
		boolean isInterval = action != MotionEvent.ACTION_UP;

		penWidth = computePenWidth(isInterval,isStartPoint,moveDistance);
		
		paint.setStrokeWidth(penWidth);

		if (action == MotionEvent.ACTION_MOVE) {
			line.addPoint(x, y, event.getEventTime(), penWidth);

			if (recordPoints) {
				pointsRecorder.addPoint(roundToInt(x), roundToInt(y),
						roundToInt(penWidth), event.getEventTime());
			}

			line.drawBezier(BJCAAnySignCmd526TouchViewForApi.this, drawCanvas, paint);

			secondLastWidth = lastWidth;
			lastWidth = penWidth;

			isDrawn = true;
		}

		if (!(smoothTimer.isAlive())) {
			smoothTimer.start();
		}
		else {
			smoothTimer.restartTimer();
		}

		// 抬笔
		if (action == MotionEvent.ACTION_UP) {
			secondLastWidth = minPenWidth;
			lastWidth = minPenWidth;
			paint.setStrokeWidth(finishPenWidth);

			if (recordPoints) {
				pointsRecorder.addPoint(roundToInt(x), roundToInt(y), -1,
						event.getEventTime());
			}
			line.clear();
			velocityTracker.recycle();
			velocityTracker = null;
		}
		lastX = x;
		lastY = y;
		
		lastTime = currentTime;
		currentTime = System.currentTimeMillis();
		
		if( currentTime - lastTime >= 100 && currentTime - lastTime <= 1000) {
			strings.append("-1,0,");
		}
		
		strings.append((int)x).append(",").append((int)y).append(",");
		return true;
	}

	/**
	 * Returns the live builder, not a copy, so later touches keep appending to what the caller
	 * holds until resetStrings replaces it.
	 */
	public StringBuilder getStrings() {
		return strings;
	}

	public void resetStrings() {
		strings = new StringBuilder();
	}

	/**
	 * Valid only after getInterceptBitmap has run and zero before that.
	 */
	public float getmX() {
		return interceptLeft;
	}

	public float getmY() {
		return interceptTop;
	}

	/**
	 * After this call touches are refused and onDraw skips the recycled bitmap; the view cannot be
	 * reused without creating a new bitmap.
	 */
	public void destroy() {
		destroyed = true;
		if (smoothTimer != null) {
			smoothTimer.stopTimer();
		}

		if (cacheBitmap != null) {
			cacheBitmap.recycle();
		}
	}

	private void applyConfig() {
		BJCAAnySignConfigManager cm = configManager;
		
		// Scales each value once, so this must not be called a second time on the same instance.
		interceptPadding = cm.dipToPixel(
				interceptPadding
				);
		minPenWidth = cm.dipToPixel(minPenWidth);
		maxPenWidth = cm.dipToPixel(maxPenWidth);
		minMoveDistance = cm.dipToPixel(minMoveDistance);
		finishPenWidth = cm.dipToPixel(finishPenWidth);

		// For TOUCH_MODE_SINGLE INPUT_AREA_WIDTH keeps its field default of 300.
		if(touchMode == TOUCH_MODE_MASS){
			INPUT_AREA_WIDTH = (viewWidth/2);
		}
		else if(touchMode == TOUCH_MODE_SIGNATURE){
			INPUT_AREA_WIDTH = viewWidth;
		}
		INPUT_AREA_HEIGHT = viewHeight;

		defaultPadding = cm.dipToPixel(defaultPadding);

		// 7寸适配
		if(
				configManager.isBelow7InchDevice()
				&& (touchMode == TOUCH_MODE_MASS 
				|| touchMode == TOUCH_MODE_SIGNATURE
				|| touchMode == TOUCH_MODE_SINGLE)
				){
			// The ratio compares 90 percent of the screen height (SINGLE) or width (other modes)
			// with 600; example: a 480 px wide screen gives 0.72, and dividing by it makes both
			// pen widths about 39 percent larger.
			float ratio = 0.1f;
			if(touchMode == TOUCH_MODE_SINGLE){
				ratio = (float)(configManager.getScreenHeightPixals()*0.90/600);
			}
			else {
				ratio = (float)(configManager.getScreenWidthPixals()*0.90/600);
			}
			minPenWidth /= ratio;
			maxPenWidth /= ratio;
		}
	}

	/**
	 * Returns null when recording is off, because pointsRecorder was never created.
	 */
	public String getPointsRecordString() {
		if (!recordPoints) {
			return null;
		}
		return pointsRecorder.getRecordString();
	}
	
	
	/**
	 * Tiny moves reuse the last width; otherwise the width falls linearly as speed rises, with the
	 * pen size level acting as a speed discount, then stroke ends get tailPenWidth and other
	 * points are averaged with the last two widths and clamped below to minPenWidth.
	 */
	private float computePenWidth(boolean hasLast, boolean isEnd, double moveDistance){

		float penWidth = minPenWidth;
		// A move shorter than minMoveDistance gives an unreliable speed, so the previous width is
		// kept.
		if(moveDistance < minMoveDistance && !isEnd)
		{
			penWidth = Math.max(lastWidth, minPenWidth);
		}
		else {
			velocity = GraphicUtil.calJoinedVelocity(
					velocityTracker.getXVelocity(), velocityTracker.getYVelocity());
			// Each size level subtracts 300 px/s before halving, so higher levels make the line
			// thicker at the same speed.
			velocity = (0.0f + velocity - penSizeLevel*300) / 2;
			// Example with a scale of 1: speed 1000 at level 0 gives 500, so the width is 15 - 500
			// × 0.015 = 7.5, and averaged with 2.0 and 2.0 it becomes about 3.83; no upper clamp
			// is applied, so negative adjusted speeds can exceed maxPenWidth.
			penWidth = this.maxPenWidth - velocity * this.velocityFactor;
			
			// 是否是尾端笔宽
			if (isEnd) {
				penWidth = tailPenWidth;
			}
			else {
				// 是否写字阶段取笔宽
				if (hasLast) {
					penWidth = (penWidth + lastWidth + secondLastWidth) / 3;
				}
				if (penWidth <= minPenWidth)
				{
					penWidth = minPenWidth;
				}
			}
		}
		return penWidth;
	}
	
	private static int roundToInt(float arg) {
		// Truncates toward zero after adding 0.5, so 2.5 becomes 3 but -0.7 becomes 0.
		return (int)(arg+0.5);
	}

	/**
	 * Resizes the view and bitmap to the full display, discarding the current drawing; bounds,
	 * INPUT_AREA sizes and point text are not recomputed.
	 */
	public void refreshView(Context ctx) {
		WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
		viewWidth = wm.getDefaultDisplay().getWidth();
		viewHeight = wm.getDefaultDisplay().getHeight();
		try {
			if(cacheBitmap!=null)
			{
				cacheBitmap.recycle();
			}
			cacheBitmap = Bitmap.createBitmap(viewWidth, viewHeight,
					Bitmap.Config.ARGB_8888); // 缓存大小
		} catch (Throwable e) {
			throw e;
		}
		
		drawCanvas = new Canvas(cacheBitmap);

		// 抗锯齿
		drawCanvas.setDrawFilter(new PaintFlagsDrawFilter(0,
				Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG));
		drawCanvas.drawColor(0);
		
		postInvalidate();
	}
	
	/**
	 * 输入抬笔时间监听器<br>
	 */
	public interface OnInputTimeUpListener {
		/**
		 * 当抬笔时间到<br>
		 */
		public void onInputTimeUp();
	}
	
}
