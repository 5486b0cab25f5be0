/*
 * Resolves animation resource ids by name: each static getter fetches the ResourceIds instance for
 * the given Context and asks it for one fixed exchange_-prefixed animation name.
 */
package com.solsalio.View.resources;

import android.content.Context;

import com.solsalio.Public.ResourceIds;

public class AnimationIds
{
    /**
     * The lookup is by a name string at run time, so renaming an animation resource means editing
     * the matching string here, and the compiler will not catch a mismatch.
     */
    public static int getPushUpIn(Context context)
    {
        return ResourceIds.getInstance(context).getAnimId("exchange_push_up_in");
    }

    public static int getPushUpOut(Context context)
    {
        return ResourceIds.getInstance(context).getAnimId("exchange_push_up_out");
    }

    public static int getPushDownOut(Context context)
    {
        return ResourceIds.getInstance(context).getAnimId("exchange_push_down_out");
    }

    public static int getActivityEnter(Context context)
    {
        return ResourceIds.getInstance(context).getAnimId("exchange_activity_enter");
    }

    public static int getActivityExit(Context context)
    {
        return ResourceIds.getInstance(context).getAnimId("exchange_activity_exit");
    }

    public static int getProgressBar(Context context)
    {
        return ResourceIds.getInstance(context).getAnimId("exchange_progressbar");
    }
}
