package cn.org.bjca.anysign.android.R3.api.camera;

import android.hardware.Camera;

/**
 * Hands a focus result to the overlay's box and re-arms tap-to-focus.
 */
final class OverlayFocusCallback implements Camera.AutoFocusCallback {

	private FocusOverlayView view;
	
	OverlayFocusCallback(FocusOverlayView fov) {
		view = fov;
	}
	
	@Override
	public final void onAutoFocus(boolean success, Camera sourceCamera) {
		FocusBoxDrawer drawer = view.focusDrawer;
		// Recolors the box and starts its 500 ms result hold.
		drawer.setFocusResult(success);
		int oldState = view.touchState;
		// clear the touch state bits so a new focus can start
		int newState = oldState & (~0xff);
		view.touchState = newState;
	}
}
