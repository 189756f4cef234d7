/*
 * On ACTION_DOWN on the first pane, calls switchToFirst(false) on the owner; returning false lets
 * the pane still handle the touch itself.
 */
package cn.org.bjca.anysign.android.R3.api.view;

import android.view.MotionEvent;
import android.view.View;

final class FirstTouchListener implements View.OnTouchListener {

		private TwoScreenSignView owner;

		FirstTouchListener(TwoScreenSignView owner) {
			this.owner = owner;
		}

		public final boolean onTouch(View v, MotionEvent event) {
			if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
				owner.switchToFirst(false);
			}
			return false;
		}
	}
