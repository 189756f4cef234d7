package cn.org.bjca.anysign.android.api.core;

import cn.org.bjca.anysign.core.BJCAAnySignOCRObj;

/**
 * Runs recognition off the UI thread and signals the handler with message 1 when the result is
 * "0", otherwise 3.
 */
class OcrThread extends Thread {
        OcrThread(OcrCallback ocr1, StringBuilder buff, String name) {
        this.callback = ocr1;
        this.buff = buff;
        this.kind = name;
    }
    final OcrCallback callback;
    final StringBuilder buff;
    final String kind;
    public void run() {
        this.callback.outer.recognitionResult = BJCAAnySignOCRObj.getSingleton().recognition(this.buff, this.kind);
        if(this.callback.outer.recognitionResult.equals("0")) {
            this.callback.outer.handler.sendEmptyMessage(1);
        } else {
            this.callback.outer.handler.sendEmptyMessage(3);
        }
    }
}
