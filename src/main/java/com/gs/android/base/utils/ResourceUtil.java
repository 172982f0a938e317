/*
 * Finds resource ids by name at run time, looked up in the context's own package instead of
 * through a generated R class. Each lookup goes through getIdentifier with a fixed resource type,
 * and Resources.getIdentifier returns 0 when no resource has that name and type.
 */
package com.gs.android.base.utils;

import android.content.Context;

/**
 * Looks resources up by name in the context's package.
 */
public class ResourceUtil {
    public static int getLayoutId(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getStringId(Context context, String name) {
        return getIdentifier(context, name, "string");
    }

    public static int getColorId(Context context, String name) {
        return getIdentifier(context, name, "color");
    }

    /**
     * Turns a color id, for example one from getColorId, into the color value through
     * Context.getColor.
     */
    public static int getColor(Context context, int id) {
        return context.getColor(id);
    }

    private static int getIdentifier(Context context, String name, String type) {
        // Returns 0 when nothing matches, so callers get 0 instead of an exception for a missing
        // name.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
