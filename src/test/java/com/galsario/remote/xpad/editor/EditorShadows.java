package com.galsario.remote.xpad.editor;

import android.content.ClipData;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.ViewAnimator;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowView;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Shadows for the editor's tests. The empty ones replace Robolectric's own, so the framework code
 * runs: the wizard's flipper moves to its new page and the pages' tab hosts build their tab
 * widgets. The drag pair plays the system's side of a drag: Robolectric's window has no valid
 * surface, so the framework would refuse it; the drag's local state is kept for the test, which
 * then hands the window the drag's events.
 */
public final class EditorShadows {
    private EditorShadows() {
    }

    /** The local state of the last drag a view started. */
    static Object dragState;

    @Implements(ViewAnimator.class)
    public static class RealViewAnimator extends ShadowViewGroup {
    }

    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    @Implements(View.class)
    public static class DragView extends ShadowView {
        @Implementation
        protected boolean startDragAndDrop(ClipData data, View.DragShadowBuilder shadow, Object state, int flags) {
            dragState = state;
            return true;
        }
    }

    /** View groups (the editor's widget frames) start drags too. */
    @Implements(ViewGroup.class)
    public static class DragViewGroup extends DragView {
    }
}
