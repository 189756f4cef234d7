/*
 * Hands the buffer and expected text to the OCR singleton on a worker thread, writes the returned
 * code onto the owning dialog, then posts one message to its messageHandler.
 */
package cn.org.bjca.anysign.android.api.core;

import cn.org.bjca.anysign.core.BJCAAnySignOCRObj;

/**
 * Runs recognition off the UI thread and signals the handler with MSG_RECOGNIZE when the result
 * is "0", otherwise MSG_RECOGNIZE_ERROR.
 */
class OcrThread extends Thread {
        OcrThread(CommentInputDialog owner, StringBuilder buff, String expectedText) {
        this.callback = owner;
        this.buff = buff;
        this.expectedText = expectedText;
    }
    final CommentInputDialog callback;
    final StringBuilder buff;
    final String expectedText;
    public void run() {
        // The code is stored before posting, so the handler can read it on either message.
        this.callback.distinguishResultCode = BJCAAnySignOCRObj.getSingleton().recognition(this.buff, this.expectedText);
        if(this.callback.distinguishResultCode.equals("0")) {
            this.callback.messageHandler.sendEmptyMessage(CommentInputDialog.MSG_RECOGNIZE);
        } else {
            this.callback.messageHandler.sendEmptyMessage(CommentInputDialog.MSG_RECOGNIZE_ERROR);
        }
    }
}
