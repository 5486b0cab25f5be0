package com.solsalio.View;

import android.webkit.DownloadListener;

import com.solsalio.Public.AppUtils;

/**
 * A download started from a landing page goes to the system's browser, and the page closes.
 */
class DownloadStartListener implements DownloadListener {
	final LandingWebViewDialog dialog;

	DownloadStartListener(LandingWebViewDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
		// The URL is handed on before dismissing, while the dialog's context is still in use.
		AppUtils.openUrl(dialog.context, url);
		dialog.dismiss();
	}
}
