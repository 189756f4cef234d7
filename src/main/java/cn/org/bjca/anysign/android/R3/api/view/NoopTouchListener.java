/*
 * Touch listener that does nothing with events and returns false, so the view handles touches
 * normally.
 */
package cn.org.bjca.anysign.android.R3.api.view;

import android.view.MotionEvent;
import android.view.View;

final class NoopTouchListener implements View.OnTouchListener {
	
	private BaseSignView outer;

	NoopTouchListener(BaseSignView signView){}
	

	@Override
	public boolean onTouch(View arg0, MotionEvent arg1) {
		return false;
	}

}
