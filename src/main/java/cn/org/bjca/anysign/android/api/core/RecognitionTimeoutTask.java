/*
 * TimerTask whose run calls notifyTimeout on the CommentInputDialog given at construction, on the
 * scheduling Timer's background thread, not the UI thread.
 */
package cn.org.bjca.anysign.android.api.core;

import java.util.TimerTask;

/**
 * Timer task that reports the recognition timeout to the owning dialog's notifyTimeout.
 */
class RecognitionTimeoutTask extends TimerTask {
        RecognitionTimeoutTask(CommentInputDialog owner) {
        this.callback = owner;
    }
    final CommentInputDialog callback;
    @Override
    public void run() {
        this.callback.notifyTimeout();
    }
}
