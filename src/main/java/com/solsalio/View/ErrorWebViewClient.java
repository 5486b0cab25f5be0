/*
 * On a page load error, shows a short toast in the landing dialog's context with "Oh no! "
 * followed by the error description.
 */
package com.solsalio.View;

import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

class ErrorWebViewClient extends WebViewClient {
   final LandingWebViewDialog dialog;

   ErrorWebViewClient(LandingWebViewDialog dialog) {
      this.dialog = dialog;
   }

   @Override
   public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
      Toast.makeText(this.dialog.context, new StringBuilder("Oh no! ").append(description).toString(), Toast.LENGTH_SHORT).show();
   }
}
