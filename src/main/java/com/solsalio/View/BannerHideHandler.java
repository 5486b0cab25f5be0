/*
 * Hides the owner's banner on any message, running on the thread that created this handler.
 */
package com.solsalio.View;

import android.os.Handler;
import android.os.Message;

class BannerHideHandler extends Handler {

	BannerHideHandler(ExchangeViewManager o) {
        super();
        owner = o;
    }
	
	final ExchangeViewManager owner;
	
	@Override
	public void handleMessage(Message msg) {
		owner.hideBanner();
	}    
}
