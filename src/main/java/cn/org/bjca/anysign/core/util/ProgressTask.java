/*
 * Holds a progress counter that a background thread, started by startProgress, raises by 100 every
 * 100 ms until it reaches threshold, or until stop or an interrupt clears running; it also keeps a
 * settable tag object.
 */
package cn.org.bjca.anysign.core.util;

public abstract class ProgressTask {

    private float progress = 0;
    private float threshold = 0;
    private boolean running = true;
    private Object tag;
    public boolean enabled;
    private int cycles;

    private ProgressTask(float threshold) {
        this.threshold = threshold;
    }

    public abstract void onComplete();

    private void stop() {
        running = false;
    }

    private synchronized void resetProgress() {
        progress = 0;
    }

    private void startProgress() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                progress = 0;
                // 每100毫秒累加进度，直到达到阈值或被中断
                while (running && progress < threshold) {
                    // With threshold 350, the loop runs four times and ends at 400 after about 400
                    // ms, because progress is checked before each step.
                    progress += 100;
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        running = false;
                    }
                }
                // A stopped run sets running back to true before returning, so a later
                // startProgress can count again.
                if (!running) {
                    running = true;
                    return;
                }
            }
        }.start();
    }

    private Object getTag() {
        return tag;
    }

    private void setTag(Object tag) {
        this.tag = tag;
    }
}
