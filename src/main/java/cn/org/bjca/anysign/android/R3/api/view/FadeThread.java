/*
 * Counts idle time on its own thread, sharing running, finished and fadeTime with
 * SignatureView.Fader without locks. Fader.end runs only when the count reaches fadeRate seconds
 * while running stays true.
 */
package cn.org.bjca.anysign.android.R3.api.view;

/**
 * The pen-idle timer of the large-stroke path: fadeTime counts up in 100 ms steps and every touch
 * rewinds it (Fader.reset). Once fadeRate seconds pass without a touch the written character is
 * complete and the view's OnEndListener hears of it, on this thread. Fader.stop ends the wait
 * without a call. finished is true while a thread waits, so each touch starts at most one.
 */
final class FadeThread extends Thread {
	private final SignatureView.Fader fader;

	FadeThread(SignatureView.Fader fader) {
		this.fader = fader;
	}

	@Override
	public void run() {
		SignatureView.Fader f = fader;
		f.fadeTime = 0.0f;
		f.finished = true;
		// For fadeRate 1.5 the loop sleeps 15 times, about 1.5 s, if no touch rewinds fadeTime.
		while (f.running && f.fadeTime < f.fadeRate * 1000) {
			f.fadeTime += 100;
			try {
				// An interrupt is only logged and the loop continues, so clearing running is the
				// one way to end the wait early.
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		if (!f.running) {
			// stopped: a later touch starts over
			f.running = true;
		} else {
			f.end();
		}
		f.finished = false;
	}
}
