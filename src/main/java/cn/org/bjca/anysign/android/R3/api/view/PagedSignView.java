/*
 * Builds a signing view that stacks a page renderer and a right-hand panel of previous/next page
 * buttons inside one FrameLayout. The public constructor fills in the signature's commitment and
 * corrects the layout's perRow. It then calls initLayout, which scales the default sizes through
 * adjustViewDip, picks the renderer by input type, and builds the button panel. The panel's touch
 * listener turns the renderer's pages. isReady, load, render, recycle and getImage all delegate to
 * that renderer, and subclasses supply onInit.
 */
package cn.org.bjca.anysign.android.R3.api.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.org.bjca.anysign.android.R3.api.MassInputType;
import cn.org.bjca.anysign.android.R3.api.SignatureObj;
import cn.org.bjca.anysign.android.R3.api.pen.PageRenderer;
import cn.org.bjca.anysign.android.R3.api.pen.SealCanvas;
import cn.org.bjca.anysign.android.R3.api.pen.SealCanvas.MassWordLayout;
import cn.org.bjca.anysign.android.R3.api.pen.ViewLifecycle;
import cn.org.bjca.anysign.android.R3.api.config.ConfigManager;

public abstract class PagedSignView extends FrameLayout implements SealCanvas,
		ViewLifecycle {
	private final Context context;

	/**
	 * Package-private so ScrollButtonTouchListener can reach it through its owner to turn pages;
	 * it is assigned in initLayout.
	 */
	PageRenderer renderer;

	private MassWordLayout pageParams;

	private SignatureObj signature;

	private MassInputType inputType = MassInputType.Scrollable;

	private ViewGroup.LayoutParams layoutParams;

	private RelativeLayout buttonPanel;

	/**
	 * Default sizes in raw units; adjustViewDip replaces them with fitted pixel values before the
	 * renderer and panel are sized.
	 */
	private int height = 640;

	private int width = 1225;

	private int sideWidth = 100;

	/**
	 * Taken from the unscaled default height of 640; adjustViewDip scales it separately and,
	 * unlike height, never caps it to the caller's params.
	 */
	private int sideHeight = height;

	private final ConfigManager configManager;

	/**
	 * Only stores the config and context; it builds no renderer or child views.
	 */
	private PagedSignView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.configManager = ConfigManager.getInstance(context, null);
		this.context = context;
	}

	/**
	 * Changes the passed signature and pageParams in place, so the caller sees the filled
	 * commitment and the corrected perRow. Fields are set before initLayout because it reads
	 * inputType, configManager, context and pageParams.
	 */
	public PagedSignView(MassInputType inputType, Context context,
			ViewGroup.LayoutParams params, ConfigManager configManager,
			SignatureObj signature, SealCanvas.MassWordLayout pageParams) {
		super(context);
		this.configManager = configManager;
		this.context = context;

		// A null inputType keeps the Scrollable default.
		if (inputType != null) {
			this.inputType = inputType;
		}
		// A missing commitment becomes 40 spaces
		if (signature.commitment == null) {
			byte[] bs = new byte[40];
			for (int i = 0; i < 40; ++i) {
				bs[i] = ' ';
			}
			signature.commitment = new String(bs);
		}
		// Values outside 1..99 fall back to 25
		if (pageParams.perRow <= 0 || pageParams.perRow > 99) {
			pageParams.perRow = 25;
		}
		this.pageParams = pageParams;
		this.signature = signature;
		initLayout(params, signature);
	}

	@Override
	public final boolean isReady() {
		// Ready once the renderer reports it has finished.
		return renderer.isFinished();
	}

	public abstract void onInit();

	private void initLayout(ViewGroup.LayoutParams params,
			SignatureObj signature) {
		ConfigManager cfgMgr = this.configManager;
		Context ctx = this.context;
		// layoutParams must be stored before adjustViewDip, which caps the sizes against it.
		this.layoutParams = params;
		// Runs before the renderer is built so the renderer receives fitted sizes; for example, if
		// the fitted height came out as 800 and params.height were 700, height becomes 700.
		adjustViewDip();
		setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		setLayerType(LAYER_TYPE_SOFTWARE, null);
		// The Scrollable renderer gets this view as its owner; the WhiteBoard one gets the page
		// layout instead.
		switch (inputType) {
		case Scrollable:
			this.renderer = new ScrollableSignView(this, ctx,
					new ViewGroup.LayoutParams(width, height), cfgMgr, sideWidth,
					signature);
			break;
		case WhiteBoard:
			this.renderer = new SignatureScrollView(ctx, new ViewGroup.LayoutParams(
					width, height), cfgMgr, sideWidth, signature, pageParams);
			break;
		default:
			break;
		}

		// Overlay sized to the renderer's width with right gravity, so the button panel sits at
		// the renderer's right edge.
		RelativeLayout rl = new RelativeLayout(ctx);
		rl.setLayoutParams(new RelativeLayout.LayoutParams(renderer.getLayoutWidth(), height));
		rl.setGravity(Gravity.RIGHT);

		buttonPanel = new RelativeLayout(ctx);
		buttonPanel.setLayoutParams(new RelativeLayout.LayoutParams(sideWidth, sideHeight));
		buttonPanel.setGravity(Gravity.CENTER_HORIZONTAL);
		buttonPanel.setPadding(cfgMgr.getFitPxSize(9), 0, 0, 0);
		LinearLayout topLayout = new LinearLayout(ctx);
		topLayout.setOrientation(LinearLayout.VERTICAL);
		topLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		topLayout.setGravity(Gravity.CENTER);
		LinearLayout bottomLayout = new LinearLayout(ctx);
		bottomLayout.setOrientation(LinearLayout.VERTICAL);
		bottomLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		bottomLayout.setGravity(Gravity.CENTER);

		topLayout.setPadding(0, cfgMgr.getFitPxSize(15), 0, 0);
		RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) topLayout
				.getLayoutParams();
		// Pins this group to the top of the panel.
		params1.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		bottomLayout.setPadding(0, 0, 0, cfgMgr.getFitPxSize(15));
		RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) bottomLayout
				.getLayoutParams();
		params2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);

		// One params object shared by both buttons and both labels.
		LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		ImageButton cursorUp = new ImageButton(ctx);
		ImageButton cursorDown = new ImageButton(ctx);
		TextView controlTipUp = new TextView(ctx);
		TextView controlTipDown = new TextView(ctx);

		cursorUp.setBackgroundDrawable(cfgMgr.getScrollUp());
		cursorDown.setBackgroundDrawable(cfgMgr.getScrollDown());
		cursorUp.setLayoutParams(params3);
		cursorDown.setLayoutParams(params3);
		controlTipUp.setPadding(0, 0, 0, cfgMgr.getFitPxSize(7));
		controlTipDown.setPadding(0, cfgMgr.getFitPxSize(7), 0, 0);
		controlTipUp.setTextSize(cfgMgr.pixelToDp(15));
		controlTipDown.setTextSize(cfgMgr.pixelToDp(15));
		controlTipUp.setTextColor(-370478599);
		controlTipDown.setTextColor(-370478599);
		controlTipUp.setText("上一页");
		controlTipDown.setText("下一页");

		controlTipUp.setLayoutParams(params3);
		controlTipDown.setLayoutParams(params3);

		// One listener serves both buttons and tells them apart by view identity.
		ScrollButtonTouchListener touchListener = new ScrollButtonTouchListener(
				this, cursorUp, cfgMgr, cursorDown);
		cursorUp.setOnTouchListener(touchListener);
		cursorDown.setOnTouchListener(touchListener);

		// This order puts the label above the up button and below the down button.
		topLayout.addView(controlTipUp);
		topLayout.addView(cursorUp);
		bottomLayout.addView(cursorDown);
		bottomLayout.addView(controlTipDown);

		buttonPanel.addView(topLayout);
		buttonPanel.addView(bottomLayout);

		rl.addView(buttonPanel);

		// The renderer is added first so the button overlay draws above it.
		addView((View) this.renderer);
		addView(rl);
	}

	@Override
	public void adjustViewDip() {
		// Each call applies getFitPxSize to the current values, so a second call would scale
		// already fitted sizes again. Width and height are capped by the stored params only when
		// params exist; the side sizes are never capped.
		ConfigManager cfgMgr = this.configManager;
		ViewGroup.LayoutParams params = this.layoutParams;
		this.height = cfgMgr.getFitPxSize(this.height);
		this.width = cfgMgr.getFitPxSize(this.width);
		if (params != null) {
			if (this.height > params.height) {
				this.height = params.height;
			}
			if (this.width > params.width) {
				this.width = params.width;
			}
		}
		this.sideWidth = cfgMgr.getFitPxSize(this.sideWidth);
		this.sideHeight = cfgMgr.getFitPxSize(this.sideHeight);
	}

	@Override
	public final Bitmap getImage() {
		// The constructor brought perRow into 1..99 and replaced a null commitment with spaces.
		SealCanvas.MassWordLayout kf = this.pageParams;
		return this.renderer.renderPage(kf.wordWidth, kf.wordHeight, kf.perRow,
				signature.commitment);
	}

	public final Bitmap getCurrentBitmap() {
		return this.renderer.getPageBitmap();
	}

	public final int getLayoutWidth() {
		return this.renderer.getLayoutWidth();
	}

	@Override
	public void destroy() {
	}

	@Override
	public final void load() {
		// Reloading means asking the renderer to refresh.
		renderer.refresh();
	}

	@Override
	public final void render() {
		// Switches the renderer to pen mode.
		renderer.setPenMode();
	}

	@Override
	public final void recycle() {
		// Switches the renderer to eraser mode.
		renderer.setEraserMode();

	}
}
