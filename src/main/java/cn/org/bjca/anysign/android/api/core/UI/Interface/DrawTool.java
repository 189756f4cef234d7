/*
 * Base for drawing views that switch between pen and eraser. Subclasses supply the pen and eraser
 * paints, the board and cropped bitmaps, clearing, rectangle erasing, and the tap and stroke
 * handlers. The three constructors mirror View's, so a subclass can be made in code or inflated
 * from a layout with attributes and a style.
 */
package cn.org.bjca.anysign.android.api.core.UI.Interface;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 画笔控件的基类，在画笔与橡皮擦两种模式间切换
 */
public abstract class DrawTool extends View implements DipAdjustable {

	/**
	 * These are the values setDrawMode takes and getDrawMode returns.
	 */
	public enum ToolMode {
		MODE_PEN,
		MODE_ERASER
	}

	public DrawTool(Context context) {
		super(context);
	}

	public DrawTool(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DrawTool(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 设置模式
	 */
	public abstract void setDrawMode(ToolMode mode);

	/**
	 * 获取当前模式
	 */
	public abstract ToolMode getDrawMode();

	/**
	 * 清空画板
	 */
	public abstract void clear();

	/**
	 * 擦除选定区域
	 */
	public abstract void handleRectSelect(Rect rect);

	public abstract void setPaint(Paint paint);

	public abstract Paint getPaint();

	public abstract Paint getEraserPaint();

	/**
	 * 获取画板位图
	 */
	public abstract Bitmap getBitmap();

	/**
	 * 裁剪出笔迹所在区域
	 */
	public abstract Bitmap cropSignature(Rect cropRect);

	public abstract Bitmap getCroppedBitmap();

	/**
	 * 点击
	 */
	public abstract void onTap(Point point);

	/**
	 * 笔画开始
	 */
	public abstract void onStrokeStart(MotionEvent event);

	/**
	 * 笔画结束
	 */
	public abstract void onStrokeEnd(MotionEvent event);
}
