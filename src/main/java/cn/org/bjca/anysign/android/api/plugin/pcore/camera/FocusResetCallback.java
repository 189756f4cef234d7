/*
 * Completes a tap-to-focus cycle started by FocusView: shows the focus result on its indicator,
 * then returns the view's state to idle so the next tap is accepted.
 */
package cn.org.bjca.anysign.android.api.plugin.pcore.camera;

import android.hardware.Camera;

final class FocusResetCallback implements Camera.AutoFocusCallback {
    private FocusView focusView;

    FocusResetCallback(FocusView focusView) {
        this.focusView = focusView;
    }

    @Override
    public final void onAutoFocus(boolean success, Camera camera) {
        focusView.focusOverlay.showResult(success);
        // 清除低8位状态，回到空闲状态
        focusView.state = focusView.state & ~0xFF;
    }
}
