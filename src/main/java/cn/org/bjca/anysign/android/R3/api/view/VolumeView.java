/*
 * Draws a level meter: an indicator bitmap from ConfigManager, centred in a fixed-size view, with
 * a coloured bar whose height follows a level from 1 to 100. Each constructor posts the bitmap
 * loading and scaling as a task, so drawing stays blank until that task sets ready. setLevel may
 * be called from a background thread, and release() recycles the bitmap when the owner is done.
 */
package cn.org.bjca.anysign.android.R3.api.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import cn.org.bjca.anysign.android.R3.api.config.ConfigManager;

final public class VolumeView extends View {
	private static final int SIGNAL_HEIGHT = 346;
	/**
	 * Equals 178 pixels at scale 1; onDraw multiplies it by scale so the bar's base follows the
	 * scaled bitmap.
	 */
	private static final int BAR_OFFSET = (SIGNAL_HEIGHT >> 1) + 5;
	/**
	 * Bar rise per level step before scaling, so level 100 at scale 1 raises the bar 156 pixels.
	 */
	private static final float BAR_SCALE = 1.56f;
	private static final int BAR_COLOR = Color.parseColor("#27DAF5");
	private static final int BACKGROUND_COLOR = Color.WHITE;
	private int width;
	private int height;
	/**
	 * Starts at 1, and setLevel keeps the previous value for any input outside 1..100.
	 */
	private int level = 1;
	private int left;
	private int top;
	private int right;
	private int bottom;
	private Bitmap bitmap;
	private Paint paint;
	private boolean ready = false;
	private Rect bounds = new Rect();
	private float scale = 1f;
	private Context context;

	private VolumeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		loadInformer();
	}

	private VolumeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		loadInformer();
	}

	public VolumeView(Context context, int w, int h) {
		super(context);
		width = w;
		height = h;
		this.context = context;
		loadInformer();
		// loadInformer only posts its work, so these bounds are in place before the posted task
		// reads them to centre the bitmap.
		bounds.set(0, 0, width, height);
	}

	public final void setLevel(int level) {
		if (level > 0 && level <= 100) {
			this.level = level;
		}
		// postInvalidate lets the sampler thread request a redraw, and it repaints even when the
		// level was rejected.
		postInvalidate(bounds.left,bounds.top,bounds.right,bounds.bottom);
	}

	@Override
	final protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
			if (ready) {
				// Skips drawing once release() has recycled the bitmap.
				if(!bitmap.isRecycled()){
					paint.setColor(Color.WHITE);
					canvas.drawRect(left + 20, top + 20, right - 20 ,
							bottom - 20, paint);
					paint.setColor(BAR_COLOR);
					// Bar top example: at scale 0.675 and level 50 the top is bottom - 120.15 -
					// 52.65, and the base sits 10 pixels below bottom - BAR_OFFSET*scale.
					canvas.drawRect(left + 10, bottom - (BAR_OFFSET * scale)
							- level * BAR_SCALE * scale, right - 10,
							bottom - (BAR_OFFSET * scale) + 10, paint);
					// Drawn last, so the bitmap is painted over the white box and the bar.
					canvas.drawBitmap(bitmap, left, top, paint);
				}
			}
	}

	private void loadInformer() {
		post(new Runnable() {
			@Override
			final public void run() {
				paint = new Paint();
				paint.setColor(BAR_COLOR);
				paint.setStyle(Paint.Style.FILL);
				Bitmap src = ConfigManager.getInstance(context, null)
						.getRecordInformer();
				int sideLength;
				// If the view is larger than the source in both directions, the source is used
				// unscaled with scale 1. Otherwise the source is scaled to a square matching the
				// limiting side.
				if (height > src.getHeight()) {
					if (width > src.getWidth()) {
						bitmap = src;
					} else {
						bitmap = Bitmap.createScaledBitmap(src, width, width,
								true);
						scale = width / (float) src.getWidth();
						src.recycle();
					}
				} else {
					if (width > src.getWidth()) {
						bitmap = Bitmap.createScaledBitmap(src, height, height,
								true);
						scale = height / (float) src.getHeight();
					} else {
						// A 270x270 view over a 400x400 source gives a 270-pixel square and scale
						// 0.675.
						sideLength = Math.min(height, width);
						bitmap = Bitmap.createScaledBitmap(src, sideLength,
								sideLength, true);
						scale = sideLength / (float) src.getWidth();
					}
					src.recycle();					
				}
				ready = true;
				// Centres the bitmap in bounds; with the bitmap and bounds both 270 wide, left and
				// top are 0.
				left = bounds.left + ((bounds.right - bounds.left) >> 1)
						- (bitmap.getWidth() >> 1);
				top = bounds.top + ((bounds.bottom - bounds.top) >> 1)
						- (bitmap.getHeight() >> 1);
				bottom = top + bitmap.getHeight();
				right = left + bitmap.getWidth();
			}
		});
	}

	/**
	 * Size is fixed to the width and height given to the constructor, whatever the parent's
	 * measure specs ask.
	 */
	@Override
	final protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		this.setMeasuredDimension(width, height);
	}

	@Override
	final protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}
	
	
	public final void release() {
		context = null;
		if(bitmap != null && !bitmap.isRecycled()){
			bitmap.recycle();
		}
	}

}
