/*
 * Maps a resource name such as an image file name to a drawable id in the app's own package, and
 * maps ids back to entry names. Each lookup is cached in one map shared by every instance.
 */
package com.galsario.remote.xpad;

import android.content.Context;
import android.content.res.Resources;

import java.util.HashMap;

import jp.co.soliton.securedesktop.client.R;

public class DrawableResolver {

    private String packageName;
    private Resources resources;

    public DrawableResolver(Context ctx) {
        this.packageName = ctx.getPackageName();
        this.resources = ctx.getResources();
    }

    /**
     * Static cache keyed only by the name as passed in, before lowercasing. Failed lookups are
     * cached too, as 0, so a missing drawable is looked up only once.
     */
    private static final HashMap<String, Integer> idCache = new HashMap<String, Integer>();

    public int getDrawableId(String resourceName) {
        if (resourceName == null) {
            return 0;
        }
        Integer integer = idCache.get(resourceName);
        if (integer != null) {
            return integer;
        }
        // Lowercasing comes first, so "Arrow.PNG" becomes "arrow.png" and then "arrow". Android's
        // getIdentifier returns 0 when no drawable has that name.
        String name = resourceName.toLowerCase();
        name = name.replace(".png", "");
        int resolvedId = resources.getIdentifier(name, "drawable", packageName);
        idCache.put(resourceName, resolvedId);
        return resolvedId;
    }

    public Resources getResources() {
        return resources;
    }

    public String getResourceName(int resourceId) {
        // Id 0 stands for no resource, so null is returned instead of asking Resources.
        if (resourceId == 0) {
            return null;
        }
        return resources.getResourceEntryName(resourceId);
    }

    public int getEmptyIconId() {
        return R.drawable.csg_icon_empty;
    }
}
