/*
 * Keeps one lazily created, process-wide instance, built under the class lock so concurrent first
 * calls share it, holding a single CameraStateListener that any caller can replace or read back.
 */
package cn.org.bjca.anysign.android.api.plugin.pcore.camera;

import cn.org.bjca.anysign.android.api.plugin.pcore.camera.control.CameraStateListener;

/**
 * 简单的CameraCallback保存持有类
 */
public class CameraCallbackHolder {
    private static CameraCallbackHolder instance;
    private CameraStateListener callback;

    private CameraCallbackHolder() {

    }

    public static CameraCallbackHolder getInstance() {
        synchronized (CameraCallbackHolder.class) {
            if (null == instance) {
                instance = new CameraCallbackHolder();
            }
            return instance;
        }
    }

    public final void setCallback(CameraStateListener callback) {
        this.callback = callback;
    }

    public final CameraStateListener getCallback() {
        return callback;
    }
}
