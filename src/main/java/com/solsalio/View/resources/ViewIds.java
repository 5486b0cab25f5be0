package com.solsalio.View.resources;

import android.content.Context;

import com.solsalio.Public.ResourceIds;

/**
 * Maps view resource names to ids by runtime lookup through ResourceIds. Each name must match
 * the resource exactly, since a rename is not caught at compile time.
 */
public class ViewIds
{

    /**
     * Every getter looks its name up at call time, and nothing is cached in this class.
     */
    public static int getIcon(Context context)
    {
        return ResourceIds.getInstance(context).getViewId("exchange_icon");
    }

    public static int getOpenType(Context context)
    {
        return ResourceIds.getInstance(context).getViewId("exchange_open_type");
    }

    public static int getName(Context context)
    {
        return ResourceIds.getInstance(context).getViewId("exchange_name");
    }

    public static int getDes(Context context)
    {
        return ResourceIds.getInstance(context).getViewId("exchange_des");
    }

    public static int getSize(Context context)
    {
        return ResourceIds.getInstance(context).getViewId("exchange_size");
    }

    public static int getAdActionBtn(Context context)
    {
        return ResourceIds.getInstance(context).getViewId("exchange_ad_action_btn");
    }

    public static int getDownloadBtn(Context context)
    {
        return ResourceIds.getInstance(context).getViewId("exchange_download_btn");
    }

    public static int getWebview(Context context)
    {
        return ResourceIds.getInstance(context).getViewId("exchange_webview");
    }

    public static int getPb(Context context)
    {
        return ResourceIds.getInstance(context).getViewId("exchange_pb");
    }

    public static int getBack(Context context)
    {
        return ResourceIds.getInstance(context).getViewId("exchange_back");
    }

    /**
     * This is a different view from exchange_icon. The download notification sets its status icon
     * through this id.
     */
    public static int getAppIcon(Context context)
    {
        return ResourceIds.getInstance(context).getViewId("exchange_appIcon");
    }

    public static int getDev(Context context)
    {
        return ResourceIds.getInstance(context).getViewId("exchange_dev");
    }

    public static int getMessage(Context context)
    {
        return ResourceIds.getInstance(context).getViewId("exchange_message");
    }

    public static int getDescription(Context context)
    {
        return ResourceIds.getInstance(context).getViewId("exchange_description");
    }

    /**
     * The tests tap this id on the detail dialog to start a download.
     */
    public static int getOk(Context context)
    {
        return ResourceIds.getInstance(context).getViewId("exchange_ok");
    }

    public static int getCancel(Context context)
    {
        return ResourceIds.getInstance(context).getViewId("exchange_cancel");
    }

    /**
     * The download notification also shows the app name in this view.
     */
    public static int getTitle(Context context)
    {
        return ResourceIds.getInstance(context).getViewId("exchange_title");
    }

    /**
     * The notification sets this bar with a maximum of 100 and a value from 0 to 100.
     */
    public static int getProgressBar(Context context)
    {
        return ResourceIds.getInstance(context).getViewId("exchange_progress_bar");
    }

    /**
     * Shows the percent as text, for example "23%", next to the bar.
     */
    public static int getProgressText(Context context)
    {
        return ResourceIds.getInstance(context).getViewId("exchange_progress_text");
    }

    public static int getList(Context context)
    {
        return ResourceIds.getInstance(context).getViewId("exchange_list");
    }

    public static int getDetail0(Context context)
    {
        return ResourceIds.getInstance(context).getViewId("exchange_detail0");
    }

    public static int getDownload(Context context)
    {
        return ResourceIds.getInstance(context).getViewId("exchange_download");
    }

    public static int getMore(Context context)
    {
        return ResourceIds.getInstance(context).getViewId("exchange_more");
    }

    public static int getTopBan(Context context)
    {
        return ResourceIds.getInstance(context).getViewId("exchange_top_ban");
    }

    public static int getPhoto(Context context)
    {
        return ResourceIds.getInstance(context).getViewId("exchange_photo");
    }

    public static int getApp(Context context)
    {
        return ResourceIds.getInstance(context).getViewId("exchange_app");
    }

    /**
     * The capital S is part of the name, and the lookup needs the exact case.
     */
    public static int getScrollView(Context context)
    {
        return ResourceIds.getInstance(context).getViewId("exchange_ScrollView");
    }

    public static int getScrollViewItemId(Context context)
    {
        return ResourceIds.getInstance(context).getViewId("exchange_scroll_view_item_id");
    }

    public static int getBannerBg(Context context)
    {
        return ResourceIds.getInstance(context).getViewId("exchange_banner_bg");
    }

    public static int getFlipper(Context context)
    {
        return ResourceIds.getInstance(context).getViewId("exchange_flipper");
    }

    /**
     * The ids ending in 0 (appIcon0, name0, size0, des0, detail0) name views separate from their
     * unsuffixed ones.
     */
    public static int getAppIcon0(Context context)
    {
        return ResourceIds.getInstance(context).getViewId("exchange_appIcon0");
    }

    public static int getName0(Context context)
    {
        return ResourceIds.getInstance(context).getViewId("exchange_name0");
    }

    public static int getSize0(Context context)
    {
        return ResourceIds.getInstance(context).getViewId("exchange_size0");
    }

    public static int getDes0(Context context)
    {
        return ResourceIds.getInstance(context).getViewId("exchange_des0");
    }

    public static int getBannerMoreTxt(Context context)
    {
        return ResourceIds.getInstance(context).getViewId("exchange_banner_more_txt");
    }

    public static int getDisplay(Context context)
    {
        return ResourceIds.getInstance(context).getViewId("exchange_display");
    }
}
