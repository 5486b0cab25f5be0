package com.solsalio.Controller;

/**
 * Waits one rotation interval, then calls the callback's onUpdate on the thread that created the
 * task (the UI thread).
 */
public class AdCycleTask extends Thread {
	private static final int INTERVAL = 5000;
	final UpdateCallback callback;
	private final UpdateHandler handler;

	public AdCycleTask(UpdateCallback callback) {
		this.callback = callback;
		// The handler binds to the looper of the constructing thread, so the task must be built on
		// the UI thread.
		handler = new UpdateHandler(this);
	}

	@Override
	public void run() {
		try {
			// Runs once: 5000 ms, then one update; an interrupt skips the update.
			sleep(INTERVAL);
			handler.sendEmptyMessage(0);
		} catch (InterruptedException e) {
		}
	}
}
