/*
 * Declares the operations of a single signature input: showing the signing dialog, getting the
 * original or a scaled signature bitmap, clearing and checking the drawing, and closing it through
 * confirm, dismiss or cancel, with a listener for confirmation.
 */
package cn.org.bjca.anysign.core.UI.Interface;

import android.graphics.Bitmap;
import android.view.View;

import cn.org.bjca.anysign.Interface.BJCAAnySignOnConfirmListener;

public interface BJCAAnySignISingleInputApi {

    void showSignatureDialog() throws Throwable;

    Bitmap scaleSignature(float multiplierValue) throws Throwable;

    Bitmap superSignScaleSignature(float multiplierValue) throws Throwable;

    Bitmap getOrignalSignature() throws Throwable;

    void clearDrawing();

    boolean isDrawn();

    void setAnimation(int animation);

    void setOnConfirmListener(BJCAAnySignOnConfirmListener listener);

    View getDoodleView();

    View getMySingleView();

    void confirm();

    void dismiss();

    void cancel();
}
