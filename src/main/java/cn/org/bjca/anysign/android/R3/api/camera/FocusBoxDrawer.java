/*
 * Draws the tap-to-focus box: a 100x80 outline that swells and shrinks back in white, turns green
 * or red on the focus result and vanishes 500 ms later. BOX_RECT is static, so centerBoxAt moves
 * it for every instance and getBoxRect hands that same object to the focus request.
 */
package cn.org.bjca.anysign.android.R3.api.camera;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public final class FocusBoxDrawer implements Indicator {
	private static final int COLOR_WHITE = 0xFFFFFFFF;
	private static final int COLOR_GREEN = 0xFF00FF00;
	private static final int COLOR_RED = 0xFFFF0000;
	private static final int ANIMATION_MS = 800;
	private static final int RESULT_HOLD_MS = 500;
	private static final Paint boxPaint;
	private static final Rect BOX_RECT = new Rect(0, 0, 100, 80);
	static {
		Paint paint = new Paint();
		boxPaint = paint;
		paint.setStrokeWidth(5.0F);
		paint.setAntiAlias(true);
		paint.setColor(COLOR_WHITE);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2.0F);
	}

	private long startTime;
	private long resultTime;
	private boolean animating = false;
	private boolean focusResultReceived = false;
	private Rect scratchRect = new Rect();
	private int viewWidth;
	private int viewHeight;


	@Override
	public final Rect draw(Canvas canvas) {
		long drawTime = this.startTime;
		Rect boxRect = BOX_RECT;
		Rect scratch = this.scratchRect;
		// Idle gives an empty rect, which adds nothing to the caller's dirty region.
		if (!animating) {
			scratch.setEmpty();
			return scratch;
		} else {
			float elapsed = System.currentTimeMillis() - drawTime;

			if (focusResultReceived) {
				float holdElapsed = System.currentTimeMillis() - resultTime;
				// After the hold the box is not drawn and its rect is returned, so that area is
				// repainted blank.
				if (holdElapsed > RESULT_HOLD_MS) {
					animating = false;
					scratch.set(boxRect);
					return scratch;
				}
			}
			float timeFactor = elapsed / (float) ANIMATION_MS;
			// Example at 320 ms: x 0.4 is the curve's peak 1.3, giving scaleFactor -0.3 and insets
			// of -15 and -12, so the box grows to 130x104; at x 0 and from 0.8 on the factor is 0.
			float scaleFactor = 1.0f - easeOutCurve(timeFactor);
			scratch.set(boxRect);
			scratch.inset(Math.round(scaleFactor * (boxRect.width() >> 1)),
					Math.round(scaleFactor * (boxRect.height() >> 1)));
			canvas.drawRect(scratch, boxPaint);
			// Reports a region wider than the box for redrawing: the box doubled in size about its
			// center.
			scratch.set(boxRect);
			scratch.inset(-(boxRect.width() >> 1), -(boxRect.height() >> 1));
			return scratch;
		}

	}

	/**
	 * A result before start is lost, because start resets the flag and the color.
	 */
	public final void setFocusResult(boolean success) {
		if (success) {
			boxPaint.setColor(COLOR_GREEN);
		} else {
			boxPaint.setColor(COLOR_RED);
		}
		focusResultReceived = true;
		resultTime = System.currentTimeMillis();
	}
	
	@Override
	public final void start() {
		if (!animating) {
			animating = true;
			startTime = System.currentTimeMillis();
			boxPaint.setColor(COLOR_WHITE);
			focusResultReceived = false;
		}
	}

	public FocusBoxDrawer(int width, int height) {
		viewWidth = width;
		viewHeight = height;
	}

	/**
	 * Example, view 1080 wide: a tap at x 20 would give left -30, clamped to 0; at x 1070, left
	 * 1020 is clamped to 980. Top is clamped likewise against the height.
	 */
	public final void centerBoxAt(int viewX, int viewY) {
		Rect boxRect = BOX_RECT;
		int rectHalfWidth 	= boxRect.width() 	>> 1;
		int rectHalfHeight 	= boxRect.height() 	>> 1;
		int boxLeft = viewX - rectHalfWidth;
		int boxTop 	= viewY - rectHalfHeight;
		
		// keep the box inside the view
		if (boxLeft < 0) boxLeft = 0;
		else {
			int viewMaxWidth = viewWidth - boxRect.width();
			if (boxLeft > viewMaxWidth) {
				boxLeft = viewMaxWidth;
			}
		}
		if (boxTop < 0) {
			boxTop = 0;
		} else {
			int viewMaxHeight = viewHeight - boxRect.height();
			if (boxTop > viewMaxHeight) {
				boxTop = viewMaxHeight;
			}
		}
		boxRect.offsetTo(boxLeft, boxTop);
	}

	public static Rect getBoxRect() {
		return BOX_RECT;
	}


	private static float easeOutCurve(float x) {
		return (x >= 0.8 || x <= 0f) ? 1.0f : (-1.875f * x * x + 1.5f * x + 1f);
	}
}
