/*
 * Runs handwriting recognition on the collected strokes off the calling thread and reports the
 * outcome to the outer status handler as a message code. Code 1 means the recognizer returned "0",
 * code 2 means there is no network, and code 3 covers a short stroke string or any other result.
 */
package cn.org.bjca.anysign.core;

final class StrokeRecognitionThread extends Thread {
    private CameraDialogInputTouchListener owner;

    StrokeRecognitionThread(CameraDialogInputTouchListener owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        synchronized(this) {
            StringBuilder builder = owner.outer.strokeCollector.getStrokes();
            // Appends two "-1" markers after the collected points.
            builder.append("-1,0,");
            builder.append("-1,").append("-1");
            if(builder.length() < 10) {
                owner.outer.statusHandler.sendEmptyMessage(3);
            } else if(!BJCAAnySignOCRObj.getSingleton().isNetworkAvailable(owner.outer.context)) {
                owner.outer.statusHandler.sendEmptyMessage(2);
            } else {
                // The result is stored on the outer object so that code handling the status
                // message can read it.
                owner.outer.recognitionResult =BJCAAnySignOCRObj.getSingleton().recognition(builder, owner.outer.signatureObj.signName);
                if(owner.outer.recognitionResult.equals("0")) {
                    owner.outer.statusHandler.sendEmptyMessage(1);
                } else {
                    owner.outer.statusHandler.sendEmptyMessage(3);
                }
            }
        }
    }
}
