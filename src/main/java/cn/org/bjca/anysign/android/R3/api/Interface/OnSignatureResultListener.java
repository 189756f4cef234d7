/*
 * Callback interface; five of its seven methods take an int id, and they deliver a Bitmap, a
 * String, or boolean outcomes.
 */
package cn.org.bjca.anysign.android.R3.api.Interface;

import android.graphics.Bitmap;

public interface OnSignatureResultListener {
	public void onSignatureResult(int id, Bitmap bitmap);

    public void onDialogCancel(int id) ;

    public void onDialogDismiss(int id);

    /**
     * Takes no id, only a boolean flag.
     */
    public void onBufferSaved(boolean ok);

    public void onDataDeleted(int id, boolean result);

    public void onLowMemory();

    public void onSignTrack(int id, String signtrack);
}
