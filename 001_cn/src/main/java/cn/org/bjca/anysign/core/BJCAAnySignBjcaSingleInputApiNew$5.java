package cn.org.bjca.anysign.core;

import android.view.View;

/**
 * Clears only the writing pad; entered characters stay.
 */
final class BJCAAnySignBjcaSingleInputApiNew$5 implements View.OnClickListener {
   private BJCAAnySignBjcaSingleInputApiNew owner;

   BJCAAnySignBjcaSingleInputApiNew$5(BJCAAnySignBjcaSingleInputApiNew owner) {
      this.owner = owner;
   }

   public final void onClick(View view) {
      this.owner.signatureView.clear();
   }
}
