/*
 * Converts face positions from the camera driver into view-pixel rectangles and, on each
 * mapToFocusRect call, draws them as green outlines and returns their bounding union.
 * onFacesDetected rebuilds the stored rectangles for a non-empty array and clears them for an
 * empty one. mapToFocusRect returns null while hasFaces is false. The returned Rect is a reused
 * field, so the next call overwrites it.
 */
package cn.org.bjca.anysign.android.api.plugin.pcore.camera;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;

import cn.org.bjca.anysign.android.api.plugin.pcore.camera.control.FocusAreaMapper;

import java.util.ArrayList;

@SuppressLint("NewApi")
public final class FaceRectDrawer implements FocusAreaMapper {

	/**
	 * Face rectangles in view pixels, rebuilt by each onFacesDetected call.
	 */
	private ArrayList<Rect> faceRects = new ArrayList<Rect>();
	private int viewWidth;
	private int viewHeight;
	private boolean hasFaces = false;

	public FaceRectDrawer(int width, int height) {

		viewWidth = width;
		viewHeight = height;
	}

	private Rect unionRect = new Rect();

	@Override
	public Rect mapToFocusRect(Canvas canvas) {
		Rect r = null;

		if (hasFaces) {

			Paint p = paint;
			ArrayList<Rect> rects = faceRects;
			Rect union = unionRect;
			// Reset each frame so earlier faces do not enlarge the union; an empty Rect unioned
			// with a face yields just that face.
			union.setEmpty();

			for (int i = 0, size = rects.size(); i < size; i++) {

				Rect rect = rects.get(i);
				canvas.drawRect(rect, p);
				union.union(rect);
			}

			r = union;
		}

		return r;
	}

	/**
	 * Shared by all instances: a 5 px anti-aliased green outline.
	 */
	private static final Paint paint = new Paint();
	static {
		paint.setStrokeWidth(5.0f);
		paint.setAntiAlias(true);
		paint.setColor(0xFF00FF00);
		paint.setStyle(Paint.Style.STROKE);
	}

	@Override
	public void release() {

		if (!hasFaces) {
			hasFaces = true;
		}
	}

	private static int strokeColor = Color.GREEN;

	/**
	 * 设置人脸框的颜色
	 */
	private static void setStrokeColor(int color) {
		strokeColor = color;
	}

	public void onFacesDetected(Camera.Face[] locations, boolean mirror) {

		/* 如果有人脸 */
		if (locations.length > 0) {

			faceRects.clear();

			int w = viewWidth;
			int h = viewHeight;
			Rect rect;

			for (int i = 0; i < locations.length; i++) {

				// A fresh Rect per face is needed because the list keeps references to what it
				// stores.
				rect = new Rect();

				transformRect(w, h, locations[i].rect, rect, mirror);
				faceRects.add(rect);

			}

			hasFaces = true;
		} else {

			faceRects.clear();
			hasFaces = false;
		}
	}

	private static void transformRect(int dispWidth, int dispHeight, Rect src,
			Rect dst, boolean mirror) {

		Matrix matrix = new Matrix();

		// Mirror horizontally when requested (front camera).
		// Camera driver coordinates range from (-1000, -1000) to (1000, 1000).
		// UI coordinates range from (0, 0) to (dispWidth, dispHeight).
		matrix.setScale(mirror ? -1 : 1, 1);

		// Maps the driver range -1000..1000 onto 0..dispWidth; with dispWidth 1000, a face
		// spanning -1000..-500 lands at 0..250, or at 750..1000 when mirrored.
		matrix.postScale(dispWidth / 2000f, dispHeight / 2000f);
		matrix.postTranslate(dispWidth / 2f, dispHeight / 2f);

		RectF face = new RectF(src);
		matrix.mapRect(face);

		// Casting truncates the fractional edges toward zero.
		dst.left = (int) face.left;
		dst.top = (int) face.top;
		dst.right = (int) face.right;
		dst.bottom = (int) face.bottom;
	}

}
