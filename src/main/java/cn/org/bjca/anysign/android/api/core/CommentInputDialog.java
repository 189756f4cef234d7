/*
 * Builds and shows one of three modal handwriting dialogs, chosen by inputType: a Normal pad where
 * the comment text is copied one character at a time, a Scrollable board, or a WhiteBoard. In
 * Normal mode each finished stroke on penView is either scaled by captureBitmap and posted to
 * uiHandler as MSG_RECOGNIZE, or first routed through MSG_DISTINGUISH to an OcrThread, guarded by
 * a Timer running a RecognitionTimeoutTask. Recognition outcomes are handled by messageHandler.
 * Each accepted glyph goes into the MaskedEditText as a four-character "face" text carrying a
 * DialogPage span, and getResultBitmap later tiles those spans into rows. Callers construct the
 * object, may set a listener and theme, call show(), and read the bitmap once onConfirm fires;
 * dismissDialog stops timers, threads, queued messages and views.
 */
package cn.org.bjca.anysign.android.api.core;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.org.bjca.anysign.android.api.Interface.OnConfirmListener;
import cn.org.bjca.anysign.android.api.config.ConfigManager;
import cn.org.bjca.anysign.android.api.core.UI.DialogPage;
import cn.org.bjca.anysign.android.api.core.UI.MaskedEditText;
import cn.org.bjca.anysign.android.api.core.UI.SignCanvasView;
import cn.org.bjca.anysign.android.api.core.UI.SignatureView;
import cn.org.bjca.anysign.android.api.core.UI.TwoScreenSignView;
import cn.org.bjca.anysign.android.api.core.UI.Interface.MassWordBounds;
import cn.org.bjca.anysign.android.api.core.domain.CommentInputType;
import cn.org.bjca.anysign.android.api.core.domain.SignDialogAttribute;
import cn.org.bjca.anysign.android.api.exceptions.AnySignLogger;
import cn.org.bjca.anysign.core.BJCAAnySignOCRObj;

import java.lang.reflect.Method;
import java.util.Timer;

/**
 * 本类用于实现类似虚拟键盘输入的功能
 */
public class CommentInputDialog {

    /**
     * Used to build every view, Toast and system-service lookup, so it must stay valid while the
     * dialog is showing.
     */
    Context context;
    /**
     * Supplies the button and background drawables, the screen and usable-area sizes, and the unit
     * scaling (getFitPxSize, dipToPixel) used by every layout step.
     */
    private ConfigManager configManager;
    /**
     * Size of the OK, cancel and erase buttons in every mode, taken from the constructor's parmas
     * and buttonHeight arguments and used as given, without scaling.
     */
    private int buttonWidth, buttonHeight;

    /**
     * Stays Scrollable unless the constructor receives one of the three known types; a null
     * argument keeps this default.
     */
    private CommentInputType inputType = CommentInputType.Scrollable;
    /**
     * The next three constants are unscaled sizes that computeLayoutSizes passes through
     * getFitPxSize before they are used as pixels.
     */
    private static final int smallPadding = 15;
    private static final int bottomBarDefaultHeight = 55;
    private static final int defaultBarWidth = 50, defaultBarHeight = 50;
    /**
     * Starts as an unscaled 200 and is overwritten in place with its scaled value by
     * computeLayoutSizes, so that method must run exactly once per instance or the width would be
     * scaled twice.
     */
    private int scrollSpacerWidth = 200;

    /**
     * Target size of one captured glyph and the number of glyphs per result row. It is built in
     * the constructor only after the three attribute values have been forced positive.
     */
    private MassWordBounds.MassWordLayout massWordLayout;
    /**
     * Only showSignDialog creates signaturePanel. boardView exists only in the Scrollable and
     * WhiteBoard dialogs, while penView, editText, commentText and faceHintText exist only after
     * showNormalDialog.
     */
    private TwoScreenSignView signaturePanel;
    private SignCanvasView boardView;
    /**
     * Stroke canvas of the Normal pad. release() sets it to null, and messageHandler then drops
     * every message.
     */
    SignatureView penView;
    /**
     * Holds the written glyphs; each glyph takes SPAN_MARKER_LENGTH characters, so character
     * positions divided by 4 give word positions.
     */
    MaskedEditText editText;
    TextView commentText;
    TextView faceHintText;
    private Dialog dialog;
    private OnConfirmListener confirmListener;

    /**
     * Set to true just before onConfirm in every dialog, so a listener can read it from inside the
     * callback.
     */
    public boolean confirmed = false;
    /**
     * Text to be copied and its length. showNormalDialog replaces both from commentText, so the 40
     * is only a placeholder until then.
     */
    CharSequence commentChars;
    int commentLength = 40;

    private SignDialogAttribute signDialogAttribute;
    /**
     * Created by loadAttributes. Its text-size and colour fields use -1 as "use the default", and
     * its isdistinguish flag turns on handwriting recognition.
     */
    private CommentObj commentObj;
    /**
     * Glyph spans passed in to prefill the pad. getResultBitmap replaces the array with the spans
     * sorted by index.
     */
    private DialogPage[] faceSpans;
    // 此标记变量的作用是防止用户多次点击确定按钮
    private boolean submitted = false;
    /**
     * All the sizes below are derived from display fractions or scaled constants in
     * computeLayoutSizes. showNormalDialog may shrink the delete button further.
     */
    private int contentWidth;
    private int topSpacing;
    private int commentWidth, commentHeight;
    private int editWidth, editHeight;
    private int faceWidth, rowHeight;
    private int bottomBarHeight;
    private int bottomRowHeight;
    private int deleteButtonWidth, deleteButtonHeight;

    /**
     * Zero means the Dialog is built with the platform default theme.
     */
    private int themeResId = 0;
    /**
     * Message codes for the two handlers. uiHandler also has a literal case 2, which shares
     * MSG_NO_NETWORK's value, and the two handlers treat MSG_RECOGNIZE and MSG_RECOGNIZE_ERROR
     * differently.
     */
    static final int MSG_RECOGNIZE=1, MSG_NO_NETWORK=2, MSG_RECOGNIZE_ERROR=3, MSG_INPUT_COMPLETE=4, MSG_CONFIRM_REQUIRED=5, MSG_DISTINGUISH=6, MSG_TIMEOUT=7;
    /**
     * defaultTextSizeDp is scaled through getFitPxSize for commentText, while defaultTextSize goes
     * straight to faceHintText.setTextSize.
     */
    private static final int defaultTextSizeDp = 20;
    private static final int defaultTextSize = 75;
    /**
     * Relative size applied to the highlighted current character whenever currentEditBarTextSize
     * holds the -1 default marker.
     */
    private static final float enlargedScale = 1.8f;
    // 每个字图在编辑框中占用的字符数("face")
    private static final int SPAN_MARKER_LENGTH = 4;
    /**
     * Delay before RecognitionTimeoutTask runs for one recognition request.
     */
    private final int distinguishTimeoutMs = 5000;
    /**
     * recognizeThread and timeoutTimer are replaced on each recognition request, and timeout,
     * dismiss and the result handlers stop them. distinguishResultCode is compared with "-1" in
     * messageHandler, so it must be set before MSG_RECOGNIZE_ERROR arrives there.
     */
    Thread recognizeThread;
    Timer timeoutTimer;
    String distinguishResultCode;
    /**
     * True while the WhiteBoard board is erasing; its toggle button then shows the pen icon.
     */
    private boolean penMode = false;
    // 网络超时后置为true, 用于忽略之后到达的识别结果
    boolean recognitionCancelled = false;

    /**
     * A Handler built with no Looper argument binds to the constructing thread's Looper, so the
     * instance must be created on the UI thread for the view updates below to be legal.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(null == msg) return;
            switch (msg.what) {
                case MSG_RECOGNIZE:
                    // Wraps the scaled glyph bitmap from captureBitmap into a span that is drawn
                    // over four placeholder characters.
                    DialogPage imSpan = new DialogPage(
                            CommentInputDialog.this.context, (Bitmap) msg.obj);

                    // The literal "face" is exactly SPAN_MARKER_LENGTH characters long, so the
                    // span set below covers the whole placeholder.
                    SpannableString ss = new SpannableString("face");
                    // The cursor is a character position; dividing by 4 gives the word slot, so
                    // cursor 12 means the glyph lands in slot 3.
                    int cursor = CommentInputDialog.this.editText.getAlignedCursor();
                    int selectionIndex = CommentInputDialog.this.editText.getSelectionStart();
                    Editable text = CommentInputDialog.this.editText.getEditableText();
					/* 光标到达最后一个字时提示输入完成 */
                    if (cursor / SPAN_MARKER_LENGTH == CommentInputDialog.this.commentLength - 1) {
                        CommentInputDialog.this.commentText.setText("输入完成！");
                    }

                    // A selection inside the existing text means insertion in the middle;
                    // otherwise the glyph is appended at the end.
                    if (selectionIndex >= 0 && selectionIndex < CommentInputDialog.this.editText.length()) {
                        imSpan.index = cursor / SPAN_MARKER_LENGTH;
                        DialogPage[] tSpans = text.getSpans(0, text.length(), DialogPage.class);
                        // Shifts every span at or after the new slot up by one to keep indexes
                        // consecutive. For example, spans 0,1,2 with an insert at slot 1 become
                        // 0,2,3, and the new span takes 1.
                        for (int i = 0; i < tSpans.length; i++) {
                            if (tSpans[i].index >= imSpan.index) {
                                tSpans[i].index++;
                            }
                        }

                        ss.setSpan(imSpan, 0, SPAN_MARKER_LENGTH, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        CommentInputDialog.this.editText.insertText(cursor, ss);
                        updateHint();
                    } else {
                        imSpan.index = cursor / SPAN_MARKER_LENGTH;
                        ss.setSpan(imSpan, 0, SPAN_MARKER_LENGTH, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        CommentInputDialog.this.editText.appendText(ss);
                    }

                    // Scrolls the pen area and wipes the stroke so the next character starts on a
                    // blank canvas.
                    CommentInputDialog.this.penView.startScroll();
                    CommentInputDialog.this.penView.clear();
                    break;

                case MSG_DISTINGUISH:
                    // Computed before reading the stroke; onComplete only posts this message while
                    // the slot is below commentLength, so the subSequence below stays in range.
                    final int _cursor = CommentInputDialog.this.editText.getAlignedCursor() / SPAN_MARKER_LENGTH;
                    StringBuilder data = CommentInputDialog.this.penView.getPointData();

                    // No points means nothing was drawn, so the stroke is rejected through the
                    // local error branch instead of reaching recognition.
                    if(data.length()==0){
                        sendEmptyMessage(MSG_RECOGNIZE_ERROR);
                        break;
                    }
                    // Appends a fixed four-value trailer, "-1,0,-1,-1", after the last recorded
                    // point before the data goes to recognition.
                    data.append("-1,").append("0,");
                    data.append("-1").append(",").append("-1");

                    // Without a network, messageHandler shows a toast and clears the stroke, and
                    // no timer or thread is created.
                    if (!BJCAAnySignOCRObj.getSingleton().isNetworkAvailable(CommentInputDialog.this.context)) {
                        CommentInputDialog.this.messageHandler.sendEmptyMessage(MSG_NO_NETWORK);
                    } else {
                        // The expected character at this slot is passed to the recognizer along
                        // with the stroke data.
                        final String singleWord = CommentInputDialog.this.commentChars.subSequence(_cursor, _cursor + 1).toString();
                        String formattedChar = GenUtil.format(singleWord);
                        // When GenUtil.format yields an empty string for this character,
                        // recognition is skipped and messageHandler captures the stroke directly.
                        if( formattedChar.equals("") ){
                            CommentInputDialog.this.messageHandler.sendEmptyMessage(MSG_RECOGNIZE);
                        }else{
                            // Arms the timeout before starting the thread; MSG_TIMEOUT relies on
                            // both fields being set together here.
                            timeoutTimer = new Timer();
                            timeoutTimer.schedule(new RecognitionTimeoutTask(CommentInputDialog.this), distinguishTimeoutMs);
                            recognizeThread = new OcrThread(CommentInputDialog.this, data, singleWord);
                            recognizeThread.start();
                        }
                    }
                    break;
                case 2: {
                    // 根据光标位置更新笔画区两侧的字图
                    int faceCursor = (Integer) msg.obj;
                    Editable faceText = editText.getEditableText();
                    DialogPage[] faces = faceText.getSpans(0, faceText.length(), DialogPage.class);
                    // Orders the spans by their index field before they are indexed by word.
                    for (int i = 0; i < faces.length; i++) {
                        for (int j = i; j < faces.length; j++) {
                            if (faces[j].index < faces[i].index) {
                                DialogPage tmp = faces[i];
                                faces[i] = faces[j];
                                faces[j] = tmp;
                            }
                        }
                    }
                    // Picks the glyphs either side of the cursor. With 3 glyphs and faceCursor 8,
                    // faceIndex is 2, so faces[1] goes left and faces[2] right. Slot 0 has only a
                    // right neighbour and slot 3 only a left one. faceIndex is expected to stay
                    // between 0 and faces.length.
                    int faceIndex = faceCursor / SPAN_MARKER_LENGTH;
                    if (faces.length == 0) {
                        break;
                    }
                    if (faceIndex == 0) {
                        updateFaceBitmaps(null, faces[0]);
                        break;
                    }
                    if (faceIndex == faces.length) {
                        updateFaceBitmaps(faces[faceCursor / SPAN_MARKER_LENGTH - 1], null);
                        break;
                    }
                    updateFaceBitmaps(faces[faceIndex - 1], faces[faceIndex]);
                    break;
                }
                // Posted by MSG_DISTINGUISH when no stroke was drawn. Recognition errors go to
                // messageHandler instead.
                case MSG_RECOGNIZE_ERROR:
                    // Only the empty-stroke rejection from MSG_DISTINGUISH lands here; the stroke
                    // is cleared and the user is asked to write inside the box.
                    penView.clear();
                    Toast.makeText(context, "请在输入框内输入", Toast.LENGTH_LONG).show();
                    break;
                // Posted when the cursor or the content has reached commentLength; the stroke is
                // discarded and the large background hint is blanked.
                case MSG_INPUT_COMPLETE:
                    Toast.makeText(context, "您已输入完毕", Toast.LENGTH_LONG).show();
                    penView.clear();
                    faceHintText.setText("");
                    break;
                // Posted by the OK button when fewer glyphs than commentLength have been written.
                case MSG_CONFIRM_REQUIRED:
                    Toast.makeText(context, "请您将确认信息输入完毕", Toast.LENGTH_LONG).show();
                    break;
                // Acts only if the recognition thread is still running. Setting
                // recognitionCancelled makes messageHandler drop one late MSG_RECOGNIZE from that
                // thread and keeps its error toast quiet.
                case MSG_TIMEOUT:
                    if (recognizeThread != null) {
                        recognizeThread.interrupt();
                        recognizeThread = null;
                        penView.clear();
                        recognitionCancelled = true;
                        Toast.makeText(context.getApplicationContext(), "网络超时，请重新抄写！", Toast.LENGTH_LONG).show();
                    }
                    // timeoutTimer is non-null here because it is created alongside the thread
                    // that this timeout belongs to.
                    timeoutTimer.cancel();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Handler.sendMessage can be called from any thread, so the timeout task can call this to get
     * its handling run on uiHandler's thread.
     */
    protected void notifyTimeout(){
        Message message = new Message();
        message.what = MSG_TIMEOUT;
        this.uiHandler.sendMessage(message);
    }
    /**
     * Receives recognition outcomes. The early return on a null penView makes every message a
     * no-op after release() has run during dismissal.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (penView == null) return;
            switch (msg.what) {
                case MSG_RECOGNIZE:
                    // A result that arrives after a timeout is discarded once, and the flag is
                    // reset for the next request.
                    if(recognitionCancelled){
                        recognitionCancelled = false;
                        return;
                    }
                    if (timeoutTimer != null)
                        timeoutTimer.cancel();
                    // Reset so that onComplete ignores the next stroke callback unless something
                    // new is drawn.
                    penView.hasDrawn = false;
					/* 光标或内容已到达commentLength时表示已输入完毕 */
                    if ((editText.getAlignedCursor() / SPAN_MARKER_LENGTH < commentLength)
                            && (editText.getContent().length() / SPAN_MARKER_LENGTH < commentLength)) {
                        // The stroke is scaled on this thread and then handed to uiHandler, which
                        // inserts it as a glyph.
                        Bitmap bmp = captureBitmap();
                        Message m = uiHandler.obtainMessage();
                        m.what = MSG_RECOGNIZE;
                        m.obj = bmp;
                        uiHandler.sendMessage(m);
                    } else {
                        Message m = uiHandler.obtainMessage();
                        m.what = MSG_INPUT_COMPLETE;
                        uiHandler.sendMessage(m);
                    }
                    break;
                // On this path the timer may never have been created, hence the null check before
                // cancelling.
                case MSG_NO_NETWORK:
                    if (timeoutTimer != null)
                        timeoutTimer.cancel();
                    Toast.makeText(context.getApplicationContext(), "当前没有可用网络无法识别！", Toast.LENGTH_LONG).show();
                    penView.clear();
                    break;
                case MSG_RECOGNIZE_ERROR:
                    if (timeoutTimer != null)
                        timeoutTimer.cancel();
                    // Shows the configured error text only for code "-1" when no timeout cancelled
                    // the request and the text is non-empty; any other code is only logged.
                    if ( distinguishResultCode.equals("-1") && !recognitionCancelled) {
                        if (!commentObj.distinguishErrorText.equals(""))
                            Toast.makeText(
                                    context.getApplicationContext(),
                                    commentObj.distinguishErrorText,
                                    Toast.LENGTH_LONG).show();
                    } else {
                        Log.e("distinguish error code:", distinguishResultCode);
                    }
                    penView.clear();
                    // Cleared so that a timeout-cancelled request does not suppress the next
                    // result.
                    recognitionCancelled = false;
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * 构造函数
     * @param inputType Scrollable, WhiteBoard, Normal
     * @param context
     * @param attachedObj
     * @param singleton
     * @param faceSpans DialogPage数组
     * @param parmas buttonWidth
     * @param buttonHeight
     */
    public CommentInputDialog(CommentInputType inputType, Context context,
                              Object attachedObj, ConfigManager singleton, DialogPage[] faceSpans,
                              int parmas, int buttonHeight) {

        // Accepts only Scrollable, WhiteBoard or Normal; any other value, including null, leaves
        // the field default of Scrollable.
        if ((inputType != null
                && (inputType == CommentInputType.Scrollable || inputType == CommentInputType.WhiteBoard))
                ||
                (inputType == CommentInputType.Normal)) {
            this.inputType = inputType;
        }

        // context and configManager must be set before computeLayoutSizes runs at the end, and
        // loadAttributes must run before the size checks that read signDialogAttribute.
        this.context = context;
        this.buttonWidth = parmas;
        this.buttonHeight = buttonHeight;
        this.faceSpans = faceSpans;
        this.configManager = singleton;
        this.loadAttributes(attachedObj);
        this.configManager.checkNeedReConfig();

        // If any one of the three values is not positive, all three are replaced together with 50,
        // 75 and 10, so the glyph size and row length stay consistent.
        if (this.signDialogAttribute.mass_word_width <= 0
                || this.signDialogAttribute.mass_word_height <= 0
                || this.signDialogAttribute.mass_words_in_single_line <= 0) {
            AnySignLogger.w_full("mass_word_width, mass_word_height, mass_words_in_single_line must be > 0, ignoring your value");
            this.signDialogAttribute.mass_word_width = 50;
            this.signDialogAttribute.mass_word_height = 75;
            this.signDialogAttribute.mass_words_in_single_line = 10;
        }

        // Built after the checks so captureBitmap and getResultBitmap never divide or take a
        // modulus by zero.
        this.massWordLayout = new MassWordBounds.MassWordLayout(
                this.signDialogAttribute.mass_word_width,
                this.signDialogAttribute.mass_word_height,
                this.signDialogAttribute.mass_words_in_single_line);
        // Runs last, and only here, because it rescales scrollSpacerWidth in place.
        computeLayoutSizes();
    }


    /**
     * 计算布局尺寸
     */
    private void computeLayoutSizes() {
        // Sizes come from fractions of the default display. On 1080×1920, commentWidth 972,
        // commentHeight 384, editHeight 576, faceWidth 486, editWidth 864 and rowHeight 576.
        WindowManager wm =
                (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();
        ConfigManager ms = configManager;
        topSpacing = ms.getFitPxSize(smallPadding);
        commentWidth = (int) (width * 0.9);
        commentHeight = (int) (height * 0.2);
        contentWidth = (int) (width * 0.9);
        editHeight = (int) (height * 0.3);
        faceWidth = (int) (width * 0.45);
        rowHeight = (int) (height * 0.3);
        editWidth = (int) (width * 0.8);
        bottomBarHeight = ms.getFitPxSize(bottomBarDefaultHeight);
        bottomRowHeight = (int) (height * 0.2);
        deleteButtonWidth = ms.getFitPxSize(defaultBarWidth);
        deleteButtonHeight = ms.getFitPxSize(defaultBarHeight);

        // Overwrites the unscaled field with its scaled value; a second call would scale it again.
        scrollSpacerWidth = ms.getFitPxSize(scrollSpacerWidth);
    }


    /**
     * 从传入对象把参数赋值给signDialogAttribute
     * @param obj
     */
    private void loadAttributes(Object obj) {
        // Each call starts from a fresh attribute object, so nothing carries over between calls.
        this.signDialogAttribute = new SignDialogAttribute();
        // The seal objects have no comment settings of their own: the comment defaults stand in.
        this.commentObj = new CommentObj(0, null, null);
        // SealSignObj supplies the antialias flag, pen colour, lines, dialog type, the signer name
        // as the text to copy, and the recognition flag and error text. SealCommentObj supplies
        // the pen colour, index, lines and dialog type but no text. Any other object, or null,
        // keeps the defaults.
        if (obj instanceof SealSignObj) {
            this.signDialogAttribute.antialias = ((SealSignObj) obj).antialias;
            this.signDialogAttribute.penColor = ((SealSignObj) obj).penColor;
            this.signDialogAttribute.lines = ((SealSignObj) obj).lines;
            this.signDialogAttribute.mass_dlg_type = ((SealSignObj) obj).mass_dlg_type;
            // As on BJCAAnySignBjcaSingleInputApiNew's pad, a signature copies the signer's name.
            this.signDialogAttribute.commitment = ((SealSignObj) obj).Signer.UName;
            this.signDialogAttribute.isdistinguish = this.commentObj.isdistinguish = ((SealSignObj) obj).isdistinguish;
            this.commentObj.distinguishErrorText = ((SealSignObj) obj).distinguishErrorText;

        } else if (obj instanceof SealCommentObj) {

            this.signDialogAttribute.penColor = ((SealCommentObj) obj).penColor;
            this.signDialogAttribute.Cid = ((SealCommentObj) obj).commentIndex;
            this.signDialogAttribute.lines = ((SealCommentObj) obj).lines;
            this.signDialogAttribute.mass_dlg_type = ((SealCommentObj) obj).mass_dlg_type;
        }
        // A remark has no text to copy: the canvas's blank places.
        if (this.signDialogAttribute.commitment == null) {
            // Guarantees commitment is never null, because showNormalDialog shows it and cuts its
            // first character.
            this.signDialogAttribute.commitment = SignCanvasView.NO_COMMITMENT;
        }
    }


    /**
     * The listener receives onConfirm after a successful OK, onCancel after cancel, and onDismiss
     * whenever the dialog closes.
     */
    public void setOnConfirmListener(OnConfirmListener listener) {
        this.confirmListener = listener;
    }

    /**
     * Must be set before show() to take effect, since the Dialog is created there.
     */
    public void setThemeResId(int themeResId) {
        this.themeResId = themeResId;
    }

    /**
     * 显示双屏签名界面
     */
    private void showSignDialog() throws Throwable {

        // Builds the two-screen signing layout: a TwoScreenSignView filling the usable area above
        // a bar with OK and cancel buttons.
        LinearLayout ll;

        Context _context = context;

        ConfigManager ms = configManager;

        Drawable background = ms.getTwoScreenMainBg();

        Rect padding = new Rect();
        ll = new LinearLayout(context);
        ll.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        ll.setGravity(Gravity.CENTER_HORIZONTAL);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setBackgroundDrawable(background);

        // Only a nine-patch background reports padding; other drawables leave the Rect at zero.
        if (background instanceof NinePatchDrawable) {
            ((NinePatchDrawable) background).getPadding(padding);
        }

        ImageButton okButton;
        ImageButton cancelButton;
        okButton = new ImageButton(_context);
        cancelButton = new ImageButton(_context);

        int vpHeight = configManager.getAppUsableAreaHeight();
        int vpWidth = configManager.getScreenWidthPixals();

        // Panel width is the screen width minus the horizontal padding. Its height is the usable
        // height minus the bottom bar and the converted vertical padding; for example 1800 − 110 −
        // 0 − 0 = 1690.
        LayoutParams lp_scrollable = new LayoutParams((vpWidth - padding.left
                - padding.right), ((vpHeight - bottomBarHeight)
                - configManager.dipToPixel(padding.bottom) - configManager
                .dipToPixel(padding.top)));
        signaturePanel = new TwoScreenSignView(_context, lp_scrollable, configManager, this.signDialogAttribute.commitment, massWordLayout);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                buttonWidth, buttonHeight);
        okButton.setLayoutParams(lp);
        cancelButton.setLayoutParams(lp);

        okButton.setBackgroundDrawable(ms.getOK());
        cancelButton.setBackgroundDrawable(ms.getCancel());
        LinearLayout l1, l2;
        LinearLayout bottomPanel = new LinearLayout(_context);
        bottomPanel.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        bottomPanel.setGravity(Gravity.CENTER);
        l1 = new LinearLayout(_context);
        l2 = new LinearLayout(_context);
        LinearLayout l3 = new LinearLayout(_context);
        // A fixed scaled spacer of 200 separates the two buttons; of the three spacers built, only
        // l1 is added to the bar.
        lp = new LinearLayout.LayoutParams(ms.getFitPxSize(200), ViewGroup.LayoutParams.FILL_PARENT);
        l1.setLayoutParams(lp);
        l2.setLayoutParams(lp);
        l3.setLayoutParams(lp);
        bottomPanel.addView(okButton);
        bottomPanel.addView(l1);
        bottomPanel.addView(cancelButton);
        ll.addView(signaturePanel);
        ll.addView(bottomPanel, LayoutParams.FILL_PARENT, bottomBarHeight);

        // On ACTION_DOWN a button shows its pressed drawable and consumes the event; on ACTION_UP
        // it restores the drawable and acts. After OK's ACTION_UP the handler falls through and
        // returns false.
        OnTouchListener ot = new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                if (v.equals(okButton)) {
                    if (ev.getAction() == android.view.MotionEvent.ACTION_DOWN) {
                        v.setBackgroundDrawable(configManager.getOKP());
                        return true;
                    } else if (ev.getAction() == android.view.MotionEvent.ACTION_UP) {
                        v.setBackgroundDrawable(configManager.getOK());
                        // composeBitmap runs before confirmed is set and onConfirm fires, so the
                        // listener can read the result; dismissDialog comes last.
                        if (signaturePanel.canSign()) {
                            submitted = true;
                            signaturePanel.composeBitmap();
                            confirmed = true;
                            if (confirmListener != null)
                                confirmListener.onConfirm();
                            dismissDialog();
                        }
                    } else {
                        return true;
                    }
                } else if (v.equals(cancelButton)) {
                    if (ev.getAction() == android.view.MotionEvent.ACTION_DOWN) {
                        v.setBackgroundDrawable(configManager.getCancelP());
                        return true;
                    } else if (ev.getAction() == android.view.MotionEvent.ACTION_UP) {
                        v.setBackgroundDrawable(configManager.getCancel());
                        // The dialog is dismissed before onCancel. The board buffer is flushed
                        // only when a listener exists and ConfigManager holds a bitmap buffer.
                        dismissDialog();
                        if (confirmListener != null) {
                            if (null != configManager.getBitmapBuffer())
                                boardView.flushBuffer();
                            confirmListener.onCancel();
                        }
                        return true;
                    }
                    return true;
                }
                return false;
            }
        };

        okButton.setOnTouchListener(ot);
        cancelButton.setOnTouchListener(ot);

        // A non-zero themeResId selects the caller's theme.
        if (0 != themeResId)
            dialog = new Dialog(_context, themeResId);
        else
            dialog = new Dialog(_context);

        // Fires on every dismissal, so after confirm or cancel the listener also gets onDismiss.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (confirmListener != null)
                    confirmListener.onDismiss();
            }
        });
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                Color.TRANSPARENT));
        // Requests the title-less window before any content is set, which the platform requires.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        // The content goes onto the window after show(), and then the focus flags are cleared so
        // the dialog window can take focus.
        dialog.show();
        dialog.getWindow().setContentView(ll);
        dialog.getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }


    /**
     * 显示白板界面
     */
    private void showWhiteBoardDialog() {
        // Builds a WhiteBoard canvas above a bar holding OK, an eraser/pen toggle and cancel.
        LinearLayout ll;

        Context _context = context;
        ConfigManager ms = configManager;

        Drawable background = ms.getMultiBackgroundScroll();
        int viewSpan = scrollSpacerWidth;

        Rect padding = new Rect();
        ll = new LinearLayout(context);
        ll.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        ll.setGravity(Gravity.CENTER_HORIZONTAL);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setBackgroundDrawable(background);

        if (background instanceof NinePatchDrawable) {
            ((NinePatchDrawable) background).getPadding(padding);
        }

        RelativeLayout.LayoutParams rlParams;
        ImageButton okButton;
        ImageButton eraseButton;
        ImageButton cancelButton;
        okButton = new ImageButton(_context);
        eraseButton = new ImageButton(context);
        cancelButton = new ImageButton(_context);

        int vpHeight = configManager.getAppUsableAreaHeight();
        int vpWidth = configManager.getScreenWidthPixals();

        LayoutParams lp_scrollable = new LayoutParams((vpWidth - padding.left
                - padding.right), ((vpHeight - bottomBarHeight)
                - configManager.dipToPixel(padding.bottom) - configManager
                .dipToPixel(padding.top)));
        // Anonymous subclass whose loadContent override does nothing.
        boardView = new SignCanvasView(CommentInputType.WhiteBoard, _context, lp_scrollable, ms, this.signDialogAttribute, massWordLayout) {
            @Override
            public void loadContent() {
            }
        };


        // Three RelativeLayout placements: OK at the left edge with a 5 px margin, the toggle
        // centred, and cancel at the right edge with a 5 px margin.
        rlParams = new RelativeLayout.LayoutParams(
                buttonWidth, buttonHeight);
        rlParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        rlParams.setMargins(5, 0, 0, 0);

        RelativeLayout.LayoutParams rlParams2 = new RelativeLayout.LayoutParams(
                buttonWidth, buttonHeight);
        rlParams2.addRule(RelativeLayout.CENTER_IN_PARENT);

        RelativeLayout.LayoutParams rlParams3 = new RelativeLayout.LayoutParams(
                buttonWidth, buttonHeight);
        rlParams3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rlParams3.setMargins(0, 0, 5, 0);

        okButton.setLayoutParams(rlParams);
        eraseButton.setLayoutParams(rlParams2);
        cancelButton.setLayoutParams(rlParams3);

        okButton.setBackgroundDrawable(ms.getOK());
        eraseButton.setBackgroundDrawable(configManager.getEraser());
        cancelButton.setBackgroundDrawable(ms.getCancel());

        LinearLayout l1, l2;
        RelativeLayout bottomPanel = new RelativeLayout(_context);
        bottomPanel.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        bottomPanel.setGravity(Gravity.CENTER);
        l1 = new LinearLayout(_context);
        l2 = new LinearLayout(_context);

        int splitPanelWidth = viewSpan;
        LinearLayout.LayoutParams lp = null;
        // Shrinks each spacer so that three buttons and two spacers fit the board width. Width
        // 1000, buttons 200 and span 300 give 600 + 600 > 1000, so each spacer becomes (1000 −
        // 600) / 2 = 200; it never goes below 0.
        if ((buttonWidth * 3 + (splitPanelWidth << 1)) > lp_scrollable.width) {
            splitPanelWidth = lp_scrollable.width - buttonWidth * 3;
            splitPanelWidth = splitPanelWidth >> 1;
            splitPanelWidth = Math.max(splitPanelWidth, 0);
        }

        lp = new LinearLayout.LayoutParams(splitPanelWidth, LayoutParams.FILL_PARENT);
        l1.setLayoutParams(lp);
        l2.setLayoutParams(lp);

        bottomPanel.addView(okButton);
        bottomPanel.addView(eraseButton);
        bottomPanel.addView(cancelButton);
        ll.addView(boardView);
        ll.addView(bottomPanel, LayoutParams.FILL_PARENT, bottomBarHeight);

        OnTouchListener ot = new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                if (v.equals(okButton)) {
                    if (ev.getAction() == android.view.MotionEvent.ACTION_DOWN) {
                        v.setBackgroundDrawable(configManager.getOKP());
                        return true;
                    } else if (ev.getAction() == android.view.MotionEvent.ACTION_UP) {
                        v.setBackgroundDrawable(configManager.getOK());
                        // Confirms only when the board reports it can be confirmed, and flushes
                        // the drawing before onConfirm so the result is ready.
                        if (boardView.canConfirm()) {
                            submitted = true;
                            boardView.flushBuffer();
                            confirmed = true;
                            if (confirmListener != null)
                                confirmListener.onConfirm();
                            dismissDialog();
                        }
                    } else {
                        return true;
                    }
                } else if (v.equals(eraseButton)) {
                    // The pressed drawable matches the current mode: the pen icon while erasing
                    // and the eraser icon while drawing.
                    if (ev.getAction() == android.view.MotionEvent.ACTION_DOWN) {
                        if (penMode)
                            v.setBackgroundDrawable(configManager.getPenP());
                        else
                            v.setBackgroundDrawable(configManager.getEraserP());
                        return true;
                    } else if (ev.getAction() == android.view.MotionEvent.ACTION_UP) {
                        // On release the mode flips. Leaving erase mode restores the pen and shows
                        // the eraser icon; entering it switches the board to erasing and shows the
                        // pen icon.
                        if (penMode) {
                            v.setBackgroundDrawable(configManager.getEraser());
                            boardView.usePen();
                            penMode = false;
                        } else {
                            v.setBackgroundDrawable(configManager.getPen());
                            boardView.useEraser();
                            penMode = true;
                        }
                    } else {
                        return true;
                    }
                } else if (v.equals(cancelButton)) {
                    if (ev.getAction() == android.view.MotionEvent.ACTION_DOWN) {
                        v.setBackgroundDrawable(configManager.getCancelP());
                        return true;
                    } else if (ev.getAction() == android.view.MotionEvent.ACTION_UP) {
                        v.setBackgroundDrawable(configManager.getCancel());
                        dismissDialog();
                        if (confirmListener != null) {
                            if (null != configManager.getBitmapBuffer())
                                boardView.flushBuffer();
                            confirmListener.onCancel();
                        }
                        return true;
                    }
                    return true;
                }
                return false;
            }
        };

        okButton.setOnTouchListener(ot);
        cancelButton.setOnTouchListener(ot);
        eraseButton.setOnTouchListener(ot);

        if (0 != themeResId)
            dialog = new Dialog(_context, themeResId);
        else
            dialog = new Dialog(_context);

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (confirmListener != null)
                    confirmListener.onDismiss();
            }
        });
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        dialog.show();

        dialog.getWindow().setContentView(ll);
    }


    /**
     * 显示可滚动批注板
     */
    private void showScrollableDialog() {
        // Builds the Scrollable board with OK and cancel separated by one spacer.
        LinearLayout ll;

        Context _context = context;
        ConfigManager ms = configManager;
        Drawable background = ms.getMultiBackgroundScroll();
        int viewSpan = scrollSpacerWidth;
        Rect padding = new Rect();
        ll = new LinearLayout(context);
        ll.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        ll.setGravity(Gravity.CENTER_HORIZONTAL);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setBackgroundDrawable(background);

        if (background instanceof NinePatchDrawable) {
            ((NinePatchDrawable) background).getPadding(padding);
        }

        ImageButton okButton;
        ImageButton cancelButton;
        okButton = new ImageButton(_context);
        cancelButton = new ImageButton(_context);

        int vpHeight = configManager.getAppUsableAreaHeight();
        int vpWidth = configManager.getScreenWidthPixals();

        LayoutParams lp_scrollable = new LayoutParams((vpWidth - padding.left
                - padding.right), ((vpHeight - bottomBarHeight)
                - configManager.dipToPixel(padding.bottom) - configManager
                .dipToPixel(padding.top)));
        boardView = new SignCanvasView(CommentInputType.Scrollable, _context, lp_scrollable, ms, this.signDialogAttribute, massWordLayout) {
            @Override
            public void loadContent() {
            }
        };

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                buttonWidth, buttonHeight);
        okButton.setLayoutParams(lp);
        cancelButton.setLayoutParams(lp);

        okButton.setBackgroundDrawable(ms.getOK());
        cancelButton.setBackgroundDrawable(ms.getCancel());
        LinearLayout l1;
        LinearLayout bottomPanel = new LinearLayout(_context);
        bottomPanel.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        bottomPanel.setGravity(Gravity.CENTER);
        l1 = new LinearLayout(_context);

        int splitPanelWidth = viewSpan;
        // Shrinks the single spacer so that two buttons and it fit the board width. Width 1000,
        // buttons 300 and span 500 give 1100 > 1000, so the spacer becomes 400; it never goes
        // below 0.
        if ((buttonWidth + buttonWidth + splitPanelWidth) > lp_scrollable.width) {
            splitPanelWidth = lp_scrollable.width - buttonWidth - buttonWidth;
            splitPanelWidth = Math.max(splitPanelWidth, 0);
        }

        lp = new LinearLayout.LayoutParams(splitPanelWidth, LayoutParams.FILL_PARENT);
        l1.setLayoutParams(lp);

        bottomPanel.addView(okButton);
        bottomPanel.addView(l1);
        bottomPanel.addView(cancelButton);
        ll.addView(boardView);
        ll.addView(bottomPanel, LayoutParams.FILL_PARENT, bottomBarHeight);

        OnTouchListener ot = new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                if (v.equals(okButton)) {
                    if (ev.getAction() == android.view.MotionEvent.ACTION_DOWN) {
                        v.setBackgroundDrawable(configManager.getOKP());
                        return true;
                    } else if (ev.getAction() == android.view.MotionEvent.ACTION_UP) {
                        v.setBackgroundDrawable(configManager.getOK());
                        // With recognition on for both the comment and PAD_DIS, a board that fails
                        // isDistinguished keeps the dialog open.
                        if (commentObj.isdistinguish
                                && BJCAAnySignOCRObj.getSingleton().PAD_DIS) {
                            if (!boardView.isDistinguished()) {
                                return false;
                            }
                        }
                        // Reached only when recognition is off or the board passed
                        // isDistinguished; the buffer is flushed before onConfirm.
                        if (boardView.canConfirm()) {
                            submitted = true;
                            boardView.flushBuffer();
                            confirmed = true;
                            if (confirmListener != null)
                                confirmListener.onConfirm();
                            dismissDialog();
                        }
                    } else {
                        return true;
                    }
                } else if (v.equals(cancelButton)) {
                    if (ev.getAction() == android.view.MotionEvent.ACTION_DOWN) {
                        v.setBackgroundDrawable(configManager.getCancelP());
                        return true;
                    } else if (ev.getAction() == android.view.MotionEvent.ACTION_UP) {
                        v.setBackgroundDrawable(configManager.getCancel());
                        dismissDialog();
                        if (confirmListener != null) {
                            if (null != configManager.getBitmapBuffer())
                                boardView.flushBuffer();
                            confirmListener.onCancel();
                        }
                        return true;
                    }
                    return true;
                }
                return false;
            }
        };

        okButton.setOnTouchListener(ot);
        cancelButton.setOnTouchListener(ot);

        if (0 != themeResId)
            dialog = new Dialog(_context, themeResId);
        else
            dialog = new Dialog(_context);

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (confirmListener != null)
                    confirmListener.onDismiss();
            }
        });
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
        dialog.getWindow().setContentView(ll);
    }


    /**
     * 显示常规批注板
     */
    private void showNormalDialog() {
        // Scaled size for the edit field text, and the default size for the comment line when no
        // editBarTextSize is configured.
        float editBarTextSize = this.configManager.getFitPxSize(30);
        float commentTextSize = this.configManager.getFitPxSize(defaultTextSizeDp);
        // contentWidth and commentWidth both come from the same 0.9 fraction, so with current
        // sizes this left padding is 0.
        float offset = (contentWidth - commentWidth) / 2;

        // Normalises non-positive sizes to -1, the marker that later branches read as "use the
        // default".
        if (commentObj.editBarTextSize <= 0) {
            commentObj.editBarTextSize = -1;
        }

        if (commentObj.currentEditBarTextSize <= 0.0f) {
            commentObj.currentEditBarTextSize = -1.0f;
        }

        // On small devices the delete button is scaled by screenWidth × 0.9 / 600. A 480 px screen
        // gives 0.72, so a 70 px button becomes 50 px.
        if (this.configManager.isBelow7InchDevice()) {
            float shrinkedRatio = (float) (this.configManager.getScreenWidthPixals() * 0.9 / 600);
            deleteButtonHeight = (int) (deleteButtonHeight * shrinkedRatio);
            deleteButtonWidth = (int) (deleteButtonWidth * shrinkedRatio);
        }

        LinearLayout ll;
        Context _context = context;
        ConfigManager ms = configManager;

        LinearLayout.LayoutParams lp = null;
        RelativeLayout.LayoutParams r_lp = null;

        ll = new LinearLayout(context);
        ll.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        ll.setGravity(Gravity.CENTER_HORIZONTAL);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setBackgroundDrawable(ms.getMultipleBackground());

        // A frame that stacks the large hint character underneath the stroke canvas, which is
        // added after it and so draws on top.
        FrameLayout rowBuffer = new FrameLayout(_context);
        rowBuffer.setLayoutParams(new LinearLayout.LayoutParams(
                (int) (contentWidth * 0.9), rowHeight));

        RelativeLayout rl = new RelativeLayout(_context);
        rl.setLayoutParams(new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));
        rl.setGravity(Gravity.RIGHT);

        // A 1×10 focusable EditText with no input type; it is placed between the edit panel and
        // the stroke row.
        EditText dummyEditText = new EditText(_context);
        dummyEditText.setFocusable(true);
        dummyEditText.setFocusableInTouchMode(true);
        dummyEditText.setLayoutParams(new LinearLayout.LayoutParams(1, 10));
        dummyEditText.setInputType(InputType.TYPE_NULL);
        RelativeLayout faceFrameMask = new RelativeLayout(_context);
        faceFrameMask.setLayoutParams(new ViewGroup.LayoutParams(
                faceWidth, rowHeight));
        faceFrameMask.setBackgroundDrawable(ms.getDoodleFrameWork());
        faceHintText = new TextView(_context);
        faceHintText.setLayoutParams(new ViewGroup.LayoutParams(
                faceWidth, rowHeight));
        faceHintText.setBackgroundDrawable(ms.getDoodleFrameWork());
        // The current character is shown large and translucent behind the pen area as a tracing
        // guide.
        faceHintText.setTextSize(defaultTextSize);
        faceHintText.setGravity(Gravity.CENTER);
        faceHintText.setTextColor(Color.parseColor("#5b7b7e80"));

        try {
            this.penView = new SignatureView(_context, ms, contentWidth, rowHeight, false, 2, this.signDialogAttribute.antialias, true);
        } catch (Throwable t) {
            t.printStackTrace();
        }

        this.penView.setPenColor(this.signDialogAttribute.penColor);
        // The guide character is attached only when isShowBgText is set; otherwise faceHintText is
        // updated but never shown.
        if (this.commentObj.isShowBgText) {
            faceFrameMask.addView(faceHintText);
        }

        rl.addView(faceFrameMask);
        rowBuffer.addView(rl);
        rowBuffer.addView(penView);
        RelativeLayout editPanel = new RelativeLayout(_context);
        editPanel.setLayoutParams(new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        editPanel.setPadding((int) offset, 0, 0, 0);
        ImageButton deleteButton = new ImageButton(_context);
        r_lp = new RelativeLayout.LayoutParams(deleteButtonWidth, deleteButtonHeight);
        r_lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        r_lp.addRule(RelativeLayout.CENTER_VERTICAL);
        deleteButton.setLayoutParams(r_lp);

        deleteButton.setBackgroundDrawable(ms.getDelete());

        editText = new MaskedEditText(_context);
        // Block size is the edit width divided by commentObj.mass_word_width, which must be
        // non-zero here.
        editText.setBlockSize(editWidth / commentObj.mass_word_width);

        //禁用键盘的显示
        int currentapiVersion = android.os.Build.VERSION.SDK_INT;
        if (currentapiVersion < 14) {
            editText.setInputType(InputType.TYPE_NULL);
        } else {
            try {
                @SuppressWarnings("rawtypes")
                Method setShowSoftInputOnFocus = EditText.class.getMethod("setShowSoftInputOnFocus", new Class[]{Boolean.TYPE});
                setShowSoftInputOnFocus.setAccessible(true);
                setShowSoftInputOnFocus.invoke(editText, new Object[]{false});

            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        editText.setBackgroundDrawable(ms.getTextBackground());
        editText.setLayoutParams(new ViewGroup.LayoutParams(editWidth,
                editHeight));
        editText.setSingleLine(false);

        editText.setTextSize(editBarTextSize);

        editText.setHorizontallyScrolling(false);
        editText.setLongClickable(false);
        editText.setTextIsSelectable(false);
        editText.setFocusable(true);
        editText.requestFocus();
        // Every content change re-highlights the next character to copy.
        editText.setChangeListener(new MaskedEditText.ContentChangeListener() {

            @Override
            public void onContentChanged() {
                updateHint();
            }
        });

        // Tapping moves the caret. The stroke is discarded and the highlight moves to the tapped
        // slot, or the completion text appears once the slot reaches commentLength.
        editText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                penView.clear();
                int cursor = editText.getAlignedCursor() / SPAN_MARKER_LENGTH;
				/* 如果光标已到达commentLength， 则表示已输入完毕 */
                if (cursor >= commentLength) {
                    commentText.setText("您已输入完毕！");
                } else {
                    SpannableString str = new SpannableString(commentChars);
                    if (commentObj.currentEditBarTextSize == -1.0f) {
                        str.setSpan(new RelativeSizeSpan(enlargedScale), cursor, cursor + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else {
                        str.setSpan(new RelativeSizeSpan(commentObj.currentEditBarTextSize), cursor, cursor + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    if (commentObj.currentEditBarTextColor != -1) {
                        str.setSpan(new ForegroundColorSpan(commentObj.currentEditBarTextColor), cursor, cursor + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    commentText.setText(str);
                }
            }
        });


        editPanel.addView(editText);
        editPanel.addView(deleteButton);

        //隐藏键盘
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);


        commentText = new TextView(_context);
        commentText.setLayoutParams(new ViewGroup.LayoutParams(commentWidth, commentHeight));
        // The text to copy comes from commitment, which loadAttributes guarantees is non-null.
        commentText.setText(this.signDialogAttribute.commitment);
        commentText.setLineSpacing(ms.getFitPxSize(16), 1.0f);
        if (commentObj.editBarTextSize != -1) {
            commentText.setTextSize(commentObj.editBarTextSize);
        } else {
            commentText.setTextSize(commentTextSize);
        }

        if (commentObj.editBarTextColor != -1) {
            commentText.setTextColor(commentObj.editBarTextColor);
        } else {
            commentText.setTextColor(Color.parseColor("#7b7e80"));
        }

        commentText.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
        // currentEditBarTextSize is -1 unless configured, which makes the quotient negative, so it
        // is negated. Height 384 and line height 48 give 384 / −48 = −8, so 8 lines.
        int visibleLines = (int) (commentHeight / (commentText.getLineHeight() * commentObj.currentEditBarTextSize));
        if (visibleLines < 0) visibleLines = -visibleLines;
        commentText.setLines(visibleLines);

        // Read back from the view, so commentLength is the real number of characters to write and
        // bounds every cursor check. The text must have at least one character, because the first
        // one is cut below.
        commentChars = commentText.getText();
        commentLength = commentChars.length();

        // Highlights the first character, enlarged by 1.8 or by the configured relative size and
        // optionally recoloured, before anything is written.
        SpannableString commentTextspan = new SpannableString(commentChars);
        if (commentObj.currentEditBarTextSize == -1.0f) {
            commentTextspan.setSpan(new RelativeSizeSpan(enlargedScale), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            commentTextspan.setSpan(new RelativeSizeSpan(commentObj.currentEditBarTextSize), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (commentObj.currentEditBarTextColor != -1) {
            commentTextspan.setSpan(new ForegroundColorSpan(commentObj.currentEditBarTextColor), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        commentText.setText(commentTextspan);

        faceHintText.setText(commentChars.subSequence(0, 1));

        // Each finished stroke is ignored unless something was drawn. While slots remain, it goes
        // to recognition when the comment and PHONE_DIS both allow it; otherwise it is scaled and
        // inserted directly.
        penView.setListener(new SignatureView.SignListener() {

            @Override
            public void onComplete() {

                if (!penView.hasDrawn)
                    return;

                penView.hasDrawn = false;

                if ((editText.getAlignedCursor() / SPAN_MARKER_LENGTH < commentLength)
                        && (editText.getContent().length() / SPAN_MARKER_LENGTH < commentLength)) {

                    if (commentObj.isdistinguish
                            && BJCAAnySignOCRObj.getSingleton().PHONE_DIS) {
                        Message m = uiHandler.obtainMessage();
                        m.what = MSG_DISTINGUISH;
                        uiHandler.sendMessage(m);
                        return;
                    }
                    Bitmap bmp = captureBitmap();
                    Message m = uiHandler.obtainMessage();
                    m.what = MSG_RECOGNIZE;
                    m.obj = bmp;
                    uiHandler.sendMessage(m);
                } else {
                    Message m = uiHandler.obtainMessage();
                    m.what = MSG_INPUT_COMPLETE;
                    uiHandler.sendMessage(m);
                }
            }
        });

        ImageButton okButton;
        ImageButton cancelButton;
        okButton = new ImageButton(_context);
        cancelButton = new ImageButton(_context);

        lp = new LinearLayout.LayoutParams(buttonWidth, buttonHeight);
        okButton.setLayoutParams(lp);
        cancelButton.setLayoutParams(lp);

        okButton.setBackgroundDrawable(ms.getOK());
        cancelButton.setBackgroundDrawable(ms.getCancel());
        LinearLayout l1;
        LinearLayout bottomPanel = new LinearLayout(_context);
        bottomPanel.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        bottomPanel.setGravity(Gravity.CENTER);
        l1 = new LinearLayout(_context);
        // A fixed scaled 100 spacer between OK and cancel.
        lp = new LinearLayout.LayoutParams(ms.getFitPxSize(100), ViewGroup.LayoutParams.FILL_PARENT);
        l1.setLayoutParams(lp);
        bottomPanel.addView(okButton);
        bottomPanel.addView(l1);
        bottomPanel.addView(cancelButton);
        TextView topSpaceView = new TextView(_context);
        // The vertical order is top spacing, comment text, edit panel, dummy field, stroke row,
        // then the button bar.
        ll.addView(topSpaceView, contentWidth, topSpacing);
        ll.addView(commentText, commentWidth, commentHeight);
        ll.addView(editPanel, contentWidth, editHeight);
        ll.addView(dummyEditText);
        ll.addView(rowBuffer, contentWidth, rowHeight);
        ll.addView(bottomPanel, contentWidth, bottomRowHeight);

        OnTouchListener ot = new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                if (v.equals(okButton)) {
                    if (ev.getAction() == android.view.MotionEvent.ACTION_DOWN) {
                        v.setBackgroundDrawable(configManager.getOKP());
                        return true;
                    } else if (ev.getAction() == android.view.MotionEvent.ACTION_UP) {
                        v.setBackgroundDrawable(configManager.getOK());
                        // OK is ignored when nothing is written, while the pen view is scrolling,
                        // or after a previous confirm.
                        if ((0 == editText.length()) || penView.scrolling || submitted) return false;
                        // Counts glyphs by dividing characters by 4. With commentLength 10 and 36
                        // characters, 9 < 10, so the user is told to finish.
                        if (editText.getEditableText().length() / SPAN_MARKER_LENGTH < commentLength) {
                            Message m = uiHandler.obtainMessage();
                            m.what = MSG_CONFIRM_REQUIRED;
                            uiHandler.sendMessage(m);
                            return false;
                        } else {
                            submitted = true;
                            confirmed = true;
                            if (confirmListener != null) confirmListener.onConfirm();
                            dismissDialog();
                        }
                    } else {
                        return true;
                    }
                } else if (v.equals(cancelButton)) {
                    if (ev.getAction() == android.view.MotionEvent.ACTION_DOWN) {
                        v.setBackgroundDrawable(configManager.getCancelP());
                        return true;
                    } else if (ev.getAction() == android.view.MotionEvent.ACTION_UP) {
                        v.setBackgroundDrawable(configManager.getCancel());
                        // Unlike the board dialogs, cancel here flushes no buffer before onCancel.
                        dismissDialog();
                        if (confirmListener != null) confirmListener.onCancel();
                        return true;
                    }
                    return true;
                } else if (v.equals(deleteButton)) {
                    if (ev.getAction() == android.view.MotionEvent.ACTION_DOWN) {
                        v.setBackgroundDrawable(configManager.getDeleteP());
                        return true;
                    } else if (ev.getAction() == android.view.MotionEvent.ACTION_UP) {
                        v.setBackgroundDrawable(configManager.getDelete());
                        // Both branches delete the same way; the stroke is cleared only when
                        // deleteChar reports that something was removed.
                        int start = editText.getSelectionStart(); //获得光标位置
                        //删除字符
                        if (start == editText.length()) {
                            if (editText.deleteChar()) {
                                penView.clear();
                            }
                        } else {
                            if (editText.deleteChar()) {
                                penView.clear();
                            }
                        }
                    } else {
                        return true;
                    }
                }
                return false;
            }
        };

        okButton.setOnTouchListener(ot);
        cancelButton.setOnTouchListener(ot);
        deleteButton.setOnTouchListener(ot);

        if (0 != themeResId)
            dialog = new Dialog(_context, themeResId);
        else
            dialog = new Dialog(_context);

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (confirmListener != null)
                    confirmListener.onDismiss();
            }
        });
        // Prefills the glyphs passed to the constructor; it needs editText and commentText, which
        // are built above.
        fillFaceSpans();

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
        Window window = dialog.getWindow();
        // Zero decor padding plus MATCH_PARENT window attributes, applied after setContentView,
        // make the pad fill the screen.
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setGravity(Gravity.CENTER);
        dialog.getWindow().setContentView(ll);

        WindowManager.LayoutParams wl = window.getAttributes();

        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        wl.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(wl);
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }

    /**
     *填充span集合片段
     */
    private void fillFaceSpans() {
        // Without prefill spans the highlight set up in showNormalDialog stays as it is.
        if (null == this.faceSpans) return;
        // Appends the spans in array order, each with its own index value unchanged.
        for (DialogPage span : this.faceSpans) {
            SpannableString str = new SpannableString("face");
            str.setSpan(span, 0, SPAN_MARKER_LENGTH,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            this.editText.appendText(str);
        }

        SpannableString str = new SpannableString(this.commentChars);
        // The next character to copy is the one after the prefilled glyphs. For example, 3 spans
        // in a 10-character comment highlight character 3; 10 or more spans show the completion
        // text instead.
        int hint_index = this.faceSpans.length;
        if (hint_index >= 0 && hint_index < this.commentChars.length()) {
            if (commentObj.currentEditBarTextSize == -1.0f) {
                str.setSpan(new RelativeSizeSpan(enlargedScale), hint_index, hint_index + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                str.setSpan(new RelativeSizeSpan(commentObj.currentEditBarTextSize), hint_index, hint_index + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            if (commentObj.currentEditBarTextColor != -1) {
                str.setSpan(new ForegroundColorSpan(commentObj.currentEditBarTextColor), hint_index, hint_index + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            this.commentText.setText(str);
        }
        else {
            this.commentText.setText("您已输入完毕！");
            this.faceHintText.setText("");
        }
    }

    /**
     * 显示
     */
    public void show() {
        // Dispatches on the type fixed in the constructor; since that type is always one of the
        // three, one builder always runs.
        CommentInputType type = this.inputType;

        // Exceptions while building a dialog are printed and rethrown, so the caller can end the
        // session.
        try {
            if (type == CommentInputType.Normal) {

                showNormalDialog();
            }
            else if (type == CommentInputType.WhiteBoard) {
                showWhiteBoardDialog();
            } else if (type == CommentInputType.Scrollable) {
                showScrollableDialog();
            }
        } catch (Throwable t) {
            t.printStackTrace();
            throw t;
        }
    }

    /**
     * 获取可滚动批注区的位图
     * @return
     */
    public Bitmap getScrollableBitmap() {

        // Only the Scrollable mode has a scroll bitmap, and boardView exists only after show().
        if (this.inputType == CommentInputType.Scrollable) {

            return boardView.getScrollBitmap();
        }
        return null;
    }

    /**
     * 获取批注位图
     * @return
     */
    public Bitmap getResultBitmap() {
        // The Normal result is a tiled image of the glyphs; the board modes return the board's
        // bitmap.
        CommentInputType type = this.inputType;
        if (type == CommentInputType.Normal) {
            Editable text = this.editText.getEditableText();
            DialogPage[] spans = text.getSpans(0, text.length(), DialogPage.class);
            // Sorts by index so glyphs are laid out in writing order.
            for (int i = 0; i < spans.length; i++) {
                for (int j = i; j < spans.length; j++) {
                    if (spans[j].index < spans[i].index) {
                        DialogPage tmp = spans[i];
                        spans[i] = spans[j];
                        spans[j] = tmp;
                    }
                }
            }

            Bitmap subBmp = null;
            Canvas canvas = new Canvas();
            Paint rgbPaint = new Paint(Paint.DITHER_FLAG);

            int offsetX = 0, offsetY = 0;
            int rowHeight = 0;
            int nextX = 0;

            // Glyphs per row, validated positive in the constructor, so the modulus below is safe.
            short lineTextCount = (short) this.signDialogAttribute.mass_words_in_single_line;

            // Tallest glyph sets the row height and widest row sets the image width.
            int maxRowWidth = 0, rowWidth = 0;
            for (int i = 0; i < spans.length; i++) {
                Bitmap b = ((BitmapDrawable) spans[i].getDrawable()).getBitmap();
                if (b == null) continue;
                if ((i % lineTextCount) == 0) rowWidth = 0;
                rowWidth += b.getWidth();
                maxRowWidth = Math.max(maxRowWidth, rowWidth);
                rowHeight = Math.max(rowHeight, b.getHeight());
            }

            // The first glyph starts a bitmap one row tall. A glyph whose position is a multiple
            // of lineTextCount grows the image by a row and is drawn at its left edge. Later
            // glyphs in that row are drawn at nextX. First-row glyphs widen the image.
            for (int i = 0; i < spans.length; i++) {
                if (subBmp == null) {
                    subBmp = ((BitmapDrawable) spans[i].getDrawable()).getBitmap();
                    // A null first bitmap aborts the whole result; with no spans the loop never
                    // runs and null is returned.
                    if (subBmp == null)
                        return null;
                    Bitmap firstBmp = Bitmap.createBitmap(subBmp.getWidth(), rowHeight, Bitmap.Config.ARGB_8888);
                    canvas.setBitmap(firstBmp);
                    canvas.drawBitmap(subBmp, 0, 0, rgbPaint);
                    subBmp = firstBmp;
                } else {

                    Bitmap newSub = ((BitmapDrawable) spans[i].getDrawable()).getBitmap();
                    if ((i % lineTextCount) == 0) {
                        // Example: 12 glyphs of 50×75, 10 per row. The first row grows to 500×75;
                        // glyph 10 makes 500×150 and is drawn at (0,75); glyph 11 is drawn at
                        // (50,75).
                        Bitmap newSubBmp = Bitmap.createBitmap(Math.max(subBmp.getWidth(), maxRowWidth), subBmp.getHeight() + rowHeight, Bitmap.Config.ARGB_8888);
                        canvas = new Canvas();
                        canvas.setBitmap(newSubBmp);
                        canvas.drawBitmap(subBmp, 0, 0, rgbPaint);
                        canvas.drawBitmap(newSub, 0, 0 + subBmp.getHeight(), rgbPaint);
                        offsetY += rowHeight;
                        subBmp = newSubBmp.copy(Bitmap.Config.ARGB_8888, true);
                        nextX = newSub.getWidth();

                    } else if (offsetY != 0) {
                        Bitmap bg = subBmp.copy(Bitmap.Config.ARGB_8888, true);
                        canvas = new Canvas();
                        canvas.setBitmap(bg);
                        // Rows after the first were already sized to maxRowWidth, so the glyph is
                        // drawn at nextX without resizing.
                        canvas.drawBitmap(newSub, nextX, offsetY, rgbPaint);
                        nextX += newSub.getWidth();
                        subBmp = bg.copy(Bitmap.Config.ARGB_8888, false);

                    } else {
                        Bitmap newSubBmp = Bitmap.createBitmap(subBmp.getWidth() + newSub.getWidth(), subBmp.getHeight(), Bitmap.Config.ARGB_8888);
                        canvas = new Canvas();
                        canvas.setBitmap(newSubBmp);
                        canvas.drawBitmap(subBmp, 0, 0, rgbPaint);
                        offsetX = 0 + subBmp.getWidth();
                        canvas.drawBitmap(newSub, offsetX, offsetY, rgbPaint);
                        offsetX += newSub.getWidth();
                        subBmp = newSubBmp.copy(Bitmap.Config.ARGB_8888, false);
                    }
                }
            }
            // The sorted spans replace the stored array, so getFaceSpans returns them in writing
            // order afterwards.
            this.faceSpans = spans;
            return subBmp;
        } else if (type == CommentInputType.Scrollable || type == CommentInputType.WhiteBoard) {
            return this.boardView.getSignBitmap();

        } else {
            return null;
        }
    }

    /**
     * 返回界面上的Span集合
     * @return
     */
    public DialogPage[] getFaceSpans() {
        // Returns the prefill array, or after getResultBitmap the spans sorted by index.
        return this.faceSpans;
    }


    public void release() {
        // After this, messageHandler ignores late messages because penView is null.
        if (null != this.penView) {
            this.penView.release();
            this.penView = null;
        }
    }

    /**
     * 更新笔画展示区中的子批注图片
     * @param left
     * @param right
     */
    final void updateFaceBitmaps(DialogPage left, DialogPage right) {
        // Each neighbour glyph is scaled to splitX by boundaryWidth before composeBitmaps; a
        // missing side is passed as null.
        Bitmap leftBmp = null, rightBmp = null;
        if (left != null) {
            leftBmp = Bitmap.createScaledBitmap(((BitmapDrawable) left.getDrawable()).getBitmap(), penView.splitX, penView.boundaryWidth, true);
        }

        if (right != null) {
            rightBmp = Bitmap.createScaledBitmap(((BitmapDrawable) right.getDrawable()).getBitmap(), penView.splitX, penView.boundaryWidth, true);
        }
        penView.composeBitmaps(leftBmp, rightBmp);
    }

    /**
     * 更新批注提示区，主要是放大光标指向的字符
     */
    final void updateHint() {

        // Rebuilds the highlight from scratch each time, so old size and colour spans never
        // accumulate.
        SpannableString commentText_span = new SpannableString(this.commentChars);
        int hint_index = editText.getAlignedCursor() / SPAN_MARKER_LENGTH;
        // Content length divided by 4 is the glyph count; 20 characters against a 5-character
        // comment means every slot is filled.
        if (editText.getContent().length() / SPAN_MARKER_LENGTH == commentChars.length()) {
            this.commentText.setText("您已输入完毕！");
            this.faceHintText.setText("");
        } else {
            // A slot outside the comment leaves both views unchanged.
            if (hint_index >= 0 && hint_index < this.commentChars.length()) {
                if (commentObj.currentEditBarTextSize == -1.0f) {
                    commentText_span.setSpan(new RelativeSizeSpan(enlargedScale), hint_index, hint_index + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    commentText_span.setSpan(new RelativeSizeSpan(commentObj.currentEditBarTextSize), hint_index, hint_index + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                if (commentObj.currentEditBarTextColor != -1) {
                    commentText_span.setSpan(new ForegroundColorSpan(
                            commentObj.currentEditBarTextColor), hint_index,
                            hint_index + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                this.faceHintText.setText(this.commentChars.subSequence(hint_index, hint_index + 1));
                this.commentText.setText(commentText_span);
            }
        }
    }

    private Bitmap captureBitmap() {
        final MassWordBounds.MassWordLayout mwl = this.massWordLayout;
        Bitmap originBmp = null;
        try {
            // Any failure while reading the stroke region returns null without resetting the pen
            // view.
            originBmp = this.penView.getRegionBitmap();
        } catch (Throwable t) {
            originBmp = null;
            return null;
        }
        // The pen view is reset right after a successful read, even when the bitmap is null.
        penView.reset();
        Bitmap outputBmp = null;

        if (originBmp == null)
            return null;
        else {
            outputBmp = null;
            float originBmpWidth = originBmp.getWidth();
            float originBmpHeight = originBmp.getHeight();

            // Scales the stroke to fit wordWidth × wordHeight while keeping its aspect ratio. If
            // the target is relatively wider, height is the limit; otherwise width is. Strokes
            // already smaller than the limit are returned as they are.
            if (((float) mwl.wordWidth / mwl.wordHeight) >= (originBmpWidth / originBmpHeight)) {

                if (originBmpHeight < mwl.wordHeight) {
                    outputBmp = originBmp;
                } else {
                    Rect src = new Rect(0, 0, originBmp.getWidth(), originBmp
                            .getHeight());
                    // Example with a 50×75 word: a 200×300 stroke has the same ratio, so the
                    // height branch gives 75/300 × 200 = 50, i.e. 50×75.
                    Rect dest = new Rect(0, 0, (int) ((mwl.wordHeight / originBmpHeight) * originBmpWidth),
                            mwl.wordHeight);
                    outputBmp = Bitmap.createBitmap(dest.width(), dest.height(),
                            Config.ARGB_8888);

                    Canvas canvas = new Canvas(outputBmp);
                    Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG
                            | Paint.ANTI_ALIAS_FLAG);

                    canvas.drawBitmap(originBmp, src, dest, paint);

                    // The source is recycled only after it has been drawn into the new bitmap; the
                    // caller never sees it.
                    originBmp.recycle();
                }

            } else {
                if (originBmpWidth < mwl.wordWidth)
                    outputBmp = originBmp;
                else {
                    Rect src = new Rect(0, 0, originBmp.getWidth(), originBmp
                            .getHeight());
                    // Example: a 400×100 stroke is wider than 50:75, so the width branch gives 50
                    // × (50/400 × 100) = 50×12.
                    Rect dest = new Rect(0, 0, mwl.wordWidth, (int) ((mwl.wordWidth / originBmpWidth) * originBmpHeight));

                    outputBmp = Bitmap.createBitmap(dest.width(), dest.height(),
                            Config.ARGB_8888);
                    Canvas canvas = new Canvas(outputBmp);

                    Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG
                            | Paint.ANTI_ALIAS_FLAG);

                    canvas.drawBitmap(originBmp, src, dest, paint);

                    originBmp.recycle();
                }
            }
            return outputBmp;
        }
    }


    /**
     * Stops any pending recognition, releases boardView, then dismisses the dialog (whose listener
     * calls onDismiss), then releases the pen view. dialog must already exist from show.
     */
    private void dismissDialog() {
        if (timeoutTimer != null)
            timeoutTimer.cancel();
        if (recognizeThread != null) {
            recognizeThread.interrupt();
            recognizeThread = null;
        }
        // Dropping every queued uiHandler message stops a pending glyph insert or timeout from
        // touching views after teardown.
        uiHandler.removeCallbacksAndMessages(null);
        if (boardView != null)
            boardView.release();
        dialog.dismiss();
        // Runs after dismiss, so onDismiss still sees penView; afterwards messageHandler ignores
        // everything.
        this.release();
    }


    /*
     * 将字符串中的半角字符转为全角字符
     */
    public String toFullWidth(CharSequence str) {
        // Printable ASCII 33–126 is shifted by 65248 into the Unicode fullwidth forms, so 'A' (65)
        // becomes 65313. A space becomes 12288, the ideographic space, and all other characters
        // are unchanged.
        char[] t = str.toString().toCharArray();
        for (int i = 0; i < t.length; i++) {
            if (t[i] == ' ') {
                t[i] = 12288;
            } else if (t[i] < 127 && t[i] > 32) {
                t[i] = (char) (t[i] + 65248);
            }
        }
        return new String(t);
    }
}
