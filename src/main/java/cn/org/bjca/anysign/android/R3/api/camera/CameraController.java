/*
 * Abstraction over an Android Camera used by the overlay and capture code: preview start, focusing
 * on an area, face detection reported to a FaceOverlay, and still capture.
 */
package cn.org.bjca.anysign.android.R3.api.camera;

import android.graphics.Rect;
import android.hardware.Camera;

public interface CameraController {
	
	void setFaceDetection(boolean enabled);
	
	Camera getCamera();

	void startPreview();

	boolean autoFocus(Rect rect, Camera.AutoFocusCallback focusCallback);

	int getCameraId();

	int getMaximumSupportedDetectableFaces();

	void takePicture(Camera.ShutterCallback shutterCallback, Camera.PictureCallback pictureCallback, Camera.PictureCallback jpegCallback);

	void setFaceListener(FaceOverlay overlay);
	
}
