/*
 * Builds one SignatureScrollView in the constructor from the SignatureObj's word size and per-line
 * count, and adds it as the only child. Subclasses must provide onInit; every other method
 * forwards unchanged to that page.
 */
package cn.org.bjca.anysign.android.R3.api.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.org.bjca.anysign.android.R3.api.SignatureObj;
import cn.org.bjca.anysign.android.R3.api.config.ConfigManager;
import cn.org.bjca.anysign.android.R3.api.pen.PageRenderer;
import cn.org.bjca.anysign.android.R3.api.pen.SealCanvas;

/**
 * Renderer of the Scrollable mass input: a lined page that scrolls and is written on with the pen,
 * one row per mass_words_in_single_line characters of the commitment (25 when that is outside
 * 1..99). The page is a SignatureScrollView filling this view; every PageRenderer call goes to it.
 */
abstract class BaseSignView extends FrameLayout implements PageRenderer {

	private final SignatureScrollView page;

	BaseSignView(Context ctx, ViewGroup.LayoutParams params, ConfigManager cfgMgr, int sideWidth,
			SignatureObj signature) {
		super(ctx);
		setLayoutParams(params);
		// Values outside 1..99 fall back to 25: 0 or 120 become 25, while 12 stays 12; the word
		// width and height are passed on unchecked.
		int perLine = signature.mass_words_in_single_line;
		SealCanvas.MassWordLayout words = new SealCanvas.MassWordLayout(signature.mass_word_width,
				signature.mass_word_height, perLine > 0 && perLine <= 99 ? perLine : 25);
		// The page gets the same layout params as this view, plus the side width and config
		// manager passed in.
		page = new SignatureScrollView(ctx, params, cfgMgr, sideWidth, signature, words);
		addView(page);
	}

	/**
	 * Declared for subclasses; nothing shown here calls it.
	 */
	public abstract void onInit();

	@Override
	public int getLayoutWidth() {
		return page.getLayoutWidth();
	}

	@Override
	public void scrollPrevPage() {
		page.scrollPrevPage();
	}

	@Override
	public void scrollNextPage() {
		page.scrollNextPage();
	}

	@Override
	public void setPenMode() {
		page.setPenMode();
	}

	@Override
	public void setEraserMode() {
		page.setEraserMode();
	}

	@Override
	public void refresh() {
		page.refresh();
	}

	@Override
	public boolean isFinished() {
		return page.isFinished();
	}

	@Override
	public Bitmap getPageBitmap() {
		return page.getPageBitmap();
	}

	/**
	 * The arguments go to the page as given, separately from the layout built in the constructor.
	 */
	@Override
	public Bitmap renderPage(int wordWidth, int wordHeight, int perRow, String text) {
		return page.renderPage(wordWidth, wordHeight, perRow, text);
	}
}
