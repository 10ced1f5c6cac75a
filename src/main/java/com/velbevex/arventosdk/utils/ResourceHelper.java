package com.velbevex.arventosdk.utils;

import android.content.Context;
import android.content.res.Resources;

/**
 * Holds the application context for code that has none of its own. setContext must run first.
 */
public class ResourceHelper
{
    private static Context sContext;

    public static void setContext(Context context)
    {
        sContext = context;
    }

    public static Context getContext()
    {
        return sContext;
    }

    public static Resources getResources()
    {
        return sContext.getResources();
    }

    public static String getString(int resId)
    {
        return sContext.getString(resId);
    }
}
