/*
 * Contract for a signing panel: show, hide, clear, save, reset and refresh it, and read its
 * signature and preview bitmaps.
 */
package cn.org.bjca.anysign.core.UI.Interface;

import android.graphics.Bitmap;

public interface SignPanel {
    int getStatus();
    void hide();
    void show();
    void clear();
    void save();
    void reset();
    Bitmap getSignBitmap();
    Bitmap getPreviewBitmap();
    boolean isVisible();
    void open();
    boolean isEnabled();
    void refresh();
}
