/*
 * On ACTION_DOWN on the second pane, calls switchToSecond(false) on the owner; returning false
 * lets the pane still handle the touch itself.
 */
package cn.org.bjca.anysign.android.R3.api.view;

import android.view.MotionEvent;
import android.view.View;

final class SecondTouchListener implements View.OnTouchListener {

		private TwoScreenSignView owner;

		SecondTouchListener(TwoScreenSignView owner) {
			this.owner = owner;
		}

		public final boolean onTouch(View v, MotionEvent event) {
			if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
				owner.switchToSecond(false);
			}
			return false;
		}
	}
