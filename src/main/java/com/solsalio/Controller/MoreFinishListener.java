package com.solsalio.Controller;

/**
 * Called when the full-screen recommendation list is closed.
 */
public interface MoreFinishListener {
	/**
	 * Takes no arguments; the listener is only told that the list closed.
	 */
	public void finish();
}
