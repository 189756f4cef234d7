/*
 * Routes touches on three buttons of the single-input signing screen, acting only when the finger
 * lifts. Confirm checks the owner's input field and either shows a toast, posts message 5 to
 * resultHandler, or sets the confirmed state and calls confirm(). Cancel closes the activity, then
 * notifies confirmListener if one is set. Back deletes the last input unit and clears signView
 * when a deletion happened.
 */
package cn.org.bjca.anysign.core;

import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

/**
 * Handles the confirm, cancel and backspace buttons, acting on ACTION_UP and consuming
 * ACTION_DOWN.
 */
final class BJCAAnySignBjcaSingleInputApiNew$9 implements View.OnTouchListener {
	BJCAAnySignBjcaSingleInputApiNew$9(final BJCAAnySignBjcaSingleInputApiNew owner ,
			 Button confirmButton,
			 Button cancelButton,
			 ImageButton backButton) {
		this.owner = owner ;
		this.confirmButton = confirmButton;
		this.cancelButton = cancelButton;
		this.backButton = backButton;
	}

	private BJCAAnySignBjcaSingleInputApiNew owner;
	private Button confirmButton;

	private Button cancelButton;

	private ImageButton backButton;

	public final boolean onTouch(View v, MotionEvent event) {
		if (v.equals(this.confirmButton)) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// Consuming ACTION_DOWN keeps the rest of the gesture, including ACTION_UP, coming
				// to this listener.
				return true;
			}
			if (event.getAction() != MotionEvent.ACTION_UP) {
				return true;
			}

			// 如果输入框无任何东西
			if (0 == owner.inputEdit.length()) {
				Toast.makeText(owner.context, "请输入签名信息",
						Toast.LENGTH_SHORT).show();
				return false;
			}

			// Invalid input stops confirmation with the same toast as empty input.
			if (owner.inputInvalid) {
				Toast.makeText(owner.context, "请输入签名信息",
						Toast.LENGTH_SHORT).show();
				return false;
			}

			// 如果输入框数目小于required
			if (owner.inputEdit
					.getEditableText().length() / BJCAAnySignBjcaSingleInputApiNew.INPUT_HAN_CODE_LENGTH < owner.commitmentLength) {
				// Integer division drops partial units, so with a unit length of 2 and 3 required,
				// 5 characters count as 2 and this branch reports the shortfall.
				Message m = owner.resultHandler
						.obtainMessage();
				m.what = 5;
				owner.resultHandler.sendMessage(m);
				return false;
			}

			// The flag call and isConfirmed are both set before confirm() runs.
			BJCAAnySignBjcaSingleInputApiNew.access$1300(this.owner, true);
			owner.isConfirmed = true;
			owner.confirm();
		} else {
			if (v.equals(this.cancelButton)) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					return true;
				}
				if (event.getAction() != MotionEvent.ACTION_UP) {
					return true;
				}
				// 如果取消
				owner.finishActivity();
				// The activity is finished first, and the listener is optional.
				if (owner.confirmListener != null) {
					owner.confirmListener
							.onCancel();
				}
				return true;
			}

			if (v.equals(this.backButton)) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					return true;
				}
				if (event.getAction() != MotionEvent.ACTION_UP) {
					return true;
				}
				// 如果文字输入框内位置处于最后
				if (owner.inputEdit.getSelectionStart() == owner.inputEdit
						.length()) {
					boolean result = owner.inputEdit
							.deleteLast();
					// signView is cleared only when deleteLast reports that something was removed.
					if (result) {
						// 光标已经在末尾处并且按下删除键
						owner.signView.clear();
					}
				} else {
					// A cursor away from the end takes the same path as above.
					boolean result = owner.inputEdit
							.deleteLast();
					if (result) {
						owner.signView.clear();
					}
				}
			}
		}
		// Reached after confirm, after back, and for any other view.
		return false;
	}
}
