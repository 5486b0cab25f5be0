package com.solsalio.Controller;

import android.os.Handler;
import android.os.Message;

/**
 * Handler that triggers the update callback of the advertisement cycle task
 *
 */
class UpdateHandler extends Handler {
	final AdCycleTask owner;

	UpdateHandler(AdCycleTask owner) {
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message msg) {
		// Runs on the looper of the thread that created this handler, e.g. the main thread.
		owner.callback.onUpdate();
	}

}
