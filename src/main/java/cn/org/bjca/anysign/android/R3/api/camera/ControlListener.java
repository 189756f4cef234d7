/*
 * Callback for camera support checks, preview readiness and focus results.
 */
package cn.org.bjca.anysign.android.R3.api.camera;

public interface ControlListener {

	boolean isSupported(Object obj);

	void onPreviewStateChanged(boolean ready);

	void onFocusResult(boolean success);
}
