/*
 * Takes a picture for a request, delivering its data to a callback.
 */
package cn.org.bjca.anysign.android.R3.api.camera;

import android.hardware.Camera;

public interface PhotoTaker {
	
	void takePicture(int requestCode, PhotoConfig config, Camera.PictureCallback callback);

}
