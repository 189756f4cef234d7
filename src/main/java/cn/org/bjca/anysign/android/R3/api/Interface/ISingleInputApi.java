/*
 * Defines one handwriting-signature input. Callers show its dialog, optionally styled by
 * SignatureObj.Parameters, and register confirm and recording-status listeners. They then read the
 * drawn signature as a bitmap, either at original size or scaled by a factor.
 */
package cn.org.bjca.anysign.android.R3.api.Interface;

import android.graphics.Bitmap;
import android.view.View;

import cn.org.bjca.anysign.android.R3.api.SignatureObj;

public interface ISingleInputApi {
	public void showSignatureDialog(final SignatureObj.Parameters POptions) throws Throwable;
    public void showSignatureDialog() throws Throwable;
    public void clearDrawing();
    public boolean isDrawn();
    public void setAnimation(int animation);
    public void setOnConfirmListener(OnConfirmListener listener);
    public void setRecordStatusListener(RecordStatusListener listener);
    public View getDoodleView();
    public Bitmap getOrignalSignature() throws Throwable;
    public Bitmap scaleSignature(float scale) throws Throwable;
    public void confirm();
    public void cancel();
    public void dismiss();
}
