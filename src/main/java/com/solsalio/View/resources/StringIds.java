/*
 * Resolves string resource ids by name through ResourceIds, with one fixed exchange_-prefixed name
 * per static getter and the Context passed on every call.
 */
package com.solsalio.View.resources;

import android.content.Context;

import com.solsalio.Public.ResourceIds;

public class StringIds
{
    /**
     * Each getter returns an int id, not text, so callers still turn it into a string through
     * their own Context.
     */
    public static  int getSize(Context context)
    {
        return ResourceIds.getInstance(context).getStringId("exchange_size");
    }

    public static  int getActionOpen(Context context)
    {
        return ResourceIds.getInstance(context).getStringId("exchange_action_open");
    }

    public static  int getActionBrowse(Context context)
    {
        return ResourceIds.getInstance(context).getStringId("exchange_action_browse");
    }

    public static  int getActionDownload(Context context)
    {
        return ResourceIds.getInstance(context).getStringId("exchange_action_download");
    }

    public static  int getNetworkBreakAlert(Context context)
    {
        return ResourceIds.getInstance(context).getStringId("exchange_network_break_alert");
    }

    public static  int getBackToTop(Context context)
    {
        return ResourceIds.getInstance(context).getStringId("exchange_back_to_top");
    }
}
