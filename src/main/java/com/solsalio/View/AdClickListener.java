/*
 * Handles a tap on a banner ad. It first forwards the tap to any listener set on the banner, then
 * picks an action from the ad the banner is showing at that moment. An installed app is reported
 * and then opened, through its in-app URL when it has one or by launching the package otherwise.
 * Otherwise landingType chooses between a download, an external view intent, a web dialog or a
 * dialog listing the banner's ads, and each branch starts a report task first.
 */
package com.solsalio.View;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.solsalio.Controller.ExchangeReportTask;
import com.solsalio.Public.AppUtils;
import com.solsalio.Public.DeviceUtils;
import com.solsalio.Public.DownloadAgent;
import com.solsalio.Public.ExchangeConstants;
import com.solsalio.Public.Logger;
import com.solsalio.ad.AdItem;

class AdClickListener implements View.OnClickListener {
   final BannerAdView banner;
   private final AdItem ad;

   AdClickListener(BannerAdView banner, AdItem ad) {
      this.banner = banner;
      this.ad = ad;
   }

   @Override
   public void onClick(View view) {
      // The outside listener runs before any built-in action, and it cannot stop that action.
      if(this.banner.clickListener != null) {
         this.banner.clickListener.onClick(view);
      }

      // Reads currentAd from the banner instead of the ad given to the constructor. After onUpdate
      // rotates the banner, the tap therefore acts on the ad now on screen.
      AdItem current = this.banner.currentAd;
      Logger.debug(ExchangeConstants.LOG_TAG, "package name:" + current.appPackageName);
      if(DeviceUtils.isPackageInstalled(current.appPackageName, this.banner.context)) {
         (new ExchangeReportTask(5, this.banner.context, current, this.banner.position, 0, 0, 0)).start();
         // A non-empty in-app URL wins over launching the package by name.
         if(!AppUtils.isNullOrEmpty(current.urlInApp)) {
            AppUtils.openUrl(this.banner.context, current.urlInApp);
         } else {
            AppUtils.launchApp(this.banner.context, current.appPackageName);
         }
      } else {
         // landingType 1 starts a download and 3 opens the click URL through an external view
         // intent. Types 2 and 4 fall to the last branch, a web dialog on the click URL, and any
         // other value opens the dialog listing all the banner's ads.
         if(current.landingType == 1) {
            (new ExchangeReportTask(3, this.banner.context, current, this.banner.position, 1, 0, this.banner.dataService.displayStyle)).start();
            new DownloadAgent(this.banner.context, current, this.banner.position, 0);
         } else if(current.landingType != 2 && current.landingType != 4) {
            if(current.landingType == 3) {
               (new ExchangeReportTask(2, this.banner.context, current, this.banner.position, 1, 0, this.banner.dataService.displayStyle)).start();
               Uri uri = Uri.parse(current.clickUrl);
               Intent intent = new Intent("android.intent.action.VIEW", uri);
               this.banner.context.startActivity(intent);
            } else {
               (new ExchangeReportTask(2, this.banner.context, current, this.banner.position, 1, 0, this.banner.dataService.displayStyle)).start();
               (new PearlCurtainDialog(this.banner.context,this.banner.adSource.getPosition() - 1, this.banner.ads)).show();
            }
         } else {
            (new ExchangeReportTask(2, this.banner.context, current, this.banner.position,1, 0, this.banner.dataService.displayStyle)).start();
            (new LandingWebViewDialog(this.banner.context, current.clickUrl)).show();
         }
      }

   }
}
