/*
 * Implementations must also be Views that implement DipAdjustable, since SignCanvasView adds its
 * renderer with addView((View) renderer) and calls ((DipAdjustable) renderer).destroy() on
 * release.
 */
package cn.org.bjca.anysign.android.api.core.UI.Interface;

import android.graphics.Bitmap;

/**
 * 批注页的书写区（逐字格子或带线白板），由SignCanvasView驱动
 */
public interface GridActions {

	/**
	 * 内容宽度，含边距
	 */
	int getContentWidth();

	/**
	 * Reached from SignCanvasView.usePen; setEraserMode is reached from useEraser.
	 */
	void setPenMode();

	void setEraserMode();

	void scrollPrevPage();

	void scrollNextPage();

	/**
	 * 拼接结果位图；width、height为单字尺寸，columns为每行字数
	 */
	Bitmap renderBitmap(int width, int height, int columns, String text);

	/**
	 * 书写区的位图
	 */
	Bitmap getResultBitmap();

	/**
	 * 是否已全部书写，否则提示未写处
	 */
	boolean markWriting();

	/**
	 * 是否已全部识别，否则提示正在识别处
	 */
	boolean markRecognizing();

	/**
	 * 保存书写状态以备复用
	 */
	void saveHint();

	void resetCells();
}
