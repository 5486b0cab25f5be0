package com.solsalio.Public;

import android.content.Context;
import android.content.Intent;

import com.solsalio.ad.AdItem;

/**
 * Starts the download of an ad's app in DownloadingService as soon as it is made.
 */
public class DownloadAgent {
	public DownloadAgent(Context context, AdItem item, int promotionType, int index) {
		Intent intent = new Intent(context, DownloadingService.class);
		intent.putExtra(DownloadingService.EXTRA_URL, item.clickUrl);
		intent.putExtra(DownloadingService.EXTRA_TITLE, item.title);
		// The service skips a URL that is already downloading, so a repeated click starts nothing
		// new.
		context.startService(intent);
	}
}
