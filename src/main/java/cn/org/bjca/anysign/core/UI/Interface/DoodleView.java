/*
 * Abstract base for a drawing view that works with a pen and an eraser on bitmap layers. It
 * declares stroke start and end, undo and redo, clearing, save and restore, and access to the pen
 * and eraser paints and to the doodle, background and foreground bitmaps.
 */
package cn.org.bjca.anysign.core.UI.Interface;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public abstract class DoodleView extends View implements ViewLifecycle {

    /**
     * The two drawing modes that getMode reports: drawing with the pen or erasing.
     */
    public enum DrawMode {
        MODE_PEN, MODE_ERASER
    }

    public DoodleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public DoodleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DoodleView(Context context) {
        super(context);
    }

    public abstract void startStroke();

    public abstract void endStroke();

    public abstract DrawMode getMode();

    public abstract void clearDoodle();

    public abstract void undo();

    public abstract void redo();

    public abstract Paint getPaint();

    public abstract Paint getEraserPaint();

    public abstract Bitmap getDoodleBitmap();

    public abstract Bitmap getBackgroundBitmap();

    public abstract Bitmap getForegroundBitmap();

    public abstract void saveDoodle();

    public abstract void restoreDoodle();
}
