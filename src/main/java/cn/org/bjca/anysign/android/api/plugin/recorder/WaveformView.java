/*
 * Draws five sine curves across the view whose height follows the level set from outside, tapering
 * to zero at both edges. Each onDraw advances the phase and calls invalidate, so the view keeps
 * redrawing, and a new level shows on the next frame with no other call. The first curve uses the
 * thicker opaque paint; the rest use a thinner paint that grows more transparent with each curve.
 */
package cn.org.bjca.anysign.android.api.plugin.recorder;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * 现场录音环境监听
 */
public final class WaveformView extends View {
	private static float LEVEL_MIN = 0f;
	private static float LEVEL_LOW = 0.2325f;
	private static float LEVEL_HIGH = 0.8325f;
	private static float LEVEL_STEP = 0.05f;
	private float primaryStrokeWidth = 2f;
	private float secondaryStrokeWidth = 0.8f;
	private float level = LEVEL_MIN;
	private int	lineColor = Color.WHITE;
	/**
	 * Horizontal spacing in pixels between path points.
	 */
	private int xStep = 2;
	private int waveCount = 5;
	/**
	 * At x equal to the width the angle is 0.1875 * 180 / π ≈ 10.74 radians, about 1.7 cycles
	 * across the view.
	 */
	private float frequency = 0.1875f;
	/**
	 * Added to phase after each frame, shifting the curves sideways.
	 */
	private float phaseStep = - 0.2375f;
	private float phase;
	private Paint primaryPaint;
	private Paint secondaryPaint;
	private Path wavePath;
	
	public WaveformView(Context context) {
		this(context, null);
	}
	
	private WaveformView(Context context, AttributeSet attrs) {
		this(context, null, 0);
	}
	
	private WaveformView(Context context, AttributeSet attrs, int defaultStyle) {
		super(context, attrs, 0);
		phase = phaseStep;
		primaryPaint = new Paint();
		primaryPaint.setStrokeWidth(this.primaryStrokeWidth);
		primaryPaint.setAntiAlias(true);
		primaryPaint.setStyle(Paint.Style.STROKE);
		primaryPaint.setColor(lineColor);
		
		secondaryPaint = new Paint();
		secondaryPaint.setStrokeWidth(this.secondaryStrokeWidth);
		secondaryPaint.setAntiAlias(true);
		secondaryPaint.setStyle(Paint.Style.STROKE);
		secondaryPaint.setColor(lineColor);
		
		wavePath = new Path();
	}
	
	private void initPaints(){
		primaryPaint = new Paint();
		primaryPaint.setStrokeWidth(this.primaryStrokeWidth);
		primaryPaint.setAntiAlias(true);
		primaryPaint.setStyle(Paint.Style.STROKE);
		primaryPaint.setColor(lineColor);
		
		secondaryPaint = new Paint();
		secondaryPaint.setStrokeWidth(this.secondaryStrokeWidth);
		secondaryPaint.setAntiAlias(true);
		secondaryPaint.setStyle(Paint.Style.STROKE);
		secondaryPaint.setColor(lineColor);
		
		wavePath = new Path();
	}
	
	public final void setLevel(float level){
		this.level = level;
	}
	
	@Override
	protected final void onDraw(Canvas canvas) {
		final int width = getWidth();
		final int height = getHeight(); 
		
		for (int i = 0; i < waveCount; i ++) {
			float midH = height / 2.0f;
			float midW = width / 2.0f;
			// A 200 px tall view gives a 46 px peak before the level and envelope scale it.
			float maxAmplitude = midH / 2.0f - 4;
			// For curves 0 to 4, progress is 1, 0.8, 0.6, 0.4 and 0.2. This gives amplitude
			// factors 1, 0.7, 0.4, 0.1 and -0.2, so the last curve is flipped, and alpha
			// multipliers of about 0.87, 0.73, 0.6 and 0.47 for curves 1 to 4.
			float progress = 1f - (float) i / waveCount;
			float normedAmplitude = (1.5f * progress - 0.5f) * level;
			float multiplier = (float) Math.min(1.0, progress / 3.0f * 2.0f + (1.0f / 3.0f));
			
			// 第一条为主波形，其余波形逐渐透明
			if (i != 0) {
				secondaryPaint.setAlpha((int) (multiplier * 255.0f));
			}
			wavePath.reset();
			int mWidth = width;
			for (int x = 0; x < mWidth + xStep; x += xStep) {
				// The envelope is 1 at the centre and 0 at both edges; the loop runs one step past
				// the width, where it dips just below 0.
				multiplier = 1 - (float) Math.pow(1 / midW * (x - midW), 2);
				final double angle = (x * 180 * frequency) / (mWidth * Math.PI);
				final float sine = (float) Math.sin(angle + phase);
				final float y = multiplier * maxAmplitude * normedAmplitude * sine + midH;
				if (x == 0) {
					wavePath.moveTo(x, y);
				} else {
					wavePath.lineTo(x, y);
				}
			}
			if (i == 0) {
				canvas.drawPath(wavePath, primaryPaint);
			} else {
				canvas.drawPath(wavePath, secondaryPaint);
			}
		}

		phase += phaseStep;
		
		// Requesting a redraw from inside onDraw keeps the animation running continuously.
		invalidate();
	}
}
