/*
 * Draws a hue ring around a filled center circle that shows the current pick, and reports a chosen
 * color to a ColorListener. Touching anywhere outside the center circle sets the center color from
 * the touch angle, interpolated between neighboring entries of hueColors by colorAt. A gesture
 * that starts inside the center circle arms a confirmation instead, and releasing inside it calls
 * colorChanged. onTouchEvent and onDraw share the pressed and highlighted flags, which draw a halo
 * around the center during that gesture.
 */
package cn.org.bjca.anysign.android.R3.api.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public final class ColorWheelView extends View {
	/**
	 * Float value of pi, used only to scale atan2 angles into a 0..1 fraction in onTouchEvent.
	 */
	private static final float PI = 3.1415925f;

	private ColorListener listener;
	private Paint ringPaint;
	private Paint centerPaint;
	/**
	 * First and last entries are equal, so the sweep closes without a seam and colorAt gives the
	 * same color at 0 and at 1.
	 */
	private final int[] hueColors;

	/**
	 * True only while a gesture that began inside the center circle is in progress.
	 */
	private boolean pressed;
	/**
	 * Whether the finger is inside the center circle during a pressed gesture; onDraw picks the
	 * halo's opacity from it.
	 */
	private boolean highlighted;

	/**
	 * Half the fixed 100-pixel view size; onDraw also uses CENTER_X for the vertical translation.
	 */
	private static final int CENTER_X = 50;
	private static final int CENTER_Y = 50;
	private static final int RADIUS = 16;

	/**
	 * Layout constructor: it sets no listener, so a release in the center reports nothing, and the
	 * center starts red.
	 */
	public ColorWheelView(Context context, AttributeSet attrs) {
		super(context, attrs);

		hueColors = new int[] { 0xFFFF0000, 0xFFFF00FF, 0xFF0000FF, 0xFF00FFFF,
				0xFF00FF00, 0xFFFFFF00, 0xFFFF0000 };
		// The gradient is centered on the origin because onDraw translates the canvas to the view
		// center before drawing.
		SweepGradient s = new SweepGradient(0, 0, hueColors, null);
		ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		ringPaint.setShader(s);
		ringPaint.setStyle(Paint.Style.STROKE);
		// Ring radius in onDraw is 50 - 32/2 = 34, so the stroke spans radii 18 to 50, just
		// outside the center circle of radius 16.
		ringPaint.setStrokeWidth(32);
		centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		centerPaint.setColor(0xFFFF0000);
		centerPaint.setStrokeWidth(5);
	}

	public ColorWheelView(Context context, ColorListener listener,
			int initialColor) {
		super(context);
		this.listener = listener;
		hueColors = new int[] { 0xFFFF0000, 0xFFFF00FF, 0xFF0000FF, 0xFF00FFFF,
				0xFF00FF00, 0xFFFFFF00, 0xFFFF0000 };
		SweepGradient s = new SweepGradient(0, 0, hueColors, null);
		ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		ringPaint.setShader(s);
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setStrokeWidth(32);
		centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		centerPaint.setColor(initialColor);
		centerPaint.setStrokeWidth(5);
	}

	@Override
	protected final void onDraw(Canvas canvas) {
		// The stroke is centered on the path, so radius 34 with width 32 puts the ring's outer
		// edge at the view's 50-pixel half-width.
		float r = CENTER_X - ringPaint.getStrokeWidth() * 0.5f;
		canvas.translate(CENTER_X, CENTER_X);
		canvas.drawOval(new RectF(-r, -r, r, r), ringPaint);
		canvas.drawCircle(0, 0, RADIUS, centerPaint);
		// The halo is a stroked circle of radius 16 + 5 = 21, fully opaque while the finger is
		// inside and half transparent once it leaves.
		if (pressed) {
			int color = centerPaint.getColor();
			centerPaint.setStyle(Paint.Style.STROKE);
			if (highlighted) {
				centerPaint.setAlpha(0xFF);
			} else {
				centerPaint.setAlpha(0x80);
			}
			canvas.drawCircle(0, 0, RADIUS + centerPaint.getStrokeWidth(),
					centerPaint);
			// setAlpha altered the color's alpha, so the fill style and the saved color are
			// restored before the next draw of the center.
			centerPaint.setStyle(Paint.Style.FILL);
			centerPaint.setColor(color);
		}
	}

	@Override
	protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Measure specs are ignored, so the view is always 100 by 100 pixels.
		setMeasuredDimension(CENTER_X * 2, CENTER_Y * 2);
	}

	private static int roundValue(float value) {
		return Math.round(value);
	}

	private static int clamp(int value) {
		return (value > 255) ? 255 : (value < 0) ? 0 : value;
	}

	/**
	 * Rounds the step: lerp(0, 255, 0.5) = 0 + round(127.5) = 128.
	 */
	private static int lerp(int a, int b, float t) {
		return a + roundValue(t * (b - a));
	}

	/**
	 * Maps a 0..1 fraction onto the color list. For example, unit 0.25 with 7 colors gives p =
	 * 1.5, so i = 1 and the fraction is 0.5 between magenta and blue: red = 255 + round(-127.5) =
	 * 128, giving argb(255, 128, 0, 255).
	 */
	private int colorAt(int[] colors, float unit) {
		// The early returns keep i + 1 in range. At unit 1, i would otherwise equal the last
		// index.
		if (unit <= 0) {
			return colors[0];
		}
		if (unit >= 1) {
			return colors[colors.length - 1];
		}
		float p = unit * (colors.length - 1);
		int i = (int) p;
		p -= i;
		int c0 = colors[i];
		int c1 = colors[i + 1];
		int a = lerp(Color.alpha(c0), Color.alpha(c1), p);
		int r = lerp(Color.red(c0), Color.red(c1), p);
		int g = lerp(Color.green(c0), Color.green(c1), p);
		int b = lerp(Color.blue(c0), Color.blue(c1), p);
		return Color.argb(a, r, g, b);
	}

	private int shiftHue(int color, float shift) {
		float degrees = shift * 180f / (float) Math.PI;
		int blue = Color.blue(color);
		int red = Color.red(color);
		int green = Color.green(color);
		ColorMatrix colorMatrix = new ColorMatrix();
		ColorMatrix matrix = new ColorMatrix();
		colorMatrix.setRGB2YUV();
		matrix.setRotate(0, degrees);
		colorMatrix.postConcat(matrix);
		matrix.setYUV2RGB();
		colorMatrix.postConcat(matrix);
		float[] s = colorMatrix.getArray();
		int newRed = roundValue((s[0] * red) + (s[1] * green) + (s[2] * blue));
		int newGreen = roundValue((s[5] * red) + (s[6] * green) + (s[7] * blue));
		int newBlue = roundValue((s[10] * red) + (s[11] * green) + (s[12] * blue));
		return Color.argb(Color.alpha(color), clamp(newRed), clamp(newGreen),
				clamp(newBlue));
	}

	public final boolean onTouchEvent(MotionEvent event) {
		// Distance is measured from (50, 50) in view coordinates, the same point onDraw translates
		// to.
		float deltaX = event.getX() - CENTER_X;
		float deltaY = event.getY() - CENTER_Y;
		boolean inside = Math.sqrt(deltaX * deltaX + deltaY
				* deltaY) <= RADIUS;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A press outside the center clears pressed and falls through to the move branch.
			pressed = inside;
			if (inside) {
				highlighted = true;
				invalidate();
				break;
			}
			// a press on the ring picks its color right away
		case MotionEvent.ACTION_MOVE:
			// During a center gesture, redraw only when the finger crosses the circle's edge.
			if (pressed) {
				if (highlighted != inside) {
					highlighted = inside;
					invalidate();
				}
			} else {
				// atan2 ranges over -π..π, so dividing by 2π gives -0.5..0.5 and negatives are
				// shifted up. Straight up is -π/2, giving -0.25 and then 0.75. Any touch outside
				// the center counts, not just touches on the ring.
				float angle = (float) Math.atan2(deltaY, deltaX);
				float unit = angle / (2 * PI);
				if (unit < 0) {
					unit += 1;
				}
				centerPaint.setColor(colorAt(this.hueColors, unit));
				invalidate();
			}
			break;
		case MotionEvent.ACTION_UP:
			// The color is reported only if the release happens inside the center circle and a
			// listener is set.
			if (pressed) {
				if (inside && listener != null) {
					listener.colorChanged(centerPaint.getColor());
				}
				pressed = false;
				invalidate();
			}
			break;
		default:
			break;
		}
		// Returning true claims the whole gesture, so move and up events keep arriving.
		return true;
	}

}
