/*
 * Runs one recognition on a worker thread for a SignCommentDialogHandler, reaching the
 * SignCommentDialog through its owner field to store the code and post to that dialog's
 * resultHandler.
 */
package cn.org.bjca.anysign.android.api.core;

import cn.org.bjca.anysign.core.BJCAAnySignOCRObj;

/**
 * Same as OcrThread, but stores into distinguishResult and posts to resultHandler: MSG_RECOGNIZE
 * when the result is "0", otherwise MSG_DISTINGUISH_ERROR.
 */
class OcrThreadAlt extends Thread {
        OcrThreadAlt(SignCommentDialogHandler owner, StringBuilder buff, String expectedText) {
        this.callback = owner;
        this.buff = buff;
        this.expectedText = expectedText;
    }
    final SignCommentDialogHandler callback;
    final StringBuilder buff;
    final String expectedText;
    public void run() {
        // The code is written before posting, so the handler can read it on either message.
        this.callback.owner.distinguishResult = BJCAAnySignOCRObj.getSingleton().recognition(this.buff, this.expectedText);
        // Only the exact code "0" counts as success.
        if(this.callback.owner.distinguishResult.equals("0")) {
            this.callback.owner.resultHandler.sendEmptyMessage(SignCommentDialog.MSG_RECOGNIZE);
        } else {
            this.callback.owner.resultHandler.sendEmptyMessage(SignCommentDialog.MSG_DISTINGUISH_ERROR);
        }
    }
}
