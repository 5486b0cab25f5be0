/*
 * Logs the landing page's load progress and hides the dialog's loading icon once progress reaches
 * 100; lower values are only logged.
 */
package com.solsalio.View;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.solsalio.Public.ExchangeConstants;
import com.solsalio.Public.Logger;

class ProgressChromeClient extends WebChromeClient {
   final LandingWebViewDialog dialog;

   ProgressChromeClient(LandingWebViewDialog dialog) {
      this.dialog = dialog;
   }

   @Override
   public void onProgressChanged(WebView view, int progress) {
      Logger.debug(ExchangeConstants.LOG_TAG, "Webview loading progress: " + progress);
      if(progress == 100) {
         this.dialog.hideLoadingIcon();
      }

   }
}
