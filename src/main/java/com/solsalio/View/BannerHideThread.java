/*
 * Waits the given number of seconds, then sends the owner's handler an empty message so it hides
 * the banner; an interrupt skips the message.
 */
package com.solsalio.View;

class BannerHideThread extends Thread {

	BannerHideThread(ExchangeViewManager o, int delay) {
        super();
	    owner = o;
	    interval = delay;
    }
	
	final ExchangeViewManager owner;
	private final int interval;
	
	@Override
	public void run() {
		try {
			sleep(interval*1000);
			owner.handler.sendEmptyMessage(0);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
}
