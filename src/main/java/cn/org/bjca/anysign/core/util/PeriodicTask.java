/*
 * A thread that wakes every 200 ms and calls onTick once the accumulated time reaches period;
 * while paused it skips the call but still resets the count. halt ends the loop and interrupts the
 * sleep, and pause and unpause may be called from other threads while it runs.
 */
package cn.org.bjca.anysign.core.util;

public abstract class PeriodicTask extends Thread {

    private static final int INTERVAL_MS = 200;

    private int period = 0;
    private boolean running = true;
    private boolean paused = false;
    private boolean stopped = false;
    private int elapsed = 0;


    public PeriodicTask(int period) {
        this.period = period;
    }

    public final boolean isRunning() {
        return super.isAlive();
    }

    @Override
    protected void finalize() throws Throwable {
        running = false;
        super.finalize();
    }

    @Override
    public void run() {
        super.run();
        while (running) {
            // With period 500, the checks see 0, 200, 400 and 600, so onTick first runs about 600
            // ms after start and then every 600 ms; period 0 ticks on every check.
            if (elapsed >= period) {
                if (!paused) {
                    onTick();
                }
                resetElapsed();
            }
            elapsed = elapsed + INTERVAL_MS;
            // An interrupt from halt cuts the sleep short, and the loop then sees running as false
            // and exits; any other interrupt is printed and the loop goes on.
            try {
                Thread.sleep(INTERVAL_MS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public abstract void onTick();

    private void resetElapsed() {
        elapsed = 0;
    }

    public final void pause() {
        paused = true;
    }

    public final void unpause() {
        paused = false;
        resetElapsed();
    }

    public final void halt() {
        running = false;
        stopped = true;
        interrupt();
    }

    private boolean isStopped() {
        return stopped;
    }
}
