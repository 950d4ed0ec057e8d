/*
 * Looks resources up by type and name in the context's own package through getIdentifier, e.g.
 * ("layout", "x") finds R.layout.x of the app.
 */
package com.draravio.ad.adsdk.utils;

import android.content.Context;

/**
 * The SDK finds its layouts and views by name in the host app's resources.
 */
public class RsUtils {

    /** Id of the resource of this type ("layout", "id", ...) and name; 0 when there is none. */
    public static int getRrsourceId(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
