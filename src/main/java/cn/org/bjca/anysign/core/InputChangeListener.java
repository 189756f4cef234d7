/*
 * Forwards every content-change callback from the edit text to refreshSingleChar on the owner it
 * was constructed with, and keeps no state of its own.
 */
package cn.org.bjca.anysign.core;

import cn.org.bjca.anysign.core.UI.SignInputEditText;

/**
 * Re-renders the single-character view whenever the edit text content changes.
 */
final class InputChangeListener implements SignInputEditText.OnChangeListener {
   private BJCAAnySignBjcaSingleInputApiNew owner;

   InputChangeListener(BJCAAnySignBjcaSingleInputApiNew owner) {
      this.owner = owner;
   }

   @Override
   public final void onChanged() {
      this.owner.refreshSingleChar();
   }
}
