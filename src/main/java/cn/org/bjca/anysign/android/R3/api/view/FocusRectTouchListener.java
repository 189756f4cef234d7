/*
 * On each touch, copies the edit text's focused rectangle into the sign view's focusRect, then
 * returns false so normal touch handling still runs.
 */
package cn.org.bjca.anysign.android.R3.api.view;

import android.view.MotionEvent;
import android.view.View;

final class FocusRectTouchListener implements View.OnTouchListener {
	
	private BaseSignView outer;
	FocusRectTouchListener(BaseSignView outer){
		this.outer = outer;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		outer.editText.getFocusedRect(outer.focusRect);
		return false;
	}

}
