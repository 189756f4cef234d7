/*
 * Hosts one signature drawing view inside a vertical scroll container, sized to a number of
 * writing rows, and draws a white and gray guide-line pair under each row. Construction converts
 * sizes to pixels, builds the drawing view and the line paint, and then sets the initialized flag
 * that gates drawing and tool switching. Paging moves by one container height through posted
 * smooth scrolls. The paging methods and the child's touch listener both write into the visible
 * rectangle field. renderBitmap crops the finished signature, destroys the drawing view and scales
 * the crop to fit a box sized from a text's length.
 */
package cn.org.bjca.anysign.android.api.core.UI;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import cn.org.bjca.anysign.android.api.config.ConfigManager;
import cn.org.bjca.anysign.android.api.core.UI.Interface.DipAdjustable;
import cn.org.bjca.anysign.android.api.core.UI.Interface.DrawTool;
import cn.org.bjca.anysign.android.api.core.UI.Interface.GridActions;
import cn.org.bjca.anysign.android.api.core.UI.Interface.MassWordBounds.MassWordLayout;
import cn.org.bjca.anysign.android.api.core.domain.AnySignBuild;
import cn.org.bjca.anysign.android.api.core.domain.SignDialogAttribute;

/**
 * 带线的滚动条
 */

public class LinedSignScrollView extends ScrollView implements GridActions, DipAdjustable {
    /**
     * Height of one writing row. It starts as a default from AnySignBuild and is replaced by its
     * fitted pixel size in adjustViewDip before contentHeight is derived from it.
     */
    private int lineHeight = AnySignBuild.DEFAULT_WB_SIGN_HEIGHT;
    private int minHeight = 225;
    private ConfigManager configManager;
    private Context context;

    private ViewGroup.LayoutParams layoutParams;
    private MassWordLayout settings;
    private float lineStrokeWidth = 1.5f;
    private float dividerStrokeWidth = 1.0f;
    /**
     * 控件与外层的间距
     */
    private int widthOffset;
    private int contentHeight;
    private int contentWidth;
    private SignatureView2 inputView;
    private final Rect visibleRect = new Rect();
    private Paint linePaint;
    private boolean penMode;

    /**
     * Set only at the end of initViews. Until then onDraw, setPenMode and setEraserMode do
     * nothing, and linePaint is still null.
     */
    private boolean initialized;

    public LinedSignScrollView(Context context, ViewGroup.LayoutParams layoutParams, ConfigManager configManager,
                               int offset, SignDialogAttribute rs, MassWordLayout settings) {
        super(context);
        this.configManager = configManager;
        this.context = context;
        this.layoutParams = layoutParams;
        this.widthOffset = offset;
        this.settings = settings;
        initViews(layoutParams, rs);
    }

    private void initViews(ViewGroup.LayoutParams layoutParams, SignDialogAttribute rs) {
        // Runs first so that lineHeight is already in fitted pixels when contentHeight is computed
        // below. Run later, it would size the rows in unconverted units.
        this.adjustViewDip();
        this.setLayoutParams(layoutParams);
        MassWordLayout settings = this.settings;
        this.contentWidth = layoutParams.width - this.widthOffset;
        this.contentHeight = (rs.lines > 0 ? rs.lines : 2) * this.lineHeight;
        SignatureView2 layoutView = inputView = new SignatureView2(this.context, this.configManager, this.contentWidth, this.contentHeight,
                0, 0, false, this.penMode) {
            @Override
            public void onTap(Point point) {
                super.onTap(point);
            }

            @Override
            public void onStrokeStart(MotionEvent motionEvent) {
            }

            @Override
            public void onStrokeEnd(MotionEvent motionEvent) {
            }

        };
        layoutView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // visibleRect is shared with scrollPrevPage and scrollNextPage, which overwrite it.
                inputView.getFocusedRect(visibleRect);
                // Returning false leaves the event to the drawing view's own touch handling, so
                // the listener only records the focused rectangle.
                return false;
            }
        });
        this.addView(layoutView);
        this.lineStrokeWidth = this.configManager.dipToPixel(this.lineStrokeWidth);
        this.dividerStrokeWidth = this.configManager.dipToPixel(this.dividerStrokeWidth);
        Paint linePaint = new Paint();
        linePaint.setColor(Color.GRAY);
        linePaint.setStrokeWidth(this.dividerStrokeWidth);
        this.linePaint = linePaint;
        this.initialized = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (this.initialized) {
            // The lines are drawn here, before the children are dispatched, so the signature
            // strokes paint over them.
            this.drawGuideLines(canvas);
        }
        super.onDraw(canvas);
    }

    private void drawGuideLines(Canvas canvas) {
        Paint paint = this.linePaint;
        // One guide pair per row. When the drawing view is at least as tall as the container, the
        // last pair is dropped.
        int numOfLines = this.contentHeight / this.lineHeight;
        int lineHeight = this.lineHeight;
        float mainStrokeWidth = this.lineStrokeWidth;
        float auxiliaryStrokeWidth = this.dividerStrokeWidth;
        int width = this.contentWidth;
        // Puts each pair at the bottom of its row. With lineHeight 100, a 3-pixel main stroke and
        // a 2-pixel divider, the white line is at 95 and the gray at 98, then at 195 and 198 for
        // the next row.
        float top = lineHeight - (mainStrokeWidth + auxiliaryStrokeWidth);
        if (this.contentHeight >= this.layoutParams.height) {
            numOfLines--;
        }
        for (int i = 0 ; i < numOfLines ; i++) {
            /**
             * 绘制一条白色实心，一条灰色实线
             */
            paint.setColor(Color.WHITE);
            paint.setStrokeWidth(mainStrokeWidth);
            canvas.drawLine((int) (width * 0.03), top, (int) (width * 0.97), top, paint);
            paint.setColor(Color.GRAY);
            paint.setStrokeWidth(auxiliaryStrokeWidth);
            canvas.drawLine((int) (width * 0.03), top + mainStrokeWidth, (int) (width * 0.97), top + mainStrokeWidth, paint);
            top += lineHeight;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Fixed sizes in the layout params replace the measured result. MATCH_PARENT and
        // WRAP_CONTENT are negative, so they keep what ScrollView measured.
        boolean valid = (this.layoutParams.height > 0 && this.layoutParams.width > 0);
        if (valid) {
            this.setMeasuredDimension(this.layoutParams.width, this.layoutParams.height);
        }
    }

    /**
     * Because the container never intercepts, a vertical pen stroke on the drawing view is not
     * taken over as a drag-scroll.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        /* 不拦截触摸事件，交给子控件处理 */
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    /**
     * 内容宽度，含offset
     */
    @Override
    public int getContentWidth() {
        return this.contentWidth + this.widthOffset;
    }

    @Override
    public synchronized void scrollPrevPage() {
        // Moves back one container height from the visible top and clamps at zero. A top of 300
        // with height 250 scrolls to 50, and a top of 100 scrolls to 0.
        this.getLocalVisibleRect(visibleRect);
        int y = this.visibleRect.top - this.layoutParams.height;
        final int toY = (y < 0 ? 0 : y);
        // Posted, so the scroll runs on the UI thread after the current work, with the target
        // already fixed in toY.
        this.post(new Runnable() {
            @Override
            public void run() {
                LinedSignScrollView.this.smoothScrollTo(0, toY);
            }
        });
    }

    @Override
    public synchronized void scrollNextPage() {
        this.getLocalVisibleRect(visibleRect);
        // No upper clamp is applied here; ScrollView's smooth scroll limits the target to its
        // scrollable range.
        int y = this.visibleRect.top + layoutParams.height;
        final int toY = y;
        if (y > 0) {
            this.post(new Runnable() {
                @Override
                public void run() {
                    LinedSignScrollView.this.smoothScrollTo(0, toY);
                }
            });
        }
    }

    @Override
    public void setPenMode() {
        if (this.initialized) {
            this.inputView.setDrawMode(DrawTool.ToolMode.MODE_PEN);
        }
    }

    @Override
    public void setEraserMode() {
        if (this.initialized) {
            this.inputView.setDrawMode(DrawTool.ToolMode.MODE_ERASER);
        }
    }

    @Override
    public void resetCells() {
    }

    @Override
    public Bitmap getResultBitmap() {
        if (null != this.inputView) {
            return this.inputView.getBitmap();
        }
        return null;
    }

    @Override
    public Bitmap renderBitmap(int width, int height, int wordsPerLine, String text) {
        // The target box is wordsPerLine cells wide and one cell high per started line of text.
        // wordsPerLine must be non-zero, or the modulo throws ArithmeticException. Five characters
        // at three per line with 40x50 cells give 120x100.
        final int targetWidth = wordsPerLine * width;
        final int textHeight = text.length() % wordsPerLine == 0 ? text.length() / wordsPerLine : text.length() / wordsPerLine + 1;
        final int targetHeight = Math.max(1, textHeight) * height;
        Bitmap bitmap = this.inputView.cropSignature(null);
        this.inputView.destroy();
        float bmWidth = bitmap.getWidth(), bmHeight = bitmap.getHeight();
        float dw = 1.0f, dh = 1.0f;
        Matrix matrix = new Matrix();
        /**
         * 等比例调整到文字合适大小,调整后的范围须完全位于目标范围
         */
        float bmRatio = bmWidth / bmHeight;
        float targetRatio = targetWidth / (float) targetHeight;
        // A box that is wider in proportion than the crop is fitted by height; otherwise it is
        // fitted by width. With the 120x100 box and a 300x150 crop, 1.2 is below 2, so the width
        // scale 0.4 gives 120x60.
        if (targetRatio > bmRatio) {
            /**
             * 按高度调整
             */
            dh = targetHeight / bmHeight;
            dw = dh;
            /**
             * 检查超出正常签名大小范围
             */
            boolean tooSmall = (bmHeight < targetHeight);
            // Only shrinking or equal scaling is applied. A crop smaller than the box along the
            // fitted side is returned at its own pixel size.
            if (tooSmall) {
                /**
                 * 过小，取消调整，以实际像素为基准
                 */
            } else {
                /**
                 * 大的或合适的缩放
                 */
                matrix.postScale(dw, dh);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, Math.round(bmWidth), Math.round(bmHeight), matrix, true);
            }
        } else {
            /**
             * 按宽度调整
             */
            dw = targetWidth / bmWidth;
            dh = dw;
            /**
             * 检查超出正常签名大小范围
             */
            boolean tooSmall = (bmWidth < targetWidth);
            if (tooSmall) {
                /**
                 * 过小，取消调整，以实际像素为基准
                 */

            } else {
                /**
                 * 大的或合适的缩放
                 */
                matrix.postScale(dw, dh);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, Math.round(bmWidth), Math.round(bmHeight), matrix, true);
            }
        }
        return bitmap;
    }

    @Override
    public boolean markWriting() {
        if (null != this.inputView) {
            return this.inputView.hasSignature();
        }
        return false;
    }

    public boolean isEditable() {
        return false;
    }

    @Override
    public boolean markRecognizing() {
        return true;
    }

    @Override
    public void saveHint() {
    }

    public void pause() {
    }

    @Override
    public void adjustViewDip() {
        ConfigManager configManager = this.configManager;
        // Converts the current values in place, so each extra call fits the already-fitted sizes
        // again. initViews calls it once, as its first step.
        this.lineHeight = configManager.getFitPxSize(this.lineHeight);
        this.minHeight = configManager.getFitPxSize(this.minHeight);
    }

    @Override
    public void destroy() {
        if (null != this.inputView) {
            this.inputView.destroy();
        }
    }
}
