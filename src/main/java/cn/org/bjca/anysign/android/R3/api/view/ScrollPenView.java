/*
 * A fixed-size SignatureView2 placed inside SignatureScrollView. Setting stroke points and the
 * touch start and end callbacks do nothing here, and position updates pass straight to the
 * superclass.
 */
package cn.org.bjca.anysign.android.R3.api.view;

import android.content.Context;
import android.graphics.Point;
import android.view.MotionEvent;

import cn.org.bjca.anysign.android.R3.api.config.ConfigManager;

final class ScrollPenView extends SignatureView2 {

	private SignatureScrollView owner;

	ScrollPenView(SignatureScrollView owner, Context context,
			ConfigManager configManager, int width, int height, int left,
			int top, boolean leftHand) {
		// Offsets reach the superclass as zero and the flag as false, whatever is passed in.
		super(context, configManager, width, height, 0, 0, false);
	}

	@Override
	public final void setPosition(Point point) {
		super.setPosition(point);
	}

	@Override
	public final void setStrokePoints(float[] strokePoints) {

	}

	@Override
	public final void onTouchStart(MotionEvent event) {
	}

	@Override
	public final void onTouchEnd(MotionEvent event) {
	}

}
