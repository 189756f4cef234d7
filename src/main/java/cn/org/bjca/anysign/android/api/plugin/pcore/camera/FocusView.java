/*
 * Draws focus and face overlays above a camera preview and turns taps into focus requests. Two
 * drawables are created after layout and redrawn about every 33 ms in the region they report. A
 * tap accepted while the low byte of state is idle marks it focusing, centres the indicator and
 * asks the attached CameraController to focus; FocusResetCallback shows the result and clears the
 * state. Face results from the controller are passed to the face drawer along with whether the
 * camera faces front.
 */
package cn.org.bjca.anysign.android.api.plugin.pcore.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.org.bjca.anysign.android.api.exceptions.AnySignLogger;
import cn.org.bjca.anysign.android.api.plugin.pcore.camera.control.CameraController;
import cn.org.bjca.anysign.android.api.plugin.pcore.camera.control.CameraCoverListener;
import cn.org.bjca.anysign.android.api.plugin.pcore.camera.control.FocusAreaMapper;

import java.util.ArrayList;

/**
 * 对焦覆盖页
 */
public final class FocusView extends View implements CameraCoverListener {
    /**
     * Null until onCoverAttached runs; taps are ignored while it is null.
     */
    private CameraController cameraView;
    /**
     * Filled once by the runnable posted in setupOverlays and walked in order on every draw.
     */
    private ArrayList<FocusAreaMapper> drawables = new ArrayList<>();

    /**
     * 对焦指示器
     */
    FocusIndicator focusOverlay;
    private FaceRectDrawer faceOverlay;
    private static final int TAP_RADIUS = 30;
    /**
     * The low eight bits of state hold the focus state; updates keep the upper bits untouched.
     */
    private static final int STATE_MASK = 0xFF;
    private static final int STATE_IDLE = 0;
    private static final int STATE_FOCUSING = 0x1;


    /**
     * Flags for current state
     */
    int state = STATE_IDLE;

    /**
     * 33 ms between redraws gives roughly 30 frames per second.
     */
    private static final int REFRESH_DELAY_MS = 33;

    // dirty rect that is passed between responsible module to tell the others
    // which part of the canvas needs to be redraw
    private Rect dirtyBounds = new Rect();

    public FocusView(Context context) {
        super(context);
        setupOverlays();
    }

    private FocusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupOverlays();
    }

    private FocusView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupOverlays();
    }

    @Override
    public final void onCoverAttached(CameraController cameraView) {
        this.cameraView = cameraView;
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Reset each draw so only the regions reported in this pass are scheduled for the next
        // redraw.
        dirtyBounds.setEmpty();
        ArrayList<FocusAreaMapper> drawables = this.drawables;
        int size = drawables.size();
        for (int i = 0; i < size; i++) {
            FocusAreaMapper drawable = drawables.get(i);
            Rect mappedRegionOnCanvas = drawable.mapToFocusRect(canvas);
            if (null != mappedRegionOnCanvas) {
                dirtyBounds.union(mappedRegionOnCanvas);
            }
        }
        postInvalidateDelayed(REFRESH_DELAY_MS,
                dirtyBounds.left, dirtyBounds.top, dirtyBounds.right, dirtyBounds.bottom);
    }

    private void setupOverlays() {
        // 视图尺寸在布局完成后才可用
        post(new Runnable() {
            @Override
            public final void run() {
                int width = getWidth();
                int height = getHeight();
                drawables.add(focusOverlay = new FocusIndicator(width, height));
                drawables.add(faceOverlay = new FaceRectDrawer(width, height));
            }
        });
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        try {
            if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                int tapX = Math.round(event.getX());
                int tapY = Math.round(event.getY());
                // Only a tap that ends while idle starts focusing, so a tap during an active focus
                // does nothing.
                if ((state & STATE_MASK) == STATE_IDLE && null != cameraView) {
                    // Clears the low byte, keeps the upper bits, then sets the focusing flag.
                    state = state & ~STATE_MASK | STATE_FOCUSING;
                    focusOverlay.setCenter(tapX, tapY);
                    focusOverlay.release();

                    // The default rect is sent rather than a rect built from tapX and tapY; only
                    // the indicator moves to the tap.
                    cameraView.autoFocus(FocusIndicator.getDefaultRect(), new FocusResetCallback(this));
                }
            }
        } catch (Exception e) {
            // Reached, for example, when a tap arrives before the posted runnable has created
            // focusOverlay; the state goes back to idle so later taps still work.
            AnySignLogger.e("Please wait for the page to load before your operation");
            state = state & ~STATE_MASK | STATE_IDLE;
        }
        invalidate();
        return true;
    }

    private void triggerAutoFocus() {
        cameraView.autoFocus(FocusIndicator.getDefaultRect(), new FocusResetCallback(this));
    }

    @Override
    public final void onFacesDetected(Camera.Face[] data) {
        if (null != faceOverlay) {
            // The camera info is read for each face callback to tell the drawer whether the active
            // camera faces front.
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraView.getCameraId(), info);
            faceOverlay.onFacesDetected(data, info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT);
            invalidate();
        }
    }
}
