/*
 * Tracks a SlidingPanel's animation state and forwards every animation event to the panel's extra
 * listeners. Start marks the panel ANIMATING. End marks it READY, clears the animation, sets sheet
 * visibility and paused, and resets state before forwarding.
 */
package com.solsalio.View;

import android.view.View;
import android.view.animation.Animation;

class PanelAnimationListener implements Animation.AnimationListener {
    final SlidingPanel panel;

    PanelAnimationListener(SlidingPanel _panel) {
	panel = _panel;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
	panel.state = SlidingPanel.PanelState.READY;
	panel.clearAnimation();

	// If opened is true at the end, the sheet is hidden and paused is cleared; otherwise paused is
	// set.
	if (panel.opened) {
	    panel.sheet.setVisibility(View.GONE);
	    panel.paused = false;
	} else {
	    panel.paused = true;
	}

	// Runs after the flags are updated, so resetState sees the final values.
	panel.resetState();

	// Forwarding happens after the panel's own updates, so forwarded listeners already see READY.
	if (panel.animationListeners != null)
	    for (Animation.AnimationListener listener : panel.animationListeners)
		listener.onAnimationEnd(animation);

    }

    @Override
    public void onAnimationRepeat(Animation animation) {
	if (panel.animationListeners != null)
	    for (Animation.AnimationListener listener : panel.animationListeners)
		listener.onAnimationRepeat(animation);

    }

    @Override
    public void onAnimationStart(Animation animation) {
	// The state is marked ANIMATING before forwarding, so listeners see the panel as busy.
	panel.state = SlidingPanel.PanelState.ANIMATING;
	if (panel.animationListeners != null)
	    for (Animation.AnimationListener listener : panel.animationListeners)
		listener.onAnimationStart(animation);

    }
}
