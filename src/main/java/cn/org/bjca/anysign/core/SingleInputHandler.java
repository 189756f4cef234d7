/*
 * Runs the character-by-character input flow on the handler's looper, using only state held by the
 * owner. A captured character bitmap becomes a four-character placeholder carrying an
 * IndexedImageSpan, and the spans' index fields are kept contiguous as images are inserted. A
 * cursor move sorts the spans and passes the two images beside the cursor to applySpanImages. A
 * recognition request ends the pad's point log, checks the network and the expected commitment
 * character, then hands over to a RecognitionThread. Results for recognition go back through the
 * owner's signatureHandler.
 */
package cn.org.bjca.anysign.core;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.widget.Toast;

import cn.org.bjca.anysign.android.api.core.GenUtil;
import cn.org.bjca.anysign.core.UI.IndexedImageSpan;

/**
 * Handler for the character-by-character input flow. Codes: 1 inserts a captured character bitmap,
 * 2 handles a position change, 3 to 5 show prompts, and 6 starts recognition.
 */
final class SingleInputHandler extends Handler {
   /**
    * Back-reference shared by every case, which reads and changes the owner's pad, edit text,
    * point-log list and handlers.
    */
   BJCAAnySignBjcaSingleInputApiNew owner;

   SingleInputHandler(BJCAAnySignBjcaSingleInputApiNew owner) {
      this.owner = owner;
   }

   @Override
   @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
   public final void handleMessage(Message msg) {
      // A null message skips both the switch and the call to super.handleMessage.
      if(msg != null) {
         switch(msg.what) {
         // Each character image fills the four-character placeholder "face", so an edit-text
         // position divided by 4 gives the image index. For example, cursor 12 gives index 3.
         case 1: {
            // The pad's data is read here, before the pad is cleared at the end of this case.
            String signatureData = this.owner.signatureView.getSignatureData();
            // Stroke data always goes to the end of the list, wherever the image is placed.
            this.owner.pendingPointLists.add(signatureData);
            IndexedImageSpan imageSpan = new IndexedImageSpan(this.owner.context, (Bitmap)msg.obj);
            SpannableString faceText = new SpannableString("face");
            int cursor = this.owner.inputEditText.getAlignedCursor();
            // getSelectionStart is -1 when the view has no selection, which sends the image to the
            // append branch.
            int selectionStart = this.owner.inputEditText.getSelectionStart();
            Editable editable = this.owner.inputEditText.getEditableText();
            // If the selection lies inside the text, insert at the cursor and shift later indices;
            // otherwise append at the end.
            if(selectionStart >= 0 && selectionStart < this.owner.inputEditText.length()) {
               imageSpan.index = cursor / BJCAAnySignBjcaSingleInputApiNew.INPUT_HAN_CODE_LENGTH;
               IndexedImageSpan[] spans = editable.getSpans(0, editable.length(), IndexedImageSpan.class);
               int i = 0;

               // 插入位置之后的图片序号依次后移
               while(i < spans.length) {
                  IndexedImageSpan span = spans[i];
                  // Example: images indexed 0, 1 and 2 with a cursor of 4 give the new image index
                  // 1, and the old 1 and 2 become 2 and 3, so the indices stay contiguous with no
                  // duplicate.
                  if(span.index >= imageSpan.index) {
                     ++span.index;
                  }
                  ++i;
               }

               // The span covers all four placeholder characters.
               faceText.setSpan(imageSpan, 0, BJCAAnySignBjcaSingleInputApiNew.INPUT_HAN_CODE_LENGTH, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
               this.owner.inputEditText.insertText(cursor, faceText);
               // refreshSingleChar runs after the indices are shifted and the placeholder is
               // inserted, so it sees the final numbering.
               this.owner.refreshSingleChar();
            } else {
               // When the text holds only placeholders, the aligned cursor at the end is four
               // times the image count, so 8 characters give index 2, the third image.
               imageSpan.index = cursor / BJCAAnySignBjcaSingleInputApiNew.INPUT_HAN_CODE_LENGTH;
               faceText.setSpan(imageSpan, 0, BJCAAnySignBjcaSingleInputApiNew.INPUT_HAN_CODE_LENGTH, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
               this.owner.inputEditText.appendText(faceText);
            }

            // Clearing after every capture leaves the pad empty for the next character.
            this.owner.signatureView.clear();
            break;
         }
         case 2: {
            // msg.obj must be a non-null Integer, because the cast and the unboxing fail on
            // anything else.
            int position = (Integer) msg.obj;
            Editable editable = this.owner.inputEditText.getEditableText();
            IndexedImageSpan[] spans = editable.getSpans(0, editable.length(), IndexedImageSpan.class);

            // 按序号排序
            int i;
            // getSpans does not promise ordering by index, so sort by index before using spanIndex
            // as a position.
            for(i = 0; i < spans.length; ++i) {
               for(int j = i; j < spans.length; ++j) {
                  if(spans[j].index < spans[i].index) {
                     IndexedImageSpan temp = spans[i];
                     spans[i] = spans[j];
                     spans[j] = temp;
                  }
               }
            }

            // position/4 selects a gap between images. 0 means before the first image,
            // spans.length means after the last, and any other value means between spanIndex-1 and
            // spanIndex.
            int spanIndex = position / BJCAAnySignBjcaSingleInputApiNew.INPUT_HAN_CODE_LENGTH;
            // With no images there are no neighbours to pass, so the case ends before any array
            // access.
            if(spans.length == 0) {
               break;
            }

            // Example with three sorted images: position 0 gives (none, spans[0]), position 8
            // gives (spans[1], spans[2]) and position 12 gives (spans[2], none).
            if(spanIndex == 0) {
               this.owner.applySpanImages(null, spans[0]);
            } else if(spanIndex == spans.length) {
               this.owner.applySpanImages(spans[spanIndex - 1], null);
            } else {
               this.owner.applySpanImages(spans[spanIndex - 1], spans[spanIndex]);
            }
            break;
         }
         // Code 3 discards the drawn stroke before it prompts.
         case 3:
            this.owner.signatureView.clear();
            Toast.makeText(this.owner.context, "请在输入框内输入", Toast.LENGTH_LONG).show();
            break;
         case 4:
            Toast.makeText(this.owner.context, "您已输入完毕", Toast.LENGTH_LONG).show();
            this.owner.signatureView.clear();
            this.owner.backgroundTextView.setText("");
            break;
         // default sits before case 5 but matches only unlisted codes, and every case ends with
         // break, so the order has no effect.
         default:
            break;
         case 5:
            Toast.makeText(this.owner.context, "请您将确认信息输入完毕", Toast.LENGTH_LONG).show();
            break;
         case 6: {
            // The character expected at the image slot under the cursor; charIndex must stay below
            // the length of commitmentText for subSequence.
            int charIndex = this.owner.inputEditText.getAlignedCursor() / BJCAAnySignBjcaSingleInputApiNew.INPUT_HAN_CODE_LENGTH;
            // The terminator goes onto the builder the pad returned, and that same builder is
            // handed to RecognitionThread.
            StringBuilder pointLog = this.owner.signatureView.getPointLog();
            // Append the terminator record -1,0,-1,-1 to the point log before it is sent.
            pointLog.append("-1,");
            pointLog.append("0,");
            pointLog.append("-1,");
            pointLog.append("-1");
            if(pointLog.length() < 10) {
               this.owner.signatureHandler.sendEmptyMessage(BJCAAnySignBjcaSingleInputApiNew.MSG_DISTINGUISH_RESULT);
               break;
            }

            // Without a network, MSG_NO_NETWORK goes to signatureHandler and no recognition starts.
            if(!BJCAAnySignOCRObj.getSingleton().isNetworkAvailable(this.owner.context)) {
               this.owner.signatureHandler.sendEmptyMessage(BJCAAnySignBjcaSingleInputApiNew.MSG_NO_NETWORK);
               break;
            }

            // charIndex is the image slot under the cursor, so cursor 8 selects the third
            // character of commitmentText.
            String character = this.owner.commitmentText.subSequence(charIndex, charIndex + 1).toString();
            // If format leaves nothing of the expected character, MSG_RECOGNIZE is sent instead of
            // starting recognition.
            if(GenUtil.format(character).equals("")) {
               this.owner.signatureHandler.sendEmptyMessage(BJCAAnySignBjcaSingleInputApiNew.MSG_RECOGNIZE);
               break;
            }

            (new RecognitionThread(this.owner, pointLog, character)).start();
            break;
         }
         }

         // Every non-null message, including an unknown code, reaches super.handleMessage after
         // its case.
         super.handleMessage(msg);
      }
   }
}
