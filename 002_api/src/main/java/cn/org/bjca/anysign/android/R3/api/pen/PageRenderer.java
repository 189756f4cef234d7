package cn.org.bjca.anysign.android.R3.api.pen;

import android.graphics.Bitmap;

/**
 * Shows a document page by page. show, hide, nextPage and previousPage act on the current page,
 * while renderPage draws any given page on demand.
 */
public interface PageRenderer {

	/**
	 * 获取布局宽度
	 */
	int getLayoutWidth();

	/**
	 * 显示当前页。
	 */
	void show();

	/**
	 * 结束文档的显示
	 */
	void hide();

	/**
	 * 显示下一页。
	 */
	void nextPage();

	/**
	 * 显示上一页。
	 */
	void previousPage();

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
	 * 渲染指定页码页面
	 * @param number 页码
	 * @param width 渲染宽度
	 * @param height 渲染高度
	 * @param filename 输出文件位置
	 * @return 页面位图
	 */
	Bitmap renderPage(int number, int width, int height, String filename);
}
