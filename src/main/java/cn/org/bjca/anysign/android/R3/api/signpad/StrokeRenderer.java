/*
 * Turns a sequence of touch points into smooth stroke pieces drawn on a canvas. addPoint keeps a
 * sliding window of points, so each new point defines a quadratic Bezier that runs from one
 * midpoint between raw points to the next, with the raw point between them as control. drawStroke
 * samples that curve and stamps either a paint dot (PAINT mode) or a scaled pen cap bitmap
 * (AAROUND mode) at each sample, interpolating the width between the curve's end widths. reset
 * makes the next addPoint begin a new stroke.
 */
package cn.org.bjca.anysign.android.R3.api.signpad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import cn.org.bjca.anysign.android.R3.api.view.ZoomMatrix;
import cn.org.bjca.anysign.android.R3.api.config.ConfigManager;
import cn.org.bjca.anysign.android.R3.api.mode.DrawMode;

import com.fenvavia.xinshoushu.utils.GraphicUtil;

public class StrokeRenderer {
	private TimedPoint startPoint;
	private TimedPoint controlPoint;
	private TimedPoint endPoint;
	private TimedPoint tailPoint;

	private boolean needsReset;
	private Bitmap bitmap;
	private int segmentCount;
	private DrawMode mode;
	private Matrix matrix;

	private static final int MIN_SEGMENTS = 20;

	private static int ERROR_CODE_1  = 301000101;
	private static int ERROR_CODE_2  = 301000102;
	private static int ERROR_CODE_3  = 301000103;
	private static int ERROR_CODE_4  = 301000104;
	private static int ERROR_CODE_5  = 301000105;
	private static int ERROR_CODE_6  = 301000106;
	private static int ERROR_CODE_7  = 301000107;
	private static int ERROR_CODE_8  = 301000108;

	/**
	 * Maps codes 301000105 to 301000108 to their template setup messages; every other code,
	 * including the 101 to 104 constants, gets the generic message.
	 */
	private static String errorMessage(int errorCode) {
		String errorMsg;
		switch (errorCode){
			case 301000105:
				errorMsg = "启动Intent没有配置模板数据";
				break;
			case 301000106:
				errorMsg = "模板数据解析失败";
				break;
			case 301000107:
				errorMsg = "启动Intent没有配置模板类型";
				break;
			case 301000108:
				errorMsg = "模板类型未知";
				break;
			default:
				errorMsg = "未知错误，请联系示例公司。";break;
		}
		return errorMsg;
	}

	/**
	 * Render mode
	 */
	public StrokeRenderer(Context context, DrawMode mode, float strokeWidth) {
		needsReset = true;
		this.mode = mode;
		// Only AAROUND loads a pen cap, the configured drawable's bitmap scaled to a strokeWidth
		// square and smoothed; PAINT leaves bitmap and matrix null.
		switch (mode) {
			case PAINT:
				break;
			case AAROUND:
				bitmap = ((BitmapDrawable) ConfigManager.getInstance(context, null).getAARoundPenCap()).getBitmap();
				matrix = new Matrix();
				bitmap = Bitmap.createScaledBitmap(bitmap, (int) strokeWidth, (int) strokeWidth, true);
				GraphicUtil.SmoothBitmap(bitmap);
				break;
			default:
				break;
		}
	}

	/**
	 * Leaves every field at its default: needsReset is false, and no points, mode or bitmap exist,
	 * so addPoint and drawStroke need the other constructor.
	 */
	public StrokeRenderer() {
	}


	/**
	 * 对位图进行颜色着色。
	 *
	 * @param colorValue 颜色值
	 * @return 着色是否成功
	 */
	public final boolean applyColor(int colorValue) {
		// Keeps each pixel's alpha and replaces its RGB with that of colorValue; for example,
		// source 0x80FFFFFF with color 0xFF0000FF gives 0x800000FF. The old bitmap is recycled
		// only after the copy is filled, and any failure, including a null bitmap in PAINT mode,
		// is logged and returns false.
		try {
			Bitmap srcBitmap = bitmap;
			int width = srcBitmap.getWidth();
			int height = srcBitmap.getHeight();

			Bitmap tintedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

			for (int x = 0; x < width; x++) {
				for (int y = 0; y < height; y++) {
					int srcPixel = srcBitmap.getPixel(x, y);

					int alpha = (srcPixel & 0xFF000000);

					tintedBitmap.setPixel(x, y, alpha | (colorValue & 0x00FFFFFF));
				}
			}

			srcBitmap.recycle();

			bitmap = tintedBitmap;

			return true;
		} catch (Throwable e) {
			ZoomMatrix.logError("out of memory error.");
		}

		return false;
	}


	public final void drawStroke(View view, Canvas canvas, Paint paint) {
		float startWidth = startPoint.width;
		float endWidth = endPoint.width;
		float strokeWidth = paint.getStrokeWidth();
		float deltaWidth = endWidth - startWidth;

		updateSegmentCount();

		TimedPoint start = startPoint;
		TimedPoint end = endPoint;
		TimedPoint control = controlPoint;
		int segCount = segmentCount;

		switch (mode) {
			case PAINT:
				// quadratic Bezier from start over control to end
				for (int i = 0; i < segCount; i++) {
					// t runs from 0 up to (segCount - 1) / segCount and never reaches 1; the end
					// point is drawn as t = 0 of the next piece, because addPoint makes the next
					// start equal this end.
					float t = (float) i / segCount;
					float tt = t * t;
					float u = 1f - t;
					float uu = u * u;
					float ut2 = u * 2f * t;

					float x = uu * start.x;
					x += ut2 * control.x;
					x += tt * end.x;

					float y = uu * start.y;
					y += ut2 * control.y;
					y += tt * end.y;

					// Width grows with t squared, not t: halfway along, start 4 and end 8 give 4 +
					// 0.25 * 4 = 5.
					float strokeWidth2 = startWidth + tt * deltaWidth;

					paint.setStrokeWidth(strokeWidth2);

					canvas.drawPoint(x, y, paint);

					// Only a box one stroke width around the dot is invalidated, so the view
					// redraws just the changed area.
					view.invalidate((int) (x - strokeWidth2), (int) (y - strokeWidth2),
							(int) (x + strokeWidth2), (int) (y + strokeWidth2));
				}
				break;
			case AAROUND:
				Bitmap strokeBitmap = bitmap;
				float widthOfBitmap = strokeBitmap.getWidth();

				Matrix m = matrix;

				for (int i = 0; i < segCount; i++) {
					float t = (float) i / segCount;
					float tt = t * t;
					float u = 1f - t;
					float uu = u * u;
					float ut2 = u * 2f * t;

					float x = uu * start.x;
					x += ut2 * control.x;
					x += tt * end.x;

					float y = uu * start.y;
					y += ut2 * control.y;
					y += tt * end.y;

					float strokeWidth2 = startWidth + tt * deltaWidth;
					// The cap is scaled so its width equals the stroke width, then shifted by half
					// that width to center it on the sample; an 18 pixel cap at width 9 gets scale
					// 0.5 and its corner at (x - 4.5, y - 4.5).
					float scale = strokeWidth2 / widthOfBitmap;

					m.reset();
					m.postScale(scale, scale);
					m.postTranslate(x - (strokeWidth2 / 2.0F), y - (strokeWidth2 / 2.0F));

					canvas.drawBitmap(strokeBitmap, m, paint);

					view.invalidate(Math.round(x - strokeWidth2), Math.round(y - strokeWidth2), Math.round(x + strokeWidth2),
							Math.round(y + strokeWidth2));
				}
			default:
				break;
		}

		paint.setStrokeWidth(strokeWidth);
	}

	private void updateSegmentCount() {
		float distance = GraphicUtil.nBezierLength(startPoint.x, startPoint.y, controlPoint.x, controlPoint.y, endPoint.x, endPoint.y);
		// Uses at least 20 samples, and more for long or thin curves: length 50 with end widths 5
		// and 10 gives 4 * 50 / 5 = 40 samples. The smaller width must be positive for the count
		// to stay meaningful.
		segmentCount = (int) Math.max(4f * distance / Math.min(startPoint.width, endPoint.width), MIN_SEGMENTS);
	}

	private static float curveLength(TimedPoint startPoint, TimedPoint controlPoint, TimedPoint endPoint) {
		return GraphicUtil.nBezierLength(startPoint.x, startPoint.y, controlPoint.x, controlPoint.y, endPoint.x, endPoint.y);
	}

	/**
	 * Same sampling as drawStroke, but the start and end widths come from the caller instead of
	 * from the points.
	 */
	private void drawSegments(View view, Canvas canvas, Paint paint, float startWidth, float endWidth) {
		float strokeWidth = paint.getStrokeWidth();
		float deltaWidth = endWidth - startWidth;

		updateSegmentCount();

		TimedPoint start = startPoint;
		TimedPoint end = endPoint;
		TimedPoint control = controlPoint;
		int segCount = segmentCount;

		switch (mode) {
			case PAINT:
				for (int i = 0; i < segCount; i++) {
					float t = (float) i / segCount;
					float tt = t * t;
					float u = 1f - t;
					float uu = u * u;
					float ut2 = u * 2f * t;

					float x = uu * start.x;
					x += ut2 * control.x;
					x += tt * end.x;

					float y = uu * start.y;
					y += ut2 * control.y;
					y += tt * end.y;

					float strokeWidth2 = startWidth + tt * deltaWidth;

					paint.setStrokeWidth(strokeWidth2);

					canvas.drawPoint(x, y, paint);

					view.invalidate((int) (x - strokeWidth2), (int) (y - strokeWidth2),
							(int) (x + strokeWidth2), (int) (y + strokeWidth2));
				}
				break;
			case AAROUND:
				Bitmap brushBitmap = bitmap;
				float widthOfBitmap = brushBitmap.getWidth();

				Matrix m = matrix;

				for (int i = 0; i < segCount; i++) {
					float t = (float) i / segCount;
					float tt = t * t;
					float u = 1f - t;
					float uu = u * u;
					float ut2 = u * 2f * t;

					float x = uu * start.x;
					x += ut2 * control.x;
					x += tt * end.x;

					float y = uu * start.y;
					y += ut2 * control.y;
					y += tt * end.y;

					float strokeWidth2 = startWidth + tt * deltaWidth;
					float scale = strokeWidth2 / widthOfBitmap;

					m.reset();
					m.postScale(scale, scale);
					m.postTranslate(x - (strokeWidth2 / 2.0F), y - (strokeWidth2 / 2.0F));

					canvas.drawBitmap(brushBitmap, m, paint);

					view.invalidate(Math.round(x - strokeWidth2), Math.round(y - strokeWidth2), Math.round(x + strokeWidth2),
							Math.round(y + strokeWidth2));
				}
			default:
				break;
		}

		paint.setStrokeWidth(strokeWidth);
	}

	public final void addPoint(float x, float y, long time, float width) {
		// After reset, all four points start at the first touch, so the first piece is a
		// zero-length curve at that point.
		if (needsReset) {
			startPoint = new TimedPoint(x, y, time, width);
			controlPoint = new TimedPoint(x, y, time, width);
			endPoint = new TimedPoint(x, y, time, width);
			tailPoint = new TimedPoint(x, y, time, width);
			needsReset = false;
		}

		TimedPoint start = startPoint;
		TimedPoint end = endPoint;
		TimedPoint control = controlPoint;
		TimedPoint tail = tailPoint;

		// Shifts the window: the old end becomes the new start, and the last raw point becomes the
		// control. Example: tail (0, 0) and new point (10, 0) give an end at (5, 0) that carries
		// the tail's time and the mean of the two widths.
		start.copyFrom(end);
		control.copyFrom(tail);

		// the new end point lies midway between the previous tail and the new point
		end.setTimedPoint((tail.x + x) / 2f, (tail.y + y) / 2f, tail.time,
				(tail.width + width) / 2f
		);

		tail.setTimedPoint(x, y, time, width);
	}

	public final void reset() {
		needsReset = true;
	}
}
