/*
 * Writes a bitmap as a quality-100 JPEG to the activity's output path on a background thread, then
 * reports the outcome through the CameraCallbackHolder listener: setFlashEnabled(true) on success,
 * false on any exception. After a successful write it also clears the activity's capturing flag.
 */
package cn.org.bjca.anysign.android.api.plugin;

import android.graphics.Bitmap;

import cn.org.bjca.anysign.android.api.plugin.pcore.camera.CameraCallbackHolder;
import cn.org.bjca.anysign.android.api.plugin.pcore.camera.control.CameraStateListener;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 位图存储后台操作 .<br>
 *
 */
final class SaveBitmapTask implements Runnable {

    private CameraActivity activity;
    private Bitmap bitmap;
    private String outputPath;

    SaveBitmapTask(CameraActivity activity, final Bitmap bitmap) {
        this.activity = activity;
        this.bitmap = bitmap;
        this.outputPath = activity.outputPath;
    }

    @Override
    public final void run() {
        try {
            // Runs on a background thread after the activity has already called finish(). The path
            // is copied when the task is built, since onDestroy clears the activity's field.
            File img = new File(outputPath);
            // createNewFile creates the file if absent; an existing file is truncated by the
            // stream that follows.
            img.createNewFile();
            FileOutputStream fos = new FileOutputStream(img);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close(); // 关闭释放相关资源

            // 恢复状态
            activity.capturing = false;
            CameraCallbackHolder holder = CameraCallbackHolder.getInstance();
            CameraStateListener callback = holder.getCallback();
            if (callback != null) {
                callback.setFlashEnabled(true);
            }
        } catch (Exception exp) {
            exp.printStackTrace();
            CameraCallbackHolder holder = CameraCallbackHolder.getInstance();
            CameraStateListener callback = holder.getCallback();
            if (callback != null) {
                callback.setFlashEnabled(false);
            }
        }
    }
}
