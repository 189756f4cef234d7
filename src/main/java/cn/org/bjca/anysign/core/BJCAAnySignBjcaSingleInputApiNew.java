/*
 * Builds and drives a handwriting signature screen in one of two modes: a full-screen landscape
 * pad for a short name, or a portrait mode where each character of a longer commitment text is
 * written separately and collected in an input box. The constructor copies the caller's signature
 * object into a dialog attribute, sizes the per-character cell and measures the screen.
 * showSignatureDialog then picks the mode from the commitment length and builds the matching
 * layout, which getMySingleView returns. In the per-character mode a finished stroke goes from the
 * signature view's finish listener to signatureHandler, which captures a scaled bitmap and posts
 * it to resultHandler; resultHandler stores a rotated copy in strokeBitmaps and passes the message
 * to inputHandler. confirm writes the point data into the signature object, notifies the listener
 * and finishes the static host activity, so setMyActivity has to be called before confirm or
 * cancel.
 */
package cn.org.bjca.anysign.core;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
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
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.org.bjca.anysign.Interface.BJCAAnySignOnConfirmListener;
import cn.org.bjca.anysign.config.BJCAAnySignConfigManager;
import cn.org.bjca.anysign.core.UI.Interface.BJCAAnySignISingleInputApi;
import cn.org.bjca.anysign.core.UI.Interface.Point;
import cn.org.bjca.anysign.core.UI.Interface.ViewLifecycle;
import cn.org.bjca.anysign.core.UI.SignatureView;
import cn.org.bjca.anysign.core.UI.SignInputEditText;
import cn.org.bjca.anysign.core.UI.IndexedImageSpan;
import cn.org.bjca.anysign.core.domain.BJCAAnySignSignDialogAttribute;
import cn.org.bjca.anysign.core.domain.BJCAAnySignSignInputType;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

@SuppressLint({ "ClickableViewAccessibility", "RtlHardcoded" })
public class BJCAAnySignBjcaSingleInputApiNew implements
		BJCAAnySignISingleInputApi, ViewLifecycle {
	// Set from the caller's object in the constructor, but showSignatureDialog overwrites it from
	// the commitment length; it then decides which layout getMySingleView returns and which branch
	// scaleSignature and confirm take.
	private BJCAAnySignSignInputType signInputType = BJCAAnySignSignInputType.Normal;
	// Lower bound for the content height, converted with getFitPxSize in adjustViewDip.
	private final static int MIN_VIEW_HEIGHT = 100;
	private static final int FLEX_WIDTH_BASE = 164; // 基础宽度
	private static final int FLEX_HEIGHT_BASE = 41; // 基础高度
	// Static, so every instance shares it; each layout build reassigns it for the device size, and
	// it is the RelativeSizeSpan factor applied to the highlighted part of the title.
	private static float titleSpanScale = (float) 1.5; // 标题高亮文本的放大倍数
	private LinearLayout normalLayout;
	private LinearLayout superSignLayout;
	// Static and shared by all instances; dismissAndFinish finishes it and then sets it to null,
	// so it must be set again through setMyActivity before a later confirm or cancel.
	private static Activity hostActivity;
	Context context;
	private BJCAAnySignConfigManager configManager;
	private int screenWidth;
	private int screenHeight;
	private BJCAAnySignSignDialogAttribute dialogAttribute;
	BJCAAnySignSignatureObj signatureObj;
	private int extraSpacing;
	private int contentWidth;
	private int contentHeight;
	private int spareSize;
	TextView backgroundTextView;
	// Cell size used by captureSignature: x and y are the mass word width and height that
	// applyAttributes computes, so by default both hold the same value.
	private Point wordGrid;
	// One rotated bitmap per written character in the per-character mode, appended by
	// resultHandler and removed by the delete button at the same index as pendingPointLists;
	// superSignScaleSignature places them side by side.
	private List<Bitmap> strokeBitmaps = new ArrayList<Bitmap>();
	SignatureView signatureView;
	SignInputEditText inputEditText;
	private TextView titleTextView;
	BJCAAnySignOnConfirmListener confirmListener;
	// Set only after confirm has run the listener and finished the activity, so onConfirm still
	// sees false.
	public boolean isConfirmed = false; // 判断对话框点击了是否确定
	private final static int DEFAULT_LIMIT_A = 200;
	private final static int DEFAULT_LIMIT_B = 1000;
	/** 汉字识别结果 */
	String distinguishResult;
	/** 识别汉字的线程 */
	Thread recognizeThread;
	// Target box in pixels for the returned signature; both scale methods shrink the output so it
	// fits factor times this box.
	private float singleWidthPx;
	private float singleHeightPx;
	// 90% of the width reported by the Display in adjustViewDip; used as the width of the
	// per-character mode's title.
	private int titleWidth;
	// Height of the handwritten input row: 18% of the screen height below 7 inches and 11%
	// otherwise, e.g. 345 or 211 for a height of 1920.
	private int buttonRowHeight;
	ProgressDialog progressDialog;
	private int spareLength;
	CharSequence commitmentText;
	/** 承诺书需要签名的数量 */
	int commitmentLength = 40;
	// Screen width; sizes the watermark and is the per-page x shift that confirm adds to stored
	// points.
	private int pageWidth;
	private int backgroundHeight;
	private int baseWidthDp = 50;
	private int baseHeightDp = 50;
	// Filled in adjustViewDip from the 50 dp bases and multiplied by the small-screen factor in
	// buildSuperSignLayout.
	private int scaledWidth;
	private int scaledHeight;

	// Order matters: applyAttributes creates dialogAttribute before its dip sizes and cell sizes
	// are read, and adjustViewDip runs last to set contentWidth and contentHeight for
	// showSignatureDialog. A viewObject that is not a BJCAAnySignSignatureObj leaves
	// dialogAttribute at its defaults and signatureObj null.
	public BJCAAnySignBjcaSingleInputApiNew(Context context, Object viewObject) {
		this.context = context;

		if (viewObject instanceof BJCAAnySignSignatureObj)
			this.signInputType = ((BJCAAnySignSignatureObj) viewObject).sign_dlg_type;
		this.configManager = BJCAAnySignConfigManager.getInstance(context);

		this.configManager.checkNeedReConfig();
		this.applyAttributes(viewObject);

		this.singleWidthPx = this.configManager
				.dipToPixel(this.dialogAttribute.single_width);
		this.singleHeightPx = this.configManager
				.dipToPixel(this.dialogAttribute.single_height);
		this.configManager.getFlexablePxSize(FLEX_WIDTH_BASE);
		this.configManager.getFlexablePxSize(FLEX_HEIGHT_BASE);
		this.wordGrid = new Point(this.dialogAttribute.mass_word_width,
				this.dialogAttribute.mass_word_height,
				this.dialogAttribute.mass_words_in_single_line);
		this.adjustViewDip();
	}

	// Copies pen, title and size settings from the signature object and derives a square cell size
	// for each character of signName so the whole name fits in one row.
	private void applyAttributes(Object viewObject) {
		dialogAttribute = new BJCAAnySignSignDialogAttribute();

		if (viewObject instanceof BJCAAnySignSignatureObj) {
			this.signatureObj = (BJCAAnySignSignatureObj) viewObject;
			dialogAttribute.antialias = ((BJCAAnySignSignatureObj) viewObject).antialias;
			dialogAttribute.penColor = ((BJCAAnySignSignatureObj) viewObject).penColor;
			dialogAttribute.penSize = ((BJCAAnySignSignatureObj) viewObject).penSize;
			dialogAttribute.single_height = ((BJCAAnySignSignatureObj) viewObject).single_height;
			dialogAttribute.single_width = ((BJCAAnySignSignatureObj) viewObject).single_width;
			dialogAttribute.title = ((BJCAAnySignSignatureObj) viewObject).title;
			dialogAttribute.titleSpanFromOffset = ((BJCAAnySignSignatureObj) viewObject).titleSpanFromOffset;
			dialogAttribute.titleSpanToOffset = ((BJCAAnySignSignatureObj) viewObject).titleSpanToOffset;
			dialogAttribute.commitment = ((BJCAAnySignSignatureObj) viewObject).signName;
			dialogAttribute.writeBoardTitle = ((BJCAAnySignSignatureObj) viewObject).writeBoardTitle;

			// Width left for the characters: 84% or 87.57% of the screen when the delete button
			// takes the right side (the same ratios buildSuperSignLayout gives the input box),
			// else the full width, minus 3.5 px per character.
			int screenSize = 0;
			if (signatureObj.isShowDeleteBtn) {
				if (configManager.isBelow7InchDevice()) {
					screenSize = (int) (configManager.getScreenWidthPixals() * 0.84)
							- (int) (3.5 * signatureObj.signName.length());
				} else
					screenSize = (int) (configManager.getScreenWidthPixals() * 0.8757)
							- (int) (3.5 * signatureObj.signName.length());
			} else
				screenSize = configManager.getScreenWidthPixals()
						- (int) (3.5 * signatureObj.signName.length());
			int inputEditWidth = (int) (configManager.getScreenHeightPixals() * 0.1);
			// Cell = min(width per character, 10% of screen height). Example: width 1080, delete
			// button shown, larger device, 10 characters: 945 - 35 = 910, 910 / 10 = 91, cap 1920
			// * 0.1 = 192, so the cell is 91. An empty signName makes this integer division throw
			// ArithmeticException.
			int size = Math.min(screenSize / signatureObj.signName.length(),
					inputEditWidth);
			dialogAttribute.mass_word_width = size;
			dialogAttribute.mass_word_height = size;
		}
	}

	@Override
	public void setOnConfirmListener(BJCAAnySignOnConfirmListener listener) {
		this.confirmListener = listener;
	}

	// A commitment of five or more characters selects the per-character mode, otherwise the single
	// pad, whatever sign_dlg_type said; e.g. a 3-character name gives the landscape pad and a
	// 20-character commitment the portrait mode. The context is cast to Activity, so it must be
	// one.
	@Override
	public void showSignatureDialog() throws Throwable {
		if (this.dialogAttribute.commitment.length() >= 5) {
			this.signInputType = BJCAAnySignSignInputType.SuperSign;
		} else {
			this.signInputType = BJCAAnySignSignInputType.Normal;
		}
		if (this.signInputType == BJCAAnySignSignInputType.Normal) {
			// 普通单字签名
			((Activity) this.context).getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			((Activity) this.context)
					.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

			// The sizes passed here come from adjustViewDip in the constructor.
			this.buildNormalLayout(context, dialogAttribute, contentWidth,
					contentHeight);
		} else if (this.signInputType == BJCAAnySignSignInputType.SuperSign) {
			((Activity) this.context).getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			((Activity) this.context)
					.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

			this.buildSuperSignLayout();

		}
	}

	// Scales each span's bitmap to the signature view's splitPosition by sectionHeight and hands
	// both to drawBitmaps; a null span stays null. Span drawables must be BitmapDrawable or the
	// cast throws.
	void applySpanImages(IndexedImageSpan span1, IndexedImageSpan span2) {
		Bitmap bitmap1 = span1 == null ? null : Bitmap.createScaledBitmap(
				((BitmapDrawable) span1.getDrawable()).getBitmap(),
				this.signatureView.splitPosition,
				this.signatureView.sectionHeight, true);
		Bitmap bitmap2 = span2 == null ? null : Bitmap.createScaledBitmap(
				((BitmapDrawable) span2.getDrawable()).getBitmap(),
				this.signatureView.splitPosition,
				this.signatureView.sectionHeight, true);

		this.signatureView.drawBitmaps(bitmap1, bitmap2);
	}

	// Stacks three rows in normalLayout: a top bar with cancel, board title and confirm, the white
	// canvas area with the optional title and the signature view, and a bottom bar holding the
	// clear button. The drawing-area and bar heights are ratios of contentHeight.
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void buildNormalLayout(final Context ctx, BJCAAnySignSignDialogAttribute dialogAttribute, int contentWidth, int contentHeight) throws Throwable {
		int expectHeight;// 期望的设备canvas高度
		int paddingSize;
		int commitmentTxtSize;
		int buttonTxtSize;
		int leftRightMargin;
		int bottomPanelHeight;
		int canvasHeight;
		//当小于7寸设置一些特殊的值
		if (this.configManager.isBelow7InchDevice()){
			expectHeight = (int) (contentHeight * 0.72);// 期望的设备canvas高度
			titleSpanScale = (float) 1.3;//7寸以下的处理

			paddingSize = this.configManager.getFitPxSize((int) (contentHeight* 0.05));//将dp转成真实的px
			commitmentTxtSize = this.configManager.getFitPxSize(14);
			buttonTxtSize = this.configManager.getFitPxSize(20);
			leftRightMargin = this.configManager.getFitPxSize((int) (contentWidth * 0.0322));
			bottomPanelHeight = (int) (contentHeight * 0.1173);
			canvasHeight = (int) (contentHeight * 0.72);
		} else {
			expectHeight = (int) (contentHeight * 0.8203);// 期望的设备canvas高度
			titleSpanScale = (float) 1.2;

			paddingSize = this.configManager.getFitPxSize((int) (contentHeight * 0.01));
			commitmentTxtSize = this.configManager.getFitPxSize(11);
			buttonTxtSize = this.configManager.getFitPxSize(16);
			leftRightMargin = this.configManager.getFitPxSize((int) (contentWidth * 0.02));
			bottomPanelHeight = (int) (contentHeight * 0.0833);
			canvasHeight = (int) (contentHeight * 0.8203);
		}

		FrameLayout canvasParentView = new FrameLayout(ctx);
		
		canvasParentView.setLayoutParams(new FrameLayout.LayoutParams(contentWidth, contentHeight));//canvas根布局
		canvasParentView.setPadding(0, 0, 0, this.configManager.getFitPxSize(20));
		canvasParentView.setBackgroundColor(Color.WHITE);

		RelativeLayout rl = new RelativeLayout(ctx);// canvas div
		rl.setLayoutParams(new FrameLayout.LayoutParams(contentWidth, contentHeight));

		this.normalLayout = new LinearLayout(ctx);//  输入整体布局
		

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		this.normalLayout.setLayoutParams(params);

		this.normalLayout.setOrientation(LinearLayout.VERTICAL);

		// With no title the canvas area holds only the pad.
		if (dialogAttribute.title != null) {
			TextView titleTextView = new TextView(ctx);
			titleTextView.setPadding(0, paddingSize, 0, 0);
			titleTextView.setTextSize(commitmentTxtSize);
			// This later call replaces the size set just above, so the title is sized by
			// getFitPxSize(18).
			titleTextView.setTextSize(this.configManager.getFitPxSize(18));
			titleTextView.setLayoutParams(new ViewGroup.LayoutParams(
					contentWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
			titleTextView.setGravity(Gravity.CENTER);
			titleTextView.setTextColor(Color.parseColor("#9C9C9C"));
			SpannableString titleSpannableString = new SpannableString(
					dialogAttribute.title);

			// The offsets are inclusive, so one is added to the end for setSpan's exclusive end;
			// e.g. from 2 to 4 enlarges, colours and bolds characters 2, 3 and 4.
			if (hasValidTitleSpan(dialogAttribute)) {
				// 提示语中增加字体效果
				RelativeSizeSpan sizeSpan = new RelativeSizeSpan(titleSpanScale);
				titleSpannableString.setSpan(sizeSpan,
						dialogAttribute.titleSpanFromOffset,
						dialogAttribute.titleSpanToOffset + 1,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				// 增加字体颜色
				ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(
						Color.parseColor("#008CE6"));
				titleSpannableString.setSpan(foregroundColorSpan,
						dialogAttribute.titleSpanFromOffset,
						dialogAttribute.titleSpanToOffset + 1,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				// 设置字体加粗
				StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
				titleSpannableString.setSpan(boldSpan,
						dialogAttribute.titleSpanFromOffset,
						dialogAttribute.titleSpanToOffset + 1,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}

			titleTextView.setText(titleSpannableString);

			canvasParentView.addView(titleTextView);
		}

		// 签名板View
		try {
			// A failure building the pad is rethrown, so it propagates out of showSignatureDialog.
			signatureView = new SignatureView(ctx, this.configManager,
					contentWidth, expectHeight, true, 1, dialogAttribute.antialias);
		} catch (Throwable e) {

			throw e;
		}
		signatureView.setPenColor(dialogAttribute.penColor);
		signatureView.setSpeed(this.dialogAttribute.penSize);

		canvasParentView.addView(rl);
		// FrameLayout draws later children on top, so the pad lies above the title and the empty
		// layout.
		canvasParentView.addView(signatureView);

		// 添加清除按钮与签名按钮
		final TextView confirmButton = new TextView(ctx);
		final TextView cancelButton = new TextView(ctx);
		final TextView titleButton = new TextView(ctx);
		ImageButton deleteButton = new ImageButton(ctx);

		RelativeLayout.LayoutParams rllp1 = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		rllp1.addRule(RelativeLayout.CENTER_VERTICAL);
		rllp1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rllp1.setMargins(0, 0, leftRightMargin, 0);
		
		// The clear icon is sized as 1.87% of content width by 3.33% of content height.
		RelativeLayout.LayoutParams rllp2 = new RelativeLayout.LayoutParams(
				(int)(contentWidth * 0.0187), (int)(0.0333 * contentHeight));
		rllp2.addRule(RelativeLayout.CENTER_IN_PARENT);

		RelativeLayout.LayoutParams rllp3 = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		rllp3.addRule(RelativeLayout.CENTER_VERTICAL);
		rllp3.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		rllp3.setMargins(leftRightMargin, 0, 0, 0);

		RelativeLayout.LayoutParams rllp4 = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		rllp4.addRule(RelativeLayout.CENTER_IN_PARENT);

		confirmButton.setLayoutParams(rllp1);
		deleteButton.setLayoutParams(rllp2);
		cancelButton.setLayoutParams(rllp3);
		titleButton.setLayoutParams(rllp4);

		RelativeLayout relativeLayout = new RelativeLayout(ctx);
		relativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		relativeLayout.setBackgroundColor(Color.parseColor("#F5F5F5"));

		relativeLayout.addView(confirmButton);
		relativeLayout.addView(cancelButton);
		relativeLayout.addView(titleButton);

		confirmButton.setText("确认");
		confirmButton.setTextColor(Color.parseColor("#008CE6"));
		cancelButton.setText("取消");
		cancelButton.setTextColor(Color.parseColor("#FF5454"));
		titleButton.setText(dialogAttribute.writeBoardTitle);
		titleButton.setTextColor(Color.parseColor("#000000"));
		deleteButton.setBackground(this.configManager.getRowClearBtn());
		
		confirmButton.setTextSize(buttonTxtSize);
		cancelButton.setTextSize(buttonTxtSize);
		titleButton.setTextSize(buttonTxtSize);
		

		RelativeLayout relativeLayout_bottom = new RelativeLayout(ctx);
		relativeLayout_bottom.setLayoutParams(new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		relativeLayout_bottom.setBackgroundColor(Color.parseColor("#F5F5F5"));
		
		// 底部的清除区域，内含清除按钮
		RelativeLayout canvasClearArea = new RelativeLayout(this.context);
		// The clear area (7% of width by 10% of height) gets the same listener as the icon, so
		// touching near the icon also clears.
		RelativeLayout.LayoutParams canvasClearAreaParams = new RelativeLayout.LayoutParams((int)(contentWidth*0.07) , (int)(contentHeight * 0.1));
		canvasClearAreaParams.addRule(RelativeLayout.CENTER_VERTICAL);
		canvasClearAreaParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		canvasClearAreaParams.setMargins(0, 0, leftRightMargin, 0);
		canvasClearArea.setLayoutParams(canvasClearAreaParams);
		
		canvasClearArea.addView(deleteButton);
		relativeLayout_bottom.addView(canvasClearArea);

		// 确认（开启识别时先识别签名）
		final View.OnTouchListener confirmTouchListener = new DialogInputTouchListener(
				this, confirmButton, ctx, null, null, cancelButton);
		// 确认、取消与清除共用一个触摸监听
		View.OnTouchListener touchListener = new View.OnTouchListener() {

			// Confirm and cancel change colour on press and act on release; any other view is the
			// clear area or icon, which clears on every event, including the first press.
			// Returning true consumes every event.
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (v == confirmButton) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						confirmButton.setTextColor(Color.parseColor("#005188"));
						break;
					case MotionEvent.ACTION_UP:
						confirmButton.setTextColor(Color.parseColor("#008CE6"));
						if (BJCAAnySignBjcaSingleInputApiNew.this.isDrawn()) {
							confirmTouchListener.onTouch(v, event);
						} else {
							Toast.makeText(ctx,
									"签名板上无有效签名数据", Toast.LENGTH_SHORT).show();
						}
						break;
					}
				} else if (v == cancelButton) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						cancelButton.setTextColor(Color.parseColor("#990000"));
						break;
					case MotionEvent.ACTION_UP:
						BJCAAnySignBjcaSingleInputApiNew.this.cancel();
						cancelButton.setTextColor(Color.parseColor("#FF5454"));
						break;
					}
				} else {
					BJCAAnySignBjcaSingleInputApiNew.this.clearDrawing();
				}
				return true;
			}
		};
		confirmButton.setOnTouchListener(touchListener);
		cancelButton.setOnTouchListener(touchListener);
		canvasClearArea.setOnTouchListener(touchListener);
		deleteButton.setOnTouchListener(touchListener);

		// The bottom bar is added last with MATCH_PARENT height so it takes the rest of the
		// screen.
		this.normalLayout.addView(relativeLayout, contentWidth,
				bottomPanelHeight);
		this.normalLayout.addView(canvasParentView, contentWidth, canvasHeight);
		this.normalLayout.addView(relativeLayout_bottom, contentWidth,
				ViewGroup.LayoutParams.MATCH_PARENT);
	}

	// True when [from, to] is an inclusive range inside the title and to is above zero; e.g. for a
	// 6-character title, from 1 to 5 passes, to 6 fails, and 0 to 0 fails. The title must not be
	// null.
	private static boolean hasValidTitleSpan(
			BJCAAnySignSignDialogAttribute attribute) {
		return attribute.titleSpanFromOffset >= 0
				&& attribute.titleSpanFromOffset <= attribute.titleSpanToOffset
				&& attribute.titleSpanToOffset < attribute.title.length()
				&& attribute.titleSpanToOffset > 0;
	}

	// Builds the portrait per-character screen as one vertical stack: button bar, title, divider
	// row, handwritten input row, a hidden 1x1 EditText, the pad over a watermark of the current
	// character, and a filler. signatureObj must be non-null because its fields are read
	// throughout.
	private void buildSuperSignLayout() {
		/** 设置页面标题文字的大小，如果不设置的话默认为-1 */
		if (this.signatureObj.titleSize <= 0) {
			this.signatureObj.titleSize = -1;
		}
		
		int expectHeight;// 期望的设备canvas高度
		int inputEditWidth;
		//判断进度条与写字板的高度
		int bottomPanelHeight; 
		int canvasHeight;
		float commitmentTxtSize;
		int buttonTxtSize;
		int leftRightMargin;
		int hintTxtSize;
		int superSignPaedding;
		//适用于7寸以下
		if (this.configManager.isBelow7InchDevice()) {
			//这里可以先对于标准的宽高大小倍数
			float subDivision = (float) ((this.configManager.getScreenWidthPixals() * 0.9) / 600);
			this.scaledHeight *= subDivision;
			this.scaledWidth *= subDivision;
			/* 提示文字是否当前页面的1.5倍大 */
			titleSpanScale = (float) 1.5;
			/** 进度条文字的大小 */
			buttonTxtSize = this.configManager.getFitPxSize(17);
			
			// The pad is 53.37% of the screen height below 7 inches (1024 for 1920) and 65%
			// otherwise (1248).
			expectHeight = (int) (this.configManager.getScreenHeightPixals() * 0.5337);// 期望的设备canvas高度
			inputEditWidth = (int) (this.configManager.getScreenWidthPixals() * 0.84);
			// Text size for the large watermark character, passed to setTextSize.
			commitmentTxtSize = 200;
			//超级签名底部按钮的左右对于宽度比例
			leftRightMargin = this.configManager.getFitPxSize((int) (contentWidth * 0.02));
			
			bottomPanelHeight = (int) (contentHeight * 0.08);
			canvasHeight = (int) (this.configManager.getScreenHeightPixals() * 0.5337);
			hintTxtSize = this.configManager.getFitPxSize(14);
			
			superSignPaedding = (int) (0.02 * contentHeight);
		}
		//适用于非7寸手机
		else{
			/* 提示文字是否当前页面的1.2倍大 */
			titleSpanScale = (float) 1.2;
			/** 进度条文字的大小 */
			buttonTxtSize = this.configManager.getFitPxSize(16);
			
			expectHeight = (int) (this.configManager.getScreenHeightPixals() * 0.65);// 期望的设备canvas高度
			inputEditWidth = (int) (this.configManager.getScreenWidthPixals() * 0.8757);
			commitmentTxtSize = 400;
			//超级签名底部按钮的左右对于宽度比例
			leftRightMargin = this.configManager.getFitPxSize((int) (contentWidth * 0.02));
			bottomPanelHeight = (int) (contentHeight * 0.065);
			canvasHeight = (int) (this.configManager.getScreenHeightPixals() * 0.65);
			hintTxtSize = this.configManager.getFitPxSize(11);
			superSignPaedding = (int) (0.02 * contentHeight);
		}

		this.superSignLayout = new LinearLayout(this.context);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		this.superSignLayout.setLayoutParams(params);
		this.superSignLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		this.superSignLayout.setOrientation(LinearLayout.VERTICAL);
		this.superSignLayout.setBackgroundColor(Color.WHITE);

		FrameLayout frameLayout = new FrameLayout(this.context);
		FrameLayout.LayoutParams f_params = new FrameLayout.LayoutParams(
				this.contentWidth, this.backgroundHeight);
		// These margins and paddings are raw pixels, not scaled through the config manager.
		f_params.topMargin = 15;
		frameLayout.setPadding(15, 0, 15, 0);
		frameLayout
				.setLayoutParams(f_params);
		RelativeLayout rl = new RelativeLayout(this.context);// canvas div
		rl.setLayoutParams(new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// 设置布局居右
		rl.setGravity(Gravity.RIGHT);

		EditText editText = new EditText(this.context);
		editText.setFocusable(true);
		editText.setFocusableInTouchMode(true);
		editText.setLayoutParams(new LinearLayout.LayoutParams(1, 1));
		editText.setInputType(InputType.TYPE_NULL);
		editText.requestFocus();// 获得焦点，避免软键盘弹出

		// 设置底部的水印效果
		RelativeLayout backgroundRl = new RelativeLayout(this.context);
		
		backgroundRl.setLayoutParams(new ViewGroup.LayoutParams(
				this.pageWidth, canvasHeight));
		backgroundRl.setBackgroundDrawable(this.configManager
				.getSuperSignAcrossMiBackground());
		// 设置半透明水印效果
		this.backgroundTextView = new TextView(this.context);
		this.backgroundTextView.setLayoutParams(new ViewGroup.LayoutParams(
				this.pageWidth, this.backgroundHeight));
		this.backgroundTextView.setTextSize(commitmentTxtSize);
		this.backgroundTextView.setGravity(Gravity.CENTER);
		// The leading byte of this colour is alpha, which makes the watermark translucent.
		this.backgroundTextView.setTextColor(Color.parseColor("#5b7b7e80"));

		// Unlike the normal layout, a failure here is only printed, so the following lines run on
		// whatever signatureView then holds.
		try {
			// 签名板View
			this.signatureView = new SignatureView(this.context,
					this.configManager, this.contentWidth, expectHeight, true,
					3,this.dialogAttribute.antialias);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		this.signatureView.setPenColor(dialogAttribute.penColor);
		this.signatureView.setSpeed(this.dialogAttribute.penSize);

		if (this.signatureObj.isShowBgText) {
			// 是否显示半透明界面
			backgroundRl.addView(this.backgroundTextView);
		}
		rl.addView(backgroundRl);
		frameLayout.addView(rl);
		frameLayout.addView(this.signatureView);

		final RelativeLayout signInputRl = new RelativeLayout(this.context);
		signInputRl
				.setLayoutParams(new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						(int) (this.configManager.getScreenHeightPixals() * 0.15)));

		ImageButton deleteButton = new ImageButton(this.context);
		RelativeLayout.LayoutParams signeletelp = new RelativeLayout.LayoutParams(
				(int) (this.configManager.getScreenWidthPixals() * 0.16),
				ViewGroup.LayoutParams.MATCH_PARENT);
		signeletelp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		signeletelp.addRule(RelativeLayout.CENTER_VERTICAL);
		deleteButton.setLayoutParams(signeletelp);
		
		// 设置按钮的不同样式
		if (this.configManager.isBelow7InchDevice()) {
			// 小于7寸设备，图标样式
			deleteButton.setBackgroundDrawable(this.configManager
					.getSuperSignDeleteSigned());
		} else {
			deleteButton.setBackgroundDrawable(this.configManager
					.getSuperSignDeleteSquareSigned());
		}

		// 创建手写input框
		this.inputEditText = new SignInputEditText(this.context);
		this.inputEditText.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		this.inputEditText.setBackgroundColor(Color.WHITE);
		// api 14 之前直接置空输入类型，之后通过反射禁用系统键盘
		if (android.os.Build.VERSION.SDK_INT < 14) {
			this.inputEditText.setInputType(InputType.TYPE_NULL);
		} else {
			try {
				// 4.0以上的版本使用反射机制来禁用系统键盘
				Class<EditText> cls = EditText.class;
				Method setShowSoftInputOnFocus;
				setShowSoftInputOnFocus = cls.getMethod(
						"setShowSoftInputOnFocus", boolean.class);
				setShowSoftInputOnFocus.setAccessible(true);
				setShowSoftInputOnFocus.invoke(this.inputEditText, false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		this.inputEditText.setHorizontallyScrolling(false);
		this.inputEditText.setLongClickable(false);
		this.inputEditText.setGravity(Gravity.CENTER_VERTICAL);
		// Each add or delete updates the watermark character and calls inputHandler synchronously
		// with the cursor position, not through the message queue.
		this.inputEditText
				.setListener(new SignInputEditText.OnChangeListener() {//增删字符的回调
					@Override
					public void onChanged() {
						BJCAAnySignBjcaSingleInputApiNew.this
								.refreshSingleChar();//单字显示更换
						inputHandler.handleMessage(inputHandler.obtainMessage(2,
								inputEditText.getAlignedCursor()));//重绘光标两侧的字
					}
				});
		this.inputEditText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap in the input box only raises strokeAdded.
				BJCAAnySignBjcaSingleInputApiNew.this.strokeAdded = true;
			}
		});

		// With the delete button the input box gets the same 84% or 87.57% width that
		// applyAttributes used to size the cells, and the button fills the right 16%.
		if (this.signatureObj.isShowDeleteBtn) {
			this.inputEditText.setLayoutParams(new ViewGroup.LayoutParams(
					inputEditWidth, buttonRowHeight));
			signInputRl.addView(this.inputEditText);
			signInputRl.addView(deleteButton);
		} else {
			this.inputEditText.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, buttonRowHeight));
			signInputRl.addView(this.inputEditText);
		}
		// 禁用输入法
		InputMethodManager inputMethodManager = (InputMethodManager) this.context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(
				this.inputEditText.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);

		this.titleTextView = new TextView(this.context);

		this.titleTextView.setLayoutParams(new ViewGroup.LayoutParams(
				this.titleWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
		this.titleTextView.setGravity(Gravity.CENTER);

		this.titleTextView.setPadding(0, superSignPaedding, 0, superSignPaedding);
		this.titleTextView.setTextSize(this.configManager.getFitPxSize(17));
		this.titleTextView.setTextColor(this.signatureObj.titleColor);
		// Equivalent to TextUtils.TruncateAt.END.
		this.titleTextView.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
		
		if (this.signatureObj.title!= null) {
			SpannableString titleSpannableString = new SpannableString(
					this.signatureObj.title);
			
			
			// The offsets come from dialogAttribute, which applyAttributes filled from the same
			// signatureObj.title.
			if (hasValidTitleSpan(this.dialogAttribute)) {
				// 提示语中增加字体效果
				RelativeSizeSpan sizeSpan = new RelativeSizeSpan(titleSpanScale);
				titleSpannableString.setSpan(sizeSpan,
						this.dialogAttribute.titleSpanFromOffset,
						this.dialogAttribute.titleSpanToOffset + 1,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				// 增加字体颜色
				ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(
						Color.parseColor("#008CE6"));
				titleSpannableString.setSpan(foregroundColorSpan,
						this.dialogAttribute.titleSpanFromOffset,
						this.dialogAttribute.titleSpanToOffset + 1,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				// 设置字体加粗
				StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
				titleSpannableString.setSpan(boldSpan,
						this.dialogAttribute.titleSpanFromOffset,
						this.dialogAttribute.titleSpanToOffset + 1,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			this.titleTextView.setText(titleSpannableString);
		}

		// This layout is built only when the commitment has at least five characters, so
		// subSequence(0, 1) is in range.
		this.commitmentText = this.dialogAttribute.commitment;
		this.commitmentLength = this.commitmentText.length();
		// 默认显示首个字符串
		this.backgroundTextView.setText(this.commitmentText
				.subSequence(0, 1));

		// Runs when a character has been written. With no new strokes it returns. Each character
		// takes INPUT_HAN_CODE_LENGTH positions in the input box, so a cursor at 8 means character
		// 2. With recognition on and that index inside the commitment, inputHandler gets code 6;
		// otherwise MSG_RECOGNIZE is posted to signatureHandler.
		this.signatureView
				.setFinishListener(new SignatureView.FinishListener() {

					@Override
					public void onFinished() {
						// 无新笔迹时不处理
						if (!BJCAAnySignBjcaSingleInputApiNew.this.signatureView.drawn)
							return;
						// 开启识别时先识别当前字，识别结果交给signatureHandler
						int charIndex = inputEditText.getAlignedCursor() / INPUT_HAN_CODE_LENGTH;
						if (signatureObj.isdistinguish && BJCAAnySignOCRObj.getSingleton().PHONE_DIS
								&& charIndex < commitmentLength) {
							inputHandler.sendEmptyMessage(6);// 识别当前字，结果交给signatureHandler
							return;
						}
						// 交给签名处理Handler
						Message msg = BJCAAnySignBjcaSingleInputApiNew.this.signatureHandler
								.obtainMessage();
						msg.what = MSG_RECOGNIZE;
						BJCAAnySignBjcaSingleInputApiNew.this.signatureHandler
								.sendMessage(msg);
					}
				});

		LinearLayout bottomLayout = new LinearLayout(this.context);
		LinearLayout.LayoutParams bottomLayoutParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		bottomLayout.setLayoutParams(bottomLayoutParams);
		bottomLayout.setOrientation(LinearLayout.HORIZONTAL);
		bottomLayout.setGravity(Gravity.CENTER_VERTICAL);
		// 内部添加一个分割线
		View view = new View(this.context);
		LinearLayout.LayoutParams viewParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 1);
		view.setLayoutParams(viewParams);
		view.setBackgroundColor(Color.parseColor("#d4d4d4"));
		// 提示手写入的TextView
		TextView inputHintTextView = new TextView(this.context);
		inputHintTextView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		inputHintTextView.setText("手写签名");
		inputHintTextView.setGravity(Gravity.CENTER_VERTICAL);
		inputHintTextView.setTextSize(hintTxtSize);
		inputHintTextView.setTextColor(Color.parseColor("#666666"));
		inputHintTextView.setPadding(this.configManager.getFitPxSize(10), 0, this.configManager.getFitPxSize(10),
				0);
		Drawable drawable = this.configManager.getSuperSignPen();
		// Icon bounds are raw pixels, 44 by 44.
		drawable.setBounds(0, 0, 44, 44);
		inputHintTextView.setCompoundDrawables(drawable, null, null, null);
		inputHintTextView.setCompoundDrawablePadding(10);
		bottomLayout.addView(view);

		final Button confimButton = new Button(this.context);
		final Button cancelButton = new Button(this.context);
		final Button titleButton = new Button(this.context);

		RelativeLayout.LayoutParams rllp1 = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		rllp1.addRule(RelativeLayout.CENTER_VERTICAL);
		rllp1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rllp1.setMargins(0, 0, leftRightMargin, 0);

		RelativeLayout.LayoutParams rllp3 = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		rllp3.addRule(RelativeLayout.CENTER_VERTICAL);
		rllp3.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		rllp3.setMargins(leftRightMargin, 0, 0, 0);

		RelativeLayout.LayoutParams rllp2 = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		rllp2.addRule(RelativeLayout.CENTER_IN_PARENT);

		confimButton.setLayoutParams(rllp1);
		cancelButton.setLayoutParams(rllp3);
		titleButton.setLayoutParams(rllp2);

		confimButton.setText("确认");
		confimButton.setTextColor(Color.parseColor("#008CE6"));
		confimButton.setTextSize(buttonTxtSize);
		confimButton.setBackgroundColor(Color.TRANSPARENT);
		cancelButton.setText("取消");
		cancelButton.setTextColor(Color.parseColor("#FF5454"));
		cancelButton.setTextSize(buttonTxtSize);
		cancelButton.setBackgroundColor(Color.TRANSPARENT);
		titleButton.setText(this.signatureObj.writeBoardTitle);
		titleButton.setTextColor(Color.parseColor("#000000"));
		titleButton.setTextSize(buttonTxtSize);
		titleButton.setBackgroundColor(Color.TRANSPARENT);

		RelativeLayout buttonsRl = new RelativeLayout(this.context);
		buttonsRl.setLayoutParams(new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		buttonsRl.setBackgroundColor(Color.parseColor("#F5F5F5"));

		buttonsRl.addView(cancelButton);
		buttonsRl.addView(confimButton);
		buttonsRl.addView(titleButton);

		RelativeLayout bottomRl = new RelativeLayout(this.context);
		bottomRl.setLayoutParams(new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		bottomRl.setBackgroundColor(Color.parseColor("#F5F5F5"));

		// The order of these calls is the top-to-bottom order on screen.
		this.superSignLayout.addView(buttonsRl, this.contentWidth,
				bottomPanelHeight);
		this.superSignLayout.addView(titleTextView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		this.superSignLayout.addView(bottomLayout, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		this.superSignLayout.addView(signInputRl, this.contentWidth,
				this.buttonRowHeight);
		this.superSignLayout.addView(editText);
		this.superSignLayout.addView(frameLayout, this.contentWidth,
				canvasHeight);
		this.superSignLayout.addView(bottomRl, this.contentWidth,
				ViewGroup.LayoutParams.MATCH_PARENT);

		// 确认、取消与删除共用一个触摸监听
		View.OnTouchListener touchListener = new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (v == confimButton) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						confimButton.setTextColor(Color.parseColor("#005188"));
						break;
					case MotionEvent.ACTION_UP:
						confimButton.setTextColor(Color.parseColor("#008CE6"));
						BJCAAnySignBjcaSingleInputApiNew.this.confirm();
						break;
					}
				} else if (v == cancelButton) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						cancelButton.setTextColor(Color.parseColor("#990000"));
						break;
					case MotionEvent.ACTION_UP:
						BJCAAnySignBjcaSingleInputApiNew.this.cancel();
						cancelButton.setTextColor(Color.parseColor("#FF5454"));
						break;
					}
				} else if (event.getAction() == MotionEvent.ACTION_UP
						&& BJCAAnySignBjcaSingleInputApiNew.this.inputEditText.deleteLast()) {
					// 删除光标前的字及其笔迹
					int deletedIndex = inputEditText.getAlignedCursor() / INPUT_HAN_CODE_LENGTH;
					pendingPointLists.remove(deletedIndex);
					strokeBitmaps.remove(deletedIndex);
					signatureView.clear();
				}
				return true;
			}
		};
		confimButton.setOnTouchListener(touchListener);
		cancelButton.setOnTouchListener(touchListener);
		deleteButton.setOnTouchListener(touchListener);
	}

	@Override
	public void setAnimation(int animStyle) {

	}

	// Reads the screen size from the config manager, whose values the comment below describes as
	// the full resolution, and derives the title, watermark and input-row sizes. contentWidth ends
	// as that width and contentHeight as that height raised to at least getFitPxSize(100), e.g.
	// 150 if the height were 80 and the minimum 150.
	@Override
	public void adjustViewDip() {
		WindowManager m = (WindowManager) this.context
				.getSystemService(Context.WINDOW_SERVICE);
		Display d = m.getDefaultDisplay();

		int screenWidth = d.getWidth();

		BJCAAnySignConfigManager configManager = this.configManager;
		this.screenWidth = configManager.getScreenWidthPixals();
		this.screenHeight = configManager.getScreenHeightPixals();

		// 这两个值是屏幕的分辨率实际大小,不是当前可利用的大小
		int tempScreenWidth = this.screenWidth;
		int tempScreenHeight = this.screenHeight;

		// Uses the Display width read above, not the config manager's width held in the field.
		this.titleWidth = (int) (screenWidth * 0.9);
		this.pageWidth = this.screenWidth;
		// The watermark is 60% of the screen height, e.g. 1152 for 1920.
		this.backgroundHeight = (int) (this.screenHeight * 0.6);
		if (this.configManager.isBelow7InchDevice()){
			this.buttonRowHeight = (int) (this.screenHeight * 0.18);
		}else{
			this.buttonRowHeight = (int) (this.screenHeight * 0.11);
		}

		int deviceWidth = Math.min(this.screenWidth, tempScreenWidth);
		int deviceHeight = this.screenHeight;
		if (tempScreenHeight < deviceHeight)
			deviceHeight = tempScreenHeight;

		int minHeight = configManager.getFitPxSize(MIN_VIEW_HEIGHT);
		// 保证最小高度不能小于此值
		if (deviceHeight < minHeight)
			deviceHeight = minHeight;

		this.scaledWidth = configManager.getFitPxSize(this.baseWidthDp);
		this.scaledHeight = configManager.getFitPxSize(this.baseHeightDp);
		this.contentWidth = deviceWidth;
		this.contentHeight = deviceHeight;
	}

	// Character index = aligned cursor / 4 and count = content length / 4. When the count equals
	// the commitment length (e.g. 24 positions for 6 characters) the watermark is cleared;
	// otherwise it shows the commitment character at the cursor, e.g. cursor 12 shows character 3.
	// An out-of-range index leaves it unchanged.
	protected final void refreshSingleChar() {
		int ptr = this.inputEditText.getAlignedCursor()
				/ INPUT_HAN_CODE_LENGTH;
		int l = this.inputEditText.getContent().length()
				/ INPUT_HAN_CODE_LENGTH;

		if (l == BJCAAnySignBjcaSingleInputApiNew.this.commitmentText.length())
			this.backgroundTextView.setText("");
		else if (ptr >= 0 && ptr < this.commitmentText.length())
			this.backgroundTextView.setText(this.commitmentText
					.subSequence(ptr, ptr + 1));

	}

	// Finishes the host activity, drops the static reference and releases the pad; hostActivity
	// must be set or the first line throws NullPointerException.
	final void dismissAndFinish() {
		hostActivity.finish();
		hostActivity = null;
		this.finalizeAPI();
	}

	// In the per-character mode, joins the character images from the input box's spans into rows
	// and does not scale them. In the single mode, crops the pad and shrinks it to fit factor
	// times the single box, keeping the aspect ratio and never enlarging.
	@Override
	public Bitmap scaleSignature(float factor) throws Throwable {
		if (this.signInputType == BJCAAnySignSignInputType.SuperSign) {
			// 将所有的笔画合成一张大图
			Editable editable = this.inputEditText.getEditableText();
			IndexedImageSpan[] imageSpans = editable.getSpans(0,
					editable.length(), IndexedImageSpan.class);
			// 重新排序
			for (int i = 0; i < imageSpans.length; i++) {
				for (int j = i; j < imageSpans.length; j++) {
					if (imageSpans[j].index < imageSpans[i].index) {
						IndexedImageSpan tmp = imageSpans[i];
						imageSpans[i] = imageSpans[j];
						imageSpans[j] = tmp;
					}
				}
			}

			Paint paint = new Paint(Paint.DITHER_FLAG);
			Bitmap mergedBitmap = null;
			int y = 0;
			int x = 0;
			int totalWidthPerRow = 0;
			// Must be non-zero, since i % wordsInRow throws ArithmeticException on zero;
			// applyAttributes does not set it, so it keeps the attribute's default.
			short wordsInRow = (short) this.dialogAttribute.mass_words_in_single_line;
			for (int i = 0; i < imageSpans.length; i++) {

				// With no spans the loop never runs and null is returned.
				if (mergedBitmap == null) {
					mergedBitmap = ((BitmapDrawable) imageSpans[i]
							.getDrawable()).getBitmap();
					if (mergedBitmap == null) {
						return null;
					}
					// 复制一份：返回的图片会被调用方回收，输入框里的字图不能随之回收
					mergedBitmap = mergedBitmap.copy(Bitmap.Config.ARGB_8888, false);

					// The first image's height is the height of every row.
					totalWidthPerRow = mergedBitmap.getHeight();
				} else {
					Bitmap nBitmap = ((BitmapDrawable) imageSpans[i]
							.getDrawable()).getBitmap();
					// A new row adds one row height and puts the image at its left edge. Example
					// with 3 per row and 50x50 images: 50x50, 100x50, 150x50, then 150x100 with
					// the fourth at (0, 50) and x = 50.
					if (i % wordsInRow == 0) {// 换行了
						Bitmap newBitmap = Bitmap.createBitmap(
								mergedBitmap.getWidth(),
								mergedBitmap.getHeight() + totalWidthPerRow,
								Bitmap.Config.ARGB_8888);
						Canvas canvas = new Canvas();
						canvas.setBitmap(newBitmap);
						canvas.drawBitmap(mergedBitmap, 0, 0, paint);

						canvas.drawBitmap(nBitmap, 0, mergedBitmap.getHeight(), paint);

						y += totalWidthPerRow;
						mergedBitmap = newBitmap.copy(Bitmap.Config.ARGB_8888, true);
						x = nBitmap.getWidth();
					} else {
						// Rows after the first draw into the width the first row set, advancing x
						// by each image's width; the fifth image above lands at (50, 50).
						if (y != 0) {
							// 非首行，直接在当前行追加
							Bitmap newBitmap = mergedBitmap.copy(
									Bitmap.Config.ARGB_8888, true);
							Canvas canvas = new Canvas();
							canvas.setBitmap(newBitmap);

							canvas.drawBitmap(nBitmap, x, y, paint);
							x += nBitmap.getWidth();
							mergedBitmap = newBitmap.copy(Bitmap.Config.ARGB_8888, false);
						} else {
							 // On the first row the canvas widens by each new image's width.
							 Bitmap newBitmap = Bitmap.createBitmap(
							 mergedBitmap.getWidth() + nBitmap.getWidth(),
							 mergedBitmap.getHeight(),
							 Bitmap.Config.ARGB_8888);
							 Canvas canvas = new Canvas();
							 canvas.setBitmap(newBitmap);
							 canvas.drawBitmap(mergedBitmap, 0, 0, paint);
							 canvas.drawBitmap(nBitmap,
							 mergedBitmap.getWidth(), y, paint);
							mergedBitmap = newBitmap.copy(Bitmap.Config.ARGB_8888, false);
						}
					}
				}
			}

			return mergedBitmap;
		} else {
			// The crop is shrunk to fit tmpWidth by tmpHeight. Example with a 100x50 box: a
			// 400x100 crop is wider than the box ratio, so it scales by 100/400 to 100x25; a
			// 200x200 crop scales by 50/200 to 50x50. A crop already smaller on the limiting side
			// is returned as cropped.
			Bitmap bitmap = this.signatureView.cropBitmap(null);
			float baseWidth, baseHeight;
			baseWidth = bitmap.getWidth();
			baseHeight = bitmap.getHeight();

			Matrix matrix = new Matrix();
			float tmpWidth = this.singleWidthPx * factor;
			float tmpHeight = this.singleHeightPx * factor;
			if (tmpWidth / tmpHeight > baseWidth / baseHeight) {
				if (baseHeight < tmpHeight)
					return bitmap;
				float scaleFactor = tmpHeight / baseHeight;
				matrix.postScale(scaleFactor, scaleFactor);
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, (int) baseWidth,
						(int) baseHeight, matrix, true);

			} else {
				if (baseWidth < tmpWidth)
					return bitmap;
				float scaleFactor = tmpWidth / baseWidth;
				matrix.postScale(scaleFactor, scaleFactor);
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, (int) baseWidth,
						(int) baseHeight, matrix, true);
			}

			return bitmap;
		}
	}

	// Places every stored character bitmap side by side at the first bitmap's width and height,
	// e.g. five 80x80 images give 400x80, then shrinks the result with the same fit rule as
	// scaleSignature. An empty strokeBitmaps makes get(0) throw IndexOutOfBoundsException.
	@Override
	public Bitmap superSignScaleSignature(float factor) throws Throwable {

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		int pageCnt = this.strokeBitmaps.size();
		Bitmap wholeBitmap = Bitmap.createBitmap(this.strokeBitmaps.get(0)
				.getWidth() * pageCnt,
				this.strokeBitmaps.get(0).getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(wholeBitmap);
		int offset = 0;
		for (int i = 0; i < pageCnt; i++) {
			canvas.drawBitmap(this.strokeBitmaps.get(i), offset, 0, paint);
			// The step is the first image's width, so all images are expected to be that wide.
			offset += this.strokeBitmaps.get(0).getWidth();
		}

		float baseWidth, baseHeight;
		baseWidth = wholeBitmap.getWidth();
		baseHeight = wholeBitmap.getHeight();

		Matrix matrix = new Matrix();
		float tmpWidth = this.singleWidthPx * factor;
		float tmpHeight = this.singleHeightPx * factor;

		if (tmpWidth / tmpHeight > baseWidth / baseHeight) {
			if (baseHeight < tmpHeight)
				return wholeBitmap;
			float scaleFactor = tmpHeight / baseHeight;
			matrix.postScale(scaleFactor, scaleFactor);
			wholeBitmap = Bitmap.createBitmap(wholeBitmap, 0, 0, (int) baseWidth,
					(int) baseHeight, matrix, true);

		} else {
			if (baseWidth < tmpWidth)
				return wholeBitmap;
			float scaleFactor = tmpWidth / baseWidth;
			matrix.postScale(scaleFactor, scaleFactor);
			wholeBitmap = Bitmap.createBitmap(wholeBitmap, 0, 0, (int) baseWidth,
					(int) baseHeight, matrix, true);
		}

		return wholeBitmap;
	}

	/** 获取预览时手写的图片，并按字格大小缩放 */
	protected final Bitmap captureSignature() {

		// grid.x and grid.y are passed to Rect, so they are ints and grid.x / grid.y is integer
		// division; a 91x91 grid gives 1. When the grid is at least as wide relative to its height
		// as the image, the height is scaled to grid.y, e.g. 200x300 becomes 60x91; otherwise the
		// width is scaled to grid.x.
		Point grid = this.wordGrid;

		Bitmap bitmap;
		try {
			bitmap = this.signatureView.getHalfBitmap();
		} catch (Throwable t) {
			return null;
		}

		// 先重置signatureView的边界
		this.signatureView.resetBounds();
		if (bitmap == null)
			return null;
		float width = bitmap.getWidth(), height = bitmap.getHeight();
		// 按照统一高度做比例，不能按照统一宽度，否则容易出现某些宽较大，而高较小的问题。

		if (grid.x / grid.y >= width / height) {
			if (height >= grid.y) {
				// 直接压缩
				Rect src = new Rect(0, 0, bitmap.getWidth(),
						bitmap.getHeight());
				Rect dest = new Rect(0, 0, (int) (grid.y / height * width),
						grid.y);
				Bitmap destBmp = Bitmap.createBitmap(dest.width(),
						dest.height(), Bitmap.Config.ARGB_8888);

				Canvas canvas = new Canvas(destBmp);
				canvas.drawBitmap(bitmap, src, dest, new Paint(
						Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
				// The original is recycled once drawn into the smaller copy; images already
				// smaller than the cell are returned without scaling.
				bitmap.recycle();
				bitmap = destBmp;
			}
		} else {
			if (width >= grid.x) {
				// 直接压缩
				Rect src = new Rect(0, 0, bitmap.getWidth(),
						bitmap.getHeight());
				Rect dest = new Rect(0, 0, grid.x, (int) (grid.x / width
						* height));
				Bitmap destBmp = Bitmap.createBitmap(dest.width(),
						dest.height(), Bitmap.Config.ARGB_8888);

				Canvas canvas = new Canvas(destBmp);
				canvas.drawBitmap(bitmap, src, dest, new Paint(
						Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
				bitmap.recycle();
				bitmap = destBmp;
			}
		}
		return bitmap;
	}

	@Override
	public Bitmap getOrignalSignature() throws Throwable {
		// The crop itself, without any scaling.
		return this.signatureView.cropBitmap(null);
	}

	// In the per-character mode, every pending point string is moved into confirmedPointLists and
	// all confirmed strings are joined into pointStrackString; in the single mode the pad's data
	// is used. Then the listener is told, the activity finishes, and isConfirmed is set last.
	@Override
	public void confirm() {
		if (this.signInputType == BJCAAnySignSignInputType.SuperSign) {
			if (this.pendingPointLists != null
					&& this.pendingPointLists.size() > 0) {
				for (int i = 0; i < this.pendingPointLists.size(); i++) {
					String points = this.pendingPointLists.get(i);
					// 多页的情形，需要进行x偏移
					if (i != 0) {
						String[] pieces = points.split("\n");
						StringBuffer sb = new StringBuffer();
						for (String piece : pieces) {
							String[] data = piece.split(",");
							int xOffset = Integer.parseInt(data[0]) + i
									* this.pageWidth;
							data[0] = xOffset + "";
							StringBuffer line = new StringBuffer();
							line.append(xOffset + "," + data[1] + "," + data[2]
									+ "," + data[3] + "\n");
							sb.append(line.toString());
						}
						this.confirmedPointLists.add(sb.toString());
					} else
						this.confirmedPointLists.add(points);
				}
			}
			// confirmedPointLists is not cleared, so a later confirm would append to what earlier
			// calls stored.
			this.pendingPointLists.clear();
			StringBuilder sb = new StringBuilder();
			for (String s : this.confirmedPointLists) {
				sb.append(s);
			}
			if (this.signatureObj != null) {
				this.signatureObj.pointStrackString = sb.toString();
			}
		} else {
			if (this.signatureObj != null) {
				this.signatureObj.pointStrackString = signatureView
						.getSignatureData();
			}
		}
		if (this.confirmListener != null)
			this.confirmListener.onConfirm();
		this.dismissAndFinish();
		this.isConfirmed = true;
	}

	// Only notifies the listener; nothing is finished or released.
	@Override
	public void dismiss() {
		if (this.confirmListener != null)
			this.confirmListener.onDismiss();
	}

	// Unlike confirm, finishes the activity before the listener is told.
	@Override
	public void cancel() {
		this.dismissAndFinish();
		if (this.confirmListener != null)
			this.confirmListener.onCancel();
	}

	@Override
	public View getDoodleView() {
		return null;
	}

	// Releases the pad and drops it; later calls do nothing and isDrawn then reports false.
	public void finalizeAPI() {
		if (this.signatureView != null) {
			this.signatureView.release();
			this.signatureView = null;
		}
	}

	/** 清除手写笔迹 */
	@Override
	public void clearDrawing() {
		// Does nothing once the pad has been released.
		if (this.signatureView != null)
			this.signatureView.clear();
	}

	// Message codes shared by signatureHandler, resultHandler and progressHandler.
	static final int MSG_RECOGNIZE = 1;
	static final int MSG_NO_NETWORK = 2;
	static final int MSG_DISTINGUISH_RESULT = 3;
	private static final int MSG_CONFIRM = 4;
	private static final int MSG_CANCEL = 5;
	private static final int MSG_RESET = 6;
	// Positions each written character occupies in the input box's content and cursor, so dividing
	// by it gives a character index.
	static final int INPUT_HAN_CODE_LENGTH = 4;

	/** 单字输入：插入单字图片、重绘光标两侧的字、提示与识别 */
	Handler inputHandler = new SingleInputHandler(this);
	/** 接收单字书写完成后的结果 */
	Handler resultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// A null bitmap (a failed capture) is skipped, but the board is still cleared.
			// MSG_CONFIRM goes to inputHandler; every other code returns here without clearing.
			case MSG_RECOGNIZE:// 单字书写完成
				if (msg.obj != null) {
					// The stored copy is rotated by getDeviceDegree, e.g. -90 degrees when the
					// display rotation is 0; the unrotated bitmap stays in msg for inputHandler.
					BJCAAnySignBjcaSingleInputApiNew.this.strokeBitmaps
							.add(BJCAAnySignBjcaSingleInputApiNew.this
									.rotaingImageView(BJCAAnySignBjcaSingleInputApiNew.this
											.getDeviceDegree(), (Bitmap) msg.obj));
					// 单字笔迹与单字图片放入输入框
					inputHandler.handleMessage(msg);
				}
				break;
			case MSG_CONFIRM:// 已输入完毕
				inputHandler.handleMessage(msg);
				return;
			default:
				return;
			}
			// 清除签名板数据
			signatureView.clear();
		}
	};
	/** 签名板书写完成及识别结果的处理 */
	Handler signatureHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_RECOGNIZE: {
				// Cleared first, so a further onFinished without new strokes is ignored.
				BJCAAnySignBjcaSingleInputApiNew.this.signatureView.drawn = false;
				// While both the cursor and the content are below the commitment length, the
				// character is captured and posted to resultHandler; e.g. with 6 characters and 24
				// positions of content, 6 is not below 6, so MSG_CONFIRM is posted instead.
				if (BJCAAnySignBjcaSingleInputApiNew.this.inputEditText
						.getAlignedCursor()
						/ INPUT_HAN_CODE_LENGTH < BJCAAnySignBjcaSingleInputApiNew.this.commitmentLength
						&& BJCAAnySignBjcaSingleInputApiNew.this.inputEditText
								.getContent().length()
								/ INPUT_HAN_CODE_LENGTH < BJCAAnySignBjcaSingleInputApiNew.this.commitmentLength) {
					Bitmap strokeBitmap = BJCAAnySignBjcaSingleInputApiNew.this
							.captureSignature();
					Message resultMsg = BJCAAnySignBjcaSingleInputApiNew.this.resultHandler
							.obtainMessage();
					resultMsg.what = MSG_RECOGNIZE;
					resultMsg.obj = strokeBitmap;
					BJCAAnySignBjcaSingleInputApiNew.this.resultHandler
							.sendMessage(resultMsg);
					return;
				}
				Message resultMsg = BJCAAnySignBjcaSingleInputApiNew.this.resultHandler
						.obtainMessage();
				resultMsg.what = MSG_CONFIRM;
				BJCAAnySignBjcaSingleInputApiNew.this.resultHandler
						.sendMessage(resultMsg);
				return;
			}
			case MSG_NO_NETWORK:
				Toast.makeText(context.getApplicationContext(), "当前没有可用网络无法识别！",
						Toast.LENGTH_LONG).show();
				break;
			// distinguishResult must be non-null here. "-1" shows the caller's error text when it
			// is not empty; any other value is only logged.
			case MSG_DISTINGUISH_RESULT:
				if (BJCAAnySignBjcaSingleInputApiNew.this.distinguishResult
						.equals("-1")) {
					if (!BJCAAnySignBjcaSingleInputApiNew.this.signatureObj.distinguishErrorText
							.equals(""))
						Toast.makeText(
								context.getApplicationContext(),
								BJCAAnySignBjcaSingleInputApiNew.this.signatureObj.distinguishErrorText,
								Toast.LENGTH_LONG).show();
					break;
				}
				Log.e("distinguish error code:",
						BJCAAnySignBjcaSingleInputApiNew.this.distinguishResult);
				break;
			default:
				return;
			}
			// 清除签名板数据
			signatureView.clear();
		}
	};
	/**
	 * 识别过程中进度对话框的处理
	 */
	Handler progressHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_RECOGNIZE:
				// 销毁进度条
				if (BJCAAnySignBjcaSingleInputApiNew.this.progressDialog != null) {
					BJCAAnySignBjcaSingleInputApiNew.this.progressDialog.cancel();
					BJCAAnySignBjcaSingleInputApiNew.this.progressDialog = null;
				}
				// Point logging on the pad is reset before confirm reads the signature data.
				BJCAAnySignBjcaSingleInputApiNew.this.signatureView
						.resetPointLog();
				// 中断线程
				if (BJCAAnySignBjcaSingleInputApiNew.this.recognizeThread
						.isAlive()) {
					// The thread is interrupted and dropped only while still alive.
					BJCAAnySignBjcaSingleInputApiNew.this.recognizeThread
							.interrupt();
					BJCAAnySignBjcaSingleInputApiNew.this.recognizeThread = null;
				}
				BJCAAnySignBjcaSingleInputApiNew.this.confirm();
				return;
			case MSG_NO_NETWORK:
				Toast.makeText(context.getApplicationContext(), "当前没有可用网络无法识别！",
						Toast.LENGTH_LONG).show();
				// 清除签名板数据
				signatureView.clear();
				// 销毁进度条
				if (BJCAAnySignBjcaSingleInputApiNew.this.progressDialog != null) {
					BJCAAnySignBjcaSingleInputApiNew.this.progressDialog.cancel();
					BJCAAnySignBjcaSingleInputApiNew.this.progressDialog = null;
					return;
				}
				break;
			case MSG_DISTINGUISH_RESULT:
				if (BJCAAnySignBjcaSingleInputApiNew.this.distinguishResult
						.equals("-1")) {
					if (!BJCAAnySignBjcaSingleInputApiNew.this.signatureObj.distinguishErrorText
							.equals(""))
						Toast.makeText(
								context.getApplicationContext(),
								BJCAAnySignBjcaSingleInputApiNew.this.signatureObj.distinguishErrorText,
								Toast.LENGTH_LONG).show();
				} else {
					// Any result other than "-1" is shown to the user as is.
					Toast.makeText(context.getApplicationContext(),
							BJCAAnySignBjcaSingleInputApiNew.this.distinguishResult,
							Toast.LENGTH_LONG).show();
				}
				// 清除签名板数据
				signatureView.clear();
				// 中断线程
				if (BJCAAnySignBjcaSingleInputApiNew.this.recognizeThread
						.isAlive()) {
					BJCAAnySignBjcaSingleInputApiNew.this.recognizeThread
							.interrupt();
					BJCAAnySignBjcaSingleInputApiNew.this.recognizeThread = null;
				}
				// 销毁进度条
				if (BJCAAnySignBjcaSingleInputApiNew.this.progressDialog != null) {
					BJCAAnySignBjcaSingleInputApiNew.this.progressDialog.cancel();
					BJCAAnySignBjcaSingleInputApiNew.this.progressDialog = null;
				}
				break;
			default:
				break;
			}
		}
	};

	// False once the pad has been released.
	@Override
	public boolean isDrawn() {
		if (this.signatureView != null)
			return this.signatureView.drawn;
		return false;
	}

	/** 获取设备旋转角度（减去90度） */
	public int getDeviceDegree() {
		int rotation = ((WindowManager) this.context
				.getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay().getRotation();
		int degrees = 0;
		switch (rotation) {
		case Surface.ROTATION_0:
			degrees = 0;
			break;
		case Surface.ROTATION_90:
			degrees = 90;
			break;
		case Surface.ROTATION_180:
			degrees = 180;
			break;
		case Surface.ROTATION_270:
			degrees = 270;
			break;
		}
		degrees -= 90;
		return degrees;
	}

	// Returns a new bitmap rotated by angle; for multiples of 90 other than 180, width and height
	// swap. The input bitmap is left as it is.
	public Bitmap rotaingImageView(int angle, Bitmap bitmap) {

		// 旋转图片 动作

		Matrix matrix = new Matrix();

		matrix.postRotate(angle);

		// 创建新的图片

		return Bitmap.createBitmap(bitmap, 0, 0,
				bitmap.getWidth(), bitmap.getHeight(), matrix, true);

	}

	private int topBottomPadding;
	private int inputEditExtSize;
	// Raised by a tap in the input box.
	boolean strokeAdded = false;
	// One point string per written character in writing order, index-aligned with strokeBitmaps;
	// the delete button removes from both at the same index.
	List<String> pendingPointLists = new ArrayList<String>();
	// Point strings already moved out of pendingPointLists by confirm, with their page shift
	// applied.
	private List<String> confirmedPointLists = new ArrayList<String>();

	// Returns the layout that showSignatureDialog built for the current mode, or null if it has
	// not run yet.
	@Override
	public View getMySingleView() {

		View mface = null;
		if (this.signInputType == BJCAAnySignSignInputType.SuperSign) {
			mface = this.superSignLayout;

		} else {

			mface = this.normalLayout;
		}

		return mface;

	}

	// Static, so the activity is shared by every instance until dismissAndFinish clears it.
	public static void setMyActivity(Activity activity) {
		hostActivity = activity;
	}

	@Override
	public void destroy() {

	}
}
