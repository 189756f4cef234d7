/*
 * Keeps a Matrix in step with scale and translation values held beside it, so the current
 * transform can be read without decomposing the matrix. A base transform set by rebaseAndScale is
 * the reset point that applyBaseTransform restores. zoomAt, setScaleAt, scaleBy and translateBy
 * post changes on top of it, each updating both the fields and the matrix. Static helpers estimate
 * bitmap memory, encode bitmaps to PNG or JPEG bytes, and decode byte arrays subsampled toward a
 * width.
 */
package cn.org.bjca.anysign.android.api.plugin.recorder;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Debug;

import java.io.ByteArrayOutputStream;

/**
 * Image矩阵缩放，移动帮助类
 * 
 */
public class MatrixZoomHelper {

	private float scale;
	private float translateX;
	private float translateY;
	/**
	 * Pivot of the last zoomAt or setScaleAt; scaleBy and translateBy leave it unchanged.
	 */
	public float pivotX;
	public float pivotY;
	
	private float baseTranslateX;
	private float baseTranslateY;
	private float baseScale;
	public final float getTranslateY() {
		return translateY;
	}

	public final float getTranslateX() {
		return translateX;
	}

	public final float getBaseTranslateY() {
		return baseTranslateY;
	}

	public final float getBaseTranslateX() {
		return baseTranslateX;
	}
	
	
	public final float getScale() {
		return scale;
	}

	/**
	 * Scale relative to the base: a scale of 6 with a base of 3 gives 2.
	 */
	public final float getRelativeScale() {
		return scale / baseScale;
	}

	public final float getBaseScale() {
		return baseScale;
	}

	private Matrix matrix;

	public final Matrix getMatrix() {
		return matrix;
	}

	public MatrixZoomHelper(Matrix matrix) {
		scale = 1;
		translateX = 0;
		translateY = 0;
		baseTranslateX = 0;
		baseTranslateY = 0;
		baseScale = 1;
		this.matrix = matrix;
	}

	/**
	 * Leaves matrix null and every float at 0, so the matrix methods need the other constructor.
	 */
	public MatrixZoomHelper() {
	}

	public final void applyBaseTransform() {
		translateX = baseTranslateX;
		translateY = baseTranslateY;
		scale = baseScale;
		// Rebuilds from identity, scaling about the origin before translating, so the translation
		// stays in unscaled screen units.
		matrix.reset();
		matrix.postScale(scale, scale);
		matrix.postTranslate(translateX, translateY);
	}

	public final void rebaseAndScale(float baseTranslateX, float baseTranslateY,
			float baseScale) {
		this.baseTranslateX = baseTranslateX;
		this.baseTranslateY = baseTranslateY;
		// Translation is replaced but scale multiplies in: base 1 rebased with 2 and then 1.5 ends
		// at 3, and the matrix is reset to that.
		this.baseScale *= baseScale;
		applyBaseTransform();
	}

	public final boolean translateBy(float x, float y) {
		translateX += x;
		translateY += y;
		return matrix.postTranslate(x, y);
	}

	private boolean translateTo(float x, float y) {
		// Posts only the difference: moving from 10 to 25 posts a shift of 15.
		boolean ret = matrix.postTranslate(x - translateX, y - translateY);
		translateX = x;
		translateY = y;
		return ret;
	}

	public final void zoomAt(float factor, float pivotX, float pivotY) {
		this.scale *= factor;
		matrix.postScale(factor, factor, pivotX, pivotY);
		this.pivotX = pivotX;
		this.pivotY = pivotY;
	}

	public final void setScaleAt(float scale, float pivotX, float pivotY) {
		// The target scale is absolute: at scale 2, asking for 3 posts a factor of 1.5.
		float factor = scale / this.scale;
		this.scale = scale;
		matrix.postScale(factor, factor, pivotX, pivotY);
		this.pivotX = pivotX;
		this.pivotY = pivotY;
	}

	public final void scaleBy(float factor) {
		scale *= factor;
		// Scales about the origin, so content away from the origin shifts as well.
		matrix.postScale(factor, factor);
	}

	private static long estimateBitmapBytes(Bitmap bitmap) {
		return estimateBytes(bitmap.getWidth(), bitmap.getHeight(),
				bitmap.getConfig());
	}

	public static long estimateBytes(long width, long height, Bitmap.Config config) {
		// RGB_565 counts 2 bytes a pixel and any other config 4, so 1000 x 800 at ARGB_8888 is
		// 3,200,000 bytes.
		return width * height * (config == Bitmap.Config.RGB_565 ? 2 : 4);
	}

	public static long getAvailableMemory() {
		// Maximum Java heap minus the native heap already allocated; hasMemoryFor requires the
		// estimate to be strictly below this.
		return Runtime.getRuntime().maxMemory() - Debug.getNativeHeapAllocatedSize();
	}

	private static boolean hasMemoryFor(long width, long height,
			Bitmap.Config config) {
		return estimateBytes(width, height, config) < getAvailableMemory();
	}

	/**
	 * Converts an Android bitmap object into PNG bytes.
	 */
	private static byte[] toPngBytes(Bitmap bitmap) {
		// Returns null for a null bitmap or for any exception while encoding.
		if (bitmap == null)
			return null;
		try {
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
			os.flush();
			os.close();
			return os.toByteArray();
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * Converts an Android bitmap object into JPEG bytes.
	 */
	public static byte[] toJpegBytes(int quality, Bitmap bitmap) {
		// quality is passed straight to Bitmap.compress; returns null for a null bitmap or any
		// exception.
		if (bitmap == null)
			return null;
		try {
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, os);
			os.flush();
			os.close();
			return os.toByteArray();
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * Decodes image bytes into an Android bitmap object, subsampled
	 * towards the desired width.
	 */
	private static Bitmap decodeSampled(int maxDimension, Object src) {
		// Examine the image, but don't load it, to obtain the original
		// dimensions:
		BitmapFactory.Options options;
		options = new BitmapFactory.Options();
		// The first pass reads only the dimensions, and only for a byte[] source.
		options.inJustDecodeBounds = true;

		if (src instanceof byte[]) {
			BitmapFactory.decodeByteArray((byte[])src, 0, ((byte[])src).length, options);
		}

		int origW = options.outWidth;
		int origH = options.outHeight;
		int sampleSize = 1;

		// Find the scale by which to reduce the size:
		while (origW / 2 > maxDimension) {
			origW /= 2;
			sampleSize <<= 1;
		}

		// Decode the data, subsampling the image, while converting it to a
		// Bitmap object:
		options.inJustDecodeBounds = false;
		options.inDither = false;
		options.inSampleSize = sampleSize;
		options.inScaled = false;

		// Any source other than a byte[] returns null.
		if (src instanceof byte[]) {
			return BitmapFactory.decodeByteArray((byte[])src, 0, ((byte[])src).length, options);
		}
		return null;
	}
}
