/*
 * Shows a text message as a Toast with large white text and an optional background drawable. The
 * constructor builds the views once, and showMessage reuses them, replacing the text and
 * background on each call before showing.
 */
package com.galsario.remote.utils;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

public class CenterToast {

    private final RelativeLayout    imageLayout;
    private final RelativeLayout    backgroundLayout;
    private final Toast             toast;
    private       ImageView         iconView;
    private       TextView          messageView;

    public CenterToast(Context context) {
        // layout parameters to be set on the view in the layout
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The same LayoutParams object centers both the icon and the message inside their parent
        // layouts.
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);

        // completely prepare the layout
        this.imageLayout = new RelativeLayout(context);
        this.backgroundLayout = new RelativeLayout(context);
        this.toast = new Toast(context);
        this.toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);

        this.iconView = new ImageView(context);
        this.imageLayout.addView(this.iconView, lp);

        this.messageView = new TextView(context);
        this.backgroundLayout.addView(this.messageView, lp);
        this.messageView.setTextColor(Color.WHITE);
        // The value 32 is in scaled pixels, the unit that setTextSize(float) uses.
        this.messageView.setTextSize(32.0f);
    }

    public void showMessage(String text, int bgResource) {

        this.messageView.setText(text);
        // A resource id of 0 or below clears the background, so the toast shows only white text on
        // a transparent layout.
        if (bgResource > 0) {
            this.backgroundLayout.setBackgroundResource(bgResource); // transparent by default
            this.toast.setView(this.backgroundLayout); /* substitute the whole transparent layout
                                                          to have the background */
        } else {
            this.backgroundLayout.setBackgroundResource(0); // back to transparent
            this.toast.setView(this.backgroundLayout); // transparent layout with no background
        }

        // Both branches attach backgroundLayout before show, so the message view is always the
        // content that appears.
        this.toast.show();
    }
}
