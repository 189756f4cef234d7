/*
 * Click listener that calls clear() on the owner's signatureView on every click and leaves the
 * input open.
 */
package cn.org.bjca.anysign.core;

import android.view.View;

/**
 * Clears only the writing pad; entered characters stay.
 */
final class ClearPadClickListener implements View.OnClickListener {
   private BJCAAnySignBjcaSingleInputApiNew owner;

   ClearPadClickListener(BJCAAnySignBjcaSingleInputApiNew owner) {
      this.owner = owner;
   }

   public final void onClick(View view) {
      this.owner.signatureView.clear();
   }
}
