/*
 * Draws an animated focus box over a camera preview and reports the area to focus on. release
 * starts the animation; mapToFocusRect, called per frame, draws the pulsing box and returns an
 * area twice its size. showResult turns the box green or red, and 500 ms after that mapToFocusRect
 * ends the animation. The box position and the paint are static, so every instance shares them;
 * setCenter moves the box and keeps it inside the preview.
 */
package cn.org.bjca.anysign.android.api.plugin.pcore.camera;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import cn.org.bjca.anysign.android.api.plugin.pcore.camera.control.FocusAreaMapper;

/**
 * 矫正框
 * 
 * 该类定义了矫正框的绘制部分，对硬件无任何依赖，只放置一些常用的事件（聚焦等）的反馈,
 * 
 * 集成一些基本的过渡动画效果
 * 
 */

public final class FocusIndicator implements FocusAreaMapper {

	private static final int COLOR_WHITE = Color.WHITE;
	private static final int COLOR_GREEN = Color.GREEN;
	private static final int COLOR_RED = Color.RED;

	/**
	 * Shared 100x80 box; setCenter moves this instance itself, not a copy.
	 */
	private static final Rect defaultRect = new Rect(0, 0, 100, 80);

	// 矩形框
	private static final Paint paint = new Paint();
	static {

		paint.setStrokeWidth(5f);
		paint.setAntiAlias(true);
		paint.setColor(COLOR_WHITE);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2f);
	}

	// 动画
	private static final int ANIMATION_DURATION_MS = 800;
	/**
	 * How long a green or red result stays visible before the animation ends.
	 */
	private static final int FOCUS_TIMEOUT_MS = 500;
	
	private boolean animating = false;
	private boolean resultShown = false;

	private long animStartTime;
	private long resultTime;
	private Rect currentRect = new Rect();

	private int previewWidth;
	private int previewHeight;

	public FocusIndicator(int viewWidth, int viewHeight) {

		previewWidth = viewWidth;
		previewHeight = viewHeight;
	}

	@Override
	public Rect mapToFocusRect(Canvas canvas) {

		long curTime;
		long startTime = animStartTime;

		Rect defaultRect = FocusIndicator.defaultRect;
		Rect current = currentRect;

		Rect outRect;

		if (animating) {

			curTime = System.currentTimeMillis();
			float time = curTime - startTime;

			// Once a result has been shown for over 500 ms, the animation stops and the plain box
			// is returned without drawing.
			if (resultShown && (curTime - resultTime) > FOCUS_TIMEOUT_MS) {

				animating = false;
				current.set(defaultRect);

				return current;
			}

			float scale;

			float t = time / ANIMATION_DURATION_MS;
			// The scale is 1.875t² - 1.5t, which dips to -0.3 at t = 0.4 and returns to 0 at t =
			// 0.8; at t = 0.4 the inset is -15 by -12, so the drawn box swells to 130x104.
			if (t >= 0.8 || t <= 0) {
				scale = 0.0f;
			} else {
				// Ease curve
				scale = 1.0f - (-1.875f * t * t + 1.5f * t + 1.0f);
			}

			// 计算动画
			current.set(defaultRect);
			// 得到实时的矩形尺寸
			current.inset(Math.round(scale * (defaultRect.width() >> 1)),
					Math.round(scale * (defaultRect.height() >> 1)));

			// 按照动画中的矩形尺寸绘制
			canvas.drawRect(current, paint);
			// The returned rect differs from the drawn one: it is the default rect doubled in size
			// about its center.
			current.set(defaultRect);
			// The box 100x80 at (0,0) becomes (-50,-40,150,120), twice its width and height about
			// the same center.
			current.inset(-(defaultRect.width() >> 1), -(defaultRect.height() >> 1));

			outRect = current;

		} else {

			outRect = current;
			// While idle the returned area is empty.
			outRect.setEmpty();
		}

		return outRect;
	}

	public void showResult(boolean success) {
		if (success) {
			// The paint is static, so the colour changes for all instances.
			paint.setColor(COLOR_GREEN);
		} else {
			paint.setColor(COLOR_RED);
		}

		resultShown = true;
		resultTime = System.currentTimeMillis();
	}

	@Override
	public void release() {

		// A release during an animation does not restart it or reset its colour.
		if (!animating) {
			animating = true;
			animStartTime = System.currentTimeMillis();
			paint.setColor(COLOR_WHITE);
			resultShown = false;
		}
	}
	

	private static float easeOutScale(float t) {
		float scale;
		if (t >= 0.8 || t <= 0) {
			scale = 1.0f;
		} else {
			// Ease curve
			scale = -1.875f * t * t + 1.5f * t + 1.0f;
		}
		return scale;
	}

	/** 将矫正框移动到以(x, y)为中心的位置 */
	public void setCenter(int x, int y) {

		Rect r = defaultRect;

		/* 得到相对移动的坐标 */
		int left = x - (r.width() >> 1);
		int top = y - (r.height() >> 1);

		/* x、y的检查 */
		if (left < 0) {

			left = 0;

		} else if (left > previewWidth - r.width()) {

			left = previewWidth - r.width();
		}

		if (top < 0) {

			top = 0;

		} else if (top > previewHeight - r.height()) {

			top = previewHeight - r.height();
		}

		r.offsetTo(left, top);
	}

	/**
	 * 获取默认的范围矩阵
	 */
	public static Rect getDefaultRect() {
		// Callers get the shared instance; changing it moves the box that is drawn.
		return defaultRect;
	}

}
