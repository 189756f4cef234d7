/*
 * Checks a captured photo for faces on a worker thread, then stores it on the UI thread.
 * doInBackground reads and writes the capturedBitmap, rotation and faceCount fields reached
 * through picture.owner.outer, and tries up to four orientations 90 degrees apart. It stops as
 * soon as a face is found. It returns "success" or null, and onPostExecute branches on that value.
 * faceCount must be 0 before the task runs; otherwise the loop is skipped and the task reports
 * success.
 */
package cn.org.bjca.anysign.android.api.core;

import android.content.Context;
import android.media.FaceDetector;
import android.view.Gravity;
import android.widget.Toast;

import cn.org.bjca.anysign.android.api.core.helper.crypto.ByteEncoder;
import cn.org.bjca.anysign.android.api.core.domain.AnySignBuild;
import cn.org.bjca.anysign.android.api.core.domain.BioType;
import cn.org.bjca.anysign.android.api.core.domain.Constants;
import cn.org.bjca.anysign.android.api.core.domain.DataType;
import cn.org.bjca.anysign.android.api.plugin.PUI.DialogProgressAsyncTask;
import cn.org.bjca.anysign.android.api.plugin.putils.BitmapUtil;

/**
 * Runs face detection off the UI thread. On success the photo is stored as evidence. Otherwise a
 * toast rejects it and nothing is stored.
 */
class FaceDetectTask extends DialogProgressAsyncTask<String, String, String> {
    final CameraPictureCallback picture;

    FaceDetectTask(CameraPictureCallback picturep, Context context,
                   String msg) {
        super(context, msg);
        this.picture = picturep;
    }

    @Override
    protected String doInBackground(String... params) {
        String result = null;
        picture.owner.outer.rotation = picture.owner.outer.getCaptureRotation(); //先设置好图片的旋转角度
        // Array length 2 matches the maxFaces of 2 given to FaceDetector.
        FaceDetector.Face[] employees = new FaceDetector.Face[2];
        //开始做人脸检测
        for (int i = 0; i < 360 && picture.owner.outer.faceCount == 0; i = i + 90) {
            // Rotations build up on the same bitmap: the first pass uses the capture rotation, and
            // later passes add 90 each. With a capture rotation of 90, the four passes test 90,
            // 180, 270 and 360 degrees.
            picture.owner.outer.capturedBitmap = picture.owner.outer.rotateBitmap(i == 0 ? picture.owner.outer.rotation : 90, picture.owner.outer.capturedBitmap); //先旋转物理图片

            // FaceDetector needs an RGB_565 bitmap with even width.
            FaceDetector facedetector = new FaceDetector(picture.owner.outer.capturedBitmap.getWidth(), picture.owner.outer.capturedBitmap.getHeight(), 2);
            // findFaces returns how many faces it found, at most 2. Any nonzero count ends the
            // loop.
            picture.owner.outer.faceCount = facedetector.findFaces(picture.owner.outer.capturedBitmap, employees);

            picture.owner.outer.rotation = picture.owner.outer.rotation + 90;
        }
        if (picture.owner.outer.faceCount > 0) {
            result = "success";
        } else {
            result = null;
        }

        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        // Runs on the UI thread once detection ends.
        if (result != null) {
            //获得图像,并调用用户回调
            byte[] bitByte = BitmapUtil.getByteJpg(AnySignBuild.DEFAULT_IMG_QUALITY, picture.owner.outer.capturedBitmap);
            String imgBase64 = ByteEncoder.encodeToString(bitByte);
            // The post-increment gives each stored photo the next evidence index, so the first
            // call uses 0 and the next uses 1.
            picture.owner.outer.captureConfig.addEvidence(picture.owner.outer.captureConfig, picture.owner.outer.evidenceCount++, imgBase64,
                    BioType.PHOTO_SIGNER_IDENTITY_CARD_FRONT, DataType.IMAGE_PNG);
            if(null != picture.owner.outer.cameraListener){
                picture.owner.outer.cameraListener.onCameraConfirm(picture.owner.dataObj.Cid, bitByte);
            }
            // Recycling comes after the JPEG bytes are taken, because a recycled bitmap can no
            // longer be read.
            picture.owner.outer.capturedBitmap.recycle();
            picture.owner.outer.confirm();
        } else {
            Toast t=Toast.makeText(picture.owner.context,
                    Constants.PHOTO_NO_FACE_INFORM_REJECT,
                    Toast.LENGTH_SHORT);
            t.setGravity(Gravity.CENTER, 0, 0);
            t.show();
        }
        super.onPostExecute(result);
    }
}
