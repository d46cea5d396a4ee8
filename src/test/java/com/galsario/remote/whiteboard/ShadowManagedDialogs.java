package com.galsario.remote.whiteboard;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Robolectric's ShadowActivity builds managed dialogs through onCreateDialog(int) alone, so an
 * activity that overrides onCreateDialog(int, Bundle) (DesktopActivity) never shows one. This
 * shadow runs the framework's own showDialog/dismissDialog/removeDialog instead.
 */
@Implements(Activity.class)
public class ShadowManagedDialogs extends ShadowActivity {
    @RealObject
    private Activity activity;

    @Implementation
    protected boolean showDialog(int id, Bundle args) {
        return reflector(Framework.class, activity).showDialog(id, args);
    }

    @Implementation
    protected void dismissDialog(int id) {
        reflector(Framework.class, activity).dismissDialog(id);
    }

    @Implementation
    protected void removeDialog(int id) {
        reflector(Framework.class, activity).removeDialog(id);
    }

    @ForType(Activity.class)
    interface Framework {
        @Direct
        boolean showDialog(int id, Bundle args);

        @Direct
        void dismissDialog(int id);

        @Direct
        void removeDialog(int id);
    }
}
