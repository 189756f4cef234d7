/*
 * Builds and runs a handwriting screen where a user writes a fixed commitment text, one character
 * at a time (Normal) or freely on a canvas (WhiteBoard, Scrollable, or a two-screen dialog), and
 * returns the writing as a bitmap. The constructor picks the input type, copies settings from a
 * CommentObj or SealCommentObj into attributes, and derives pixel sizes from the screen. buildView
 * then creates a layout and stores it in a static field that getLayout hands to the host Activity
 * registered through setActivity. In Normal mode each finished stroke group runs through
 * onComplete, which posts messages to messageHandler; that handler inserts the captured glyph into
 * editText as a four-character span, and updateHint moves the red highlight to the next character.
 * Every OK path sets confirmed, calls confirmListener.onConfirm() and then closeSignDialog(),
 * which finishes the Activity and frees the drawing views.
 */
package cn.org.bjca.anysign.android.api.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Build;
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
import android.view.ViewGroup;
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
import cn.org.bjca.anysign.android.api.core.UI.Interface.MassWordBounds.MassWordLayout;
import cn.org.bjca.anysign.android.api.core.domain.CommentInputType;
import cn.org.bjca.anysign.android.api.core.domain.SignDialogAttribute;
import cn.org.bjca.anysign.android.api.exceptions.AnySignLogger;
import cn.org.bjca.anysign.core.BJCAAnySignOCRObj;

import java.lang.reflect.Method;

@SuppressWarnings("deprecation")
public class SignCommentDialog {
	/**
	 * Used for every view and system service here, and read directly by SignCommentDialogHandler,
	 * which is why it is package-private.
	 */
	Context context;
	private ConfigManager configManager;

	/**
	 * Button width and height in pixels, computed in the constructor by scaling buttonWidthPx and
	 * buttonHeightPx through configManager.getFlexablePxSize.
	 */
	private int buttonWidth;
	private int buttonHeight;

	private SignDialogAttribute attributes;

	private Dialog dialog;
	private OnConfirmListener confirmListener;
	private SignCanvasView canvasView;
	private TwoScreenSignView commitmentView;
	/**
	 * Set to true just before onConfirm() in every OK path; it is public so the caller can read
	 * the outcome after the dialog closes.
	 */
	public boolean confirmed = false;
	/**
	 * Stays Scrollable unless the constructor receives Normal, WhiteBoard or Scrollable; null or
	 * any other value keeps this default.
	 */
	private CommentInputType inputType = CommentInputType.Scrollable;
	/**
	 * Assigned only when the configuration object is a CommentObj. createNormalLayout, updateHint
	 * and the OK handlers dereference it, so Normal mode needs a CommentObj.
	 */
	private CommentObj commentObj;

	/**
	 * These four views are package-private because SignCommentDialogHandler reads and updates them
	 * while it handles messages.
	 */
	TextView commitmentLabel;
	TextView backgroundTextView;
	SignatureView handwritingView;
	MaskedEditText editText;

	/**
	 * Holds the commitment text shown in the label; each character is one slot the user must write
	 * by hand.
	 */
	CharSequence commentText;
	/**
	 * Starts at 40 and is replaced by commentText.length() in createNormalLayout, so the
	 * Normal-mode completion checks compare against the real text length.
	 */
	int wordCount = 40;

	/**
	 * Set once OK is accepted; the Normal-mode OK handler ignores any later taps while it is true.
	 */
	private boolean finished = false;

	// true 表示当前为擦除模式
	private boolean isFluorescence = false;

	// masked edit
	static final int SPAN_MARKER_LENGTH = 4;
	private static final int smallTextSize = 20;

	/**
	 * Toast length used by resultHandler for the no-network and recognition-error messages.
	 */
	private static final int duration = Toast.LENGTH_LONG;

	// UI elements
	private static final int defaultWordWidthPx = 50;
	private static final int defaultWordHeightPx = 75;
	/**
	 * RelativeSizeSpan factor for the character to write next, used while currentEditBarTextSize
	 * holds the -1 sentinel.
	 */
	private static final float largeHintScale = 1.8f;
	private static final int wordsInSingleLine = 10;

	/**
	 * Base delete-button size; initSizes scales it, and createNormalLayout shrinks it further on
	 * devices below 7 inches.
	 */
	private static final int deleteWidthPx = 50;
	private static final int deleteHeightPx = 50;

	/**
	 * Used in two ways: scaled through getFitPxSize for topMarginPx, and unscaled as the top
	 * margin of the handwriting frame.
	 */
	private static final int padding = 15;
	private static final int buttonWidthPx = 164;
	private static final int buttonHeightPx = 41;
	/**
	 * Scaled in initSizes into confirmRowHeight, the height of the OK/Cancel row in the canvas
	 * layouts.
	 */
	private static final int buttonRowHeight = 55;

	/**
	 * Codes for messageHandler, which is a SignCommentDialogHandler.
	 */
	static final int MSG_CAPTURE_MASS_IMAGE = 1;
	static final int MSG_REDRAW_SPAN_ICONS = 2;
	static final int MSG_IS_EMPTY = 3;
	static final int MSG_TEXT_COMPLETED = 4;
	static final int MSG_INPUT_INCOMPLETE = 5;
	static final int MSG_DISTINGUISH = 6;

	/**
	 * Number of visible lines given to editText in Normal mode.
	 */
	private static final int defaultShowLines = 3;

	/**
	 * The layouts are static, so building a new dialog replaces the layout that getLayout returns
	 * for every instance.
	 */
	private static LinearLayout normalLayout;

	private static LinearLayout scrollLayout;

	/**
	 * Host Activity registered by setActivity; closeSignDialog finishes it and clears this field.
	 */
	private static Activity activity;

	public static LinearLayout rootLayout;

	/**
	 * Set from the constructor argument, replaced by the sorted array in Normal-mode
	 * getCommentBitmap, and returned by getSpans.
	 */
	private DialogPage[] spans;

	private int contentWidth;
	private int topMarginPx; // 上边界
	private int labelWidth;
	private int labelHeight;
	private int editWidth;
	private int editHeight;
	private int backgroundTextWidth;
	private int backgroundTextHeight;
	private int confirmRowHeight;
	private int bottomRowHeight;
	private int deleteWidth;
	private int deleteHeight;
	/**
	 * Base gap between buttons. initSizes scales it once, and the canvas layouts shrink a local
	 * copy when the buttons would not fit.
	 */
	private int sideSpacing = 200;

	/**
	 * Zero means the Dialog is created without a theme id.
	 */
	private int dialogTheme = 0;

	/**
	 * Glyph box and row length passed to the canvas views and used by captureBitmap to scale each
	 * captured glyph.
	 */
	private MassWordLayout massWordSize;

	/**
	 * These codes go to resultHandler, not messageHandler, so their values may overlap the MSG_
	 * codes above without clashing.
	 */
	static final int MSG_RECOGNIZE = 1;
	static final int MSG_NO_NETWORK = 2;
	static final int MSG_DISTINGUISH_ERROR = 3;

	/**
	 * 构造方法
	 * 
	 * @param inputType 输入类型
	 * @param context
	 *            Activity
	 * @param parseResult
	 *            配置对象
	 * @param spans 已有的图片span
	 */
	public SignCommentDialog(CommentInputType inputType, Context context,
			Object parseResult, DialogPage[] spans) {
		// Only these three types are accepted; a null type fails the first test and also the
		// Normal comparison, so it keeps the default.
		if (((inputType != null) && ((inputType == CommentInputType.Scrollable) || (inputType == CommentInputType.WhiteBoard)))
				|| inputType == CommentInputType.Normal)
			this.inputType = inputType;
		this.context = context;
		this.spans = spans;
		this.configManager = ConfigManager.getInstance(this.context);
		// Must run before the size check below, because it is where attributes is created.
		this.loadAttributes(parseResult);
		this.configManager.checkNeedReConfig();

		buttonWidth = this.configManager.getFlexablePxSize(buttonWidthPx);
		buttonHeight = this.configManager.getFlexablePxSize(buttonHeightPx);
		// If any one value is zero or negative, all three are reset. For example, width 60, height
		// 0 and 8 per line become 50, 75 and 10.
		if (attributes.mass_word_width <= 0 || attributes.mass_word_height <= 0
				|| attributes.mass_words_in_single_line <= 0) {
			AnySignLogger
					.w_full("mass_word_width, mass_word_height, mass_words_in_single_line must be > 0, ignoring your value");
			attributes.mass_word_width = defaultWordWidthPx;
			attributes.mass_word_height = defaultWordHeightPx;
			attributes.mass_words_in_single_line = wordsInSingleLine;
		}
		massWordSize = new MassWordLayout(attributes.mass_word_width,
				attributes.mass_word_height, attributes.mass_words_in_single_line);
		// Runs last because it needs configManager and writes the size fields that every layout
		// builder reads.
		initSizes();
	}

	/**
	 * Sizes the Normal layout as fractions of the display. On a 1080×1920 screen: labelWidth 972,
	 * labelHeight 384, editHeight 576, backgroundTextWidth 486 and editWidth 864.
	 */
	private void initSizes() {
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		int screenWidth = windowManager.getDefaultDisplay().getWidth();
		int screenHeight = windowManager.getDefaultDisplay().getHeight();
		ConfigManager configManager = this.configManager;
		topMarginPx = configManager.getFitPxSize(padding);

		labelWidth = (int) (screenWidth * 0.9);
		labelHeight = (int) (screenHeight * 0.2);
		contentWidth = (int) (screenWidth * 0.9);
		editHeight = (int) (screenHeight * 0.3);
		backgroundTextWidth = (int) (screenWidth * 0.45);
		backgroundTextHeight = (int) (screenHeight * 0.3);
		editWidth = (int) (screenWidth * 0.8);
		confirmRowHeight = configManager.getFitPxSize(buttonRowHeight);
		bottomRowHeight = (int) (screenHeight * 0.2);
		deleteWidth = configManager.getFitPxSize(deleteWidthPx);
		deleteHeight = configManager.getFitPxSize(deleteHeightPx);
		// Scales the field in place; the constructor is the only caller, so it is scaled once.
		sideSpacing = configManager.getFitPxSize(sideSpacing);
	}

	/**
	 * 加载属性
	 * 
	 * @param obj
	 *            配置对象
	 */
	private void loadAttributes(Object obj) {
		// load data form model
		attributes = new SignDialogAttribute();

		// A CommentObj supplies pen, text and glyph-box settings, and recognition is turned on
		// only if both its isdistinguish and the OCR singleton's PAD_DIS are true. A
		// SealCommentObj supplies a different set, and any other object leaves the new attributes
		// at their defaults.
		if (obj instanceof CommentObj) {
			commentObj = (CommentObj) obj;
			attributes.antialias = ((CommentObj) obj).antialias;
			attributes.penColor = ((CommentObj) obj).penColor;
			attributes.Cid = (((CommentObj) obj)).Cid;
			attributes.commitment = ((CommentObj) obj).commitment;
			attributes.mass_word_width = (((CommentObj) obj)).mass_word_width;
			attributes.mass_word_height = (((CommentObj) obj)).mass_word_height;
			attributes.mass_words_in_single_line = ((CommentObj) obj).mass_words_in_single_line;
			attributes.isdistinguish = ((CommentObj) obj).isdistinguish
					&& BJCAAnySignOCRObj.getSingleton().PAD_DIS;
		} else if (obj instanceof SealCommentObj) {
			attributes.penColor = ((SealCommentObj) obj).penColor;
			attributes.Cid = (((SealCommentObj) obj)).commentIndex;
			attributes.lines = (((SealCommentObj) obj)).lines;
			attributes.mass_dlg_type = (((SealCommentObj) obj)).mass_dlg_type;
		}
	}

	/**
	 * 设置确认监听器
	 * 
	 * @param confirmListener
	 *            确认事件监听器
	 */
	public void setConfirmListener(OnConfirmListener confirmListener) {
		this.confirmListener = confirmListener;
	}

	/**
	 * 设置对话框主题
	 * 
	 * @param theme
	 *            对话框主题id,用户传入
	 */
	public void setDialogTheme(int theme) {
		this.dialogTheme = theme;
	}

	/**
	 * 构建双屏模式Dialog对象
	 */
	@SuppressWarnings("deprecation")
	private void showTwoScreenDialog() throws Throwable {
		// Builds a full-screen TwoScreenSignView above an OK/Cancel row and shows it in a
		// non-cancellable Dialog with a transparent window background.
		Context context = this.context;
		ConfigManager configManager = this.configManager;
		Drawable background = configManager.getTwoScreenMainBg();

		Rect rect = new Rect();
		final LinearLayout dialogMain = new LinearLayout(this.context);

		dialogMain.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		dialogMain.setGravity(Gravity.CENTER_HORIZONTAL);
		dialogMain.setOrientation(LinearLayout.VERTICAL);

		dialogMain.setBackgroundDrawable(background);

		// A nine-patch background reports its content padding, and the sign view is shrunk by it.
		// Any other drawable leaves rect at zero.
		if (background instanceof NinePatchDrawable) {
			((NinePatchDrawable) background).getPadding(rect);
		}

		final ImageButton okBtn = new ImageButton(context);
		final ImageButton cancelBtn = new ImageButton(context);

		int dsw = configManager.getScreenWidthPixals();
		int dash = configManager.getAppUsableAreaHeight();

		// Width is the screen width minus the horizontal padding as read. Height is the usable app
		// height minus the button row and the vertical padding passed through dipToPixel.
		ViewGroup.LayoutParams twoPen = new ViewGroup.LayoutParams(dsw - rect.left - rect.right,
				dash - confirmRowHeight - configManager.dipToPixel(rect.bottom)
						- configManager.dipToPixel(rect.top));
		commitmentView = new TwoScreenSignView(context, twoPen, configManager,
				attributes.commitment, massWordSize);
		LinearLayout.LayoutParams btnLP = new LinearLayout.LayoutParams(
				buttonWidth, buttonHeight);
		okBtn.setLayoutParams(btnLP);
		cancelBtn.setLayoutParams(btnLP);
		okBtn.setBackgroundDrawable(configManager.getOK());
		cancelBtn.setBackgroundDrawable(configManager.getCancel());

		LinearLayout btnRow = new LinearLayout(context);
		btnRow.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		btnRow.setGravity(Gravity.CENTER);
		LinearLayout btnRowLeft = new LinearLayout(context);
		LinearLayout btnRowCenter = new LinearLayout(context);
		LinearLayout btnRowRight = new LinearLayout(context);
		LinearLayout.LayoutParams spaceLP = new LinearLayout.LayoutParams(
				configManager.getFitPxSize(200),
				LinearLayout.LayoutParams.MATCH_PARENT);

		btnRowLeft.setLayoutParams(spaceLP);
		btnRowCenter.setLayoutParams(spaceLP);
		btnRowRight.setLayoutParams(spaceLP);

		btnRow.addView(okBtn);
		btnRow.addView(btnRowLeft);
		btnRow.addView(cancelBtn);

		dialogMain.addView(commitmentView);
		dialogMain.addView(btnRow, ViewGroup.LayoutParams.MATCH_PARENT, confirmRowHeight);

		// On press the listener shows the pressed image, and it consumes other non-release events.
		// On release it restores the image and acts. OK acts only when commitmentView.canSign() is
		// true.
		View.OnTouchListener listener = new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (v.equals(okBtn)) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						v.setBackgroundDrawable(configManager.getOKP());
						return true;
					} else if (event.getAction() != MotionEvent.ACTION_UP) {
						return true;
					}
					v.setBackgroundDrawable(configManager.getOK());
					if (commitmentView.canSign()) {
						// Set before composeBitmap so the confirmation state is recorded before
						// the listener is notified.
						finished = true;
						commitmentView.composeBitmap();
						confirmed = true;
						if (confirmListener != null) {
							confirmListener.onConfirm();
						}
						closeSignDialog();
					}
				} else if (v.equals(cancelBtn)) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						v.setBackgroundDrawable(configManager.getCancelP());
						return true;
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						v.setBackgroundDrawable(configManager.getCancel());
						closeSignDialog();
						if (confirmListener != null) {
							if (null != configManager.getBitmapBuffer()) {
								canvasView.flushBuffer();
							}
							confirmListener.onCancel();
						}
						return true;
					} else {
						return true;
					}
				}
				return false;
			}
		};
		okBtn.setOnTouchListener(listener);
		cancelBtn.setOnTouchListener(listener);
		// Uses the caller's theme when one was set with setDialogTheme.
		dialog = dialogTheme != 0 ? new Dialog(context, dialogTheme)
				: new Dialog(context);
		// Dismissal is forwarded to confirmListener.onDismiss() in addition to any onConfirm or
		// onCancel call.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				confirmListener.onDismiss();
			}
		});
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		// Window features must be requested before content is added, so this precedes show() and
		// setContentView.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCanceledOnTouchOutside(false);

		dialog.setCancelable(false);
		dialog.show();
		dialog.getWindow().setContentView(dialogMain);
		// 允许窗口获取焦点并弹出输入法
		dialog.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

	}

	/**
	 * 构建无滚动区域版式对象
	 */
	private void createWhiteBoardLayout() {
		// Builds the WhiteBoard layout: a SignCanvasView sized to the usable screen above an
		// OK/Eraser/Cancel row. The result is stored in scrollLayout for getLayout and is not
		// wrapped in a Dialog here.
		Context context = this.context;
		ConfigManager configManager = this.configManager;
		Drawable background = configManager.getMultiBackgroundScroll();

		Rect rect = new Rect();
		int sideSpacing = this.sideSpacing;

		scrollLayout = new LinearLayout(context);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		scrollLayout.setLayoutParams(layoutParams);
		scrollLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		scrollLayout.setOrientation(LinearLayout.VERTICAL);

		scrollLayout.setBackgroundDrawable(background);
		if (background instanceof NinePatchDrawable) {
			((NinePatchDrawable) background).getPadding(rect);
		}
		final ImageButton okBtn = new ImageButton(context);
		final ImageButton cancelBtn = new ImageButton(context);
		final ImageButton eraserBtn = new ImageButton(context);

		int dsm = configManager.getScreenWidthPixals();
		int dash = configManager.getAppUsableAreaHeight();
		ViewGroup.LayoutParams scrollBoardParam = new ViewGroup.LayoutParams(dsm - rect.left
				- rect.right, dash - confirmRowHeight
				- configManager.dipToPixel(rect.bottom)
				- configManager.dipToPixel(rect.top));
		// The anonymous subclass gives loadContent an empty body.
		canvasView = new SignCanvasView(CommentInputType.WhiteBoard, context,
				scrollBoardParam, configManager, attributes, massWordSize) {
			@Override
			public void loadContent() {
			}

		};
		LinearLayout.LayoutParams btnLP = new LinearLayout.LayoutParams(
				buttonWidth, buttonHeight);
		okBtn.setLayoutParams(btnLP);
		eraserBtn.setLayoutParams(btnLP);
		cancelBtn.setLayoutParams(btnLP);

		okBtn.setBackgroundDrawable(configManager.getOK());
		eraserBtn.setBackgroundDrawable(configManager.getEraser());
		cancelBtn.setBackgroundDrawable(configManager.getCancel());

		LinearLayout btnRow = new LinearLayout(context);
		btnRow.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		btnRow.setGravity(Gravity.CENTER);

		LinearLayout btnRowLeft = new LinearLayout(context);
		LinearLayout btnRowRight = new LinearLayout(context);

		// Shrinks the two gaps so that three buttons fit. Example: gap 300, buttonWidth 200, width
		// 900 gives 600 + 600 > 900, so each gap becomes (900 − 600) >> 1 = 150; a negative result
		// is clamped to 0.
		if ((sideSpacing << 1) + (buttonWidth * 3) > scrollBoardParam.width) {
			sideSpacing = Math.max((scrollBoardParam.width - (buttonWidth * 3)) >> 1, 0);
		}

		LinearLayout.LayoutParams spaceLP = new LinearLayout.LayoutParams(sideSpacing,
				LinearLayout.LayoutParams.MATCH_PARENT);

		btnRowLeft.setLayoutParams(spaceLP);
		btnRowRight.setLayoutParams(spaceLP);

		btnRow.addView(okBtn);
		btnRow.addView(btnRowLeft);

		btnRow.addView(eraserBtn);

		btnRow.addView(btnRowRight);

		btnRow.addView(cancelBtn);

		scrollLayout.addView(canvasView);
		scrollLayout.addView(btnRow, ViewGroup.LayoutParams.MATCH_PARENT, confirmRowHeight);

		// OK needs canvasView.canConfirm(). The eraser toggles between pen and eraser on release
		// and then falls through to return false. Cancel closes first and then notifies the
		// listener.
		View.OnTouchListener listener = new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (v.equals(okBtn)) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						v.setBackgroundDrawable(configManager.getOKP());
						return true;
					} else if (event.getAction() != MotionEvent.ACTION_UP) {
						return true;
					}
					v.setBackgroundDrawable(configManager.getOK());
					if (canvasView.canConfirm()) {
						finished = true;
						canvasView.flushBuffer();
						confirmed = true;
						if (confirmListener != null) {
							confirmListener.onConfirm();
						}
						closeSignDialog();

					}
				} else if (v.equals(eraserBtn)) {
					// While erasing, the pressed image is the pen image, which shows the mode the
					// tap will switch to.
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						if (isFluorescence) {
							v.setBackgroundDrawable(configManager
									.getPenP());
						} else {
							v.setBackgroundDrawable(configManager
									.getEraserP());
						}
						return true;
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						if (isFluorescence) {
							v.setBackgroundDrawable(configManager.getEraser());
							canvasView.usePen();
							isFluorescence = false;
						} else {
							v.setBackgroundDrawable(configManager.getPen());
							canvasView.useEraser();
							isFluorescence = true;
						}
					} else {
						return true;
					}
				} else if (v.equals(cancelBtn)) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						v.setBackgroundDrawable(configManager.getCancelP());
						return true;
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						v.setBackgroundDrawable(configManager.getCancel());
						closeSignDialog();
						if (confirmListener != null) {
							if (null != configManager.getBitmapBuffer()) {
								canvasView.flushBuffer();
							}
							confirmListener.onCancel();
						}
						return true;
					} else {
						return true;
					}
				}
				return false;
			}
		};
		okBtn.setOnTouchListener(listener);
		cancelBtn.setOnTouchListener(listener);
		eraserBtn.setOnTouchListener(listener);
	}

	/**
	 * 构建带滚动区域版式对象
	 */
	private void createScrollableLayout() {
		// Builds the Scrollable layout: a SignCanvasView in Scrollable mode above an OK/Cancel
		// row, stored in scrollLayout for getLayout.
		Context context = this.context;
		ConfigManager configManager = this.configManager;
		Drawable background = configManager.getMultiBackgroundScroll();

		int sideSpacing = this.sideSpacing;
		Rect rect = new Rect();

		scrollLayout = new LinearLayout(context);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		scrollLayout.setLayoutParams(layoutParams);
		scrollLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		scrollLayout.setOrientation(LinearLayout.VERTICAL);

		scrollLayout.setBackgroundDrawable(background);
		if (background instanceof NinePatchDrawable) {
			((NinePatchDrawable) background).getPadding(rect);
		}
		final ImageButton okBtn = new ImageButton(context);
		final ImageButton cancelBtn = new ImageButton(context);

		int dsm = configManager.getScreenWidthPixals();
		int dash = configManager.getAppUsableAreaHeight();
		ViewGroup.LayoutParams scrollBoardParam = new ViewGroup.LayoutParams(dsm - rect.left
				- rect.right, dash - confirmRowHeight
				- configManager.dipToPixel(rect.bottom)
				- configManager.dipToPixel(rect.top));
		canvasView = new SignCanvasView(CommentInputType.Scrollable, context,
				scrollBoardParam, configManager, attributes, massWordSize) {
			@Override
			public void loadContent() {
			}

		};
		LinearLayout.LayoutParams btnLP = new LinearLayout.LayoutParams(
				buttonWidth, buttonHeight);
		okBtn.setLayoutParams(btnLP);
		cancelBtn.setLayoutParams(btnLP);

		okBtn.setBackgroundDrawable(configManager.getOK());
		cancelBtn.setBackgroundDrawable(configManager.getCancel());

		LinearLayout btnRow = new LinearLayout(context);
		btnRow.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		btnRow.setGravity(Gravity.CENTER);

		LinearLayout btnRowCenter = new LinearLayout(context);

		// Only one gap sits between the two buttons. Example: gap 300, buttonWidth 200, width 600
		// gives 300 + 400 > 600, so the gap becomes 600 − 400 = 200.
		if (sideSpacing + (buttonWidth << 1) > scrollBoardParam.width) {
			sideSpacing = Math.max(scrollBoardParam.width - (buttonWidth << 1), 0);
		}

		LinearLayout.LayoutParams spaceLP = new LinearLayout.LayoutParams(sideSpacing,
				LinearLayout.LayoutParams.MATCH_PARENT);

		btnRowCenter.setLayoutParams(spaceLP);

		btnRow.addView(okBtn);

		btnRow.addView(btnRowCenter);

		btnRow.addView(cancelBtn);

		scrollLayout.addView(canvasView);
		scrollLayout.addView(btnRow, ViewGroup.LayoutParams.MATCH_PARENT, confirmRowHeight);

		View.OnTouchListener listener = new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (v.equals(okBtn)) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						v.setBackgroundDrawable(configManager.getOKP());
						return true;
					} else if (event.getAction() != MotionEvent.ACTION_UP) {
						return true;
					}
					v.setBackgroundDrawable(configManager.getOK());

					// When recognition is requested and PAD_DIS is set, OK does nothing until the
					// canvas reports the writing as recognised.
					if (commentObj != null && commentObj.isdistinguish
							&& BJCAAnySignOCRObj.getSingleton().PAD_DIS
							&& !canvasView.isDistinguished()) {
						return false;
					}
					if (canvasView.canConfirm()) {
						finished = true;
						canvasView.flushBuffer();
						confirmed = true;
						if (confirmListener != null) {
							confirmListener.onConfirm();
						}
						closeSignDialog();

					}
				} else if (v.equals(cancelBtn)) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						v.setBackgroundDrawable(configManager.getCancelP());
						return true;
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						v.setBackgroundDrawable(configManager.getCancel());
						closeSignDialog();
						if (confirmListener != null) {
							if (null != configManager.getBitmapBuffer()) {
								canvasView.flushBuffer();
							}
							confirmListener.onCancel();
						}
						return true;
					} else {
						return true;
					}
				}
				return false;
			}
		};
		okBtn.setOnTouchListener(listener);
		cancelBtn.setOnTouchListener(listener);
	}

	/**
	 * Builds the Normal layout from top to bottom: a spacer, the commitment label, the edit row
	 * with a delete button, a tiny focus EditText, the handwriting pad over a background
	 * character, and the OK/Cancel row. It dereferences commentObj throughout, so it needs a
	 * CommentObj.
	 */
	private void createNormalLayout() {
		ConfigManager configManager = this.configManager;
		// The background-character size goes to setTextSize unscaled, while the other two sizes
		// are scaled through getFitPxSize.
		float defaultTextRate = 75;
		int defaultTextRate2 = 30;
		int defaultShowWordsTextsRate = 20;

		int defaultTextSizePx = configManager.getFitPxSize(defaultTextRate2);

		float defaultTextHintSizePx = configManager.getFitPxSize(defaultShowWordsTextsRate);

		int doodleFramePaddingLeftPx = (contentWidth - labelWidth) / 2;
		int doodleFrameWidth = backgroundTextWidth;
		int doodleFrameHeight = backgroundTextHeight;

		// Non-positive sizes become the -1 sentinel that later code compares against to choose the
		// default sizes.
		if (commentObj.editBarTextSize <= 0) {
			commentObj.editBarTextSize = -1;
		}

		if (commentObj.currentEditBarTextSize <= 0) {
			commentObj.currentEditBarTextSize = -1;
		}

		// Below 7 inches the delete button is scaled by screenWidth × 0.9 / 600; a 480 px wide
		// screen gives 0.72, so 50 px becomes 36.
		if (configManager.isBelow7InchDevice()) {
			float scaleForSmallScreen = (float) (configManager
					.getScreenWidthPixals() * 0.9 / 600);

			deleteHeight = (int) (deleteHeight * scaleForSmallScreen);
			deleteWidth = (int) (deleteWidth * scaleForSmallScreen);
		}
		normalLayout = new LinearLayout(context);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		normalLayout.setLayoutParams(layoutParams);
		normalLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		normalLayout.setOrientation(LinearLayout.VERTICAL);
		normalLayout.setBackgroundDrawable(configManager
				.getMultipleBackground());

		// 手写板区域
		FrameLayout doodleRootLayout = new FrameLayout(context);
		FrameLayout.LayoutParams fLayoutParams = new FrameLayout.LayoutParams(contentWidth,
				doodleFrameHeight);
		fLayoutParams.topMargin = padding;
		doodleRootLayout.setLayoutParams(fLayoutParams);

		RelativeLayout doodleLayout = new RelativeLayout(context);

		doodleLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));

		doodleLayout.setGravity(Gravity.RIGHT);

		// A 1×10 px focusable EditText with no input type that takes focus; it is added to
		// normalLayout between the edit row and the pad.
		final EditText cursor = new EditText(context);

		cursor.setFocusable(true);
		cursor.setFocusableInTouchMode(true);
		cursor.setLayoutParams(new LinearLayout.LayoutParams(1, 10));

		cursor.setInputType(InputType.TYPE_NULL); // 输入类型为空时，不会自动弹出输入法
		cursor.requestFocus();

		// 签名板背景
		RelativeLayout doodleFrameLayout = new RelativeLayout(context);
		doodleFrameLayout.setLayoutParams(new ViewGroup.LayoutParams(doodleFrameWidth,
				doodleFrameHeight));
		doodleFrameLayout.setBackgroundDrawable(configManager
				.getDoodleFrameWork());

		backgroundTextView = new TextView(context);
		backgroundTextView
				.setLayoutParams(new ViewGroup.LayoutParams(doodleFrameWidth,
						doodleFrameHeight));
		backgroundTextView.setBackgroundDrawable(configManager
				.getDoodleFrameWork());
		backgroundTextView.setTextSize(defaultTextRate);
		backgroundTextView.setGravity(Gravity.CENTER);
		backgroundTextView.setTextColor(Color.parseColor("#5b7b7e80"));

		// If construction throws, the trace is printed and handwritingView keeps its previous
		// value; when that is null, the next line throws and buildView's catch stops the build.
		try {
			int doodleLayoutWidth = contentWidth;
			int doodleLayoutHeight = backgroundTextHeight;
			handwritingView = new SignatureView(context,
					configManager, doodleLayoutWidth,
					doodleLayoutHeight, false, 2, attributes.antialias, true);

		} catch (Throwable e) {
			e.printStackTrace();
		}

		handwritingView.setPenColor(attributes.penColor);
		// The faint background character is shown only when isShowBgText is set; the view is still
		// created and updated either way.
		if (commentObj.isShowBgText) {
			doodleFrameLayout.addView(backgroundTextView);
		}
		doodleLayout.addView(doodleFrameLayout);

		doodleRootLayout.addView(doodleLayout);
		// Added after doodleLayout, so in the FrameLayout the pad is drawn on top of the framed
		// background character.
		doodleRootLayout.addView(handwritingView);

		// 编辑栏区
		RelativeLayout editLayout = new RelativeLayout(context);
		editLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT));

		// Both widths are 0.9 of the screen width in initSizes, so this left padding comes out as
		// 0.
		editLayout.setPadding(doodleFramePaddingLeftPx, 0, 0, 0);

		// 编辑栏内删除区
		final ImageButton deleteBtn = new ImageButton(context);
		RelativeLayout.LayoutParams deleteParams = new RelativeLayout.LayoutParams(
				deleteWidth, deleteHeight);
		deleteParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		deleteParams.addRule(RelativeLayout.CENTER_VERTICAL);
		deleteBtn.setLayoutParams(deleteParams);
		deleteBtn.setBackgroundDrawable(configManager.getDelete());

		// 正文编辑区
		editText = new MaskedEditText(context);

		// Block size is the number of glyph boxes that fit across the edit box; 864 / 50 gives 17.
		// mass_word_width is above 0 after the constructor check, so this cannot divide by zero.
		editText.setBlockSize(editWidth / attributes.mass_word_width);
		editText.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_FLAG_MULTI_LINE);

		editText.setBackgroundDrawable(configManager.getTextBackground());
		editText.setLayoutParams(new ViewGroup.LayoutParams(editWidth,
				editHeight));
		// Before Ice Cream Sandwich the input type is cleared. Later versions call
		// setShowSoftInputOnFocus(false) by reflection, so focusing the box does not open the soft
		// keyboard; a failure there is only printed.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			editText.setInputType(InputType.TYPE_NULL);
		} else {
			try {

				Method method = EditText.class.getMethod(
						"setShowSoftInputOnFocus", new Class[] { boolean.class });
				method.setAccessible(true);
				method.invoke(editText, false);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		editText.setSingleLine(false);
		editText.setTextSize(defaultTextSizePx);
		int lines = defaultShowLines;

		editText.setLines(lines);
		editText.setHorizontallyScrolling(false);
		editText.setLongClickable(false);
		// Any content change, whether an insert or a delete, moves the highlighted character
		// through updateHint.
		editText.setChangeListener(new MaskedEditText.ContentChangeListener() {
			@Override
			public void onContentChanged() {
				updateHint();
			}
		});
		// Tapping the text box wipes any unfinished strokes on the pad.
		editText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				handwritingView.clear();
			}
		});
		editLayout.addView(editText);
		editLayout.addView(deleteBtn);

		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Activity.INPUT_METHOD_SERVICE);

		imm.hideSoftInputFromWindow(editText.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);

		// 承诺语层
		commitmentLabel = new TextView(context);
		commitmentLabel.setLayoutParams(new ViewGroup.LayoutParams(labelWidth,
				labelHeight));

		commitmentLabel.setText(attributes.commitment);
		commitmentLabel.setLineSpacing(configManager.getFitPxSize(16), 1);
		if (commentObj.editBarTextSize != -1) {
			commitmentLabel.setTextSize(commentObj.editBarTextSize);
		} else {
			commitmentLabel.setTextSize(defaultTextHintSizePx);
		}

		if (commentObj.editBarTextColor != -1) {
			commitmentLabel.setTextColor(commentObj.editBarTextColor);
		} else {
			commitmentLabel.setTextColor(Color.parseColor("#7b7e80"));
		}

		commitmentLabel.setEllipsize(TextUtils.TruncateAt.valueOf("END"));

		// Lines = labelHeight / (lineHeight × currentEditBarTextSize). With the -1 sentinel, 384 /
		// (48 × −1) = −8, which the sign flip below turns into 8; a size of 2 gives 4.
		int editBarLines = (int) ((labelHeight) / (commitmentLabel.getLineHeight()
				* commentObj.currentEditBarTextSize));

		if (editBarLines < 0)
			editBarLines = -editBarLines;

		commitmentLabel.setLines(editBarLines);

		// The commitment must have at least one character, because subSequence(0, 1) and the
		// first-character span below index it directly.
		commentText = commitmentLabel.getText();
		wordCount = commentText.length();

		// 将第1个字显示为大字体
		SpannableString sText = new SpannableString(commentText);

		// Enlarges the first character so it is highlighted before anything has been written.
		if (commentObj.currentEditBarTextSize == -1) {
			sText.setSpan(new RelativeSizeSpan(largeHintScale), 0, 1,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else {
			sText.setSpan(new RelativeSizeSpan(commentObj.currentEditBarTextSize), 0,
					1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		commitmentLabel.setText(sText);

		backgroundTextView.setText(commentText.subSequence(0, 1));

		handwritingView.setListener(new SignatureView.SignListener() {

			@Override
			public void onComplete() {
				// Ignores completions with no new strokes, and clears the flag so the same strokes
				// are not captured twice.
				if (!handwritingView.hasDrawn) {
					return;
				}
				handwritingView.hasDrawn = false;
				// Dividing by SPAN_MARKER_LENGTH turns text length into a count of written
				// characters. Example: with wordCount 6, a length of 20 means 5 are written, so
				// one more is accepted; at 24 the input is complete.
				if ((editText.getAlignedCursor() / SPAN_MARKER_LENGTH) < wordCount
						&& editText.getContent().length() / SPAN_MARKER_LENGTH < wordCount) {
					// When recognition is on and PHONE_DIS is set, capture is deferred to
					// MSG_DISTINGUISH, which checks the strokes and the network before any glyph
					// is inserted.
					if (commentObj.isdistinguish
							&& BJCAAnySignOCRObj.getSingleton().PHONE_DIS) {
						Message msg = messageHandler.obtainMessage();
						msg.what = MSG_DISTINGUISH;
						messageHandler.sendMessage(msg);
						return;
					}
					// captureBitmap returns null if reading the pad fails; the message is still
					// posted with that value.
					Bitmap multiBp = captureBitmap();

					Message msg = messageHandler.obtainMessage();
					msg.what = MSG_CAPTURE_MASS_IMAGE;
					msg.obj = multiBp;
					messageHandler.sendMessage(msg);
					return;
				}
				// 签字文本已输入完毕
				Message msg = messageHandler.obtainMessage();
				msg.what = MSG_TEXT_COMPLETED;
				messageHandler.sendMessage(msg);
			}
		});
		final ImageButton okBtn = new ImageButton(context);
		final ImageButton cancelBtn = new ImageButton(context);

		LinearLayout.LayoutParams btnLP = new LinearLayout.LayoutParams(
				buttonWidth, buttonHeight);
		okBtn.setLayoutParams(btnLP);
		cancelBtn.setLayoutParams(btnLP);

		okBtn.setBackgroundDrawable(configManager.getOK());
		cancelBtn.setBackgroundDrawable(configManager.getCancel());

		LinearLayout btnRow = new LinearLayout(context);
		btnRow.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		btnRow.setGravity(Gravity.CENTER);

		// Fixed scaled gap of 100 between OK and Cancel; unlike the canvas layouts, it is not
		// shrunk to fit.
		LinearLayout btnRowCenter = new LinearLayout(context);
		btnRowCenter.setLayoutParams(new LinearLayout.LayoutParams(
				configManager.getFitPxSize(100),
				LinearLayout.LayoutParams.MATCH_PARENT));

		btnRow.addView(okBtn);
		btnRow.addView(btnRowCenter);
		btnRow.addView(cancelBtn);

		View commitView = new TextView(context); // 顶部间隔
		normalLayout.addView(commitView, contentWidth, topMarginPx);

		normalLayout.addView(commitmentLabel, labelWidth,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		normalLayout.addView(editLayout, contentWidth, editHeight);
		normalLayout.addView(cursor);

		normalLayout.addView(doodleRootLayout, contentWidth,
				backgroundTextHeight);
		normalLayout.addView(btnRow, contentWidth, bottomRowHeight);

		// OK is ignored when nothing has been written, while the pad is scrolling, or after a
		// confirm. Fewer glyphs than wordCount posts MSG_INPUT_INCOMPLETE; with wordCount 6, a
		// length of 20 is 5 glyphs, so it is rejected.
		View.OnTouchListener listener = new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (v.equals(okBtn)) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						v.setBackgroundDrawable(configManager.getOKP());
						return true;
					} else if (event.getAction() != MotionEvent.ACTION_UP) {
						return true;
					}
					v.setBackgroundDrawable(configManager.getOK());

					if (0 == editText.length()) {// 句段未输入
						return false;
					} else {
						// 滚动播放未完毕
						if (handwritingView.scrolling || finished) {
							return false;
						}
						if ((editText.getEditableText().length() / SPAN_MARKER_LENGTH) < wordCount) {
							Message msg = messageHandler.obtainMessage();
							msg.what = MSG_INPUT_INCOMPLETE;
							messageHandler.sendMessage(msg);
							return false;
						} else {
							finished = true;
							confirmed = true;
							if (confirmListener != null) {
								confirmListener.onConfirm();
							}
							closeSignDialog();
						}
					}
				} else if (v.equals(cancelBtn)) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						v.setBackgroundDrawable(configManager.getCancelP());
						return true;
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						// This cancel closes the screen first and then calls onCancel; it does not
						// flush a canvas buffer.
						v.setBackgroundDrawable(configManager.getCancel());
						closeSignDialog();
						if (confirmListener != null) {
							confirmListener.onCancel();
						}
						return true;
					} else {
						return true;
					}
				} else if (v.equals(deleteBtn)) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						v.setBackgroundDrawable(configManager.getDeleteP());
						return true;
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						v.setBackgroundDrawable(configManager.getDelete());

						// Both branches call editText.deleteChar() and clear the pad only when it
						// reports that something was deleted.
						if (editText.getSelectionStart() == editText.length()) {
							if (editText.deleteChar()) {
								handwritingView.clear();
							}
						} else {
							if (editText.deleteChar()) {
								handwritingView.clear();
							}
						}
					} else {
						return true;
					}
				}
				return false;
			}
		};

		okBtn.setOnTouchListener(listener);
		cancelBtn.setOnTouchListener(listener);
		deleteBtn.setOnTouchListener(listener);
	}

	/**
	 * 构造版面
	 */
	public void buildView() {
		// Builds the layout for the chosen type. Any Throwable is printed and swallowed, so after
		// a failure getLayout returns whatever layout was stored earlier, or null.
		CommentInputType inputType = this.inputType;

		try {
			if (inputType == CommentInputType.Normal) {
				createNormalLayout();
			} else if (inputType == CommentInputType.WhiteBoard) {
				createWhiteBoardLayout();
			} else if (inputType == CommentInputType.Scrollable) {
				createScrollableLayout();
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}

	}

	/**
	 * Only the Scrollable canvas offers a scroll bitmap; other types return null.
	 */
	public Bitmap getScrollableBitmap() {
		if (this.inputType == CommentInputType.Scrollable) {
			return this.canvasView.getScrollBitmap();
		} else {
			return null;
		}
	}

	/**
	 * In Normal mode, stitches the glyph bitmaps into rows in span-index order. With 3 per row and
	 * 50×75 glyphs: glyphs 0–2 form a 150×75 strip, glyph 3 starts a 150×150 image at (0,75), and
	 * glyphs 4–5 go to (50,75) and (100,75). The other modes return the canvas bitmap.
	 */
	public Bitmap getCommentBitmap() {
		CommentInputType inputType = this.inputType;
		if (inputType == CommentInputType.Normal) {
			Editable editableText = editText.getEditableText();
			// 取出所有图片span
			DialogPage[] spans = editableText.getSpans(0, editableText.length(),
					DialogPage.class);
			// 排序
			for (int i = 0; i < spans.length; i++) {
				for (int j = i; j < spans.length; j++) {
					if (spans[j].index < spans[i].index) {
						DialogPage temp = spans[i];
						spans[i] = spans[j];
						spans[j] = temp;
					}
				}
			}

			Paint paint = new Paint(Paint.DITHER_FLAG);
			Bitmap first = null;
			int x = 0;
			int y = 0;
			// The row length comes from attributes, which the constructor keeps above zero, so i %
			// wordsInRow cannot divide by zero.
			short wordsInRow = (short) this.attributes.mass_words_in_single_line;
			int rowBottom = 0;
			for (int i = 0; i < spans.length; i++) {
				if (first == null) {
					first = ((BitmapDrawable) spans[i].getDrawable()).getBitmap();
					// With no spans the loop never runs and null is returned; a null first bitmap
					// also returns null.
					if (first == null) {
						return null;
					}
					// Every row's height is taken from the first glyph, so glyphs are expected to
					// share one height.
					rowBottom = first.getHeight();
				} else {
					Bitmap next = ((BitmapDrawable) spans[i].getDrawable())
							.getBitmap();
					if (i % wordsInRow == 0) { // 换行了
						// A new row keeps the width of the first row, so later rows are clipped to
						// that width.
						Bitmap newOne = Bitmap.createBitmap(first.getWidth(),
								first.getHeight() + rowBottom,
								Bitmap.Config.ARGB_8888);
						Canvas canvas = new Canvas();
						canvas.setBitmap(newOne);
						canvas.drawBitmap(first, 0, 0, paint);

						canvas.drawBitmap(next, 0, 0 + first.getHeight(), paint);
						y += rowBottom;
						first = newOne.copy(Bitmap.Config.ARGB_8888, true);
						x = next.getWidth();
					} else if (y != 0) { // 已经换过行了
						Bitmap newOne = first
								.copy(Bitmap.Config.ARGB_8888, true);
						Canvas canvas = new Canvas();
						canvas.setBitmap(newOne);
						canvas.drawBitmap(next, x, y, paint);
						x += next.getWidth();
						first = newOne.copy(Bitmap.Config.ARGB_8888, false);
					} else {
						int newWidth = first.getWidth() + next.getWidth();
						int newHeight = first.getHeight();
						Bitmap newOne = Bitmap.createBitmap(newWidth,
								newHeight, Bitmap.Config.ARGB_8888);
						Canvas canvas = new Canvas();
						canvas.setBitmap(newOne);
						canvas.drawBitmap(first, 0, 0, paint);
						int offsetX = 0 + first.getWidth();
						canvas.drawBitmap(next, offsetX, y, paint);
						first = newOne.copy(Bitmap.Config.ARGB_8888, false);
					}
				}
			}
			// Keeps the sorted order so that getSpans returns the spans in writing order after
			// this call.
			this.spans = spans;
			return first;
		}

		if ((inputType == CommentInputType.Scrollable)
				|| (inputType == CommentInputType.WhiteBoard)) {

			return this.canvasView.getSignBitmap();
		} else {
			return null;
		}

	}

	public DialogPage[] getSpans() {
		return spans;
	}

	/**
	 * 释放
	 */
	public void release() {
		// Nulls the view after releasing it, so a second call does nothing.
		if (null != handwritingView) {
			handwritingView.release();
			handwritingView = null;
		}
	}

	/**
	 * 线程处理器
	 */
	Handler resultHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case MSG_RECOGNIZE: // 识别
					// Repeats the capture-or-complete decision from onComplete for the character
					// that has just been checked.
					handwritingView.hasDrawn = false;
					// 获取末尾的位置以及文本长度
					int tl = editText.getAlignedCursor() / SPAN_MARKER_LENGTH;
					if (tl < wordCount
							&& editText.getContent().length() / SPAN_MARKER_LENGTH < wordCount) {
						Bitmap multiBp = captureBitmap();
						Message omsg = messageHandler.obtainMessage();
						omsg.what = MSG_CAPTURE_MASS_IMAGE;
						omsg.obj = multiBp;
						messageHandler.sendMessage(omsg);
						break;
					}
					Message cmsg = messageHandler.obtainMessage();
					cmsg.what = MSG_TEXT_COMPLETED;
					messageHandler.sendMessage(cmsg);
					return;
				case MSG_NO_NETWORK: // 无网络提示

					Toast.makeText(context.getApplicationContext(), "当前没有可用网络无法识别！",
							duration).show();
					handwritingView.clear();
					break;
				case MSG_DISTINGUISH_ERROR: // 识别错误提示
					// Result "-1" shows the configured error text unless that text is empty; any
					// other result is only logged. Both paths then wipe the pad. distinguishResult
					// must be non-null when this message arrives.
					if (distinguishResult.equals("-1")) {
						if (!commentObj.distinguishErrorText.equals("")) {
							Toast.makeText(context.getApplicationContext(),
									commentObj.distinguishErrorText, duration).show();
						}
					} else {
						Log.e("distinguish error code:", distinguishResult);
					}

					handwritingView.clear();
					break;
				default:
					break;
			}
		}

	};

	/**
	 * Read only by the MSG_DISTINGUISH_ERROR case; this class never assigns it.
	 */
	String distinguishResult;

	/**
	 * A separate class that holds a reference back to this dialog and switches on the MSG_ codes.
	 */
	@SuppressLint("HandlerLeak")
	private Handler messageHandler = new SignCommentDialogHandler(this);

	/**
	 * 更新span图标
	 */
	final void updateSpanImages(DialogPage preSpan, DialogPage nextSpan) {
		// Scales the glyphs on each side of the cursor to splitX × boundaryWidth and passes them
		// to the pad; a missing side is passed as null.
		Bitmap pre = preSpan == null ? null : Bitmap.createScaledBitmap(
				((BitmapDrawable) preSpan.getDrawable()).getBitmap(),
				handwritingView.splitX, handwritingView.boundaryWidth, true);
		Bitmap next = nextSpan == null ? null : Bitmap.createScaledBitmap(
				((BitmapDrawable) nextSpan.getDrawable()).getBitmap(),
				handwritingView.splitX, handwritingView.boundaryWidth, true);
		handwritingView.composeBitmaps(pre, next);
	}

	/**
	 * 更新承诺语提示信息
	 * 
	 */
	final void updateHint() {

		// Glyph count and cursor index come from editText offsets divided by four. Example: a
		// 5-character text with the cursor at offset 8 gives position 2, so the third character
		// turns red and large and appears behind the pad. When the written count equals the text
		// length, the done message replaces the label.
		SpannableString buffer = new SpannableString(commentText);

		int position = editText.getAlignedCursor() / SPAN_MARKER_LENGTH;

		int writtenCount = editText.getContent().length() / SPAN_MARKER_LENGTH;

		if (writtenCount == commentText.length()) {
			commitmentLabel.setText("您已输入完毕！");
			backgroundTextView.setText("");
			return;
		}

		// A cursor outside the text leaves the label and background character unchanged.
		if (position >= 0 && position < commentText.length()) {
			// 放大并标红当前待输入的字
			if (commentObj.currentEditBarTextSize == -1) {
				buffer.setSpan(new RelativeSizeSpan(largeHintScale), position,
						position + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else {
				buffer.setSpan(new RelativeSizeSpan(commentObj.currentEditBarTextSize),
						position, position + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}

			buffer.setSpan(new ForegroundColorSpan(Color.RED), position, position + 1,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			backgroundTextView.setText(commentText.subSequence(position, position + 1));

			commitmentLabel.setText(buffer);
		}
	}

	/**
	 * 获取带有手写板信息的截图
	 * 
	 * @return 截图（Bitmap）
	 */
	private Bitmap captureBitmap() {
		// Takes the stroked region from the pad, resets the pad, and scales the image down to fit
		// the glyph box while keeping its aspect ratio. If reading the pad throws, it returns null
		// without resetting.
		MassWordLayout bounds = massWordSize;
		Bitmap bt = null;

		try {

			bt = handwritingView.getRegionBitmap();

		} catch (Throwable e) {
			return null;
		}
		handwritingView.reset();

		if (bt != null) {

			float biWidth = bt.getWidth(), biHeight = bt.getHeight();
			// Compares aspect ratios to choose the limiting side. With a 50×75 box (0.667): a
			// 200×400 image (0.5) is height-bound and becomes 37×75; a 300×200 image (1.5) is
			// width-bound and becomes 50×33.
			if ((float) bounds.wordWidth / bounds.wordHeight >= biWidth / biHeight) {
				// An image already smaller than the box on the limiting side is kept at its
				// original size.
				if (!(biHeight < bounds.wordHeight)) {
					Rect src = new Rect(0, 0, bt.getWidth(), bt.getHeight());

					Rect dst = new Rect(0, 0, (int) (bounds.wordHeight / biHeight
							* biWidth), bounds.wordHeight);

					Bitmap bBitmap = Bitmap.createBitmap(dst.width(),
							dst.height(), Bitmap.Config.ARGB_8888);

					Canvas canvas = new Canvas(bBitmap);
					canvas.drawBitmap(bt, src, dst, new Paint(
							Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
					// The source is recycled only after it has been drawn into the scaled copy.
					bt.recycle();
					bt = bBitmap;
				}
			} else {
				if (!(biWidth < bounds.wordWidth)) {
					Rect src = new Rect(0, 0, bt.getWidth(), bt.getHeight());

					Rect dst = new Rect(0, 0, bounds.wordWidth, (int) (bounds.wordWidth / biWidth
							* biHeight));

					Bitmap bBitmap = Bitmap.createBitmap(dst.width(),
							dst.height(), Bitmap.Config.ARGB_8888);

					Canvas canvas = new Canvas(bBitmap);
					canvas.drawBitmap(bt, src, dst, new Paint(
							Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
					bt.recycle();
					bt = bBitmap;
				}
			}
		}
		return bt;
	}

	/**
	 * 关闭签字Dialog
	 */
	private void closeSignDialog() {
		// Frees the canvas, finishes the registered Activity and clears the static reference, then
		// frees the handwriting pad through release().
		if (canvasView != null) {
			canvasView.release();
		}
		if (activity != null) {
			activity.finish();
		}

		activity = null;
		release();

	}

	/**
	 * 转换cs为全角
	 * 
	 * @param cs
	 *            字符串
	 * @return 全角后的字符串
	 */
	public String toFullWidth(CharSequence cs) {
		// Maps a space to the ideographic space U+3000 and shifts printable ASCII (33–126) by
		// 65248 into the full-width block; for example, 'A' (65) becomes 65313. All other
		// characters are left unchanged.
		char[] value = cs.toString().toCharArray();
		for (int i = 0; i < value.length; i++) {
			if (value[i] == ' ') {
				value[i] = 0x3000;
			} else if (value[i] < 127 && value[i] > ' ') {
				value[i] += 65248;
			}
		}
		return new String(value);
	}

	/**
	 * 获取版面
	 * 
	 * @param type 输入类型
	 * @return 版面
	 */
	public static View getLayout(CommentInputType type) {
		// Normal returns normalLayout and every other type returns scrollLayout. Both are static
		// and are null until buildView has created them.
		if (CommentInputType.Normal == type) {
			return normalLayout;
		}
		return scrollLayout;
	}

	/**
	 * The stored Activity is finished by closeSignDialog, so it should be set before the user can
	 * confirm or cancel.
	 */
	public static void setActivity(Activity act) {
		activity = act;
	}

}
