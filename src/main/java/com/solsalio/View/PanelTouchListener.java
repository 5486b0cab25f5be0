/*
 * Shifts the panel's touch events by one sheet size and passes them to the panel's gesture
 * detector. An up event that the detector does not consume posts the settle task.
 */
package com.solsalio.View;

import android.view.MotionEvent;
import android.view.View;

import com.solsalio.Public.Logger;

class PanelTouchListener implements View.OnTouchListener {
   int dx;
   int dy;
   boolean dragging;
   final SlidingPanel panel;

   PanelTouchListener(SlidingPanel panel) {
      this.panel = panel;
   }

   @Override
   public boolean onTouch(View v, MotionEvent event) {
      Logger.error("Panel2", new StringBuilder("state: ").append(this.panel.state).append(" x: ").append(event.getX()).append(" y: ").append(event.getY()).toString());
      int action = event.getAction();
      // On down, unless paused, a unit sign is set on the panel's axis. Vertical panels set dy, -1
      // for DIRECTION_LEFT and 1 otherwise; horizontal panels set dx, -1 for DIRECTION_RIGHT and 1
      // otherwise. A paused panel leaves both at 0, so no shift is applied.
      if(action == MotionEvent.ACTION_DOWN) {
         this.dx = 0;
         this.dy = 0;
         if(!this.panel.paused) {
            if(this.panel.orientation == SlidingPanel.VERTICAL) {
               this.dy = this.panel.direction == SlidingPanel.DIRECTION_LEFT?-1:1;
            } else {
               this.dx = this.panel.direction == SlidingPanel.DIRECTION_RIGHT?-1:1;
            }
         }

         this.dragging = true;
      } else {
         // The first event after a down scales the sign by the sheet size, hands it to the gesture
         // listener and negates it for later shifts. For example, a vertical panel with
         // sheetHeight 300 passes 300 to setOffset and then shifts events by -300.
         if(this.dragging) {
            this.panel.hideOverlay();
            this.dx *= this.panel.sheetWidth;
            this.dy *= this.panel.sheetHeight;
            this.panel.gestureListener.setOffset(this.dx, this.dy);
            this.dragging = false;
            this.dx = -this.dx;
            this.dy = -this.dy;
         }

         // Only events after the down are shifted; the down itself reaches the detector unchanged.
         event.offsetLocation(this.dx, this.dy);
      }

      if(!this.panel.gestureDetector.onTouchEvent(event) && action == MotionEvent.ACTION_UP) {
         this.panel.post(this.panel.settleTask);
      }

      // Returning false leaves the event unconsumed, so the view's own touch handling also runs.
      return false;
   }
}
