/*
 * Switches the preview between front and back cameras when the switch box is toggled, turning face
 * detection back on after a successful switch if photoObj asks for it. The box is disabled for the
 * duration of the call.
 */
package cn.org.bjca.anysign.android.api.plugin;

import android.widget.CheckBox;
import android.widget.CompoundButton;

import cn.org.bjca.anysign.android.api.plugin.pcore.camera.Preview;

/**
 * 前后摄像头切换监听 .<br>
 *
 */
final class CameraSwitchListener implements CompoundButton.OnCheckedChangeListener {

    private CameraActivity activity;
    final Preview preview;
    private CheckBox checkBox;

    CameraSwitchListener(CameraActivity activity, CheckBox checkBox, Preview preview) {
        this.activity = activity;
        this.checkBox = checkBox;
        this.preview = preview;
    }

    /* 
     * 摄像头开关事件切换处理
     */
    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        checkBox.setEnabled(false);

        if (preview.switchToCamera(checked)) { // 切换摄像头成功
            if (null != activity.photoObj && activity.photoObj.openFaceDetection) {
                preview.post(new Runnable() {

                    public final void run() {
                        preview.setFaceDetection(true);
                    }
                });
            }
        } else {
            // A failed switch puts the box back to its previous state so it matches the camera
            // still in use.
            checkBox.setChecked(!checked);
        }

        checkBox.setEnabled(true);

    }

}
