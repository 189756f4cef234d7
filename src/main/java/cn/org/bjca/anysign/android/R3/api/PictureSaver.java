/*
 * Receives the JPEG from the OK button's photo capture and finishes the confirm that
 * ButtonTouchListener deferred, reaching the dialog as owner.owner. It decodes the picture into
 * the dialog's signatureBitmap. With face detection on, it hands the rest to an ImageSaveTask.
 * Otherwise it re-encodes the image, optionally stores it, records its SHA-1 hex as photo
 * evidence, reports the bytes to the record-status listener and confirms.
 */
package cn.org.bjca.anysign.android.R3.api;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Build;

import cn.org.bjca.anysign.android.R3.api.camera.CameraHelper;
import cn.org.bjca.anysign.android.R3.api.camera.ImageProcessor;
import cn.org.bjca.anysign.android.R3.api.http.wsecx.CryptoHelper;

final class PictureSaver implements Camera.PictureCallback {
	ButtonTouchListener owner;
	private final SignatureObj.Parameters parameters;
	private final SignatureObj signatureObj;
	private final Context appContext;

	PictureSaver(ButtonTouchListener owner, SignatureObj.Parameters parameters, SignatureObj signatureObj, Context context) {
	  this.owner = owner;
	  this.parameters = parameters;
	  this.signatureObj = signatureObj;
	  this.appContext = context;
  }

	@SuppressLint("NewApi")
	@Override
	public void onPictureTaken(byte[] jpegData, Camera camera) {
		android.hardware.Camera.Parameters cameraParams = camera.getParameters();
		// Changing white balance here affects later pictures only; this picture's bytes are
		// already in jpegData.
		cameraParams.setWhiteBalance(android.hardware.Camera.Parameters.WHITE_BALANCE_DAYLIGHT);
		camera.setParameters(cameraParams);

		BitmapFactory.Options options = new BitmapFactory.Options();
		if (Build.VERSION.SDK_INT >= 11) {
			options.inMutable = true;
		}
		// RGB_565 uses two bytes per pixel; inMutable is only set from API 11, where the field
		// exists.
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		owner.owner.signatureBitmap = BitmapFactory.decodeByteArray(jpegData,
				0, jpegData.length, options);

		final SignatureObj.Parameters parameters = this.parameters;
		if (parameters.openFaceDetection)
		{
            final ImageSaveTask task = new ImageSaveTask(this, owner.owner.context, UiStrings.analyzingMsg,
					PictureSaver.this.parameters, this.signatureObj,
					this.appContext);
			task.execute(new String[]{""});
		}
		else {
			byte[] dataToStore = ImageProcessor.toJpegBytes(AnySignBuild.DEFAULT_IMG_QUALITY,
					owner.owner.signatureBitmap);
			if (parameters.savePicture) {
				owner.owner.storePhoto(dataToStore);
			}

			final String genPhotoHash = CryptoHelper.sha1Hex(dataToStore);
            // The evidence type is chosen by whether the device has a front camera; photoId is
            // post-incremented, so the first photo is recorded as 1000 and the next as 1001.
            if (CameraHelper.hasFrontCamera()) {
				this.owner.owner.signatureObj.addPhotoEvidence(owner.owner.photoId++, genPhotoHash,
						BioType.PHOTO_SIGNER_IDENTITY_CARD_FRONT);
			} else {
				this.owner.owner.signatureObj.addPhotoEvidence(owner.owner.photoId++, genPhotoHash,
						BioType.PHOTO_SIGNER_IDENTITY_CARD_BACK);
			}

			if (owner.owner.recordStatusListener != null) {

                if (CameraHelper.hasFrontCamera()) {
					this.owner.owner.recordStatusListener.onDataSaved(
							this.signatureObj.Cid, dataToStore,
                            BioType.PHOTO_SIGNER_IDENTITY_CARD_FRONT);
				} else {
					this.owner.owner.recordStatusListener.onDataSaved(
							this.signatureObj.Cid, dataToStore,
                            BioType.PHOTO_SIGNER_IDENTITY_CARD_BACK);
				}
			}

			// Recycled only after its bytes were extracted, and before confirm closes the dialog.
			owner.owner.signatureBitmap.recycle();
			owner.owner.confirm();
		}
		// Cleared in both branches, including right after the ImageSaveTask is started.
		this.owner.owner.isTakingPhoto = false;
	}
}
