/*
 * Touch listener for the buttons of the text-input signing dialog, which reads and changes state
 * on its owner. Confirm checks the typed text before marking the owner confirmed and calling its
 * confirm. Cancel closes the dialog and then notifies the listener. Delete removes the last typed
 * character and clears the drawn signature.
 */
package cn.org.bjca.anysign.core;

import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

/**
 * Touch handler for the confirm, cancel and delete buttons. Each acts only on ACTION_UP;
 * ACTION_DOWN and other actions return true so the gesture keeps arriving here.
 */
final class BJCAAnySignBjcaSingleInputApiNew$7 implements View.OnTouchListener {
   private BJCAAnySignBjcaSingleInputApiNew owner;
   private final Button confirmButton;
   private final Button cancelButton;
   private final ImageButton deleteButton;

   BJCAAnySignBjcaSingleInputApiNew$7(BJCAAnySignBjcaSingleInputApiNew owner, Button confirmButton, Button cancelButton, ImageButton deleteButton) {
      this.owner = owner;
      this.confirmButton = confirmButton;
      this.cancelButton = cancelButton;
      this.deleteButton = deleteButton;
   }

   public final boolean onTouch(View view, MotionEvent event) {
      Message message;
      if(view.equals(this.confirmButton)) {
         if(event.getAction() == MotionEvent.ACTION_DOWN) {
            return true;
         }

         if(event.getAction() != MotionEvent.ACTION_UP) {
            return true;
         }

         // Empty or flagged-invalid input shows a short toast and returns false without
         // confirming.
         if(this.owner.inputEditText.length() == 0 || this.owner.inputInvalid) {
            Toast toast = Toast.makeText(this.owner.context, "请输入签名信息", Toast.LENGTH_SHORT);
            toast.show();
            return false;
         }

         // Integer division counts only whole units of INPUT_HAN_CODE_LENGTH characters, so a
         // trailing partial unit is dropped. When the count is below commitmentLength, message 5
         // is posted to resultHandler in place of confirming.
         if(this.owner.inputEditText.getEditableText().length() / BJCAAnySignBjcaSingleInputApiNew.INPUT_HAN_CODE_LENGTH < this.owner.commitmentLength) {
            message = this.owner.resultHandler.obtainMessage();
            message.what = 5;
            this.owner.resultHandler.sendMessage(message);
            return false;
         }

         BJCAAnySignBjcaSingleInputApiNew.access$1700(this.owner, true);
         // isConfirmed is set before confirm() so that it already reads true while confirm runs.
         this.owner.isConfirmed = true;
         this.owner.confirm();
      } else {
         if(view.equals(this.cancelButton)) {
            if(event.getAction() == MotionEvent.ACTION_DOWN) {
               return true;
            }

            if(event.getAction() != MotionEvent.ACTION_UP) {
               return true;
            }

            // The dialog is closed before onCancel is delivered, so the listener runs after
            // dismissal.
            this.owner.dismissAndFinish();
            if(this.owner.confirmListener != null) {
               this.owner.confirmListener.onCancel();
            }

            return true;
         }

         if(view.equals(this.deleteButton)) {
            if(event.getAction() == MotionEvent.ACTION_DOWN) {
               return true;
            }

            if(event.getAction() != MotionEvent.ACTION_UP) {
               return true;
            }

            // Whether or not the caret is at the end, deleteLast runs, and the signature view is
            // cleared only when it reports a deletion.
            if(this.owner.inputEditText.getSelectionStart() == this.owner.inputEditText.length()) {
               if(this.owner.inputEditText.deleteLast()) {
                  this.owner.signatureView.clear();
               }
            } else if(this.owner.inputEditText.deleteLast()) {
               this.owner.signatureView.clear();
            }
         }
      }

      // The confirm and delete paths fall through to here and return false once they have acted.
      return false;
   }
}
