/*
 * A view with a text editor stacked above two side-by-side signing panes, where each finished
 * handwritten word becomes an image inside the editor. Touching one pane, or that pane reporting
 * its end, makes the code crop the other or the same pane's drawing to its inked columns and scale
 * it to options.wordHeight. The result is posted through the static handler, which inserts it as a
 * TaggedImageSpan and then clears the pane. The state field records which pane is active, and the
 * synchronized switch methods update it. getImage sorts the spans by their index and stitches
 * their bitmaps into rows of options.perRow images.
 */
package cn.org.bjca.anysign.android.R3.api.view;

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
import android.text.Spannable;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.org.bjca.anysign.android.R3.api.pen.SealCanvas;
import cn.org.bjca.anysign.android.R3.api.config.ConfigManager;

import java.lang.ref.WeakReference;

/**
 * 双屏手写板控件
 */
public final class TwoScreenSignView extends LinearLayout implements cn.org.bjca.anysign.android.R3.api.pen.SealCanvas, cn.org.bjca.anysign.android.R3.api.pen.ViewLifecycle{

    /**
     * MessageHandler switches on the literals 1, 2 and 3, so changing any of these values also
     * means changing that switch.
     */
    private static final int MSG_APPEND_PAGE = 1;
    private static final int MSG_FINISH_FIRST = 2;
    private static final int MSG_FINISH_SECOND = 3;

    private static final int MODE_GRID_A = 8;
    private static final int MODE_GRID_B = 4;
    /**
     * Values of state: MODE_SINGLE while the first pane is active, MODE_DOUBLE while the second
     * is, and MODE_NONE after a pane has been committed through its end listener.
     */
    private static final int MODE_SINGLE = 1;
    private static final int MODE_DOUBLE = 2;
    private static final int MODE_NONE = 0;

    private Context context;
    /**
     * Holds the committed word images as spans over four-character "face" placeholders; getImage
     * reads them back from here.
     */
    private FaceEditText editor;

    private SignatureView firstPane;
    private SignatureView secondPane;

    private ViewGroup.LayoutParams layoutParams;
    private cn.org.bjca.anysign.android.R3.api.config.ConfigManager config;

    private int bitmapWidth;
    private int bitmapHeight;
    private int paneWidth;
    private int paneHeight;

    /**
     * Only switchToFirst and switchToSecond change this, and both are synchronized on this view.
     */
    private int state = MODE_NONE;
    private String tag;
    private cn.org.bjca.anysign.android.R3.api.pen.SealCanvas.MassWordLayout options;

    /**
     * Static, so all instances share it; each initLayout replaces it, and the send methods post to
     * the handler of the instance built most recently.
     */
    private static Handler handler;

    /**
     * Calls only the superclass, so initLayout never runs and the editor, the panes and the
     * options stay null.
     */
    private TwoScreenSignView(final Context context, final AttributeSet attrs){
        super(context, attrs);
    }

    /**
     * 构造函数
     *
     * @param context
     * @throws Throwable
     */
    public TwoScreenSignView(final Context context, final ViewGroup.LayoutParams layoutParams, final cn.org.bjca.anysign.android.R3.api.config.ConfigManager config, final String tag, final cn.org.bjca.anysign.android.R3.api.pen.SealCanvas.MassWordLayout options) throws Throwable{
        super(context);
        this.layoutParams = layoutParams;
        this.context = context;
        this.config = config;
        // options must be non-null. A perRow of 0, a negative value, or one above 99 (for example
        // 150) becomes 99, and this changes the caller's own options object.
        if ( options.perRow <= 0 || options.perRow > 99) {
            options.perRow = 99;
        }
        this.options = options;
        // Must come after the fields above are set, because initLayout reads layoutParams, context
        // and config.
        initLayout();
    }

    /**
     * 控件就绪与否，可用于判断是否需要进行图片装载
     * @see SealCanvas#isReady()
     * @return 返回true
     */
    @Override
    public final boolean isReady() {
        // Always returns true, whatever state the view is in.
        return true;
    }

    /**
     * 获取签批图片
     * @see SealCanvas#getImage()
     * @return Bitmap
     */
    @Override
    public final Bitmap getImage() {
        // The spans come back in no order that this code relies on, so they are sorted next.
        Editable edit = editor.getEditableText();
        TaggedImageSpan[] spans = edit.getSpans(0, edit.length(), TaggedImageSpan.class);
        // Puts the spans in ascending order of index: for each slot i, any later span with a
        // smaller index is swapped in, so slot i ends up holding the minimum.
        for (int i = 0; i < spans.length; i++) {
            for (int j = i; j < spans.length; j++) {
                if (spans[j].index < spans[i].index) {
                    TaggedImageSpan tmp = spans[i];
                    spans[i] = spans[j];
                    spans[j] = tmp;

                }
            }
        }
        // lastHeight is the first image's height and is used as the height of every row;
        // offsetWidth is the x position for the next image in the current row, and offsetHeight is
        // the y position of that row.
        Paint paint = new Paint(Paint.DITHER_FLAG);
        Bitmap result = null;
        Bitmap temp = null;
        int lastHeight = 0;
        int offsetWidth = 0;
        int offsetHeight = 0;
        // Lies in 1..99 because of the clamp in the constructor, so it never causes division by
        // zero.
        short perRow = (short) options.perRow;
        // Example with perRow 2 and four 50x40 images: i=1 widens the result to 100x40, i=2 grows
        // it to 100x80 with the image at (0,40), and i=3 draws at (50,40) without widening.
        for (int i = 0; i < spans.length; i++) {
            if (result == null) {
                // The first bitmap becomes the starting canvas; if there are no spans at all, the
                // loop never runs and null is returned.
                result = ((BitmapDrawable) spans[i].getDrawable()).getBitmap();
                if (result == null) {
                    return null;
                }
                lastHeight = result.getHeight();
                continue;
            }
            temp = ((BitmapDrawable) spans[i].getDrawable()).getBitmap();
            // A new row starts at every multiple of perRow. The canvas grows by lastHeight, the
            // new image goes at the left edge, and offsetWidth restarts from its width.
            if (i % perRow == 0) {
                // 换行
                Bitmap tmpResult = Bitmap.createBitmap(result.getWidth(),
                        result.getHeight() + lastHeight, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas();
                canvas.setBitmap(tmpResult);
                canvas.drawBitmap(result, 0, 0, paint);
                canvas.drawBitmap(temp, 0, result.getHeight(), paint);
                offsetHeight += lastHeight;
                result = tmpResult.copy(Bitmap.Config.ARGB_8888, true);
                offsetWidth = temp.getWidth();
                continue;
            } else {
                // From the second row on, later images are drawn at offsetWidth and offsetHeight,
                // and the canvas widens when a row runs past its width.
                if (offsetHeight != 0) {
                    // The width grows only when offsetWidth plus the new image's width goes past
                    // the current width; the height stays the same.
                    Bitmap tmpResult = Bitmap.createBitmap(Math.max(result.getWidth(),
                            offsetWidth + temp.getWidth()), result.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas();
                    canvas.setBitmap(tmpResult);
                    canvas.drawBitmap(result, 0, 0, paint);
                    //居左
                    canvas.drawBitmap(temp, offsetWidth, offsetHeight, paint);
                    offsetWidth += temp.getWidth();
                    result = tmpResult.copy(Bitmap.Config.ARGB_8888, false);
                } else {
                    // In the first row the canvas grows by exactly the new image's width, and its
                    // height stays that of the first image.
                    Bitmap tmpResult = Bitmap.createBitmap(result.getWidth()
                            + temp.getWidth(), result.getHeight(),
                            Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas();
                    canvas.setBitmap(tmpResult);
                    canvas.drawBitmap(result, 0, 0, paint);
                    //居左
                    canvas.drawBitmap(temp, result.getWidth(), offsetHeight,
                            paint);
                    result = tmpResult.copy(Bitmap.Config.ARGB_8888, false);
                }
            }
        }
        return result;
    }

    /**
     * 触发加载
     * @see SealCanvas#load()
     */
    @Override
    public final void load() {
    }

    /**
     * 渲染方法，可实现图片的渲染绘制
     * @see SealCanvas#render()
     */
    @Override
    public final void render() {
    }

    /**
     * 回收缓存
     * @see SealCanvas#recycle()
     */
    @Override
    public final void recycle() {
    }

    /**
     * This method and destroy below do nothing; the views are not released here.
     */
    @Override
    public final void adjustViewDip() {
    }

    @Override
    public final void destroy() {
    }


    /**
     * 初始化控件内容
     *
     * @throws Throwable
     */
    private void initLayout() throws Throwable {

        // The given params size this view itself, and the vertical orientation places the editor
        // above the row of panes.
        setLayoutParams(this.layoutParams);
        setOrientation(LinearLayout.VERTICAL);

        Context context = this.context;
        ViewGroup.LayoutParams layoutParams = this.layoutParams;
        ConfigManager config = this.config;

        // Only a nine-patch background adds padding; any other drawable leaves the padding at
        // zero.
        Drawable editBg = config.getTwoScreenEditBg();
        Rect padding = new Rect();
        if (editBg instanceof NinePatchDrawable) {
            ((NinePatchDrawable) editBg).getPadding(padding);
        }
        // Each square pane gets 2/5 of the usable height, and the editor gets the other 3/5.
        // Example: height 500 with no padding gives 200; a width of 500 is at least 420 (two panes
        // plus the 20 px gap), so both panes are 200x200. A width of 300 instead gives (300-20)>>1
        // = 140.
        int childWidth = ((layoutParams.height - padding.top - padding.bottom) * 2) / 5;
        if (layoutParams.width >= (childWidth << 1) + 20) {
            paneWidth = childWidth;
            paneHeight = childWidth;
        } else {
            paneWidth = (layoutParams.width - 20) >> 1;
            paneHeight = paneWidth;
        }


        firstPane = new SignatureView(context, config, paneWidth, paneHeight, false, 1, true, false);
        firstPane.setBackgroundDrawable(config.getTwoScreenDoodleFrame());

        secondPane = new SignatureView(context, config, paneWidth, paneHeight, false, 1, true, false);
        secondPane.setBackgroundDrawable(config.getTwoScreenDoodleFrame());

        // This 20 px gap is the same 20 reserved in the width checks above.
        LinearLayout separator = new LinearLayout(context);
        LinearLayout.LayoutParams separatorParams = new LinearLayout.LayoutParams(20, LinearLayout.LayoutParams.MATCH_PARENT);
        separator.setLayoutParams(separatorParams);

        RelativeLayout paneLayout = new RelativeLayout(context);
        // The row is as wide as this view and childWidth tall, even when the panes were narrowed
        // to fit the width.
        ViewGroup.LayoutParams paneLayoutParams = new LinearLayout.LayoutParams(layoutParams.width, childWidth);
        paneLayout.setLayoutParams(paneLayoutParams);

        LinearLayout panes = new LinearLayout(context);
        RelativeLayout.LayoutParams panesParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // Centres the pair of panes and the gap inside the full-width row.
        panesParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        panes.setLayoutParams(panesParams);
        panes.setOrientation(LinearLayout.HORIZONTAL);

        panes.addView(firstPane);
        panes.addView(separator);
        panes.addView(secondPane);
        paneLayout.addView(panes);

        // The end listeners switch with autoLock true, while the touch listeners switch on
        // ACTION_DOWN with autoLock false.
        firstPane.setListener(new FirstPanelListener(this));
        secondPane.setListener(new SecondPanelListener(this));
        firstPane.setOnTouchListener(new FirstTouchListener(this));
        secondPane.setOnTouchListener(new SecondTouchListener(this));

        editor = new FaceEditText(context);
        editor.setBackgroundDrawable(editBg);
        editor.setTextSize(TypedValue.COMPLEX_UNIT_PX, editor.getTextSize() + 23);
        editor.setHorizontallyScrolling(false);

        ViewGroup.LayoutParams editParams = new LayoutParams(layoutParams.width, (layoutParams.height - padding.top - padding.bottom) * 3 / 5);
        editor.setLayoutParams(editParams);
        // Value passed to setPageSize: (width + 8) / (textSize + 8). For example, a width of 500
        // and a text size of 40 give 508 / 48, which truncates to 10.
        editor.setPageSize((int) ((editParams.width + 8) / (editor.getTextSize() + 8)));

        // Replaces the shared static handler, so messages from any instance go to this one from
        // now on.
        handler = new MessageHandler(this);

        addView(editor);
        addView(paneLayout);
    }

    /**
     * Holds the view only weakly, so queued messages don't keep it alive; messages that arrive
     * after the view has been collected are dropped. Because it is built with the no-argument
     * Handler constructor, it runs on the Looper of the thread that created it.
     */
    static final class MessageHandler extends Handler {

        private WeakReference<TwoScreenSignView> ownerRef;

        MessageHandler(TwoScreenSignView owner) {
            ownerRef = new WeakReference<TwoScreenSignView>(owner);
        }

        @Override
        public final void handleMessage(final Message msg) {
            if (msg == null) {
                return;
            }
            switch (msg.what) {
                case 2:
                    TwoScreenSignView owner = ownerRef.get();
                    if (owner != null) {
                        owner.finishFirstPane();
                    }
                    break;
                case 3:
                    owner = ownerRef.get();
                    if (owner != null) {
                        owner.finishSecondPane();
                    }
                    break;
                case 1:
                    owner = ownerRef.get();
                    if (owner != null) {
                        owner.insertFace((Bitmap)msg.obj);
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * The bitmap may be null when cropBitmap found nothing inked; it is still posted.
     */
    private static void sendPage(final Bitmap bitmap) {
        Message msg = handler.obtainMessage();
        msg.what = MSG_APPEND_PAGE;
        msg.obj  = bitmap;
        handler.sendMessage(msg);
    }

    private static void sendFinishFirst() {
        Message msg = handler.obtainMessage();
        msg.what = MSG_FINISH_FIRST;
        handler.sendMessage(msg);
    }

    private static void sendFinishSecond() {
        Message msg = handler.obtainMessage();
        msg.what = MSG_FINISH_SECOND;
        handler.sendMessage(msg);
    }

    private void finishFirstPane() {
        if (firstPane != null) {
            firstPane.clear();
        }
    }

    private void finishSecondPane() {
        if (secondPane != null) {
            secondPane.clear();
        }
    }

    /**
     * 将签批图片作为图片span插入到编辑框
     *
     * @param bitmap
     */
    private void insertFace(final Bitmap bitmap){
        // Each image takes up the four characters of "face", and its index is the character
        // position divided by that length.
        FaceEditText editText = editor;
        TaggedImageSpan imageSpan = new TaggedImageSpan(context, bitmap);

        int codeLength = 4;

        SpannableString codeString = new SpannableString("face");

        int start = editText.getAlignedSelection();
        int cursor = editText.getSelectionStart();
        Editable edit = editText.getEditableText();
        // When the cursor is inside the text, the image is inserted at the aligned position, and
        // every existing span at or after that index moves up by one so that getImage keeps the
        // text order. Example: a position of 8 gives index 2, and a span that had index 2 becomes
        // 3.
        if (cursor >= 0 && cursor < editText.length()) {
            imageSpan.index = start / codeLength;
            TaggedImageSpan[] spans = edit.getSpans(0, edit.length(), TaggedImageSpan.class);
            for (int i = 0; i < spans.length; i++) {
                if (spans[i].index >= imageSpan.index) {
                    spans[i].index += 1;
                }
            }
            codeString.setSpan(imageSpan, 0, codeLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            editText.insertText(start, codeString);
        } else {
            imageSpan.index = start / codeLength;
            codeString.setSpan(imageSpan, 0, codeLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            editText.appendText(codeString);
        }

    }

    // 切换到第一个签批框，并提交已完成签批框的内容
    final synchronized void switchToFirst(final boolean autoLock) {
        // The first pane's end callback in MODE_SINGLE commits that pane and moves to MODE_NONE,
        // so a later touch on either pane does not commit it a second time.
        if (state == MODE_SINGLE && autoLock) {
            Bitmap bitmap = firstPane.getBitmap();
            Rect dirtyRect = new Rect();
            firstPane.fillDirtyRect(dirtyRect);
            if (bitmap != null) {
                bitmap = cropBitmap(bitmap, dirtyRect);
            }
            // The page is queued before the clear on the same handler, so the image is inserted
            // before the pane is wiped.
            sendPage(bitmap);
            sendFinishFirst();
            this.state = MODE_NONE;
            return;
        }
        // Whenever the second pane is active, it is committed before the first pane becomes
        // active, and its timer is reset first. A touch on the first pane that is already active
        // commits nothing.
        if (state == MODE_DOUBLE) {
            Rect dirtyRect = new Rect();
            secondPane.resetTimer();
            Bitmap bitmap = secondPane.getBitmap();
            secondPane.fillDirtyRect(dirtyRect);
            if (bitmap != null) {
                bitmap = cropBitmap(bitmap, dirtyRect);
            }
            sendPage(bitmap);
            sendFinishSecond();
        }
        this.state = MODE_SINGLE;
    }

    // 切换到第二个签批框，并提交已完成签批框的内容
    final synchronized void switchToSecond(final boolean autoLock) {
        // Mirrors switchToFirst with the roles swapped: the second pane's end callback commits it
        // and moves to MODE_NONE.
        if (state == MODE_DOUBLE && autoLock) {
            Bitmap bitmap = secondPane.getBitmap();
            Rect dirtyRect = new Rect();
            secondPane.fillDirtyRect(dirtyRect);
            if (bitmap != null) {
                bitmap = cropBitmap(bitmap, dirtyRect);
            }
            sendPage(bitmap);
            sendFinishSecond();
            this.state = MODE_NONE;
            return;
        }
        // Touching the second pane, or its end callback, while the first pane is active commits
        // the first pane before the state becomes MODE_DOUBLE.
        if (state == MODE_SINGLE) {
            Rect dirtyRect = new Rect();
            firstPane.resetTimer();
            Bitmap bitmap = firstPane.getBitmap();
            firstPane.fillDirtyRect(dirtyRect);
            if (bitmap != null) {
                bitmap = cropBitmap(bitmap, dirtyRect);
            }
            sendPage(bitmap);
            sendFinishFirst();
        }
        this.state = MODE_DOUBLE;
    }


    private Bitmap cropBitmap(Bitmap bitmap, Rect dirtyRect) {
        if (bitmap == null) {
            return null;
        }

        cn.org.bjca.anysign.android.R3.api.pen.SealCanvas.MassWordLayout options = this.options;

        int height = bitmap.getHeight();
        int width = bitmap.getWidth();
        Matrix matrix = new Matrix();

        // Adds a 4 px margin on each side of the inked columns. Example: a dirty left of 30 and
        // width of 100 in a 200 px bitmap give an offset of 26 and a width of 108. If the margin
        // would run past the right edge, the exact dirty bounds are used instead.
        int w_offset = Math.max(dirtyRect.left - 4, 0);
        int w_width = dirtyRect.width() + 8;
        if (w_offset + w_width > width) {
            w_offset = dirtyRect.left;
            w_width = dirtyRect.width();
        }
        // A dirty rect with zero width means nothing was drawn, so null is returned.
        if (w_width == 0) {
            return null;
        }
        // Only columns are cut away; the full pane height is kept, so the scaling below always
        // maps the pane height to wordHeight.
        bitmap = Bitmap.createBitmap(bitmap, w_offset, 0, w_width, height);

        // The crop is scaled so its height equals options.wordHeight, keeping the aspect ratio.
        // For example, a height of 300 and a wordHeight of 60 give a scale of 0.2, so a width of
        // 108 becomes about 22.
        float scale = (float) options.wordHeight / height;
        matrix.postScale(scale, scale);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

        return bitmap;

    }


}
