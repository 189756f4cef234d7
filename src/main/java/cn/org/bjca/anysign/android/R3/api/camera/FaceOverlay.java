/*
 * Receives the camera controller and each batch of detected faces.
 */
package cn.org.bjca.anysign.android.R3.api.camera;

import android.hardware.Camera;

public interface FaceOverlay {
	
	void setController(CameraController controller);
	
	void onFacesDetected(Camera.Face[] dets);

}
