/*
 * Timer task that stops the given DownloadingService when the shared activeDownloads collection is
 * empty at the moment it runs. Otherwise it leaves the service running.
 */
package com.solsalio.Public;

import java.util.TimerTask;

class StopServiceTask extends TimerTask {
	final DownloadingService service;

	StopServiceTask(DownloadingService service) {
		this.service = service;
	}

	@Override
	public void run() {
		Logger.debug(ExchangeConstants.LOG_TAG, "DownloadingService.TimerTask");
		if (DownloadingService.activeDownloads.size() <= 0) {
			Logger.debug(ExchangeConstants.LOG_TAG, "DownloadingService.stopSelf");
			service.stopSelf();
		}
	}
}
