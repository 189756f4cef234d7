/*
 * An ImageSpan built from a bitmap that also carries a public integer index the caller assigns.
 */
package cn.org.bjca.anysign.core.UI;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.style.ImageSpan;

public class IndexedImageSpan extends ImageSpan {

    public int index;

    public IndexedImageSpan(Context context, Bitmap bitmap) {
        super(context, bitmap);
    }
}
