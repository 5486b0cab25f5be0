package com.solsalio.Controller;

/**
 * Called when the user asks for more apps from a banner or drawer.
 */
public interface MoreClickListener {
	/**
	 * Takes no arguments, so the listener is not told which banner or drawer asked.
	 */
	public void click();
}
