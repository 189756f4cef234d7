/*
 * Contract for a signature control, with shared constants for pen size, eraser size and maximum
 * scale.
 */
package cn.org.bjca.anysign.core.UI.Interface;

import android.graphics.Bitmap;

public interface SignControl {
    int PEN_SIZE = 40;
    int ERASER_SIZE = 25;
    int MAX_SCALE = 99;

    boolean isEmpty();
    Bitmap getSignature();
    void clearSignature();
    void confirm();
    void dismiss();
}
