/*
 * Resolves resource ids by name and type through Resources.getIdentifier with the app's own
 * package name. Also converts dp to pixels.
 */
package com.weldeno.utils;

import android.content.Context;

/**
 * Resources looked up by name in the app's package; an unknown name gives 0.
 */
public class ViewUtil {

    private static int getRs(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getStyleRs(Context context, String name) {
        return getRs(context, name, "style");
    }

    public static int getIdRs(Context context, String name) {
        return getRs(context, name, "id");
    }

    public static int getLayoutRs(Context context, String name) {
        return getRs(context, name, "layout");
    }

    public static int getDrawableRs(Context context, String name) {
        return getRs(context, name, "drawable");
    }

    public static String getString(Context context, String name) {
        // An unknown name gives id 0, which getString can't resolve, so it throws
        // Resources.NotFoundException.
        return context.getString(getRs(context, name, "string"));
    }

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to nearest. 10 dp at density 1.5 gives 15.5, cast
        // to 15; 3 dp at 2.625 gives 7.875 + 0.5 = 8.375, cast to 8.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
