package cn.org.bjca.anysign.android.R3.api.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Shows the photo just taken, whole and centred.
 */
public final class PhotoPreviewView extends ImageView {

	public PhotoPreviewView(Context context) {
		super(context);
		setScaleType(ScaleType.FIT_CENTER);
	}

	public void setBitmap(Bitmap bitmap) {
		setImageBitmap(bitmap);
	}
}
