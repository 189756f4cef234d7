/*
 * After each finished stroke on the owner's pad, chooses which code to post to resultHandler. It
 * posts 4 when the commitment is already full, 6 when both the signature object and PHONE_DIS
 * enable recognition, and otherwise 1 with a captured bitmap. The handler does the work later on
 * its own looper, so this listener only reads state and posts one message.
 */
package cn.org.bjca.anysign.core;

import android.graphics.Bitmap;
import android.os.Message;

import cn.org.bjca.anysign.core.UI.SignatureView;

/**
 * Runs when a stroke finishes. drawn is reset first, so one drawing is handled only once.
 */
final class StrokeFinishListener implements SignatureView.FinishListener {
   private BJCAAnySignBjcaSingleInputApiNew owner;

   StrokeFinishListener(BJCAAnySignBjcaSingleInputApiNew owner) {
      this.owner = owner;
   }

   @Override
   public final void onFinished() {
      // A false drawn flag means nothing new was drawn since the last post, so no message is sent.
      if(this.owner.signatureView.drawn) {
         this.owner.signatureView.drawn = false;
         Message message;
         // Input is full when either the cursor slot or the content reaches commitmentLength. At
         // four characters per image, length 5 means 20 characters.
         if(this.owner.inputEditText.getAlignedCursor() / BJCAAnySignBjcaSingleInputApiNew.INPUT_HAN_CODE_LENGTH >= this.owner.commitmentLength || this.owner.inputEditText.getContent().length() / BJCAAnySignBjcaSingleInputApiNew.INPUT_HAN_CODE_LENGTH >= this.owner.commitmentLength) {
            message = this.owner.resultHandler.obtainMessage();
            message.what = 4;
            this.owner.resultHandler.sendMessage(message);
         } else if(this.owner.signatureObj.isdistinguish && BJCAAnySignOCRObj.getSingleton().PHONE_DIS) {
            message = this.owner.resultHandler.obtainMessage();
            message.what = 6;
            this.owner.resultHandler.sendMessage(message);
         } else {
            // The capture happens before posting, and the bitmap travels in obj, which case 1
            // casts back to Bitmap.
            Bitmap bitmap = this.owner.captureSignature();
            Message bitmapMessage = this.owner.resultHandler.obtainMessage();
            bitmapMessage.what = 1;
            bitmapMessage.obj = bitmap;
            this.owner.resultHandler.sendMessage(bitmapMessage);
         }
      }
   }
}
