package cn.org.bjca.anysign.android.api.core;

import cn.org.bjca.anysign.core.BJCAAnySignOCRObj;

/**
 * Same as OcrThread, but stores into distinguishResult and posts to resultHandler: 1 when the
 * result is "0", otherwise 3.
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
        this.callback.owner.distinguishResult = BJCAAnySignOCRObj.getSingleton().recognition(this.buff, this.expectedText);
        if(this.callback.owner.distinguishResult.equals("0")) {
            this.callback.owner.resultHandler.sendEmptyMessage(1);
        } else {
            this.callback.owner.resultHandler.sendEmptyMessage(3);
        }
    }
}
