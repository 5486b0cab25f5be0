/*
 * Finishes a panel move. It takes the state, the opened flag, the drag offsets and the fling
 * speed, works out a translate animation between the shown and hidden positions, and starts it.
 * When the computed duration is zero it resets the panel at once instead. The click and touch
 * listeners post it, and it clears the drag offsets before animating so the next gesture starts
 * from zero.
 */
package com.solsalio.View;

import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;

import com.solsalio.View.SlidingPanel.PanelState;

class SettleRunnable implements Runnable {
   final SlidingPanel panel;

   SettleRunnable(SlidingPanel panel) {
      this.panel = panel;
   }

   @Override
   public void run() {
      int fromX = 0;
      int toX = 0;
      int fromY = 0;
      int toY = 0;
      int duration;
      // A paused panel has its overlay hidden before the move.
      if(this.panel.paused) {
         this.panel.hideOverlay();
      }

      this.panel.content.setVisibility(View.VISIBLE);
      this.panel.animating = true;
      if(this.panel.state == PanelState.FLYING) {
         // the fling direction decides whether the panel ends up opened
         this.panel.opened = (this.panel.direction == SlidingPanel.DIRECTION_LEFT || this.panel.direction == SlidingPanel.DIRECTION_RIGHT) ^ this.panel.flingVelocity > 0.0F;
      }

      if(this.panel.orientation == SlidingPanel.VERTICAL) {
         // The distance is the sheet height, negated for DIRECTION_LEFT. When not opened the move
         // runs from that distance back to 0; when opened it runs from 0 out to it. For example,
         // height 200 with DIRECTION_LEFT and not opened runs from -200 to 0.
         toY = this.panel.sheetHeight;
         if(!this.panel.opened) {
            if(this.panel.direction == SlidingPanel.DIRECTION_LEFT) {
               toY = -toY;
            }

            fromY = toY;
            toY = 0;
         } else {
            if(this.panel.direction == SlidingPanel.DIRECTION_LEFT) {
               toY = -toY;
            }

            fromY = 0;
         }

         // While tracking a drag, a release nearer the start than the end reverses the move and
         // flips opened; the animation then starts from the current offset. With from 0 and to
         // 200, an offset of 60 goes back to 0, while 150 continues to 200.
         if(this.panel.state == PanelState.TRACKING) {
            if(Math.abs(this.panel.offsetY - fromY) < Math.abs(this.panel.offsetY - toY)) {
               this.panel.opened = !this.panel.opened;
               toY = fromY;
            }

            fromY = (int)this.panel.offsetY;
         } else if(this.panel.state == PanelState.FLYING) {
            fromY = (int)this.panel.offsetY;
         }

         if(this.panel.state == PanelState.FLYING && this.panel.dragging) {
            // A fling lasts distance divided by velocity, in milliseconds, with a floor of 20. A
            // distance of 200 at 1000 px/s takes 200 ms, while 20000 px/s would give 10 ms and is
            // raised to 20.
            duration = Math.max((int)(Math.abs((toY - fromY) / this.panel.flingVelocity) * 1000.0F), 20);
         } else {
            // Vertical moves that are not flings always take 1000 ms.
            duration = 1000;
         }
      } else {
         toX = this.panel.sheetWidth;
         if(!this.panel.opened) {
            if(this.panel.direction == SlidingPanel.DIRECTION_RIGHT) {
               toX = -toX;
            }

            fromX = toX;
            toX = 0;
         } else {
            if(this.panel.direction == SlidingPanel.DIRECTION_RIGHT) {
               toX = -toX;
            }

            fromX = 0;
         }

         if(this.panel.state == PanelState.TRACKING) {
            if(Math.abs(this.panel.offsetX - fromX) < Math.abs(this.panel.offsetX - toX)) {
               this.panel.opened = !this.panel.opened;
               toX = fromX;
            }

            fromX = (int)this.panel.offsetX;
         } else if(this.panel.state == PanelState.FLYING) {
            fromX = (int)this.panel.offsetX;
         }

         if(this.panel.state == PanelState.FLYING && this.panel.dragging) {
            duration = Math.max((int)(Math.abs((toX - fromX) / this.panel.flingVelocity) * 1000.0F), 20);
         } else {
            // Horizontal moves that are not flings scale the panel duration by the share of the
            // sheet still to travel. A duration of 300 with width 400 and distance 100 gives 75
            // ms, and a distance of 0 gives 0, which takes the immediate-reset branch below.
            duration = this.panel.duration * Math.abs(toX - fromX) / this.panel.sheetWidth;
         }
      }

      this.panel.offsetY = 0.0F;
      this.panel.offsetX = 0.0F;
      // Nothing to animate: the panel returns to READY, hides the sheet if it was opened, and
      // resets.
      if(duration == 0) {
         this.panel.state = PanelState.READY;
         if(this.panel.opened) {
            this.panel.sheet.setVisibility(View.GONE);
         }

         this.panel.resetState();
      } else {
         this.panel.slideAnimation = new TranslateAnimation(fromX, toX, fromY, toY);
         this.panel.slideAnimation.setDuration(duration);
         // fillAfter keeps the panel at the end position once the animation finishes.
         this.panel.slideAnimation.setFillAfter(true);
         this.panel.slideAnimation.setAnimationListener(this.panel.animationListener);
         // A fling uses linear motion so the panel keeps the fling's speed; other moves use the
         // panel's interpolator when one is set, and AdGridPanel swaps that interpolator on every
         // show and hide.
         if(this.panel.state == PanelState.FLYING && this.panel.dragging) {
            this.panel.slideAnimation.setInterpolator(new LinearInterpolator());
         } else if(this.panel.interpolator != null) {
            this.panel.slideAnimation.setInterpolator(this.panel.interpolator);
         }

         this.panel.startAnimation(this.panel.slideAnimation);
      }
   }
}
