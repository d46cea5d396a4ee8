/*
 * Immutable pair of a drawable resource id and a display label.
 */
package com.galsario.remote.xpad.b;

public class IconLabel {
    public final int iconRes;
    public final String label;
    public IconLabel(int icon, String label) {
        this.iconRes = icon;
        this.label = label;
    }
}
