/*
 * Checks a captured photo for faces and asks for a retake when none is found. doInBackground
 * searches an RGB_565 copy of the photo only when the CameraActivity's photoObj turns on
 * detection, and stores the result in faceCount. onPostExecute then shows a non-cancelable dialog
 * with photoObj.rejectMsg, but only when that count is zero, rejection is forced and the activity
 * is not finishing.
 */
package cn.org.bjca.anysign.android.api.plugin;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.media.FaceDetector;

import cn.org.bjca.anysign.android.api.plugin.bean.PromptText;
import cn.org.bjca.anysign.android.api.plugin.recorder.AsyncProgressTask;

/**
 * 照片分析：开启人脸检测时统计照片中的人脸，未检测到人脸则提示重拍 .<br>
 */
final class PhotoProcessTask extends AsyncProgressTask<String, String, String> {

	final CameraActivity activity;
	private final Activity context;
	private final Bitmap photo;
	/**
	 * -1 means detection did not run, so only a real count of 0 brings up the dialog.
	 */
	private int faceCount = -1;

	PhotoProcessTask(CameraActivity owner, Activity context, String message, Bitmap photo) {
		super(context, message);
		this.activity = owner;
		this.context = context;
		this.photo = photo;
	}

	@Override
	protected String doInBackground(String... params) {
		PhotoObj photoObj = activity.photoObj;
		if (photoObj != null && photoObj.openFaceDetection && !photo.isRecycled()) {
			// FaceDetector only accepts RGB_565 bitmaps, so a copy is searched.
			Bitmap copy = photo.copy(Bitmap.Config.RGB_565, true);
			// A one-element array limits the search to one face, so faceCount ends as 0 or 1.
			FaceDetector.Face[] faces = new FaceDetector.Face[1];
			faceCount = new FaceDetector(copy.getWidth(), copy.getHeight(), faces.length).findFaces(copy, faces);
			copy.recycle();
		}
		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		PhotoObj photoObj = activity.photoObj;
		if (faceCount == 0 && photoObj != null && photoObj.forceRejectWhenNoFaces && !context.isFinishing()) {
			// The button returns to the camera screen through executeRotation.
			activity.rotationPending = true;
			new AlertDialog.Builder(context)
					.setMessage(photoObj.rejectMsg)
					.setCancelable(false)
					.setPositiveButton(PromptText.retakeLabel, new ExitDialogClickListener(this))
					.show();
		}
	}
}
