package cn.org.bjca.anysign.android.R3.api.pen;

import android.graphics.Bitmap;

/**
 * The writing page of the mass input. scrollPrevPage and scrollNextPage scroll it, setPenMode and
 * setEraserMode switch between pen and eraser, and renderPage scales the signature to the area a
 * text needs.
 */
public interface PageRenderer {

	/**
	 * 获取布局宽度
	 */
	int getLayoutWidth();

	/**
	 * 向上滚动一页。
	 */
	void scrollPrevPage();

	/**
	 * 向下滚动一页。
	 */
	void scrollNextPage();

	/**
	 * 切换到书写笔。
	 */
	void setPenMode();

	/**
	 * 切换到橡皮擦。
	 */
	void setEraserMode();

	/**
	 * 刷新显示。
	 */
	void refresh();

	/**
	 * 渲染结束标志。
	 */
	boolean isFinished();


	/**
	 * 获取当前渲染的位图
	 */
	Bitmap getPageBitmap();

	/**
	 * 按文字所需区域缩放签名
	 * @param wordWidth 单字宽度
	 * @param wordHeight 单字高度
	 * @param perRow 每行字数
	 * @param text 文字
	 * @return 页面位图
	 */
	Bitmap renderPage(int wordWidth, int wordHeight, int perRow, String text);
}
