/*
 * Runnable that takes one photo under the dialog's current photoId through its camera wrapper. It
 * keeps isTakingPhoto true until the picture callback clears it.
 */
package cn.org.bjca.anysign.android.R3.api;

import android.hardware.Camera;

final class PhotoShotTask implements Runnable {
	private CameraPermissionCallback callback;

	PhotoShotTask(CameraPermissionCallback callback) {
		this.callback = callback;
	}

	@Override
	public void run() {
		callback.owner.isTakingPhoto = true;
		callback.owner.cameraWrapper.takePicture(callback.owner.photoId, null,
				new Camera.PictureCallback() {
			@Override
			public void onPictureTaken(byte[] jpegData, Camera camera) {
				PhotoShotTask.this.callback.owner.isTakingPhoto = false;
			}
		});
	}
}
