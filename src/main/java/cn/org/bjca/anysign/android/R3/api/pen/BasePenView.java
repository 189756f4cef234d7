/*
 * Abstract custom View for a pen drawing surface that switches between PenMode.MODE_PEN and
 * MODE_ERASER. It only declares what a concrete pen view must provide: position and clip setup,
 * the paint and brush paint, the full, cropped and snapshot bitmaps, pressure stroke point data,
 * and touch start and end hooks. Through ViewLifecycle it must also handle destroy and
 * adjustViewDip, while the three constructors just pass their arguments to View.
 */
package cn.org.bjca.anysign.android.R3.api.pen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public abstract class BasePenView extends View implements ViewLifecycle {

	public enum PenMode {
		MODE_PEN,
		MODE_ERASER
	}

	public BasePenView(Context context) {
		super(context);
	}

	public BasePenView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BasePenView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 设置坐标
	 */
	public abstract void setPosition(Point position);

	/**
	 * 设置模式
	 */
	public abstract void setMode(PenMode mode);

	/**
	 * 获取当前模式
	 */
	public abstract PenMode getMode();

	/**
	 * 重置PenView
	 */
	public abstract void reset();

	/**
	 * 设置剪切矩形
	 */
	public abstract void setClipRect(Rect rect);

	/**
	 * 设置画笔
	 */
	public abstract void setPaint(Paint paint);

	/**
	 * 获取画笔
	 */
	public abstract Paint getPaint();

	/**
	 * 获取笔触画笔
	 */
	public abstract Paint getBrushPaint();

	/**
	 * 获取View位图
	 */
	public abstract Bitmap getBitmap();

	/**
	 * 对控件位图进行裁剪
	 */
	public abstract Bitmap cropBitmap(Rect rect);

	/**
	 * 获取绘制图像
	 */
	public abstract Bitmap getSnapshot();

	/**
	 * 压感笔触轨迹数据.
	 */
	public abstract void setStrokePoints(float[] data);

	/**
	 * 触屏开始
	 */
	public abstract void onTouchStart(MotionEvent event);

	/**
	 * 触屏结束
	 */
	public abstract void onTouchEnd(MotionEvent event);

}
