/*
 * Receives the ad list requested by a BannerAdView. On success it stores the list and a circular
 * iterator over it on the banner, builds the banner view and starts the first rotation cycle.
 */
package com.solsalio.View;

import com.solsalio.Controller.AdCycleTask;
import com.solsalio.Controller.ExchangeDataRequestListener;
import com.solsalio.Controller.PromoterIterator;
import com.solsalio.Public.ExchangeConstants;
import com.solsalio.Public.Logger;
import com.solsalio.ad.AdItem;

import java.util.List;

class AdDataListener implements ExchangeDataRequestListener {
   final BannerAdView banner;

   AdDataListener(BannerAdView banner) {
      this.banner = banner;
   }

   @Override
   public void dataReceived(int result, List<AdItem> adItemList) {
      // A result of 0 only logs, so the banner keeps no ads and shows nothing.
      if(result == 0) {
         Logger.debug(ExchangeConstants.LOG_TAG, "failed to get request data");
      } else {
         this.banner.adSource = new PromoterIterator(adItemList);
         this.banner.ads = adItemList;
         // The list and iterator are stored even when null or empty, but the view is built only
         // for at least one ad, because buildView takes an ad from the iterator.
         if(this.banner.ads != null && this.banner.ads.size() != 0) {
            this.banner.buildView();
            (new AdCycleTask(this.banner)).start();
         }
      }

   }
}
