/*
 * Handles touches for the dialog-style signing input by comparing the touched view with the four
 * views given at construction. Confirm checks for strokes, then either starts recognition behind a
 * blocking spinner or confirms directly. The outer layout and the close button clear the pad and
 * dismiss, and the cancel text cancels the input. Any other view gets false.
 */
package cn.org.bjca.anysign.core;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Touch handler for the dialog-style input. Confirm, outside taps and cancel act on ACTION_UP
 * only.
 */
final class DialogInputTouchListener implements View.OnTouchListener {
   BJCAAnySignBjcaSingleInputApiNew owner;
   private final TextView confirmView;
   private final Context context;
   private final RelativeLayout outerLayout;
   private final ImageButton closeButton;
   private final TextView cancelView;

   DialogInputTouchListener(BJCAAnySignBjcaSingleInputApiNew owner, TextView confirmView, Context context, RelativeLayout outerLayout, ImageButton closeButton, TextView cancelView) {
      this.owner = owner;
      this.confirmView = confirmView;
      this.context = context;
      this.outerLayout = outerLayout;
      this.closeButton = closeButton;
      this.cancelView = cancelView;
   }

   public final boolean onTouch(View view, MotionEvent event) {
      if(view.equals(this.confirmView)) {
         // Returning true for ACTION_DOWN keeps the rest of the gesture coming here; other actions
         // that are not UP are swallowed.
         if(event.getAction() == MotionEvent.ACTION_DOWN) {
            return true;
         }

         if(event.getAction() != MotionEvent.ACTION_UP) {
            return true;
         }

         // Without strokes, a centred toast appears and nothing else happens.
         if(!this.owner.signatureView.drawn) {
            Toast toast = Toast.makeText(this.context, "请输入签名信息", Toast.LENGTH_SHORT);
            // Uses Gravity.CENTER alone; the camera listener also ORs in CENTER_HORIZONTAL, which
            // CENTER already includes.
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            // Returns false here, while the other handled branches return true; the toast is the
            // only effect.
            return false;
         }

         // With recognition on, a non-cancelable spinner blocks input until the result arrives.
         // Without a network, MSG_NO_NETWORK goes to progressHandler instead of starting the
         // thread.
         if(this.owner.signatureObj.isdistinguish) {
            // Stored in the owner's progressDialog field, replacing any earlier reference.
            this.owner.progressDialog = new ProgressDialog(this.owner.context);
            this.owner.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            this.owner.progressDialog.setMessage("请稍等。。。");
            this.owner.progressDialog.setIndeterminate(false);
            this.owner.progressDialog.setCancelable(false);
            this.owner.progressDialog.show();
            // The network check runs after the spinner is shown, so the spinner is up in both
            // branches.
            if(!BJCAAnySignOCRObj.getSingleton().isNetworkAvailable(this.owner.context)) {
               this.owner.progressHandler.sendEmptyMessage(BJCAAnySignBjcaSingleInputApiNew.MSG_NO_NETWORK);
            } else {
               // The thread is given the owner directly and kept in recognizeThread;
               // CameraDialogInputTouchListener passes itself instead.
               this.owner.recognizeThread = new ValidatedRecognitionThread(this.owner);
               this.owner.recognizeThread.start();
            }
         } else {
            // Without recognition the owner confirms at once; the method then ends with false at
            // the bottom.
            this.owner.confirm();
         }
      } else {
         // Touching the outer layout clears the pad and dismisses the input without cancelling.
         if(view.equals(this.outerLayout)) {
            if(event.getAction() == MotionEvent.ACTION_DOWN) {
               return true;
            }

            if(event.getAction() != MotionEvent.ACTION_UP) {
               return true;
            }

            this.owner.signatureView.clear();
            this.owner.dismiss();
            return true;
         }

         // The close button reacts to any touch action, including ACTION_DOWN, unlike the other
         // views.
         if(view.equals(this.closeButton)) {
            this.owner.signatureView.clear();
            this.owner.dismiss();
            return true;
         }

         // Cancel goes through the owner's cancel, which notifies the listener and finishes the
         // activity.
         if(view.equals(this.cancelView)) {
            if(event.getAction() == MotionEvent.ACTION_DOWN) {
               return true;
            }

            if(event.getAction() != MotionEvent.ACTION_UP) {
               return true;
            }

            this.owner.cancel();
            return true;
         }
      }

      // Reached by confirm after it has acted, and by any view not passed to the constructor.
      return false;
   }
}
