/*
 * Full-window translucent dialog that loads a landing url into a WebView. The constructor sizes
 * the window and inflates the landing layout. When a url is given, it shows a spinning loading
 * icon, sets progress, error and download handlers on the WebView (each given this dialog), starts
 * the load and hooks the back button. hideLoadingIcon stops and hides that icon and is
 * package-visible so other classes here can call it.
 */
package com.solsalio.View;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.solsalio.Public.ExchangeConstants;
import com.solsalio.Public.Logger;
import com.solsalio.View.resources.AnimationIds;
import com.solsalio.View.resources.LayoutIds;
import com.solsalio.View.resources.ViewIds;

public class LandingWebViewDialog extends Dialog {

	public LandingWebViewDialog(Context c, String url) {
        // The full_screen flag picks between the fullscreen and the plain translucent no-title
        // theme.
        super(c, ExchangeConstants.full_screen ? android.R.style.Theme_Translucent_NoTitleBar_Fullscreen : android.R.style.Theme_Translucent_NoTitleBar);
        context = c;
        WindowManager.LayoutParams params = this.getWindow().getAttributes();

        params.height = ViewGroup.LayoutParams.FILL_PARENT;
        params.width = ViewGroup.LayoutParams.FILL_PARENT;
        params.gravity = Gravity.CENTER;
        this.getWindow().setAttributes(params);
        
		int id = LayoutIds.getWebviewLandingPage(c);
        
        RelativeLayout view = (RelativeLayout) LayoutInflater.from(c).inflate(id, null);
        this.getWindow().setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

        Logger.log(ExchangeConstants.LOG_TAG, url);
        
        // With a null url nothing is loaded, no loading icon is shown and the back button gets no
        // listener.
        if(url != null) {
        	showLoadingIcon();
    		WebView webView = (WebView) this.findViewById(ViewIds.getWebview(context));
            webView.setWebChromeClient(new ProgressChromeClient(this));
            webView.setWebViewClient(new ErrorWebViewClient(this));
            webView.setDownloadListener(new DownloadStartListener(this));
    		webView.loadUrl(url);
    		findViewById(ViewIds.getBack(context)).setOnClickListener(new LandingCancelListener(this));
        }
    }

	private void showLoadingIcon() {
		ImageView iconView = (ImageView) this.findViewById(ViewIds.getPb(context));
		iconView.setVisibility(View.VISIBLE);

		// The animation is loaded once and reused, but the interpolator and listener are set again
		// on every call.
		if (loadingAnimation == null) {
			loadingAnimation = AnimationUtils.loadAnimation(context, AnimationIds.getProgressBar(context));
		}

		loadingAnimation.setInterpolator(new LinearInterpolator());
		loadingAnimation.setAnimationListener(new DismissAnimationListener(this));
		iconView.startAnimation(loadingAnimation);
	}
	
	/**
	 * The animation is cleared before hiding so the icon stops spinning.
	 */
	final void hideLoadingIcon() {
		ImageView iconView = (ImageView) this.findViewById(ViewIds.getPb(context));
		iconView.clearAnimation();
		iconView.setVisibility(View.GONE);
	}
	
	Context context;
	/**
	 * Loaded lazily by showLoadingIcon.
	 */
	Animation loadingAnimation;
}
