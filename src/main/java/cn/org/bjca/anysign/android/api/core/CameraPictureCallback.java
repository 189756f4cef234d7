/*
 * Handles the bytes the camera returns after a picture is taken, decoding them into a bitmap
 * stored on `owner.outer` that other capture code shares. With face detection enabled, the
 * callback starts a `FaceDetectTask` and passes itself in. Otherwise it encodes the image as JPEG,
 * records it as evidence, notifies any listener, frees the bitmap and confirms the capture. In
 * both cases `busy` is cleared once the callback returns.
 */
package cn.org.bjca.anysign.android.api.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;

import cn.org.bjca.anysign.android.api.core.helper.crypto.ByteEncoder;
import cn.org.bjca.anysign.android.api.core.domain.AnySignBuild;
import cn.org.bjca.anysign.android.api.core.domain.BioType;
import cn.org.bjca.anysign.android.api.core.domain.Constants;
import cn.org.bjca.anysign.android.api.core.domain.DataType;
import cn.org.bjca.anysign.android.api.plugin.putils.BitmapUtil;

class CameraPictureCallback implements Camera.PictureCallback {
    final CameraCaptureOwner owner;

    CameraPictureCallback(CameraCaptureOwner ownerp) {
        this.owner = ownerp;
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        // Daylight white balance is set on the camera after this frame's bytes already exist, so
        // it can only affect later captures.
        Camera.Parameters parameters = camera.getParameters();
        parameters.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_DAYLIGHT);
        camera.setParameters(parameters);

        BitmapFactory.Options opts2 = new BitmapFactory.Options();
        // The `inMutable` option is set only on API 11 and above.
        if (android.os.Build.VERSION.SDK_INT >= 11) {
            opts2.inMutable = true;
        }

        opts2.inPreferredConfig = Bitmap.Config.RGB_565;
        // The decoded bitmap is kept on the shared owner so the face-detection task or the code
        // below can use it.
        this.owner.outer.capturedBitmap = BitmapFactory.decodeByteArray(data, 0, data.length, opts2);

        if (owner.outer.captureConfig.openFaceDetection) {
            new FaceDetectTask(this,owner.outer.context,
                    Constants.PHOTO_ALERT_PROCESSING_PIC) //$NON-NLS-1$
                    .execute("");
        } else {
            byte[] bitByte = BitmapUtil.getByteJpg(AnySignBuild.DEFAULT_IMG_QUALITY, owner.outer.capturedBitmap);
            String imgBase64 = ByteEncoder.encodeToString(bitByte);
            // The post-increment gives each evidence entry its own index: the first capture uses 0
            // and the next uses 1.
            this.owner.outer.captureConfig.addEvidence(this.owner.outer.captureConfig, this.owner.outer.evidenceCount++, imgBase64,
                    BioType.PHOTO_SIGNER_IDENTITY_CARD_FRONT, DataType.IMAGE_PNG);
            if(null != owner.outer.cameraListener){
                owner.outer.cameraListener.onCameraConfirm(owner.dataObj.Cid, bitByte);
            }
            // The bitmap is recycled only after it has been encoded and handed on, so it must not
            // be drawn or encoded again after this.
            owner.outer.capturedBitmap.recycle();
            owner.outer.confirm();
        }

        // This runs right after the face-detection task is started, so `busy` is cleared while
        // that task may still be running.
        owner.outer.busy = false;
    }
}
