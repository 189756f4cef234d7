/*
 * Adds a FocusView over the preview, sized to the preview's measured width and height and centred
 * in the container, and registers it with the preview as its cover. CameraActivity posts it after
 * building the layout, so it runs once the preview has been measured.
 */
package cn.org.bjca.anysign.android.api.plugin;

import android.app.Activity;
import android.widget.RelativeLayout;

import cn.org.bjca.anysign.android.api.plugin.pcore.camera.FocusView;
import cn.org.bjca.anysign.android.api.plugin.pcore.camera.Preview;

/**
 * 拍照点聚焦提示框<br>
 */
final class CoverInstaller implements Runnable {

    private CameraActivity owner;
    private Preview preview;
    private Activity activity; // 上下文对象
    private RelativeLayout container;

    CoverInstaller(CameraActivity aCameraActivity, Preview aPreview, Activity aActivity, RelativeLayout aContainer) {
        this.preview = aPreview;
        this.activity = aActivity;
        this.container = aContainer;
    }

    /**
     * 在预览上方加入对焦框 .<br>
     */
    @Override
    public final void run() {

        // Measured sizes read 0 before layout, which is why this runs from a posted runnable.
        RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(preview.getMeasuredWidth(), preview.getMeasuredHeight());
        lps.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

        // 聚焦的矩形视图类（主要是对触屏聚焦中的矩形框展示）
        FocusView coverView = new FocusView(activity);
        coverView.onCoverAttached(preview);

        preview.setCameraCover(coverView); // 换成我们自己的
        container.addView(coverView, lps); // 加入布局
    }

}
