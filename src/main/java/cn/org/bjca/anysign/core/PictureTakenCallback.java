/*
 * Handles a captured photo by decoding the JPEG bytes into a shared bitmap on the outer dialog
 * object. It then either starts a face-detection task on that bitmap or, with detection off,
 * re-encodes it to JPEG, hands the bytes to the registered camera callback, frees the bitmap and
 * confirms the dialog. The dialog's busy flag is cleared once the photo has been dispatched.
 */
package cn.org.bjca.anysign.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Build;

import cn.org.bjca.anysign.android.api.plugin.PUI.DialogProgressAsyncTask;
import cn.org.bjca.anysign.android.api.plugin.bean.Constants;
import cn.org.bjca.anysign.android.api.plugin.putils.BitmapUtil;

final class PictureTakenCallback implements Camera.PictureCallback {

    final CameraDialogInputTouchListener owner;
    PictureTakenCallback(CameraDialogInputTouchListener owner){
        this.owner = owner;
    }
    public final void onPictureTaken(byte[] data, Camera camera) {
        Camera.Parameters parameters;
        (parameters = camera.getParameters()).setWhiteBalance("daylight");
        camera.setParameters(parameters);
        BitmapFactory.Options options;
        // The two branches differ only in `inMutable`, which needs API 11 or later and lets the
        // decoded bitmap be edited in place.
        if (Build.VERSION.SDK_INT >= 11) {
            options = new BitmapFactory.Options();
            options.inMutable = true;
            // RGB_565 stores 2 bytes per pixel instead of 4, so a 1000x1000 photo takes about 2 MB
            // rather than 4 MB.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            owner.outer.pictureBitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
            // When detection is on, the bitmap stays alive for the task, which receives this
            // callback so it can reach the same owner.
            if(owner.outer.signatureObj.openFaceDetection){
                DialogProgressAsyncTask task = new FaceDetectionTask(this, owner.outer.context, Constants.PHOTO_ALERT_PROCESSING_PIC);
                task.execute(new String[]{""});
            }else {
                // Re-encodes at quality 100, producing the JPEG bytes that the callback receives.
                byte[] jpgBytes = BitmapUtil.getByteJpg(100,owner.outer.pictureBitmap);
                if (null != owner.outer.cameraCallback) {
                    owner.outer.cameraCallback.onCameraConfirm(owner.cameraInfo.Cid,jpgBytes);
                }

                // The bitmap is recycled only after the JPEG bytes exist, and it must not be read
                // after this line.
                owner.outer.pictureBitmap.recycle();
                owner.outer.confirm();
            }
        }else{
            options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            owner.outer.pictureBitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
            if(owner.outer.signatureObj.openFaceDetection){
                DialogProgressAsyncTask task = new FaceDetectionTask(this, owner.outer.context, Constants.PHOTO_ALERT_PROCESSING_PIC);
                task.execute(new String[]{""});
            }else {
                byte[] jpgBytes = BitmapUtil.getByteJpg(100,owner.outer.pictureBitmap);
                if (null != owner.outer.cameraCallback) {
                    owner.outer.cameraCallback.onCameraConfirm(owner.cameraInfo.Cid,jpgBytes);
                }

                owner.outer.pictureBitmap.recycle();
                owner.outer.confirm();
            }
        }
        // This flag is cleared on both paths, even while the face-detection task may still be
        // running.
        owner.outer.takingPicture = false;
    }

}
