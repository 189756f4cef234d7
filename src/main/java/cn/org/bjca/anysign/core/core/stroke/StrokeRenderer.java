/*
 * Draws a handwriting stroke as a chain of quadratic Bézier segments whose width changes along the
 * curve. Each input sample goes to addPoint, which updates four shared TracePoint fields so that
 * the current segment runs from the previous midpoint, through the previous input, to the new
 * midpoint. draw then renders that segment onto a Canvas and invalidates the area it touched.
 * PAINT mode draws points with the Paint, and AAROUND stamps a scaled pen-cap bitmap.
 */
package cn.org.bjca.anysign.core.core.stroke;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import cn.org.bjca.anysign.config.BJCAAnySignConfigManager;
import cn.org.bjca.anysign.core.core.render.PenMode;
import cn.org.bjca.anysign.exceptions.BJCAAnySignAnySignLogger;

import com.fenvavia.xinshoushu.utils.GraphicUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public  class StrokeRenderer {
	
	/**
	 * Lower bound for sampleCount, so that short or wide segments still get this many samples.
	 */
	private static final int MIN_SAMPLE_COUNT = 20;
	private PenMode mode;
	/**
	 * A square pen-cap image, strokeWidth pixels on a side. It is set only in AAROUND mode, and
	 * both setColor and the AAROUND drawing rely on it.
	 */
	private Bitmap brushBitmap;
	private Matrix brushMatrix;
	private int sampleCount;
	/**
	 * startPoint, controlPoint1 and controlPoint2 are the segment's start, control point and end.
	 * endPoint holds the latest raw input.
	 */
	private TracePoint startPoint, controlPoint1, controlPoint2, endPoint;
	/**
	 * When true, the next addPoint seeds all four points from its input.
	 */
	private boolean pending;

	public StrokeRenderer(){
		
	}
	
	/**
	 * PAINT needs no setup. AAROUND loads the configured pen cap, which must be a BitmapDrawable
	 * for the cast to succeed.
	 */
	public StrokeRenderer(Context context, PenMode penMode, float strokeWidth) {
		pending = true;
		mode = penMode;
		switch (mode) {
		case PAINT:
			break;
		case AAROUND:
			brushBitmap = ((BitmapDrawable) BJCAAnySignConfigManager.getInstance(context).getAARoundPenCap()).getBitmap();
			brushMatrix = new Matrix();
			// The size is truncated to an int, so a stroke width of 6.7 gives a 6x6 brush.
			brushBitmap = Bitmap.createScaledBitmap(brushBitmap,
					(int) strokeWidth, (int) strokeWidth, true);
			GraphicUtil.SmoothBitmap(brushBitmap);
			break;
		}
	}
	
	private static long zipFile(String zipFileName, String inputFileName) throws Exception {
		File inputFile = new File(inputFileName);
		byte[] buf = new byte[1024];

		File zipPath = new File(zipFileName);
		ZipOutputStream outZip = new ZipOutputStream(new FileOutputStream(
				zipPath));

		ZipEntry zipEntry = new ZipEntry(inputFile.getName());

		zipEntry.setSize(inputFile.length());
		zipEntry.setTime(inputFile.lastModified());
		outZip.putNextEntry(zipEntry);
		BufferedInputStream bInputStream = new BufferedInputStream(new FileInputStream(inputFile));
		int len;
		while ((len = bInputStream.read(buf, 0, 1024)) != -1) {
			outZip.write(buf, 0, len);
		}
		bInputStream.close();
		outZip.close();

		return zipPath.length();
	}

	/**
	 * Keeps each pixel's alpha and replaces its RGB, so 0x80FFFFFF with color 0xFFFF0000 becomes
	 * 0x80FF0000. Any Throwable is logged and returns false, and the old brush stays if the
	 * failure comes before the swap.
	 */
	public final boolean setColor(int color) {
		try {
			int w = brushBitmap.getWidth(), h = brushBitmap.getHeight();
			Bitmap newBrushBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			for (int i = 0; i < w; i++) {
				for (int j = 0; j < h; j++) {
					int rgb = color & 0xFFFFFF;
					// 保留原像素的透明度，替换颜色
					int newColor = (brushBitmap.getPixel(i, j) & 0xFF000000) | rgb;
					newBrushBitmap.setPixel(i, j, newColor);
				}
			}
			brushBitmap.recycle();
			brushBitmap = newBrushBitmap;
			return true;
		} catch (Throwable e) {
			BJCAAnySignAnySignLogger.w_full("out of memory error.");
			return false;
		}
	}

	/**
	 * Samples t from 0 up to, but not including, 1, so the end point is drawn as the start of the
	 * next segment. Width grows with t squared from startPoint.width toward controlPoint2.width.
	 * The Paint's stroke width is restored at the end.
	 */
	public final void draw(View view, Canvas canvas, Paint paint) {
		float baseWidth = startPoint.width, widthDelta = controlPoint2.width
				- baseWidth;
		float originStroke = paint.getStrokeWidth();
		updateSampleCount();
		float x, y, width;
		Matrix m;

		switch (mode) {
		case PAINT:
			for (int i = 0; i < sampleCount; i++) {
				float t = (float) i / sampleCount;
				float tt = t * t;
				float u = 1 - t;
				float uu = u * u;
				// 求B(t)，即根据t求二次贝塞尔曲线上对应的点的位置
				x = uu * startPoint.x + u * 2 * t * controlPoint1.x + tt
						* controlPoint2.x;
				y = uu * startPoint.y + u * 2 * t * controlPoint1.y + tt
						* controlPoint2.y;
				// With end widths 2 and 6, t = 0.5 gives 2 + 0.25 * 4 = 3.
				width = baseWidth + tt * widthDelta;

				paint.setStrokeWidth(width);
				canvas.drawPoint(x, y, paint);
				view.invalidate((int) (x - width), (int) (y - width),
						(int) (x + width), (int) (y + width));
			}
			break;
		case AAROUND:
			float newWidth = (float) brushBitmap.getWidth();
			m = brushMatrix;
			for (int i = 0; i < sampleCount; i++) {
				float t = (float) i / sampleCount;
				float tt = t * t;
				float u = 1 - t;
				float uu = u * u;

				// 求B(t)，即根据t求二次贝塞尔曲线上对应的点的位置
				x = uu * startPoint.x + u * 2 * t * controlPoint1.x + tt
						* controlPoint2.x;
				y = uu * startPoint.y + u * 2 * t * controlPoint1.y + tt
						* controlPoint2.y;
				width = baseWidth + tt * widthDelta;

				// Scale that maps the brush to the current width: a bitmap 8 pixels wide drawn at
				// width 4 gives s = 0.5.
				float s = width / newWidth;
				m.reset();
				m.postScale(s, s);
				// Translating after scaling places the stamp's top-left corner at (x - width/2, y
				// - width/2), which centres it on the curve point.
				m.postTranslate(x - width / 2, y - width / 2);
				canvas.drawBitmap(brushBitmap, m, paint);
				view.invalidate(Math.round(x - width), Math.round(y - width),
						Math.round(x + width), Math.round(y + width));
			}
			break;
		}
		paint.setStrokeWidth(originStroke);
	}
	
	/**
	 * Allows four samples per unit of the narrower end width along the curve, with a floor of
	 * MIN_SAMPLE_COUNT. A length of 100 with widths 5 and 8 gives 80 samples; a length of 10 gives
	 * 8, which is raised to 20.
	 */
	private void updateSampleCount() {
		sampleCount = (int) Math.max(
				StrokeRenderer
						.bezierLength(startPoint, controlPoint1, controlPoint2) * 4
						/ (Math.min(startPoint.width, controlPoint2.width)),
				MIN_SAMPLE_COUNT);

	}

	final private static float bezierLength(TracePoint p1, TracePoint p2,
			TracePoint p3) {
		return GraphicUtil.nBezierLength(p1.x, p1.y, p2.x, p2.y, p3.x, p3.y);

	}

	private void drawSegment(View view, Canvas canvas, Paint paint,
			float baseWidth, float endWidth) {
		float x, y, width, originStroke = paint.getStrokeWidth();
		float widthDelta = endWidth - baseWidth;
		Matrix m;
		updateSampleCount();
		switch (mode) {
		case PAINT:
			for (int i = 0; i < sampleCount; i++) {
				float t = (float) i / sampleCount;
				float tt = t * t;
				float u = 1 - t;
				float uu = u * u;
				width = baseWidth + tt * widthDelta;
				// 求B(t)，即根据t求二次贝塞尔曲线上对应的点的位置
				x = uu * startPoint.x + u * 2 * t * controlPoint1.x + tt
						* controlPoint2.x;
				y = uu * startPoint.y + u * 2 * t * controlPoint1.y + tt
						* controlPoint2.y;

				paint.setStrokeWidth(width);
				canvas.drawPoint(x, y, paint);
				view.invalidate((int) (x - width), (int) (y - width),
						(int) (x + width), (int) (y + width));
			}
			break;
		case AAROUND:
			float newWidth = (float) brushBitmap.getWidth();
			m = brushMatrix;
			for (int i = 0; i < sampleCount; i++) {
				float t = (float) i / sampleCount;
				float tt = t * t;
				float u = 1 - t;
				float uu = u * u;
				width = baseWidth + tt * widthDelta;

				float s = width / newWidth;
				// 求B(t)，即根据t求二次贝塞尔曲线上对应的点的位置
				x = uu * startPoint.x + u * 2 * t * controlPoint1.x + tt
						* controlPoint2.x;
				y = uu * startPoint.y + u * 2 * t * controlPoint1.y + tt
						* controlPoint2.y;
				m.reset();
				m.postScale(s, s);
				m.postTranslate(x - width / 2, y - width / 2);
				canvas.drawBitmap(brushBitmap, m, paint);
				view.invalidate(Math.round(x - width), Math.round(y - width),
						Math.round(x + width), Math.round(y + width));
			}
			break;
		}
		paint.setStrokeWidth(originStroke);
	}

	/**
	 * For inputs (0,0), (10,0), (20,10), the third call leaves the start at (5,0), the control
	 * point at (10,0) and the end at (15,5). The first call after reset sets all four points to
	 * the input, giving a zero-length segment.
	 */
	public final void addPoint(float x, float y, long t, float w) {
		// 初始化startPoint, controlPoint1, controlPoint2, endPoint
		if (pending) {
			startPoint = new TracePoint(x, y, t, w);// 曲线开始点
			controlPoint1 = new TracePoint(x, y, t, w);// 控制点
			controlPoint2 = new TracePoint(x, y, t, w);// 曲线结束点
			endPoint = new TracePoint(x, y, t, w);// 最近一次输入的点
			pending = false;
		}

		TracePoint a = startPoint, b = controlPoint2, c = controlPoint1, d = endPoint;

		// startPoint and controlPoint1 must copy the old end and the old input before those are
		// overwritten. The new end takes the previous input's time and the mean of the two widths.
		a.copyFrom(b);
		c.copyFrom(d);
		b.setAll((d.x + x) / 2, (d.y + y) / 2, (d.time), (d.width + w) / 2);// 上一输入点与当前点的中点
		d.setAll(x, y, t, w);

	}

	/**
	 * Only sets pending; the old points stay until the next addPoint replaces them.
	 */
	public final void reset() {
		pending = true;
	}

}
