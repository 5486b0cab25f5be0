/*
 * Handles a tap on the toggle button. It marks the panel as about to animate, notes whether the
 * sheet is open from its visibility, and makes a hidden sheet visible so it can slide in. It then
 * posts the settle task that runs the animation.
 */
package com.solsalio.View;

import android.view.View;

import com.solsalio.View.SlidingPanel.PanelState;

class PanelClickListener implements View.OnClickListener {
   final SlidingPanel panel;

   PanelClickListener(SlidingPanel panel) {
      this.panel = panel;
   }

   @Override
   public void onClick(View view) {
      this.panel.state = PanelState.ABOUT_TO_ANIMATE;
      // Visibility is read before the sheet is shown, so opened records the state before the tap;
      // SettleRunnable uses it to pick the start and end positions.
      this.panel.opened = this.panel.sheet.getVisibility() == View.VISIBLE;
      if(!this.panel.opened) {
         this.panel.sheet.setVisibility(View.VISIBLE);
      }

      // Posting runs the settle on the panel's message queue after the click has been handled.
      this.panel.post(this.panel.settleTask);
   }
}
