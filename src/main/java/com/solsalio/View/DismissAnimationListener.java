/*
 * Hides the landing dialog's loading icon when a watched animation ends; start and repeat events
 * are ignored.
 */
package com.solsalio.View;

import android.view.animation.Animation;

class DismissAnimationListener implements Animation.AnimationListener {
   final LandingWebViewDialog dialog;

   DismissAnimationListener(LandingWebViewDialog dialog) {
      this.dialog = dialog;
   }

   @Override
   public void onAnimationEnd(Animation animation) {
      this.dialog.hideLoadingIcon();
   }

   @Override
   public void onAnimationRepeat(Animation animation) {
   }

   @Override
   public void onAnimationStart(Animation animation) {
   }
}
