/*
 * Implements a touch signature pad that paints strokes into an offscreen ARGB bitmap, which onDraw
 * copies to the screen. onTouchEvent sends events to handleRecordTouch when large mode is on, and
 * to handleRegularTouch otherwise. Both handlers grow the signing bounds (minX..maxY) and the
 * dirty bounds, append "x,y," pairs to pointData, and, when recording is enabled, feed the
 * MemoryMonitor. The regular path draws through StrokeDrawer and fires SignListener.onComplete
 * from a PeriodicTask tick. The large path draws quadratic paths and fires onComplete from an
 * IdleTimer thread. The crop and bounds getters read the signing bounds, so they only make sense
 * after strokes and before clear() or reset().
 */
package cn.org.bjca.anysign.android.api.core.UI;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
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

import cn.org.bjca.anysign.android.api.config.ConfigManager;
import cn.org.bjca.anysign.android.api.core.core.stroke.StrokeDrawer;
import cn.org.bjca.anysign.android.api.core.core.mode.DrawMode;
import cn.org.bjca.anysign.core.domain.BJCAAnySignSignInputType;
import cn.org.bjca.anysign.core.util.MemoryMonitor;
import cn.org.bjca.anysign.core.util.PeriodicTask;

import com.fenvavia.xinshoushu.utils.GraphicUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Signature surface that draws strokes into an offscreen ARGB bitmap shown by onDraw. Alongside
 * drawing it tracks the touched bounds, a comma-separated point list and, when enabled, a
 * MemoryMonitor.
 */
public class SignatureView extends View {

	private static final int DEFAULT_COLOR = Color.BLACK;
	private static final String recorderAttr = "signature_recorder";
	private static final String antiAliasAttr = "antialias";
	private static final String bjcaNamespace = "http://schemas.android.com/apk/res/bjca";
	private static final int ZERO_VALUE = 0;
	/**
	 * In secondary mode, touches left of leftOrigin[0] only move the path and are never drawn or
	 * counted in the bounds; applyScreenScale also scales sizes on small devices only in this
	 * mode.
	 */
	public static final int MODE_PRIMARY = 1;
	public static final int MODE_SECONDARY = 2;
	/**
	 * Throws Throwable because a failed bitmap allocation in initView is rethrown unchanged.
	 */
	public SignatureView(Context context,
			ConfigManager configManager, int signViewWidth, int signViewHeight,
			boolean recorder, int mode,boolean anti_alias, boolean large) throws Throwable {
		super(context);
		this.initView(context, configManager, signViewWidth, signViewHeight, recorder, mode,anti_alias, large);
	}
	
	public SignatureView(Context context,
			ConfigManager configManager, int signViewWidth, int signViewHeight,
			boolean recorder, int mode,boolean anti_alias, boolean large,
			BJCAAnySignSignInputType signInputType) throws Throwable {
		super(context);
		// Assigned before initView, although getSignData treats every input type the same way.
		this.inputType = signInputType;
		this.initView(context, configManager, signViewWidth, signViewHeight, recorder, mode,anti_alias, large);
	}
	private boolean largeMode = false;
	private BJCAAnySignSignInputType inputType = BJCAAnySignSignInputType.SuperSign;
	/**
	 * The order matters: applyLargeMode picks the width values before applyScreenScale converts
	 * them to pixels, and StrokeDrawer is built last so it receives the converted maxStrokeWidth.
	 */
	private void initView(Context context,ConfigManager configManager, int signViewWidth, int signViewHeight,
			boolean recorder, int mode, boolean anti_alias, boolean large) throws Throwable{
		this.signMode = mode;
		this.recordEnabled = recorder;
		if (recordEnabled) {
			this.recorder = new MemoryMonitor();
		}
		this.antiAlias = anti_alias;
		this.viewWidth = signViewWidth;
		this.viewHeight = signViewHeight;
		this.rightWidth = signViewWidth;
		this.rightHeight = signViewHeight;
		// minX starts at the right edge and maxX at 0, an inverted empty box, so the first touch
		// sets both sides of the range.
		this.minX = this.viewWidth;
		this.minY = this.viewHeight;
		this.maxX = 0;
		this.maxY = 0;
		this.penPaint.setAntiAlias(true);
        this.penPaint.setColor(DEFAULT_COLOR);
        this.penPaint.setDither(true);
        this.penPaint.setStyle(Paint.Style.STROKE);
        this.penPaint.setStrokeCap(Paint.Cap.ROUND);
        this.penPaint.setStrokeWidth(4.0F);
        this.penPaint.setStrokeJoin(Paint.Join.ROUND);
		this.configManager = configManager;
		this.largeMode = large;
		// Overwrites the width and velocity defaults from the field initializers, which were
		// computed while largeMode was still false.
		this.applyLargeMode(large);
		
		this.applyScreenScale();
		// The given size is already in pixels, so the view keeps it and measures as its bitmap.
		this.viewWidth = signViewWidth;
		// Reassigned because applyScreenScale may have multiplied viewWidth and viewHeight by its
		// small-screen factor.
		this.viewHeight = signViewHeight;
		
		try {
			this.bitmap = Bitmap.createBitmap(signViewWidth,
					signViewHeight, Bitmap.Config.ARGB_8888);
		}
		catch( Throwable e) {
			throw e;
		}
		// Must run after the sizes are final, because reset copies viewWidth and viewHeight into
		// the min bounds.
		this.reset();
        this.canvas = new Canvas(this.bitmap);
        // The filter clears no flags and adds anti-aliasing and bitmap filtering to every paint
        // drawn on this canvas.
        this.canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                (Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG)));
        // Colour 0 fills the bitmap with fully transparent pixels, so composed or cropped images
        // have no background.
        this.canvas.drawColor(ZERO_VALUE);
		this.brushRenderer = new StrokeDrawer(context,
				DrawMode.AAROUND,
				maxStrokeWidth);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Ignores the parent's measure specs, so the view is always exactly viewWidth by
		// viewHeight, the same size as its bitmap.
		super.setMeasuredDimension(this.viewWidth,this.viewHeight);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// release() recycles the bitmap, so this guard keeps later draws from touching freed
		// pixels.
		if ((null != this.bitmap) && (!this.bitmap.isRecycled())) {
			canvas.drawBitmap(this.bitmap, 0.0F, 0.0F, this.bitmapPaint);
		}
		super.onDraw(canvas);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}
	/**
	 * The XML constructor reads two boolean attributes and never calls applyLargeMode. Its size
	 * therefore comes from the 600x300 field defaults, scaled by applyScreenScale, and its stroke
	 * widths stay at the non-large initializer values. rightWidth and rightHeight keep their 200
	 * defaults.
	 */
	public SignatureView(Context context, AttributeSet attrs)
			throws Throwable {
		super(context, attrs);
		this.recordEnabled = attrs.getAttributeBooleanValue(bjcaNamespace,
				recorderAttr, false);
		this.antiAlias = attrs.getAttributeBooleanValue(bjcaNamespace,
				antiAliasAttr, true);
		if (recordEnabled) {
			this.recorder = new MemoryMonitor();
		}
		this.penPaint.setAntiAlias(true);
        this.penPaint.setColor(DEFAULT_COLOR);
        this.penPaint.setDither(true);
        this.penPaint.setStyle(Paint.Style.STROKE);
        this.penPaint.setStrokeCap(Paint.Cap.ROUND);
        this.penPaint.setStrokeWidth(4.0F);
        this.penPaint.setStrokeJoin(Paint.Join.ROUND);
		this.configManager = ConfigManager.getInstance(context);
		this.applyScreenScale();
		this.reset();

		try{
		this.bitmap = Bitmap.createBitmap(viewWidth, viewHeight,
				Bitmap.Config.ARGB_8888);
		}
		catch(Throwable e){
			throw e;
		}
		this.canvas = new Canvas(this.bitmap);
		this.canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
				(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG)));
		this.canvas.drawColor(ZERO_VALUE);
		
		brushRenderer = new StrokeDrawer(context,
				DrawMode.AAROUND, maxStrokeWidth);
	}

	
	/**
	 * 重置签名区域与脏区域的边界
	 */
	public void reset() {
		this.minX = viewWidth;
		this.minY = this.viewHeight;
		this.maxX = 0;
		this.maxY = 0;
		this.dirtyMaxX = 0;
		this.dirtyMinX = viewWidth;
		this.dirtyMaxY = 0;
		this.dirtyMinY = viewHeight;
	}

	/**
	 * The listener is invoked from the IdleTimer thread or from the drawTimer tick, not from a
	 * touch callback.
	 */
	public void setListener(SignListener listener) {
		this.listener = listener;
	}

	public boolean onTouchEvent(MotionEvent event) {
		if (largeMode) {
			return this.handleRecordTouch(event);
		}
		return this.handleRegularTouch(event);
	}
	
	/**
	 * Resets pixels, point data, both sets of bounds, the idle timer and the recorder. A running
	 * drawTimer is left alone.
	 */
	public void clear() {
		this.hasDrawn = false;
		this.resetPointData();
		this.bitmap.eraseColor(ZERO_VALUE);
		this.invalidate();
		this.minX = viewWidth;
		this.minY = viewHeight;
		this.maxX = 0;
		this.maxY = 0;
		this.dirtyMinX = viewWidth;
		this.dirtyMaxX = 0;
		this.dirtyMinY = viewHeight;
		this.dirtyMaxY = 0;
		// stopTimer makes the waiting idle thread exit without calling onComplete.
		if(null != idleTimer) {
			idleTimer.stopTimer();
		}
		this.hasDrawn = false;
		if(this.recordEnabled) {
			this.recorder.clear();
		}
	}
	
	/**
	 * Erases only the pixels. Bounds, point data and hasDrawn stay as they were, and no redraw is
	 * requested.
	 */
	public void clearCanvas() {
		this.bitmap.eraseColor(ZERO_VALUE);
	}
	
	public boolean setPenWidth(int width){
		// Accepts widths 1 to 23. Both touch handlers set the stroke width on every event, so the
		// value lasts only until the next touch.
		if (width > 0 && width < 24) {
			this.penPaint.setStrokeWidth((float) width);
			return true;
		}
		return false;
	}
	
	public void setPenColor(int color){
		this.penPaint.setColor(color);
		if(null != this.brushRenderer){
			// Regular-mode strokes are drawn by StrokeDrawer, so it needs the colour too; large
			// mode paints with penPaint.
			this.brushRenderer.tint(color);
		}
	}
	
	public Bitmap snapshot(){
		// Every copy stays referenced in snapshots, so the list grows by one bitmap per call.
		this.snapshot = Bitmap.createBitmap(this.bitmap);
		this.snapshots.add(this.snapshot);
		return this.snapshot;
	}
	
	/**
	 * Worked example with cropMargin 10, minX 50 and maxX 150: left = 40 and width = (int)(100 +
	 * 10) = 110, so the rect runs from 40 to 150. The right edge is pulled back to the bitmap
	 * width when it would overflow.
	 */
	public void getSignBounds(Rect rect) {
		if (null == rect) {
			return;
		}
		int bmpWidth = this.bitmap.getWidth();
		int bmpHeigh = this.bitmap.getHeight();
		int left = clampCoord(this.minX, true);
		int top = clampCoord(this.minY, true);
		int width = clampCoord((this.maxX - this.minX), false);
		int height = clampCoord((this.maxY - this.minY), false);
		if((left +  width) > bmpWidth) {
			width = bmpWidth - left;
		}
		if((top + height) > bmpHeigh) {
			height = bmpHeigh - top;
		}
		rect.set(left,top,left + width,top + height);
	}
	/**
	 * 根据签名数据获取图片
	 * @throws Throwable 创建图片失败
	 */
	public Bitmap cropSignature(Rect signatureBounds) throws Throwable {
		Bitmap ret = null;
		int bmpWidth = this.bitmap.getWidth();
		int bmpHeight = this.bitmap.getHeight();
		int minXint = Math.round(this.minX);
		int minYint = Math.round(this.minY);
		int maxXint = Math.round(this.maxX);
		int maxYint = Math.round(this.maxY);
		int scaledMargin = Math.round(this.cropMargin);
		int subleft = (minXint - scaledMargin) >= 0 ?
				scaledMargin : minXint;
		int subtop = (minYint - scaledMargin) >= 0 ?
				scaledMargin : minYint;
		int subWidth = (maxXint + scaledMargin) <= bmpWidth ?
				scaledMargin : (bmpWidth - maxXint);
		int subHeight = (maxYint + scaledMargin) <= bmpHeight ?
				scaledMargin : (bmpHeight - maxYint);
		int matchleft = minXint - subleft;
		int matchtop = minYint - subtop;
		int matchWidth = maxXint + subWidth - matchleft;
		int matchHeight = maxYint + subHeight - matchtop;
		if (null != signatureBounds) {
			signatureBounds.set(matchleft,matchtop,matchleft + matchWidth,matchtop + matchHeight);
		}
		try {
			ret = Bitmap.createBitmap(this.bitmap, matchleft,
					matchtop, matchWidth, matchHeight);
		}
		catch(Throwable e) {
			throw e;
		}
		return ret;
	}
	
	/**
	 * Crops the rectangle from leftOrigin to rightRegion, the latter used as absolute bottom-right
	 * coordinates.
	 */
	public Bitmap getRegionBitmap() throws Throwable{
		Bitmap bit = null;
		try {
			bit = Bitmap.createBitmap(this.bitmap, this.leftOrigin[0],
					this.leftOrigin[1], this.rightRegion[0] - this.leftOrigin[0],
					this.rightRegion[1] - this.leftOrigin[1]);
		}
		catch(Throwable e) {
			throw e;
		}
		return bit;
	}
	
	/**
	 * Replaces the whole bitmap. departMode is shifted left by splitX, so with leftOrigin[0] and
	 * splitX both 300 it lands at x = 0; imageBit starts at rightRegion[0].
	 */
	public void composeBitmaps(Bitmap departMode, Bitmap imageBit) {
		
		this.bitmap.eraseColor(ZERO_VALUE);
		if (null != departMode) {
			this.canvas.drawBitmap(departMode, this.leftOrigin[0] - this.splitX, this.leftOrigin[1],
					null);
		}
		if (null != imageBit) {
			this.canvas.drawBitmap(imageBit, this.rightRegion[0], this.leftOrigin[1],
					null);
		}
		this.invalidate();	
	}

	// 声明变量
	private StringBuilder pointData = new StringBuilder();

	/**
	 * Timestamps in milliseconds of the current and previous touch events, used only to decide on
	 * the separator. previousTime starts at 0, so the first event never gets one.
	 */
	private long currentTime;
	private long previousTime;

	// 最小线宽 单位 px
	private float minStrokeWidth = largeMode?8.0F:2.5F;
	// 最大线宽 区间范围
	private float maxStrokeWidth = largeMode?26.0F:15.0F;
	// 抬笔时的线宽
	private float upStrokeWidth = 6.0F;
	// 上一个触点坐标
	private float lastX;
	private float lastY;

	/**
	 * The two most recent widths, averaged with each new width to smooth changes. Pen-up resets
	 * both to minStrokeWidth.
	 */
	private float prevWidth = 2;
	private float prevPrevWidth = 2;
	// 抬笔时的笔锋线宽
	private float tailWidth = 0.1F;

	// 是否有画
	public boolean hasDrawn = false;
	private float velocity;
	private float lastVelocity = 0;
	/**
	 * Converted to pixels by applyScreenScale. A regular-mode move shorter than this keeps the
	 * previous width instead of reading the velocity.
	 */
	private float velocityThreshold = 2.0F;
	/**
	 * Pixels of width lost per pixel-per-second of speed. For example, with maxStrokeWidth 15 and
	 * factor 0.012, a speed of 500 gives 15 - 6 = 9 before averaging.
	 */
	private float velocityFactor = largeMode?0.026F:0.015F;
	/**
	 * Set by release(). After that, handleRegularTouch rejects every event.
	 */
	private boolean closed = false;
	
	private ConfigManager configManager;
	/**
	 * Created lazily on the first regular-mode touch. Each accepted event starts or unpauses it,
	 * and its tick pauses it again.
	 */
	private PeriodicTask drawTimer;
	/**
	 * True while regular-mode events stay inside the view, so leaving the view ends the stroke
	 * only once.
	 */
	private boolean touchActive = false;


	/** 划屏模式 */
	private int signMode = MODE_SECONDARY;
	/** 分区模式下签名区域的起始X,Y像素值 */
	private int[] leftOrigin = { 300, 0 };
	/** 签名区域右下角的坐标（宽、高），像素单位 */
	private int[] rightRegion = { 600, 300 };
	/** 合成左侧位图时的水平偏移 */
	public int splitX = 300;
	public int boundaryWidth = 300;

	/** 是否正在滚动 */
	public boolean scrolling = false;
	/**
	 * Used as the bitmap paint flags and as the loop bound in startScroll, which therefore runs
	 * once.
	 */
	private static final int FLAG_ONE = 1;

	/**
	 * Horizontal distance in pixels that startScroll shifts the content to the left.
	 */
	private int scrollStep = 300;

	private int viewWidth = 600;
	private int viewHeight = 300;

	/** 用户开启合并其他数据录制功能 */
	private boolean recordEnabled = false;
	/** 签名板笔迹平滑与否 */
	private boolean antiAlias = true;

	private Canvas canvas = null;

	private Paint penPaint = new Paint();
	private Path path = new Path();
	private Bitmap bitmap; // 定义画布上的图片
	private Bitmap snapshot;
	private List<Bitmap> snapshots = new ArrayList<Bitmap>();
	private Paint bitmapPaint = new Paint(FLAG_ONE);

	private MemoryMonitor recorder;

	private IdleTimer idleTimer;

	/**
	 * Polls every 100 ms on its own thread. Each large-mode touch resets elapsed, and if timeout *
	 * 1000 ms pass without a reset, onComplete is called from that thread. With the 0.5 s used
	 * here, that is 5 idle polls. waiting stays true while a thread is alive, so touches reset the
	 * count instead of starting another thread.
	 */
	private class IdleTimer {
		private float timeoutSeconds;
		private boolean running = true;
		private float elapsed = 0.0F;
		public boolean waiting = false;

		IdleTimer(float timeout) {
			super();
			this.timeoutSeconds = timeout;
		}

		public void stopTimer() {
			this.running = false;
		}

		public void resetElapsed() {
			this.elapsed = 0.0F;
		}

		public void startTimer() {
			Thread thread = new Thread() {
				public void run() {
					super.run();
					elapsed = 0.0F;
					// For timeout 0.5 the limit is 500, reached after five 100 ms increments
					// without a resetElapsed call.
					while (running && (elapsed < (timeoutSeconds * 1000.0F))) {
						elapsed += 100;
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					// A stop request skips the callback and sets running back to true, so a later
					// startTimer works.
					if (!running) {
						waiting = false;
						running = true;
					} else {
						if (SignatureView.this.listener != null) {
							SignatureView.this.listener.onComplete();
						}
						waiting = false;
					}
				}
			};
			// Set before start() so the next touch sees a running timer even if the thread has not
			// begun yet.
			waiting = true;
			running = true;
			thread.start();
		}
	}

	// 签名区域边界
	private float minX = 600;
	private float minY = 200;
	private float maxX = 0;
	private float maxY = 0;
	private float cropMargin = 10;
	
	/**
	 * The dirty bounds cover only the area changed since the last flush. Large mode clears them at
	 * pen-up; regular mode clears them in each timer tick.
	 */
	private float dirtyMinX = minX; 
	private float dirtyMinY = minY;
	private float dirtyMaxX = maxX;
	private float dirtyMaxY = maxY;
	/**
	 * Copied into rightRegion by applyScreenScale. initView sets them to the given view size.
	 */
	private int rightWidth = 200;
	private int rightHeight = 200;
	
	private StrokeDrawer brushRenderer;
	private SignListener listener;
	
	public interface SignListener {
		public void onComplete();
	}
	public interface WidthListener {
		public void onWidth(int width);
	}
	public interface StrokeListener {
		public void onStroke(int width);
	}

	/**
	 * Must run only once per instance, because every statement rescales the current field values.
	 * dp lengths go through dipToPixel and layout sizes through getFitPxSize.
	 */
	private void applyScreenScale() {
		ConfigManager config = this.configManager;
		cropMargin = config.dipToPixel(cropMargin);
		minStrokeWidth = config.dipToPixel(minStrokeWidth);
		maxStrokeWidth = config.dipToPixel(maxStrokeWidth);
		velocityThreshold = config.dipToPixel(velocityThreshold);
		upStrokeWidth = config.dipToPixel(upStrokeWidth);
		
		this.splitX = config.getFitPxSize(this.splitX);
		this.boundaryWidth = config.getFitPxSize(this.boundaryWidth);
		this.leftOrigin[0] = config.getFitPxSize(this.leftOrigin[0]);
		this.leftOrigin[1] = config.getFitPxSize(this.leftOrigin[1]);
		this.rightRegion[0] = this.rightWidth;
		this.rightRegion[1] = this.rightHeight;
		this.scrollStep = config.getFitPxSize(this.scrollStep);
		this.dirtyPadding = config.dipToPixel(this.dirtyPadding);
		
		if(configManager.isBelow7InchDevice()){
			if(signMode==MODE_SECONDARY){
				// For a 480-pixel-wide screen the factor is 480 * 0.9 / 600 = 0.72: a 600x300 view
				// becomes 432x216, while a 5-pixel minimum width grows to about 6.94, since widths
				// are divided.
				float factor = (float) (configManager.getScreenWidthPixals()*0.9/600);
				minStrokeWidth = minStrokeWidth/factor;
				maxStrokeWidth = maxStrokeWidth/factor;
				dirtyPadding = (int) (dirtyPadding/factor);
				
				this.viewWidth = (int) (viewWidth * factor);
				this.viewHeight = (int) (viewHeight * factor);
				
				this.splitX = (int)(this.splitX * factor);
				this.boundaryWidth = (int) (this.boundaryWidth * factor);
				
				this.leftOrigin[0] = (int)(this.leftOrigin[0] * factor);
				this.leftOrigin[1] = (int)(this.leftOrigin[1] * factor);
				this.rightRegion[0] = this.rightWidth;
				this.rightRegion[1] = this.rightHeight;
				this.scrollStep = (int)(this.scrollStep * factor);
			}
		}
	}

	private Bitmap scrollBitmap = null;

	/**
	 * Copies the strip from x = 0 to rightRegion[0], between y = leftOrigin[1] and y =
	 * rightRegion[1].
	 */
	private Bitmap getScrollBitmap() {
		return Bitmap.createBitmap(this.bitmap, 0, this.leftOrigin[1],
				this.rightRegion[0], this.rightRegion[1] - this.leftOrigin[1]);
	}

	/**
	 * scrolling stays true until the background thread has drawn the shifted strip.
	 */
	public void startScroll() {
		this.scrolling = true;
		this.scrollBitmap = this.getScrollBitmap();
		// getMatrix returns a copy, so postTranslate moves only the drawing of scrollBitmap, not
		// the canvas itself.
		final Matrix matrix = this.canvas.getMatrix();
		new Thread(new Runnable() {
			public void run() {
				for (int i = ZERO_VALUE; i < FLAG_ONE; i++) {
					SignatureView.this.bitmap.eraseColor(ZERO_VALUE);
					matrix.postTranslate(-SignatureView.this.scrollStep, 0.0F);
					SignatureView.this.canvas.drawBitmap(
							SignatureView.this.scrollBitmap, matrix, null);
					// postInvalidate is used because this runs off the UI thread.
					SignatureView.this.postInvalidate();
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				SignatureView.this.scrolling = false;
			}
		}).start();
	}

	/**
	 * Padding in pixels around the dirty bounds when large mode invalidates; converted from dp in
	 * applyScreenScale.
	 */
	private int dirtyPadding = 16;
	private Rect dirtyRect = new Rect();
	
	/**
	 * Minimum coordinates move outward by cropMargin and stop at 0; for example, 4 with margin 10
	 * gives 0. Other values only add the margin.
	 */
	private int clampCoord(float coord,boolean isMin) {
		int xValue = 0;
		if (isMin) {
			xValue = (int) (coord - this.cropMargin) >= ZERO_VALUE ? (int) (coord - this.cropMargin)
					: ZERO_VALUE;
		} else {
			xValue = (int) (coord + this.cropMargin);
		}
		return xValue;
	}

	/**
	 * 获取签名数据点
	 * 
	 * @return 签名点
	 */
	public StringBuilder getPointData() {
		// Returns the live builder. resetPointData swaps in a new one, so a reference taken
		// earlier keeps the old points.
		return pointData;
	}

	/**
	 * 设置签名点
	 * 
	 * @param points
	 *            签名点
	 */
	public void setPointData(StringBuilder points) {
		this.pointData = points;
	}

	/**
	 * 获取除签名点数据外的其他录制数据
	 * 
	 * @return 其他数据
	 */
	public String getRecordData() {
		// recorder exists only when recording was enabled at construction.
		return this.recorder.getShortString();
	}

	/**
	 * 重置点数据
	 */
	public void resetPointData() {
		this.pointData = new StringBuilder();
	}
	/**
	 * 取消绘制定时器
	 */
	public void cancelDrawTimer() {
		 // Only pauses the timer; the next regular-mode touch unpauses it.
		 if(null != this.drawTimer) {
			 this.drawTimer.pause();
		 }
	 }
	 /**
	 * 清除定时器，bitmap等数据。
	 * 在签名结束的时候一定要调用本方法
	 */
	public void release() {
		 // With closed set, regular touches are refused. Recycled bitmaps make onDraw skip
		 // drawing.
		 this.closed = true;
		 if(null != this.drawTimer) {
			 this.drawTimer.halt();
		 }
		 if (null != this.idleTimer) {
			 this.idleTimer.stopTimer();
		 }
		 if (null != this.bitmap) {
			 this.bitmap.recycle();
		 }
		 if(null != this.scrollBitmap) {
			 this.scrollBitmap.recycle();
		 }	 
	 }
	
	/**
	 * Handles large mode. Every action, including up, widens both sets of bounds before the
	 * switch. Touches in the secondary-mode left zone return early, so they neither restart the
	 * idle timer nor count in the bounds.
	 */
	private boolean handleRecordTouch(MotionEvent event) {
		if (this.velocityTracker == null) {
			this.velocityTracker = VelocityTracker.obtain();
		}

		float eventX = event.getX();
		float eventY = event.getY();

		if ((this.signMode == MODE_SECONDARY) && (eventX < this.leftOrigin[0])) {
			this.path.moveTo(eventX, eventY);
			this.lastX = eventX;
			this.lastY = eventY;
			return true;
		}
		
		if (null == this.idleTimer) {
			idleTimer = new IdleTimer(0.5F);
		}
		if (!idleTimer.waiting) {
			idleTimer.startTimer();
		} else {
			idleTimer.resetElapsed();
		}
		if (eventX > maxX) {
			maxX = eventX;
		}
		if (eventX < minX) {
			minX = eventX;
		}
		if (eventY > maxY) {
			maxY = eventY;
		}
		if (eventY < minY) {
			minY = eventY;
		}
		
		/** dirty bitmap border */
		if (eventX > dirtyMaxX) {
			dirtyMaxX = eventX;
		}
		if (eventX < dirtyMinX) {
			dirtyMinX = eventX;
		}
		if (eventY > dirtyMaxY) {
			dirtyMaxY = eventY;
		}
		if (eventY < dirtyMinY) {
			dirtyMinY = eventY;
		}
		this.previousTime = currentTime;
		this.currentTime = System.currentTimeMillis();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastVelocity = 0;
			this.path.moveTo(eventX, eventY);
			this.lastX = eventX;
			this.lastY = eventY;

			if (((currentTime - previousTime < 100) || (currentTime - previousTime > 1000))
					) {

			} else {
				// 两次事件间隔在100到1000毫秒之间时插入分笔标记
				pointData.append("-1,").append("0,");
			}
			pointData.append((int) eventX).append(",")
					.append((int) eventY).append(",");
			break;

		case MotionEvent.ACTION_MOVE:

			this.velocityTracker.addMovement(event);
			// Velocity is in pixels per second, capped at 3000 in each direction.
			this.velocityTracker.computeCurrentVelocity(1000, 3000);

			// Each move draws a quadratic curve from the previous midpoint, with the last touch as
			// control point, to the new midpoint. The path is then rewound and restarted at the
			// midpoint, so each draw adds only the newest segment.
			float midX = (eventX + lastX) / 2;
			float midY = (eventY + lastY) / 2;
			path.quadTo(lastX, lastY, midX, midY);

			velocity = GraphicUtil.calJoinedVelocity(
					velocityTracker.getXVelocity(),
					velocityTracker.getYVelocity());
			// Averages with the previous sample; for example, 400 then 800 gives 600.
			velocity = (lastVelocity + velocity) / 2;
			lastVelocity = velocity;
			
			// With the large-mode values before pixel conversion (26, factor 0.026), a speed of
			// 600 gives 26 - 15.6 = 10.4. Averaged with previous widths of 8 and 8, that is about
			// 8.8.
			float averageWidth = (maxStrokeWidth - (velocity * velocityFactor) + prevWidth + prevPrevWidth) / 3;  
			float strokeWidth = averageWidth > minStrokeWidth ? averageWidth : minStrokeWidth;
			// Linear mapping of the width; for example, width 10 gives 256 and width 5 gives 0.
			int strokeWidthInt = (int) (51.2 * strokeWidth - 256.0);
			
			if (recordEnabled) {
				this.recorder.add((int) eventX, (int) eventY,strokeWidthInt,event.getDownTime());
			}

			penPaint.setStrokeWidth(strokeWidth);
			this.canvas.drawPath(this.path, penPaint);
			// Marks a drawing only when both coordinates changed since the last event.
			if ((eventX != lastX) && (eventY != lastY)) {
				this.hasDrawn = true;
			}

			path.rewind();
			path.moveTo(midX, midY);

			lastX = eventX;
			lastY = eventY;

			this.prevPrevWidth = prevWidth;  
			this.prevWidth = averageWidth;

			// The dirty bounds grow until pen-up, so each invalidate covers the whole current
			// stroke plus the padding.
			dirtyRect.set(Math.round(dirtyMinX) - dirtyPadding,
					Math.round(dirtyMinY) - dirtyPadding,
					Math.round(dirtyMaxX) + dirtyPadding,
					Math.round(dirtyMaxY) + dirtyPadding);
			invalidate(dirtyRect);
			
			pointData.append((int) eventX).append(",")
					.append((int) eventY).append(",");
			
			break;

		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			// 弹起的时候，整个笔锋就该消失了
			if(this.recordEnabled) {
				this.recorder.add((int)eventX, (int)eventY,-1, event.getDownTime());
			}
			path.reset();

			// Back to the inverted empty box, so the next stroke starts a new dirty area.
			dirtyMaxX = 0;
			dirtyMinX = viewWidth;
			dirtyMaxY = 0;
			dirtyMinY = viewHeight;

			this.prevPrevWidth = this.minStrokeWidth;  
			this.prevWidth = minStrokeWidth;
			penPaint.setStrokeWidth(8);
			break;
		default:
			break;
		}
		return true;
	}
	
	private boolean handleRegularTouch(MotionEvent event) {
		if (closed) {
			return false;
		}
		if (null == this.drawTimer) {
			// Each tick optionally smooths the bitmap, redraws the dirty area padded by 16 pixels,
			// clears the dirty bounds, pauses itself and notifies the listener. postInvalidate can
			// be called from any thread.
			this.drawTimer = new PeriodicTask(900) {
				
				@Override
				public void onTick() {
					if(SignatureView.this.antiAlias) {
						GraphicUtil.SmoothBitmap(SignatureView.this.bitmap);
					}
					SignatureView.this.dirtyRect
					.set(Math.round(dirtyMinX) - 16,
							Math.round(dirtyMinY) - 16,
							Math.round(dirtyMaxX) + 16,
							Math.round(dirtyMaxY) + 16);
					dirtyMaxX = 0;
					dirtyMinX = viewWidth;
					dirtyMaxY = 0;
					dirtyMinY = viewHeight;
					postInvalidate(dirtyRect.left, dirtyRect.top,dirtyRect.right,dirtyRect.bottom);
					
					SignatureView.this.drawTimer.pause();

					if (null != listener) {
						listener.onComplete();
					}

				}
			};
		}
		if (this.velocityTracker == null) {
			this.velocityTracker = VelocityTracker.obtain();
		}

		Canvas c = this.canvas;
		Paint p = penPaint;
		StrokeDrawer drawer = this.brushRenderer;
		float posX = event.getX();
		float posY = event.getY();
		int action = event.getActionMasked();
		// An event outside the view ends an active stroke once and is not added to pointData.
		if (posX < 0 || posY < 0 || posX > viewWidth || posY > viewHeight) {

			if (this.touchActive) {
				// 越界时结束当前笔画
				if (this.recordEnabled) {
					this.recorder.add(roundToInt(posX),roundToInt(posY),-1, event.getEventTime());
				}
				drawer.reset();

				this.touchActive = false;
			}
			return false;
		} else {
			this.touchActive = true;
		}
		// The secondary-mode left zone only moves the path start and skips the bounds, drawing and
		// timer.
		if ((this.signMode == MODE_SECONDARY) && (posX < this.leftOrigin[0])) {
			// 签名区域左侧的点不绘制
			this.path.moveTo(posX, posY);
			this.lastX = posX;
			this.lastY = posY;
			return true;
		}


		if (posX > maxX) {
			maxX = posX;
		}
		if (posX < minX) {
			minX = posX;
		}
		if (posY > maxY) {
			maxY = posY;
		}
		if (posY < minY) {
			minY = posY;
		}
		
		/** dirty bitmap border */
		if (posX > dirtyMaxX) {
			dirtyMaxX = posX;
		}
		if (posX < dirtyMinX) {
			dirtyMinX = posX;
		}
		if (posY > dirtyMaxY) {
			dirtyMaxY = posY;
		}
		if (posY < dirtyMinY) {
			dirtyMinY = posY;
		}
		this.velocityTracker.addMovement(event);
		this.velocityTracker.computeCurrentVelocity(1000, 3000);
		
		double distance = GraphicUtil.calculateDistance(posX, posY,
				lastX, lastY);
		// Every action except up counts as moved, including down.
		float strokeWidth = computeStrokeWidth(action!=MotionEvent.ACTION_UP,
				action==MotionEvent.ACTION_UP,distance);
		p.setStrokeWidth(strokeWidth);
		// Only moves draw; a down event just sets lastX and lastY and records its point.
		if (MotionEvent.ACTION_MOVE == action) {
			drawer.addPoint(posX, posY, event.getEventTime(),strokeWidth);
			if(this.recordEnabled) {
				this.recorder.add(roundToInt(posX), roundToInt(posY), roundToInt(strokeWidth),
						event.getEventTime());
			}
			drawer.draw(this, c, p);
			this.prevPrevWidth  = this.prevWidth;
			this.prevWidth = strokeWidth;
			this.hasDrawn = true;
		}
		if(!drawTimer.isRunning()) {
			this.drawTimer.start();
		}
		else {
			this.drawTimer.unpause();
		}
		
		// Widths return to the minimum, and the velocity tracker is freed; the next event obtains
		// a new one.
		if (MotionEvent.ACTION_UP == action || MotionEvent.ACTION_CANCEL == action) {
			this.prevPrevWidth  = this.minStrokeWidth;
			this.prevWidth = this.minStrokeWidth;
			p.setStrokeWidth(upStrokeWidth);
			if (this.recordEnabled) {
				this.recorder.add(roundToInt(posX), roundToInt(posY), -1, event.getEventTime());
			}
			drawer.reset();
			this.velocityTracker.recycle();
			this.velocityTracker = null;
		}
		this.lastX = posX;
		this.lastY = posY;
		//记录签名数据点
		this.previousTime = this.currentTime;
		this.currentTime = System.currentTimeMillis();
		// A gap of 100 to 1000 ms since the previous event inserts a "-1,0," separator before the
		// point; for example, a 300 ms gap does, but a 50 ms gap does not.
		if ((this.currentTime - this.previousTime < 100)
				|| (this.currentTime - this.previousTime > 1000)) {

		} else {
			this.pointData.append("-1,").append("0,");
		}
		this.pointData.append((int) posX).append(",")
				.append((int) posY).append(",");
		return true;
	}
	
	 private void applyLargeMode(boolean large) {
		 // For non-large mode the minimum is 5, replacing the 2.5 from the field initializer.
		 this.minStrokeWidth = large?8.0F:5.0F;
		 this.maxStrokeWidth = large?26.0F:15.0F;
		 this.velocityFactor = large?0.026F:0.012F;
	 }
	 
	 /**
	  * Up always returns tailWidth. A short non-up move keeps max(prevWidth, minStrokeWidth).
	  * Otherwise the width is maxStrokeWidth - speed * velocityFactor, averaged with the two
	  * previous widths and raised to minStrokeWidth. For example, 15 - 1000 * 0.012 = 3, averaged
	  * with 5 and 5 gives about 4.33, which becomes 5.
	  */
	 private float computeStrokeWidth(boolean moved,boolean isUp,double distance) {
		 float strokeWidth = this.minStrokeWidth;
		 if (distance < this.velocityThreshold && !isUp) {
			 strokeWidth = Math.max(this.prevWidth, this.minStrokeWidth);
			 return strokeWidth;
		 }
		 velocity = GraphicUtil.calJoinedVelocity(
				 velocityTracker.getXVelocity(),
				 velocityTracker.getYVelocity());
		 strokeWidth =this.maxStrokeWidth - velocity * this.velocityFactor;
		 if (isUp) {
			 strokeWidth = this.tailWidth;
		 } else {
			 if (moved) {
				 strokeWidth = (strokeWidth + this.prevWidth + this.prevPrevWidth)
						 / 3.0F;
			 }
			 if (strokeWidth > this.minStrokeWidth) {
				 return strokeWidth;
			 }
			 strokeWidth = this.minStrokeWidth;
		 }
		 return strokeWidth;
	 }
	 private int roundToInt(float number) {
		// Rounds half up for non-negative input (2.5 gives 3). The cast truncates toward zero, so
		// -2.5 gives -2.
		return (int) (number + 0.5);
	 }

	 // 硬件加速的Activity中改用软件层绘制
	 @SuppressLint("NewApi")
	 private void useSoftwareLayerIfAccelerated(Activity activity) {
		// Reads the activity's manifest flags. If hardware acceleration is set, the view switches
		// to a software layer; if the activity is not found, the layer is left unchanged.
		if(Build.VERSION.SDK_INT>=11){
			PackageManager pm = activity.getPackageManager();
			ComponentName cn = activity.getComponentName();
			ActivityInfo ai;
			try {
				ai = pm.getActivityInfo(cn, 0);
				if((ai.flags&ActivityInfo.FLAG_HARDWARE_ACCELERATED)!=0){
					setLayerType(View.LAYER_TYPE_SOFTWARE, null);
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
	 }
	 
	 private VelocityTracker velocityTracker;
	 
	 /**
	  * The order is minX, maxY, maxX, minY, each truncated to an int.
	  */
	 public int[] getBoundsArray() {
		 int[] returnBounds = new int[4];
		returnBounds[0] = (int) this.minX;
		returnBounds[1] = (int) this.maxY;
		returnBounds[2] = (int) this.maxX;
		returnBounds[3] = (int) this.minY;
		
		return returnBounds;
	 }
	 
	 public String getSignData(){
		 // Both branches take the same path: null without recording, otherwise recorder.dump().
		 if (this.inputType == BJCAAnySignSignInputType.SuperSign) {
			 if (!this.recordEnabled) {
				 return null;
			 }
			 return recorder.dump();
		 } else {
			 if (!this.recordEnabled) {
				 return null;
			 }
			 return recorder.dump(); 
		 }
	 }
	 
	 public int getRecordLength() {
		 // Returns 0 when recording is off, because there is no recorder to ask.
		 if (!this.recordEnabled) {
			 return 0;
		 }
		return recorder.size();
	 }
}
