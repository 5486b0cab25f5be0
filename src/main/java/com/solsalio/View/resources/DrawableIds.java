/*
 * Maps drawable resource names to their int ids through ResourceIds, with one static getter per
 * drawable and no state of its own. Every getter passes its Context to ResourceIds.getInstance on
 * each call and hands a fixed exchange_-prefixed name to getDrawableId, so the result depends
 * entirely on that lookup. Names are checked only at run time, so a renamed or removed drawable
 * shows up as a wrong lookup result, not a compile error.
 */
package com.solsalio.View.resources;

import android.content.Context;

import com.solsalio.Public.ResourceIds;

public class DrawableIds
{
    /**
     * Paired with getBottomSwitcherExpandedBackground further down the class, so rename the two
     * resource names together.
     */
    public static int getBottomSwitcherCollapsedBackground(Context context)
    {
        return ResourceIds.getInstance(context).getDrawableId("exchange_bottom_switcher_collapsed_background");
    }

    /**
     * The top switcher's expanded and collapsed backgrounds are separate drawables, fetched by
     * separate names.
     */
    public static int getTopSwitcherExpandedBackground(Context context)
    {
        return ResourceIds.getInstance(context).getDrawableId("exchange_top_switcher_expanded_background");
    }

    public static int getTopSwitcherCollapsedBackground(Context context)
    {
        return ResourceIds.getInstance(context).getDrawableId("exchange_top_switcher_collapsed_background");
    }

    /**
     * The four ban getters differ only in name suffix: none, _top, _bottom_reverse and
     * _top_reverse; there is no plain bottom variant here.
     */
    public static int getBan(Context context)
    {
        return ResourceIds.getInstance(context).getDrawableId("exchange_ban");
    }

    public static int getBanTop(Context context)
    {
        return ResourceIds.getInstance(context).getDrawableId("exchange_ban_top");
    }

    public static int getBanBottomReverse(Context context)
    {
        return ResourceIds.getInstance(context).getDrawableId("exchange_ban_bottom_reverse");
    }

    public static int getBanTopReverse(Context context)
    {
        return ResourceIds.getInstance(context).getDrawableId("exchange_ban_top_reverse");
    }

    public static int getLoading(Context context)
    {
        return ResourceIds.getInstance(context).getDrawableId("exchange_loading");
    }

    public static int getBottomSwitcherExpandedBackground(Context context)
    {
        return ResourceIds.getInstance(context).getDrawableId("exchange_bottom_switcher_expanded_background");
    }

    public static int getTagL2(Context context)
    {
        // The resource name has an underscore before the 2 that the method name lacks, so search
        // resources by the string, not the method name.
        return ResourceIds.getInstance(context).getDrawableId("exchange_tag_l_2");
    }

    public static int getPlaceholder(Context context)
    {
        // The method name and the resource name differ, and the string as written is what must
        // exist among the drawables.
        return ResourceIds.getInstance(context).getDrawableId("exchange_zhanwei");
    }

    public static int getGridMore(Context context)
    {
        return ResourceIds.getInstance(context).getDrawableId("exchange_grid_more");
    }


    /**
     * The plain, clicked and selector landscape backgrounds are three distinct names, each
     * resolved on its own.
     */
    public static int getLandscapeBackgroundClicked(Context context)
    {
        return ResourceIds.getInstance(context).getDrawableId("exchange_landscape_background_clicked");
    }

    public static int getLandscapeBackground(Context context)
    {
        return ResourceIds.getInstance(context).getDrawableId("exchange_landscape_background");
    }

    public static int getLandscapeBackgroundSelector(Context context)
    {
        return ResourceIds.getInstance(context).getDrawableId("exchange_landscape_background_selector");
    }

    public static int getBannerDownloadButtonSelector(Context context)
    {
        return ResourceIds.getInstance(context).getDrawableId("exchange_banner_download_button_selector");
    }

    public static int getButtonOpenBannerSelector(Context context)
    {
        return ResourceIds.getInstance(context).getDrawableId("exchange_button_open_banner_selector");
    }

    public static int getIconOpen(Context context)
    {
        return ResourceIds.getInstance(context).getDrawableId("exchange_icon_open");
    }

    public static int getIconWeb(Context context)
    {
        return ResourceIds.getInstance(context).getDrawableId("exchange_icon_web");
    }

    public static int getIconDownload(Context context)
    {
        return ResourceIds.getInstance(context).getDrawableId("exchange_icon_download");
    }

    /**
     * Handler backgrounds A, B and C map to the lowercase suffixes _a, _b and _c.
     */
    public static int getHandlerBackgroundA(Context context)
    {
        return ResourceIds.getInstance(context).getDrawableId("exchange_handler_background_a");
    }

    public static int getHandlerBackgroundB(Context context)
    {
        return ResourceIds.getInstance(context).getDrawableId("exchange_handler_background_b");
    }

    public static int getHandlerBackgroundC(Context context)
    {
        return ResourceIds.getInstance(context).getDrawableId("exchange_handler_background_c");
    }

    public static int getBannerGrey(Context context)
    {
        return ResourceIds.getInstance(context).getDrawableId("exchange_banner_grey");
    }

    public static int getMoreBottom(Context context)
    {
        return ResourceIds.getInstance(context).getDrawableId("exchange_more_bottom");
    }

    public static int getMoreTop(Context context)
    {
        return ResourceIds.getInstance(context).getDrawableId("exchange_more_top");
    }

    /**
     * Tag drawables come in expanded and collapsed pairs, top here and r below, so keep both
     * members of a pair in step when renaming.
     */
    public static int getTagTopExpanded(Context context)
    {
        return ResourceIds.getInstance(context).getDrawableId("exchange_tag_top_expanded");
    }

    public static int getTagTopCollapsed(Context context)
    {
        return ResourceIds.getInstance(context).getDrawableId("exchange_tag_top_collapsed");
    }

    public static int getTagRExpanded(Context context)
    {
        return ResourceIds.getInstance(context).getDrawableId("exchange_tag_r_expanded");
    }

    public static int getTagRCollapsed(Context context)
    {
        return ResourceIds.getInstance(context).getDrawableId("exchange_tag_r_collapsed");
    }
}
