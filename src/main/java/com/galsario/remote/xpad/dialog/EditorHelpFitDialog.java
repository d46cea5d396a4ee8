/*
 * Help dialog that shows an image-based help layout and sizes its window to that image. onCreate
 * inflates the layout, wires OK to dismiss, and registers a show listener. Once the dialog is on
 * screen, the listener calls applyWindowSize. That method reads only the bounds of the portrait or
 * landscape image and scales them by screen density to get the window's width and height.
 */
package com.galsario.remote.xpad.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;

import jp.co.soliton.securedesktop.client.R;

public class EditorHelpFitDialog extends AlertDialog {
    private Handler handler = null;

    public EditorHelpFitDialog(Context context, Handler handler) {
        super(context);

        this.handler = handler;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        View view = getLayoutInflater().inflate(R.layout.gamepad_editor_help_view3, null);
        setView(view);

        view.findViewById(R.id.gamepad_help_item_ok).setOnClickListener(new FitHelpOkListener(this));

        // The size is applied on show, once the window exists, so that its attributes can be
        // replaced.
        setOnShowListener(new FitHelpShowListener(this));

        super.onCreate(savedInstanceState);
    }

    // Sizes the window to the scaled bounds of the help image for the current orientation
    final void applyWindowSize() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // The current window attributes are copied first, so only width and height change and the
        // other settings carry over.
        params.copyFrom(getWindow().getAttributes());

        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the bounds are decoded: no bitmap is allocated, but the output sizes and density
        // fields are filled.
        options.inJustDecodeBounds = true;

        // Portrait and landscape use separate images, so the window follows the image drawn for
        // the current orientation.
        if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            BitmapFactory.decodeResource(getContext().getResources(), R.drawable.xpad_oobe_page_view3, options);
        } else {
            BitmapFactory.decodeResource(getContext().getResources(), R.drawable.xpad_oobe_page_view3_l, options);
        }
        int inDensity = options.inDensity;
        // A source density of 0 means no scaling information, so the raw pixel size is used as is.
        if (inDensity == 0) {
            params.width = options.outWidth;
            params.height = options.outHeight;
        } else {
            // The multiplication comes before the integer division, which keeps precision. For
            // example, 400x300 at source density 160 on a 320 target gives 800x600.
            params.width = options.outWidth * options.inTargetDensity / inDensity;
            params.height = options.outHeight * options.inTargetDensity / inDensity;
        }

        getWindow().setAttributes(params);
    }
}
