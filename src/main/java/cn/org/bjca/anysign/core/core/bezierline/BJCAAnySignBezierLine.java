/*
 * Turns a stream of touch points into quadratic Bezier segments and draws each segment as a run of
 * sampled dots whose width changes along the curve. addPoint shifts four shared points: the start
 * takes the previous end, the control takes the previous raw point, and the end becomes the
 * midpoint between that raw point and the new one, so consecutive segments meet at midpoints.
 * drawBezier reads these points, so it must come after addPoint, and it draws sized Paint points
 * or a scaled pen-cap bitmap, depending on the stroke cap. clear makes the next addPoint begin a
 * new stroke.
 */
package cn.org.bjca.anysign.core.core.bezierline;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import cn.org.bjca.anysign.util.LogUtil;
import cn.org.bjca.anysign.config.BJCAAnySignConfigManager;
import cn.org.bjca.anysign.core.core.graphics.BJCAAnySignStrokeCap;

import com.fenvavia.xinshoushu.utils.GraphicUtil;

public class BJCAAnySignBezierLine {

	/**
	 * Fixed in the constructor; selects the drawing branch in drawBezier and drawSegment.
	 */
	private BJCAAnySignStrokeCap strokeCap;

	private Bitmap penBitmap;

	private Matrix penMatrix;

	/**
	 * True until the first addPoint after construction or clear.
	 */
	private boolean isEmpty = true;

	// 贝塞尔曲线关键点
	private StrokePoint startPoint, firstControlPoint, secondControlPoint,
			latestPoint;

	// 最低步长
	private static final int minSteps = 20;

	/**
	 * Sample count for the current segment, recomputed by updateStepCount before each draw.
	 */
	private int bezierSteps;

	public BJCAAnySignBezierLine(Context context, BJCAAnySignStrokeCap strokeCap, float strokeSize) {
		this.strokeCap = strokeCap;
		switch (strokeCap) {
		case AAROUND:
			// 获取画笔笔头图像
			BitmapDrawable penDrawable = (BitmapDrawable) BJCAAnySignConfigManager
					.getInstance(context).getAARoundPenCap();
			// The cap is then scaled to a strokeSize square, truncated to whole pixels (12.7 gives
			// 12), and drawing rescales it at each step.
			penBitmap = penDrawable.getBitmap();
			// 创建变形矩阵
			penMatrix = new Matrix();
			// 调整笔头大小
			penBitmap = Bitmap.createScaledBitmap(penBitmap, (int) strokeSize,
					(int) strokeSize, true);
			// 抗锯齿处理
			GraphicUtil.SmoothBitmap(penBitmap);
			break;
		// PAINT loads no bitmap; it draws with the Paint's own stroke width.
		case PAINT:
			break;
		default:
			break;
		}
	}

	/**
	 * Recolours the pen cap: each pixel keeps its alpha and takes the colour's RGB, e.g. pixel
	 * 0x80123456 with colour 0xFFFF0000 gives 0x80FF0000. The old bitmap is recycled only after
	 * the copy is filled, and any Throwable is logged and returns false with the old cap kept.
	 */
	public boolean setTrackColor(int Color) {
		try {
			Bitmap bmp = penBitmap;
			int w = bmp.getWidth(), h = bmp.getHeight();
			Bitmap outBmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			int x, y;
			for (x = 0; x < w; x++) {
				for (y = 0; y < h; y++) {
					int currentColor = bmp.getPixel(x, y)
							& 0xFF000000;
					outBmp.setPixel(x, y, currentColor | (Color & 0xFFFFFF));
				}
			}
			bmp.recycle();
			penBitmap = outBmp;
			return true;

		} catch (Throwable t) {
			LogUtil.logError("out of memory error.");
			return false;
		}
	}

	// 更新步长
	private void updateStepCount() {
		float bezierLength = bezierLength(startPoint, firstControlPoint,
				secondControlPoint);
		// Steps grow with length over the thinner end width, with minSteps as a floor: length 50
		// with widths 10 and 8 gives 50*4/8 = 25, while length 20 gives 10 and so 20.
		bezierSteps = (int) Math.max(
				bezierLength
						* 4
						/ Math.min(startPoint.strokeSize,
								secondControlPoint.strokeSize),
				minSteps);
	}

	// 计算贝塞尔曲线长度
	private static float bezierLength(StrokePoint startPoint,
			StrokePoint firstControlPoint, StrokePoint secondControlPoint) {
		float bezierLength = GraphicUtil.nBezierLength(startPoint.x,
				startPoint.y, firstControlPoint.x,
				firstControlPoint.y, secondControlPoint.x,
				secondControlPoint.y);
		return bezierLength;
	}

	// 画单段贝塞尔曲线

	private void drawSegment(View v, Canvas canvas, Paint paint,
			float startStrokeSize, float endStrokeSize) {
		// Same sampling as drawBezier, but the width ramp uses the given sizes instead of the
		// points' own sizes.
		float originalWidth = paint.getStrokeWidth();
		float weightWidth = endStrokeSize - startStrokeSize;
		updateStepCount();
		StrokePoint sp = startPoint;
		StrokePoint fp = firstControlPoint;
		StrokePoint lp = secondControlPoint;
		float t = 0.0f, tt = 0.0f;
		float u = 0.0f, uu = 0.0f, tu2 = 0.0f;
		float x = 0.0f, y = 0.0f;
		float w = 0.0f;
		switch (strokeCap) {
		case PAINT:
			for (int j = 0; j < bezierSteps; j++) {
				t = (float) j / bezierSteps;
				tt = t * t;
				u = 1.0f - t;
				uu = u * u;
				tu2 = u * 2.0f * t;

				// 二次贝塞尔曲线
				x = uu * sp.x;
				x += tu2 * fp.x;
				x += tt * lp.x;

				y = uu * sp.y;
				y += tu2 * fp.y;
				y += tt * lp.y;

				w = startStrokeSize + tt * weightWidth;

				paint.setStrokeWidth(w);
				canvas.drawPoint(x, y, paint);

				v.invalidate((int) (x - w), (int) (y - w), (int) (x + w),
						(int) (y + w));
			}
			break;
		case AAROUND:			// 抗锯齿笔迹
			float originalBitmapWidth = penBitmap.getWidth();
			Matrix matrix = penMatrix;
			// 开始绘制
			for (int j = 0; j < bezierSteps; j++) {
				t = (float) j / bezierSteps;
				tt = t * t;
				u = 1.0f - t;
				uu = u * u;
				tu2 = u * 2.0f * t;

				// 二次贝塞尔曲线
				x = uu * sp.x;
				x += tu2 * fp.x;
				x += tt * lp.x;

				y = uu * sp.y;
				y += tu2 * fp.y;
				y += tt * lp.y;

				// 通过缩放笔头图像实现笔迹粗细变化
				w = startStrokeSize + tt * weightWidth;
				float scale = w / originalBitmapWidth;
				matrix.reset();
				matrix.postScale(scale, scale);
				matrix.postTranslate(x - w / 2F, y - w / 2F);

				canvas.drawBitmap(penBitmap, matrix, paint);

				v.invalidate(Math.round(x - w), Math.round(y - w),
						Math.round(x + w), Math.round(y + w));
			}
			break;
		default:
			break;
		}

		paint.setStrokeWidth(originalWidth);
	}

	// 画贝塞尔曲线
	public void drawBezier(View v, Canvas canvas, Paint paint) {
		// The stroke width is saved and restored because the PAINT branch overwrites it on the
		// caller's Paint.
		float originalWidth = paint.getStrokeWidth();
		float startStrokeSize = startPoint.strokeSize;
		float endStrokeSize = secondControlPoint.strokeSize;
		float weightWidth = endStrokeSize - startStrokeSize;
		updateStepCount();
		StrokePoint sp = startPoint;
		StrokePoint fp = firstControlPoint;
		StrokePoint lp = secondControlPoint;
		float t = 0.0f, tt = 0.0f;
		float u = 0.0f, uu = 0.0f, tu2 = 0.0f;
		float x = 0.0f, y = 0.0f;
		float w = 0.0f;
		switch (strokeCap) {
		case PAINT:
			for (int j = 0; j < bezierSteps; j++) {
				// t runs from 0 up to but not including 1, so the end point is drawn by the next
				// segment, which starts there.
				t = (float) j / bezierSteps;
				tt = t * t;
				u = 1.0f - t;
				uu = u * u;
				tu2 = u * 2.0f * t;

				// 二次贝塞尔曲线
				x = uu * sp.x;
				x += tu2 * fp.x;
				x += tt * lp.x;

				y = uu * sp.y;
				y += tu2 * fp.y;
				y += tt * lp.y;

				// Width follows t squared, so it changes slowly at first: sizes 4 and 8 give 5 at
				// t = 0.5.
				w = startStrokeSize + tt * weightWidth;

				paint.setStrokeWidth(w);
				canvas.drawPoint(x, y, paint);

				// Only a square of half-width w around the dot is invalidated, so the view redraws
				// just the touched area.
				v.invalidate((int) (x - w), (int) (y - w), (int) (x + w),
						(int) (y + w));
			}
			break;
		case AAROUND:			// 抗锯齿笔迹
			float originalBitmapWidth = penBitmap.getWidth();
			Matrix matrix = penMatrix;
			// 开始绘制
			for (int j = 0; j < bezierSteps; j++) {
				t = (float) j / bezierSteps;
				tt = t * t;
				u = 1.0f - t;
				uu = u * u;
				tu2 = u * 2.0f * t;

				// 二次贝塞尔曲线
				x = uu * sp.x;
				x += tu2 * fp.x;
				x += tt * lp.x;

				y = uu * sp.y;
				y += tu2 * fp.y;
				y += tt * lp.y;

				// 通过缩放笔头图像实现笔迹粗细变化
				w = startStrokeSize + tt * weightWidth;
				// The scale maps the cap's width to w, and shifting by w/2 centres the cap on the
				// curve point, e.g. w 6 at (100,50) puts its corner at (97,47).
				float scale = w / originalBitmapWidth;
				matrix.reset();
				matrix.postScale(scale, scale);
				matrix.postTranslate(x - w / 2F, y - w / 2F);

				canvas.drawBitmap(penBitmap, matrix, paint);

				v.invalidate(Math.round(x - w), Math.round(y - w),
						Math.round(x + w), Math.round(y + w));
			}
			break;
		default:
			break;
		}

		paint.setStrokeWidth(originalWidth);
	}

	// 添加贝塞尔曲线的点
	public void addPoint(float x, float y, long timestamp, float pressure) {
		float xs = 0.0f, ys = 0.0f, widths = 0.0f;
		long timeStamps = 0;
		// A first point seeds all four points at one spot, so the first segment collapses to a dot
		// there.
		if (isEmpty) {
			// 归零处理，全部点都聚集在一个位置
			startPoint = new StrokePoint(x, y, timestamp, pressure);
			firstControlPoint = new StrokePoint(x, y, timestamp, pressure);
			secondControlPoint = new StrokePoint(x, y, timestamp, pressure);
			latestPoint = new StrokePoint(x, y, timestamp, pressure);
			isEmpty = false;
		}

		// 确定控制点
		StrokePoint sp = startPoint;
		StrokePoint lp = secondControlPoint;
		StrokePoint fp = firstControlPoint;
		StrokePoint xp = latestPoint;

		// Start and control must be taken from the old end and the old raw point before those are
		// overwritten below.
		sp.setWithPoint(lp);

		// E.g. previous raw point (0,0) and new point (10,20) give an end of (5,10), with the
		// previous point's timestamp and a width averaged from the new pressure and that point's
		// strokeSize.
		xs = (x + xp.x) / 2;
		ys = (y + xp.y) / 2;
		timeStamps = xp.timestamp;
		widths = (pressure + xp.strokeSize) / 2;

		fp.setWithPoint(xp);
		lp.setWithPointAndNums(xs, ys, timeStamps, widths);

		// The raw point is stored last, so the next call can form the next midpoint from it.
		xp.setWithPointAndNums(x, y, timestamp, pressure);
	}

	public void clear() {
		// The points are left as they are; the next addPoint re-seeds them at its own position, so
		// the new stroke does not join the old one.
		isEmpty = true;
	}

}
