/*
 * Adds nothing to IndexedImageSpan: the constructor passes the context and bitmap straight
 * through, so drawing and indexing come from there.
 */
package cn.org.bjca.anysign.android.api.core.UI;

import android.content.Context;
import android.graphics.Bitmap;

import cn.org.bjca.anysign.core.UI.IndexedImageSpan;

/**
 * 批注中一个手写字的图片span，index为其在文本中的次序
 */
public class DialogPage extends IndexedImageSpan {

	public DialogPage(Context context, Bitmap bitmap) {
		super(context, bitmap);
	}
}
