package cn.org.bjca.anysign.android.R3.api.view;

/**
 * Moves the fader's fadeTime up by fadeRate every 16 ms until it reaches 1 or the fader is
 * stopped, then marks the fader finished.
 */
final class FadeThread extends Thread {
	private final SignatureView.Fader fader;

	FadeThread(SignatureView.Fader fader) {
		this.fader = fader;
	}

	@Override
	public void run() {
		while (fader.running && fader.fadeTime < 1.0f) {
			fader.fadeTime += fader.fadeRate;
			try {
				Thread.sleep(16);
			} catch (InterruptedException e) {
				break;
			}
		}
		fader.finished = true;
	}
}
