/*
 * On each touch of the signature view, copies that view's focused rectangle into the owning scroll
 * view's visibleRect.
 */
package cn.org.bjca.anysign.android.R3.api.view;

import android.view.MotionEvent;
import android.view.View;

final class ScrollTouchListener implements View.OnTouchListener {

	ScrollTouchListener(SignatureScrollView owner) {
		this.owner = owner;
	}

	/**
	 * Hosted view.
	 */
	private SignatureScrollView owner;

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		owner.drawView.getFocusedRect(owner.visibleRect);
		// Returning false leaves the event unconsumed.
		return false;
	}

}
