/*
 * Draws a handwritten signature into an off-screen ARGB bitmap, which onDraw copies to the screen.
 * Touches take one of two paths, chosen by largeStroke. onTouchDraw draws a quadratic Path
 * smoothed through midpoints, with a width driven by velocity. onTouchStroke feeds points to a
 * StrokeRenderer and keeps a SignatureTimeout running, which later smooths the bitmap and calls
 * the OnEndListener. Both paths grow shared content bounds, which the crop methods read, and
 * per-stroke dirty bounds used for partial repaints. With recording on, each point also goes to a
 * MemoryMonitor. Touch handling, onDraw, destroy and each scroll frame all hold the view's
 * monitor.
 */
package cn.org.bjca.anysign.android.R3.api.view;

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

import cn.org.bjca.anysign.android.R3.api.config.ConfigManager;
import cn.org.bjca.anysign.core.util.MemoryMonitor;
import cn.org.bjca.anysign.core.util.PeriodicTask;
import cn.org.bjca.anysign.android.R3.api.signpad.StrokeRenderer;
import cn.org.bjca.anysign.android.R3.api.mode.DrawMode;

import com.fenvavia.xinshoushu.utils.GraphicUtil;

/**
 * 签名控件
 */
public final class SignatureView extends View {

    /**
     * Chooses the touch path in onTouchEvent and the base widths in applyStrokeStyle. It is still
     * false while the field initializers below run, so they take the thin values.
     */
    private boolean largeStroke = false;

    private static final int DEFAULT_COLOR = Color.BLACK;
    private static int MODE_PEN = 1;
    private static int MODE_FIXED = 2;

    private static final int MODE_NONE = 0;
    /**
     * These initial values serve the attribute constructor; the public constructor overwrites them
     * in applyStrokeStyle. Widths and distances are in dip and become pixels in applyDensity.
     */
    private float minStrokeWidth = largeStroke ? 8f : 2.5f;      //笔画的最小宽度
    private float endStrokeWidth = 0.1f;
    private float maxStrokeWidth = largeStroke ? 26f : 15f;    //笔画的最大宽度
    private float upStrokeWidth = 6.0f;    //抬笔后的笔画宽度
    private float minDistance = 2.0f;            //判断压力大小最小的距离空间
    /**
     * Width drops by this factor per unit of the combined velocity. With 15 and 0.015, a velocity
     * of 400 gives 15 − 6 = 9 before averaging.
     */
    private float velocityFactor = largeStroke ? 0.026f : 0.015f;    //决定压力大小的因数,值越大手写效果越细

    /**
     * Horizontal offset that drawBitmaps subtracts from cropStart[0] to place startSign. It is
     * fitted to the screen in applyDensity.
     */
    public int paddingX = 300;               //签名区外扩的尺寸
    public int paddingY = 300;    //签名区外扩的尺寸

    /**
     * Together with cropEnd it bounds the signing area. cropSignatureArea cuts exactly this
     * rectangle, and in MODE_FIXED touches left of cropStart[0] draw nothing.
     */
    private int[] cropStart = new int[]{300, 0};  // 裁剪区域开始(左上角)坐标 [X,Y]
    private int[] cropEnd = new int[]{600, 300}; // 裁剪区域结束(右下角)坐标[X,Y]

    private static final int SCROLL_FRAMES = 15; //动画帧数
    /**
     * Each of the SCROLL_FRAMES frames shifts the image left by this many more pixels, so the
     * unfitted value totals 15 × 20 = 300 px.
     */
    private int scrollStep = 20; // 滚动时每次平移的像素数

    /**
     * These sizes serve the attribute constructor; the public constructor replaces both before the
     * bitmap is created.
     */
    int canvasWidth = 600;              //canvas宽度
    int canvasHeight = 300;             //canvas高度

    private static final String ATTR_NAMESPACE = "http://schemas.android.com/apk/res/bjca";
    private static final String ATTR_SIGNATURE_RECORDER = "signature_recorder";
    private static final String ATTR_ANTIALIAS = "antialias";

    private Canvas bufferCanvas = null;
    private Paint strokePaint = new Paint();
    private Path strokePath = new Path();
    private Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private float lastX;          //上次处理的坐标X
    private float lastY;       //上次处理的坐标Y

    Bitmap canvasBitmap;
    private Bitmap scrollBitmap = null;

    private float prevWidth = 2.0f;      //前一次笔画宽度

    private float prevPrevWidth = 2.0f;   //前一次笔画宽度的前一次宽度

    /**
     * Content bounds start inverted, with min at the far edge and max at 0, so the first touched
     * point sets both ends. fillDirtyRect, cropToContent and getBoundsArray read them.
     */
    private float minX = canvasWidth;
    private float minY = 200f;
    private float maxX = 0;
    private float maxY = 0;

    private float clipMargin = 10;

    /**
     * Dirty bounds of the stroke in progress. They grow with each event and return to the inverted
     * state on pen-up and in SignatureTimeout.onTick. They feed dirtyRect.
     */
    float dirtyLeft = canvasWidth;
    float dirtyTop = 200f;
    float dirtyRight = 0;
    float dirtyBottom = 0;

    private VelocityTracker velocityTracker;

    /**
     * Renders strokes for the thin-stroke path. It is built with maxStrokeWidth after density
     * conversion.
     */
    private StrokeRenderer brush;

    private float velocity;

    /**
     * Velocity of the previous move in onTouchDraw, averaged with the new one to damp jumps. It is
     * zeroed on ACTION_DOWN.
     */
    private float lastVelocity = 0.0f;

    private int mode = MODE_FIXED;

    /**
     * Set when a stroke segment is drawn and cleared by clear. cropToContent returns null while it
     * is false.
     */
    public boolean hasContent = false;

    /**
     * True from the call to startScrollAnimation until the scroll thread finishes its loop.
     */
    public boolean scrolling = false;

    private boolean destroyed = false;          // 签名控件销毁标记:true时改变onTouch事件的返回值

    /**
     * Records whether the last event in onTouchStroke was inside the canvas, so leaving the canvas
     * ends the stroke once rather than on every outside event.
     */
    private boolean pointerInside = false;

    /**
     * 增量刷新区域
     */
    Rect dirtyRect = new Rect();

    /**
     * When true, recorder exists and processed points are appended to it.
     */
    private boolean recordSignature = false;
    boolean antialias = true;
    private MemoryMonitor recorder;        //签名数据记录
    /**
     * Created on the first thin-stroke touch with the value 1500 and halted in destroy.
     * SignatureTimeout.onTick pauses it.
     */
    PeriodicTask timer;                //签名超时后执行回调
    /**
     * Called from SignatureTimeout.onTick and Fader.end, both of which check it for null.
     */
    OnEndListener listener;

    /**
     * 签名结束监听器
     */
    public interface OnEndListener {

        void onEnd();
    }

    public final void setListener(OnEndListener listener) {
        this.listener = listener;
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Always reports the canvas size, whatever the parent offers.
        setMeasuredDimension(canvasWidth, canvasHeight);
    }

    @Override
    protected final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected final synchronized void onDraw(Canvas canvas) {
        // After destroy has recycled the bitmap it is no longer drawn.
        if (canvasBitmap != null && !canvasBitmap.isRecycled()) {
            canvas.drawBitmap(canvasBitmap, 0, 0, bitmapPaint);
        }
        super.onDraw(canvas);
    }

    @Override
    public final synchronized boolean onTouchEvent(MotionEvent event) {
        // Thick strokes use Path drawing with a fader; thin strokes use StrokeRenderer with the
        // timeout.
        if (largeStroke) {
            return onTouchDraw(event);
        } else {
            return onTouchStroke(event);
        }
    }

    /**
     * [获取签名绘制的位图]<BR>
     *
     * @return bitmap Bitmap实例
     */
    public final Bitmap getBitmap() {
        if (canvasBitmap == null) {
            return null;
        }
        return canvasBitmap;
    }

    /**
     * [构造签名控件的类对象]<BR>
     *
     * @param context  上下文
     * @param attrs    签名控件属性集
     */
    private SignatureView(Context context, AttributeSet attrs) throws Throwable {
        super(context, attrs);
        // Both flags are read from the bjca attribute namespace. Recording defaults to off and
        // antialiasing to on.
        recordSignature = attrs.getAttributeBooleanValue(ATTR_NAMESPACE, ATTR_SIGNATURE_RECORDER, false);
        antialias = attrs.getAttributeBooleanValue(ATTR_NAMESPACE, ATTR_ANTIALIAS, true);
        if (recordSignature) {
            recorder = new MemoryMonitor();
        }

        strokePaint.setAntiAlias(true);
        strokePaint.setColor(DEFAULT_COLOR);
        strokePaint.setDither(true); //防抖动
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeCap(Paint.Cap.ROUND); //圆角笔锋
        strokePaint.setStrokeWidth(4.0f);   //画笔初始化,意义不大
        strokePaint.setStrokeJoin(Paint.Join.ROUND);    //圆角样式

        configManager = ConfigManager.getInstance(context, null);
        // This constructor skips applyStrokeStyle and keeps the 600×300 canvas, so density
        // conversion works on the field-initializer values.
        applyDensity();

        // Strokes and scroll frames are drawn into this bitmap through bufferCanvas.
        canvasBitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
        bufferCanvas = new Canvas(canvasBitmap);

        // The filter clears no flags and adds anti-alias and bitmap filtering to every draw on
        // this canvas.
        bufferCanvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        bufferCanvas.drawColor(Color.TRANSPARENT);

        brush = new StrokeRenderer(context, DrawMode.AAROUND, maxStrokeWidth);
    }

    private ConfigManager configManager;                      // 基本配置管理器

    /**
     * [构造签名控件的类对象]<BR>
     *
     * @param context       上下文
     * @param configManager 配置管理器
     * @param aWidth        签名区宽度
     * @param aHeight       签名区高度
     * @param handMode      是否启用签名记录
     * @param mode          签名模式:
     *                      <BR>MODE_PEN     =1
     *                      <BR>MODE_FIXED   =2
     * @param antialias     签名超时后是否平滑位图
     * @param largeStroke   是否使用粗笔画
     */
    public SignatureView(Context context, ConfigManager configManager, int aWidth, int aHeight, boolean handMode, int mode, boolean antialias, boolean largeStroke) throws Throwable {
        super(context);
        this.mode = mode;
        recordSignature = handMode;
        if (handMode) {
            recorder = new MemoryMonitor();
        }
        this.antialias = antialias;
        canvasWidth = aWidth;
        canvasHeight = aHeight;
        // Content bounds start inverted against the given size, so the first touch sets both ends.
        minX = aWidth;
        minY = aHeight;
        maxX = 0;
        maxY = 0;
        strokePaint.setAntiAlias(true);
        strokePaint.setColor(DEFAULT_COLOR);
        strokePaint.setDither(true); //防抖动
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeCap(Paint.Cap.ROUND); //圆角笔锋
        strokePaint.setStrokeWidth(4.0f);   //画笔初始化,意义不大
        strokePaint.setStrokeJoin(Paint.Join.ROUND);    //圆角样式
        this.configManager = configManager;
        this.largeStroke = largeStroke;
        applyStrokeStyle(largeStroke);
        // applyDensity converts the stroke widths in place, so it must follow applyStrokeStyle.
        // Calling it twice would convert the values twice.
        applyDensity();
        canvasBitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
        bufferCanvas = new Canvas(canvasBitmap);
        bufferCanvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        bufferCanvas.drawColor(Color.TRANSPARENT);
        brush = new StrokeRenderer(context, DrawMode.AAROUND, maxStrokeWidth);
    }

    /**
     * [重置当前签名区域轮廓信息]<BR>
     */
    public final void resetBounds() {
        // 重置签名区域轮廓信息
        minX = canvasWidth;
        minY = canvasHeight;
        maxX = 0;
        maxY = 0;
        dirtyRight = 0;
        dirtyBottom = 0;
        dirtyLeft = canvasWidth;
        dirtyTop = canvasHeight;
    }

    /**
     * [清空当前签名区域]<BR>
     */
    public final void clear() {
        //全透明清除画布
        canvasBitmap.eraseColor(Color.TRANSPARENT);
        invalidate();
        // 重置签名区域轮廓信息
        minX = canvasWidth;
        minY = canvasHeight;
        maxX = 0;
        maxY = 0;
        dirtyRight = 0;
        dirtyLeft = canvasWidth;
        dirtyBottom = 0;
        dirtyTop = canvasHeight;
        if (fader != null) {
            fader.stop();
        }
        // With this false, cropToContent returns null until a new segment is drawn.
        hasContent = false;
        //分段笔画清空:
        if (recordSignature) {
            recorder.clear();
        }
    }

    /**
     * 笔画设为笔画宽度
     *
     * @param width 笔画宽度
     * @return true 成功
     */
    private boolean setPenWidth(int width) {
        // Only widths 1 to 23 are applied; 0, negatives and 24 or more leave the paint unchanged
        // and return false.
        if (width > 0 && width < 24) {
            strokePaint.setStrokeWidth(width);
            return true;
        }
        return false;
    }

    /**
     * [设置手写笔画颜色]<BR>
     *
     * @param rgb 颜色数值
     */
    public final void setColor(int rgb) {
        // Both renderers take the colour: strokePaint for onTouchDraw and brush for onTouchStroke.
        strokePaint.setColor(rgb);
        if (brush != null) {
            brush.applyColor(rgb);
        }
    }

    /**
     * [计算出新的增量区域坐标]<BR>
     *
     * @param coord  坐标值
     * @param isLeft 是否为左边(或上边),是则为true,否则为右边(或下边)
     * @return 该坐标的偏移量.
     * <BR>当isLeft为true时,为左边(或上边)的偏移量：左边减少,或上边减少;
     * <BR>当isLeft为false时,为右边(或下边)的偏移量：右边增加,或下边增加;
     */
    private int computeClipCoord(float coord, boolean isLeft) {
        // For a left or top edge the result is coord minus clipMargin, floored at 0; with a margin
        // of 10, 5 gives 0 and 50 gives 40. For a width or height the margin is added without a
        // cap.
        if (isLeft) { //说明是求左边界
            return ((int) (coord - clipMargin) >= 0 ? (int) (coord - clipMargin) : 0);
        } else { //说明是求右边界
            return (int) (coord + clipMargin);
        }
    }

    /**
     * 填充手写签名区域轮廓信息到矩形框
     *
     * @param rect 传入的参数对象
     */
    public final void fillDirtyRect(Rect rect) {
        // The content bounds are widened by clipMargin on the left and top, and the right and
        // bottom edges are held inside the bitmap.
        int width = canvasBitmap.getWidth();
        int height = canvasBitmap.getHeight();

        int left = computeClipCoord(minX, true);

        int top = computeClipCoord(minY, true);

        int clipWidth = computeClipCoord(maxX - minX, false);
        // Example with a margin of 10 and width 600: minX 50 and maxX 150 give left 40, clipWidth
        // 110 and right 150. Because the margin is subtracted from left and added to the width,
        // right ends at about maxX.
        int right = left + (left + clipWidth > width ? width - left : clipWidth);

        int clipHeight = computeClipCoord(maxY - minY, false);
        int bottom = top + (top + clipHeight > height ? height - top : clipHeight);
        rect.set(left, top, right, bottom);
    }

    /**
     * 裁剪含有手写签名内容的画布区域
     *
     * @param rect 未使用
     * @return 签名后的签名区,无签名内容时为null
     */
    public final Bitmap cropToContent(Rect rect) throws Throwable {

        int width = canvasBitmap.getWidth();
        int height = canvasBitmap.getHeight();

        // The bounds are rounded, then each side is widened by up to clipMargin without leaving
        // the bitmap.
        int left = Math.round(minX);
        int top = Math.round(minY);
        int right = Math.round(maxX);
        int bottom = Math.round(maxY);
        int margin = Math.round(clipMargin);

        // 各边外扩的边距,不超出画布
        int leftMargin = left - margin < 0 ? left : margin;
        int topMargin = top - margin < 0 ? top : margin;
        int rightMargin = right + margin > width ? width - right : margin;
        int bottomMargin = bottom + margin > height ? height - bottom : margin;

        // Example with a margin of 10 on a 600-wide bitmap: left 4 gives leftMargin 4 and cropX 0,
        // and right 595 gives rightMargin 5, so the crop ends at 600.
        int cropX = left - leftMargin;
        int cropY = top - topMargin;
        int cropWidth = right + rightMargin - cropX;
        int cropHeight = bottom + bottomMargin - cropY;

        // An untouched pad still has inverted bounds, which give a negative width, so null is
        // returned for it.
        if (!hasContent) {
            return null;
        }
        return Bitmap.createBitmap(canvasBitmap, cropX, cropY, cropWidth, cropHeight);
    }

    /**
     * [获取手写展示区域的图片]<BR>
     * 获取手写区域的图片,实际上就是根据裁剪参数
     * 将画布上的部分切割出来,生成新的图片
     *
     * @return 裁剪出的位图
     */
    public final Bitmap cropSignatureArea() throws Throwable {

        Bitmap bitmap = null;
        try {
            // Cuts from cropStart to cropEnd. With the unfitted values that is x 300 to 600 and y
            // 0 to 300, a 300×300 image. Any failure from createBitmap reaches the caller
            // unchanged.
            bitmap = Bitmap.createBitmap(canvasBitmap, cropStart[0], cropStart[1], cropEnd[0] - cropStart[0], cropEnd[1] - cropStart[1]);
        } catch (Throwable throwable) {
            throw throwable;
        }
        return bitmap;
    }

    /**
     * [重画相关区域位图]<BR>
     * 在指定区域重新绘制图像
     *
     * @param startSign 签名区域背景
     * @param endSign   签名区域结尾
     */
    public final void drawBitmaps(Bitmap startSign, Bitmap endSign) {
        //清空画布后重绘
        canvasBitmap.eraseColor(Color.TRANSPARENT);
        // With the unfitted values, startSign lands at x 300 − 300 = 0 and endSign at x 600, both
        // at row cropStart[1].
        if (startSign != null)
            bufferCanvas.drawBitmap(startSign, cropStart[0] - paddingX, cropStart[1], null);
        if (endSign != null)
            bufferCanvas.drawBitmap(endSign, cropEnd[0], cropStart[1], null);
        invalidate();
    }

    /**
     * [销毁本控件所持有的资源]<BR>
     */
    public final synchronized void destroy() {
        // Both touch paths and the scroll animation check this flag. After recycling, onDraw skips
        // the bitmap.
        destroyed = true;

        if (timer != null) {
            timer.halt();
        }
        if (fader != null) {
            fader.stop();
        }

        if (canvasBitmap != null) {
            canvasBitmap.recycle();
        }

        if (scrollBitmap != null) {
            scrollBitmap.recycle();
        }
    }

    /**
     * [适配当前手机的设备的密度]<BR>
     */
    private void applyDensity() {

        // Dip sizes go through dipToPixel, while layout offsets and the scroll step go through
        // getFitPxSize.
        clipMargin = configManager.dipToPixel(clipMargin);
        minStrokeWidth = configManager.dipToPixel(minStrokeWidth);
        maxStrokeWidth = configManager.dipToPixel(maxStrokeWidth);
        minDistance = configManager.dipToPixel(minDistance);
        upStrokeWidth = configManager.dipToPixel(upStrokeWidth);
        paddingX = configManager.getFitPxSize(paddingX);
        paddingY = configManager.getFitPxSize(paddingY);
        cropStart[0] = configManager.getFitPxSize(cropStart[0]);
        cropStart[1] = configManager.getFitPxSize(cropStart[1]);

        cropEnd[0] = configManager.getFitPxSize(cropEnd[0]);
        cropEnd[1] = configManager.getFitPxSize(cropEnd[1]);

        scrollStep = configManager.getFitPxSize(scrollStep);

        // dirtyPadding already holds 16 here because field initializers run before any constructor
        // body.
        dirtyPadding = configManager.dipToPixel(dirtyPadding);

        // Only small screens in MODE_FIXED are rescaled, from a 600-px design width to 90% of the
        // screen width.
        if (configManager.isBelow7InchDevice()) {
            if (mode != MODE_FIXED) {
                return;
            }
            // 小屏手机适配
            float widthScale = (float) ((configManager.getScreenWidthPixals() * 0.9) / 600f);
            // Example: a 1080-px screen gives 972 / 600 = 1.62. Stroke widths and dirtyPadding are
            // divided by 1.62, while padding, crop points and scroll step are multiplied by it.
            minStrokeWidth = (minStrokeWidth / widthScale);
            maxStrokeWidth = (maxStrokeWidth / widthScale);
            dirtyPadding = (int) (dirtyPadding / widthScale);
            // canvasWidth and canvasHeight are the caller's pixels, already fitted to the screen
            paddingX = (int) (paddingX * widthScale);
            paddingY = (int) (paddingY * widthScale);
            cropStart[0] = (int) (cropStart[0] * widthScale);
            cropStart[1] = (int) (cropStart[1] * widthScale);
            cropEnd[0] = (int) (cropEnd[0] * widthScale);
            cropEnd[1] = (int) (cropEnd[1] * widthScale);
            scrollStep = (int) (scrollStep * widthScale);
        }
    }

    /**
     * [剪切签名区域展示部分的位图]<BR>
     * 切割出签名面板当前看到的区域,生成为位图
     */
    private Bitmap cropScrollArea() {
        // Snapshot from x 0 to cropEnd[0], covering rows cropStart[1] to cropEnd[1]; this is the
        // image that slides left.
        return Bitmap.createBitmap(canvasBitmap, 0, cropStart[1], cropEnd[0], cropEnd[1] - cropStart[1]);
    }

    /**
     * [播放画布滚动动画]<BR>
     * 播放画布上的图像,整个向左滚动一段距离
     */
    public final void startScrollAnimation() {
        // Set on the caller's thread before the worker starts, so it reads true as soon as this
        // method returns.
        scrolling = true;
        scrollBitmap = cropScrollArea();
        //该矩阵用来实现画布滚动

        final Matrix matrix = bufferCanvas.getMatrix();
        // The same matrix is translated again each frame, so after frame n (counting from 1) the
        // snapshot sits n × scrollStep px left of where it started.
        Thread scrollThread = new Thread(new Runnable() {
            @Override
            public void run() {

                for (int count = 0; count < SCROLL_FRAMES; count++) {
                    // This runs off the UI thread and redraws the shared bitmap each frame, so
                    // postInvalidate is used rather than invalidate. Each frame holds the view's
                    // lock, as touch drawing, onDraw and destroy do, and a destroyed view ends the
                    // animation. scrolling stays true until the last frame.
                    synchronized (SignatureView.this) {
                        if (destroyed) {
                            break;
                        }
                        // Each frame erases the whole bitmap and redraws only the shifted
                        // snapshot.
                        canvasBitmap.eraseColor(Color.TRANSPARENT);
                        matrix.postTranslate(-scrollStep, 0);
                        bufferCanvas.drawBitmap(scrollBitmap, matrix, null);
                    }
                    postInvalidate();
                    try {
                        // 10 ms between frames makes the 15 frames last about 150 ms plus drawing
                        // time.
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                scrolling = false;
            }
        });
        scrollThread.start();
    }

    /**
     * 获取签名区域绘制最大/最小的坐标
     *
     * @return 签名区域坐标数组[minX, maxY, maxX, minY]
     */
    private int[] getBoundsArray() {
        // The order is minX, maxY, maxX, minY, with fractions truncated toward zero.
        return new int[] {(int) minX, (int) maxY, (int) maxX, (int) minY};
    }

    /**
     * 获取记录的签名点数据
     *
     * @return 签名点序列字符串,未启用签名记录时为null
     */
    public final String getRecordedData() {
        // recorder exists only when recording is on, so the flag guards the call.
        return recordSignature ? recorder.dump() : null;
    }

    /**
     * 获取签名点坐标序列大小
     *
     * @return 签名点序列大小,未启用签名记录时为0
     */
    public final int getRecordedSize() {
        return recordSignature ? recorder.size() : 0;
    }

    /**
     * [启用手写绘图]<BR>
     *
     * @param event 事件句柄
     * @return 处理触摸事件状态.true:正常处理返回true.false:返回false
     */
    private boolean onTouchDraw(MotionEvent event) {
        // 销毁动作:
        if (destroyed) {
            return false;
        }
        // Obtained on first use; this path never recycles it.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        float eX = event.getX();
        float eY = event.getY();
        //定物笔模式签名越界事件不执行
        if ((mode == MODE_FIXED) && (eX < cropStart[0])) {
            // In MODE_FIXED, points left of cropStart[0] only move the path start and last point,
            // so the next drawn segment begins here. Bounds and the fader are left untouched.
            strokePath.moveTo(eX, eY);
            lastX = eX;
            lastY = eY;
            return true;
        }

        // One fader is created on first use. Each later event starts a fade while it is
        // unfinished, or resets fadeTime once it has finished.
        if (this.fader == null) {
            this.fader = new Fader(0.5f);
        }
        if (!this.fader.finished) {
            this.fader.startFade();
        } else {
            this.fader.reset();
        }

        //计算签名有效区域
        if (eX > maxX) {
            maxX = eX;
        }
        if (eX < minX) {
            minX = eX;
        }
        if (eY > maxY) {
            maxY = eY;
        }
        if (eY < minY) {
            minY = eY;
        }
        // Dirty bounds grow by the same point as the content bounds, but only the dirty bounds are
        // reset per stroke.
        if (eX > dirtyRight) {
            dirtyRight = eX;
        }
        if (eX < dirtyLeft) {
            dirtyLeft = eX;
        }
        if (eY > dirtyBottom) {
            dirtyBottom = eY;
        }
        if (eY < dirtyTop) {
            dirtyTop = eY;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // With no velocity history, the first move's velocity is averaged with 0 and so
                // halved, which starts the stroke wider.
                lastVelocity = 0.0f;
                strokePath.moveTo(eX, eY);
                lastX = eX;
                lastY = eY;
                break;
            case MotionEvent.ACTION_MOVE:

                // The tracker also caps each velocity component at 3000.
                velocityTracker.addMovement(event);
                // 1000 provides pixels per second
                velocityTracker.computeCurrentVelocity(1000, 3000);
                //两次相邻的坐标点取平均值作为控制点,防止出现明显的拐点;
                float midX = (eX + lastX) / 2f;
                float midY = (eY + lastY) / 2f;
                // Each segment runs from the previous midpoint to the new midpoint and bends
                // through the previous touch point, so joints stay smooth.
                strokePath.quadTo(lastX, lastY, midX, midY);  //使用二次曲线平滑路径

                //计算速率
                velocity = GraphicUtil.calJoinedVelocity(velocityTracker.getXVelocity(), velocityTracker.getYVelocity());
                // Example: a last velocity of 800 and a new one of 1200 give 1000.
                velocity = (lastVelocity + velocity) / 2F;
                lastVelocity = velocity;

                // Example with the thick values 26 and 0.026 before conversion: velocity 500 gives
                // 26 − 13 = 13. Averaged with previous widths 8 and 8 that is 29 / 3 ≈ 9.67, which
                // is above the minimum 8, so it is used.
                float strokeWidth = maxStrokeWidth - velocity * velocityFactor;
                float averageWidth = (strokeWidth + prevWidth + prevPrevWidth) / 3F;
                strokeWidth = averageWidth > minStrokeWidth ? averageWidth : minStrokeWidth;

                //- 手写签名坐标记录[全程,用输入压力乘以固定值决定]
                if (recordSignature) {
                    // The recorded pressure maps width linearly: width 5 gives 0, width 10 gives
                    // 256, and widths below 5 give negative values.
                    recorder.add((int) eX, (int) eY, (int) (strokeWidth * 51.2 - 256), event.getDownTime());
                }
                strokePaint.setStrokeWidth(strokeWidth);
                bufferCanvas.drawPath(strokePath, strokePaint);

                // A move that changes only x or only y still draws but does not set hasContent.
                if (eX != lastX && eY != lastY) {
                    hasContent = true;
                }
                //从本次曲线的终点开始下一段曲线.
                strokePath.rewind();
                strokePath.moveTo(midX, midY);
                // prevWidth keeps the unclamped average, so the next average can be pulled below
                // the minimum before it is clamped.
                prevPrevWidth = prevWidth;
                prevWidth = averageWidth;

                // 增量刷新区域
                int inset = dirtyPadding;
                // Only the stroke's dirty bounds, grown by dirtyPadding on each side, are
                // repainted.
                dirtyRect.set(
                        Math.round(dirtyLeft) - inset,
                        Math.round(dirtyTop) - inset,
                        Math.round(dirtyRight) + inset,
                        Math.round(dirtyBottom) + inset
                );
                invalidate(dirtyRect);

                lastX = eX;
                lastY = eY;
                break;
            case MotionEvent.ACTION_UP:
                //分段笔画处理:
                if (recordSignature) {
                    // A value of -1 in the width slot marks a pen lift in the recording.
                    recorder.add((int) eX, (int) eY, -1, event.getDownTime());
                }
                strokePath.reset();
                // The dirty bounds return to the inverted state so the next stroke starts a fresh
                // repaint area, and the width history restarts at the minimum.
                dirtyRight = 0;
                dirtyLeft = canvasWidth;
                dirtyBottom = 0;
                dirtyTop = canvasHeight;
                prevWidth = minStrokeWidth;
                prevPrevWidth = minStrokeWidth;
                strokePaint.setStrokeWidth(8.0f);
                break;
        }
        return true;
    }

    /**
     * Pixels added around the dirty bounds before invalidating in onTouchDraw. It is converted
     * from dip and may be rescaled in applyDensity.
     */
    private int dirtyPadding = 16;

    /**
     * [启用笔触绘图]<BR>
     *
     * @param event 事件句柄
     * @return 处理触摸事件状态.true:正常处理返回true.false:返回false
     */
    private boolean onTouchStroke(MotionEvent event) {
        // 销毁动作:
        if (destroyed) {
            return false;
        }
        //初始化计时器:
        if (this.timer == null) {
            // Created once per view and reused by later strokes.
            this.timer = new SignatureTimeout(this, 1500);
        }
        //初始化速率捕捉:
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        Paint p = strokePaint;
        StrokeRenderer pb = brush;
        float eX = event.getX();
        float eY = event.getY();

        int action = event.getActionMasked();
        //用手按在签名区域边沿处签名.防止线条也越界出来
        if (eX < 0 || eY < 0 || eX > (canvasWidth) || eY > (canvasHeight)) {
            // The first event outside the canvas records a pen lift and resets the renderer.
            // Further outside events are ignored until the pointer comes back.
            if (pointerInside) {
                //分段笔画处理:
                if (recordSignature) {
                    recorder.add((int) (eX + 0.5), (int) (eY + 0.5), -1, event.getEventTime());
                }
                pb.reset();
                pointerInside = false;
            }
            return false;
        } else {
            pointerInside = true;
        }
        //定物笔模式签名越界事件不执行
        if ((mode == MODE_FIXED) && (eX < cropStart[0])) {
            // A pen lifted here still ends the stroke, as when it leaves the canvas.
            if (action == MotionEvent.ACTION_UP) {
                if (recordSignature) {
                    recorder.add((int) (eX + 0.5), (int) (eY + 0.5), -1, event.getEventTime());
                }
                pb.reset();
            }
            // In MODE_FIXED, nothing is drawn left of cropStart[0] and the bounds stay put; only
            // the last point moves.
            strokePath.moveTo(eX, eY);
            lastX = eX;
            lastY = eY;
            return true;
        }
        //计算签名有效区域
        if (eX > maxX) {
            maxX = eX;
        }
        if (eX < minX) {
            minX = eX;
        }
        if (eY > maxY) {
            maxY = eY;
        }
        if (eY < minY) {
            minY = eY;
        }
        if (eX > dirtyRight) {
            dirtyRight = eX;
        }
        if (eX < dirtyLeft) {
            dirtyLeft = eX;
        }
        if (eY > dirtyBottom) {
            dirtyBottom = eY;
        }
        if (eY < dirtyTop) {
            dirtyTop = eY;
        }

        velocityTracker.addMovement(event);
        // 1000 provides pixels per second
        velocityTracker.computeCurrentVelocity(1000, 3000);
        // computeStrokeWidth uses this distance from the previous point to decide whether to keep
        // the old width or compute a new one.
        double disTance = GraphicUtil.calculateDistance(eX, eY, lastX, lastY);
        boolean cancel = action == MotionEvent.ACTION_UP;
        // move is also true for ACTION_DOWN, so a down event far enough from the last point is
        // averaged like a move.
        boolean move = action != MotionEvent.ACTION_UP;

        float strokeWidth = computeStrokeWidth(move, cancel, disTance);
        p.setStrokeWidth(strokeWidth);

        if (action == MotionEvent.ACTION_MOVE) {
            // Only moves add points and draw. Down only restarts the timer and updates the last
            // point, and up ends the stroke.
            pb.addPoint(eX, eY, event.getEventTime(), strokeWidth);
            //手写签名坐标记录
            if (recordSignature) {
                recorder.add((int) (eX + 0.5), (int) (eY + 0.5), (int) (strokeWidth + 0.5), event.getEventTime());
            }
            pb.drawStroke(this, bufferCanvas, p);
            prevPrevWidth = prevWidth;
            prevWidth = strokeWidth;    //更新前一次笔画的宽度
            hasContent = true;
        }
        // The timer thread is started on first use and unpaused on later events;
        // SignatureTimeout.onTick pauses it again after it fires.
        PeriodicTask timeoutThread = this.timer;
        if (!timeoutThread.isAlive()) {
            this.timer.start();
        } else {
            this.timer.unpause();    //重置超时计时
        }

        if (action == MotionEvent.ACTION_UP) {
            prevPrevWidth = minStrokeWidth;
            prevWidth = minStrokeWidth;
            strokePaint.setStrokeWidth(upStrokeWidth);

            //分段笔画处理:
            if (recordSignature) {
                recorder.add((int) (eX + 0.5), (int) (eY + 0.5), -1, event.getEventTime());
            }
            pb.reset();
            // Clearing the field makes the next event obtain a fresh tracker.
            velocityTracker.recycle();
            velocityTracker = null;
        }
        // Saved on pen-up as well, so the next stroke's first distance is measured from this
        // point.
        lastX = eX;
        lastY = eY;
        return true;
    }

    /**
     * [重置超时计时器]
     */
    public final void resetTimer() {
        // Only pauses the timer; before the first thin-stroke touch creates it, nothing happens.
        if (timer != null) {
            timer.pause();
        }
    }

    /**
     * Fade state for the thick-stroke path. startFade hands this object to a new FadeThread, and
     * end forwards to the view's listener.
     */
    final class Fader {

        float fadeRate;
        boolean running = true;
        float fadeTime = 0.0f;
        public boolean finished = false;

        Fader(float inFadeRate) {
            fadeRate = 0.50f;
        }

        /**
         * 启动渐变线程.
         */
        public final void startFade() {
            new FadeThread(this).start();
        }

        public final void stop() {
            running = false;
        }

        public final void reset() {
            fadeTime = 0.0f;
        }

        /**
         * 一个字写完, 通知签名结束监听器
         */
        final void end() {
            // listener may be unset, so it is checked on each call.
            if (listener != null) {
                listener.onEnd();
            }
        }

    }

    private Fader fader;

    /**
     * Three cases: a short move keeps the larger of prevWidth and the minimum; pen-up returns
     * endStrokeWidth; otherwise the velocity width is averaged with the two previous widths on
     * moves and floored at the minimum.
     */
    private float computeStrokeWidth(boolean move, boolean cancel, double disTance) {

        float strokeWidth = minStrokeWidth;
        if (disTance < minDistance && !cancel) {
            // Points closer than minDistance count as stationary, so the width cannot fall below
            // prevWidth while the pen lingers.
            strokeWidth = Math.max(prevWidth, strokeWidth);
        } else {
            velocity = GraphicUtil.calJoinedVelocity(velocityTracker.getXVelocity(), velocityTracker.getYVelocity());
            strokeWidth = maxStrokeWidth - velocity * velocityFactor;
            if (cancel) {
                strokeWidth = endStrokeWidth;
            } else {
                if (move) {
                    // Example with the thin values 15 and 0.012 before conversion: velocity 1000
                    // gives 3. With previous widths 5 and 5 the average is 13 / 3 ≈ 4.33, which is
                    // below the minimum 5, so 5 is returned.
                    strokeWidth = (strokeWidth + prevWidth + prevPrevWidth) / 3f;
                }
                strokeWidth = strokeWidth > minStrokeWidth ? strokeWidth : minStrokeWidth;
            }
        }
        return strokeWidth;
    }

    private static final int roundToInt(float value) {
        // Rounds half up for non-negative values; for negative values, truncation after the shift
        // moves toward zero, so −1.2 gives 0.
        return (int) (value + 0.5);
    }

    @SuppressLint("NewApi")
    private void enableHardwareLayer(Activity context) {
        // Layer types exist from API 11; below that nothing changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            try {
                ActivityInfo info = context.getPackageManager().getActivityInfo(context.getComponentName(), 0);
                // The view is switched to a software layer only when the activity is declared
                // hardware-accelerated.
                boolean hardwareAccelerated = ((info.flags & ActivityInfo.FLAG_HARDWARE_ACCELERATED) != 0);
                if (!hardwareAccelerated) {
                    return;
                }
                //硬件加速时改用软件绘制
                setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets the dip base values that applyDensity then converts. The thin minimum here is 5, not
     * the 2.5 from the initializer.
     */
    private void applyStrokeStyle(boolean largeStroke) {
        minStrokeWidth = largeStroke ? 8f : 5f;      //笔画的最小宽度
        maxStrokeWidth = largeStroke ? 26f : 15f;    //笔画的最大宽度
        velocityFactor = largeStroke ? 0.026f : 0.012f;
    }
}
