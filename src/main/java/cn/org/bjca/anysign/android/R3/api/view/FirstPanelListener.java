/*
 * Passes the first signing pane's end signal to its owner by calling switchToFirst(true), which
 * commits that pane if it is still active.
 */
package cn.org.bjca.anysign.android.R3.api.view;

// SignatureView的结束签批监听类
    final class FirstPanelListener implements SignatureView.OnEndListener {

        private TwoScreenSignView owner;

        FirstPanelListener(TwoScreenSignView owner) {
            this.owner = owner;
        }

        @Override
        public final void onEnd() {
            owner.switchToFirst(true);
        }
    }
