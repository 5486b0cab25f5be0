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
      // Duration 0 is Toast.LENGTH_SHORT.
      Toast.makeText(this.dialog.context, new StringBuilder("Oh no! ").append(description).toString(), 0).show();
   }
}
