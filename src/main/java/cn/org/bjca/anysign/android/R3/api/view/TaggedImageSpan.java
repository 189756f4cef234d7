/*
 * ImageSpan showing a bitmap in text, with a public index field callers can set and read.
 */
package cn.org.bjca.anysign.android.R3.api.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.style.ImageSpan;

public class TaggedImageSpan extends ImageSpan {
	public int index;
	public TaggedImageSpan(Context context, Bitmap bitmap) {
		super(context, bitmap);
	}
}
