/*
 * Shows a rotating single-ad banner inside a container. The constructor asks the data service for
 * ads through AdDataListener, which stores them and an iterator on this object, calls buildView
 * and starts an AdCycleTask. onUpdate, the UpdateCallback entry point, advances to the next ad,
 * adds a flipper page for it and starts another AdCycleTask, so each update schedules the
 * following one. AdClickListener reads currentAd, position, ads, adSource and clickListener from
 * here to act on taps.
 */
package com.solsalio.View;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.solsalio.Controller.AdCycleTask;
import com.solsalio.Controller.ExchangeDataService;
import com.solsalio.Controller.ExchangeReportTask;
import com.solsalio.Controller.PromoterIterator;
import com.solsalio.Controller.UpdateCallback;
import com.solsalio.Public.AppUtils;
import com.solsalio.Public.AsyncImageLoader;
import com.solsalio.Public.DeviceUtils;
import com.solsalio.Public.ExchangeConstants;
import com.solsalio.Public.Logger;
import com.solsalio.Public.NetworkUtils;
import com.solsalio.View.resources.AnimationIds;
import com.solsalio.View.resources.DrawableIds;
import com.solsalio.View.resources.LayoutIds;
import com.solsalio.View.resources.ViewIds;
import com.solsalio.ad.AdItem;

import java.util.List;

public class BannerAdView implements UpdateCallback{
   Context context;
   ExchangeDataService dataService;
   /**
    * The ad currently on screen; buildView sets it and onUpdate replaces it.
    */
   AdItem currentAd;
   int position;
   List<AdItem> ads;
   /**
    * Yields ads in a circle through nextCircular; set by AdDataListener before buildView runs.
    */
   PromoterIterator adSource;
   /**
    * The inflated banner, kept so that onUpdate can find its views.
    */
   View adView1;
   ViewGroup container;
   
   public BannerAdView(Context ctx, ViewGroup group, int position, ExchangeDataService dataService) {
		super();
		this.context = ctx;
		this.container = group;
		this.position = position;
		this.dataService = dataService;
		AdDataListener dataListener = new AdDataListener(this);
		this.dataService.requestDataAsyn(this.context, dataListener);
	}

	/**
	 * Needs adSource to be set, since it takes the first ad from it. It inflates the banner with
	 * one flipper page, fills the views from that ad, and adds the banner at a height of 55 dp
	 * inside a wrapper in the container.
	 */
	void buildView() {
		View adView = View.inflate(context, LayoutIds.getNormalBanner(context), null);
		ImageView bg = (ImageView) adView.findViewById(ViewIds.getBannerBg(context));
		bg.setAlpha(ExchangeConstants.banner_alpha);
		ViewFlipper flipper = (ViewFlipper) adView.findViewById(ViewIds.getFlipper(context));
		// The first page flips every 10000 ms; onUpdate later changes this to 5000 ms.
		flipper.setFlipInterval(10000);
		flipper.setInAnimation(AnimationUtils.loadAnimation(context, AnimationIds.getPushUpIn(context)));
		flipper.setOutAnimation(AnimationUtils.loadAnimation(context, AnimationIds.getPushUpOut(context)));
		View info = View.inflate(context, LayoutIds.getBigHandlerFlipperContent(context), null);
		flipper.addView(info);
		currentAd = adSource.nextCircular();
		ImageView appIcon = (ImageView) adView.findViewById(ViewIds.getAppIcon0(context));
		// Only displayType 0 loads the small icon here. Type 1 hides the icon and flipper and
		// shows the full banner image instead. Any other type keeps both visible on the grey
		// background but does not load the icon.
		if (currentAd.displayType == 0) {
			Logger.debug("adIconUrl", "result:" + currentAd.iconUrl);
			new AsyncImageLoader(context, appIcon, currentAd.iconUrl).start();
		}
		ImageView bannerImage = (ImageView) adView.findViewById(ViewIds.getBannerBg(context));
		if (currentAd.displayType == 1) {
				flipper.setVisibility(View.GONE);
				appIcon.setVisibility(View.GONE);
				if (bannerImage != null) {
					bannerImage.setImageDrawable(null);
					// A cached image is used right away, and only on a cache miss is the image
					// downloaded asynchronously.
					Drawable loadCachedDrawable = NetworkUtils.loadCachedDrawable(context, currentAd.imageUrl);
					if (loadCachedDrawable != null) {
						bannerImage.setImageDrawable(loadCachedDrawable);
					} else {
						new AsyncImageLoader(context, bannerImage, currentAd.imageUrl, true).start();
					}
				}
		} else {
			appIcon.setVisibility(View.VISIBLE);
			flipper.setVisibility(View.VISIBLE);
			bannerImage.setImageResource(DrawableIds.getBannerGrey(context));
		}
		// Title, size and description are looked up in the whole banner tree, which includes the
		// flipper page added above.
		TextView appTitle = (TextView) adView.findViewById(ViewIds.getName0(context));
		appTitle.setText(currentAd.title);
		final TextView appSize = (TextView) adView.findViewById(ViewIds.getSize0(context));
		if (ExchangeConstants.show_size) {
			appSize.setText(AppUtils.formatFileSize(context,currentAd.size));
		} else {
			appSize.setVisibility(View.GONE);
		}
		final TextView adWordsView = (TextView) adView.findViewById(ViewIds.getDes0(context));
		adWordsView.setText(currentAd.adWords);
		// The click listener receives the first ad, but it acts on currentAd, so later rotations
		// are covered.
		adView.setOnClickListener(new AdClickListener(this, currentAd));
		adView1 = adView;
		int heightPx = DeviceUtils.dpToPx(55, context);
		RelativeLayout wrap = new RelativeLayout(context);
		wrap.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, heightPx));
		wrap.setBackgroundColor(Color.alpha(0));
		container.addView(wrap);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, heightPx);
		// Pins the banner to the bottom of its wrapper.
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		wrap.addView(adView1, params);
	}

	/**
	 * Optional outside listener; AdClickListener calls it before its own handling.
	 */
	View.OnClickListener clickListener;

	public void setOnAdClickListener(View.OnClickListener listener) {
		clickListener = listener;
	}

	@Override
	public void onUpdate() {
		try {
			if (adView1.getWindowVisibility() == View.VISIBLE) {
				Logger.debug(ExchangeConstants.LOG_TAG, "switch ad");
                AdItem nextCircular = adSource.nextCircular();
                currentAd = nextCircular;
				// Reports the new ad as displayed before its views are filled.
				new ExchangeReportTask(0, context, currentAd, position,1,0,dataService.displayStyle).start();
				final ViewFlipper bImgFlipper = (ViewFlipper) adView1.findViewById(ViewIds.getFlipper(context));
                bImgFlipper.setFlipInterval(5000);
                bImgFlipper.setInAnimation(AnimationUtils.loadAnimation(context, AnimationIds.getPushUpIn(context)));
                bImgFlipper.setOutAnimation(AnimationUtils.loadAnimation(context, AnimationIds.getPushUpOut(context)));
				final ImageView appIcon = (ImageView) adView1.findViewById(ViewIds.getAppIcon0(context));
				// Unlike buildView, the icon is loaded for every ad, including full-image ads
				// whose icon is then hidden.
				new AsyncImageLoader(context, appIcon, nextCircular.iconUrl).start();
                final ImageView bImg = (ImageView) adView1.findViewById(ViewIds.getBannerBg(context));
				if (nextCircular.displayType == 1) {
                    Logger.debug(ExchangeConstants.LOG_TAG, new StringBuilder(String.valueOf(nextCircular.iconUrl))
					.append(":")
					.append(nextCircular.displayType)
					.toString());
					bImgFlipper.setVisibility(View.GONE);

					if (bImg != null) {
						Drawable loadCachedDrawable = NetworkUtils.loadCachedDrawable(context, nextCircular.imageUrl);
						if (loadCachedDrawable != null) {
							bImg.setImageDrawable(loadCachedDrawable);
						} else {
							new AsyncImageLoader(context, bImg, nextCircular.imageUrl, true).start();
						}
						appIcon.setVisibility(View.GONE);
					}
                } else {
                    appIcon.setVisibility(View.VISIBLE);
                    bImgFlipper.setVisibility(View.VISIBLE);
					bImg.setImageResource(DrawableIds.getBannerGrey(context));
                }
				// Each update adds a new page for the ad and shows it. On the first update the
				// flipper grows from 1 to 2 pages. On the second it reaches 3 and the oldest is
				// removed, so it holds 2 pages after every update from then on.
				final View info = View.inflate(context,LayoutIds.getBigHandlerFlipperContent(context), null);
                bImgFlipper.addView(info);
				final TextView appTitle = (TextView) info.findViewById(ViewIds.getName0(context));
				appTitle.setText(nextCircular.title);
				final TextView appSize = (TextView) info.findViewById(ViewIds.getSize0(context));
				if (ExchangeConstants.show_size) {
					appSize.setText(AppUtils.formatFileSize(context,nextCircular.size));
				} else {
					appSize.setVisibility(View.GONE);
				}
				final TextView adWordsView = (TextView) info.findViewById(ViewIds.getDes0(context));
				adWordsView.setText(nextCircular.adWords);
                bImgFlipper.showNext();
				if (bImgFlipper.getChildCount() == 3) {
					bImgFlipper.removeViewAt(0);
				}
				// Scheduling the next cycle only after a full successful update keeps one cycle
				// running at a time.
				new AdCycleTask(this).start();
			} else {
				Logger.debug(ExchangeConstants.LOG_TAG, "current window gone");
			}
		} catch (Exception e) {
			Logger.error(ExchangeConstants.LOG_TAG, e.getMessage());
		}
	}
}
