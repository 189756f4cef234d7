package cn.org.bjca.anysign.android.R3.api.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ScrollView;

import cn.org.bjca.anysign.android.R3.api.SignatureObj;
import cn.org.bjca.anysign.android.R3.api.beans.DeviceInfo;
import cn.org.bjca.anysign.android.R3.api.config.ConfigManager;
import cn.org.bjca.anysign.android.R3.api.pen.BasePenView.PenMode;
import cn.org.bjca.anysign.android.R3.api.pen.PageRenderer;
import cn.org.bjca.anysign.android.R3.api.pen.ViewLifecycle;
import cn.org.bjca.anysign.android.R3.api.pen.SealCanvas.MassWordLayout;

import java.lang.reflect.Field;

/**
 * This class represents a scrollable signature panel that draws ruled lines
 * behind its signature view.
 */
public final class SignatureScrollView extends ScrollView implements PageRenderer,
		ViewLifecycle {

	private ConfigManager configManager;
	private Context context;
	/** Requested size of this panel. */
	private ViewGroup.LayoutParams layoutParams;
	/** The signature drawing view. */
	SignatureView2 drawView;
	/** Used to record the visible or focused area of the panel. */
	final Rect visibleRect = new Rect();
	/** The signature interaction panel has been initialized. */
	private boolean ready;
	private int offsetX;

	// ------------ Signature drawing things ------------

	private Paint linePaint;
	private int contentWidth;
	private int contentHeight;
	private MassWordLayout wordLayout;
	private int lineHeight = 225;
	private float lineWidth = 1.5f;
	private int baseHeight = 225;
	private float shadowWidth = 1.0f;
	private boolean dirty;

	// ------------ Signature drawing things ------------

	public SignatureScrollView(Context context, ViewGroup.LayoutParams layout,
			ConfigManager configManager, int offstep, final SignatureObj sig,
			final MassWordLayout wordLayout) {
		super(context);
		this.configManager = configManager;
		this.context = context;
		this.layoutParams = layout;
		this.offsetX = offstep;
		this.wordLayout = wordLayout;
		// Runs before lineHeight is read below, so contentHeight is built from the fitted line
		// height.
		adjustViewDip();
		setLayoutParams(layout);
		final MassWordLayout words = this.wordLayout;
		// contentWidth plus offsetX equals the layout width, which getLayoutWidth returns.
		this.contentWidth = layout.width - offsetX;
		// Rows are the ceiling of commitment length over perRow, e.g. 25 characters at 10
		// per line give 3. perRow must be non-zero or the modulo throws ArithmeticException.
		int rows = sig.commitment.length() % words.perRow == 0 ? sig.commitment.length()
				/ words.perRow : sig.commitment.length() / words.perRow + 1;
		// An empty commitment still gets one row.
		rows = Math.max(1, rows);
		this.contentHeight = lineHeight * rows;
		this.drawView = new ScrollPenView(this, context, this.configManager,
				contentWidth, contentHeight, 0, 0, false);
		this.drawView.setOnTouchListener(new ScrollTouchListener(this));
		this.addView(drawView);
		// Both widths are converted from dip here, so the paint below gets the pixel value.
		this.lineWidth = configManager.dipToPixel(lineWidth);
		this.shadowWidth = configManager.dipToPixel(shadowWidth);
		this.linePaint = new Paint();
		this.linePaint.setColor(Color.GRAY);
		this.linePaint.setStrokeWidth(shadowWidth);
		// onDraw, setPenMode and setEraserMode do nothing until this is set.
		ready = true;
	}

	/**
	 * Initiate signature panel ready for drawing.
	 */
	private void initLayout(ViewGroup.LayoutParams layout, final SignatureObj sig) {

		adjustViewDip();
		setLayoutParams(layout);
		final MassWordLayout words = this.wordLayout;
		this.contentWidth = layout.width - offsetX;
		int rows = sig.commitment.length() % words.perRow == 0 ? sig.commitment.length()
				/ words.perRow : sig.commitment.length() / words.perRow + 1;
		rows = Math.max(1, rows);
		this.contentHeight = lineHeight * rows;
		this.drawView = new ScrollPenView(this, context, this.configManager,
				contentWidth, contentHeight, 0, 0, false);
		this.drawView.setOnTouchListener(new ScrollTouchListener(this));
		this.addView(drawView);
		this.lineWidth = configManager.dipToPixel(lineWidth);
		this.shadowWidth = configManager.dipToPixel(shadowWidth);
		this.linePaint = new Paint();
		this.linePaint.setColor(Color.GRAY);
		this.linePaint.setStrokeWidth(shadowWidth);
		ready = true;

	}

	@Override
	protected final void onDraw(Canvas canvas) {
		if (ready) {
			Paint p = this.linePaint;
			// One rule per row; when the content is at least as tall as the panel, the last rule
			// is dropped.
			int ruleCount = contentHeight / lineHeight;
			int rowHeight = lineHeight;
			float lineStroke = lineWidth;
			float shadowStroke = shadowWidth;
			int width = contentWidth;
			// The first rule sits at the bottom of the first row, raised by both stroke widths so
			// the pair stays inside the row.
			float ruleY = lineHeight - (lineStroke + shadowStroke);
			if (contentHeight >= layoutParams.height)
				ruleCount -= 1;
			for (int row = 0; row < ruleCount; row++) {
				p.setColor(Color.WHITE);
				p.setStrokeWidth(lineStroke);
				// A white line with a gray line one lineWidth below it, spanning 3% to 97% of the
				// width, e.g. 30 to 970 for a width of 1000.
				canvas.drawLine((int) (width * 0.03), ruleY, (int) (width * 0.97), ruleY, p);
				p.setColor(Color.GRAY);
				p.setStrokeWidth(shadowStroke);
				canvas.drawLine((int) (width * 0.03), ruleY + lineStroke, (int) (width * 0.97),
						ruleY + lineStroke, p);
				ruleY += rowHeight;
			}
		}
		// The rules are drawn before the superclass draws, so the pen view paints over them.
		super.onDraw(canvas);
	}

	/**
	 * Same rule drawing as onDraw, without the ready check.
	 */
	@SuppressWarnings("unused")
	private void drawLines(Canvas canvas) {
		Paint p = this.linePaint;
		int ruleCount = contentHeight / lineHeight;
		int rowHeight = lineHeight;
		float lineStroke = lineWidth;
		float shadowStroke = shadowWidth;
		int width = contentWidth;
		float ruleY = lineHeight - (lineStroke + shadowStroke);
		if (contentHeight >= layoutParams.height)
			ruleCount -= 1;
		for (int row = 0; row < ruleCount; row++) {
			p.setColor(Color.WHITE);
			p.setStrokeWidth(lineStroke);
			canvas.drawLine((int) (width * 0.03), ruleY, (int) (width * 0.97), ruleY, p);
			p.setColor(Color.GRAY);
			p.setStrokeWidth(shadowStroke);
			canvas.drawLine((int) (width * 0.03), ruleY + lineStroke, (int) (width * 0.97),
					ruleY + lineStroke, p);
			ruleY += rowHeight;
		}
	}

	@Override
	protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The fixed size applies only when both sizes are positive; otherwise the superclass
		// measurement stands.
		if (layoutParams.height > 0 && layoutParams.width > 0)
			setMeasuredDimension(layoutParams.width, layoutParams.height);
	}

	@Override
	public final boolean onInterceptTouchEvent(MotionEvent event) {
		// Never intercepts, so touches always reach the pen view.
		return false;
	}

	/**
	 * Monitor the signature panel's touch event.
	 */
	@Override
	public final boolean onTouchEvent(MotionEvent event) {

		final int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			DeviceInfo info = DeviceInfo.getDeviceInfo(context);
			// The fallback runs only on a down event when the OS value is 8; any reflection
			// failure falls through to normal handling.
			if (info.getDeviceOSInt() == 8) {
				try {
					return handleTouchFallback(event);
				} catch (Exception exception) {
					exception.printStackTrace();
				}
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Forces the scroll view into dragging state via reflection and passes the
	 * event on as a move.
	 */
	private boolean handleTouchFallback(MotionEvent event) throws Exception {
		// getDeclaredField looks only at ScrollView and throws
		// NoSuchFieldException if the field is not there.
		final Field activePointerIdField = ScrollView.class
				.getDeclaredField("mActivePointerId");
		activePointerIdField.setAccessible(true);
		activePointerIdField.set(this, event.getPointerId(0));
		final Field lastMotionYField = ScrollView.class
				.getDeclaredField("mLastMotionY");
		lastMotionYField.setAccessible(true);
		lastMotionYField.set(this, event.getY());
		// This rewrites the caller's event, so the superclass sees the down as a move in an
		// already started drag.
		event.setAction(MotionEvent.ACTION_MOVE);
		final Field beingDraggedField = ScrollView.class
				.getDeclaredField("mIsBeingDragged");
		beingDraggedField.setAccessible(true);
		beingDraggedField.set(this, true);
		return super.onTouchEvent(event);
	}

	@Override
	public final int getLayoutWidth() {
		return contentWidth + offsetX;
	}

	@Override
	public final synchronized void scrollPrevPage() {
		getLocalVisibleRect(visibleRect);
		// Scrolls up by one panel height, clamped at 0.
		final int top = visibleRect.top - layoutParams.height;
		post(new Runnable() {
			@Override
			public final void run() {
				smoothScrollTo(0, top < 0 ? 0 : top);
			}
		});
	}

	@Override
	public final synchronized void scrollNextPage() {
		getLocalVisibleRect(visibleRect);
		final int top = visibleRect.top + layoutParams.height;
		// Scrolls down by one panel height; nothing is posted when the target is not positive.
		if (top > 0)
			post(new Runnable() {
				@Override
				public final void run() {
					smoothScrollTo(0, top);
				}
			});
	}

	@Override
	public final void setPenMode() {
		if (ready)
			drawView.setMode(PenMode.MODE_PEN);
	}

	@Override
	public final void setEraserMode() {
		if (ready)
			drawView.setMode(PenMode.MODE_ERASER);
	}

	@Override
	public final void refresh() {
		// do nothing
	}

	/**
	 * Returns a bitmap of the current signature, or null without a draw view.
	 */
	@Override
	public final Bitmap getPageBitmap() {
		return drawView != null ? drawView.getBitmap() : null;
	}

	/**
	 * Crops the signature and scales the image down to fit the area needed for
	 * the given text. The draw view's bitmap stays whole: it is the page that
	 * SignatureAPI keeps as the bitmap buffer for the next showing.
	 */
	@Override
	public final Bitmap renderPage(int wordWidth, int wordHeight, int perRow, String text) {
		// The target box holds perRow cells per row, with at least one row, e.g. wordWidth=50,
		// wordHeight=60, perRow=10 and 23 characters give 500×180.
		int width = wordWidth * perRow;
		int height = Math.max(1, text.length() % perRow == 0 ? text.length()
				/ perRow : text.length() / perRow + 1) * wordHeight;

		Bitmap bmp = drawView.cropBitmap(null);
		Bitmap targetBitmap = null;
		float bw = (float) bmp.getWidth();
		float bh = (float) bmp.getHeight();
		Matrix matrix = new Matrix();
		float sw = (float) width;
		float sh = (float) height;
		float ratio = sw / sh;
		// When the box is wider in aspect than the image, height limits scaling, e.g. 800×400 into
		// 500×180 scales by 0.45 to 360×180. Images are only scaled down, never up.
		if (ratio > (bw / bh)) {
			if (bh < sh)
				targetBitmap = bmp;
			else {
				float scaling = sh / bh;
				matrix.postScale(scaling, scaling);
				targetBitmap = Bitmap.createBitmap(bmp, 0, 0,
						Math.round(bw), Math.round(bh), matrix, true);
			}
		} else {
			if (bw < sw)
				targetBitmap = bmp;
			else {
				float scaling = sw / bw;
				matrix.postScale(scaling, scaling);
				targetBitmap = Bitmap.createBitmap(bmp, 0, 0,
						Math.round(bw), Math.round(bh), matrix, true);
			}
		}
		return targetBitmap;
	}

	@Override
	public final boolean isFinished() {
		return drawView != null ? drawView.isModified() : false;
	}

	@Override
	public final void adjustViewDip() {
		// Converts the current values in place, so each call rescales the result of the previous
		// one.
		lineHeight = configManager.getFitPxSize(lineHeight);
		baseHeight = configManager.getFitPxSize(baseHeight);
	}

	@Override
	public final void destroy() {
		if (drawView != null)
			drawView.destroy();
	}

}
