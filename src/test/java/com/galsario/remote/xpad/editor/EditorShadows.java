package com.galsario.remote.xpad.editor;

import android.widget.TabHost;
import android.widget.ViewAnimator;
import android.widget.ViewFlipper;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Empty shadows that replace Robolectric's own, so the framework code runs: the wizard's flipper
 * moves to its new page and the pages' tab hosts build their tab widgets. ViewFlipper is named
 * too, so that the shadows of its instances follow when test classes change shadows.
 */
public final class EditorShadows {
    private EditorShadows() {
    }

    @Implements(ViewAnimator.class)
    public static class RealViewAnimator extends ShadowViewGroup {
    }

    @Implements(ViewFlipper.class)
    public static class RealViewFlipper extends RealViewAnimator {
    }

    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
