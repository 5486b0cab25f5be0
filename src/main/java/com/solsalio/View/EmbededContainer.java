/*
 * Fills a ListView with ads fetched asynchronously and sizes its container to fit. The constructor
 * starts the request. ContainerDataListener later stores the ads and calls setInteraction, which
 * needs ads already set because it reads ads.size().
 */
package com.solsalio.View;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.solsalio.Controller.ExchangeDataService;
import com.solsalio.Controller.ExchangeReportTask;
import com.solsalio.Public.DeviceUtils;
import com.solsalio.Public.ExchangeConstants;
import com.solsalio.View.resources.LayoutIds;
import com.solsalio.ad.AdItem;

import java.util.List;

public class EmbededContainer {
    private View containerView;
    private Context context;
    private ListView listView;
    public int mType = 8;
    List<AdItem> ads;
    private ExchangeDataService dataService;

    public EmbededContainer(Context context, ViewGroup v, ListView rootListView, ExchangeDataService service) {
        containerView = v;
        this.context = context;
        listView = rootListView;
        dataService = service;
        LoadingOverlay progressWheel = new LoadingOverlay(this.context, v);
        if (ExchangeConstants.show_progress_wheel) {
            progressWheel.show();
        }
        this.dataService.requestDataAsyn(this.context, new ContainerDataListener(this, progressWheel));
    }

    /**
     * Binds the adapter, reports the shown list, and, unless auto-expanded, sets the container
     * height to (CONTAINER_HEIGHT + 1) dp per visible row, with rows capped at
     * CONTAINER_LIST_COUNT. For example, 3 ads with a cap of 5 and a height of 60 give 61 × 3 =
     * 183 dp.
     */
    public void setInteraction(int i) {
        new ListAdapterHelper(listView, context, LayoutIds.getContainerBanner(context), false, ads, 8);
        new ExchangeReportTask(context, 0, ads, mType, 1, 0).start();
        int listSize = ExchangeConstants.CONTAINER_LIST_COUNT > ads.size() ? ads.size() : ExchangeConstants.CONTAINER_LIST_COUNT;
        if (!ExchangeConstants.CONTAINER_AUTOEXPANDED) {
            ViewGroup.LayoutParams params = containerView.getLayoutParams();
            params.height = DeviceUtils.dpToPx((ExchangeConstants.CONTAINER_HEIGHT + 1) * listSize, context);
            containerView.setLayoutParams(params);
        }
    }
}
