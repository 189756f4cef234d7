/*
 * Builds and shows a modal Android dialog where a user writes a mass seal, and turns what they
 * wrote into a bitmap. The constructor checks the layout values in SignatureObj and scales every
 * pixel size through ConfigManager. show() builds one of several layouts, chosen by mode. In
 * Normal mode, each stroke batch that ends on the SignatureView is cropped by captureWord and
 * posted to the Handler, which inserts it into the FaceEditText as a four-character "face" span
 * and moves the prompt highlight to the next character. The other modes delegate drawing to
 * PagedSignView or TwoScreenSignView. getSignatureBitmap later stitches the spans or asks the view
 * for its image.
 */
package cn.org.bjca.anysign.android.R3.api;

import android.annotation.SuppressLint;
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
import android.text.style.RelativeSizeSpan;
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

import cn.org.bjca.anysign.android.R3.api.Interface.OnConfirmListener;
import cn.org.bjca.anysign.android.R3.api.config.ConfigManager;
import cn.org.bjca.anysign.android.R3.api.keys.KeyConfig;
import cn.org.bjca.anysign.android.R3.api.keys.RsaKeyConfig;
import cn.org.bjca.anysign.android.R3.api.exceptions.BadFormatException;
import cn.org.bjca.anysign.android.R3.api.exceptions.ConfigNotFoundException;
import cn.org.bjca.anysign.android.R3.api.view.FaceEditText;
import cn.org.bjca.anysign.android.R3.api.view.PagedSignView;
import cn.org.bjca.anysign.android.R3.api.view.SignatureView;
import cn.org.bjca.anysign.android.R3.api.view.SpannableTextView;
import cn.org.bjca.anysign.android.R3.api.view.TaggedImageSpan;
import cn.org.bjca.anysign.android.R3.api.view.TwoScreenSignView;
import cn.org.bjca.anysign.android.R3.api.view.ZoomMatrix;
import cn.org.bjca.anysign.android.R3.api.pen.SealCanvas;

import java.lang.reflect.Method;

/**
 * Holds per-dialog state: the chosen mode, the scaled sizes, the widgets built by show(), and the
 * finished flag. Create one instance per dialog, call setOnConfirmListener, and then show(); the
 * bitmap getters only return data once the matching build method has created its views.
 */
public class MassInputDialog {
    
	private Context context;

	private MassInputType mode;

	/**
	 * Supplies drawables, screen metrics and getFitPxSize scaling. Every pixel field below is
	 * derived from it in the constructor.
	 */
	ConfigManager config;

	/**
	 * Size of the OK and cancel buttons in pixels. The Scrollable and WhiteBoard layouts may
	 * shrink their buttons or gaps when this does not fit the view width.
	 */
	private int buttonWidth;

	private int buttonHeight;

	/**
	 * Gap between toolbar buttons. It starts at 200 and is passed through getFitPxSize at the end
	 * of the constructor.
	 */
	private int wordSpacing;
	
	/**
	 * Only set by buildTwoScreenDialog; the other build methods leave it null.
	 */
	TwoScreenSignView twoScreenView;
	
    /**
     * writeView is created by the WhiteBoard and Scrollable builders; inkCanvas is created by the
     * Normal builder and is set to null again by releaseInkCanvas when the dialog is dismissed.
     */
    PagedSignView writeView;
    SignatureView inkCanvas;
    /**
     * Target width and height of one captured character, plus the number of characters per row.
     * Both captureWord and the sign views use it.
     */
    private SealCanvas.MassWordLayout wordSize;
    
    /**
     * widget holding input value
     */
    FaceEditText editText;

    /**
     * widget showing hint text
     */
    SpannableTextView promptView;
    /**
     * Large single-character preview behind the ink canvas, showing the prompt character that
     * should be written next.
     */
    TextView hintView;

    /**
     * Created anew on each build. dismissDialog relies on it being non-null.
     */
    Dialog dialog;
    OnConfirmListener confirmListener;

    public boolean busy;
    
    /**
     * The commitment text as read back from promptView. Its length becomes wordCount, the number
     * of faces needed before Normal mode accepts OK.
     */
    CharSequence promptText;
    int wordCount;

    private SignatureObj signatureObj;

    /**
     * Saved face spans. On the way in they are re-appended by restoreSpans; getSignatureBitmap
     * replaces them with the spans sorted by index.
     */
    private TaggedImageSpan[] faceSpans;
    /**
     * Set once a confirm succeeds. After that, Normal mode ignores further OK presses.
     */
    boolean finished = false;

	/**
	 * Layout sizes in pixels, all from getFitPxSize. buildNormalDialog rescales them in place on
	 * devices below 7 inches.
	 */
	private int widthPx, gapPx, boxWidthPx, boxHeightPx;
	private int scrollWidthPx, bottomHeightPx, previewWidthPx,
			previewHeightPx, toolbarHeightPx, lineHeightPx, deleteWidthPx,
			deleteHeightPx;

	/**
	 * Zero means the Dialog is built with the platform's default theme.
	 */
	private int themeStyle = 0;
	
	/**
	 * Message codes for the handler, which applies every UI change from ink capture on the
	 * handler's thread.
	 */
	private static final int MSG_APPEND_FACE = 1;
	private static final int MSG_REMOVE_FACE = 2;
	private static final int MSG_INPUT_EMPTY = 3;
	private static final int MSG_INPUT_DONE = 4;
	private static final int MSG_CONFIRM_INFO = 5;

	private static final int DEFAULT_SPACING_DP = 20;
	private static final int DEFAULT_TITLE_SIZE = 75;
	/**
	 * Length of the "face" placeholder string. Every captured character occupies exactly this many
	 * characters in the edit text, so text offsets divided by it give face indexes.
	 */
	private static final int FACE_TAG_LENGTH = 4;

	/**
	 * Relative size applied to the highlighted next prompt character.
	 */
	private static final float TITLE_SCALE = 1.8f;

	/**
	 * Sets the style used when the dialog is created
	 * 
	 * @param styleResID
	 *            the resource id of style
	 */
	public void setThemeStyle(int styleResID) {
		themeStyle = styleResID;
	}

	/**
	 * Create a dialog for inputting mass seal
	 * 
	 * @param type
	 *            type of input dialog; types other than Scrollable,
	 *            WhiteBoard and Normal fall back to Scrollable
	 */
	public MassInputDialog(MassInputType type, Context context,
			SignatureObj signatureObj, ConfigManager config,
			TaggedImageSpan[] faceSpans, int buttonWidth, int buttonHeight) {

		// Defaults that stay in force unless a valid type is given; wordCount is later replaced by
		// the prompt length in Normal mode.
		mode = MassInputType.Scrollable;
		wordSpacing = 200;
		wordCount = 40;
		// Created with the no-argument constructor, so it is bound to the looper of the thread
		// that builds this object. Its messages refer to the widgets built by show().
		handler = new Handler() {
	        @Override
	        public final void handleMessage(Message msg) {
	        	
	        	// Null messages are ignored. Every other message falls through to the base class
	        	// after the switch.
	        	if (msg == null) {
	        		return;
	        	}

	        	switch (msg.what) {
	        	case MSG_APPEND_FACE:
	        		// Wraps the captured bitmap in a span that replaces the four "face"
	        		// characters.
	        		TaggedImageSpan imageSpan = new TaggedImageSpan(MassInputDialog.this.context, (Bitmap) msg.obj);

	        		final SpannableString spannable = new SpannableString("face");
	        		// index is a character offset aligned to the face grid, so index /
	        		// FACE_TAG_LENGTH is the slot of the new face; for example, an offset of 8 is
	        		// slot 2.
	        		final int index = editText.getAlignedSelection();
	        		final int caret = editText.getSelectionStart();
	        		Editable input = editText.getEditableText();

	        		// When the new face fills the last slot, wordCount - 1, the prompt shows a
	        		// completion text.
	        		if (index / FACE_TAG_LENGTH == wordCount - 1) {
	        			promptView.setText("输入完成！");
	        		}

	        		// A caret that is negative or at the end of the text means the face is
	        		// appended rather than inserted.
	        		if (caret < 0 || caret >= editText.length()) {// not in the edit view
	        			imageSpan.index = index / FACE_TAG_LENGTH;

	        			// editText position
	        			spannable.setSpan(imageSpan, 0, FACE_TAG_LENGTH,
	        					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	        			editText.appendText(spannable);

	        		} else {
	        			imageSpan.index = index / FACE_TAG_LENGTH;

	        			// Inserting in the middle shifts every existing span at or after the new
	        			// slot up by one, so the indexes stay a gap-free order. For example, with
	        			// spans 0, 1 and 2, inserting at offset 4 gives the new span index 1 and
	        			// renumbers the old 1 and 2 to 2 and 3.
	        			TaggedImageSpan[] isBefore = input.getSpans(0, input.length(),
	        					TaggedImageSpan.class);

	        			// mark the later span behind
	        			for (int i = 0; i < isBefore.length; i++) {
	        				if (isBefore[i].index >= imageSpan.index) {
	        					isBefore[i].index++;
	        				}
	        			}

	        			// editText position
	        			spannable.setSpan(imageSpan, 0, FACE_TAG_LENGTH,
	        					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	        			editText.insertText(index, spannable);

	        			// Only the insert path calls updateHint directly; here the highlight moves
	        			// to the slot after the inserted face.
	        			updateHint();
	        		}
	        		// Runs after either path, once the face is in the text.
	        		inkCanvas.startScrollAnimation();
	        		break;

	        	case MSG_REMOVE_FACE:
	        		// msg.obj carries a character offset. It is turned into a face slot, and the
	        		// faces on each side of that slot are shown as a pair.
	        		int pos = (Integer) msg.obj;
	        		Editable inp = editText.getEditableText();
	        		TaggedImageSpan[] isBefore = inp.getSpans(0, inp.length(),
	        				TaggedImageSpan.class);
	        		pos = pos / FACE_TAG_LENGTH;
	        		if (isBefore.length == 0) {
	        			break;
	        		}
	        		
	        		// Slot 0 has no left neighbour, and a slot equal to the span count has no
	        		// right one; any other slot shows both neighbours.
	        		if (pos == 0) {
	        			showFacePair(null, isBefore[0]);
	        		} else if (pos == isBefore.length) {
	        			showFacePair(isBefore[pos - 1], null);
	        		}else
	        		showFacePair(isBefore[pos - 1], isBefore[pos]);
	        		break;
	        	// Clears the strokes and asks the user to write inside the input box.
	        	case MSG_INPUT_EMPTY:
	                inkCanvas.clear();
	                Toast.makeText(MassInputDialog.this.context, "请在输入框内输入", Toast.LENGTH_LONG).show();
	        		break;
	        	// Clears the strokes and the large hint once every character has been written.
	        	case MSG_INPUT_DONE:
	        		Toast.makeText(MassInputDialog.this.context, "您已输入完毕", Toast.LENGTH_LONG).show();
	                inkCanvas.clear();
	                hintView.setText("");
	        		break;
	        	case MSG_CONFIRM_INFO:
	                Toast.makeText(MassInputDialog.this.context, "请您将确认信息输入完毕", Toast.LENGTH_LONG).show();
	        		break;
	        	default:
	        		break;
	        	}
	            super.handleMessage(msg);
	        }
	    };

		// Any other type, including null and TwoScreen, leaves mode at Scrollable, so show() never
		// reaches the TwoScreen builder through this constructor.
		if (type != null && (type == MassInputType.Scrollable || type == MassInputType.WhiteBoard||type==MassInputType.Normal)) {
			mode = type;
		}
		
		this.context = context;
		this.buttonWidth = buttonWidth;
		this.buttonHeight = buttonHeight;
		this.faceSpans = faceSpans;
		this.config = config;

		this.signatureObj = signatureObj;
		// Lets the config refresh its metrics before any size below is computed from it.
		config.checkNeedReConfig();
		
		// If any one of the three values is zero or negative, all three are replaced, and the row
		// length becomes 25.
		if (signatureObj.mass_word_width <= 0 || signatureObj.mass_word_height <= 0 || signatureObj.mass_words_in_single_line <= 0) {
			ZoomMatrix.logWarning("mass_word_width, mass_word_height, mass_words_in_single_line must be > 0, ignoring your value");
			
			signatureObj.mass_word_width = SignatureObj.DEFAULT_MASS_WORD_WIDTH;
			signatureObj.mass_word_height = SignatureObj.DEFAULT_MASS_WORD_HEIGHT;
			signatureObj.mass_words_in_single_line = 25;
		}
		
		// Built after the check above, so the layout always has positive dimensions.
		this.wordSize = new SealCanvas.MassWordLayout(this.signatureObj.mass_word_width, this.signatureObj.mass_word_height, this.signatureObj.mass_words_in_single_line);

		// Design-unit values converted to pixels for the current screen. buildNormalDialog may
		// scale them again.
		this.widthPx = config.getFitPxSize(600);
		this.gapPx = config.getFitPxSize(15);
		
		this.boxWidthPx = config.getFitPxSize(500);
		this.boxHeightPx = config.getFitPxSize(105);
		this.scrollWidthPx = config.getFitPxSize(500);
		this.bottomHeightPx = config.getFitPxSize(180);
		this.previewWidthPx = config.getFitPxSize(300);
		this.previewHeightPx= config.getFitPxSize(300);
		
		this.toolbarHeightPx = config.getFitPxSize(55);
		this.lineHeightPx = config.getFitPxSize(100);
		
		this.deleteWidthPx = config.getFitPxSize(50);
		this.deleteHeightPx= config.getFitPxSize(50);
		
		// Scales the gap, which is 200 before this line.
		this.wordSpacing = config.getFitPxSize(this.wordSpacing);
	}

	/**
	 * Recomputes the same pixel sizes from the config as the constructor does, with the same
	 * design values.
	 */
	private void refreshSizes(){
		this.widthPx = config.getFitPxSize(600);
		this.gapPx = config.getFitPxSize(15);
		
		this.boxWidthPx = config.getFitPxSize(500);
		this.boxHeightPx = config.getFitPxSize(105);
		this.scrollWidthPx = config.getFitPxSize(500);
		this.bottomHeightPx = config.getFitPxSize(180);
		this.previewWidthPx = config.getFitPxSize(300);
		this.previewHeightPx= config.getFitPxSize(300);
		
		this.toolbarHeightPx = config.getFitPxSize(55);
		this.lineHeightPx = config.getFitPxSize(100);
		
		this.deleteWidthPx = config.getFitPxSize(50);
		this.deleteHeightPx= config.getFitPxSize(50);
		
		this.wordSpacing = config.getFitPxSize(this.wordSpacing);
	}
	
	public final void setOnConfirmListener(OnConfirmListener listener) {
		confirmListener = listener;
	}
	
	
    /**
     * Assigned in the constructor. Messages are sent from the ink canvas end listener.
     */
    @SuppressLint("HandlerLeak")
	Handler handler;
    
	/**
	 * Builds the two-screen layout: a TwoScreenSignView filling the usable area above a toolbar
	 * with OK and cancel, shown in an untitled, non-cancelable dialog. OK only confirms once the
	 * view reports isReady; otherwise the press is not consumed.
	 */
	private void buildTwoScreenDialog() throws Throwable {

		Context context = this.context;

		ConfigManager myConfig = this.config;

		final Drawable RE = myConfig.getTwoScreenMainBg();
		final Rect padding = new Rect();

		LinearLayout mainL = new LinearLayout(this.context);
		mainL.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		mainL.setGravity(Gravity.CENTER_HORIZONTAL);
		mainL.setOrientation(LinearLayout.VERTICAL);
		mainL.setBackgroundDrawable(RE);

		// Only a nine-patch background supplies padding; any other drawable leaves the Rect at
		// zero.
		if (RE instanceof NinePatchDrawable) {
			((NinePatchDrawable) RE).getPadding(padding);

		}

		final ImageButton ok = new ImageButton(context);
		final ImageButton cancel = new ImageButton(context);

		// The sign view takes the screen width minus the horizontal background padding, and the
		// usable height minus the toolbar and the vertical padding, which is converted with
		// dipToPixel.
		ViewGroup.LayoutParams vlp = new ViewGroup.LayoutParams(
				myConfig.getScreenWidthPixals() - padding.left - padding.right,
				myConfig.getAppUsableAreaHeight() - toolbarHeightPx
						- myConfig.dipToPixel(padding.bottom)
						- myConfig.dipToPixel(padding.top));
		
		
		// Receives the commitment text and the word layout, so it can lay out the characters
		// itself.
		twoScreenView = new TwoScreenSignView(context, vlp, myConfig,
				signatureObj.commitment, wordSize);
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
				buttonWidth, buttonHeight);
		ok.setLayoutParams(llp);
		cancel.setLayoutParams(llp);
		ok.setBackgroundDrawable(myConfig.getOK());
		cancel.setBackgroundDrawable(myConfig.getCancel());

		LinearLayout buttonContainer = new LinearLayout(context);
		buttonContainer.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		buttonContainer.setGravity(Gravity.CENTER);

		LinearLayout spacer0 = new LinearLayout(context);
		LinearLayout spacer1 = new LinearLayout(context);
		LinearLayout spacer2 = new LinearLayout(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				myConfig.getFitPxSize(200), LinearLayout.LayoutParams.MATCH_PARENT);

		spacer0.setLayoutParams(params);
		spacer1.setLayoutParams(params);
		spacer2.setLayoutParams(params);

		buttonContainer.addView(ok);
		buttonContainer.addView(spacer0);
		buttonContainer.addView(cancel);

		mainL.addView(twoScreenView);
		mainL.addView(buttonContainer,
				LinearLayout.LayoutParams.MATCH_PARENT, toolbarHeightPx);

		// One listener serves both buttons. DOWN shows the pressed drawable and UP restores the
		// normal one before acting. Events on other views return false.
		View.OnTouchListener l = new View.OnTouchListener() {

			@Override
			public final boolean onTouch(View v, MotionEvent event) {

				if (v.equals(ok)) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						v.setBackgroundDrawable(config.getOKP());
						return true;
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						v.setBackgroundDrawable(config.getOK());

						// When the view is not ready, the UP event returns false and the dialog
						// stays open.
						if (twoScreenView.isReady()) {
							finished = true;
							twoScreenView.load();

							if (confirmListener != null) {
								confirmListener.onConfirm();
							}
							dismissDialog();
						}
					} else {
						return true;
					}

				} else if (v.equals(cancel)) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						v.setBackgroundDrawable(config.getCancelP());
						return true;
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						v.setBackgroundDrawable(config.getCancel());

						// Cancel dismisses first. The listener's onCancel is only reached when a
						// listener is set, and writeView.load runs before it only when the config
						// holds a bitmap buffer.
						dismissDialog();
						if (confirmListener != null) {
							if (config.getBitmapBuffer() != null) {
								writeView.load();
							}

							confirmListener.onCancel();
						}

						return true;
					}
					return true;

				}
				return false;
			}
		};
		ok.setOnTouchListener(l);
		cancel.setOnTouchListener(l);

		// A non-zero themeStyle from setThemeStyle is applied; otherwise the default dialog theme
		// is used.
		if (themeStyle != 0) {
			dialog = new Dialog(context, themeStyle);
		} else {
			dialog = new Dialog(context);
		}
		// Forwards every dismissal, whether from confirm or cancel, to the listener's onDismiss.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public final void onDismiss(DialogInterface dialogInterface) {
				if (confirmListener != null) {
					confirmListener.onDismiss();
				}
			}
		});
		// Transparent window background, so only the layout's own background shows. Touches
		// outside the dialog and the back key cannot close it.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.show();

		// The content view is set on the window after show().
		dialog.getWindow().setContentView(mainL);
		// Clears the not-focusable and alternate-IME flags so the window can take focus and input.
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
	}

	/**
	 * Builds the whiteboard layout: a PagedSignView in WhiteBoard mode above a toolbar with OK, an
	 * eraser toggle, and cancel. OK confirms only when the view is ready, and cancel dismisses and
	 * notifies the listener.
	 */
	private void buildWhiteBoardDialog() {

		Context context = this.context;

		ConfigManager myConfig = this.config;

		final Drawable RE = myConfig.getMultiBackgroundScroll();
		final int width = this.wordSpacing;
		final Rect padding = new Rect();

		LinearLayout mainL = new LinearLayout(this.context);
		mainL.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		mainL.setGravity(Gravity.CENTER_HORIZONTAL);
		mainL.setOrientation(LinearLayout.VERTICAL);
		mainL.setBackgroundDrawable(RE);

		if (RE instanceof NinePatchDrawable) {
			((NinePatchDrawable) RE).getPadding(padding);
		}

		final ImageButton ok = new ImageButton(context);
		final ImageButton eraser = new ImageButton(this.context);
		final ImageButton cancel = new ImageButton(context);

		ViewGroup.LayoutParams vlp = new ViewGroup.LayoutParams(
				myConfig.getScreenWidthPixals() - padding.left - padding.right,
				myConfig.getAppUsableAreaHeight()- toolbarHeightPx
						- myConfig.dipToPixel(padding.bottom)
						- myConfig.dipToPixel(padding.top));

		// The anonymous subclass supplies an empty onInit.
		writeView = new PagedSignView(MassInputType.WhiteBoard, context, vlp, myConfig, signatureObj, wordSize) {
			@Override
			public final void onInit() {

			}
		};

		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
				buttonWidth, buttonHeight);
		ok.setLayoutParams(llp);
		eraser.setLayoutParams(llp);
		cancel.setLayoutParams(llp);
		ok.setBackgroundDrawable(myConfig.getOK());
		eraser.setBackgroundDrawable(this.config.getEraser());
		cancel.setBackgroundDrawable(myConfig.getCancel());

		LinearLayout bc = new LinearLayout(context);
		bc.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		bc.setGravity(Gravity.CENTER);

		LinearLayout spacer0 = new LinearLayout(context);
		LinearLayout spacer1 = new LinearLayout(context);
		
		// Three buttons and two gaps must fit the view width. If they do not, each gap becomes
		// half the leftover width, floored at 0. For example, width 1000, buttons 300 and gap 200:
		// 900 + 400 > 1000, so each gap becomes (1000 - 900) >> 1 = 50.
		int totalWidth = buttonWidth * 3;
		int metricWidth = width;
		if (totalWidth + 2 * metricWidth > vlp.width) {
			metricWidth = Math.max((vlp.width - totalWidth) >> 1, 0);
		}
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				metricWidth, LinearLayout.LayoutParams.MATCH_PARENT);

		spacer0.setLayoutParams(params);
		spacer1.setLayoutParams(params);

		bc.addView(ok);
		bc.addView(spacer0);
		bc.addView(eraser);
		bc.addView(spacer1);
		bc.addView(cancel);

		mainL.addView(writeView);
		mainL.addView(bc, LinearLayout.LayoutParams.MATCH_PARENT,
				toolbarHeightPx);

		View.OnTouchListener l = new View.OnTouchListener() {
			@Override
			public final boolean onTouch(View v, MotionEvent event) {
				if (v.equals(ok)) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						v.setBackgroundDrawable(config.getOKP());
						return true;
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						v.setBackgroundDrawable(config.getOK());

						if (writeView.isReady()) {
							finished = true;
							writeView.load();

							if (confirmListener != null) {
								confirmListener.onConfirm();
							}
							dismissDialog();
						}
					} else {
						return true;
					}

				} else if (v.equals(eraser)) {
					// DOWN shows the pressed icon of the current mode: the pen while erasing, the
					// eraser while writing.
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						if (eraseMode) {
							v.setBackgroundDrawable(config.getPenP());
						}
						else {
							v.setBackgroundDrawable(config.getEraserP());
						}
						
						return true;
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						// UP flips eraseMode. Leaving erase mode calls render; entering it calls
						// recycle, and the icon switches to the pen.
						if (eraseMode) {// erase->enable writing
							v.setBackgroundDrawable(config.getEraser());
							
							writeView.render();
							
							eraseMode = false;
						} else {
							v.setBackgroundDrawable(config.getPen());

							writeView.recycle();
							
							eraseMode = true;
						}
					} else {
						return true;
					}
				} else if (v.equals(cancel)){
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						v.setBackgroundDrawable(config.getCancelP());
						return true;
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						v.setBackgroundDrawable(config.getCancel());
						
						dismissDialog();
						if (confirmListener != null) {
							if (config.getBitmapBuffer() != null) {
								writeView.load();
							}

							confirmListener.onCancel();
						}

						return true;
					}
					return true;

				}
				
				return false;
			}
		};
		ok.setOnTouchListener(l);
		cancel.setOnTouchListener(l);
		eraser.setOnTouchListener(l);

		// Unlike the two-screen builder, this one does not clear the focus flags after setting the
		// content.
		if (themeStyle != 0) {
			dialog = new Dialog(context, themeStyle);
		} else {
			dialog = new Dialog(context);
		}
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			public final void onDismiss(DialogInterface dialogInterface) {
				if (confirmListener != null) {
					confirmListener.onDismiss();
				}
			}
		});
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.show();

		dialog.getWindow().setContentView(mainL);
	}

	/**
	 * Builds the scrollable layout: a PagedSignView in Scrollable mode above OK and cancel
	 * buttons. It uses the same confirm and cancel flow as the whiteboard builder, and shrinks the
	 * buttons when they and the gap do not fit the view width.
	 */
	private void buildScrollableDialog() {

		Context context = this.context;

		ConfigManager myConfig = config;

		final Drawable RE = myConfig.getMultiBackgroundScroll();
		int width = this.wordSpacing;
		final Rect padding = new Rect();

		LinearLayout mainL = new LinearLayout(this.context);
		mainL.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		mainL.setGravity(Gravity.CENTER_HORIZONTAL);
		mainL.setOrientation(LinearLayout.VERTICAL);
		mainL.setBackgroundDrawable(RE);

		if (RE instanceof NinePatchDrawable) {
			((NinePatchDrawable) RE).getPadding(padding);
		}

		final ImageButton ok = new ImageButton(context);
		final ImageButton cancel = new ImageButton(context);

		ViewGroup.LayoutParams vlp = new ViewGroup.LayoutParams(
				myConfig.getScreenWidthPixals() - padding.left - padding.right,
				myConfig.getAppUsableAreaHeight()- toolbarHeightPx
						- myConfig.dipToPixel(padding.bottom)
						- myConfig.dipToPixel(padding.top));

		// Created before the toolbar is sized, because the size check below reads its
		// getLayoutWidth.
		writeView = new PagedSignView(MassInputType.Scrollable, context, vlp, myConfig, signatureObj, wordSize) {
			@Override
			public final void onInit() {
			}
		};

		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
				buttonWidth, buttonHeight);
		ok.setLayoutParams(llp);
		cancel.setLayoutParams(llp);
		ok.setBackgroundDrawable(myConfig.getOK());
		cancel.setBackgroundDrawable(myConfig.getCancel());

		LinearLayout bc = new LinearLayout(context);
		bc.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		bc.setGravity(Gravity.CENTER);

		// When two buttons and the gap exceed writeView.getLayoutWidth(), the buttons shrink to two
		// thirds (integer math, so 100 becomes 66). The gap is then clamped to between 0 and 30.
		if (2 * buttonWidth + width > writeView.getLayoutWidth()) {
			llp = new LinearLayout.LayoutParams(2 * buttonWidth / 3,
					2 * buttonHeight / 3);
			
			ok.setLayoutParams(llp);
			cancel.setLayoutParams(llp);

			// The leftover is measured against the original buttonWidth, not the shrunken size.
			width = Math.max(writeView.getLayoutWidth() - buttonWidth, 0);
			if (width > 30) {
				width = 30;
			}
		}
		LinearLayout spacer0 = new LinearLayout(context);

		spacer0.setLayoutParams(new LinearLayout.LayoutParams(width,
				LinearLayout.LayoutParams.MATCH_PARENT));

		bc.addView(ok);
		bc.addView(spacer0);
		bc.addView(cancel);

		mainL.addView(writeView);
		mainL.addView(bc, LinearLayout.LayoutParams.MATCH_PARENT,
				toolbarHeightPx);

		View.OnTouchListener l = new View.OnTouchListener() {
			@Override
			public final boolean onTouch(View v, MotionEvent event) {
				if (v.equals(ok)) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						v.setBackgroundDrawable(config.getOKP());
						return true;
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						v.setBackgroundDrawable(config.getOK());

						if (writeView.isReady()) {
							finished = true;
							writeView.load();

							if (confirmListener != null) {
								confirmListener.onConfirm();
							}
							dismissDialog();
						}
					} else {
						return true;
					}

				}

				else if (v.equals(cancel)) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						v.setBackgroundDrawable(config.getCancelP());
						return true;
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						v.setBackgroundDrawable(config.getCancel());
						dismissDialog();

						if (confirmListener != null) {
							if (config.getBitmapBuffer() != null) {
								writeView.load();
							}

							confirmListener.onCancel();
						}

						return true;
					}
					return true;

				}
				return false;
			}
		};
		ok.setOnTouchListener(l);
		cancel.setOnTouchListener(l);

		if (themeStyle != 0) {
			dialog = new Dialog(context, themeStyle);
		} else {
			dialog = new Dialog(context);
		}
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			public final void onDismiss(DialogInterface dialogInterface) {
				if (confirmListener != null) {
					confirmListener.onDismiss();
				}
			}
		});
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.show();

		dialog.getWindow().setContentView(mainL);
	}

	/**
	 * Shared by the WhiteBoard eraser toggle. It starts in writing mode.
	 */
	boolean eraseMode = false;

	/**
	 * Builds the Normal layout from top to bottom: a hidden focus field, a gap, the prompt text,
	 * the FaceEditText with a delete button, the large hint with the ink canvas over it, and the
	 * OK and cancel row. Each ink stroke batch becomes one face, and OK is refused until there are
	 * as many faces as prompt characters.
	 */
	@SuppressLint("NewApi")
	private void buildNormalDialog() throws ConfigNotFoundException,
			BadFormatException {
		float titleSize = DEFAULT_TITLE_SIZE;
		float textSize = config.getFitPxSize(30);
		float padding = config.getFitPxSize(20);
		// Left inset that centres the edit box inside the dialog width. The subtraction is done in
		// integers before it is stored as a float.
		float WLPpadding = (widthPx - boxWidthPx) / 2;

		if (config.isBelow7InchDevice()) {
			// On small devices every size is scaled so the dialog spans 90% of the screen width.
			// For example, a 720-pixel screen with widthPx 600 gives ratio 1.08, so widthPx
			// becomes 648; each *= truncates back to an int.
			float ratio = (float) (config.getScreenWidthPixals() * 0.9 / widthPx);

			widthPx *= ratio;
			
			previewHeightPx *= ratio;
			previewWidthPx *= ratio;
			
			WLPpadding *= ratio;
			boxWidthPx *= ratio;
			// The box height gets 5 extra pixels before scaling, so the extra space is scaled too.
			boxHeightPx += 5;
			boxHeightPx *= ratio;
			scrollWidthPx *= ratio;
			bottomHeightPx *= ratio;
			lineHeightPx *= ratio;
			
			deleteHeightPx *= ratio;
			deleteWidthPx *= ratio;
			
			// When the density divided by 160 is above 2, the title grows by 1.5 and the padding
			// grows by 1.5. The text size is then 1.5 times the new padding, so a padding of 20
			// gives 30 and a text size of 45.
			float scale = config.getDeviceDensity() / 160;
			if (scale > 2) {
				titleSize = DEFAULT_TITLE_SIZE * 1.5f;
				padding *= 1.5f;
				textSize = padding * 1.5f;
			}
		}
	
		/**
		 * construct main layout
		 */
		LinearLayout mainL = new LinearLayout(context);
		mainL.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		mainL.setGravity(Gravity.CENTER_HORIZONTAL);
		mainL.setOrientation(LinearLayout.VERTICAL);
		mainL.setBackgroundDrawable(config.getMultipleBackground());
		
		/**
		 * the framework of the layout of the preview of the scribble
		 */
		FrameLayout preview = new FrameLayout(context);
		FrameLayout.LayoutParams frame = new FrameLayout.LayoutParams(widthPx, previewHeightPx);
		preview.setLayoutParams(frame);
		
		/**
		 * shows scribble content
		 */
		RelativeLayout hintLayoutRoot = new RelativeLayout(context);
		RelativeLayout.LayoutParams labelLayout = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		hintLayoutRoot.setLayoutParams(labelLayout);
		hintLayoutRoot.setGravity(Gravity.RIGHT);

		// A zero-sized field with no input type requests focus first, so the visible edit text
		// does not hold the initial focus.
		EditText focusLabel = new EditText(context);
		focusLabel.setFocusable(true);
		focusLabel.setFocusableInTouchMode(true);
		focusLabel.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
		focusLabel.setInputType(InputType.TYPE_NULL);
		focusLabel.requestFocus();
		
		/**
		 * label text
		 */
		hintView = new TextView(context);
		hintView.setLayoutParams(new ViewGroup.LayoutParams(previewWidthPx, previewHeightPx));
		hintView.setBackgroundDrawable(config.getDoodleFrameWork());
		hintView.setTextSize(titleSize);
		hintView.setGravity(Gravity.CENTER);
		hintView.setTextColor(Color.parseColor("#5b7b7e80"));
        try {
            // If construction throws, the error is only printed and inkCanvas stays null for the
            // rest of the build.
            inkCanvas = new SignatureView(context, config, widthPx, previewHeightPx, false, 2, signatureObj.antialias, true);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

		hintLayoutRoot.addView(hintView);

		preview.addView(hintLayoutRoot);
		preview.addView(inkCanvas);

		RelativeLayout bottomContent = new RelativeLayout(context);
		RelativeLayout.LayoutParams bottomLayout = new RelativeLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		bottomContent.setLayoutParams(bottomLayout);
		// Shifts the edit box right by the centring inset; the delete button is pinned to the
		// right edge.
		bottomContent.setPadding((int)WLPpadding, 0, 0, 0);
		
		ImageButton deleteBtn = new ImageButton(context);
		RelativeLayout.LayoutParams deleteBtnLayout = new RelativeLayout.LayoutParams(deleteWidthPx, deleteHeightPx);
		deleteBtnLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		deleteBtnLayout.addRule(RelativeLayout.CENTER_VERTICAL);
		deleteBtn.setLayoutParams(deleteBtnLayout);
		deleteBtn.setBackgroundDrawable(config.getDelete());

		editText = new FaceEditText(context);
		// Page size is the number of whole words that fit in the scroll width; integer division
		// drops any remainder.
		editText.setPageSize(this.scrollWidthPx / this.signatureObj.mass_word_width);
		editText.setInputType(0x00020001);
		editText.setBackgroundDrawable(null);
		editText.setLayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		editText.setSingleLine(false);
		editText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		editText.setTextSize(textSize);
		editText.setLines(3);
		editText.setHorizontallyScrolling(false);
		
		// Long click and selection are off, so the text can only change through faces and the
		// delete button.
		editText.setLongClickable(false);
		editText.setTextIsSelectable(false);

		// Below API 14 the field gets no input type; from 14 on, setShowSoftInputOnFocus(false) is
		// called by reflection so focus does not raise the keyboard. A reflection failure is only
		// printed.
		if (Build.VERSION.SDK_INT < 14) {
			editText.setInputType(InputType.TYPE_NULL);
			editText.requestFocus();
		} else {
			try {
				Method method = EditText.class.getMethod("setShowSoftInputOnFocus", new Class[]{boolean.class});
				method.setAccessible(true);
				method.invoke(editText, false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		editText.setLongClickable(false);
		// Any change to the faces moves the prompt highlight and the hint character.
		editText.setChangeListener(new FaceEditText.ChangeListener() {

			@Override
			public final void onChanged() {
				updateHint();
			}

		});

		// Tapping the edit text discards any strokes not yet captured.
		editText.setOnClickListener(new View.OnClickListener() {

			@Override
			public final void onClick(View v) {

				inkCanvas.clear();
			}
		});

		bottomContent.addView(editText);
		bottomContent.addView(deleteBtn);

		// Asks the input method manager to hide any open soft keyboard for the edit text's window.
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

		promptView = new SpannableTextView(context, boxWidthPx, boxHeightPx);
		promptView.setText(signatureObj.commitment);
		promptView.setTextColor(Color.parseColor("#7b7e80"));
		promptView.setLineSpacing(config.getFitPxSize(16), 1.f);
		promptView.setTextSize(padding);
        // The text is read back from the view, and its length fixes how many faces are needed. The
        // first character is enlarged, and the large hint starts on it.
        promptText = promptView.getText();
        wordCount = promptText.length();
        SpannableString ss = new SpannableString(promptText);
        ss.setSpan(new RelativeSizeSpan(TITLE_SCALE), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        promptView.setText(ss);
        
        hintView.setText(promptText.subSequence(0, 1));
        // Tells the edit text how many faces are expected in total.
        editText.totalCount = wordCount;

        /**
         * 手写板
         */
        inkCanvas.setListener(new SignatureView.OnEndListener() {

        	@Override
        	public final void onEnd() {
        		// Fires when a stroke batch ends. Batches with no ink are skipped, and the flag is
        		// reset so the same strokes are not captured twice.
        		if (!inkCanvas.hasContent) {
        			return;
        		}

        		inkCanvas.hasContent = false;

        		// When all the faces are already entered, the handler shows the done toast and
        		// clears the canvas instead of adding another face.
        		final int count = editText.getFaceCount();
                if (count >= wordCount) {
                    Message msg = handler.obtainMessage();
                    msg.what = MSG_INPUT_DONE;
                    handler.sendMessage(msg);
                }
                else {
                	// A null crop, caused by a failure or an empty area, sends no message.
                	final Bitmap charImage = captureWord();
                	if (charImage == null) {
                		return;
                	}

                        Message msg = handler.obtainMessage();
                        msg.what = MSG_APPEND_FACE;
                        msg.obj = charImage;
                        handler.sendMessage(msg);
                }
            }
        });

        ImageButton ok = new ImageButton(context);
        ImageButton cancel = new ImageButton(context);

        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(buttonWidth, buttonHeight);
        ok.setLayoutParams(llp);
		cancel.setLayoutParams(llp);
		ok.setBackgroundDrawable(config.getOK());
		cancel.setBackgroundDrawable(config.getCancel());

        LinearLayout buttonContainer = new LinearLayout(context);
		buttonContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		buttonContainer.setGravity(Gravity.CENTER);

        LinearLayout horizontal = new LinearLayout(context);
		horizontal.setLayoutParams(new LinearLayout.LayoutParams(config.getFitPxSize(100),
				LinearLayout.LayoutParams.MATCH_PARENT));

		buttonContainer.addView(ok);
		buttonContainer.addView(horizontal);
		buttonContainer.addView(cancel);


		/**
		 * finalized the contents
		 */
		mainL.addView(focusLabel);
		// An empty TextView of gapPx height serves as the top margin.
		mainL.addView(new TextView(context), widthPx, gapPx);
		mainL.addView(promptView, widthPx, boxHeightPx);
		mainL.addView(bottomContent, widthPx, bottomHeightPx);
		mainL.addView(preview, widthPx, previewHeightPx);
		mainL.addView(buttonContainer, widthPx, lineHeightPx);

		/**
		 * add listeners
		 */
        View.OnTouchListener l = new View.OnTouchListener() {

            @Override
			public final boolean onTouch(View v, MotionEvent event) {

				// OK is refused, by returning false, when the text is empty, the dialog is already
				// finished, or the canvas is still scrolling.
				if (v.equals(ok)) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						v.setBackgroundDrawable(config.getOKP());
						return true;
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						v.setBackgroundDrawable(config.getOK());

						final int count = editText.length();
                        if (count == 0) {
                            return false;// to keep in the dialog and active
                        }

                        if (finished) {// has been finished
                            return false;
                        }

                        if (inkCanvas.scrolling) {
                        	return false;
                        }
                        
                        // Fewer faces than prompt characters posts a reminder toast and keeps the
                        // dialog open.
                        if (editText.getFaceCount() < wordCount) {
                            Message msg = handler.obtainMessage();
                            msg.what = MSG_CONFIRM_INFO;
                            handler.sendMessage(msg);
                            
                            // has not been input yet
                        	return false;
                        }

                        // Marked finished before the callback, so a second OK cannot confirm
                        // twice.
                        finished = true;
                    	
                        if (confirmListener != null) {
                            confirmListener.onConfirm();
                        }
                        dismissDialog();
					} else {
						return true;
					}

				}

				else if (v.equals(cancel)) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						v.setBackgroundDrawable(config.getCancelP());
						return true;
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						v.setBackgroundDrawable(config.getCancel());
						
						// Cancel is ignored while the canvas scroll animation runs.
						if (inkCanvas.scrolling) {
							return true;
						}
						
						dismissDialog();

						if (confirmListener != null) {
							confirmListener.onCancel();
						}

						return true;
					}
					return true;

				}
				else if (v.equals(deleteBtn)) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						v.setBackgroundDrawable(config.getDeleteP());
						
						return true;
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						v.setBackgroundDrawable(config.getDelete());
						
						// Both caret cases delete through deleteFace; when a face is removed, the
						// pending strokes on the canvas are cleared too.
						if(editText.getSelectionStart() == editText.length()){

							if (editText.deleteFace()) {

								inkCanvas.clear();
							}
						}
						else{
							if (editText.deleteFace()) {

								inkCanvas.clear();
							}
							
						}
			
						return false;
					} else {
						return true;
					}
				}
				
				return false;
			}
		};
		
		ok.setOnTouchListener(l);
		cancel.setOnTouchListener(l);
		deleteBtn.setOnTouchListener(l);

		if (themeStyle != 0) {
			dialog = new Dialog(context, themeStyle);
		} else {
			dialog = new Dialog(context);
		}
		
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public final void onDismiss(DialogInterface dialogInterface) {
				if (confirmListener != null) {
					confirmListener.onDismiss();
				}
			}
		});

		// Must run after editText, promptView and hintView exist and promptText is set, since it
		// writes to all of them.
		restoreSpans();

		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

		// Unlike the other builders, the dialog is not made non-cancelable here.
		dialog.setCanceledOnTouchOutside(false);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.show();
		dialog.getWindow().setContentView(mainL);
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
	}

	/**
	 * 恢复子图span
	 */
	private void restoreSpans() {
		// Re-appends saved faces in array order, then highlights the prompt character that follows
		// them. With 3 saved faces, character 3 is enlarged. When there are as many saved faces as
		// prompt characters, or more, the completion text is shown instead.
		if (faceSpans == null) {
			return;
		}

		for (TaggedImageSpan imageSpan : faceSpans) {
			final SpannableString spannable = new SpannableString("face");
			spannable.setSpan(imageSpan, 0, FACE_TAG_LENGTH,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			editText.appendText(spannable);
		}

		SpannableString ss = new SpannableString(promptText);
		final int selectIndex = faceSpans.length;
		if (selectIndex >= 0 && selectIndex < promptText.length()) {
			ss.setSpan(new RelativeSizeSpan(TITLE_SCALE), selectIndex, selectIndex + 1,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			promptView.setText(ss);
		} else {
			promptView.setText("您已输入完毕！");
			hintView.setText("");
		}
	}

	/**
	 * Builds the dialog for the current mode. Any Throwable from a builder, including
	 * ConfigNotFoundException, is rethrown as a BadFormatException with an out-of-memory message.
	 */
	public void show() throws ConfigNotFoundException, BadFormatException {
        try{
    		if (mode == MassInputType.Normal) {
    		    buildNormalDialog();
    		}
    		else if (mode == MassInputType.WhiteBoard) {
    			buildWhiteBoardDialog();
    		}
    		else if (mode == MassInputType.Scrollable) {
    			buildScrollableDialog();
    		}
    		else if (mode == MassInputType.TwoScreen) {
    			buildTwoScreenDialog();
    		}
        } catch(Throwable throwable) {
			throw new BadFormatException("out of memory, please clean up memory space");
        }
	}

	/**
	 * Returns the current page bitmap of the scrollable view; in every other mode it returns null.
	 */
	public final Bitmap getScrollableBitmap() {

		if (mode == MassInputType.Scrollable) {
			return writeView.getCurrentBitmap();
		} else {
			return null;
		}
	}

	/**
	 * In Normal mode, joins the face bitmaps in index order into rows of
	 * mass_words_in_single_line. WhiteBoard and Scrollable ask writeView, and TwoScreen asks
	 * twoScreenView; any other mode returns null.
	 */
	public final Bitmap getSignatureBitmap() {

        if (mode == MassInputType.Normal) {
            final Editable input = editText.getEditableText();

            TaggedImageSpan[] mSpans = input.getSpans(0, input.length(),
                    TaggedImageSpan.class);
            // Sorts the spans in place by index: for each position, any later span with a smaller
            // index is swapped into it.
            for (int i = 0; i < mSpans.length; i++) {
            	for (int j = i; j < mSpans.length; j++) {
            		if (mSpans[j].index < mSpans[i].index) {
            			TaggedImageSpan span = mSpans[i];
            			mSpans[i] = mSpans[j];
            			mSpans[j] = span;
            		}
            	}
            }

            Bitmap image;
            Paint paint = new Paint(Paint.DITHER_FLAG);
            image = null;
            int height = 0;
            int width = 0;

            int fHeight = 0;

            // Row length for stitching. It is cast to short, and the constructor keeps it above
            // zero.
            final short FACE_ONE_LINE = (short) signatureObj.mass_words_in_single_line;
            for (int i = 0; i < mSpans.length; i++) {

                // The first span seeds the image and its height becomes the row height. A null
                // first bitmap makes the whole result null.
                if (image == null) {
                    image = ((BitmapDrawable) mSpans[i].getDrawable()).getBitmap();
                    if (image == null) {
                        return null;
                    }

                    fHeight = image.getHeight();
                    continue;
                }

                Bitmap tempImage = ((BitmapDrawable) mSpans[i].getDrawable()).getBitmap();

                // Every row-length-th face starts a new row: the image grows by one row height and
                // the face is drawn at x = 0 below it. With 25 per row and faces 30 by 40 pixels,
                // faces 0 to 24 form a 750 by 40 image, and face 25 makes it 750 by 80 with width
                // = 30 and height = 40.
                if (i % FACE_ONE_LINE == 0) {// change one line
                    // add one

                    Bitmap transBitmap = Bitmap.createBitmap(Math.max(image.getWidth(), tempImage.getWidth()), image.getHeight() + fHeight, Bitmap.Config.ARGB_8888);

                    Canvas mCanvas = new Canvas();
                    mCanvas.setBitmap(transBitmap);

                    mCanvas.drawBitmap(image, 0, 0, paint);
                    mCanvas.drawBitmap(tempImage, 0, 0 + image.getHeight(), paint);

                    height += fHeight;
                    image = transBitmap.copy(Bitmap.Config.ARGB_8888, true);
                    width = tempImage.getWidth();

                } else if (height != 0) {// not change one line, never the
                    // first	
                	
                    Bitmap transBitmap = Bitmap.createBitmap(Math.max(image.getWidth(), width + tempImage.getWidth()), image.getHeight(), Bitmap.Config.ARGB_8888);
                    // On rows after the first the image widens only where the row runs past it. The
                    // face is drawn at (width, height) and only the x cursor moves.
                    Canvas mCanvas = new Canvas();
                    mCanvas.setBitmap(transBitmap);
                    mCanvas.drawBitmap(image, 0, 0, paint);
                    mCanvas.drawBitmap(tempImage, width, height, paint);

                    width += tempImage.getWidth();

                    image = transBitmap.copy(Bitmap.Config.ARGB_8888, false);
                } else {// not change line. just horizontal add

                    // Still on the first row, where height is 0: the image widens by each face's
                    // width and the face is drawn at its old right edge.
                    Bitmap transBitmap = Bitmap.createBitmap(image.getWidth() + tempImage.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);

                    Canvas mCanvas = new Canvas();
                    mCanvas.setBitmap(transBitmap);

                    mCanvas.drawBitmap(image, 0, 0, paint);
                    mCanvas.drawBitmap(tempImage, 0 + image.getWidth(), height, paint);

                    width += tempImage.getWidth();

                    image = transBitmap.copy(Bitmap.Config.ARGB_8888, false);
                }

            }
            
            // Keeps the sorted spans, so getFaceSpans returns them in index order.
            faceSpans = mSpans;

            return image;
        } else if (mode == MassInputType.Scrollable || mode == MassInputType.WhiteBoard) {
            return writeView.getImage();
        } else if (mode == MassInputType.TwoScreen) {
        	return twoScreenView.getImage();
        } 
        return null;
	}

	/**
	 * @return the face spans
	 */
	public final TaggedImageSpan[] getFaceSpans() {
		// Returns the array last passed in or produced by getSignatureBitmap, which may be null.
		return faceSpans;
	}

	/**
	 * Save resource while inkCanvas Bitmap is useless
	 */
	private void releaseInkCanvas() {
        // Destroys the canvas once and sets it to null, so later calls do nothing.
        if (inkCanvas != null) {
            inkCanvas.destroy();
            inkCanvas = null;
        }
	}

	private void showFacePair(TaggedImageSpan last, TaggedImageSpan curr) {
        // Scales each neighbouring face to the canvas padding size before drawing it; a missing
        // side is passed as null.
        inkCanvas.drawBitmaps(
                (last == null) ? null
                        : Bitmap.createScaledBitmap(
                        ((BitmapDrawable) last.getDrawable()).getBitmap(),
                        inkCanvas.paddingX,
                        inkCanvas.paddingY, true),
                (curr == null) ? null
                        : Bitmap.createScaledBitmap(
                        ((BitmapDrawable) curr.getDrawable()).getBitmap(),
                        inkCanvas.paddingX,
                        inkCanvas.paddingY, true));
	}

	private void updateHint() {
        SpannableString ss = new SpannableString(promptText);

        // Turns the caret offset into a prompt slot, using the same grid as the handler.
        int hintIndex = editText.getAlignedSelection() / FACE_TAG_LENGTH;
        // When the face text covers every prompt character, the completion text is shown.
        // Otherwise the slot's character is enlarged and shown in the hint. A slot out of range
        // leaves both views as they were.
        if (editText.getFaceText().length() / FACE_TAG_LENGTH == promptText.length()) {
            promptView.setText("您已输入完毕！");
            hintView.setText("");
        } else if (hintIndex >= 0 && hintIndex < promptText.length()) {
            ss.setSpan(new RelativeSizeSpan(TITLE_SCALE), hintIndex, hintIndex + 1,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            
            final CharSequence subString = promptText.subSequence(hintIndex, hintIndex + 1);
            hintView.setText(subString);
            promptView.setText(ss);
        }
	}

	/**
	 * Captures single word from ink canvas
	 * 
	 * @return cropped single word bitmap
	 */
	final Bitmap captureWord() {
		// Crops the written area, resets the canvas bounds, and fits the crop inside one word
		// cell. The side that is large relative to the cell's shape is scaled to the cell, and
		// crops already below the cell size on that side are returned unscaled. A failed crop
		// returns null.
		Bitmap image = null;

		SealCanvas.MassWordLayout wordSize = this.wordSize;
		try {
			image = inkCanvas.cropSignatureArea();
		} catch (Throwable e) {
			return null;
		}
		
        // Resets the bounds right after cropping, so the next capture starts from fresh bounds
        // even if scaling fails.
        inkCanvas.resetBounds();

		// Width over height of one word cell. Comparing it with the crop's ratio picks which side
		// limits the fit.
		final float wordRatio = (float) wordSize.wordWidth / wordSize.wordHeight;

        if (image == null) {
            return null;
        }

        final float imageWidth = image.getWidth();
        final float imageHeight = image.getHeight();
        final float imageRatio = imageWidth / imageHeight;

        // A crop narrower in shape than the cell is scaled to the cell height. For a 40 by 40 cell
        // and an 80 by 160 crop, the ratio 1 is at least 0.5, so the height goes to 40 and the
        // width becomes 40 / 160 * 80 = 20.
        if (wordRatio >= imageRatio) {
            // scale image to wordSize.wordHeight height
            if (imageHeight < wordSize.wordHeight) {

            } else {
                Paint pen = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
                Rect rSrc = new Rect(0, 0, image.getWidth(),
                        image.getHeight());
                
                // The int height is divided by a float, so the division is done in floating point
                // before the result is truncated.
                int baseWidth = (int)(wordSize.wordHeight / imageHeight * imageWidth);
                
                Rect rDst = new Rect(0, 0, baseWidth, wordSize.wordHeight);
                Bitmap thumb = Bitmap.createBitmap(rDst.width(),
                        rDst.height(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(thumb);
                canvas.drawBitmap(image, rSrc, rDst, pen);
                image.recycle();
                image = thumb;
            }
        } else {
            if (imageWidth < wordSize.wordWidth) {

            } else {
                Paint pen = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
                Rect rSrc = new Rect(0, 0, image.getWidth(),
                        image.getHeight());

                // A crop wider in shape is scaled to the cell width; for example, a 160 by 80 crop
                // in a 40 by 40 cell becomes 40 by 20.
                int newHeight = (int)(wordSize.wordWidth / imageWidth * imageHeight);
                Rect rDst = new Rect(0, 0, wordSize.wordWidth,
                        newHeight);
                Bitmap thumb = Bitmap.createBitmap(rDst.width(),
                        rDst.height(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(thumb);
                canvas.drawBitmap(image, rSrc, rDst, pen);
                image.recycle();
                image = thumb;
            }
        }

		return image;
	}

	/**
	 * Dismisses the dialog and releases the ink canvas
	 */
	private void dismissDialog() {
        // Closing the dialog also fires the dismiss listener set by the builder.
        dialog.dismiss();
        releaseInkCanvas();
	}

	private static String toFullWidth(CharSequence text) {

		// Replaces the space with character 12288, adds 65248 to every character from 33 to 126,
		// and leaves all other characters unchanged.
		char[] c = text.toString().toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == ' ') {
				c[i] = (char) 12288;
			}

			else if (c[i] < 127 && c[i] > 32) {
				c[i] = (char) (c[i] + 65248);
			}
		}
		return new String(c);
	}

	/**
	 * Leaves every field unset; show() is not usable on an instance built this way.
	 */
	public MassInputDialog() {}

	/**
	 * Returns an RsaKeyConfig when oid equals "RSA" in any letter case, and null otherwise. A null
	 * oid throws NullPointerException.
	 */
	public static KeyConfig createAlgorithm(String oid) {
		if (oid.equalsIgnoreCase("RSA")) {
			return new RsaKeyConfig();
		}

		return null;
	}
}
