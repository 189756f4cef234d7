/*
 * Overlay view that draws the focus box and face rectangles and turns a tap into a focus request.
 * A finger-up while idle moves the box to the tap, starts it, marks the state focusing and asks
 * the controller to focus on the box rect. OverlayFocusCallback then colors the box and sets the
 * state back to idle. onDraw draws each indicator and schedules the next redraw 33 ms later over
 * the union of their regions.
 */
package cn.org.bjca.anysign.android.R3.api.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public final class FocusOverlayView extends View implements FaceOverlay {
	/**
	 * Only the low byte of touchState holds the focus state; other bits survive each change.
	 */
	private static final int TOUCH_STATE_MASK = 255;
	private static final int TOUCH_STATE_IDLE = 0;
	private static final int TOUCH_STATE_FOCUSING = 1;
	private static final int DEFAULT_DELAY_MS = 30;
	private static final int INVALIDATE_DELAY_MS = 33;
	
	private ArrayList<Indicator> overlays = new ArrayList<Indicator>();
	private FaceRectDrawer faceDrawer;
	/**
	 * Package-visible so OverlayFocusCallback can pass it the focus result.
	 */
	FocusBoxDrawer focusDrawer;
	
	private CameraController controller;
	
	int touchState = TOUCH_STATE_IDLE;
	
	private Rect dirtyRect = new Rect();

	public FocusOverlayView(Context context) {
		super(context);
		initDrawers();
	}
	
	private FocusOverlayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initDrawers();
	}
	
	private FocusOverlayView(Context context, AttributeSet attr, int deftStyle) {
		super(context, attr, deftStyle);
		initDrawers();
	}
	
	@Override
	public final void setController(CameraController controller) {
		this.controller = controller;
	}
	
	@Override
	protected final void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Rect dirtyRect = this.dirtyRect;
		dirtyRect.setEmpty();
		ArrayList<Indicator> overlays = this.overlays;
		int count = overlays.size();
		for (int i = 0; i < count; i++) {
			Indicator drawer = overlays.get(i);
			Rect viewRect;
			if ((viewRect = drawer.draw(canvas)) != null) {
				dirtyRect.union(viewRect);
			}
		}
		// Redrawing every 33 ms, about 30 frames a second, is what advances the box animation.
		postInvalidateDelayed(INVALIDATE_DELAY_MS, 
				dirtyRect.left, dirtyRect.top, dirtyRect.right, dirtyRect.bottom);
	}
	
	/**
	 * Drawers are built from the message queue and sized from the view then; before that
	 * focusDrawer and faceDrawer are null.
	 */
	private void initDrawers() {
		// the view size is only known after layout
		post(new Runnable() {
			@Override
			public final void run() {
				int w = getWidth();
				int h = getHeight();
				overlays.add(focusDrawer = new FocusBoxDrawer(w, h));
				overlays.add(faceDrawer = new FaceRectDrawer(w, h));
			}
		});
	}
	
	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		try {
			switch (event.getActionMasked()) {
				case MotionEvent.ACTION_UP:
					int x = Math.round(event.getX());
					int y = Math.round(event.getY());
					
					int state = this.touchState & TOUCH_STATE_MASK;
					// Taps during a pending focus, or before a controller is set, only cause a
					// redraw.
					if (state == TOUCH_STATE_IDLE && controller != null) {
						int oldState = this.touchState;
						int newState = (oldState & (~TOUCH_STATE_MASK)) | TOUCH_STATE_FOCUSING;
						this.touchState = newState;
						focusDrawer.centerBoxAt(x, y);
						focusDrawer.start();
						controller.autoFocus(FocusBoxDrawer.getBoxRect(), new OverlayFocusCallback(this));
					}
					break;
			}
			invalidate();
		} catch (Exception ex) {
			Log.e("AnySignLogger", "Please wait for the page to load before your operation");
			touchState = touchState & ~TOUCH_STATE_MASK | TOUCH_STATE_IDLE;
		}
		return true;
	}
	
	private void startAutoFocus() {
		controller.autoFocus(FocusBoxDrawer.getBoxRect(), new OverlayFocusCallback(this));
	}

	@Override
	public final void onFacesDetected(Camera.Face[] faces) {
		if (faceDrawer != null) {
			Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
			// Needs a controller set; front-camera faces are mirrored to match the mirrored
			// preview.
			int id = controller.getCameraId();
			Camera.getCameraInfo(id, cameraInfo);
			faceDrawer.updateFaces(faces, (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT));
			invalidate();
		}
	}
}
