/*
 * Receives the ad list for an embedded container, hides its loading overlay and installs the ads.
 */
package com.solsalio.View;

import com.solsalio.Controller.ExchangeDataRequestListener;
import com.solsalio.ad.AdItem;

import java.util.List;

class ContainerDataListener implements ExchangeDataRequestListener {
    private final LoadingOverlay progressWheel;
    final EmbededContainer container;

    ContainerDataListener(EmbededContainer ec, LoadingOverlay wheel) {
        container = ec;
        progressWheel = wheel;
    }

    @Override
    public void dataReceived(int code, List<AdItem> ads) {
        if (progressWheel != null) {
            progressWheel.hide();
        }
        // A zero code leaves the container untouched, so no adapter or height change happens; the
        // overlay is hidden either way.
        if (code != 0) {
            container.ads = ads;
            container.setInteraction(0);
        }
    }
}
