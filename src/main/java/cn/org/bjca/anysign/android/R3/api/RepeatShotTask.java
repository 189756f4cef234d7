/*
 * Runnable for timed repeat photos. Each run takes one picture while the dialog's remainingShots
 * counter is positive, then posts the dialog's timerRunnable on the preview after
 * parameters.photoInterval seconds.
 */
package cn.org.bjca.anysign.android.R3.api;

import android.hardware.Camera;

import cn.org.bjca.anysign.android.R3.api.camera.CameraPreview;

final class RepeatShotTask implements Runnable {
	private CameraPermissionCallback callback;
	private final CameraPreview preview;
	private final SignatureObj.Parameters parameters;

	RepeatShotTask(CameraPermissionCallback callback, CameraPreview preview, SignatureObj.Parameters parameters) {
		this.callback = callback;
		this.preview = preview;
		this.parameters = parameters;
	}

	@Override
	public void run() {

		// The post-decrement reads the old count: starting from 2, runs shoot at 2 and 1, and the
		// third run sees 0 and stops, leaving -1.
		final int remainingShots = callback.owner.remainingShots--;
		if (remainingShots > 0) {
			callback.owner.isTakingPhoto = true;
			callback.owner.cameraWrapper.takePicture(callback.owner.photoId, null, new Camera.PictureCallback() {
				@Override
				public void onPictureTaken(byte[] jpegData, Camera camera) {
					RepeatShotTask.this.callback.owner.isTakingPhoto = false;
				}
			});

			preview.postDelayed(callback.owner.timerRunnable, parameters.photoInterval * 1000);
		}
	}
}
