package cn.org.bjca.anysign.android.api.core;

import java.util.TimerTask;

/**
 * Timer task that forwards each tick to the owning callback's outer onTick.
 */
class ScheduledTask extends TimerTask {
        ScheduledTask(OcrCallback ocr1) {
        this.callback = ocr1;
    }
    final OcrCallback callback;
    @Override
    public void run() {
        this.callback.outer.onTick();
    }
}
