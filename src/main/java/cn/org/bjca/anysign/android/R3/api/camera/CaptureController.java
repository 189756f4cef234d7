/*
 * Runs a focus-then-shoot capture and hands the picture data to the caller's callback. takePicture
 * sets capturing and starts autofocus, or calls the focus callback itself when autofocus is
 * unsupported. That callback shoots whatever the focus result, and the picture callback restarts
 * the preview, forwards the data and clears capturing.
 */
package cn.org.bjca.anysign.android.R3.api.camera;

import android.annotation.SuppressLint;
import android.hardware.Camera;

@SuppressWarnings("deprecation")
public abstract class CaptureController implements PhotoTaker {
	private int requestCode;
	private CameraPreview cameraWrapper;
	private PhotoConfig config;
	private boolean capturing = false;
	private Camera.PictureCallback pictureCallback;
	
	public CaptureController(CameraPreview cw) {
		this.cameraWrapper = cw;
	}
	
	public abstract void prepare();
	
	private Camera.PictureCallback pictureTakenCallback = new Camera.PictureCallback() {
		@Override
		@SuppressLint("NewApi")
		public final void onPictureTaken(byte[] data, Camera camera) {
			// Android stops the preview after a shot, so it is restarted before the data is passed
			// on.
			cameraWrapper.getCamera().startPreview();
			if (pictureCallback != null) {
				pictureCallback.onPictureTaken(data, cameraWrapper.getCamera());
			}
			capturing = false;
		}
	};
	
	private Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
		@Override
		public final void onAutoFocus(boolean pass, Camera camera) {
			cameraWrapper.takePicture(null, null, pictureTakenCallback);
		}
	};
	
	@Override
	public final void takePicture(int rc, PhotoConfig config, Camera.PictureCallback callback) {
		this.requestCode = rc;
		CameraPreview wrapper = this.cameraWrapper;
		// A call during a running capture is dropped until the picture callback clears capturing.
		if (wrapper != null && (!capturing)) {
			capturing = true;
			pictureCallback = callback;
			// focus first when supported, otherwise shoot right away
			if (wrapper.autoFocusSupported) {
				wrapper.autoFocus(null, autoFocusCallback);
			} else {
				autoFocusCallback.onAutoFocus(true, null);
			}
		}
	}
}
