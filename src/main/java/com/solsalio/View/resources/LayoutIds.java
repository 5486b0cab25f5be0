package com.solsalio.View.resources;

import android.content.Context;

import com.solsalio.Public.ResourceIds;

/**
 * Maps layout resource names to ids by runtime lookup through ResourceIds. Each name must match
 * the resource exactly, since a rename is not caught at compile time.
 */
public class LayoutIds
{

    /**
     * Every getter looks its name up on each call, and nothing is cached in this class.
     */
    public static int getContainerBanner(Context context)
    {
        return ResourceIds.getInstance(context).getLayoutId("exchange_container_banner");
    }

    public static int getWebviewLandingPage(Context context)
    {
        return ResourceIds.getInstance(context).getLayoutId("exchange_webview_landing_page");
    }

    public static int getDownloadDialog(Context context)
    {
        return ResourceIds.getInstance(context).getLayoutId("exchange_download_dialog");
    }

    /**
     * Landscape counterpart of getDownloadDialog; the caller picks one of the two layouts.
     */
    public static int getDownloadDialogLandscape(Context context)
    {
        return ResourceIds.getInstance(context).getLayoutId("exchange_download_dialog_landscape");
    }

    /**
     * DownloadingService builds the progress notification from this layout. The layout must hold
     * the views returned by ViewIds.getAppIcon, getTitle, getProgressBar and getProgressText,
     * because RemoteViews sets each of them by id.
     */
    public static int getDownloadNotification(Context context)
    {
        return ResourceIds.getInstance(context).getLayoutId("exchange_download_notification");
    }

    public static int getFullScreenFocus(Context context)
    {
        return ResourceIds.getInstance(context).getLayoutId("exchange_full_screen_focus");
    }

    /**
     * The resource name is spelled exactly as in the method name, and it must stay that way for
     * the lookup to find it.
     */
    public static int getComponentFoucusedApp(Context context)
    {
        return ResourceIds.getInstance(context).getLayoutId("exchange_component_foucused_app");
    }

    public static int getRecomHeader(Context context)
    {
        return ResourceIds.getInstance(context).getLayoutId("exchange_recom_header");
    }

    public static int getSmallHandlerTopList(Context context)
    {
        return ResourceIds.getInstance(context).getLayoutId("exchange_small_handler_top_list");
    }

    public static int getSmallHandlerBottomList(Context context)
    {
        return ResourceIds.getInstance(context).getLayoutId("exchange_small_handler_bottom_list");
    }

    public static int getComponentFocusBanner(Context context)
    {
        return ResourceIds.getInstance(context).getLayoutId("exchange_component_focus_banner");
    }

    public static int getScrollViewList(Context context)
    {
        return ResourceIds.getInstance(context).getLayoutId("exchange_scroll_view_list");
    }

    public static int getScrollViewListItem(Context context)
    {
        return ResourceIds.getInstance(context).getLayoutId("exchange_scroll_view_list_item");
    }

    public static int getBigHandlerFlipperContent(Context context)
    {
        return ResourceIds.getInstance(context).getLayoutId("exchange_big_handler_flipper_content");
    }

    public static int getNormalBanner(Context context)
    {
        return ResourceIds.getInstance(context).getLayoutId("exchange_normal_banner");
    }

    public static int getSmallHandlerGridItem(Context context)
    {
        return ResourceIds.getInstance(context).getLayoutId("exchange_small_handler_grid_item");
    }

    public static int getSmallHandlerGrid(Context context)
    {
        return ResourceIds.getInstance(context).getLayoutId("exchange_small_handler_grid");
    }

    public static int getHighlightBannerMore(Context context)
    {
        return ResourceIds.getInstance(context).getLayoutId("exchange_highlight_banner_more");
    }

    public static int getHighlightBanner(Context context)
    {
        return ResourceIds.getInstance(context).getLayoutId("exchange_highlight_banner");
    }

    /**
     * The big-handler content and handler come from separate layouts, for top and for bottom, and
     * each is looked up on its own.
     */
    public static int getBigHandlerTopContent(Context context)
    {
        return ResourceIds.getInstance(context).getLayoutId("exchange_big_handler_top_content");
    }

    public static int getBigHandlerTopHandler(Context context)
    {
        return ResourceIds.getInstance(context).getLayoutId("exchange_big_handler_top_handler");
    }

    public static int getBigHandlerBottomContent(Context context)
    {
        return ResourceIds.getInstance(context).getLayoutId("exchange_big_handler_bottom_content");
    }

    public static int getBigHandlerBottomHandler(Context context)
    {
        return ResourceIds.getInstance(context).getLayoutId("exchange_big_handler_bottom_handler");
    }

    public static int getFullScreenList(Context context)
    {
        return ResourceIds.getInstance(context).getLayoutId("exchange_full_screen_list");
    }
}
