package com.galsario.remote.utils;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.StateSet;

/**
 * Adds states to a StateListDrawable. The first matching entry wins, so the pressed state goes in
 * before the default one.
 */
public class DrawableStateHelper {

    private DrawableStateHelper() {
    }

    public static void addPressedState(StateListDrawable list, Drawable drawable) {
        list.addState(new int[] {android.R.attr.state_pressed}, drawable);
    }

    public static void addDefaultState(StateListDrawable list, Drawable drawable) {
        list.addState(StateSet.WILD_CARD, drawable);
    }
}
