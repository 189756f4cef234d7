/*
 * Its nested MassWordLayout carries the per-word size and row length that SignCanvasView passes to
 * renderBitmap.
 */
package cn.org.bjca.anysign.android.api.core.UI.Interface;

import android.graphics.Bitmap;

/**
 * 逐字书写的批注区
 */
public interface MassWordBounds {

	boolean canSign();

	Bitmap composeBitmap();

	void pause();

	void resume();

	void refresh();

	/**
	 * 单字宽高与每行字数；targetHeight为拼接时每个字缩放到的高度
	 */
	class MassWordLayout {
		public int wordWidth;
		public int wordHeight;
		public int perRow;
		public int targetHeight;

		public MassWordLayout(int wordWidth, int wordHeight, int perRow) {
			this.wordWidth = wordWidth;
			this.wordHeight = wordHeight;
			this.perRow = perRow;
			// targetHeight starts equal to wordHeight, so MassWordLayout(40, 50, 25) gives
			// targetHeight 50; the fields are public and can be changed later.
			this.targetHeight = wordHeight;
		}
	}
}
