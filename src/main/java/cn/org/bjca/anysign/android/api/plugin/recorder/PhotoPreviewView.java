/*
 * Draws one photo scaled to fit inside the view and centred. Whenever the bitmap or the view size
 * changes, fitBitmap computes the scale and offsets and passes them to a fresh MatrixZoomHelper.
 * onDraw paints the bitmap through that helper's matrix.
 */
package cn.org.bjca.anysign.android.api.plugin.recorder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.View;

/**
 * 拍照结果预览：照片按比例缩放后居中显示
 */
public final class PhotoPreviewView extends View {

	private Bitmap bitmap;
	private MatrixZoomHelper zoomHelper = new MatrixZoomHelper(new Matrix());
	private Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

	public PhotoPreviewView(Context context) {
		super(context);
	}

	public final void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		// Before layout the size is 0 and fitBitmap returns early; onSizeChanged fits the bitmap
		// later.
		fitBitmap(getWidth(), getHeight());
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitBitmap(w, h);
	}

	/**
	 * 以较小的缩放比将照片完整放入视图并居中
	 */
	private void fitBitmap(int viewWidth, int viewHeight) {
		if (bitmap == null || viewWidth <= 0 || viewHeight <= 0) {
			return;
		}
		// Example: a 3000x4000 photo in a 1080x1920 view gives scale 0.36, a 1080x1440 image and
		// offsets of 0 and 240.
		float scale = Math.min((float) viewWidth / bitmap.getWidth(), (float) viewHeight / bitmap.getHeight());
		// rebaseAndScale multiplies the base scale, so each fit starts from a fresh helper.
		zoomHelper = new MatrixZoomHelper(new Matrix());
		zoomHelper.rebaseAndScale((viewWidth - bitmap.getWidth() * scale) / 2, (viewHeight - bitmap.getHeight() * scale) / 2, scale);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (bitmap != null && !bitmap.isRecycled()) {
			canvas.drawBitmap(bitmap, zoomHelper.getMatrix(), paint);
		}
	}
}
