package cn.org.bjca.anysign.android.api.core;

import cn.org.bjca.anysign.core.BJCAAnySignOCRObj;

/**
 * Same as OcrThread, but stores into distinguishResult and posts to resultHandler: 1 when the
 * result is "0", otherwise 3.
 */
class OcrThreadAlt extends Thread {
        OcrThreadAlt(SignCommentDialogHandler ocr1, StringBuilder buff, String name) {
        this.callback = ocr1;
        this.buff = buff;
        this.kind = name;
    }
    final SignCommentDialogHandler callback;
    final StringBuilder buff;
    final String kind;
    public void run() {
        this.callback.owner.distinguishResult = BJCAAnySignOCRObj.getSingleton().recognition(this.buff, this.kind);
        if(this.callback.owner.distinguishResult.equals("0")) {
            this.callback.owner.resultHandler.sendEmptyMessage(1);
        } else {
            this.callback.owner.resultHandler.sendEmptyMessage(3);
        }
    }
}
