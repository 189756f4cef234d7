/*
 * Takes one JPEG photo at a time through a Preview: savePhoto marks the taker busy, optionally
 * runs an auto focus, then takes the picture whatever the focus result was. The picture callback
 * restarts the preview, hands the JPEG bytes to the caller's callback and clears the busy flag so
 * the next request is accepted.
 */
package cn.org.bjca.anysign.android.api.plugin.pcore.camera;

import android.annotation.SuppressLint;
import android.hardware.Camera;

import cn.org.bjca.anysign.android.api.plugin.PhotoObj;
import cn.org.bjca.anysign.android.api.plugin.pcore.camera.control.PhotoSaver;

/**
 * 保存照片的实现类
 */
public class CameraPhotoTaker implements PhotoSaver {
    /**
     * Set when a capture starts and cleared only in pictureCallback, so calls to savePhoto while a
     * capture is in flight are dropped without any callback.
     */
    private boolean busy = false;
    private Camera.PictureCallback userCallback;
    private Preview preview;
    private PhotoObj photoObj;

    public CameraPhotoTaker(Preview ctrl) {
        this.preview = ctrl;
    }

    @Override
    public final void savePhoto(PhotoObj photoObj, Camera.PictureCallback callback) {
        Preview localPreview = this.preview;
        if (localPreview != null && !busy) {
            busy = true;
            userCallback = callback;
            // When the device has auto focus, the picture is taken from the focus callback; a null
            // rect means Preview sets no focus area. Without auto focus the same callback is
            // invoked directly, so both paths reach takePicture.
            if (localPreview.supportAutoCamera) {
                localPreview.autoFocus(null, autoFocusCallback);
            } else {
                autoFocusCallback.onAutoFocus(true, null);
            }

        }
    }

    private Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
        @SuppressLint("NewApi")
        @Override
        public final void onPictureTaken(byte[] data, Camera camera) {
            // Taking a picture stops the camera preview, so it is restarted here before the caller
            // sees the data.
            preview.getCameraInstance().startPreview();
            if (null != userCallback) {
                userCallback.onPictureTaken(data, preview.getCameraInstance());
            }
            busy = false;
        }
    };
    private Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public final void onAutoFocus(boolean success, Camera camera) {
            preview.takePicture(null, null, pictureCallback);
        }
    };

}
