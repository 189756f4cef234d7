/*
 * Handles touches for both page buttons of a PagedSignView. On press it swaps in the pressed
 * drawable. On release or cancel it restores the normal drawable and asks the owner's renderer to
 * scroll one page back or forward.
 */
package cn.org.bjca.anysign.android.R3.api.view;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import cn.org.bjca.anysign.android.R3.api.config.ConfigManager;

final class ScrollButtonTouchListener implements View.OnTouchListener {
	private PagedSignView owner;

	private final ImageButton upButton;

	private final ConfigManager configManager;

	private final ImageButton downButton;

	ScrollButtonTouchListener(PagedSignView owner, ImageButton upButton,
			ConfigManager configManager, ImageButton downButton) {
		this.owner = owner;
		this.upButton = upButton;
		this.configManager = configManager;
		this.downButton = downButton;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		if (v.equals(upButton)) {
			// Returning true on ACTION_DOWN consumes the press, so this button keeps receiving the
			// later events of the gesture.
			if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
				v.setBackgroundDrawable(configManager.getScrollUpPressed());
				return true;
			} else if (event.getActionMasked() == MotionEvent.ACTION_UP
					|| event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
				v.setBackgroundDrawable(configManager.getScrollUp());
				this.owner.renderer.scrollPrevPage();
				return false;
			}
			return true;
		} else if (v.equals(downButton)) {
			if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
				v.setBackgroundDrawable(configManager.getScrollDownPressed());
				return true;
			} else if (event.getActionMasked() == MotionEvent.ACTION_UP
					|| event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
				v.setBackgroundDrawable(configManager.getScrollDown());
				this.owner.renderer.scrollNextPage();
				return false;
			}
			return true;
		}
		// Views other than the two buttons are left unhandled.
		return false;
	}
}
