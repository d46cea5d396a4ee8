package com.galsario.remote.whiteboard;

import android.app.Activity;

import com.galsario.remote.ManagedDialogShadow;

import org.robolectric.annotation.Implements;

/**
 * ManagedDialogShadow under the name some tests use: the framework's own showDialog/dismissDialog/
 * removeDialog, so activities that override onCreateDialog(int, Bundle) show their dialogs.
 */
@Implements(Activity.class)
public class ShadowManagedDialogs extends ManagedDialogShadow {
}
