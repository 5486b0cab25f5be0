/*
 * Cancels the landing web-view dialog when its view is tapped.
 */
package com.solsalio.View;

import android.view.View;

class LandingCancelListener implements View.OnClickListener {
   final LandingWebViewDialog dialog;

   LandingCancelListener(LandingWebViewDialog dialog) {
      this.dialog = dialog;
   }

   @Override
   public void onClick(View view) {
      this.dialog.cancel();
   }
}
