/*
 * Keeps view-space rectangles for the latest detected faces and outlines them in green.
 * updateFaces maps each camera face rect into the view, mirroring for a front camera, and draw
 * reports their union as the region to redraw.
 */
package cn.org.bjca.anysign.android.R3.api.camera;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;

import java.util.ArrayList;

@SuppressLint("NewApi")
public final class FaceRectDrawer implements Indicator {
	private static int highlightColor = 0xFF00FF00;
	private static final Paint paint;
	
	static {
		Paint p = paint = new Paint();
		p.setStrokeWidth(5.0f);
		p.setAntiAlias(true);
		p.setColor(highlightColor);
		p.setStyle(Paint.Style.STROKE);
	}
	
	private ArrayList<Rect> faceRects = new ArrayList<Rect>();
	private Rect bounds = new Rect();
	private int viewWidth;
	private int viewHeight;
	private boolean hasFaces = false;
	
	public FaceRectDrawer(int width, int height) {
		viewWidth = width;
		viewHeight = height;
	}
	

	@Override
	public final Rect draw(Canvas canvas) {
		// Null when no faces are shown; the returned bounds object is reused and overwritten on
		// every call.
		if (hasFaces) {
			Paint pt = paint;
			ArrayList<Rect> list = faceRects;
			Rect bounds = this.bounds;
			bounds.setEmpty();
			int size = list.size();
			for (int i = 0; i < size; i++) {
				Rect rect = list.get(i);
				canvas.drawRect(rect, pt);
				bounds.union(rect);
			}
			return bounds;
		} else {
			return null;
		}
	}
	
	@Override
	public final void start() {
		// Forces drawing on; with an empty list draw returns empty bounds.
		if (!hasFaces) {
			hasFaces = true;
		}
	}
	
	private static void setHighlightColor(int color) {
		highlightColor = color;
	}

	public final void updateFaces(Camera.Face[] faces, boolean mirror) {
		// faces must be non-null; an empty array clears the list and hides the outlines.
		if (faces.length > 0) {
			faceRects.clear();
			int w = viewWidth;
			int h = viewHeight;
			for (int i = 0; i < faces.length; i++) {
				Rect rect = new Rect();
				mapFaceRect(w, h, faces[i].rect, rect, mirror);
				faceRects.add(rect);
			}
			hasFaces = true;
		} else {
			faceRects.clear();
			hasFaces = false;
		}
	}

	// maps a face rect from the camera's -1000..1000 space to view coordinates
	private static void mapFaceRect(int width, int height, Rect inRect, Rect outRect, boolean mirror) {
		// Example, view 1000x2000, no mirror: x -1000 scales by 0.5 to -500 and shifts to 0, and
		// 1000 maps to 1000; y -1000..1000 maps to 0..2000. mapRect keeps left below right after
		// mirroring.
		Matrix matrix = new Matrix();
		matrix.setScale(mirror ? -1 : 1, 1);
		matrix.postScale(width / 2000f, height / 2000f);
		matrix.postTranslate(width / 2f, height / 2f);
		RectF dstRect = new RectF(inRect);
		matrix.mapRect(dstRect);
		outRect.left = (int) dstRect.left;
		outRect.top = (int) dstRect.top;
		outRect.right = (int) dstRect.right;
		outRect.bottom = (int) dstRect.bottom;
	}
}
