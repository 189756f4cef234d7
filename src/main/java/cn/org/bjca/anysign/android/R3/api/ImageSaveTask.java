/*
 * Runs as a ProgressTask. doInBackground reads the owning SignatureDialog's bitmap through
 * saver.owner.owner and searches it for a face. onPostExecute then either shows a toast, or
 * stores, hashes and reports the photo and calls dialog.confirm(). The fields only carry the
 * saver, the save options, the signature and the application context from construction to
 * onPostExecute.
 */
package cn.org.bjca.anysign.android.R3.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.FaceDetector;
import android.view.Gravity;
import android.widget.Toast;

import cn.org.bjca.anysign.android.R3.api.camera.CameraHelper;
import cn.org.bjca.anysign.android.R3.api.camera.ImageProcessor;
import cn.org.bjca.anysign.android.R3.api.http.wsecx.CryptoHelper;
import cn.org.bjca.anysign.android.R3.api.view.ProgressTask;

/**
 * Looks for a face in the photo taken on OK off the UI thread, turning it by 90 degrees up to
 * three times. With a face the photo is stored, hashed and reported as PictureSaver does without
 * the check, and the dialog confirms; without one a toast rejects it and the dialog stays open.
 */
final class ImageSaveTask extends ProgressTask<String, String, Boolean> {
	private final PictureSaver saver;
	private final SignatureObj.Parameters parameters;
	private final SignatureObj signatureObj;
	private final Context appContext;

	ImageSaveTask(PictureSaver saver, Context context, String message, SignatureObj.Parameters parameters,
			SignatureObj signatureObj, Context appContext) {
		super(context, message);
		this.saver = saver;
		this.parameters = parameters;
		this.signatureObj = signatureObj;
		this.appContext = appContext;
	}

	@Override
	protected Boolean doInBackground(String... params) {
		// saver.owner.owner is the SignatureDialog whose signatureBitmap holds the photo;
		// onPostExecute reads the same dialog's bitmap again.
		Bitmap bitmap = saver.owner.owner.signatureBitmap;
		Matrix quarter = new Matrix();
		quarter.postRotate(90);
		FaceDetector.Face[] faces = new FaceDetector.Face[1];
		// Turn 0 tests the photo as taken; turns 1, 2 and 3 test it turned by 90, 180 and 270
		// degrees.
		for (int turn = 0; turn < 4; turn++) {
			if (turn > 0) {
				// Each turn rotates the previous turn's bitmap, so the quarter turns add up; the
				// rotated copies stay local and never replace the dialog's bitmap.
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), quarter, true);
			}
			// FaceDetector takes RGB_565 bitmaps of even width only
			Bitmap probe = bitmap.copy(Bitmap.Config.RGB_565, false);
			// For example, a 641 x 480 photo is probed as 640 x 480, dropping the last column.
			if (probe.getWidth() % 2 != 0) {
				probe = Bitmap.createBitmap(probe, 0, 0, probe.getWidth() - 1, probe.getHeight());
			}
			// One face is enough: the detector looks for at most one, and any positive count ends
			// the search with true.
			if (new FaceDetector(probe.getWidth(), probe.getHeight(), 1).findFaces(probe, faces) > 0) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected void onPostExecute(Boolean found) {
		super.onPostExecute(found);
		SignatureDialog dialog = saver.owner.owner;
		if (!found) {
			Toast toast = Toast.makeText(appContext, UiStrings.noFaceMsg, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			return;
		}
		// The JPEG is encoded from the dialog's bitmap at DEFAULT_IMG_QUALITY, and these same
		// bytes are stored, hashed and handed to the listener.
		byte[] dataToStore = ImageProcessor.toJpegBytes(AnySignBuild.DEFAULT_IMG_QUALITY, dialog.signatureBitmap);
		// Storing the photo is optional, but the hash evidence below is always added once a face
		// was found.
		if (parameters.savePicture) {
			dialog.storePhoto(dataToStore);
		}
		// The evidence kind depends only on whether the device has a front camera.
		BioType type = CameraHelper.hasFrontCamera() ? BioType.PHOTO_SIGNER_IDENTITY_CARD_FRONT
				: BioType.PHOTO_SIGNER_IDENTITY_CARD_BACK;
		// photoId is read and then incremented, so each accepted photo takes the next id; the
		// evidence holds the SHA-1 hex of the JPEG, not the bytes.
		dialog.signatureObj.addPhotoEvidence(dialog.photoId++, CryptoHelper.sha1Hex(dataToStore), type);
		if (dialog.recordStatusListener != null) {
			// The listener gets the Cid of the SignatureObj given to this task, together with the
			// raw JPEG.
			dialog.recordStatusListener.onDataSaved(signatureObj.Cid, dataToStore, type);
		}
		// The bitmap is recycled before confirm, so nothing after this point may draw or encode
		// it.
		dialog.signatureBitmap.recycle();
		dialog.confirm();
	}
}
