/*
 * Builds a comment page. The constructor sizes the writing area and picks a LinedSignScrollView
 * for WhiteBoard input or a GridSignView for any other input type. It puts a column of previous
 * and next page buttons on the right, then calls loadContent. Later calls (pen, eraser, checks,
 * bitmaps, release) go to that one renderer. getSignBitmap composes with the MassWordLayout and
 * commitment kept from construction.
 */
package cn.org.bjca.anysign.android.api.core.UI;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.org.bjca.anysign.android.api.config.ConfigManager;
import cn.org.bjca.anysign.android.api.core.GridSignView;
import cn.org.bjca.anysign.android.api.core.UI.Interface.DipAdjustable;
import cn.org.bjca.anysign.android.api.core.UI.Interface.GridActions;
import cn.org.bjca.anysign.android.api.core.UI.Interface.MassWordBounds.MassWordLayout;
import cn.org.bjca.anysign.android.api.core.domain.CommentInputType;
import cn.org.bjca.anysign.android.api.core.domain.SignDialogAttribute;

/**
 * 批注书写页：Scrollable为逐字格子（GridSignView），WhiteBoard为带线白板（LinedSignScrollView），
 * 右侧为上一页、下一页按钮
 */
public abstract class SignCanvasView extends FrameLayout {

	/**
	 * Set once in the constructor, to either a LinedSignScrollView or the anonymous GridSignView.
	 */
	private GridActions renderer;

	private final SignDialogAttribute attributes;

	private final MassWordLayout wordLayout;

	/** 没有承诺语时按40个空格排版 */
	public static final String NO_COMMITMENT = String.format("%40s", "");

	public SignCanvasView(CommentInputType inputType, Context context,
			ViewGroup.LayoutParams params, final ConfigManager configManager,
			SignDialogAttribute attributes, MassWordLayout wordLayout) {
		super(context);
		this.attributes = attributes;
		this.wordLayout = wordLayout;
		// The caller's attributes object is changed in place: a null commitment becomes
		// NO_COMMITMENT, which %40s pads from the empty string to forty spaces, and the caller
		// sees that value afterwards.
		if (attributes.commitment == null) {
			attributes.commitment = NO_COMMITMENT;
		}
		// 书写区与按钮栏的尺寸，不超过外部给定的范围
		int width = Math.min(configManager.getFitPxSize(1225), params.width);
		int height = Math.min(configManager.getFitPxSize(640), params.height);
		// The button column width; both renderers get it as well, so the page can leave room for
		// the column.
		int sideWidth = configManager.getFitPxSize(100);
		setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		setLayerType(LAYER_TYPE_SOFTWARE, null);
		// Both renderers get this clamped size, not the caller's params; with params.width 800 and
		// getFitPxSize(1225) at 1225, the page is 800 px wide.
		ViewGroup.LayoutParams pageParams = new ViewGroup.LayoutParams(width, height);
		if (inputType == CommentInputType.WhiteBoard) {
			renderer = new LinedSignScrollView(context, pageParams, configManager, sideWidth,
					attributes, wordLayout);
		} else {
			// The anonymous subclass makes the grid's refresh reload this page's content through
			// loadContent.
			renderer = new GridSignView(context, pageParams, configManager, sideWidth, attributes) {
				@Override
				public void refresh() {
					loadContent();
				}
			};
		}

		RelativeLayout panel = new RelativeLayout(context);
		// Gravity RIGHT pins the column to the page's right edge at the page's height; being added
		// after the renderer, it draws on top of it.
		panel.setLayoutParams(new FrameLayout.LayoutParams(sideWidth, height, Gravity.RIGHT));
		final ImageButton upBtn = new ImageButton(context);
		final ImageButton downBtn = new ImageButton(context);
		upBtn.setBackgroundDrawable(configManager.getScrollUp());
		downBtn.setBackgroundDrawable(configManager.getScrollDown());
		RelativeLayout.LayoutParams upParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		upParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		upParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		RelativeLayout.LayoutParams downParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		downParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		downParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		panel.addView(upBtn, upParams);
		panel.addView(downBtn, downParams);

		// 按下时显示按下态图片，抬起时翻页
		View.OnTouchListener listener = new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// One listener serves both buttons, and v.equals(upBtn) tells them apart.
				boolean up = v.equals(upBtn);
				if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
					v.setBackgroundDrawable(up ? configManager.getScrollUpPressed()
							: configManager.getScrollDownPressed());
				} else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
					v.setBackgroundDrawable(up ? configManager.getScrollUp()
							: configManager.getScrollDown());
					if (up) {
						renderer.scrollPrevPage();
					} else {
						renderer.scrollNextPage();
					}
				}
				// Returning true consumes every event, so the buttons' own click handling never
				// runs and pages turn only on ACTION_UP here.
				return true;
			}
		};
		upBtn.setOnTouchListener(listener);
		downBtn.setOnTouchListener(listener);

		// The renderer is cast to View here, so a GridActions that is not a View would throw
		// ClassCastException.
		addView((View) renderer);
		addView(panel);
		// Runs inside the base constructor, before any subclass constructor body or field
		// initializer, so an override of loadContent must not rely on subclass fields.
		loadContent();
	}

	/**
	 * 载入书写页内容
	 */
	public abstract void loadContent();

	public void usePen() {
		renderer.setPenMode();
	}

	public void useEraser() {
		renderer.setEraserMode();
	}

	/**
	 * 是否可以确认：全部书写完毕
	 */
	public boolean canConfirm() {
		return renderer.markWriting();
	}

	/**
	 * 是否已全部识别
	 */
	public boolean isDistinguished() {
		return renderer.markRecognizing();
	}

	/**
	 * 保存书写状态
	 */
	public void flushBuffer() {
		renderer.saveHint();
	}

	/**
	 * 书写区位图
	 */
	public Bitmap getScrollBitmap() {
		return renderer.getResultBitmap();
	}

	/**
	 * 按单字尺寸与每行字数拼接的批注位图
	 */
	public Bitmap getSignBitmap() {
		// Uses the word size and per-row count from the layout given at construction, and the
		// commitment, which is never null once the constructor has run.
		return renderer.renderBitmap(wordLayout.wordWidth, wordLayout.wordHeight,
				wordLayout.perRow, attributes.commitment);
	}

	/**
	 * The renderer is cast to DipAdjustable, so any GridActions used here must implement it.
	 */
	public void release() {
		((DipAdjustable) renderer).destroy();
	}
}
