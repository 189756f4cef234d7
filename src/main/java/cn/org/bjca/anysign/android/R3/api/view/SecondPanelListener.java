/*
 * Passes the second pane's end signal to its owner as switchToSecond(true).
 */
package cn.org.bjca.anysign.android.R3.api.view;

final class SecondPanelListener implements SignatureView.OnEndListener {

		private TwoScreenSignView owner;

		SecondPanelListener(TwoScreenSignView owner) {
			this.owner = owner;
		}

		@Override
		public final void onEnd() {
			owner.switchToSecond(true);
		}
	}
