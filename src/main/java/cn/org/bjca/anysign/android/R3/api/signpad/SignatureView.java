/*
 * A fixed 600 by 300 signing pad that turns touch input into a variable-width red stroke. Each
 * touch event feeds its point to a StrokeRenderer in PAINT mode. On moves, the width comes from
 * the smoothed pointer speed, so faster strokes draw thinner, and the renderer paints the new
 * curve piece into an off-screen bitmap. onDraw copies that bitmap to the screen, and lifting the
 * finger resets the renderer so the next touch starts a new stroke.
 */
package cn.org.bjca.anysign.android.R3.api.signpad;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

import cn.org.bjca.anysign.android.R3.api.mode.DrawMode;

public final class SignatureView extends View {
	private static int PEN_COLOR = Color.RED;

	private static final double ZERO_VALUE = 0.0;

	private int activePointer;

	private VelocityTracker velocityTracker;

	private float lastSpeed;
	private float lastWidth;
	private float speed;
	private float minStrokeWidth, maxStrokeWidth;
	private float strokeWidth;

	private Paint paint;
	private StrokeRenderer strokeRenderer;
	private Bitmap buffer;
	private Canvas bufferCanvas;
	private int width, height;
	private TimedPoint previousPoint;
	private TimedPoint currentPoint;

	public SignatureView(Context context, AttributeSet attrs) {
		super(context, attrs);

		activePointer = 0;

		width = 600;
		height = 300;
		minStrokeWidth = 2.5F;
		maxStrokeWidth = 18.0F;

		paint = new Paint();

		new TimedPoint();

		lastSpeed = 0f;
		lastWidth = 2.0F;

		paint.setColor(PEN_COLOR);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeWidth(maxStrokeWidth);
		paint.setAntiAlias(true);

		strokeRenderer = new StrokeRenderer(context, DrawMode.PAINT, maxStrokeWidth);
	}

	public SignatureView(Activity activity) {
		super(activity);

		activePointer = 0;

		width = 600;
		height = 300;
		minStrokeWidth = 2.5F;
		maxStrokeWidth = 18.0F;

		paint = new Paint();

		new TimedPoint();

		lastSpeed = 0f;
		lastWidth = 2.0F;

		paint.setColor(PEN_COLOR);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeWidth(maxStrokeWidth);
		paint.setAntiAlias(true);

		strokeRenderer = new StrokeRenderer(activity, DrawMode.PAINT, maxStrokeWidth);
	}

	private static float magnitude(float xAmplitude, float yAmplitude) {
		return (float) Math.pow(Math.pow(xAmplitude, 2) +
				Math.pow(yAmplitude, 2), 0.5);
	}

	/**
	 * Averages the new speed with the previous one, maps it to a width, averages that with
	 * lastWidth and clamps at minStrokeWidth. Example: lastSpeed 0 and velocity (300, 400) give
	 * magnitude 500, speed 250, raw width 18 - 6.5 = 11.5, averaged with 2.0 to 6.75, which is
	 * above 2.5 and is returned.
	 */
	private float computeStrokeWidth() {
		float xVelocity = velocityTracker.getXVelocity();
		float yVelocity = velocityTracker.getYVelocity();

		speed = magnitude(xVelocity, yVelocity);

		speed = (lastSpeed + speed) / 2.0F;
		this.lastSpeed = speed;

		float strokeWidthTemp = maxStrokeWidth - (0.026F * speed);

		strokeWidthTemp = (strokeWidthTemp + lastWidth) / 2.0F;

		if (strokeWidthTemp > minStrokeWidth) {
			return strokeWidthTemp;
		}

		return minStrokeWidth;
	}

	public final boolean onTouchEvent(MotionEvent event) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}

		float xPosition = event.getX();
		float yPosition = event.getY();

		int action = event.getActionMasked();

		// Lifting ends the stroke: width state is reset and the renderer restarts its curve at the
		// next point it gets.
		if (action == MotionEvent.ACTION_UP) {
			lastWidth = minStrokeWidth;

			paint.setStrokeWidth(14.0F);

			strokeRenderer.reset();
		} else {
			strokeRenderer.addPoint(xPosition, yPosition, event.getDownTime(), paint.getStrokeWidth());

			if (action == MotionEvent.ACTION_MOVE) {
				// The width is computed before this event reaches the tracker, so it reflects
				// velocity from earlier moves; velocities are in pixels per second, capped at
				// 3000.
				float strokeWidth = computeStrokeWidth();

				velocityTracker.addMovement(event);
				velocityTracker.computeCurrentVelocity(1000, 3000);

				paint.setStrokeWidth(strokeWidth);

				strokeRenderer.drawStroke(this, bufferCanvas, paint);

				lastWidth = strokeWidth;
			}
		}

		return true;
	}

	@Override
	protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Measure specs are ignored, and every measure pass replaces the buffer with a new
		// transparent 600 by 300 bitmap; bufferCanvas, which drawing on move needs, exists only
		// after this has run.
		this.buffer = Bitmap.createBitmap(this.width, this.height, Bitmap.Config.ARGB_8888);
		this.bufferCanvas = new Canvas(buffer);
		this.bufferCanvas.drawColor(Color.TRANSPARENT);

		setMeasuredDimension(width, height);
	}

	@Override
	protected final void onDraw(Canvas canvas) {
		canvas.drawBitmap(buffer, 0, 0, paint);

		super.onDraw(canvas);
	}


}
