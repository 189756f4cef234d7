/*
 * Lets a user write on two square canvases in turn and collects each finished piece as an image
 * span in an edit text placed above them. A touch-down on a canvas, or a canvas reporting
 * completion, drives a small state machine. It snapshots the canvas last written, crops it to the
 * strokes, scales it to a set height and posts it to a handler. That handler, on the looper thread
 * it was built on, inserts the image at the cursor and then clears the canvas. composeBitmap later
 * sorts the image spans by index and tiles them into rows of a set count.
 */
package cn.org.bjca.anysign.android.api.core.UI;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.org.bjca.anysign.android.api.config.ConfigManager;
import cn.org.bjca.anysign.android.api.core.UI.Interface.DipAdjustable;
import cn.org.bjca.anysign.android.api.core.UI.Interface.MassWordBounds;
import cn.org.bjca.anysign.android.api.core.UI.Interface.MassWordBounds.MassWordLayout;

import java.lang.ref.WeakReference;

public class TwoScreenSignView extends LinearLayout implements MassWordBounds, DipAdjustable {
    /**
     * 拼接笔迹的消息, obj为需要拼接的笔迹
     */
    private static final int MSG_APPEND_BITMAP = 1;

    /**
     * 拼接笔迹之后清除左边画板的消息
     */
    private static final int MSG_CLEAR_LEFT = 2;
    /**
     * 拼接笔迹之后清除右边画板的消息
     */
    private static final int MSG_CLEAR_RIGHT = 3;

    /**
     * 按字宽计算每行字数时附加的间距
     */
    private static final int DEFAULT_SPACING = 8;
    /**
     * 裁剪笔迹时左右保留的边距
     */
    private static final int SPAN_MARGIN = 4;

    /**
     * 左画板正在书写
     */
    private static final int STATE_LEFT = 1;
    /**
     * 右画板正在书写
     */
    private static final int STATE_RIGHT = 2;
    /**
     * 双画板都结束书写，等待书写
     */
    private static final int STATE_NONE = 0;

    private Context context;

    private ViewGroup.LayoutParams layoutParams;
    private MassWordLayout settings;

    /**
     * 当前书写状态
     */
    private int state = STATE_NONE;
    /**
     * Side of each square canvas in pixels. canvasWidth and canvasHeight always hold the same
     * value, and both are set in setupViews.
     */
    private int canvasWidth;
    private int canvasHeight;

    @Override
    public boolean canSign() {
        return true;
    }

    /**
     * 合并签名笔迹
     */
    @Override
    public Bitmap composeBitmap() {
        Editable text = editText.getEditableText();
        // The swap loop below puts the spans in ascending index order, which is the order
        // insertSignature keeps in step with the text.
        DialogPage[] signs = text.getSpans(0, text.length(), DialogPage.class);
        for (int i = 0; i < signs.length; i++) {
            for (int j = i; j < signs.length; j++) {
                if (signs[j].index < signs[i].index) {
                    DialogPage tmp = signs[i];
                    signs[i] = signs[j];
                    signs[j] = tmp;
                }
            }
        }
        Paint paint = new Paint(Paint.DITHER_FLAG);
        Bitmap merge = null;
        int offsetX = 0, offsetY = 0;
        // Row length from settings. The full constructor limits it to 1 through 99, so the modulo
        // below never divides by zero.
        short particles = (short) this.settings.perRow;
        int unitHeight = 0;
        // Rows are perRow wide. The image is widened while the first row fills, and again when a
        // later row runs past that width. Example: perRow 3 and 50x40 tiles give a 150x40 first row.
        // Tile 3 grows it to 150x80 at (0,40), and tile 4 lands at (50,40).
        for (int i = 0; i < signs.length; i++) {
            // The first span's bitmap becomes the starting image and sets the row height for every
            // later row. A null first bitmap returns null, and so does an edit text with no spans.
            if (null == merge) {
                merge = ((BitmapDrawable) signs[i].getDrawable()).getBitmap();
                if (null == merge) {
                    return null;
                }
                unitHeight = merge.getHeight();
            } else {
                Bitmap tmp = ((BitmapDrawable) signs[i].getDrawable()).getBitmap();
                // Tiles at indexes 0, perRow, 2*perRow and so on start a new row below the current
                // image, at x 0.
                if (i % particles == 0) {
                    /**
                     * 每行首位须另起一行
                     */
                    Bitmap lastBitmap = Bitmap.createBitmap(Math.max(merge.getWidth(), tmp.getWidth()), merge.getHeight() + unitHeight, Bitmap.Config.ARGB_8888);
                    Canvas c = new Canvas();
                    c.setBitmap(lastBitmap);
                    c.drawBitmap(merge, 0, 0, paint);
                    c.drawBitmap(tmp, 0, merge.getHeight(), paint);
                    offsetY += unitHeight;
                    // Each step draws into a newly allocated bitmap and keeps a copy of it, so the
                    // whole image is reallocated for every tile.
                    merge = lastBitmap.copy(Bitmap.Config.ARGB_8888, true);
                    offsetX = tmp.getWidth();
                } else {
                    // offsetY stays zero only while the first row fills. During that time the
                    // image simply grows by each tile's width.
                    if (offsetY != 0) {
                        /**
                         * 中间行处理
                         */
                        Bitmap lastBitmap = Bitmap.createBitmap(Math.max(merge.getWidth(), offsetX + tmp.getWidth()), merge.getHeight(), Bitmap.Config.ARGB_8888);
                        Canvas c = new Canvas();
                        c.setBitmap(lastBitmap);
                        c.drawBitmap(merge, 0, 0, paint);
                        c.drawBitmap(tmp, offsetX, offsetY, paint);
                        offsetX += tmp.getWidth();
                        merge = lastBitmap.copy(Bitmap.Config.ARGB_8888, false);
                    } else {
                        /**
                         * 首行处理
                         */
                        Bitmap lastBitmap = Bitmap.createBitmap(merge.getWidth() + tmp.getWidth(), merge.getHeight(), Bitmap.Config.ARGB_8888);
                        Canvas c = new Canvas();
                        c.setBitmap(lastBitmap);
                        c.drawBitmap(merge, 0, 0, paint);
                        c.drawBitmap(tmp, merge.getWidth(), offsetY, paint);
                        merge = lastBitmap.copy(Bitmap.Config.ARGB_8888, false);
                    }
                }
            }
        }
        // With a single span, the span's own bitmap is returned rather than a new one.
        return merge;
    }

    /**
     * This field is static, so all instances share one handler. Each full construction replaces it
     * with a handler bound to the new view and to the calling thread's looper.
     */
    private static Handler mHandler;

    private static class UiHandler extends Handler {

        /**
         * Held weakly, so a queued message does not keep a discarded view alive. Messages for a
         * collected view are dropped.
         */
        WeakReference<TwoScreenSignView> views;

        UiHandler(TwoScreenSignView renderView) {
            views = new WeakReference<TwoScreenSignView>(renderView);
        }

        @Override
        public void handleMessage(Message msg) {
            if (null == msg) {
                return;
            }
            // The append and clear messages are sent in that order from one call and are handled
            // first in, first out. The image is therefore inserted before its canvas is cleared.
            switch (msg.what) {
                case MSG_APPEND_BITMAP: {
                    TwoScreenSignView renderView = views.get();
                    if (null != renderView) {
                        renderView.insertSignature((Bitmap) msg.obj);
                    }
                }
                break;
                case MSG_CLEAR_LEFT: {
                    TwoScreenSignView renderView = views.get();
                    if (null != renderView) {
                        renderView.clearLeft();
                    }
                }
                break;
                case MSG_CLEAR_RIGHT: {
                    TwoScreenSignView renderView = views.get();
                    if (null != renderView) {
                        renderView.clearRight();
                    }
                }
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * This constructor leaves settings, the canvases, the edit text and the layout params unset;
     * only the constructor below builds the views.
     */
    public TwoScreenSignView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TwoScreenSignView(Context context, ViewGroup.LayoutParams layoutParams, ConfigManager configManager,
                             String text, MassWordLayout settings) throws Throwable {
        super(context);
        this.layoutParams = layoutParams;
        this.context = context;
        this.configManager = configManager;
        // The corrected value is written into the caller's settings object itself.
        if (settings.perRow <= 0 || settings.perRow > 99) {
            /**
             * 每行个数无效时默认为99
             */
            settings.perRow = 99;
        }
        this.settings = settings;
        setupViews();
    }

    private ConfigManager configManager;
    private MaskedEditText editText;
    private SignatureView leftCanvas, rightCanvas;


    private void setupViews() throws Throwable {
        Context context = this.context;
        ViewGroup.LayoutParams layoutParams = this.layoutParams;
        this.setLayoutParams(layoutParams);
        this.setOrientation(LinearLayout.VERTICAL);
        ConfigManager manager = this.configManager;
        // Padding is read only from a nine-patch background. Any other drawable leaves it at zero.
        Drawable editDraw = manager.getTwoScreenEditBg();
        Rect padding = new Rect();
        if (editDraw instanceof NinePatchDrawable) {
            NinePatchDrawable renderDraw = (NinePatchDrawable) editDraw;
            renderDraw.getPadding(padding);
        }
        // Doubling the inner height and dividing by five gives the canvas row two fifths of the
        // inner height; the edit text gets three fifths. An inner height of 500 yields 200 and
        // 300.
        int drawHeight = (layoutParams.height - padding.top - padding.bottom) << 1;
        int canvasHeight = drawHeight / 5;
        int canvasWidth = layoutParams.width;
        // The canvases are square. The side is the canvas row height unless two of them and the
        // 20-pixel gap do not fit the width, in which case the side is half of what the gap leaves.
        // Example: width 300 and row 200 give a side of 140.
        if (canvasWidth >= (canvasHeight << 1) + 20) {
            this.canvasWidth = canvasHeight;
            this.canvasHeight = canvasHeight;
        } else {
            int measure = (canvasWidth - 20) >> 1;
            this.canvasWidth = measure;
            this.canvasHeight = measure;
        }
        this.leftCanvas = new SignatureView(context, manager, this.canvasWidth, this.canvasHeight, false, 1, true, false);
        this.leftCanvas.setBackgroundDrawable(manager.getTwoScreenDoodleFrame());
        this.rightCanvas = new SignatureView(context, manager, this.canvasWidth, this.canvasHeight, false, 1, true, false);
        this.rightCanvas.setBackgroundDrawable(manager.getTwoScreenDoodleFrame());
        LayoutParams spanLayout = new LayoutParams(20, ViewGroup.LayoutParams.MATCH_PARENT);
        LinearLayout span = new LinearLayout(context);
        span.setLayoutParams(spanLayout);
        RelativeLayout panelLayout = new RelativeLayout(context);
        // The panel keeps the full row height while the squares may be smaller, and the centering
        // rule places the canvas pair in its middle.
        LayoutParams panelParams = new LayoutParams(layoutParams.width, canvasHeight);
        panelLayout.setLayoutParams(panelParams);
        LinearLayout layoutView = new LinearLayout(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        layoutView.setLayoutParams(params);
        layoutView.setOrientation(LinearLayout.HORIZONTAL);
        layoutView.addView(this.leftCanvas);
        layoutView.addView(span);
        layoutView.addView(this.rightCanvas);
        panelLayout.addView(layoutView);
        // Completion and touch-down on the same canvas both feed one switch method, and isComplete
        // tells the two apart.
        this.leftCanvas.setListener(new SignatureView.SignListener() {
            @Override
            public void onComplete() {
                handleLeftSwitch(true);
            }
        });
        this.rightCanvas.setListener(new SignatureView.SignListener() {
            @Override
            public void onComplete() {
                handleRightSwitch(true);
            }
        });
        this.leftCanvas.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                int actionMasked = motionEvent.getActionMasked();
                if (actionMasked == MotionEvent.ACTION_DOWN) {
                    handleLeftSwitch(false);
                }
                // Returning false lets the canvas handle the touch itself and draw the stroke.
                return false;
            }
        });
        this.rightCanvas.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                int actionMasked = motionEvent.getActionMasked();
                if (actionMasked == MotionEvent.ACTION_DOWN) {
                    handleRightSwitch(false);
                }
                return false;
            }
        });
        this.editText = new MaskedEditText(context);
        MaskedEditText edittext = this.editText;
        edittext.setBackgroundDrawable(editDraw);
        // The font is enlarged by 23 pixels. The block size then counts how many enlarged
        // characters, with 8 pixels of spacing each, fit the width: width 600 and text size 52
        // give 608/60 = 10.
        edittext.setTextSize(TypedValue.COMPLEX_UNIT_PX, edittext.getTextSize() + 23);
        edittext.setHorizontallyScrolling(false);
        LayoutParams editParam = new LayoutParams(layoutParams.width, (layoutParams.height - padding.top - padding.bottom) * 3 / 5);
        edittext.setLayoutParams(editParam);
        edittext.setBlockSize((int) ((editParam.width + DEFAULT_SPACING) / (edittext.getTextSize() + DEFAULT_SPACING)));
        // Created before any touch can arrive, because the switch methods send through it.
        mHandler = new UiHandler(this);
        this.addView(this.editText);
        this.addView(panelLayout);
    }


    private void sendBitmapMessage(Bitmap bitmap) {
        Message msg = mHandler.obtainMessage();
        msg.what = MSG_APPEND_BITMAP;
        msg.obj = bitmap;
        mHandler.sendMessage(msg);
    }

    private void sendClearLeftMessage() {
        Message msg = mHandler.obtainMessage();
        msg.what = MSG_CLEAR_LEFT;
        mHandler.sendMessage(msg);
    }

    private void sendClearRightMessage() {
        Message msg = mHandler.obtainMessage();
        msg.what = MSG_CLEAR_RIGHT;
        mHandler.sendMessage(msg);
    }

    private void clearLeft() {
        if (null != leftCanvas) {
            leftCanvas.clear();
        }
    }

    private void clearRight() {
        if (null != rightCanvas) {
            rightCanvas.clear();
        }
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void refresh() {

    }

    private void insertSignature(Bitmap bitmap) {
        MaskedEditText signText = this.editText;
        DialogPage span = new DialogPage(context, bitmap);
        /**
         * 占位符
         */
        SpannableString spanString = new SpannableString("face");
        // Each image fills the four-character placeholder, so an aligned text offset divided by
        // four is the image's position among the images.
        MaskedEditText editText = signText;
        int offset = editText.getAlignedCursor();
        int cursor = editText.getSelectionStart();
        Editable editable = editText.getEditableText();
        // A cursor inside the text inserts at the aligned offset. A cursor at the end, or a
        // negative one, appends instead.
        boolean valid = (cursor >= 0 && cursor < editText.length());
        if (valid) {
            int index = offset / 4;
            span.index = index;
            DialogPage[] signs = editable.getSpans(0, editable.length(), DialogPage.class);
            // Images at or after the new position move up by one, which keeps the indexes unique
            // and in text order. Inserting at offset 8 gives index 2, and existing indexes 2 and 3
            // become 3 and 4.
            for (int i = 0; i < signs.length; i++) {
                if (signs[i].index >= span.index) {
                    signs[i].index++;
                }
            }
            spanString.setSpan(span, 0, spanString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            editText.insertText(offset, spanString);
        } else {
            // Appending shifts nothing, because the new image goes after all the others.
            span.index = offset / spanString.length();
            spanString.setSpan(span, 0, spanString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            editText.appendText(spanString);
        }
    }

    @Override
    public void adjustViewDip() {
    }

    @Override
    public void destroy() {
    }

    /**
     * Runs on a touch-down on the left canvas and when the left canvas reports completion. It is
     * synchronized on the view, so reads and updates of state from different callers do not
     * interleave. When the view is idle, or the left canvas is already active and this is only a
     * touch-down, just the state is set.
     */
    private synchronized void handleLeftSwitch(boolean isComplete) {
        int state = this.state;
        // The left canvas finished while active: its image is flushed, and both canvases become
        // idle.
        if (state == STATE_LEFT && isComplete) {
            Rect boundRect = new Rect();
            Bitmap bitmap = leftCanvas.snapshot();
            leftCanvas.getSignBounds(boundRect);
            Bitmap cropped = null;
            if (null != bitmap) {
                cropped = cropBitmap(bitmap, boundRect);
            }
            bitmap = cropped;
            sendBitmapMessage(bitmap);
            sendClearLeftMessage();
            this.state = STATE_NONE;
        } else if (state == STATE_RIGHT) {
            Rect boundRect = new Rect();
            rightCanvas.cancelDrawTimer();
            Bitmap bitmap = rightCanvas.snapshot();
            rightCanvas.getSignBounds(boundRect);
            Bitmap cropped = null;
            if (null != bitmap) {
                cropped = cropBitmap(bitmap, boundRect);
            }
            bitmap = cropped;
            sendBitmapMessage(bitmap);
            sendClearRightMessage();
            this.state = STATE_LEFT;
        } else {
            /**
             * 都没有开始,等同于采用左边
             */
            this.state = STATE_LEFT;
        }
    }

    /**
     * Mirrors handleLeftSwitch with the canvases swapped. Right completion flushes the right
     * canvas and goes idle. Any event while the left canvas is active flushes the left one and
     * moves writing to the right.
     */
    private synchronized void handleRightSwitch(boolean isComplete) {
        int state = this.state;
        if (state == STATE_RIGHT && isComplete) {
            Rect boundRect = new Rect();
            Bitmap bitmap = rightCanvas.snapshot();
            rightCanvas.getSignBounds(boundRect);
            Bitmap cropped = null;
            if (null != bitmap) {
                cropped = cropBitmap(bitmap, boundRect);
            }
            bitmap = cropped;
            sendBitmapMessage(bitmap);
            sendClearRightMessage();
            this.state = STATE_NONE;

        } else if (state == STATE_LEFT) {
            Rect boundRect = new Rect();
            leftCanvas.cancelDrawTimer();
            Bitmap bitmap = leftCanvas.snapshot();
            leftCanvas.getSignBounds(boundRect);
            Bitmap cropped = null;
            if (null != bitmap) {
                cropped = cropBitmap(bitmap, boundRect);
            }
            bitmap = cropped;
            sendBitmapMessage(bitmap);
            sendClearLeftMessage();
            this.state = STATE_RIGHT;
        } else {
            /**
             * 都没有开始,等同于采用右边
             */
            this.state = STATE_RIGHT;
        }
    }

    private Bitmap cropBitmap(Bitmap maskBitmap, Rect boundRect) {
        if (null == maskBitmap) {
            return null;
        }
        MassWordLayout settings = this.settings;
        int height = maskBitmap.getHeight();
        int width = maskBitmap.getWidth();
        Matrix matrix = new Matrix();
        Bitmap bitmap = maskBitmap;
        // Widens the strokes' bounds by 4 pixels on each side, with the left edge clamped at 0.
        // Bounds at left 50, width 100 crop from 46 over 108 pixels. Bounds at left 2, width w
        // crop from 0 over w+8, which leaves 6 pixels on the right.
        int left = Math.max(boundRect.left - SPAN_MARGIN, 0);
        int targetWidth = boundRect.width() + (SPAN_MARGIN << 1);
        // If the widened crop would pass the right edge, both sides fall back to the exact bounds.
        if (left + targetWidth > width) {
            /**
             * 向右边扩张失败，消除扩张
             */
            left = boundRect.left;
            targetWidth = boundRect.width();
        }
        // A zero width yields null instead of a crop.
        boolean valid = (0 != targetWidth);
        if (valid) {
            // The full snapshot height is kept; only columns are cut.
            Bitmap cropped = Bitmap.createBitmap(maskBitmap, left, 0, targetWidth, height);
            // A uniform scale makes the height equal settings.targetHeight. A crop 108 wide and
            // 300 high, at target 60, becomes about 22x60.
            float ratio = (float) settings.targetHeight / (float) height;
            matrix.postScale(ratio, ratio);
            bitmap = Bitmap.createBitmap(cropped, 0, 0, cropped.getWidth(), cropped.getHeight(), matrix, true);
        } else {
            bitmap = null;
        }
        return bitmap;
    }

}
