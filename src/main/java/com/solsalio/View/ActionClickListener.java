/*
 * Click handler for an ad row in a list adapter. It opens the ad's app if already installed;
 * otherwise it hands the ad to the adapter's listener or, when none is set, acts on the ad's
 * landing type. Most actions first start an ExchangeReportTask carrying the adapter's style and
 * columns plus this row's page level and slot.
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

class ActionClickListener implements View.OnClickListener {
    private final AdItem ad;
    final PearlListAdapter owner;
    /**
     * Page level and slot pass unchanged into each report this listener starts.
     */
    private final int pageLevel;
    private final int slot;

    ActionClickListener(PearlListAdapter pearlListAdapter, AdItem item, int pageLevel, int viewSlot) {
        owner = pearlListAdapter;
        ad = item;
        this.pageLevel = pageLevel;
        slot = viewSlot;
    }

    @Override
    public void onClick(View view) {
        // An installed app takes priority over everything, including a registered listener. It is
        // reported with code 5, then opened through urlInApp when set, or else launched by package
        // name.
        if (DeviceUtils.isPackageInstalled(this.ad.appPackageName, this.owner.context)) {
            Logger.debug(ExchangeConstants.LOG_TAG, "already installed:" + this.ad.appPackageName);
            new ExchangeReportTask(5, this.owner.context, this.ad, this.owner.displayStyle, this.pageLevel, this.slot, this.owner.columns).start();
            if (AppUtils.isNullOrEmpty(this.ad.urlInApp)) {
                AppUtils.launchApp(this.owner.context, this.ad.appPackageName);
                return;
            } else {
                AppUtils.openUrl(this.owner.context, this.ad.urlInApp);
                return;
            }
        }
        // A listener on the adapter takes over entirely, and no report is started in that case.
        if (this.owner.listener != null) {
            this.owner.listener.onItemReceived(this.ad);
        } else {
            // Landing type 0 opens an info or download dialog, 1 starts a download at once, 2 and
            // 4 show the click URL in a web view dialog, and 3 hands it to an external viewer. Any
            // other value does nothing.
            switch (this.ad.landingType) {
                case 0:
                    new ExchangeReportTask(2, this.owner.context, this.ad, this.owner.displayStyle, this.pageLevel, this.slot, this.owner.columns).start();
                    if (ExchangeConstants.USE_SIMPLE_DIALOG) {
                        new DownloadDialog(this.owner.context, this.ad, this.owner.displayStyle, this.slot, this.owner.columns).show();
                        return;
                    } else {
                        new AppInfoDialog(this.owner.context, this.ad, this.owner.displayStyle, this.slot, this.owner.columns).show();
                        return;
                    }
                case 1:
                    new ExchangeReportTask(3, this.owner.context, this.ad, this.owner.displayStyle, this.pageLevel, this.slot, this.owner.columns).start();
                    new DownloadAgent(this.owner.context, this.ad, this.owner.displayStyle, this.slot);
                    return;
                case 2:
                case 4:
                    new ExchangeReportTask(2, this.owner.context, this.ad, this.owner.displayStyle, this.pageLevel, this.slot, this.owner.columns).start();
                    new LandingWebViewDialog(this.owner.context, this.ad.clickUrl).show();
                    return;
                case 3:
                    new ExchangeReportTask(2, this.owner.context, this.ad, this.owner.displayStyle, this.pageLevel, this.slot, this.owner.columns).start();
                    this.owner.context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(this.ad.clickUrl)));
                    return;
                default:
                    return;
            }
        }
    }
}
